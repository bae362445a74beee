/*
 * Holds the target of one web request: a fixed endpoint and proxy, a settable url, and headers
 * kept as a flat name, value, name, value list. It also keeps Name=Value options and the text of
 * the last error.
 */
package BraraNex;

import java.util.*;

/** Where and how a WebRequest is sent: url, headers (name, value, ...), proxy; keeps the last error. */
public class RequestSettings {
    final String endpoint;
    final ProxyConfig proxy;
    final List<String> headers = new ArrayList<>();
    String url, lastError;

    public RequestSettings(String endpoint, ProxyConfig proxy) {
        this.endpoint = endpoint;
        this.proxy = proxy;
    }

    /** Relative to the endpoint unless it starts with http. */
    public void setUrl(String url) { this.url = url; }

    /** Name=Value options, kept; the one set, AllowHTTPCompression=False, is how java.net.http works anyway. */
    final List<String> options = new ArrayList<>();
    public void setOptions(String option) { options.add(option); }

    /**
     * Each header is appended as a pair, so a repeated name is kept twice rather than replaced.
     */
    public void addHeader(String name, String value) {
        headers.add(name);
        headers.add(value);
    }

    public void setAccept(String accept) { addHeader("Accept", accept); }
    public void setAuthorization(String authorization) { addHeader("Authorization", authorization); }
    public void setContentType(String contentType) { addHeader("Content-Type", contentType); }
    public String getLastError() { return lastError; }
}
