/*
 * Adapts the engine's SqlDbConnection to java.sql.Connection. The constructor opens it from the
 * merged properties, and every statement request is filled out with default cursor settings before
 * reaching the factory. close releases the engine connection once. There are no transactions,
 * catalogs or schemas, the connection is never read-only, and every unsupported call throws nf()
 * at once.
 */
package sendgridcore;

import BraraNex.SqlDbConnection;

import java.sql.*;
import java.util.*;
import java.util.concurrent.Executor;

import static java.sql.ResultSet.*;
import static sendgridcore.ExceptionConverter.nf;

/** A connection over the engine; statements and metadata come from the factory. Auto-commit only. */
public class CoreConnection implements Connection, ParameterContext, CoreWrapper {
	/**
	 * Fixed for the connection's life; every create call goes through it.
	 */
	private final CoreClassFactory factory;
	private final SqlDbConnection db;
	/**
	 * Set only by close and never cleared, so a closed connection stays closed.
	 */
	private boolean closed;

	public CoreConnection(Properties props, CoreClassFactory factory) throws SQLException {
		this.factory = factory;
		this.db = new SqlDbConnection(props);
	}

	public CoreClassFactory getFactory() { return factory; }
	public SqlDbConnection getDbConnection() { return db; }

	/**
	 * The defaults cascade: with no arguments the statement is forward-only and read-only, with
	 * cursors closed at commit, the only combination CoreDatabaseMetaData reports as supported.
	 */
	public Statement createStatement() throws SQLException { return createStatement(TYPE_FORWARD_ONLY, CONCUR_READ_ONLY); }
	public Statement createStatement(int t, int c) throws SQLException { return createStatement(t, c, CLOSE_CURSORS_AT_COMMIT); }
	public Statement createStatement(int t, int c, int h) throws SQLException { return factory.createStatement(this, t, c, h); }
	public PreparedStatement prepareStatement(String s) throws SQLException { return prepareStatement(s, Statement.NO_GENERATED_KEYS); }
	/**
	 * The generated-key flag is passed on here, while the four-argument form below always asks for
	 * none.
	 */
	public PreparedStatement prepareStatement(String s, int k) throws SQLException { return factory.createPreparedStatement(s, this, TYPE_FORWARD_ONLY, CONCUR_READ_ONLY, CLOSE_CURSORS_AT_COMMIT, k); }
	public PreparedStatement prepareStatement(String s, int t, int c) throws SQLException { return prepareStatement(s, t, c, CLOSE_CURSORS_AT_COMMIT); }
	public PreparedStatement prepareStatement(String s, int t, int c, int h) throws SQLException { return factory.createPreparedStatement(s, this, t, c, h, Statement.NO_GENERATED_KEYS); }
	/**
	 * prepareCall follows the same defaults and ends at createCallableStatement.
	 */
	public CallableStatement prepareCall(String s) throws SQLException { return prepareCall(s, TYPE_FORWARD_ONLY, CONCUR_READ_ONLY); }
	public CallableStatement prepareCall(String s, int t, int c) throws SQLException { return prepareCall(s, t, c, CLOSE_CURSORS_AT_COMMIT); }
	public CallableStatement prepareCall(String s, int t, int c, int h) throws SQLException { return factory.createCallableStatement(s, this, t, c, h); }
	public DatabaseMetaData getMetaData() throws SQLException { return factory.createDatabaseMetaData(this); }

	/**
	 * Idempotent: the engine connection is closed on the first call only.
	 */
	public void close() { if (!closed) db.close(); closed = true; }

	public boolean isClosed() { return closed; }
	/**
	 * Only the closed flag is checked; the timeout is ignored and no request is sent.
	 */
	public boolean isValid(int t) { return !closed; }
	/**
	 * Turning auto-commit on does nothing and turning it off throws, in line with commit and
	 * rollback being refused.
	 */
	public void setAutoCommit(boolean a) { if (!a) throw nf(); }
	public boolean getAutoCommit() { return true; }
	public int getTransactionIsolation() { return TRANSACTION_NONE; }
	public int getHoldability() { return CLOSE_CURSORS_AT_COMMIT; }
	public boolean isReadOnly() { return false; }
	/**
	 * The null catalog and schema match CoreDatabaseMetaData, which leaves both columns null in
	 * its rows.
	 */
	public String getCatalog() { return null; }
	public String getSchema() { return null; }
	public String nativeSQL(String s) { return s; }
	public SQLWarning getWarnings() { return null; }
	public void clearWarnings() {}
	public void abort(Executor a) { throw nf(); }
	public void commit() { throw nf(); }
	public Array createArrayOf(String a, Object[] b) { throw nf(); }
	public Blob createBlob() { throw nf(); }
	public Clob createClob() { throw nf(); }
	public NClob createNClob() { throw nf(); }
	public SQLXML createSQLXML() { throw nf(); }
	public Struct createStruct(String a, Object[] b) { throw nf(); }
	public Properties getClientInfo() { throw nf(); }
	public String getClientInfo(String a) { throw nf(); }
	public int getNetworkTimeout() { throw nf(); }
	public Map<String, Class<?>> getTypeMap() { throw nf(); }
	public PreparedStatement prepareStatement(String a, String[] b) { throw nf(); }
	public PreparedStatement prepareStatement(String a, int[] b) { throw nf(); }
	public void releaseSavepoint(Savepoint a) { throw nf(); }
	public void rollback() { throw nf(); }
	public void rollback(Savepoint a) { throw nf(); }
	public void setCatalog(String a) { throw nf(); }
	public void setClientInfo(Properties a) { throw nf(); }
	public void setClientInfo(String a, String b) { throw nf(); }
	public void setHoldability(int a) { throw nf(); }
	public void setNetworkTimeout(Executor a, int b) { throw nf(); }
	/**
	 * The mirror of setAutoCommit: false is accepted and true throws, so isReadOnly stays false.
	 */
	public void setReadOnly(boolean a) { if (a) throw nf(); }
	public Savepoint setSavepoint() { throw nf(); }
	public Savepoint setSavepoint(String a) { throw nf(); }
	public void setSchema(String a) { throw nf(); }
	public void setTransactionIsolation(int a) { throw nf(); }
	public void setTypeMap(Map<String, Class<?>> a) { throw nf(); }
}
