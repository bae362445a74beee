/*
 * Creates pooled connections from one stored JDBC URL, opening a fresh driver connection for each.
 * Credentials, log writers and login timeouts are not supported.
 */
package cdata.jdbc.sendgrid;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/** Makes pooled connections, each over a new driver connection to the URL set. */
public class SendGridConnectionPoolDataSource implements ConnectionPoolDataSource {
    /**
     * Read on every getPooledConnection call, so it must be set first.
     */
    private String url;

    public void setURL(String url) { this.url = url; }

    @Override
    public PooledConnection getPooledConnection() throws SQLException {
        // No Properties are passed, so every setting has to be in the URL. For a URL the driver
        // rejects, connect returns null, and that null is what gets wrapped.
        return new SendGridPooledConnection(new SendGridDriver().connect(url, null));
    }

    @Override
    public PooledConnection getPooledConnection(String user, String password) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override
    public PrintWriter getLogWriter() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override
    public void setLogWriter(PrintWriter out) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override
    public void setLoginTimeout(int seconds) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Zero, which JDBC reads as the default timeout; setLoginTimeout never stores a value.
     */
    @Override
    public int getLoginTimeout() { return 0; }
    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }
}
