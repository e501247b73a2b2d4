/*
 * Checks format and formatParts on fixed amounts in Locale.US; the fourth argument picks the
 * currency display style, and the last two are the same in every call.
 */
package com.bytedance.adsdk.ugeno.currency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CurrencyFormatterTest {

    @Test
    public void formatsWithSymbolAndIsoCode() {
        // The code " usd " is trimmed and upper-cased to USD, and the trailing zero of 1234.50 is
        // dropped.
        assertEquals("$1,234.5",
                CurrencyFormatter.format(new BigDecimal("1234.50"), " usd ", Locale.US, 2, 1, 2));
        // 12.345 gives 12.35, so this tie rounds up.
        assertEquals("€12.35",
                CurrencyFormatter.format(new BigDecimal("12.345"), "EUR", Locale.US, 2, 1, 2));
    }

    @Test
    public void formatPartsSplitsCurrencyIntegerAndFraction() {
        List<FormattedPart> parts =
                CurrencyFormatter.formatParts(new BigDecimal("1234.50"), "USD", Locale.US, 2, 1, 2);
        // Joined in order, the three parts give the same $1,234.5 that format returns.
        assertEquals(3, parts.size());
        assertEquals("currency", parts.get(0).getType());
        assertEquals("$", parts.get(0).getValue());
        assertEquals("integer", parts.get(1).getType());
        assertEquals("1,234", parts.get(1).getValue());
        assertEquals("fraction", parts.get(2).getType());
        assertEquals(".5", parts.get(2).getValue());
    }

    @Test
    public void unknownStyleCodeFallsBackToSymbolAndUnknownCurrencyGivesEmpty() {
        // Style 9 is unknown and falls back to the symbol, as style 2 gives.
        assertEquals("$5", CurrencyFormatter.format(new BigDecimal("5"), "USD", Locale.US, 9, 1, 2));
        // Style 1 writes the ISO code followed by a no-break space.
        assertEquals("USD\u00a05", CurrencyFormatter.format(new BigDecimal("5"), "USD", Locale.US, 1, 1, 2));
        // An unknown code gives an empty string rather than an exception.
        assertEquals("", CurrencyFormatter.format(BigDecimal.ONE, "NOT-A-CODE", Locale.US, 2, 1, 2));
        assertTrue(CurrencyFormatter.formatParts(BigDecimal.ONE, "NOT-A-CODE", Locale.US, 2, 1, 2).isEmpty());
    }
}
