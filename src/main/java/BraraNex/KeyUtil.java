/*
 * Reads OpenPGP fields out of raw packet bytes: big-endian numbers, MPIs, and signature subpackets
 * by type. PublicSubkeyPacket uses these to read and check subkey signatures.
 */
package BraraNex;

import java.math.BigInteger;
import java.util.Arrays;

/** Helpers for reading OpenPGP packet fields. */
final class KeyUtil {
    /**
     * Only a signature of type 0x28 counts as a revocation.
     */
    public static boolean isRevocationKey(PublicSubkeyPacket sig) { return sig.isRevoked(); }

    /**
     * The octets are read as an unsigned big-endian number, so {0x01, 0x00} gives 256. longValue
     * keeps the low 64 bits, so n should be at most 8.
     */
    static long number(byte[] a, int off, int n) { return new BigInteger(1, Arrays.copyOfRange(a, off, off + n)).longValue(); }

    /** The offset past the MPI at p: a two-octet bit count, then the octets. */
    static int mpiEnd(byte[] a, int p) { return p + 2 + ((int) number(a, p, 2) + 7) / 8; }

    /**
     * The magnitude is unsigned, so a set top bit never makes the value negative.
     */
    static BigInteger mpi(byte[] a, int p) { return new BigInteger(1, Arrays.copyOfRange(a, p + 2, mpiEnd(a, p))); }

    /** The offset of the data of the first signature subpacket of the type in a[p..end), or -1. */
    static int subpacket(byte[] a, int p, int end, int type) {
        // Each subpacket is a length, a type octet and then its data; the walk stops at the first
        // match.
        while (p < end) {
            int l = a[p++] & 0xff; // length in 1, 2 or 5 octets
            // A first octet of 255 means a four-octet length follows. 192 to 254 starts a
            // two-octet length, so 0xC0 0x10 gives (0 << 8) + 16 + 192 = 208; a lower value is the
            // length itself.
            if (l == 255) {
                l = (int) number(a, p, 4);
                p += 4;
            } else if (l >= 192)
                l = ((l - 192) << 8) + (a[p++] & 0xff) + 192;
            // The top bit of the type octet is the critical flag, so it is masked off before
            // comparing.
            if ((a[p] & 0x7f) == type)
                return p + 1;
            // The length counts the type octet and the data, so this lands on the next subpacket's
            // length.
            p += l;
        }
        return -1;
    }
}
