/*
 * Builds the proxy setting from the context's proxyserver and proxyport properties.
 */
package BraraNex;

/** The HTTP proxy of a request, from the ProxyServer and ProxyPort connection properties. */
public record ProxyConfig(String host, int port) {
    /** null when no proxy server is set; the port defaults to 80. */
    public static ProxyConfig fromContext(RequestContext ctx) {
        String host = ctx.getProperty("proxyserver");
        // A blank server gives no proxy. A missing or non-numeric port gives 80, so "host" with
        // port "abc" is host:80.
        return StringUtil.isBlank(host) ? null : new ProxyConfig(host.trim(), CoreUtil.toInt(ctx.getProperty("proxyport"), 80));
    }
}
