/*
 * A key packet whose type is 14, so copyFrom drops the secret part.
 */
package BraraNex;

/** A public subkey packet (tag 14). */
class PublicKeyPacket extends KeyPacket {
    public int getKeyType() { return 14; }
}
