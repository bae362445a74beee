/*
 * Reads and checks a v4 subkey binding or revocation signature. The first part is the hashed
 * section, with type, algorithms and hashed subpackets from offset 6. The second part is the
 * unhashed subpackets, two left-hash octets and the signature MPI. verify rebuilds the signed data
 * from both key bodies and checks it with the primary key's RSA modulus and exponent.
 */
package BraraNex;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.*;
import java.security.spec.RSAPublicKeySpec;

import static BraraNex.KeyUtil.*;

/** A v4 signature over a subkey: first part the hashed part (version, type, key and hash algorithms, subpackets), second the rest. */
class PublicSubkeyPacket extends Packet {
    /** The signature type: 0x18 subkey binding, 0x28 subkey revocation. */
    public int getType() { return first.length > 1 ? first[1] & 0xff : 0; }

    public boolean isRevoked() { return getType() == 0x28; }

    /**
     * The second part starts with the two-octet length of the unhashed subpackets. Next come two
     * left-hash octets, then the signature MPI, whose bit count getKeySize rounds up to a multiple
     * of 256, so 2047 gives 2048.
     */
    private int unhashedEnd() { return 2 + (int) number(second, 0, 2); }

    /** The RSA key size, from the bit count of the signature MPI. */
    public int getKeySize() { return ((int) number(second, unhashedEnd() + 2, 2) + 255) / 256 * 256; }

    /** The key expiration time subpacket (9), 0 when there is none. */
    public int getValidDays() {
        // Hashed subpackets start after version, type, the two algorithms and the two-octet hashed
        // length.
        int p = subpacket(first, 6, first.length, 9);
        // Returns the four-octet value of subpacket 9 as stored.
        return p < 0 ? 0 : (int) number(first, p, 4);
    }

    /** The issuer key ID (subpacket 16, hashed or unhashed), 0 when there is none. */
    public long getIssuerKeyId() {
        int p = subpacket(first, 6, first.length, 16);
        // The hashed area is searched first; only then is the unhashed area (offset 2 to
        // unhashedEnd) searched.
        return p >= 0 ? number(first, p, 8) : (p = subpacket(second, 2, unhashedEnd(), 16)) < 0 ? 0 : number(second, p, 8);
    }

    /** Checks the signature over primary and subkey (RFC 4880 5.2.4) with the primary's RSA key. */
    public boolean verify(KeyPacket primary, KeyPacket subkey) {
        byte[] k = primary.getFirstPart();
        // Algorithms 1 and 3 are RSA. k[5] is the primary's algorithm, after version and the four
        // time octets.
        if (first[2] != 1 && first[2] != 3 || k[5] != 1 && k[5] != 3)
            throw new PgpException(120, "Only RSA signatures are supported");
        // Maps the OpenPGP hash id to the JCA name, so 8 gives SHA256 and then SHA256withRSA.
        String hash = "SHA" + switch (first[3]) {
            case 2 -> "1"; case 8 -> "256"; case 9 -> "384"; case 10 -> "512"; case 11 -> "224";
            default -> throw new PgpException(120, "Unsupported hash algorithm " + first[3]);
        };
        // The modulus MPI starts right after the algorithm octet.
        BigInteger n = mpi(k, 6);
        // p skips the left-hash octets and the MPI's two-octet bit count, so p - 2 is where the
        // MPI starts.
        int p = unhashedEnd() + 4, end = mpiEnd(second, p - 2);
        byte[] s = new byte[(n.bitLength() + 7) / 8]; // the MPI, left-padded to the modulus length
        // The octets are right-aligned, so a 255-octet MPI under a 256-octet modulus starts at
        // s[1].
        System.arraycopy(second, p, s, s.length - end + p, end - p);
        try {
            Signature sig = Signature.getInstance(hash + "withRSA");
            // The public exponent is the MPI right after the modulus.
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                new RSAPublicKeySpec(n, mpi(k, mpiEnd(k, 6)))));
            // Each key body is hashed as 0x99, a two-octet length and the body, primary first,
            // then the subkey.
            for (byte[] b : new byte[][] {k, subkey.getFirstPart()})
                sig.update(ByteBuffer.allocate(3 + b.length).put((byte) 0x99).putShort((short) b.length).put(b).array());
            sig.update(first);
            // The v4 trailer is 0x04 0xFF followed by the hashed section's length in four octets.
            sig.update(ByteBuffer.allocate(6).putShort((short) 0x4ff).putInt(first.length).array());
            return sig.verify(s);
        } catch (SignatureException e) {
            // A malformed signature gives false; other crypto failures become PgpException 120.
            return false;
        } catch (GeneralSecurityException e) {
            throw new PgpException(120, e.getMessage());
        }
    }
}
