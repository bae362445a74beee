/*
 * Adapts CoreResultSet to java.sql.ResultSet; its package-private constructor forwards the result
 * data and connection to the base class.
 */
package cdata.jdbc.sendgrid;

import sendgridcore.ResultData;
import sendgridcore.CoreConnection;
import sendgridcore.CoreResultSet;

public class SendGridResultSet extends CoreResultSet 
        implements java.sql.ResultSet {
     SendGridResultSet(ResultData rs, CoreConnection conn)  
            throws java.sql.SQLException {
        super(rs, conn);
    }

}
