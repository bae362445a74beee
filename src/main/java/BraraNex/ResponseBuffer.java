/*
 * Collects response bytes in memory and decodes the whole content as UTF-8 text on request.
 */
package BraraNex;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Bytes of a response, read back as UTF-8 text. */
public class ResponseBuffer extends ByteArrayOutputStream {
    public void append(byte[] data) { write(data, 0, data.length); }
    public String asString() { return toString(StandardCharsets.UTF_8); }
}
