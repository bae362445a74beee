/*
 * A ByteArrayOutputStream that exposes its backing array and count. KeyPacket writes packets into
 * it, PgpUtil writes armor, and hasKeyId hashes the packet it holds.
 */
package BraraNex;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.*;

/** A growing byte buffer that encoded packets and armored text are written to. */
class HashBuffer extends ByteArrayOutputStream {
    /**
     * This is the live backing array, which is usually longer than the data, so only the first
     * getLength() bytes are valid.
     */
    public byte[] getData() { return buf; }

    public int getLength() { return count; }

    /**
     * ISO-8859-1 maps each byte to one char, so armored ASCII reads back unchanged.
     */
    public String asString() { return toString(StandardCharsets.ISO_8859_1); }

    /** Whether the key packet here has the key ID: the low n octets of its v4 fingerprint, SHA-1 of 0x99, length, body. */
    public boolean hasKeyId(long keyId, int n) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update((byte) 0x99);
            // Skipping buf[0], the old-format tag octet, leaves the two length octets and the body
            // that KeyPacket.write put after it. So with 0x99 in front, this is the fingerprint
            // input.
            md.update(buf, 1, count - 1);
            // The key ID is the last n of the 20 digest octets; for n = 8 that is octets 12 to 19.
            return KeyUtil.number(md.digest(), 20 - n, n) == keyId;
        } catch (NoSuchAlgorithmException e) {
            throw new PgpException(120, e.getMessage());
        }
    }
}
