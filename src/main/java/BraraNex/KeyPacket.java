/*
 * Holds a v4 key: the public body in the first part, and in the second the secret material,
 * starting with the usage octet. It writes the key as an old-format packet, either public (tag 14)
 * or secret (tag 7). The secret part can be written plain or protected by a passphrase. HashBuffer
 * and PgpUtil take the written bytes for fingerprints and armor.
 */
package BraraNex;

import java.nio.charset.StandardCharsets;
import java.security.*;
import java.util.Arrays;
import javax.crypto.*;
import javax.crypto.spec.*;

/** A v4 key packet: first part the public key body, second the secret material (empty when public). */
abstract class KeyPacket extends Packet {
    /** The packet tag: 7 secret subkey, 14 public subkey. */
    public abstract int getKeyType();

    /**
     * setParts clones, so later changes to k's arrays do not reach this packet.
     */
    public void load(KeyPacket k) { setParts(k.first, k.second); }

    /**
     * Only a secret packet (type 7) keeps k's secret part; a public one gets an empty second part.
     */
    public void copyFrom(KeyPacket k) { setParts(k.first, getKeyType() == 7 ? k.second : new byte[0]); }

    public int getVersion() { return first[0]; }

    /**
     * Octets 1 to 4 of the body, read big-endian, are the creation time in seconds.
     */
    public long getCreationTime() { return KeyUtil.number(first, 1, 4); }

    public void encodePublic(HashBuffer out) { write(out, 14, new byte[0]); }

    public void encodePrivate(HashBuffer out) { write(out, 7, second); }

    public void encrypt(String passphrase, HashBuffer out) { write(out, 7, protect(passphrase)); }

    /** An old-format packet with a two-octet length. */
    private void write(HashBuffer out, int tag, byte[] rest) {
        // The body length must fit in the two length octets, that is at most 65535.
        int n = first.length + rest.length;
        // The old-format header is 0x80, the tag shifted left by 2, and length type 1 for two
        // octets. So tag 7 gives 0x9D and tag 14 gives 0xB9.
        out.write(0x80 | tag << 2 | 1);
        // write(int) keeps only the low eight bits, so these two calls emit the high and then the
        // low length octet.
        out.write(n >> 8);
        out.write(n);
        out.writeBytes(first);
        out.writeBytes(rest);
    }

    /** The secret material protected by the passphrase: usage 254, AES-256 (9), iterated and salted S2K (3) over
     *  SHA-256 (8), salt, coded count, IV, then the MPIs and their SHA-1 hash in AES-CFB. */
    byte[] protect(String passphrase) {
        // Usage octet 0 means the material is unprotected; anything else, or no material at all,
        // is refused.
        if (second.length == 0 || second[0] != 0)
            throw new PgpException(121, "The secret key material is missing or already protected");
        // Drops the usage octet and adds 18 zero octets. The last 20 octets, the two-octet
        // checksum after the MPIs plus the 18 new ones, become room for a SHA-1 hash. r holds 4
        // header octets, 8 of salt, the count octet, 16 of IV, then the cipher text, which starts
        // at 29.
        byte[] plain = Arrays.copyOfRange(second, 1, second.length + 18), r = new byte[29 + plain.length],
            pass = passphrase.getBytes(StandardCharsets.UTF_8);
        // The random fill supplies the salt (4 to 11) and the IV (13 to 28); the header octets are
        // overwritten next.
        new SecureRandom().nextBytes(r);
        System.arraycopy(new byte[] {(byte) 254, 9, 3, 8}, 0, r, 0, 4);
        // For 0xC0 the count is (16 + 0) << (12 + 6).
        r[12] = (byte) 0xC0; // 16 << 18 octets of salt and passphrase are hashed
        // sp is the 8 salt octets followed by the passphrase octets.
        byte[] sp = Arrays.copyOfRange(r, 4, 12 + pass.length);
        System.arraycopy(pass, 0, sp, 8, pass.length);
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // The hash covers only the MPIs and is written over the 20 trailing octets, replacing
            // the old checksum.
            md.update(plain, 0, plain.length - 20);
            md.digest(plain, plain.length - 20, 20);
            md = MessageDigest.getInstance("SHA-256");
            // The salted passphrase is hashed again and again until 4194304 octets are done, and
            // the last pass is cut short. A 10-octet passphrase gives an 18-octet sp: 233016 full
            // passes and then 16 octets. An sp longer than the count is hashed once, whole.
            for (long n = Math.max(16 << 18, sp.length); n > 0; n -= sp.length)
                md.update(sp, 0, (int) Math.min(n, sp.length));
            Cipher c = Cipher.getInstance("AES/CFB/NoPadding");
            // The 32-octet SHA-256 digest is the AES-256 key, and the IV is r[13..29).
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md.digest(), "AES"), new IvParameterSpec(r, 13, 16));
            // CFB with no padding keeps the length, so the cipher text exactly fills r from offset
            // 29.
            c.doFinal(plain, 0, plain.length, r, 29);
            return r;
        } catch (GeneralSecurityException e) {
            throw new PgpException(120, e.getMessage());
        }
    }
}
