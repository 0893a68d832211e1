// Stand-in for the third-party quantity formatter the calculator page names; no registry here serves it.
// Written from DesktopPanel.calculate: compact stack text (1.25M) and an exact grouped number (2,500).
package net.runelite.client.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

public final class QuantityFormatter {
    private static final String[] SUFFIXES = {"", "K", "M", "B", "T", "Q"};

    private QuantityFormatter() {}

    public static String quantityToStackSize(long quantity) {
        BigDecimal value = BigDecimal.valueOf(quantity);
        int step = 0;
        while (step + 1 < SUFFIXES.length && value.abs().compareTo(BigDecimal.valueOf(1000)) >= 0) {
            value = value.movePointLeft(3);
            step++;
        }
        return value.setScale(step == 0 ? 0 : 2, RoundingMode.DOWN).stripTrailingZeros().toPlainString() + SUFFIXES[step];
    }

    public static String formatNumber(long number) {
        return String.format(Locale.US, "%,d", number);
    }
}
