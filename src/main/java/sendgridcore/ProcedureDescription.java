/*
 * A record whose getParameters returns the list it was built with.
 */
package sendgridcore;

import java.util.List;

/** The parameters of a called statement. */
public record ProcedureDescription(List<QueryParameter> parameters) {
	public List<QueryParameter> getParameters() { return parameters; }
}
