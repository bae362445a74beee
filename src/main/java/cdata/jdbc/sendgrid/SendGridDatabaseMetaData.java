/*
 * Gives CoreDatabaseMetaData the driver's own class name so the factory can return it; it adds no
 * behaviour.
 */
package cdata.jdbc.sendgrid;

import sendgridcore.CoreConnection;
import sendgridcore.CoreDatabaseMetaData;

/** CoreDatabaseMetaData under the SendGrid name. */
public class SendGridDatabaseMetaData extends CoreDatabaseMetaData {
    public SendGridDatabaseMetaData(CoreConnection conn) throws java.sql.SQLException {
        super(conn);
    }
}
