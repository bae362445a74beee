/*
 * Writes packets as ASCII armor. This is a header chosen by the first packet's tag, the data in
 * Base64, a CRC-24 checksum line and a footer. Also gives the current time in Unix seconds.
 */
package BraraNex;

import java.nio.charset.StandardCharsets;
import java.util.*;

/** ASCII armor (RFC 4880 section 6) and the clock. */
final class PgpUtil {
    /** Armors len octets of packets: a PRIVATE KEY BLOCK when the first is secret (tag 5 or 7), else PUBLIC. */
    public static void armor(byte[] data, int len, HashBuffer out) {
        // The tag is taken from the first octet. New format (bit 6 set) uses the low six bits, old
        // format bits 5 to 2, so 0x9D gives tag 7. 0xB704CE is the CRC-24 start value.
        int tag = (data[0] & 0x40) != 0 ? data[0] & 0x3f : data[0] >> 2 & 0xf, crc = 0xB704CE;
        byte[] d = Arrays.copyOf(data, len);
        for (byte b : d) { // CRC-24
            // Each octet enters the top eight bits of the 24-bit register.
            crc ^= (b & 0xff) << 16;
            // XOR with 0x1864CFB after a shift out of bit 23 clears bit 24 again, so crc stays
            // within 24 bits.
            for (int i = 0; i < 8; i++)
                crc = crc << 1 ^ ((crc & 0x800000) != 0 ? 0x1864CFB : 0);
        }
        String h = "PGP " + (tag == 5 || tag == 7 ? "PRIVATE" : "PUBLIC") + " KEY BLOCK-----\n";
        // The body is split into 64-character lines. Then comes "=" and the three CRC octets,
        // big-endian, as four Base64 characters.
        out.writeBytes(("-----BEGIN " + h + "\n" + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(d) + "\n="
            + Base64.getEncoder().encodeToString(new byte[] {(byte) (crc >> 16), (byte) (crc >> 8), (byte) crc})
            + "\n-----END " + h).getBytes(StandardCharsets.US_ASCII));
    }

    public static long currentTimeSeconds() { return System.currentTimeMillis() / 1000; }
}
