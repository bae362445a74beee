package BraraNex;

/** A parsed statement together with its table's columns and kind, as loadQuery prepares them. */
public record StatementBuilder(StatementInfo statement, ColumnMap columnMap, StatementType type) { }
