/*
 * Gives core JDBC types their Wrapper methods: unwrap succeeds only for a class the object already
 * is, and otherwise throws unchecked.
 */
package sendgridcore;

import java.sql.Wrapper;

import static sendgridcore.ExceptionConverter.nf;

/** The Wrapper methods of the core JDBC types: each unwraps to itself only. */
interface CoreWrapper extends Wrapper {
	default boolean isWrapperFor(Class<?> c) { return c.isInstance(this); }
	default <T> T unwrap(Class<T> c) { if (c.isInstance(this)) return c.cast(this); throw nf(); }
}
