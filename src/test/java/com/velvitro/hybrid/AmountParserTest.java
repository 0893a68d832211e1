/*
 * Checks that AmountParser.parse trims spaces, applies k and B suffixes to decimals and signs, and
 * reaches Long.MAX_VALUE. It throws IllegalArgumentException for each bad input, including
 * fractional results, overflow, an unknown suffix, empty text and a bare trailing point.
 */
package com.velvitro.hybrid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class AmountParserTest {
    @Test
    void suffixesSignsOverflowAndJunk() {
        assertEquals(3_000_000_000L, AmountParser.parse(" 3B "));
        // "-1.5k" gives -1.5 × 1000 = -1500.
        assertEquals(-1_500L, AmountParser.parse("-1.5k"));
        assertEquals(Long.MAX_VALUE, AmountParser.parse("9223372036854775807"));
        for (String bad : new String[] {"1.2345K", "0.5", "9223372036854775808", "9300000000B", "12Q", "", "1.K"})
            assertThrows(IllegalArgumentException.class, () -> AmountParser.parse(bad), bad);
    }
}
