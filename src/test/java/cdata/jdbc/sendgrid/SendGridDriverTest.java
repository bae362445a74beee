/*
 * Checks the JDBC surface over one connection shared by all tests: prepared and callable
 * statements, result set and database metadata, DriverManager logging, and the pooled connection
 * with its events. A single SendGridApiStub serves the whole class, so rows inserted in one test
 * stay visible to the others. The connection and server close once, after all tests.
 */
package cdata.jdbc.sendgrid;

import static org.junit.jupiter.api.Assertions.*;

import BraraNex.SqlUtil;
import com.sun.net.httpserver.HttpServer;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.*;
import java.util.*;
import javax.sql.*;
import org.junit.jupiter.api.*;

/** The JDBC surface (DriverManager, the pool data source) against the stand-in API. */
class SendGridDriverTest {
    static HttpServer server;
    static String url;
    static Connection c;

    @BeforeAll
    static void start() throws Exception {
        // Java cannot import from the unnamed package into a named one, so start is looked up and
        // invoked by reflection.
        server = (HttpServer) Class.forName("SendGridApiStub").getMethod("start", int.class).invoke(null, 0); // the stand-in is in the default package
        url = "jdbc:sendgrid:APIKey=k;URL=http://127.0.0.1:" + server.getAddress().getPort() + "/v3";
        c = DriverManager.getConnection(url);
    }

    @AfterAll
    static void stop() throws SQLException {
        c.close();
        server.stop(0);
    }

    @Test
    void preparedStatementBindsAndRebindsParameters() throws SQLException {
        PreparedStatement insert = c.prepareStatement("INSERT INTO Alerts (Type, EmailTo, Percentage, Frequency) VALUES (?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
        insert.setString(1, "usage_limit");
        insert.setString(2, "new@acme.example");
        insert.setInt(3, 75);
        // setNull leaves Frequency empty, and it reads back as SQL NULL below.
        insert.setNull(4, Types.VARCHAR);
        ParameterMetaData pm = insert.getParameterMetaData();
        assertEquals(4, pm.getParameterCount());
        // Parameter 3 reports INTEGER, matching the bound int.
        assertEquals(Types.INTEGER, pm.getParameterType(3));
        assertEquals(1, insert.executeUpdate());
        ResultSet keys = insert.getGeneratedKeys();
        assertTrue(keys.next());

        PreparedStatement select = c.prepareStatement("SELECT Type, Percentage, Frequency FROM Alerts WHERE Id = ?");
        // The Id is read as text from the generated keys and bound as an Integer.
        select.setObject(1, Integer.valueOf(keys.getString("Id")));
        ResultSet rs = select.executeQuery();
        assertTrue(rs.next());
        assertEquals(75, rs.getInt("Percentage"));
        assertNull(rs.getString("Frequency"));
        select.clearParameters();
        // After clearParameters the ? is unbound, so executing fails.
        assertThrows(SQLException.class, select::executeQuery);
        // A String bound to the integer Id finds the same row.
        select.setString(1, keys.getString(1));
        rs = select.executeQuery();
        assertTrue(rs.next());
        assertEquals("usage_limit", rs.getString(1));
    }

    @Test
    void callableStatementRunsSelectAndRefusesExec() throws SQLException {
        CallableStatement call = c.prepareCall("SELECT Type FROM Alerts WHERE Id = ?");
        call.setInt(1, 1);
        assertEquals(1, call.getParameterMetaData().getParameterCount());
        ResultSet rs = call.executeQuery();
        assertInstanceOf(SendGridSPResultSet.class, rs);
        assertTrue(rs.next());
        // Column labels match regardless of case.
        assertEquals("usage_limit", rs.getString("type"));
        SQLException e = assertThrows(SQLException.class, () -> c.prepareCall("EXEC SendMail").execute());
        assertEquals("'EXECUTE' statement is not supported.", e.getMessage());
    }

    @Test
    void resultSetMetaDataDescribesColumns() throws SQLException {
        ResultSet rs = c.createStatement().executeQuery("SELECT Id, Type, CreatedAt FROM Alerts WHERE Id = 1");
        ResultSetMetaData md = rs.getMetaData();
        assertEquals(3, md.getColumnCount());
        assertEquals("CreatedAt", md.getColumnName(3));
        assertEquals("TIMESTAMP", md.getColumnTypeName(3));
        assertEquals(Types.INTEGER, md.getColumnType(1));
        // getTableName reports the FROM table for every column.
        assertEquals("Alerts", md.getTableName(2));
        assertTrue(rs.next());
        assertEquals(1704067200000L, rs.getTimestamp("CreatedAt").getTime());
    }

    @Test
    void databaseMetaDataListsTheSchema() throws SQLException {
        DatabaseMetaData md = c.getMetaData();
        ResultSet rs = md.getTables(null, null, "%", null);
        // getTables returns exactly SqlUtil.tableNames(), in that order.
        for (String t : SqlUtil.tableNames()) assertTrue(rs.next() && t.equals(rs.getString("TABLE_NAME")), t);
        assertFalse(rs.next());
        // The table pattern alerts matches Alerts regardless of case, and %At selects two columns,
        // the first being CreatedAt in sixth position.
        rs = md.getColumns(null, null, "alerts", "%At");
        assertTrue(rs.next());
        assertEquals("CreatedAt", rs.getString("COLUMN_NAME"));
        assertEquals(Types.TIMESTAMP, rs.getInt("DATA_TYPE"));
        assertEquals(6, rs.getInt("ORDINAL_POSITION"));
        assertTrue(rs.next());
        assertFalse(rs.next());
        rs = md.getPrimaryKeys(null, null, "Alerts");
        assertTrue(rs.next());
        // Index 4 is COLUMN_NAME in the JDBC primary key result.
        assertEquals("Id", rs.getString(4));
        assertFalse(rs.next());
        // No procedures are listed, even though prepareCall accepts a SELECT.
        assertFalse(md.getProcedures(null, null, "%").next());
    }

    @Test
    void statementsAreLogged() throws SQLException {
        StringWriter log = new StringWriter();
        DriverManager.setLogWriter(new PrintWriter(log, true));
        try (Statement s = c.createStatement()) {
            s.executeQuery("SELECT Id FROM Alerts WHERE Id = 1");
            assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM Nowhere"));
        } finally {
            // The log writer is global to DriverManager, so it is cleared to stop later tests from
            // logging here.
            DriverManager.setLogWriter(null);
        }
        // Each statement logs its text, then either success with the row count and time or the
        // error message.
        assertTrue(log.toString().matches("(?s).*Executing query: \\[SELECT Id FROM Alerts WHERE Id = 1]\\..*"
                + "Success: 1 results \\(\\d+ ms\\)\\..*Error: Invalid object name 'Nowhere'\\..*"), log.toString());
    }

    @Test
    void pooledConnectionHandsOutOneHandleAndTellsListeners() throws SQLException {
        SendGridConnectionPoolDataSource ds = new SendGridConnectionPoolDataSource();
        ds.setURL(url);
        SendGridPooledConnection pooled = (SendGridPooledConnection) ds.getPooledConnection();
        List<ConnectionEvent> closed = new ArrayList<>(), errors = new ArrayList<>();
        pooled.addConnectionEventListener(new ConnectionEventListener() {
            public void connectionClosed(ConnectionEvent e) { closed.add(e); }
            public void connectionErrorOccurred(ConnectionEvent e) { errors.add(e); }
        });
        Connection handle = pooled.getConnection();
        // The handle works as a normal connection until it is closed.
        assertTrue(handle.createStatement().executeQuery("SELECT Category FROM Categories").next());
        handle.close();
        // Closing the handle only tells listeners; the physical connection stays open and the same
        // handle is handed out again.
        assertEquals(1, closed.size());
        assertFalse(handle.isClosed());
        assertSame(handle, pooled.getConnection());

        Exception cause = new IllegalStateException("link lost");
        // Event type 2 reaches connectionErrorOccurred, with the cause wrapped in an SQLException.
        pooled.fireConnectionEvent(2, cause);
        assertSame(cause, errors.get(0).getSQLException().getCause());

        pooled.close();
        // Closing the pooled connection closes the handle and sends a second closed event.
        assertTrue(handle.isClosed());
        assertEquals(2, closed.size());
    }
}
