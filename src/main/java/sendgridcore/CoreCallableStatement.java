/*
 * Runs a CALL statement through the prepared-statement path and changes only how results and
 * parameter metadata are built. Everything that would need output values throws nf() at once: OUT
 * registration, output getters, named-parameter setters and wasNull. Generated keys are never
 * produced.
 */
package sendgridcore;

import java.io.*;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.sql.Date;
import java.util.*;

import static sendgridcore.ExceptionConverter.nf;

/** A called statement: runs like a prepared one; no procedure exists, so no OUT parameters. */
public class CoreCallableStatement extends CorePreparedStatement implements CallableStatement {
	/**
	 * Generated keys are fixed to NO_GENERATED_KEYS, since CoreConnection.prepareCall has no
	 * argument to ask for them.
	 */
	public CoreCallableStatement(String sql, CoreConnection conn, int type, int concurrency, int holdability) throws SQLException {
		super(sql, conn, type, concurrency, holdability, NO_GENERATED_KEYS);
	}

	/**
	 * Rows come back through createSPResultSet rather than createResultSet, so a driver can give
	 * call results their own class.
	 */
	protected ResultSet createResultSet(ResultData data) throws SQLException { return conn.getFactory().createSPResultSet(data, conn); }
	/**
	 * Wraps the parameter list inherited from CorePreparedStatement in a ProcedureDescription and
	 * lets the factory build metadata from it.
	 */
	public ParameterMetaData getParameterMetaData() throws SQLException { return conn.getFactory().createCallableParameterMetaData(new ProcedureDescription(parameters)); }
	/**
	 * These are the output getters by index or by name. Nothing can be registered as OUT, so each
	 * one throws instead of returning a default value.
	 */
	public Array getArray(int a) { throw nf(); }
	public Array getArray(String a) { throw nf(); }
	public BigDecimal getBigDecimal(int a) { throw nf(); }
	public BigDecimal getBigDecimal(int a, int b) { throw nf(); }
	public BigDecimal getBigDecimal(String a) { throw nf(); }
	public Blob getBlob(String a) { throw nf(); }
	public Blob getBlob(int a) { throw nf(); }
	public boolean getBoolean(int a) { throw nf(); }
	public boolean getBoolean(String a) { throw nf(); }
	public byte getByte(String a) { throw nf(); }
	public byte getByte(int a) { throw nf(); }
	public byte[] getBytes(int a) { throw nf(); }
	public byte[] getBytes(String a) { throw nf(); }
	public Reader getCharacterStream(String a) { throw nf(); }
	public Reader getCharacterStream(int a) { throw nf(); }
	public Clob getClob(int a) { throw nf(); }
	public Clob getClob(String a) { throw nf(); }
	public double getDouble(int a) { throw nf(); }
	public double getDouble(String a) { throw nf(); }
	public float getFloat(String a) { throw nf(); }
	public float getFloat(int a) { throw nf(); }
	public int getInt(int a) { throw nf(); }
	public int getInt(String a) { throw nf(); }
	public long getLong(String a) { throw nf(); }
	public long getLong(int a) { throw nf(); }
	public Reader getNCharacterStream(int a) { throw nf(); }
	public Reader getNCharacterStream(String a) { throw nf(); }
	public NClob getNClob(String a) { throw nf(); }
	public NClob getNClob(int a) { throw nf(); }
	public String getNString(String a) { throw nf(); }
	public String getNString(int a) { throw nf(); }
	/**
	 * The Map and Class forms of getObject are refused like the plain ones.
	 */
	public Object getObject(int a, Map<String, Class<?>> b) { throw nf(); }
	public <T> T getObject(int a, Class<T> b) { throw nf(); }
	public <T> T getObject(String a, Class<T> b) { throw nf(); }
	public Object getObject(int a) { throw nf(); }
	public Object getObject(String a) { throw nf(); }
	public Object getObject(String a, Map<String, Class<?>> b) { throw nf(); }
	public Ref getRef(int a) { throw nf(); }
	public Ref getRef(String a) { throw nf(); }
	public RowId getRowId(int a) { throw nf(); }
	public RowId getRowId(String a) { throw nf(); }
	public SQLXML getSQLXML(String a) { throw nf(); }
	public SQLXML getSQLXML(int a) { throw nf(); }
	public short getShort(int a) { throw nf(); }
	public short getShort(String a) { throw nf(); }
	/**
	 * getString throws as well, so text results have to be read from the result set, not from the
	 * statement.
	 */
	public String getString(int a) { throw nf(); }
	public String getString(String a) { throw nf(); }
	public Time getTime(String a, Calendar b) { throw nf(); }
	public Time getTime(int a, Calendar b) { throw nf(); }
	public Time getTime(String a) { throw nf(); }
	public Time getTime(int a) { throw nf(); }
	public Timestamp getTimestamp(String a) { throw nf(); }
	public Timestamp getTimestamp(int a) { throw nf(); }
	public Timestamp getTimestamp(String a, Calendar b) { throw nf(); }
	public Timestamp getTimestamp(int a, Calendar b) { throw nf(); }
	public URL getURL(int a) { throw nf(); }
	public URL getURL(String a) { throw nf(); }
	/**
	 * All six registerOutParameter forms throw, which leaves the getters above with nothing to
	 * read.
	 */
	public void registerOutParameter(int a, int b, int c) { throw nf(); }
	public void registerOutParameter(String a, int b, String c) { throw nf(); }
	public void registerOutParameter(String a, int b, int c) { throw nf(); }
	public void registerOutParameter(String a, int b) { throw nf(); }
	public void registerOutParameter(int a, int b, String c) { throw nf(); }
	public void registerOutParameter(int a, int b) { throw nf(); }
	/**
	 * Named-parameter setters throw, so only the index-based setters inherited from
	 * CorePreparedStatement bind values; this matches supportsNamedParameters returning false in
	 * CoreDatabaseMetaData.
	 */
	public void setAsciiStream(String a, InputStream b, long c) { throw nf(); }
	public void setAsciiStream(String a, InputStream b) { throw nf(); }
	public void setAsciiStream(String a, InputStream b, int c) { throw nf(); }
	public void setBigDecimal(String a, BigDecimal b) { throw nf(); }
	public void setBinaryStream(String a, InputStream b, int c) { throw nf(); }
	public void setBinaryStream(String a, InputStream b) { throw nf(); }
	public void setBinaryStream(String a, InputStream b, long c) { throw nf(); }
	public void setBlob(String a, InputStream b) { throw nf(); }
	public void setBlob(String a, InputStream b, long c) { throw nf(); }
	public void setBlob(String a, Blob b) { throw nf(); }
	public void setBoolean(String a, boolean b) { throw nf(); }
	public void setByte(String a, byte b) { throw nf(); }
	public void setBytes(String a, byte[] b) { throw nf(); }
	public void setCharacterStream(String a, Reader b) { throw nf(); }
	public void setCharacterStream(String a, Reader b, long c) { throw nf(); }
	public void setCharacterStream(String a, Reader b, int c) { throw nf(); }
	public void setClob(String a, Reader b) { throw nf(); }
	public void setClob(String a, Reader b, long c) { throw nf(); }
	public void setClob(String a, Clob b) { throw nf(); }
	public void setDate(String a, Date b) { throw nf(); }
	public void setDate(String a, Date b, Calendar c) { throw nf(); }
	public void setDouble(String a, double b) { throw nf(); }
	public void setFloat(String a, float b) { throw nf(); }
	public void setInt(String a, int b) { throw nf(); }
	public void setLong(String a, long b) { throw nf(); }
	public void setNCharacterStream(String a, Reader b) { throw nf(); }
	public void setNCharacterStream(String a, Reader b, long c) { throw nf(); }
	public void setNClob(String a, Reader b) { throw nf(); }
	public void setNClob(String a, NClob b) { throw nf(); }
	public void setNClob(String a, Reader b, long c) { throw nf(); }
	public void setNString(String a, String b) { throw nf(); }
	/**
	 * setNull by name is refused even when a type name is given.
	 */
	public void setNull(String a, int b, String c) { throw nf(); }
	public void setNull(String a, int b) { throw nf(); }
	/**
	 * setObject by name throws in all three forms, with or without a target type or scale.
	 */
	public void setObject(String a, Object b) { throw nf(); }
	public void setObject(String a, Object b, int c) { throw nf(); }
	public void setObject(String a, Object b, int c, int d) { throw nf(); }
	public void setRowId(String a, RowId b) { throw nf(); }
	public void setSQLXML(String a, SQLXML b) { throw nf(); }
	public void setShort(String a, short b) { throw nf(); }
	public void setString(String a, String b) { throw nf(); }
	/**
	 * Setters that take a Calendar throw before the Calendar is looked at.
	 */
	public void setTime(String a, Time b, Calendar c) { throw nf(); }
	public void setTime(String a, Time b) { throw nf(); }
	public void setTimestamp(String a, Timestamp b, Calendar c) { throw nf(); }
	public void setTimestamp(String a, Timestamp b) { throw nf(); }
	public void setURL(String a, URL b) { throw nf(); }
	/**
	 * wasNull has no last-read OUT value to report, so it throws rather than answering false.
	 */
	public boolean wasNull() { throw nf(); }
	/**
	 * The date getters stand apart from the others but behave the same way: all four throw.
	 */
	public Date getDate(int a) { throw nf(); }
	public Date getDate(String a) { throw nf(); }
	public Date getDate(String a, Calendar b) { throw nf(); }
	public Date getDate(int a, Calendar b) { throw nf(); }
}
