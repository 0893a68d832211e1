package com.velvitro.launcher;

/** Parses Java feature releases, treating malformed versions as a legacy runtime. */
public final class JavaRuntimeVersion {
    private static final int LEGACY_FALLBACK = 6;

    private JavaRuntimeVersion() {
    }

    /** Returns the major Java release without allowing version parsing to abort startup. */
    public static int feature() {
        try {
            return parse(System.getProperty("java.version"));
        } catch (SecurityException ignored) {
            return LEGACY_FALLBACK;
        }
    }

    /**
     * Accepts the legacy 1.x prefix and ignores all build metadata.
     * Values without a positive leading number return the legacy fallback.
     */
    static int parse(String value) {
        if (value == null) {
            return LEGACY_FALLBACK;
        }

        int index = value.startsWith("1.") ? 2 : 0;
        int start = index;
        while (index < value.length() && value.charAt(index) >= '0' && value.charAt(index) <= '9') {
            index++;
        }

        if (index == start) {
            return LEGACY_FALLBACK;
        }

        try {
            int feature = Integer.parseInt(value.substring(start, index));
            return feature > 0 ? feature : LEGACY_FALLBACK;
        } catch (NumberFormatException ignored) {
            return LEGACY_FALLBACK;
        }
    }
}
