/*
 * Turns a stream of byte chunks into characters for a CharacterListener. The undecoded tail of
 * each chunk is kept in rest and placed before the next chunk.
 */
package BraraNex;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.*;

/** Decodes byte chunks for a listener; a character cut at a chunk's end waits for the next chunk. */
public class CharDecoder {
    private final CharsetDecoder decoder;
    private final CharacterListener listener;
    private ByteBuffer rest = ByteBuffer.allocate(0);

    public CharDecoder(String charset, CharacterListener listener) {
        decoder = Charset.forName(charset).newDecoder().onMalformedInput(CodingErrorAction.REPLACE);
        this.listener = listener;
    }

    public void decode(byte[] data, int off, int len) throws Exception {
        // The leftover bytes from the last call go first, so a split sequence is joined back
        // together.
        ByteBuffer in = ByteBuffer.allocate(rest.remaining() + len).put(rest).put(data, off, len).flip();
        CharBuffer out = CharBuffer.allocate((int) (in.remaining() * decoder.maxCharsPerByte()) + 1);
        // endOfInput is false, so a multi-byte sequence cut at the end stays unread in `in` and is
        // not replaced.
        decoder.decode(in, out, false);
        // After decoding, `in` is positioned past the consumed bytes, so its remaining bytes are
        // the cut tail, for example the first two bytes of a three-byte UTF-8 character.
        rest = in;
        if (out.position() > 0) listener.onCharacters(out.array(), 0, out.position());
    }
}
