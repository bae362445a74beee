/*
 * Adapts CoreSPResultSet to java.sql.ResultSet, forwarding the result data and connection through
 * a package-private constructor.
 */
package cdata.jdbc.sendgrid;

import sendgridcore.ResultData;
import sendgridcore.CoreConnection;
import sendgridcore.CoreSPResultSet;

import java.sql.ResultSet;

public class SendGridSPResultSet extends CoreSPResultSet implements ResultSet {

	SendGridSPResultSet(ResultData rs, CoreConnection conn) throws java.sql.SQLException {
		super(rs, conn);
	}
}
