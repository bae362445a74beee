/*
 * Turns a java.sql.Types code into one of six type names.
 */
package BraraNex;

import java.sql.Types;

/** Names the value type of a java.sql.Types code, as SqlUtil.typeCode and formatValue read it. */
public class TypeMapper {
    public static String getTypeName(int sqlType) {
        return switch (sqlType) {
            // BIGINT shares "integer" with INTEGER, and every unlisted code, FLOAT and DECIMAL
            // included, falls to "string".
            case Types.INTEGER, Types.BIGINT -> "integer";
            case Types.DOUBLE -> "double";
            case Types.BOOLEAN -> "boolean";
            case Types.DATE -> "date";
            case Types.TIMESTAMP -> "datetime";
            default -> "string";
        };
    }
}
