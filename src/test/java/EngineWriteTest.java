/*
 * Exercises writes through the driver against a fresh SendGridApiStub per test, reusing
 * EngineSelectTest's URL, rows and error helpers. Each write is read back with a SELECT, so the
 * tests pin down both the request body the driver builds and how rows map back. They also cover
 * bulk inserts from #TEMP tables and API errors turned into SQLExceptions.
 */
import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.sql.*;
import java.util.List;
import org.junit.jupiter.api.*;

/** INSERT, UPDATE, DELETE and bulk #TEMP inserts through the driver against the stand-in API. */
class EngineWriteTest {
    HttpServer server;
    Connection c;
    Statement s;

    @BeforeEach
    void start() throws Exception {
        server = SendGridApiStub.start(0);
        c = DriverManager.getConnection(EngineSelectTest.url(server, "k"));
        s = c.createStatement();
    }

    @AfterEach
    void stop() { server.stop(0); }

    List<String> rows(String sql) throws SQLException { return EngineSelectTest.rows(c, sql); }

    String error(String sql) { return EngineSelectTest.error(c, sql); }

    @Test
    void insertUpdateDelete() throws SQLException {
        // RETURN_GENERATED_KEYS makes getGeneratedKeys return the new id.
        PreparedStatement insert = c.prepareStatement("INSERT INTO Alerts (Type, EmailTo, Percentage) VALUES (?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
        insert.setString(1, "usage_limit");
        insert.setString(2, "new@acme.example");
        insert.setInt(3, 80);
        assertEquals(1, insert.executeUpdate());
        ResultSet keys = insert.getGeneratedKeys();
        assertTrue(keys.next());
        // The server numbers a new alert one past the highest id, and one alert exists already, so
        // the key is 2.
        assertEquals("2", keys.getString(1));
        assertEquals(1, s.executeUpdate("UPDATE Alerts SET Percentage = 50 WHERE Id = 2"));
        assertEquals(List.of("50|new@acme.example"), rows("SELECT Percentage, EmailTo FROM Alerts WHERE Id = 2"));
        assertEquals(1, s.executeUpdate("DELETE FROM Alerts WHERE Id = 2"));
        assertEquals(List.of(), rows("SELECT Id FROM Alerts WHERE Id = 2"));
    }

    @Test
    void bodyRules() throws SQLException {
        // required columns together, before any request; read-only and blank columns left out
        assertEquals("FromEmail, ReplyToEmail, Address, City, Country are required to INSERT into SenderIdentities.",
                error("INSERT INTO SenderIdentities (Nickname, City) VALUES ('x', '')"));
        assertEquals("Name is required to UPDATE into Lists.", error("UPDATE Lists SET Name = '' WHERE Id = 1"));
        // Only the existing sender remains, showing that the failed INSERT sent nothing.
        assertEquals(List.of("1"), rows("SELECT Id FROM SenderIdentities"));
        s.executeUpdate("INSERT INTO Alerts (Id, Type, EmailTo, Frequency) VALUES (77, 'usage_limit', 'a@b.example', '')");
        // The row is at Id 2, not 77, and the blank Frequency reads back null.
        assertEquals(List.of("usage_limit|null"), rows("SELECT Type, Frequency FROM Alerts WHERE Id = 2"));
        // Schedules: {campaign_id} from MarketingCampaignId, "now" to .../now, other values as send_at
        s.executeUpdate("INSERT INTO Schedules (MarketingCampaignId, SendAt) VALUES (1, 'now')");
        // A blank SendAt is sent the same way as now and still counts as one row.
        assertEquals(1, s.executeUpdate("INSERT INTO Schedules (MarketingCampaignId, SendAt) VALUES (2, '')")); // blank: now
        assertEquals(List.of("Scheduled"), rows("SELECT Status FROM MarketingCampaigns WHERE Id = 1"));
        s.executeUpdate("UPDATE Schedules SET SendAt = '2030-01-01T00:00:00Z' WHERE MarketingCampaignId = 2");
        // The ISO instant goes out as epoch seconds, which SELECT returns as they are.
        assertEquals(List.of("1893456000"), rows("SELECT SendAt FROM Schedules WHERE MarketingCampaignId = 2"));
        // On UPDATE a blank SendAt is an error rather than now.
        assertEquals("Column SendAt is required", error("UPDATE Schedules SET SendAt = '' WHERE MarketingCampaignId = 2"));
        // arrays: MarketingCampaigns list_ids / categories (a row reads an array's first value), ApiKeys scopes
        s.executeUpdate("INSERT INTO MarketingCampaigns (Title, ListIds, Categories) VALUES ('Terms and conditions', '2, 1', 'promo')");
        // ListIds reads back as 2, the first value as written, not sorted.
        assertEquals(List.of("Terms and conditions|2|promo"), rows("SELECT Title, ListIds, Categories FROM MarketingCampaigns WHERE Id = 3"));
        s.executeUpdate("INSERT INTO ApiKeys (Name, Scopes) VALUES ('k2', 'mail.send,alerts.read')");
        // The comma list goes out as a JSON array.
        assertEquals(List.of("[\"mail.send\",\"alerts.read\"]"), rows("SELECT Scopes FROM ApiKeys WHERE Name = 'k2'"));
        s.executeUpdate("INSERT INTO Segments (Name, ListId, ConditionsField1, ConditionsValue1, ConditionsOperator1) VALUES ('Ray conditions', 1, 'last_name', 'Ray', '=')");
        assertEquals(List.of("Ray conditions"), rows("SELECT Name FROM Segments WHERE Id = 2"));
        // The numbered Conditions columns form the segment's condition, which matches one
        // recipient.
        assertEquals(List.of("bob@example.com"), rows("SELECT Email FROM Recipients WHERE SegmentId = 2"));
        // CancelScheduledSends: batch_id only in the path; Recipients: the stored email is read first
        s.executeUpdate("UPDATE CancelScheduledSends SET Status = 'cancel' WHERE BatchId = 'MWQ1ZGI0ZTQ'");
        assertEquals(List.of("cancel"), rows("SELECT Status FROM CancelScheduledSends WHERE BatchId = 'MWQ1ZGI0ZTQ'"));
        assertEquals(1, s.executeUpdate("UPDATE Recipients SET FirstName = 'Bobby' WHERE Id = 'Ym9iQGV4YW1wbGUuY29t'"));
        assertEquals(List.of("Bobby"), rows("SELECT FirstName FROM Recipients WHERE Id = 'Ym9iQGV4YW1wbGUuY29t'"));
    }

    @Test
    void bulkInsertsFromTempTables() throws SQLException {
        // A second connection adds BatchSize=2 for the bulk inserts below.
        c = DriverManager.getConnection(EngineSelectTest.url(server, "k") + ";BatchSize=2");
        s = c.createStatement();
        for (String email : new String[] { "d@x.example", "bad-email", "e@x.example" })
            s.executeUpdate("INSERT INTO recipients#temp (Email, FirstName) VALUES ('" + email + "', 'N')");
        // The server rejects the invalid address, so 2 of the 3 rows count and its error becomes
        // the statement's only warning.
        assertEquals(2, s.executeUpdate("INSERT INTO Recipients (Email, FirstName) SELECT Email, FirstName FROM Recipients#TEMP"));
        assertEquals("Invalid email.", s.getWarnings().getMessage());
        assertNull(s.getWarnings().getNextWarning());
        // 5 is the 3 recipients already there plus the 2 inserted.
        assertEquals(5, rows("SELECT Id FROM Recipients").size());
        // A second read of the same temp table fails with an error that names it.
        assertTrue(error("INSERT INTO Recipients SELECT * FROM Recipients#TEMP").contains("Recipients#TEMP"));
        for (String email : new String[] { "u1@x.example", "u2@x.example" })
            s.executeUpdate("INSERT INTO GlobalUnsubscribes#TEMP (Email) VALUES ('" + email + "')");
        // SELECT * works here because the temp table holds only the Email column.
        assertEquals(2, s.executeUpdate("INSERT INTO GlobalUnsubscribes SELECT * FROM GlobalUnsubscribes#TEMP"));
        for (String v : new String[] { "'usage_limit', 'p@x.example'", "'stats_notification', 'q@x.example'" })
            s.executeUpdate("INSERT INTO Alerts#TEMP (Type, EmailTo) VALUES (" + v + ")");
        assertEquals(2, s.executeUpdate("INSERT INTO Alerts (Type, EmailTo) SELECT Type, EmailTo FROM Alerts#TEMP"));
        for (int id : new int[] { 1, 2 }) s.executeUpdate("INSERT INTO Schedules#TEMP (MarketingCampaignId, SendAt) VALUES (" + id + ", 'now')");
        assertEquals(2, s.executeUpdate("INSERT INTO Schedules (MarketingCampaignId, SendAt) SELECT MarketingCampaignId, SendAt FROM Schedules#TEMP"));
        assertEquals(List.of("Scheduled", "Scheduled"), rows("SELECT Status FROM MarketingCampaigns"));
    }

    @Test
    void apiErrorsBecomeSqlExceptions() {
        assertEquals("invalid email address: not-an-email", error("INSERT INTO Alerts (Type, EmailTo) VALUES ('usage_limit', 'not-an-email')"));
        // A 404 on DELETE is an error, unlike the empty result a SELECT by Id gives.
        assertEquals("resource not found", error("DELETE FROM Alerts WHERE Id = 99"));
        // DELETE needs Id in WHERE; other columns are refused.
        assertTrue(error("DELETE FROM Alerts WHERE Type = 'x'").startsWith("Column `Id` should be specified"));
    }
}
