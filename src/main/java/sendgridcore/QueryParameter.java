/*
 * Pairs a bound value with its java.sql.Types code; getText renders the value as text for a query.
 */
package sendgridcore;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/** One value bound to a ? marker, with its java.sql type. */
public record QueryParameter(Object value, int type) {
	public Object getValue() { return value; }
	public int getType() { return type; }

	public String getText() {
		// Timestamps and plain java.util.Date print to the second in the default zone;
		// java.sql.Date fails the exact-class test and uses toString.
		if (value instanceof Timestamp || value != null && value.getClass() == java.util.Date.class)
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value);
		if (value instanceof BigDecimal d) return d.toPlainString();
		return value == null ? null : value.toString();
	}
}
