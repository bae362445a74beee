/*
 * Registers itself with DriverManager when the class loads and accepts URLs that start with
 * jdbc:sendgrid: in any letter case. It opens a CoreConnection over the merged settings, using the
 * driver's class factory. merge builds those settings by copying the given Properties first and
 * then laying each Name=Value pair from the URL on top.
 */
package cdata.jdbc.sendgrid;

import sendgridcore.CoreConnection;

import java.sql.*;
import java.util.Properties;
import java.util.logging.Logger;

/** The JDBC driver for URLs jdbc:sendgrid:Name=Value;...; their settings override the Properties given. */
public class SendGridDriver implements Driver {
    private static final String PREFIX = "jdbc:sendgrid:";
    /**
     * The order matters: getPropertyInfo marks entry 0 as required.
     */
    private static final String[] PROPERTIES = { "APIKey", "URL", "BatchSize", "ProxyServer", "ProxyPort" };

    static {
        try {
            DriverManager.registerDriver(new SendGridDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static Properties merge(String url, Properties info) {
        Properties props = new Properties();
        if (info != null) props.putAll(info);
        // Pairs are split on ";" and then on the first "=", so "URL=a=b" sets URL to "a=b". A pair
        // with no "=" or an empty name is dropped, names and values are trimmed, and a later
        // repeat of a name wins.
        for (String setting : url.substring(PREFIX.length()).split(";")) {
            int eq = setting.indexOf('=');
            if (eq > 0) props.setProperty(setting.substring(0, eq).trim(), setting.substring(eq + 1).trim());
        }
        return props;
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        // Returns null for a foreign URL, as the Driver contract asks, so DriverManager can try
        // other drivers.
        return acceptsURL(url) ? new CoreConnection(merge(url, info), new SendGridJDBCClassFactory()) : null;
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        // A foreign URL is replaced by the bare prefix, so only the given Properties supply
        // values.
        Properties props = merge(acceptsURL(url) ? url : PREFIX, info);
        DriverPropertyInfo[] result = new DriverPropertyInfo[PROPERTIES.length];
        for (int i = 0; i < PROPERTIES.length; i++) result[i] = new DriverPropertyInfo(PROPERTIES[i], props.getProperty(PROPERTIES[i]));
        result[0].required = true;
        return result;
    }

    @Override
    public int getMajorVersion() { return 1; }
    @Override
    public int getMinorVersion() { return 0; }
    @Override
    public boolean jdbcCompliant() { return false; }
    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }
}
