/*
 * Integer codes for JSON value kinds; DEFAULT_TYPE is STRING, so the default is a quoted value.
 */
package BraraNex;

/** Kinds of JSON values JsonBuilder writes: strings quoted, numbers and booleans bare, aggregates raw. */
public interface TypeCodes {
    int STRING = 0, NUMBER = 1, BOOLEAN = 2, AGGREGATE = 3, DEFAULT_TYPE = STRING;
}
