/*
 * Adapts CoreResultSetMetaData to java.sql.ResultSetMetaData; the package-private constructor
 * hands the connection, column metadata array and query info to the base class.
 */
package cdata.jdbc.sendgrid;

import sendgridcore.CoreConnection;
import sendgridcore.QueryInfo;
import BraraNex.ColumnMetadata;
import sendgridcore.CoreResultSetMetaData;

public class SendGridResultSetMetaData extends CoreResultSetMetaData 
        implements java.sql.ResultSetMetaData {
    SendGridResultSetMetaData(CoreConnection conn, ColumnMetadata[] columns, QueryInfo query)  
            throws java.sql.SQLException {
        super(conn, columns, query);
    }
}
