/*
 * Hands out a per-use handle for a pooled physical connection. Every Connection method except
 * close forwards straight to the physical connection, and the objects returned are the physical
 * connection's own. close never closes the physical connection; it only notifies the owning pooled
 * connection through fireConnectionEvent. Because nothing is reset on close, any setting changed
 * through one handle, such as auto-commit, read-only or isolation, stays on the physical
 * connection for the next handle.
 */
package sendgridcore;

import cdata.jdbc.sendgrid.SendGridPooledConnection;

import java.sql.*;
import java.util.*;
import java.util.concurrent.Executor;

/** A pooled connection's handle: delegates to the physical one; close() only tells the pool. */
public class LogicalConnection implements Connection {
	private final Connection p;
	private final SendGridPooledConnection pooled;

	/**
	 * Neither argument is checked. A null physical connection fails on the first forwarded call,
	 * and a null pooled one fails on close.
	 */
	public LogicalConnection(Connection physical, SendGridPooledConnection pooled) {
		this.p = physical;
		this.pooled = pooled;
	}

	/**
	 * Passes event code 1 with no exception. The physical connection stays open, so isClosed still
	 * answers for the physical connection rather than for this handle.
	 */
	public void close() { pooled.fireConnectionEvent(1, null); }
	/**
	 * Unlike close, abort is forwarded, so it acts on the physical connection itself.
	 */
	public void abort(Executor a) throws SQLException { p.abort(a); }
	public void clearWarnings() throws SQLException { p.clearWarnings(); }
	/**
	 * Commit and rollback act on the physical connection's transaction, which every handle for
	 * that connection shares.
	 */
	public void commit() throws SQLException { p.commit(); }
	public Array createArrayOf(String a, Object[] b) throws SQLException { return p.createArrayOf(a, b); }
	public Blob createBlob() throws SQLException { return p.createBlob(); }
	public Clob createClob() throws SQLException { return p.createClob(); }
	public NClob createNClob() throws SQLException { return p.createNClob(); }
	public SQLXML createSQLXML() throws SQLException { return p.createSQLXML(); }
	/**
	 * Statements come from the physical connection, so they are not tied to this handle and close
	 * does not close them.
	 */
	public Statement createStatement() throws SQLException { return p.createStatement(); }
	public Statement createStatement(int a, int b, int c) throws SQLException { return p.createStatement(a, b, c); }
	public Statement createStatement(int a, int b) throws SQLException { return p.createStatement(a, b); }
	public Struct createStruct(String a, Object[] b) throws SQLException { return p.createStruct(a, b); }
	public boolean getAutoCommit() throws SQLException { return p.getAutoCommit(); }
	public String getCatalog() throws SQLException { return p.getCatalog(); }
	public Properties getClientInfo() throws SQLException { return p.getClientInfo(); }
	public String getClientInfo(String a) throws SQLException { return p.getClientInfo(a); }
	public int getHoldability() throws SQLException { return p.getHoldability(); }
	public DatabaseMetaData getMetaData() throws SQLException { return p.getMetaData(); }
	public int getNetworkTimeout() throws SQLException { return p.getNetworkTimeout(); }
	public String getSchema() throws SQLException { return p.getSchema(); }
	public int getTransactionIsolation() throws SQLException { return p.getTransactionIsolation(); }
	public Map<String, Class<?>> getTypeMap() throws SQLException { return p.getTypeMap(); }
	public SQLWarning getWarnings() throws SQLException { return p.getWarnings(); }
	public boolean isClosed() throws SQLException { return p.isClosed(); }
	public boolean isReadOnly() throws SQLException { return p.isReadOnly(); }
	public boolean isValid(int a) throws SQLException { return p.isValid(a); }
	/**
	 * Wrapper questions are answered by the physical connection as if it were asked directly, so
	 * this handle's own class plays no part.
	 */
	public boolean isWrapperFor(Class<?> a) throws SQLException { return p.isWrapperFor(a); }
	public String nativeSQL(String a) throws SQLException { return p.nativeSQL(a); }
	public CallableStatement prepareCall(String a, int b, int c) throws SQLException { return p.prepareCall(a, b, c); }
	public CallableStatement prepareCall(String a) throws SQLException { return p.prepareCall(a); }
	public CallableStatement prepareCall(String a, int b, int c, int d) throws SQLException { return p.prepareCall(a, b, c, d); }
	public PreparedStatement prepareStatement(String a, String[] b) throws SQLException { return p.prepareStatement(a, b); }
	public PreparedStatement prepareStatement(String a, int b) throws SQLException { return p.prepareStatement(a, b); }
	public PreparedStatement prepareStatement(String a, int b, int c) throws SQLException { return p.prepareStatement(a, b, c); }
	public PreparedStatement prepareStatement(String a, int[] b) throws SQLException { return p.prepareStatement(a, b); }
	public PreparedStatement prepareStatement(String a) throws SQLException { return p.prepareStatement(a); }
	public PreparedStatement prepareStatement(String a, int b, int c, int d) throws SQLException { return p.prepareStatement(a, b, c, d); }
	public void releaseSavepoint(Savepoint a) throws SQLException { p.releaseSavepoint(a); }
	public void rollback() throws SQLException { p.rollback(); }
	public void rollback(Savepoint a) throws SQLException { p.rollback(a); }
	public void setAutoCommit(boolean a) throws SQLException { p.setAutoCommit(a); }
	public void setCatalog(String a) throws SQLException { p.setCatalog(a); }
	/**
	 * Declares SQLClientInfoException, as the Connection interface does for both setClientInfo
	 * overloads.
	 */
	public void setClientInfo(Properties a) throws SQLClientInfoException { p.setClientInfo(a); }
	public void setClientInfo(String a, String b) throws SQLClientInfoException { p.setClientInfo(a, b); }
	public void setHoldability(int a) throws SQLException { p.setHoldability(a); }
	public void setNetworkTimeout(Executor a, int b) throws SQLException { p.setNetworkTimeout(a, b); }
	public void setReadOnly(boolean a) throws SQLException { p.setReadOnly(a); }
	public Savepoint setSavepoint() throws SQLException { return p.setSavepoint(); }
	public Savepoint setSavepoint(String a) throws SQLException { return p.setSavepoint(a); }
	public void setSchema(String a) throws SQLException { p.setSchema(a); }
	public void setTransactionIsolation(int a) throws SQLException { p.setTransactionIsolation(a); }
	public void setTypeMap(Map<String, Class<?>> a) throws SQLException { p.setTypeMap(a); }
	public <T> T unwrap(Class<T> a) throws SQLException { return p.unwrap(a); }
}
