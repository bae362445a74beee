/*
 * Turns one parsed statement into SendGrid REST calls. An INSERT into a #TEMP table is stored
 * locally and goes no further. Any other statement builds a SendgridBulkRequest, collects WHERE
 * and column values to fill the {placeholders} of the table's registered paths, and picks the
 * fullest path that can be filled. SELECT then pages through SendgridDataSource results into rows,
 * INSERT ... SELECT sends the #TEMP rows in bulk and drops that table, a plain INSERT posts one
 * body, and UPDATE and DELETE send one request. Helpers read the connection's case-insensitive
 * properties through the context's "connection" entry.
 */
package BraraNex;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.*;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static BraraNex.StatementType.*;

/** The engine of one connection: runs each statement as SendGrid requests and keeps the #TEMP tables. */
public class SqlDbConnection extends DbConnection {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^}]*)\\}");
    private static final String ERR = "SendgridException";
    /**
     * The case-insensitive order makes "apikey" and "APIKey" find the same property.
     */
    private final Map<String, String> props = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final ResultReader reader = new ResultReader(this);

    public SqlDbConnection(Properties props) {
        for (String name : props.stringPropertyNames()) this.props.put(name, props.getProperty(name));
    }

    public String getProperty(String name) { return props.get(name); }

    public int getInt(String name, int def) { return CoreUtil.toInt(props.get(name), def); }

    public ResultReader getReader() { return reader; }

    /**
     * Closing only forgets the #TEMP tables held in memory.
     */
    public void close() { tempTables.clear(); }

    /**
     * Returns the rows affected: 0 for an empty query, -1 for SELECT (whose rows go into rows),
     * the persisted or bulk count for inserts, and otherwise 1. SELECT fills columns, and INSERT
     * adds the new record's id to keys.
     */
    public int execute(Query query, List<ColumnMetadata> columns, List<String[]> rows, List<String> keys) throws SendgridException {
        if (query.isEmpty()) return 0;
        StatementType type = query.getStatementType();
        StatementInfo st = query.getStatement();
        String temp = st.getTableName();
        // A table name ending in #TEMP, in any case, is kept locally. loadColumns on the base name
        // throws when no such table exists, so Recipients#TEMP checks Recipients.
        if (type == INSERT && temp.toUpperCase().endsWith("#TEMP")) {
            SqlUtil.loadColumns(null, temp.substring(0, temp.length() - 5));
            // The first insert creates the cursor; later inserts append rows and may add columns.
            tempTables.computeIfAbsent(temp, k -> new ResultCursor()).add(st.getColumnNames(), st.getValues());
            return 1;
        }
        // The URL property overrides the default base. Trailing slashes are stripped so that base
        // + "/" + path never doubles them.
        String base = CoreUtil.defaultIfEmpty(getProperty("URL"), "https://api.sendgrid.com/v3").replaceAll("/+$", "");
        RequestContext ctx = new RequestContext(base);
        ctx.set("connection", this);
        ctx.set("query", query);
        SendgridBulkRequest req = new SendgridBulkRequest();
        req.initialize(ctx);
        ColumnMap cm = req.columnMap;
        RequestParams p = req.requestParams;
        String table = cm.getTableName();
        Hashtable<String, String> reg = TablePathRegistry.tables.get(table.toLowerCase());
        // The registry key is TablePath plus the capitalized operation, so DELETE looks up
        // TablePathDelete.
        String op = type.name(), paths = reg.get("TablePath" + op.charAt(0) + op.substring(1).toLowerCase());
        if (paths == null) throw new SendgridException(ERR, "{0} is not supported on table {1}.", op, table);

        // the values that fill the {placeholders} of the paths
        Map<String, String> vals = new HashMap<>();
        for (String[] w : st.getWhere()) { // a TIMESTAMP fills its placeholder in Unix seconds, as the API takes it
            ColumnMetadata c = column(cm, w[0]);
            // Only the first WHERE term for a column counts, because putValue uses putIfAbsent.
            putValue(vals, c, c.getType() == java.sql.Types.TIMESTAMP && w[1] != null ? DateUtil.parse(w[1], false, true).toJson() : w[1]);
        }
        ColumnMetadata idc = req.findIdColumn();
        // The id is the WHERE value of the id column, looked up by its normalized name.
        String id = vals.get(norm(idc.getName()));
        // UPDATE and DELETE must name one record, so a missing id fails before any request is
        // sent.
        if (id == null && op.matches("UPDATE|DELETE"))
            throw new SendgridException(ERR, "Column `{0}` should be specified in the WHERE clause to {1} this table.", idc.getName(), op);
        // INSERT ... SELECT reads its rows from a #TEMP table instead of from VALUES.
        boolean bulk = type == INSERT && query.getSelectInfo() != null;
        // the body row: each column in schema order, "" where not given
        List<String> order = cm.getColumns().stream().map(c -> StringUtil.toKey(c.getName())).toList();
        // keys() is overridden to enumerate in schema order instead of hash order; only keys() is
        // reordered, not keySet() or entrySet().
        Hashtable<String, String> next = new Hashtable<>() {
            public synchronized Enumeration<String> keys() { return Collections.enumeration(order); }
        };
        for (String k : order) next.put(k, "");
        // Names and values are paired up to the shorter list, and any extras are ignored. Column
        // values fill placeholders only after the WHERE values, so a WHERE value wins a clash.
        for (int i = 0; i < Math.min(st.getColumnNames().length, st.getValues().size()); i++) {
            ColumnMetadata c = column(cm, st.getColumnNames()[i]);
            next.put(StringUtil.toKey(c.getName()), Objects.toString(st.getValues().get(i), ""));
            putValue(vals, c, st.getValues().get(i));
        }
        // The default window is the last 30 days: ago lies 30 × 86400 = 2,592,000 seconds before
        // now.
        long now = System.currentTimeMillis() / 1000, ago = now - 30 * 86400;
        if ("true".equals(reg.get("StartEndDateDefaults"))) {
            // Dates are the UTC calendar days of those epoch seconds, in yyyy-MM-dd form. A WHERE
            // value for startdate or enddate is kept, because of putIfAbsent.
            vals.putIfAbsent("startdate", LocalDate.ofEpochDay(ago / 86400).toString());
            vals.putIfAbsent("enddate", LocalDate.ofEpochDay(now / 86400).toString());
        }
        if ("true".equals(reg.get("StartEndTimeDefaults"))) {
            // Times are plain Unix seconds.
            vals.putIfAbsent("starttime", "" + ago);
            vals.putIfAbsent("endtime", "" + now);
        }
        // of the paths whose placeholders are all filled (a bulk row fills its own), the one with the most
        String path = Arrays.stream(paths.split(";")).map(s -> s.replaceFirst("^/", ""))
                .filter(s -> !s.isEmpty() && (bulk || !PLACEHOLDER.matcher(fill(s, vals)).find()))
                .max(Comparator.comparingLong(s -> PLACEHOLDER.matcher(s).results().count()))
                .orElseThrow(() -> new SendgridException(ERR, CoreUtil.defaultIfEmpty(reg.get("TableExceptionMessage"),
                        "The WHERE clause does not give the values that the paths of " + table + " need.")));
        // For example, paths "/a;/a/{id}" with id=5 keep both candidates, and a/{id} has more
        // placeholders, so url becomes base/a/5; without an id only a survives. In bulk mode every
        // path passes, and placeholders without a value stay in the url.
        p.put("url", req.url = base + "/" + fill(path, vals));
        p.put("requesttype", type == SELECT ? "GET" : type == UPDATE ? "PATCH" : "DELETE"); // send() POSTs
        if (cm.getAttribute("isNMC") != null) p.put("isNMC", cm.getAttribute("isNMC")); // the 403 message, on every request
        boolean recipients = StringUtil.equal(table, "Recipients");
        if (type == SELECT) {
            // SELECT * (flagged) returns every schema column; otherwise each named column is
            // returned, and an unknown name is an error.
            if (st.isFlagged()) columns.addAll(cm.getColumns());
            else for (String name : st.getColumnNames()) columns.add(column(cm, name));
            // WHERE terms that filled the path give rows their value; the others filter the rows
            List<String[]> filters = new ArrayList<>();
            // fixed keeps the first WHERE value of each column used in the path, so a row that
            // lacks that column still shows the value.
            Map<ColumnMetadata, String> fixed = new HashMap<>();
            for (String[] w : st.getWhere()) {
                ColumnMetadata c = column(cm, w[0]);
                // A term counts as in the path when a placeholder matches the column name or its
                // other:urlname, ignoring case and '_'.
                if (PLACEHOLDER.matcher(path).results().map(r -> norm(r.group(1)))
                        .anyMatch(n -> n.equals(norm(c.getName())) || n.equals(norm(c.getOption("other:urlname"))))) fixed.putIfAbsent(c, w[1]);
                else filters.add(w);
            }
            // These table attributes tell the data source where the rows are; subrepeat is passed
            // on as subrepeatElementXPath.
            for (String a : new String[] { "xpath", "xpathbyid", "nextTokenUrl", "subrepeat" })
                if (cm.getAttribute(a) != null) p.put(a.equals("subrepeat") ? "subrepeatElementXPath" : a, cm.getAttribute(a));
            p.put("tablename", table);
            String end = norm(path.split("\\?")[0]); // one record, no paging: the path ends in the table's own key
            // For example, the path contacts/{id} with id as the id column gives byId true, so the
            // loop below stops after one page.
            boolean byId = Stream.of(idc.getName(), idc.getOption("other:urlname")).anyMatch(n -> n != null && end.endsWith("{" + norm(n) + "}"));
            p.put("repeatElementXpath", req.buildUrlPath(byId));
            Hashtable<String, String> custom = new Hashtable<>();
            for (ColumnMetadata c : cm.getColumns()) {
                // A column with other:aggregate is read as a whole sub-tree; its xpath and row key
                // are added as parallel multi-values.
                if (!StringUtil.isBlank(c.getOption("other:aggregate"))) {
                    p.addValue("aggregatexpaths", xpath(c));
                    p.addValue("aggregatenames", key(c));
                }
                // Custom fields are numbered custom_fields_value0, 1, ... in schema order, and are
                // passed to the data source only for Recipients.
                if (!StringUtil.isBlank(c.getOption("other:customfield"))) custom.put("custom_fields_value" + custom.size(), c.getName());
            }
            // A one-element array, so the lambda can write the next-page link.
            String[] more = { null };
            while (true) { // pages follow "rows@next" of a page's last row: "url|count" or a whole URL
                // Cleared on each page, so a page without rows@next ends the loop.
                more[0] = null;
                SendgridDataSource ds = new SendgridDataSource();
                ds.setParameters(recipients ? custom : null);
                ctx.execute(ds, p, row -> {
                    // Every row overwrites the link, so the last row's value is the one followed.
                    more[0] = row.getValue("rows@next");
                    // A row is dropped unless every WHERE term not used in the path equals the
                    // row's value for that column.
                    for (String[] f : filters) if (!StringUtil.equal(value(row, column(cm, f[0])), f[1])) return;
                    // A missing value falls back to the fixed path value for that column, else
                    // null.
                    rows.add(columns.stream().map(c -> Optional.ofNullable(value(row, c)).orElse(fixed.get(c))).toArray(String[]::new));
                });
                if (byId || more[0] == null) return -1;
                // For example, "next-url|200" sets url to next-url and resultsSoFar to 200; a
                // value without '|' only replaces the url.
                String[] page = more[0].split("\\|");
                p.put("url", page[0]);
                if (page.length > 1) p.put("resultsSoFar", page[1]);
            }
        }

        // An array, so the lambdas can add to the count.
        int[] count = { 0 };
        if (bulk) {
            // Recipients and GlobalUnsubscribes take the rows as one array, and their count comes
            // from lists in the response.
            boolean array = recipients || StringUtil.equal(table, "GlobalUnsubscribes");
            String from = query.getSelectInfo().getFromClause().getTableName();
            // Every source column must exist in the target table, or an error is raised before
            // sending. Without a column list, all the #TEMP table's columns are checked.
            for (String name : st.isFlagged() ? tempTables.getOrDefault(from, new ResultCursor()).columns : List.of(st.getColumnNames())) column(cm, name);
            req.isBulk = true;
            try {
                // Each errors_message value in the response becomes a result row. Array tables
                // count persisted_recipients or recipient_emails, and other tables count one per
                // error-free row.
                req.processResultSet(array, List.of(), row -> {
                    int errors = row.getValueCount("errors_message");
                    for (int i = 0; i < errors; i++) rows.add(new String[] { row.getValue("errors_message", i) });
                    if (array) count[0] += row.getValueCount(recipients ? "persisted_recipients" : "recipient_emails");
                    else if (errors == 0) count[0]++;
                });
            } finally {
                // The #TEMP table is dropped even when sending fails.
                tempTables.remove(from);
            }
            return count[0];
        }
        if (type == INSERT) {
            // The body holds every schema column, with "" for each one not given.
            req.postData = req.buildRequestBody(next, List.of());
            req.send(row -> {
                count[0] += row.getValueCount("persisted_recipients");
                // Only the first returned id is kept, read under the id column's xpath key.
                if (keys.isEmpty() && row.getValue(key(idc)) != null) keys.add(row.getValue(key(idc)));
            });
            // Falls back to an id that the context holds as a property.
            if (keys.isEmpty() && ctx.getProperty("id") != null) keys.add(ctx.getProperty("id"));
            // Recipients reports how many records were persisted; other tables report one.
            return recipients ? count[0] : 1;
        }
        if (type == UPDATE) {
            if (recipients) {
                // The Recipients update body carries the id itself and is sent with the setup url.
                next.put(StringUtil.toKey(idc.getName()), id);
                p.put("recipientupdate", "true");
                p.put("setupurl", base + "/contactdb/recipients");
            }
            // Other tables pass the id column in the list given to buildRequestBody; Recipients
            // passes an empty list.
            p.put("postdata", req.buildRequestBody(next, recipients ? List.of() : List.of(idc.getName())));
        }
        // UPDATE and DELETE send one request and ignore the response rows.
        ctx.execute(new SendgridDataSource(), p, row -> { });
        return 1;
    }

    private static ColumnMetadata column(ColumnMap cm, String name) throws SendgridException {
        // A qualified name keeps only its last part, so "r.email" looks up email.
        ColumnMetadata c = cm.getColumn(name.substring(name.lastIndexOf('.') + 1));
        if (c == null) throw new SendgridException(ERR, "Invalid column name '{0}'.", name);
        return c;
    }

    private static String xpath(ColumnMetadata c) { return CoreUtil.defaultIfEmpty(c.getOption("other:xpath"), c.getName().toLowerCase()); }

    /**
     * For example, the xpath "stats/opens" gives the key stats_opens, the '_'-joined form that
     * parsed rows use.
     */
    private static String key(ColumnMetadata c) { return xpath(c).replace('/', '_').toLowerCase(); }

    private static String value(RequestParams row, ColumnMetadata c) {
        String v = row.getValue(key(c));
        // Falls back to the plain column name when the xpath key has no value.
        return v != null ? v : row.getValue(c.getName());
    }

    /** A placeholder or column name without case and '_'. */
    private static String norm(String s) { return s == null ? null : s.replace("_", "").toLowerCase(); }

    private static void putValue(Map<String, String> vals, ColumnMetadata c, String value) {
        // The value is stored under both the column name and its other:urlname, so either
        // placeholder spelling finds it.
        vals.putIfAbsent(norm(c.getName()), value);
        if (c.getOption("other:urlname") != null) vals.putIfAbsent(norm(c.getOption("other:urlname")), value);
    }

    /** Fills the {placeholders} that vals holds. */
    private static String fill(String path, Map<String, String> vals) {
        // Placeholders without a value stay as written, which the path filter detects. Values are
        // URL-encoded with spaces as %20, so "a b" becomes a%20b.
        return PLACEHOLDER.matcher(path).replaceAll(m -> vals.get(norm(m.group(1))) == null ? m.group()
                : URLEncoder.encode(vals.get(norm(m.group(1))), StandardCharsets.UTF_8).replace("+", "%20"));
    }
}
