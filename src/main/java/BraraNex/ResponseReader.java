/*
 * Registers itself as the request's listener and runs a GET, buffering only data events of type 1.
 * The body text is read after execute returns.
 */
package BraraNex;

/** Reads a whole response body as text. */
public class ResponseReader implements HttpListener {
    private final ResponseBuffer buffer = new ResponseBuffer();

    public String readBody(WebRequest request) throws SendgridException {
        request.setListener(this);
        request.execute("GET");
        return buffer.asString();
    }

    public void onData(int type, long length, int contentLength, byte[] data) {
        if (type == 1) buffer.append(data);
    }
}
