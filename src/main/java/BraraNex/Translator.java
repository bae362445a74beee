/*
 * Maps a message within a domain to its translated text.
 */
package BraraNex;

/** Translates a message of a domain; a message it does not know comes back unchanged. */
public interface Translator {
    String translate(String domain, String message);
}
