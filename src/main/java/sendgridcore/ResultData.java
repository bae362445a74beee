/*
 * Holds one result's columns, its rows of nullable strings and its query info; the getters return
 * the record's own array and list, not copies.
 */
package sendgridcore;

import BraraNex.ColumnMetadata;

import java.util.List;

/** One result: its columns, its rows (one String a column, null for none) and its query. */
public record ResultData(ColumnMetadata[] columns, List<String[]> rows, QueryInfo queryInfo) {
	public ColumnMetadata[] getColumns() { return columns; }
	public List<String[]> getRows() { return rows; }
	public QueryInfo getQueryInfo() { return queryInfo; }
}
