/*
 * The result set for callable statements, built from engine data exactly as CoreResultSet builds
 * it.
 */
package sendgridcore;

import java.sql.SQLException;

/** The result set of a callable statement; it reads like any other. */
public class CoreSPResultSet extends CoreResultSet {
	public CoreSPResultSet(ResultData data, CoreConnection conn) throws SQLException {
		super(data, conn);
	}
}
