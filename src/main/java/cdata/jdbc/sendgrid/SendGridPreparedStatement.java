/*
 * Adapts CorePreparedStatement to java.sql.PreparedStatement; the public constructor passes the
 * SQL text, connection, result-set type, concurrency, holdability and generated-key indicator to
 * the base class, in that order.
 */
package cdata.jdbc.sendgrid;

import sendgridcore.CoreConnection;
import sendgridcore.CorePreparedStatement;

public class SendGridPreparedStatement extends CorePreparedStatement
        implements java.sql.PreparedStatement {

	public SendGridPreparedStatement(String sql, CoreConnection conn, 
            int resultSetType, 
            int resultSetConcurrency, 
            int resultSetHoldability, 
            int generatedKeyIndicator) 
            throws java.sql.SQLException {
        super(sql, conn, resultSetType, resultSetConcurrency, resultSetHoldability, generatedKeyIndicator); 
        
    }
}
