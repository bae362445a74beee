/*
 * Base for OpenPGP packets that keep their content as two byte arrays, which start out empty.
 */
package BraraNex;

/** An OpenPGP packet held as two parts, whose meaning the subclass gives. */
class Packet {
    protected byte[] first = {}, second = {};

    public void setParts(byte[] a, byte[] b) {
        // Both arrays are cloned on the way in, but the getters return the held arrays themselves.
        first = a.clone();
        second = b.clone();
    }

    public byte[] getFirstPart() { return first; }

    public byte[] getSecondPart() { return second; }

    /**
     * Both parts are set to one shared empty array.
     */
    public void reset() { first = second = new byte[0]; }
}
