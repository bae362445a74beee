/*
 * A one-value record; getTableName returns the name it was built with.
 */
package sendgridcore;

/** The table name that result set metadata reports. */
public record QueryInfo(String tableName) {
	public String getTableName() { return tableName; }
}
