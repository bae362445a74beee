/*
 * Callback through which CharDecoder hands over each non-empty run of decoded characters.
 */
package BraraNex;

/** Receives decoded characters. */
public interface CharacterListener {
    void onCharacters(char[] buffer, int start, int length) throws Exception;
}
