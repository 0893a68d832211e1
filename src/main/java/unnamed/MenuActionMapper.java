/*
 * Picks a cursor image for the menu action text under the mouse and applies it to the client
 * window. The last applied sprite is cached, so repeated calls that resolve to the same sprite do
 * nothing. setMenuAction consults cursorSpriteFor only when enabled; otherwise the target is -1,
 * which resets to the default cursor once and then stays idle. cursorSpriteFor tests prefixes in a
 * fixed order, so the first matching branch wins, and null or unmatched text falls back to 1067.
 */
package unnamed;

import com.solvonex.client.Client;

/**
 * Maps right-click menu actions to cursor sprite IDs.
 */
public final class MenuActionMapper {

    /**
     * While false, every setMenuAction call targets -1, the default cursor.
     */
    public static boolean enabled = false;
    /**
     * -1 means the default cursor is in place; any other value is the sprite currently shown.
     */
    private static int lastCursorSprite = -1;

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private MenuActionMapper() {
    }

    /**
     * Shows the cursor sprite for the given menu action, or restores the
     * default cursor when custom cursors are disabled.
     */
    public static void setMenuAction(String action) {
        // -1 stands for the default cursor when disabled.
        int cursorSprite = -1;
        if (enabled)
            cursorSprite = cursorSpriteFor(action);

        // A second call with the same action, or any action mapping to the same sprite, returns
        // here without touching the window.
        if (lastCursorSprite == cursorSprite)
            return;

        if (cursorSprite != -1) {
            Client.instance.setCursorFromImage(WidgetLookup.getSprite(cursorSprite));
            lastCursorSprite = cursorSprite;
        } else if (cursorSprite == -1 && lastCursorSprite != -1) {
            Client.instance.resetCursor();
            lastCursorSprite = -1;
        }
    }

    /**
     * Matching is case-sensitive, so "attack" in lowercase falls through to 1067. Null input,
     * "Walk-to" and unmatched text all share 1067.
     */
    public static int cursorSpriteFor(String action) {
        if (action == null)
            return 1067;

        if (action.startsWith("Attack"))
            return 1064;

        if (action.startsWith("Walk-to"))
            return 1067;

        // Removing shares the pick-up cursor; "Remove" is checked before every later prefix.
        if (action.startsWith("Take") || action.startsWith("Remove") || action.startsWith("Pick-up"))
            return 1068;

        if (action.startsWith("Talk-to"))
            return 1070;

        if (action.startsWith("Enter") || action.startsWith("Exit"))
            return 1071;

        if (action.startsWith("Current Progress"))
            return 1088;

        // All four fishing-style prefixes map to one sprite.
        if (action.startsWith("Net") || action.startsWith("Bait")
                || action.startsWith("Cage") || action.startsWith("Harpoon"))
            return 1072;

        if (action.startsWith("Chop"))
            return 1073;

        if (action.startsWith("Pray-at"))
            return 1074;

        if (action.startsWith("Mine"))
            return 1075;

        if (action.startsWith("Eat"))
            return 1076;

        if (action.startsWith("Drink"))
            return 1077;

        if (action.startsWith("Wield"))
            return 1078;

        if (action.startsWith("Search"))
            return 1082;

        if (action.startsWith("Steal"))
            return 1083;

        if (action.startsWith("Smelt"))
            return 1084;

        if (action.startsWith("Clean"))
            return 1085;

        if (action.startsWith("Jump"))
            return 1086;

        if (action.startsWith("Info") || action.startsWith("Inspect"))
            return 1109;

        // "Open teleport menu" gives 1113, while "Open door" gives 1079.
        if (action.startsWith("Open")) {
            if (action.contains("teleport menu"))
                return 1113;
            return 1079;
        }

        // "Climb-up" gives 1080 and "Climb-down" gives 1081; text containing neither gives 1182.
        // The "up" test runs first, so text containing both gives 1080.
        if (action.startsWith("Climb")) {
            if (action.contains("up"))
                return 1080;
            if (action.contains("down"))
                return 1081;
            return 1182;
        }

        if (action.startsWith("Craft-rune"))
            return 1112;

        // The spell name is searched anywhere in the text, e.g. "Cast Ice Barrage -> Guard" gives
        // 1092. A Cast with no listed spell gives 1069.
        if (action.startsWith("Cast")) {
            if (action.contains("Smoke Rush"))
                return 1107;
            if (action.contains("Shadow Rush"))
                return 1106;
            if (action.contains("Blood Rush"))
                return 1105;
            if (action.contains("Ice Rush"))
                return 1104;
            if (action.contains("Smoke Burst"))
                return 1103;
            if (action.contains("Shadow Burst"))
                return 1102;
            if (action.contains("Blood Burst"))
                return 1101;
            if (action.contains("Ice Burst"))
                return 1100;
            if (action.contains("Smoke Blitz"))
                return 1099;
            if (action.contains("Shadow Blitz"))
                return 1098;
            if (action.contains("Blood Blitz"))
                return 1097;
            if (action.contains("Ice Blitz"))
                return 1096;
            if (action.contains("Smoke Barrage"))
                return 1095;
            if (action.contains("Shadow Barrage"))
                return 1094;
            if (action.contains("Blood Barrage"))
                return 1093;
            if (action.contains("Ice Barrage"))
                return 1092;
            if (action.contains("Wind strike"))
                return 1126;
            if (action.contains("Water strike"))
                return 1129;
            if (action.contains("Earth strike"))
                return 1127;
            if (action.contains("Fire strike"))
                return 1128;
            if (action.contains("Wind bolt"))
                return 1131;
            if (action.contains("Water bolt"))
                return 1132;
            if (action.contains("Earth bolt"))
                return 1130;
            if (action.contains("Fire bolt"))
                return 1133;
            if (action.contains("Wind blast"))
                return 1141;
            if (action.contains("Water blast"))
                return 1142;
            if (action.contains("Earth blast"))
                return 1143;
            if (action.contains("Fire blast"))
                return 1144;
            if (action.contains("Wind wave"))
                return 1145;
            if (action.contains("Water wave"))
                return 1146;
            if (action.contains("Earth wave"))
                return 1147;
            if (action.contains("Fire wave"))
                return 1148;
            if (action.contains("Teleother Lumbridge"))
                return 1179;
            if (action.contains("Teleother Falador"))
                return 1180;
            if (action.contains("Teleother Camelot"))
                return 1181;
            if (action.contains("Enchant Lvl-1 Jewelry"))
                return 1168;
            if (action.contains("Enchant Lvl-2 Jewelry"))
                return 1171;
            if (action.contains("Enchant Lvl-3 Jewelry"))
                return 1173;
            if (action.contains("Enchant Lvl-4 Jewelry"))
                return 1169;
            if (action.contains("Enchant Lvl-5 Jewelry"))
                return 1170;
            if (action.contains("Weaken"))
                return 1138;
            if (action.contains("Bind"))
                return 1122;
            if (action.contains("Snare"))
                return 1123;
            if (action.contains("Entangle"))
                return 1124;
            if (action.contains("Low level alchemy"))
                return 1111;
            if (action.contains("High level alchemy"))
                return 1110;
            return 1069;
        }

        // These prefixes share the fallback sprite used for Cast.
        if (action.startsWith("Activate") || action.startsWith("Use")
                || action.startsWith("Rub") || action.startsWith("Select"))
            return 1069;

        return 1067;
    }
}
