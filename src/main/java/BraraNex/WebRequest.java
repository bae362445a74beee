/*
 * Sends one HTTP request built from RequestSettings and streams the response to an HttpListener.
 * Transport failures and error statuses become a SendgridException, with the message first stored
 * in settings.lastError. Call setListener, and setBody if there is a body, before execute; close
 * afterwards to release the response stream. Each execute resets lastError and the status code, so
 * both always describe the latest exchange.
 */
package BraraNex;

import java.io.*;
import java.net.*;
import java.net.http.*;
import java.nio.charset.StandardCharsets;

/** One HTTP exchange on java.net.http: response headers and body chunks go to the listener as they arrive. */
public class WebRequest {
    /**
     * This client is shared by every request without a proxy; a proxied request builds its own
     * client on each call.
     */
    private static final HttpClient DIRECT = HttpClient.newHttpClient();
    private final RequestSettings settings;
    private HttpListener listener;
    private String body;
    private int statusCode;
    private InputStream stream;

    public WebRequest(RequestSettings settings) { this.settings = settings; }
    public void setListener(HttpListener listener) { this.listener = listener; }
    public void setBody(String body) { this.body = body; }
    public int getStatusCode() { return statusCode; }

    /** A status of 400 or more throws after the body has gone to the listener. */
    public void execute(String verb) throws SendgridException {
        RequestSettings s = settings;
        s.lastError = null;
        // Stays 0 if the request fails before any response arrives.
        statusCode = 0;
        try {
            HttpClient client = s.proxy == null ? DIRECT
                    : HttpClient.newBuilder().proxy(ProxySelector.of(new InetSocketAddress(s.proxy.host(), s.proxy.port()))).build();
            // A url beginning with "http" is used as is. Any other url is joined to the endpoint
            // with one slash, so "mail/send" becomes endpoint + "/mail/send".
            HttpRequest.Builder r = HttpRequest.newBuilder(URI.create(s.url.startsWith("http") ? s.url : s.endpoint + "/" + s.url));
            // HttpRequest.Builder.headers takes alternating names and values, so the list needs an
            // even count. An odd count throws IllegalArgumentException, which the catch below
            // turns into a failure.
            if (!s.headers.isEmpty()) r.headers(s.headers.toArray(new String[0]));
            r.method(verb, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8));
            HttpResponse<InputStream> response = client.send(r.build(), HttpResponse.BodyHandlers.ofInputStream());
            statusCode = response.statusCode();
            stream = response.body();
            response.headers().map().forEach((name, values) -> values.forEach(v -> listener.onHeader(name, v)));
            int contentLength = (int) response.headers().firstValueAsLong("content-length").orElse(-1);
            ResponseBuffer start = new ResponseBuffer();
            long total = 0;
            for (byte[] chunk; (chunk = stream.readNBytes(8192)).length > 0;) {
                total += chunk.length;
                // Whole chunks are kept until the buffer holds 1024 bytes, so a body of 8192 bytes
                // or more keeps only its first chunk.
                if (start.size() < 1024) start.append(chunk);
                listener.onData(1, total, contentLength, chunk);
            }
            String text = start.asString().trim();
            // A 404 with the text "not found" throws code "404" and message "HTTP 404: not found";
            // the text is cut to 1024 characters.
            if (statusCode >= 400) fail("" + statusCode, "HTTP " + statusCode + (text.isEmpty() ? "" : ": " + text.substring(0, Math.min(1024, text.length()))));
        } catch (IOException | IllegalArgumentException e) {
            fail("IOException", ExceptionUtil.describe(e));
        } catch (InterruptedException e) {
            // Restores the interrupt flag before turning the interrupt into an AbortedException.
            Thread.currentThread().interrupt();
            throw new AbortedException("The request was aborted.");
        }
    }

    private void fail(String code, String message) throws SendgridException {
        settings.lastError = message;
        throw new SendgridException(code, message);
    }

    public void close() {
        // try-with-resources closes the stream and skips it when it is null, so close also works
        // before execute or when called twice.
        try (InputStream s = stream) {
            stream = null;
        } catch (IOException e) {
            settings.lastError = ExceptionUtil.describe(e);
        }
    }
}
