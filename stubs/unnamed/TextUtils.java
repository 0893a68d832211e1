// Stand-in for the game engine's text helpers.
package unnamed;

public final class TextUtils {
    public static String replaceAll(String text, String target, String replacement) {
        return text.replace(target, replacement);
    }
}
