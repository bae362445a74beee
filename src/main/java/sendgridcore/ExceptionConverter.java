/*
 * Converts other exceptions to SQLException, and throws checked exceptions from methods that
 * declare none.
 */
package sendgridcore;

import BraraNex.ExceptionUtil;
import BraraNex.SendgridException;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/** Turns engine and other errors into the SQLExceptions that JDBC callers see. */
public class ExceptionConverter {
	public static SQLException toSQLException(Exception e) {
		// Null gives null, and an SQLException passes through unchanged.
		if (e == null || e instanceof SQLException) return (SQLException) e;
		// The engine's code becomes the vendor code.
		if (e instanceof SendgridException s) return new SQLException(s.getMessage(), s.getCode(), s);
		return new SQLException(ExceptionUtil.describe(e), e);
	}

	static RuntimeException nf() {
		// raise always throws, so the return type only lets callers write throw nf().
		return raise(new SQLFeatureNotSupportedException("This feature is not supported."));
	}

	/** Throws e unchecked, so its callers need no throws clause. */
	@SuppressWarnings("unchecked")
	static <E extends Exception> RuntimeException raise(Exception e) throws E {
		throw (E) e;
	}
}
