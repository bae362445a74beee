/*
 * Every execute path ends in run. It drops the previous result, hands the SQL and its text
 * parameters to the engine, and lets the engine fill lists of columns, rows and generated ids. A
 * negative count from the engine marks a query, whose rows become a result set made by the
 * connection's factory. Otherwise the rows are failure messages, chained into warnings.
 * executeQuery and executeUpdate then check run's boolean against what the caller expected.
 */
package sendgridcore;

import BraraNex.ColumnMetadata;
import BraraNex.ExceptionUtil;
import BraraNex.MessageTranslator;
import BraraNex.Query;

import java.sql.*;
import java.util.ArrayList;
import java.util.List;

import static sendgridcore.ExceptionConverter.nf;

/** Runs SQL through the engine and keeps its result set or update count, and the ids it created. */
public class CoreStatement implements Statement, CoreWrapper {
	protected final CoreConnection conn;
	private int generatedKeys;
	private final int holdability;
	private ResultSet resultSet;
	/**
	 * -1 means there is no update count: nothing has run yet, the last run was a query, or it
	 * failed.
	 */
	private int updateCount = -1;
	/**
	 * Filled by the engine during each run and read by getGeneratedKeys.
	 */
	private final List<String> keys = new ArrayList<>();
	private SQLWarning warnings;
	private boolean closed;

	public CoreStatement(CoreConnection conn, int generatedKeys, int type, int concurrency, int holdability) throws SQLException {
		// Checked before any field is set; holdability is only stored and reported back.
		if (type != ResultSet.TYPE_FORWARD_ONLY || concurrency != ResultSet.CONCUR_READ_ONLY)
			throw new SQLFeatureNotSupportedException("Only forward-only, read-only result sets are supported.");
		this.conn = conn;
		this.generatedKeys = generatedKeys;
		this.holdability = holdability;
	}

	protected boolean run(String sql, List<String> params) throws SQLException {
		// Closes the previous result set and resets the count, so no stale result survives a new
		// run or a failure.
		getMoreResults();
		keys.clear();
		warnings = null;
		DriverManager.println(MessageTranslator.format("Executing query: [{0}]", sql));
		long start = System.currentTimeMillis();
		try {
			Query query = new Query(sql, params);
			List<ColumnMetadata> columns = new ArrayList<>();
			List<String[]> rows = new ArrayList<>();
			// The engine appends to all three lists, and its return value decides between a result
			// set and an update count.
			updateCount = conn.getDbConnection().execute(query, columns, rows, keys);
			// A negative count means a query whose rows become the result set. Otherwise each
			// row's first cell is one failure message, chained in row order, so two failed rows
			// give a warning with one next warning.
			if (updateCount < 0)
				resultSet = createResultSet(new ResultData(columns.toArray(new ColumnMetadata[0]), rows, new QueryInfo(query.getStatement().getTableName())));
			else for (String[] failed : rows) if (warnings == null) warnings = new SQLWarning(failed[0]); else warnings.setNextWarning(new SQLWarning(failed[0]));
			// Reports the row count for a query and the update count otherwise.
			DriverManager.println(MessageTranslator.format("Success: {0} results ({1} ms)", String.valueOf(updateCount < 0 ? rows.size() : updateCount), String.valueOf(System.currentTimeMillis() - start)));
			return updateCount < 0;
		} catch (Exception e) {
			// Together with the reset in getMoreResults, this leaves neither a result set nor an
			// update count after a failure.
			updateCount = -1;
			DriverManager.println(MessageTranslator.format("Error: {0}", ExceptionUtil.describe(e)));
			throw ExceptionConverter.toSQLException(e);
		}
	}

	/**
	 * Subclasses can override this to build a different result set type.
	 */
	protected ResultSet createResultSet(ResultData data) throws SQLException {
		return conn.getFactory().createResultSet(data, conn);
	}

	protected ResultSet query(boolean hasResultSet) throws SQLException {
		if (!hasResultSet) throw new SQLException("The statement did not return a result set.");
		return resultSet;
	}

	protected int update(boolean hasResultSet) throws SQLException {
		if (hasResultSet) throw new SQLException("The statement returned a result set.");
		return updateCount;
	}

	public ResultSet getGeneratedKeys() throws SQLException {
		List<String[]> rows = new ArrayList<>();
		// Keys are listed only when RETURN_GENERATED_KEYS was asked for, one row per key.
		// Otherwise the result has the Id column and no rows.
		if (generatedKeys == RETURN_GENERATED_KEYS) for (String key : keys) rows.add(new String[] { key });
		return CoreDatabaseMetaData.result(conn, "Id", rows);
	}

	public boolean execute(String s) throws SQLException { return run(s, List.of()); }
	/**
	 * The flag stays set for later executes on this statement.
	 */
	public boolean execute(String s, int k) throws SQLException { generatedKeys = k; return execute(s); }
	public ResultSet executeQuery(String s) throws SQLException { return query(execute(s)); }
	public int executeUpdate(String s) throws SQLException { return update(execute(s)); }
	public int executeUpdate(String s, int k) throws SQLException { generatedKeys = k; return executeUpdate(s); }
	public ResultSet getResultSet() { return resultSet; }
	public int getUpdateCount() { return updateCount; }
	public boolean getMoreResults() throws SQLException { return getMoreResults(CLOSE_CURRENT_RESULT); }
	/**
	 * The mode is ignored; there is never a second result, so this always returns false.
	 */
	public boolean getMoreResults(int c) throws SQLException { if (resultSet != null) resultSet.close(); resultSet = null; updateCount = -1; return false; }
	public void close() throws SQLException { getMoreResults(); closed = true; }
	public boolean isClosed() { return closed; }
	public Connection getConnection() { return conn; }
	public SQLWarning getWarnings() { return warnings; }
	public void clearWarnings() { warnings = null; }
	public int getResultSetType() { return ResultSet.TYPE_FORWARD_ONLY; }
	public int getResultSetConcurrency() { return ResultSet.CONCUR_READ_ONLY; }
	public int getResultSetHoldability() { return holdability; }
	public int getFetchDirection() { return ResultSet.FETCH_FORWARD; }
	public int getFetchSize() { return 0; }
	public int getMaxRows() { return 0; }
	public int getMaxFieldSize() { return 0; }
	public int getQueryTimeout() { return 0; }
	public boolean isPoolable() { return false; }
	public boolean isCloseOnCompletion() { return false; }
	public void addBatch(String a) { throw nf(); }
	public void cancel() { throw nf(); }
	public void clearBatch() { throw nf(); }
	public void closeOnCompletion() { throw nf(); }
	public boolean execute(String a, String[] b) { throw nf(); }
	public boolean execute(String a, int[] b) { throw nf(); }
	public int[] executeBatch() { throw nf(); }
	public int executeUpdate(String a, String[] b) { throw nf(); }
	public int executeUpdate(String a, int[] b) { throw nf(); }
	public void setCursorName(String a) { throw nf(); }
	public void setEscapeProcessing(boolean a) { throw nf(); }
	public void setFetchDirection(int a) { throw nf(); }
	public void setFetchSize(int a) { throw nf(); }
	public void setMaxFieldSize(int a) { throw nf(); }
	public void setMaxRows(int a) { throw nf(); }
	public void setPoolable(boolean a) { throw nf(); }
	public void setQueryTimeout(int a) { throw nf(); }
}
