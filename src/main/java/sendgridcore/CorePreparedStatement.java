/*
 * Collects values for the ? markers of one SQL string and sends them as text, in marker order,
 * through CoreStatement.run. The list of slots is sized once in the constructor and never grows or
 * shrinks. Each setter replaces one slot with a QueryParameter that holds the value and its
 * java.sql.Types code. Execution fails while any slot is still null, so every marker must be
 * bound, and clearParameters returns all slots to that state.
 */
package sendgridcore;

import java.io.*;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.sql.Date;
import java.util.*;

import static sendgridcore.ExceptionConverter.nf;

/** A statement with ? markers (those outside quotes); the values bound to them go to the engine as text. */
public class CorePreparedStatement extends CoreStatement implements PreparedStatement {
	protected final String sql;
	protected final List<QueryParameter> parameters = new ArrayList<>();

	public CorePreparedStatement(String sql, CoreConnection conn, int type, int concurrency, int holdability, int generatedKeys) throws SQLException {
		super(conn, generatedKeys, type, concurrency, holdability);
		this.sql = sql;
		// Deleting quoted runs and every character other than ? and ' leaves only the unquoted
		// markers. For "a = ? AND b = '?'" the quoted '?' goes and one ? remains, so one slot is
		// made. An unclosed quote swallows the rest of the string.
		parameters.addAll(Collections.nCopies(sql.replaceAll("'[^']*'?|[^?']", "").length(), null));
	}

	private void set(int i, Object value, int type) {
		// The index is checked first, so a bad index throws before the list is touched.
		CorePreparedParameterMetaData.parameter(parameters, i);
		parameters.set(i - 1, new QueryParameter(value, type));
	}

	/**
	 * Order matters here: java.sql.Date and Time are tested before java.util.Date, so only
	 * Timestamp and plain java.util.Date reach TIMESTAMP. Float and any other Number type not
	 * matched earlier become DOUBLE.
	 */
	private static int typeOf(Object v) {
		return v == null ? Types.NULL : v instanceof Integer || v instanceof Short || v instanceof Byte ? Types.INTEGER
			: v instanceof Long ? Types.BIGINT : v instanceof BigDecimal ? Types.DECIMAL : v instanceof Number ? Types.DOUBLE
			: v instanceof Boolean ? Types.BOOLEAN : v instanceof Date ? Types.DATE : v instanceof Time ? Types.TIME
			: v instanceof java.util.Date ? Types.TIMESTAMP : Types.VARCHAR;
	}

	public boolean execute() throws SQLException {
		List<String> values = new ArrayList<>();
		for (int i = 0; i < parameters.size(); i++) {
			// setNull stores a QueryParameter with a null value, which passes this check; only a
			// slot that was never bound fails.
			if (parameters.get(i) == null) throw new SQLException("No value was bound to parameter " + (i + 1) + ".");
			values.add(parameters.get(i).getText());
		}
		return run(sql, values);
	}

	public ResultSet executeQuery() throws SQLException { return query(execute()); }
	public int executeUpdate() throws SQLException { return update(execute()); }
	/**
	 * The slot count is kept, so the next execute fails until every marker is bound again.
	 */
	public void clearParameters() { Collections.fill(parameters, null); }
	public ParameterMetaData getParameterMetaData() throws SQLException { return conn.getFactory().createPreparedParameterMetaData(parameters, conn); }
	/**
	 * Null until an execute has produced a result set, and also null after an update.
	 */
	public ResultSetMetaData getMetaData() throws SQLException { return getResultSet() == null ? null : getResultSet().getMetaData(); }
	public void setNull(int i, int t) { set(i, null, t); }
	/**
	 * The type name is ignored.
	 */
	public void setNull(int i, int t, String n) { set(i, null, t); }
	public void setBoolean(int i, boolean v) { set(i, v, Types.BOOLEAN); }
	public void setByte(int i, byte v) { set(i, v, Types.TINYINT); }
	public void setShort(int i, short v) { set(i, v, Types.SMALLINT); }
	public void setInt(int i, int v) { set(i, v, Types.INTEGER); }
	public void setLong(int i, long v) { set(i, v, Types.BIGINT); }
	public void setFloat(int i, float v) { set(i, v, Types.REAL); }
	public void setDouble(int i, double v) { set(i, v, Types.DOUBLE); }
	public void setBigDecimal(int i, BigDecimal v) { set(i, v, Types.DECIMAL); }
	public void setString(int i, String v) { set(i, v, Types.VARCHAR); }
	public void setNString(int i, String v) { set(i, v, Types.NVARCHAR); }
	public void setDate(int i, Date v) { set(i, v, Types.DATE); }
	public void setTime(int i, Time v) { set(i, v, Types.TIME); }
	public void setTimestamp(int i, Timestamp v) { set(i, v, Types.TIMESTAMP); }
	public void setObject(int i, Object v) { set(i, v, typeOf(v)); }
	public void setObject(int i, Object v, int t) { set(i, v, t); }
	/**
	 * The scale argument is ignored.
	 */
	public void setObject(int i, Object v, int t, int s) { set(i, v, t); }
	/**
	 * Batching and the stream, LOB, array, URL and Calendar setters below all throw
	 * SQLFeatureNotSupportedException.
	 */
	public void addBatch() { throw nf(); }
	public void setArray(int a, Array b) { throw nf(); }
	public void setAsciiStream(int a, InputStream b) { throw nf(); }
	public void setAsciiStream(int a, InputStream b, int c) { throw nf(); }
	public void setAsciiStream(int a, InputStream b, long c) { throw nf(); }
	public void setBinaryStream(int a, InputStream b) { throw nf(); }
	public void setBinaryStream(int a, InputStream b, long c) { throw nf(); }
	public void setBinaryStream(int a, InputStream b, int c) { throw nf(); }
	public void setBlob(int a, Blob b) { throw nf(); }
	public void setBlob(int a, InputStream b) { throw nf(); }
	public void setBlob(int a, InputStream b, long c) { throw nf(); }
	public void setBytes(int a, byte[] b) { throw nf(); }
	public void setCharacterStream(int a, Reader b, int c) { throw nf(); }
	public void setCharacterStream(int a, Reader b) { throw nf(); }
	public void setCharacterStream(int a, Reader b, long c) { throw nf(); }
	public void setClob(int a, Clob b) { throw nf(); }
	public void setClob(int a, Reader b, long c) { throw nf(); }
	public void setClob(int a, Reader b) { throw nf(); }
	public void setNCharacterStream(int a, Reader b) { throw nf(); }
	public void setNCharacterStream(int a, Reader b, long c) { throw nf(); }
	public void setNClob(int a, Reader b, long c) { throw nf(); }
	public void setNClob(int a, Reader b) { throw nf(); }
	public void setNClob(int a, NClob b) { throw nf(); }
	public void setRef(int a, Ref b) { throw nf(); }
	public void setRowId(int a, RowId b) { throw nf(); }
	public void setSQLXML(int a, SQLXML b) { throw nf(); }
	public void setTime(int a, Time b, Calendar c) { throw nf(); }
	public void setTimestamp(int a, Timestamp b, Calendar c) { throw nf(); }
	public void setURL(int a, URL b) { throw nf(); }
	public void setUnicodeStream(int a, InputStream b, int c) { throw nf(); }
	public void setDate(int a, Date b, Calendar c) { throw nf(); }
}
