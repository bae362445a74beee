/*
 * Turns the engine's text rows into an in-memory H2 SimpleResultSet and converts each cell by its
 * column's java.sql.Types code. The raw rows are kept, so getString can return each text exactly
 * as received. Column metadata is built by the connection's factory.
 */
package sendgridcore;

import BraraNex.ColumnMetadata;
import BraraNex.DateUtil;
import org.h2.tools.SimpleResultSet;

import java.math.BigDecimal;
import java.sql.*;
import java.util.List;

/** Forward-only, read-only rows, each value typed by its column; getString gives the text. */
public class CoreResultSet extends SimpleResultSet {
	private final List<String[]> rows;
	private final ResultSetMetaData meta;

	public CoreResultSet(ResultData data, CoreConnection conn) throws SQLException {
		ColumnMetadata[] columns = data.getColumns();
		rows = data.getRows();
		meta = conn.getFactory().createResultSetMetaData(conn, columns, data.getQueryInfo());
		for (ColumnMetadata c : columns) addColumn(c.getName(), c.getType(), 0, 0);
		for (String[] r : rows) {
			Object[] row = new Object[columns.length];
			for (int i = 0; i < row.length; i++) row[i] = value(r[i], columns[i].getType());
			addRow(row);
		}
	}

	/**
	 * Null stays null. Numbers are parsed through BigDecimal and then narrowed, so "3.9" in an
	 * INTEGER column becomes 3. Any parse failure returns the text unchanged.
	 */
	private static Object value(String v, int type) {
		if (v == null) return null;
		try {
			return switch (type) {
				case Types.INTEGER -> new BigDecimal(v.trim()).intValue();
				case Types.BIGINT -> new BigDecimal(v.trim()).longValue();
				case Types.DOUBLE -> new BigDecimal(v.trim()).doubleValue();
				case Types.BOOLEAN -> "true".equalsIgnoreCase(v) || "1".equals(v);
				case Types.DATE -> new Date(DateUtil.parse(v, false, true).getTime());
				case Types.TIMESTAMP -> new Timestamp(DateUtil.parse(v, false, true).getTime());
				default -> v;
			};
		} catch (Exception e) {
			return v;
		}
	}

	/**
	 * Reads the raw row, so a DOUBLE cell received as "1.50" gives "1.50", not "1.5".
	 */
	public String getString(int c) throws SQLException { return getObject(c) == null ? null : rows.get(getRow() - 1)[c - 1]; }
	public ResultSetMetaData getMetaData() { return meta; }
}
