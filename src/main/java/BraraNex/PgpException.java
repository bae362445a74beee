/*
 * Unchecked failure with a numeric code; the packet code uses 120 for crypto failures and 121 for
 * missing or already protected secret material.
 */
package BraraNex;

/** An OpenPGP failure with a numeric code (unchecked). */
public class PgpException extends RuntimeException {
    private final int code;

    public PgpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() { return code; }
}
