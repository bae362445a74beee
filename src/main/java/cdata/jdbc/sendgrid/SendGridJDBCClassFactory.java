/*
 * Implements CoreClassFactory so that core code asking for a JDBC statement, result set or
 * metadata object gets the matching SendGrid subclass. Each method makes one constructor call with
 * new and passes its arguments through unchanged and in the same order. The factory keeps no
 * state, so every call yields a separate object.
 */
package cdata.jdbc.sendgrid;

import sendgridcore.ParameterContext;
import sendgridcore.ResultData;
import sendgridcore.CoreClassFactory;
import sendgridcore.QueryParameter;
import sendgridcore.ProcedureDescription;
import sendgridcore.CoreConnection;
import sendgridcore.QueryInfo;
import BraraNex.ColumnMetadata;

import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class SendGridJDBCClassFactory implements CoreClassFactory {

    @Override
    public Statement createStatement(CoreConnection connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability) 
                throws SQLException {
        // A plain statement has no SQL text and no generated-key indicator here; SendGridStatement
        // supplies NO_GENERATED_KEYS itself.
        return new SendGridStatement(
            connection,
            resultSetType, 
            resultSetConcurrency, 
            resultSetHoldability
        );  
    }

    @Override
    public PreparedStatement createPreparedStatement(String query, CoreConnection connection, int resultSetType, int resultSetConcurrency, 
            int resultSetHoldability, int generatedKeyIndicator) throws SQLException {
        // Unlike createStatement, this forwards both the query text and the caller's
        // generatedKeyIndicator to the statement.
        return new SendGridPreparedStatement(
            query, 
            connection, 
            resultSetType, 
            resultSetConcurrency, 
            resultSetHoldability,
            generatedKeyIndicator
        );
    }

    @Override
    public ResultSet createResultSet(ResultData resultSet, CoreConnection connection) throws SQLException {
        return new SendGridResultSet(resultSet, connection);
    }
    
    @Override
    public ResultSet createSPResultSet(ResultData resultSet,CoreConnection connection) throws SQLException{
    	// Takes the same ResultData and connection as createResultSet but wraps them in the
    	// separate SendGridSPResultSet type, so the method the caller picks decides which kind it
    	// gets.
    	return new SendGridSPResultSet(resultSet, connection);
    }
    
    @Override
    public CallableStatement createCallableStatement(String query, CoreConnection connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        // Takes no generated-key argument, unlike createPreparedStatement; the query and the three
        // result-set settings go straight to the constructor.
        return new SendGridCallableStatement(
            query,
            connection,
            resultSetType, 
            resultSetConcurrency, 
            resultSetHoldability         
        );    
    }

    @Override
    public DatabaseMetaData createDatabaseMetaData(CoreConnection connection) throws SQLException {
        return new SendGridDatabaseMetaData(connection);
    }

    @Override
    public ResultSetMetaData createResultSetMetaData(CoreConnection connection, ColumnMetadata[] columns, QueryInfo query)
            throws SQLException {
        // Column descriptions and query info are handed over together, so the metadata object is
        // built from both.
        return new SendGridResultSetMetaData(connection, columns, query);
    }

    @Override
    public ParameterMetaData createPreparedParameterMetaData(List<QueryParameter> parameters, ParameterContext context)
            throws SQLException {
        return new SendGridPreparedParameterMetaData(parameters, context);
    }

    @Override
    public ParameterMetaData createCallableParameterMetaData(ProcedureDescription procedureDescription)
            throws SQLException {
        // Built from the procedure description alone, with no connection or parameter context,
        // unlike the prepared-parameter metadata above.
        return new SendGridCallableParameterMetaData(procedureDescription);
    }
}
