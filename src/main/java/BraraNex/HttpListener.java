/*
 * Every method has an empty default, so a listener overrides only the events it needs. The
 * boolean[] parameters are arrays the listener can write into, which a plain boolean could not be.
 */
package BraraNex;

/** Events of a WebRequest, which sends onHeader and onData (type 1: a body chunk). */
public interface HttpListener {
    default void onStatus(int code, String text) {}
    default void onWarning(String name, int code, String text) {}
    default void onRedirect(int code, String location) {}
    default void onProgress(int percent) {}
    default void onInfo(int code, String text) {}
    default void onHeader(String name, String value) {}
    default void onError(int code, String text, String detail) {}
    default void onCookie(String cookie, boolean[] accept) {}
    default void onAuthenticationRequired(String scheme, String realm, String user, String password, String url, boolean retry) {}
    default void onServerCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {}
    default void onLog(String text) {}
    default void onComplete(int code) {}
    /**
     * length and contentLength are separate values; only the buffer carries the chunk's bytes.
     */
    default void onData(int type, long length, int contentLength, byte[] buffer) {}
}
