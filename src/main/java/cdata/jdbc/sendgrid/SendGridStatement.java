/*
 * Adapts CoreStatement to java.sql.Statement; the constructor passes Statement.NO_GENERATED_KEYS
 * right after the connection, so callers cannot choose a generated-key mode here.
 */
package cdata.jdbc.sendgrid;

import sendgridcore.CoreConnection;
import sendgridcore.CoreStatement;

import java.sql.Statement;

public class SendGridStatement extends CoreStatement
        implements java.sql.Statement {
    public SendGridStatement(CoreConnection connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws java.sql.SQLException {
        super(connection, Statement.NO_GENERATED_KEYS, resultSetType, resultSetConcurrency, resultSetHoldability);
    }    
}
