/*
 * Copies the connection's APIKey, ProxyServer and ProxyPort properties, when they are set, into
 * request params under lower-case names.
 */
package BraraNex;

/** Puts the connection's API key and proxy settings into a request's params. */
public class RequestHelper {
    public static void addDefaults(RequestContext ctx, RequestParams params) {
        SqlDbConnection connection = (SqlDbConnection) ctx.get("connection");
        // The context must hold the SqlDbConnection under "connection". A property that is not set
        // is skipped, so the params keep whatever value they already had.
        for (String name : new String[] { "APIKey", "ProxyServer", "ProxyPort" })
            if (connection.getProperty(name) != null) params.put(name.toLowerCase(), connection.getProperty(name));
    }
}
