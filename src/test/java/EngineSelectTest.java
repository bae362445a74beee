/*
 * Runs SELECTs through DriverManager against a fresh SendGridApiStub for each test, covering how
 * WHERE picks a request path, date defaults, pagination, custom fields and error messages. The
 * helpers rows and error, which EngineWriteTest also uses, reduce a query to joined row strings or
 * to the trimmed message of its SQLException.
 */
import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.sql.*;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.*;
import org.junit.jupiter.api.*;

/** SELECT through the driver against the stand-in API. */
class EngineSelectTest {
    HttpServer server;
    Connection c;

    @BeforeEach
    void start() throws Exception {
        // Port 0 lets the system pick a free port, and a new server per test starts again from the
        // seed data, so writes in one test do not reach the next.
        server = SendGridApiStub.start(0);
        c = DriverManager.getConnection(url(server, "k"));
    }

    @AfterEach
    void stop() { server.stop(0); }

    static String url(HttpServer s, String key) {
        return "jdbc:sendgrid:APIKey=" + key + ";URL=http://127.0.0.1:" + s.getAddress().getPort() + "/v3";
    }

    /** Every row, its columns joined by '|'. */
    static List<String> rows(Connection c, String sql) throws SQLException {
        List<String> out = new ArrayList<>();
        ResultSet rs = c.createStatement().executeQuery(sql);
        while (rs.next()) {
            StringJoiner row = new StringJoiner("|");
            // StringJoiner adds a null from getString as the text null, so a missing value shows
            // as null in the joined row.
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) row.add(rs.getString(i));
            out.add(row.toString());
        }
        return out;
    }

    static String error(Connection c, String sql) {
        // Uses execute rather than executeQuery, so the helper also works for INSERT and UPDATE.
        return assertThrows(SQLException.class, () -> c.createStatement().execute(sql)).getMessage().trim();
    }

    @Test
    void selectListsAlerts() throws SQLException {
        ResultSet rs = c.createStatement().executeQuery("SELECT * FROM Alerts");
        assertTrue(rs.next());
        assertEquals(1, rs.getInt("Id"));
        assertEquals("ops@acme.example", rs.getString("EmailTo"));
        assertEquals(1704067200000L, rs.getTimestamp("CreatedAt").getTime());
        assertFalse(rs.next());
    }

    @Test
    void whereChoosesThePathAndFiltersTheRest() throws SQLException {
        PreparedStatement byId = c.prepareStatement("SELECT Type FROM Alerts WHERE Id = ?");
        byId.setInt(1, 1);
        ResultSet rs = byId.executeQuery();
        assertTrue(rs.next());
        assertEquals("usage_limit", rs.getString(1));
        byId.setInt(1, 99); // 404 on GET: no rows, no error
        assertFalse(byId.executeQuery().next());
        // lists/{list_id}/recipients: the rows get ListId from WHERE
        assertEquals(List.of("ann@acme.example|1", "bob@example.com|1"), rows(c, "SELECT Email, ListId FROM Recipients WHERE ListId = 1"));
        // FirstName is not part of the path, so it filters the list's recipients down to one.
        assertEquals(List.of("bob@example.com"), rows(c, "SELECT Email FROM Recipients WHERE ListId = 1 AND FirstName = 'bob'"));
        assertEquals("Invalid column name 'Nope'.", error(c, "SELECT Nope FROM Alerts"));
        assertEquals(List.of("Gmail"), rows(c, "SELECT Name FROM NMCSegments WHERE Id = 's1'"));
    }

    @Test
    void datesDefaultAndStatsSplitPerType() throws SQLException {
        // Without StartDate, the first row is dated 30 days before today in UTC.
        assertEquals(LocalDate.now(ZoneOffset.UTC).minusDays(30) + "", rows(c, "SELECT Date FROM GlobalStats").get(0));
        // A two-day range gives one row per day.
        assertEquals(List.of("10", "4"), rows(c, "SELECT Requests FROM GlobalStats WHERE StartDate = '2024-01-01' AND EndDate = '2024-01-02'"));
        assertEquals(List.of(), rows(c, "SELECT Email FROM Blocks")); // the last 30 days
        // StartTime and EndTime accept epoch seconds or date text, and both forms find the same
        // block.
        assertEquals(List.of("block@example.com"), rows(c, "SELECT Email FROM Blocks WHERE StartTime = 1704000000 AND EndTime = 1704100000"));
        assertEquals(List.of("block@example.com"), rows(c, "SELECT Email FROM Blocks WHERE StartTime = '2023-12-01' AND EndTime = '2024-02-01 00:00:00'"));
        assertEquals("Column `Name` should be specified in the WHERE clause to SELECT from this table.", error(c, "SELECT * FROM CategoryStats"));
        // Comma-separated names give one row per name per day, each tagged with Type category.
        assertEquals(List.of("news|4|category", "promo|2|category"), rows(c,
                "SELECT Name, Opens, Type FROM CategoryStats WHERE Name = 'news,promo' AND StartDate = '2024-01-01' AND EndDate = '2024-01-01'"));
    }

    @Test
    void errorsReachTheCaller() throws SQLException {
        // An empty key fails in the driver before any request; a key with a space fails the
        // server's Bearer token check, and that 401 message comes through.
        assertEquals("Authorization properties not set up properly.", error(DriverManager.getConnection(url(server, "")), "SELECT * FROM Alerts"));
        assertEquals("authorization required", error(DriverManager.getConnection(url(server, "a b")), "SELECT * FROM Alerts"));
    }

    @Test
    void statusErrorsOfTheApi() throws Exception {
        // A one-element array lets the handler lambda see a status that is changed later in the
        // test.
        int[] status = { 403 };
        HttpServer api = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // Every request gets the status with no body.
        api.createContext("/", x -> { x.sendResponseHeaders(status[0], -1); x.close(); });
        api.start();
        try {
            Connection down = DriverManager.getConnection(url(api, "k"));
            for (String sql : new String[] { "SELECT * FROM Lists", "SELECT * FROM Recipients", "INSERT INTO Lists (Name) VALUES ('x')" })
                assertTrue(error(down, sql).startsWith("This table is only available for Legacy Marketing Campaigns."), sql);
            status[0] = 503;
            assertTrue(error(down, "SELECT * FROM Alerts").startsWith("There seems to be an internal server issue with SendGrid."));
        } finally {
            api.stop(0);
        }
    }

    @Test
    void pagesAreFollowed() throws SQLException {
        Statement s = c.createStatement();
        for (int i = 0; i < 100; i++) {
            s.executeUpdate("INSERT INTO Recipients#TEMP (Email) VALUES ('r" + i + "@x.example')");
            s.executeUpdate("INSERT INTO NMCLists#TEMP (Name) VALUES ('L" + i + "')");
            if (i < 9) s.executeUpdate("INSERT INTO MarketingCampaigns#TEMP (Title) VALUES ('C" + i + "')");
        }
        for (String t : new String[] { "Recipients (Email) SELECT Email", "NMCLists (Name) SELECT Name", "MarketingCampaigns (Title) SELECT Title" })
            s.executeUpdate("INSERT INTO " + t + " FROM " + t.split(" ")[0] + "#TEMP");
        // 103 is the 100 inserted plus the 3 already there, which is more than one page of 100, so
        // the driver must fetch page 2; 102 and 11 likewise each need a second page.
        assertEquals(103, rows(c, "SELECT Id FROM Recipients").size()); // page 2 by recipient_count
        assertEquals(102, rows(c, "SELECT Id FROM NMCLists").size()); // _metadata.next
        assertEquals(11, rows(c, "SELECT Id FROM MarketingCampaigns").size()); // offset 10
    }

    @Test
    void customFieldsSuppressionsAggregatesAndTypes() throws SQLException {
        // plan is a custom field, so it becomes a Recipients column, null for recipients that lack
        // it.
        assertEquals(List.of("pro", "null", "null"), rows(c, "SELECT plan FROM Recipients"));
        assertEquals(List.of("plan|pro|YW5uQGFjbWUuZXhhbXBsZQ=="), rows(c, "SELECT Name, Value, RecipientId FROM CustomFields WHERE RecipientId = 'YW5uQGFjbWUuZXhhbXBsZQ=='"));
        assertEquals(List.of("gone@example.com|1", "bob@example.com|1"), rows(c, "SELECT Email, GroupId FROM GroupSuppressions WHERE GroupId = 1"));
        // An array value is returned as its JSON text.
        assertEquals(List.of("[\"mail.send\"]"), rows(c, "SELECT Scopes FROM ApiKeys"));
        ResultSet rs = c.createStatement().executeQuery("SELECT Id, IsDefault FROM UnsubscribeGroups WHERE Id = 1");
        assertTrue(rs.next());
        // getObject gives an Integer for Id.
        assertEquals(1, rs.getObject("Id"));
        assertTrue(rs.getBoolean("IsDefault"));
    }
}
