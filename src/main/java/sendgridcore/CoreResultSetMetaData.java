/*
 * Serves result set metadata from the engine's column descriptions. The inherited SimpleResultSet
 * only holds names, type codes and type names. Nullability, writability and the table name come
 * from the column descriptions and the query info.
 */
package sendgridcore;

import BraraNex.ColumnMetadata;
import org.h2.tools.SimpleResultSet;

import java.sql.*;

/** Describes the columns of a result set, and the table its query reads. */
public class CoreResultSetMetaData extends SimpleResultSet {
	private final ColumnMetadata[] columns;
	private final QueryInfo query;

	public CoreResultSetMetaData(CoreConnection conn, ColumnMetadata[] columns, QueryInfo query) throws SQLException {
		this.columns = columns;
		this.query = query;
		for (ColumnMetadata c : columns) addColumn(c.getName(), c.getType(), JDBCType.valueOf(c.getType()).getName(), 0, 0);
	}

	private ColumnMetadata column(int c) {
		if (c < 1 || c > columns.length) throw ExceptionConverter.raise(new SQLException("Invalid column index: " + c + "."));
		return columns[c - 1];
	}

	/** The codes from NUMERIC to DOUBLE are the other number types. */
	static boolean isNumeric(int type) {
		// The range 2 to 8 covers NUMERIC through DOUBLE, so INTEGER (4) passes, while TINYINT
		// (-6) and BIGINT (-5) lie outside and are tested on their own.
		return type == Types.TINYINT || type == Types.BIGINT || type >= Types.NUMERIC && type <= Types.DOUBLE;
	}

	/**
	 * The index is validated even though the answer is the same for every column.
	 */
	public String getTableName(int c) { column(c); return query.getTableName() == null ? "" : query.getTableName(); }
	public boolean isReadOnly(int c) { return column(c).isReadOnly(); }
	public boolean isWritable(int c) { return !isReadOnly(c); }
	public int isNullable(int c) { return column(c).isPrimaryKey() ? columnNoNulls : columnNullable; }
	public boolean isSigned(int c) { return isNumeric(column(c).getType()); }
	public boolean isCaseSensitive(int c) { return false; }
	public int getColumnDisplaySize(int c) { return 255; }
}
