/*
 * Answers DatabaseMetaData calls from the engine's table list and column schemas. getTables,
 * getColumns and getPrimaryKeys filter names with LIKE patterns and build rows of strings; result
 * turns a column spec and those rows into a result set through the connection's factory. Catalog
 * and schema arguments are ignored everywhere. The many fixed answers describe a forward-only,
 * read-only, auto-commit source with no transactions, joins or grouping. Lookups with no answer
 * throw nf() at once.
 */
package sendgridcore;

import BraraNex.ColumnMetadata;
import BraraNex.SendgridException;
import BraraNex.SqlUtil;

import java.sql.*;
import java.util.*;

import static sendgridcore.ExceptionConverter.nf;

/** The catalog: tables, columns and keys from the table schema; no procedures. */
public class CoreDatabaseMetaData implements DatabaseMetaData, CoreWrapper {
	private final CoreConnection conn;

	public CoreDatabaseMetaData(CoreConnection conn) throws SQLException {
		this.conn = conn;
	}

	/** spec: the column names; ":i" marks an INTEGER one. */
	static ResultSet result(CoreConnection conn, String spec, List<String[]> rows) throws SQLException {
		// A spec of "A,B:i" yields columns A and B, with B typed INTEGER; its values stay strings
		// in the rows.
		String[] names = spec.split(",");
		ColumnMetadata[] columns = new ColumnMetadata[names.length];
		for (int i = 0; i < names.length; i++) {
			String name = names[i].replace(":i", "");
			columns[i] = new ColumnMetadata(name, name);
			if (!name.equals(names[i])) columns[i].setType(Types.INTEGER);
		}
		// Every row is padded with nulls or cut to the column count, so callers list only the
		// leading values; a 4-value getTables row gains six nulls. The list must be mutable for
		// replaceAll, which is why every caller passes an ArrayList.
		rows.replaceAll(r -> Arrays.copyOf(r, names.length));
		return conn.getFactory().createResultSet(new ResultData(columns, rows, new QueryInfo(null)), conn);
	}

	private static boolean like(String pattern, String s) {
		// A null pattern matches everything. Otherwise the pattern is quoted literally except that
		// % becomes .* and _ becomes ., and the whole name must match regardless of case. For
		// example "e%s" becomes (?is)\Qe\E.*\Qs\E and matches "Emails". No escape character is
		// honoured, in line with getSearchStringEscape returning an empty string.
		return pattern == null || s.matches("(?is)\\Q" + pattern.replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q") + "\\E");
	}

	private static List<String> tables(String pattern) {
		// Table names come from SqlUtil.tableNames and keep the order it returns them in.
		return SqlUtil.tableNames().stream().filter(t -> like(pattern, t)).toList();
	}

	private static List<ColumnMetadata> columns(String table) throws SQLException {
		// An engine failure while loading a table's columns surfaces as an SQLException through
		// ExceptionConverter.
		try {
			return SqlUtil.loadColumns(null, table).getColumns();
		} catch (SendgridException e) {
			throw ExceptionConverter.toSQLException(e);
		}
	}

	public ResultSet getTables(String catalog, String schema, String table, String[] types) throws SQLException {
		List<String[]> rows = new ArrayList<>();
		// Types are compared case-sensitively with "TABLE", the only type reported. A null array
		// asks for all types, and {"VIEW"} returns no rows.
		if (types == null || Arrays.asList(types).contains("TABLE"))
			for (String t : tables(table)) rows.add(new String[] { null, null, t, "TABLE" });
		return result(conn, "TABLE_CAT,TABLE_SCHEM,TABLE_NAME,TABLE_TYPE,REMARKS,TYPE_CAT,TYPE_SCHEM,TYPE_NAME,SELF_REFERENCING_COL_NAME,REF_GENERATION", rows);
	}

	public ResultSet getColumns(String catalog, String schema, String table, String column) throws SQLException {
		List<String[]> rows = new ArrayList<>();
		for (String t : tables(table)) {
			// Counted before the column filter, so ORDINAL_POSITION is the place in the whole
			// table: matching only "to" in a table with columns (id, from, to) reports 3.
			int position = 0;
			for (ColumnMetadata c : columns(t)) {
				position++;
				// DATA_TYPE is the java.sql.Types code and TYPE_NAME its JDBCType name, so 4 gives
				// "INTEGER". Key columns report NULLABLE 0 and IS_NULLABLE "NO", other columns 1
				// and "YES". The row holds exactly the 24 values the spec names.
				if (like(column, c.getName())) rows.add(new String[] { null, null, t, c.getName(), String.valueOf(c.getType()), JDBCType.valueOf(c.getType()).getName(),
					null, null, null, null, c.isPrimaryKey() ? "0" : "1", null, null, null, null, null, String.valueOf(position), c.isPrimaryKey() ? "NO" : "YES", null, null, null, null, "NO", "NO" });
			}
		}
		return result(conn, "TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE:i,TYPE_NAME,COLUMN_SIZE:i,BUFFER_LENGTH:i,DECIMAL_DIGITS:i,NUM_PREC_RADIX:i,NULLABLE:i,REMARKS,COLUMN_DEF,"
			+ "SQL_DATA_TYPE:i,SQL_DATETIME_SUB:i,CHAR_OCTET_LENGTH:i,ORDINAL_POSITION:i,IS_NULLABLE,SCOPE_CATALOG,SCOPE_SCHEMA,SCOPE_TABLE,SOURCE_DATA_TYPE:i,IS_AUTOINCREMENT,IS_GENERATEDCOLUMN", rows);
	}

	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		List<String[]> rows = new ArrayList<>();
		for (String t : tables(table)) {
			// KEY_SEQ restarts at 1 for each table and follows schema column order; PK_NAME is
			// left null by padding.
			int seq = 0;
			for (ColumnMetadata c : columns(t)) if (c.isPrimaryKey()) rows.add(new String[] { null, null, t, c.getName(), String.valueOf(++seq) });
		}
		return result(conn, "TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,KEY_SEQ:i,PK_NAME", rows);
	}

	public ResultSet getProcedures(String catalog, String schema, String procedure) throws SQLException {
		// The result keeps the standard columns but has no rows, in line with
		// allProceduresAreCallable and supportsStoredProcedures returning false.
		return result(conn, "PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,RESERVED1,RESERVED2,RESERVED3,REMARKS,PROCEDURE_TYPE:i,SPECIFIC_NAME", new ArrayList<>());
	}

	public boolean allProceduresAreCallable() { return false; }
	public boolean allTablesAreSelectable() { return true; }
	public boolean autoCommitFailureClosesAllResultSets() { return false; }
	public boolean dataDefinitionCausesTransactionCommit() { return false; }
	public boolean dataDefinitionIgnoredInTransactions() { return false; }
	public boolean deletesAreDetected(int a) { return false; }
	public boolean doesMaxRowSizeIncludeBlobs() { return false; }
	public boolean generatedKeyAlwaysReturned() { return false; }
	/**
	 * Lookups the catalog cannot answer throw at once rather than return empty result sets;
	 * getCatalogs, getSchemas and getTableTypes below behave the same way.
	 */
	public ResultSet getAttributes(String a, String b, String c, String d) { throw nf(); }
	public ResultSet getBestRowIdentifier(String a, String b, String c, int d, boolean e) { throw nf(); }
	public String getCatalogSeparator() { return "."; }
	public String getCatalogTerm() { return "catalog"; }
	public ResultSet getCatalogs() { throw nf(); }
	public ResultSet getClientInfoProperties() { throw nf(); }
	public ResultSet getColumnPrivileges(String a, String b, String c, String d) { throw nf(); }
	public Connection getConnection() { return conn; }
	public ResultSet getCrossReference(String a, String b, String c, String d, String e, String f) { throw nf(); }
	/**
	 * Major 3 and minor 0 go with the product version "v3" below.
	 */
	public int getDatabaseMajorVersion() { return 3; }
	public int getDatabaseMinorVersion() { return 0; }
	public String getDatabaseProductName() { return "SendGrid"; }
	public String getDatabaseProductVersion() { return "v3"; }
	public int getDefaultTransactionIsolation() { return Connection.TRANSACTION_NONE; }
	/**
	 * These match SendGridDriver.getMajorVersion and getMinorVersion, 1 and 0.
	 */
	public int getDriverMajorVersion() { return 1; }
	public int getDriverMinorVersion() { return 0; }
	public String getDriverName() { return "SendGrid JDBC driver"; }
	public String getDriverVersion() { return "1.0"; }
	public ResultSet getExportedKeys(String a, String b, String c) { throw nf(); }
	/**
	 * "#" may appear in unquoted identifiers; quoted identifiers use a double quote.
	 */
	public String getExtraNameCharacters() { return "#"; }
	public ResultSet getFunctionColumns(String a, String b, String c, String d) { throw nf(); }
	public ResultSet getFunctions(String a, String b, String c) { throw nf(); }
	public String getIdentifierQuoteString() { return "\""; }
	public ResultSet getImportedKeys(String a, String b, String c) { throw nf(); }
	public ResultSet getIndexInfo(String a, String b, String c, boolean d, boolean e) { throw nf(); }
	public int getJDBCMajorVersion() { return 4; }
	public int getJDBCMinorVersion() { return 2; }
	/**
	 * JDBC reads 0 from these getMax methods as no limit or an unknown one.
	 */
	public int getMaxBinaryLiteralLength() { return 0; }
	public int getMaxCatalogNameLength() { return 0; }
	public int getMaxCharLiteralLength() { return 0; }
	public int getMaxColumnNameLength() { return 0; }
	public int getMaxColumnsInGroupBy() { return 0; }
	public int getMaxColumnsInIndex() { return 0; }
	public int getMaxColumnsInOrderBy() { return 0; }
	public int getMaxColumnsInSelect() { return 0; }
	public int getMaxColumnsInTable() { return 0; }
	public int getMaxConnections() { return 0; }
	public int getMaxCursorNameLength() { return 0; }
	public int getMaxIndexLength() { return 0; }
	public int getMaxProcedureNameLength() { return 0; }
	public int getMaxRowSize() { return 0; }
	public int getMaxSchemaNameLength() { return 0; }
	public int getMaxStatementLength() { return 0; }
	public int getMaxStatements() { return 0; }
	public int getMaxTableNameLength() { return 0; }
	public int getMaxTablesInSelect() { return 0; }
	public int getMaxUserNameLength() { return 0; }
	public String getNumericFunctions() { return ""; }
	public ResultSet getProcedureColumns(String a, String b, String c, String d) { throw nf(); }
	public String getProcedureTerm() { return "procedure"; }
	public ResultSet getPseudoColumns(String a, String b, String c, String d) { throw nf(); }
	/**
	 * Agrees with CoreConnection.getHoldability.
	 */
	public int getResultSetHoldability() { return ResultSet.CLOSE_CURSORS_AT_COMMIT; }
	public RowIdLifetime getRowIdLifetime() { return RowIdLifetime.ROWID_UNSUPPORTED; }
	public String getSQLKeywords() { return ""; }
	/**
	 * SQLSTATE codes are reported in the SQL standard form rather than the X/Open form.
	 */
	public int getSQLStateType() { return sqlStateSQL; }
	public String getSchemaTerm() { return "schema"; }
	public ResultSet getSchemas(String a, String b) { throw nf(); }
	public ResultSet getSchemas() { throw nf(); }
	public String getSearchStringEscape() { return ""; }
	public String getStringFunctions() { return ""; }
	public ResultSet getSuperTables(String a, String b, String c) { throw nf(); }
	public ResultSet getSuperTypes(String a, String b, String c) { throw nf(); }
	public String getSystemFunctions() { return ""; }
	public ResultSet getTablePrivileges(String a, String b, String c) { throw nf(); }
	public ResultSet getTableTypes() { throw nf(); }
	public String getTimeDateFunctions() { return ""; }
	public ResultSet getTypeInfo() { throw nf(); }
	public ResultSet getUDTs(String a, String b, String c, int[] d) { throw nf(); }
	/**
	 * The connection keeps no URL or user name, so both answers are null.
	 */
	public String getURL() { return null; }
	public String getUserName() { return null; }
	public ResultSet getVersionColumns(String a, String b, String c) { throw nf(); }
	public boolean insertsAreDetected(int a) { return false; }
	public boolean isCatalogAtStart() { return false; }
	public boolean isReadOnly() { return false; }
	public boolean locatorsUpdateCopy() { return false; }
	public boolean nullPlusNonNullIsNull() { return false; }
	public boolean nullsAreSortedAtEnd() { return false; }
	public boolean nullsAreSortedAtStart() { return false; }
	public boolean nullsAreSortedHigh() { return false; }
	public boolean nullsAreSortedLow() { return false; }
	public boolean othersDeletesAreVisible(int a) { return false; }
	public boolean othersInsertsAreVisible(int a) { return false; }
	public boolean othersUpdatesAreVisible(int a) { return false; }
	public boolean ownDeletesAreVisible(int a) { return false; }
	public boolean ownInsertsAreVisible(int a) { return false; }
	public boolean ownUpdatesAreVisible(int a) { return false; }
	public boolean storesLowerCaseIdentifiers() { return false; }
	public boolean storesLowerCaseQuotedIdentifiers() { return false; }
	/**
	 * Unquoted identifiers are treated as case-insensitive and stored in mixed case, which is why
	 * supportsMixedCaseIdentifiers below is false.
	 */
	public boolean storesMixedCaseIdentifiers() { return true; }
	public boolean storesMixedCaseQuotedIdentifiers() { return false; }
	public boolean storesUpperCaseIdentifiers() { return false; }
	public boolean storesUpperCaseQuotedIdentifiers() { return false; }
	public boolean supportsANSI92EntryLevelSQL() { return false; }
	public boolean supportsANSI92FullSQL() { return false; }
	public boolean supportsANSI92IntermediateSQL() { return false; }
	public boolean supportsAlterTableWithAddColumn() { return false; }
	public boolean supportsAlterTableWithDropColumn() { return false; }
	public boolean supportsBatchUpdates() { return false; }
	public boolean supportsCatalogsInDataManipulation() { return false; }
	public boolean supportsCatalogsInIndexDefinitions() { return false; }
	public boolean supportsCatalogsInPrivilegeDefinitions() { return false; }
	public boolean supportsCatalogsInProcedureCalls() { return false; }
	public boolean supportsCatalogsInTableDefinitions() { return false; }
	public boolean supportsColumnAliasing() { return false; }
	public boolean supportsConvert() { return false; }
	public boolean supportsConvert(int a, int b) { return false; }
	public boolean supportsCoreSQLGrammar() { return false; }
	public boolean supportsCorrelatedSubqueries() { return false; }
	public boolean supportsDataDefinitionAndDataManipulationTransactions() { return false; }
	public boolean supportsDataManipulationTransactionsOnly() { return false; }
	public boolean supportsDifferentTableCorrelationNames() { return false; }
	public boolean supportsExpressionsInOrderBy() { return false; }
	public boolean supportsExtendedSQLGrammar() { return false; }
	public boolean supportsFullOuterJoins() { return false; }
	public boolean supportsGetGeneratedKeys() { return true; }
	public boolean supportsGroupBy() { return false; }
	public boolean supportsGroupByBeyondSelect() { return false; }
	public boolean supportsGroupByUnrelated() { return false; }
	public boolean supportsIntegrityEnhancementFacility() { return false; }
	public boolean supportsLikeEscapeClause() { return false; }
	public boolean supportsLimitedOuterJoins() { return false; }
	/**
	 * Only the minimum SQL grammar is claimed; the ANSI and core levels above are all false.
	 */
	public boolean supportsMinimumSQLGrammar() { return true; }
	public boolean supportsMixedCaseIdentifiers() { return false; }
	public boolean supportsMixedCaseQuotedIdentifiers() { return false; }
	public boolean supportsMultipleOpenResults() { return false; }
	/**
	 * A statement yields at most one result set.
	 */
	public boolean supportsMultipleResultSets() { return false; }
	public boolean supportsMultipleTransactions() { return false; }
	public boolean supportsNamedParameters() { return false; }
	public boolean supportsNonNullableColumns() { return false; }
	public boolean supportsOpenCursorsAcrossCommit() { return false; }
	public boolean supportsOpenCursorsAcrossRollback() { return false; }
	public boolean supportsOpenStatementsAcrossCommit() { return false; }
	public boolean supportsOpenStatementsAcrossRollback() { return false; }
	public boolean supportsOrderByUnrelated() { return false; }
	public boolean supportsOuterJoins() { return false; }
	public boolean supportsPositionedDelete() { return false; }
	public boolean supportsPositionedUpdate() { return false; }
	/**
	 * The first argument is the result set type; only TYPE_FORWARD_ONLY with CONCUR_READ_ONLY
	 * passes, the pair CoreConnection uses by default.
	 */
	public boolean supportsResultSetConcurrency(int a, int b) { return a == ResultSet.TYPE_FORWARD_ONLY && b == ResultSet.CONCUR_READ_ONLY; }
	public boolean supportsResultSetHoldability(int a) { return a == ResultSet.CLOSE_CURSORS_AT_COMMIT; }
	public boolean supportsResultSetType(int a) { return a == ResultSet.TYPE_FORWARD_ONLY; }
	public boolean supportsSavepoints() { return false; }
	public boolean supportsSchemasInDataManipulation() { return false; }
	public boolean supportsSchemasInIndexDefinitions() { return false; }
	public boolean supportsSchemasInPrivilegeDefinitions() { return false; }
	public boolean supportsSchemasInProcedureCalls() { return false; }
	public boolean supportsSchemasInTableDefinitions() { return false; }
	public boolean supportsSelectForUpdate() { return false; }
	public boolean supportsStatementPooling() { return false; }
	public boolean supportsStoredFunctionsUsingCallSyntax() { return false; }
	public boolean supportsStoredProcedures() { return false; }
	public boolean supportsSubqueriesInComparisons() { return false; }
	public boolean supportsSubqueriesInExists() { return false; }
	public boolean supportsSubqueriesInIns() { return false; }
	public boolean supportsSubqueriesInQuantifieds() { return false; }
	/**
	 * Table aliases are reported as supported, though column aliases are not.
	 */
	public boolean supportsTableCorrelationNames() { return true; }
	/**
	 * Only TRANSACTION_NONE, the level CoreConnection.getTransactionIsolation reports.
	 */
	public boolean supportsTransactionIsolationLevel(int a) { return a == Connection.TRANSACTION_NONE; }
	public boolean supportsTransactions() { return false; }
	public boolean supportsUnion() { return false; }
	public boolean supportsUnionAll() { return false; }
	public boolean updatesAreDetected(int a) { return false; }
	public boolean usesLocalFilePerTable() { return false; }
	public boolean usesLocalFiles() { return false; }
}
