/*
 * Adapts CorePreparedParameterMetaData to java.sql.ParameterMetaData under this package's name,
 * passing the parameter list and context straight to the base constructor.
 */
package cdata.jdbc.sendgrid;

import sendgridcore.ParameterContext;
import sendgridcore.QueryParameter;
import sendgridcore.CorePreparedParameterMetaData;

import java.util.List;

public class SendGridPreparedParameterMetaData extends CorePreparedParameterMetaData
        implements java.sql.ParameterMetaData {
    public  SendGridPreparedParameterMetaData(List<QueryParameter> list, ParameterContext connection)  
            throws java.sql.SQLException {
        super (list, connection);       
    }
}
