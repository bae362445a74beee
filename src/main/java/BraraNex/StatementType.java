package BraraNex;

/** The kind of a parsed SQL statement. */
public enum StatementType { SELECT, INSERT, UPDATE, DELETE, EXECUTE }
