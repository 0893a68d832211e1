// Stands in for the game engine's text helpers.
package unnamed;

public final class NumberParser {
    public static int parseInt(String text) {
        return Integer.parseInt(text);
    }

    public static int parseColor(String text) {
        return Integer.parseInt(text, 16);
    }

    public static String format(String text) {
        return text;
    }
}
