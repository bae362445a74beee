/*
 * Builds callable-statement parameter metadata from a procedure description's parameter list, and
 * passes no parameter context to the base class.
 */
package cdata.jdbc.sendgrid;

import sendgridcore.CorePreparedParameterMetaData;
import sendgridcore.ProcedureDescription;

/** The parameter metadata of a called statement: its procedure's parameter list, all input. */
public class SendGridCallableParameterMetaData extends CorePreparedParameterMetaData {
    public SendGridCallableParameterMetaData(ProcedureDescription procedure) throws java.sql.SQLException {
        super(procedure.getParameters(), null);
    }
}
