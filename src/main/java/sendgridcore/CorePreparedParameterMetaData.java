/*
 * Answers JDBC parameter metadata from a copy of a prepared statement's parameter slots, taken
 * when this object is made, so values bound afterwards are not reflected. Every lookup goes
 * through the static index check, which CorePreparedStatement also runs before binding.
 */
package sendgridcore;

import java.sql.*;
import java.util.ArrayList;
import java.util.List;

/** Describes the ? parameters by the values bound to them; all are input. */
public class CorePreparedParameterMetaData implements ParameterMetaData, CoreWrapper {
	private final List<QueryParameter> parameters;

	public CorePreparedParameterMetaData(List<QueryParameter> parameters, ParameterContext context) throws SQLException {
		// Null entries are slots that have no value bound yet.
		this.parameters = new ArrayList<>(parameters);
	}

	static QueryParameter parameter(List<QueryParameter> parameters, int i) {
		// Indexes are 1-based, so index 0 or size + 1 throws the SQLException unchecked through
		// raise.
		if (i < 1 || i > parameters.size()) throw ExceptionConverter.raise(new SQLException("Parameter index out of range: " + i + "."));
		return parameters.get(i - 1);
	}

	public int getParameterCount() { return parameters.size(); }
	public int getParameterType(int i) { QueryParameter p = parameter(parameters, i); return p == null ? Types.VARCHAR : p.getType(); }
	public String getParameterTypeName(int i) { return JDBCType.valueOf(getParameterType(i)).getName(); }
	/**
	 * An unbound slot or a null value falls back to the empty string, which gives
	 * java.lang.String.
	 */
	public String getParameterClassName(int i) { QueryParameter p = parameter(parameters, i); return (p == null || p.getValue() == null ? "" : p.getValue()).getClass().getName(); }
	public int getParameterMode(int i) { parameter(parameters, i); return parameterModeIn; }
	public int isNullable(int i) { parameter(parameters, i); return parameterNullableUnknown; }
	public boolean isSigned(int i) { return CoreResultSetMetaData.isNumeric(getParameterType(i)); }
	public int getPrecision(int i) { return 0; }
	public int getScale(int i) { return 0; }
}
