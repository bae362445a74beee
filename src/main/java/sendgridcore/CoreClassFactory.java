/*
 * One factory per connection builds every JDBC object that the connection, its statements and its
 * metadata return, so a driver swaps classes by implementing this interface alone.
 */
package sendgridcore;

import BraraNex.ColumnMetadata;

import java.sql.*;
import java.util.List;

/** Makes every JDBC object of a connection, so that a driver can hand out its own subclasses. */
public interface CoreClassFactory {
	Statement createStatement(CoreConnection connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException;
	PreparedStatement createPreparedStatement(String query, CoreConnection connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability, int generatedKeyIndicator) throws SQLException;
	ResultSet createResultSet(ResultData resultSet, CoreConnection connection) throws SQLException;
	/**
	 * Used by callable statements, so their results can be of a different class from plain query
	 * results.
	 */
	ResultSet createSPResultSet(ResultData resultSet, CoreConnection connection) throws SQLException;
	CallableStatement createCallableStatement(String query, CoreConnection connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException;
	DatabaseMetaData createDatabaseMetaData(CoreConnection connection) throws SQLException;
	ResultSetMetaData createResultSetMetaData(CoreConnection connection, ColumnMetadata[] columns, QueryInfo query) throws SQLException;
	/**
	 * CoreConnection implements ParameterContext, while SendGridCallableParameterMetaData passes
	 * its base class a null context.
	 */
	ParameterMetaData createPreparedParameterMetaData(List<QueryParameter> parameters, ParameterContext context) throws SQLException;
	ParameterMetaData createCallableParameterMetaData(ProcedureDescription procedureDescription) throws SQLException;
}
