// Stand-in for the game engine's root interface tree (plain body: the five children the zoom slider reads).
package unnamed;

public final class WidgetTree {
    public static WidgetTree root = new WidgetTree(5);

    public WidgetTree[] children;
    public int position;
    public int scrollPosition;

    private WidgetTree(int count) {
        children = new WidgetTree[count];
        for (int i = 0; i < count; i++) {
            children[i] = new WidgetTree(0);
        }
    }
}
