/*
 * Makes a primary and a subkey RSA pair with BouncyCastle, cuts their encoded packets into the
 * bodies PGPSubkey takes, and signs bindings or revocations, optionally with one bit flipped.
 * Armored and protected output is decoded back through BouncyCastle and compared byte for byte
 * with the original subkey.
 */
package BraraNex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.security.KeyPairGenerator;
import java.util.*;
import org.bouncycastle.openpgp.*;
import org.bouncycastle.openpgp.operator.jcajce.*;
import org.junit.jupiter.api.*;

/** PGPSubkey against RSA keys and signatures made by BouncyCastle. */
class PGPSubkeyTest {
    static PGPKeyPair pri, sub;
    static KeyPacket primary = new PublicKeyPacket();
    static SecretKeyPacket secret = new SecretKeyPacket();

    @BeforeAll
    static void keys() throws Exception {
        var g = KeyPairGenerator.getInstance("RSA");
        pri = new JcaPGPKeyPair(1, g.generateKeyPair(), new Date());
        sub = new JcaPGPKeyPair(1, g.generateKeyPair(), new Date());
        primary.setParts(body(pri.getPublicKey().getEncoded()), new byte[0]);
        byte[] p = body(sub.getPublicKey().getEncoded()),
            b = body(new PGPSecretKey(sub.getPrivateKey(), sub.getPublicKey(), null, false, null).getEncoded());
        // A secret key body starts with the public key fields, so skipping p.length octets leaves
        // just the secret part, which is unprotected here because no encryptor is given.
        secret.setParts(p, Arrays.copyOfRange(b, p.length, b.length));
    }

    /** The body after a three-octet header (a two-octet length, old or new format). */
    static byte[] body(byte[] e) {
        return Arrays.copyOfRange(e, 3, e.length);
    }

    /** A signature by signer over primary and subkey; tamper 1 flips a bit. */
    static PublicSubkeyPacket sig(PGPKeyPair signer, int type, int tamper) throws Exception {
        // Key algorithm 1 (RSA) and hash algorithm 8 (SHA-256), in OpenPGP numbering.
        var g = new PGPSignatureGenerator(new JcaPGPContentSignerBuilder(1, 8), signer.getPublicKey());
        g.init(type, signer.getPrivateKey());
        byte[] b = body(g.generateCertification(pri.getPublicKey(), sub.getPublicKey()).getEncoded());
        // XOR with 1 flips the low bit of an octet inside the signature value, so the hashed data
        // stays intact.
        b[b.length - 9] ^= tamper;
        // In a version 4 signature body, octets 4 and 5 give the hashed subpacket length, so h is
        // where the hashed part ends: a length of 41 gives h = 47.
        int h = 6 + (b[4] << 8 | b[5] & 0xff);
        var s = new PublicSubkeyPacket();
        s.setParts(Arrays.copyOf(b, h), Arrays.copyOfRange(b, h, b.length));
        return s;
    }

    static PGPSubkey subkey(PublicSubkeyPacket binding) {
        PGPSubkey s = new PGPSubkey();
        s.setKeyPacket(secret);
        s.setPublicKey(binding);
        return s;
    }

    static byte[] unarmor(String text, String kind) throws Exception {
        assertTrue(text.startsWith("-----BEGIN PGP " + kind), text);
        return PGPUtil.getDecoderStream(new ByteArrayInputStream(text.getBytes())).readAllBytes();
    }

    @Test
    void verifiesBindingArmorsAndCopiesAsPublic() throws Exception {
        PGPSubkey s = subkey(sig(pri, 0x18, 0)), t = new PGPSubkey();
        s.verifyBinding(primary);
        s.addSubkey(sig(pri, 0x18, 1));
        s.verifyBinding(primary); // once verified, no further checks
        byte[] e = unarmor(s.getArmoredPublicKey(), "PUBLIC");
        // 0x80, tag 14 shifted left two and length type 1 make an old-format public subkey header
        // with a two-octet length, three octets in all.
        assertEquals((byte) (0x80 | 14 << 2 | 1), e[0]);
        assertArrayEquals(secret.getFirstPart(), body(e));
        s.copyTo(t, true);
        assertEquals(14, t.getKeyPacket().getKeyType());
        assertArrayEquals(secret.getFirstPart(), body(unarmor(t.getArmoredSecretKey(), "PRIVATE")));
    }

    @Test
    void tamperedFailsRevokedAndOtherIssuersAreNotChecked() throws Exception {
        var b = sig(pri, 0x18, 1);
        // t holds only a tampered binding, s a good one plus a tampered one, o tampered bindings
        // issued by the subkey, and r a tampered revocation.
        PGPSubkey t = subkey(b), s = subkey(sig(pri, 0x18, 0)), o = subkey(sig(sub, 0x18, 1)), r = subkey(sig(pri, 0x28, 1));
        s.addSubkey(b);
        o.addSubkey(sig(sub, 0x18, 1));
        r.addSubkey(b);
        // s fails as well, so a good binding does not cover a tampered one added before the first
        // check.
        for (PGPSubkey x : List.of(t, s))
            assertEquals(119, assertThrows(PgpException.class, () -> x.verifyBinding(primary)).getCode());
        o.verifyBinding(primary);
        assertTrue(r.isRevoked() && !r.hasSubkeyBinding());
        r.verifyBinding(primary);
        var v = new Vector<>();
        r.collectPackets(v); // without the revocation
        assertEquals(List.of(b), v);
        r.addSubkey(sig(pri, 0x28, 0));
        assertTrue(r.hasSubkeyBinding());
    }

    @Test
    void protectedSecretUnlocksOnlyWithItsPassphrase() throws Exception {
        PGPSubkey s = subkey(sig(pri, 0x18, 0)), c = new PGPSubkey(), d = new PGPSubkey();
        var b = new HashBuffer();
        s.encodeSecret("one", b);
        c.copyWith(s, "two");
        c.copyTo(d, false); // stays protected
        unlocks(b.toByteArray(), "one");
        byte[] e = unarmor(d.getArmoredSecretKey(), "PRIVATE");
        unlocks(e, "two");
        assertThrows(PGPException.class, () -> unlocks(e, "one"));
    }

    static void unlocks(byte[] e, String pass) throws Exception {
        assertArrayEquals(sub.getPrivateKey().getPrivateKeyDataPacket().getEncoded(), new PGPSecretKeyRing(e, new JcaKeyFingerprintCalculator())
            .getSecretKey().extractPrivateKey(new JcePBESecretKeyDecryptorBuilder().build(pass.toCharArray())).getPrivateKeyDataPacket().getEncoded());
    }
}
