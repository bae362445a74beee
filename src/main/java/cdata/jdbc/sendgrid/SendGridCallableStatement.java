/*
 * Lets the factory hand out callable statements under the driver's own class, adding nothing to
 * CoreCallableStatement; the constructor passes every argument through unchanged.
 */
package cdata.jdbc.sendgrid;

import sendgridcore.CoreCallableStatement;
import sendgridcore.CoreConnection;

/** CoreCallableStatement under the SendGrid name. */
public class SendGridCallableStatement extends CoreCallableStatement {
    public SendGridCallableStatement(String sql, CoreConnection conn, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws java.sql.SQLException {
        super(sql, conn, resultSetType, resultSetConcurrency, resultSetHoldability);
    }
}
