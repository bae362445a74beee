/*
 * Checks that translate rewrites only exact keys of MessageUtil.DOMAIN and returns other keys and
 * domains unchanged, and that format fills {n} placeholders after translating.
 */
package BraraNex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MessageTranslatorTest {
    @Test
    void translatesExactKeysOfItsDomainAndKeepsPlaceholders() {
        MessageTranslator t = MessageTranslator.INSTANCE;
        // The double space is part of the key; the single-spaced text below has no entry and comes
        // back as it is.
        String key = "Executed  catalog query";
        assertEquals("Executed catalog query,", t.translate(MessageUtil.DOMAIN, key));
        assertEquals(key, t.translate("other", key));
        assertEquals("Executed catalog query", t.translate(MessageUtil.DOMAIN, "Executed catalog query"));
        assertEquals("Param @{0}: DataType: {1}, Value: {2}.", t.translate(MessageUtil.DOMAIN, "[Parameter Column:{0}, DataType:{1}, Value:{2}]"));
        assertEquals("Executed cache query: [x] ", MessageTranslator.format("Executed  cache query: [{0}]", "x"));
        assertEquals("Unknown 7", MessageTranslator.format("Unknown {0}", 7));
    }
}
