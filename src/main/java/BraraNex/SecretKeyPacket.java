/*
 * Key packet of type 7 whose setPassphrase stores protect(passphrase) in second.
 */
package BraraNex;

/** A secret subkey packet (tag 7). */
class SecretKeyPacket extends KeyPacket {
    public int getKeyType() { return 7; }

    public void setPassphrase(String passphrase) { second = protect(passphrase); }
}
