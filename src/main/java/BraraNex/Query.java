/*
 * Splits one SQL statement into tokens, each tagged with a kind letter. It then parses them by
 * recursive descent with a single cursor, pos, and fills StatementInfo and, for SELECT forms,
 * SelectInfo. Each ? consumes the next given parameter in order. Any unread token or unknown form
 * is a syntax error, while empty text yields an empty query with no type.
 */
package BraraNex;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One parsed SQL statement: SELECT, INSERT (VALUES, or SELECT from a #TEMP table), UPDATE, DELETE, EXEC / {call}. */
public class Query {
    private static final String ERR = "Syntax Error";
    // Groups: 1 '...' string ('' inside), 2 "..." and 3 [...] identifiers, 4 number, 5 word (may hold '.'), 6 punctuation.
    private static final Pattern TOKEN = Pattern.compile(
            "(?U)(?:'([^']*+(?:''[^']*+)*+)'|\"([^\"]*)\"|\\[([^\\]]*)]|(-?\\.?\\d[\\d.]*)|([\\w#@$][\\w#@$.]*)|([(),=*?{}]))\\s*");
    // A token is its kind (first letter of the group names above: s, i, n, w, p) then its text.
    private final List<String> tokens = new ArrayList<>();
    /**
     * Read in order by value(); paramIndex counts those used.
     */
    private final List<String> parameters;
    /**
     * Index of the next unread token; every helper below reads and advances it.
     */
    private int pos;
    private int paramIndex;
    private StatementType type;
    private StatementInfo statement;
    private SelectInfo selectInfo;

    public Query(String sql, List<String> parameters) throws SendgridException {
        this.parameters = parameters == null ? List.of() : parameters;
        // A trailing semicolon and the spaces around it are dropped, so "SELECT * FROM t ;"
        // parses, and null becomes empty.
        String text = sql == null ? "" : sql.replaceFirst(";?\\s*$", "").trim();
        Matcher m = TOKEN.matcher(text);
        // Each token must start exactly at i, so a stray character such as "<" stops with an error
        // that quotes the rest. The trailing \s* in TOKEN consumes the spaces between tokens.
        for (int i = 0; i < text.length(); i = m.end()) {
            if (!m.region(i, text.length()).lookingAt()) throw new SendgridException(ERR, "Syntax error near '" + text.substring(i) + "'.");
            int g = 1;
            while (m.group(g) == null) g++;
            // The first matched group gives the kind, and both quoted identifier forms become 'i'.
            // A string's doubled quotes are undone, so 'it''s' is stored as "sit's".
            tokens.add("siinwp".charAt(g - 1) + (g == 1 ? m.group(g).replace("''", "'") : m.group(g)));
        }
        // Blank text leaves statement and type null, and isEmpty reports true.
        if (tokens.isEmpty()) return;
        StatementInfo s = statement = new StatementInfo();
        if (word("SELECT")) {
            type = StatementType.SELECT;
            s.columnNames = select();
            s.tableName = selectInfo.getFromClause().getTableName();
            where(s);
        } else if (word("INSERT")) {
            type = StatementType.INSERT;
            expect("INTO");
            s.tableName = name();
            if (is("p(")) {
                s.columnNames = names();
                expect(")");
            }
            int count;
            if (word("VALUES")) {
                expect("(");
                do s.values.add(value()); while (is("p,"));
                expect(")");
                count = s.values.size();
            } else {
                // Without an INSERT column list, the SELECT list names the columns read and written.
                expect("SELECT");
                String[] inner = select();
                if (s.columnNames.length == 0) s.columnNames = inner;
                // A starred inner SELECT takes its count from the INSERT list, so INSERT INTO t
                // (a, b) SELECT * FROM #x passes the check below.
                count = inner.length > 0 ? inner.length : s.columnNames.length;
            }
            // The check applies only when columns are named, so INSERT INTO t (a, b) VALUES (1)
            // fails.
            if (s.columnNames.length > 0 && s.columnNames.length != count) throw new SendgridException(ERR, "The number of columns does not match the number of values.");
        } else if (word("UPDATE")) {
            type = StatementType.UPDATE;
            s.tableName = name();
            expect("SET");
            List<String> cols = new ArrayList<>();
            do {
                cols.add(name());
                expect("=");
                s.values.add(value());
            } while (is("p,"));
            s.columnNames = cols.toArray(new String[0]);
            where(s);
        } else if (word("DELETE")) {
            type = StatementType.DELETE;
            expect("FROM");
            s.tableName = name();
            where(s);
        } else if (word("EXEC") || word("EXECUTE") || is("p{") && word("CALL")) {
            // The called name stands as the table; the arguments are not read.
            type = StatementType.EXECUTE;
            s.tableName = name();
            pos = tokens.size();
        }
        // An unknown first word or leftover tokens fail here, as in "SELECT * FROM t x y".
        if (type == null || pos < tokens.size()) throw error();
        // flagged marks that no columns were named (SELECT *, DELETE, EXEC, or INSERT with neither
        // list); ColumnMapping then takes every cursor column.
        s.flagged = s.columnNames.length == 0;
    }

    public boolean isEmpty() { return statement == null; }

    public StatementType getStatementType() { return type; }

    public StatementInfo getStatement() { return statement; }

    /** The SELECT itself, or the inner SELECT of INSERT ... SELECT; null otherwise. */
    public SelectInfo getSelectInfo() { return selectInfo; }

    /** Reads "cols|* FROM table [[AS] alias]" into selectInfo; returns the columns, empty for *. */
    private String[] select() throws SendgridException {
        String[] cols = is("p*") ? new String[0] : names();
        expect("FROM");
        String table = name();
        // An alias is taken after AS, or when the next token is a word or identifier other than
        // WHERE, so "FROM t x WHERE ..." gives alias x.
        boolean alias = word("AS") || pos < tokens.size() && "wi".indexOf(peek().charAt(0)) >= 0 && !peek().equalsIgnoreCase("wWHERE");
        selectInfo = new SelectInfo(table, alias ? new String[] { name() } : new String[0]);
        return cols;
    }

    private String[] names() throws SendgridException {
        List<String> names = new ArrayList<>();
        do names.add(name()); while (is("p,"));
        return names.toArray(new String[0]);
    }

    private void where(StatementInfo s) throws SendgridException {
        // Only column = value conditions joined by AND are accepted.
        if (word("WHERE")) do {
            String column = name();
            expect("=");
            s.where.add(new String[] { column, value() });
        } while (word("AND"));
    }

    /**
     * Running out of tokens is a syntax error rather than an index error.
     */
    private String peek() throws SendgridException {
        if (pos >= tokens.size()) throw error();
        return tokens.get(pos);
    }

    /**
     * Words and identifiers both count as names; the kind letter is stripped.
     */
    private String name() throws SendgridException {
        if ("wi".indexOf(peek().charAt(0)) < 0) throw error();
        return tokens.get(pos++).substring(1);
    }

    private String value() throws SendgridException {
        String t = peek();
        // Placeholders take parameters in order, so "(?, 'x', ?)" with ["1", "2"] gives "1", "x",
        // "2". A missing one is reported counting from 1.
        if (is("p?")) {
            if (paramIndex >= parameters.size()) throw new SendgridException("Missing Parameter", "No value was given for parameter " + (paramIndex + 1) + ".");
            return parameters.get(paramIndex++);
        }
        // Strings and numbers give their text, such as "-1.5", and NULL gives a Java null.
        if ("sn".indexOf(t.charAt(0)) < 0 && !t.equalsIgnoreCase("wNULL")) throw error();
        pos++;
        return t.charAt(0) == 'w' ? null : t.substring(1);
    }

    /** Takes the next token when it is t (kind and text, text without regard to case). */
    private boolean is(String t) {
        // The kind letter is part of the match, so a quoted 'SELECT' string never matches the
        // keyword.
        if (pos >= tokens.size() || !tokens.get(pos).equalsIgnoreCase(t)) return false;
        pos++;
        return true;
    }

    private boolean word(String keyword) { return is("w" + keyword); }

    private void expect(String s) throws SendgridException {
        // Either a keyword or a punctuation token with this text is accepted.
        if (!is("w" + s) && !is("p" + s)) throw error();
    }

    private SendgridException error() {
        // The message quotes the token at pos, or notes the end of the statement.
        return new SendgridException(ERR, pos < tokens.size() ? "Syntax error near '" + tokens.get(pos).substring(1) + "'."
                : "Syntax error: unexpected end of statement.");
    }
}
