// Stands in for the game engine's placed interface component class.
package unnamed;

public class PlacedElement {
    public final ComponentBuilder builder;
    public final int id;

    public PlacedElement(ComponentBuilder builder, int id) {
        this.builder = builder;
        this.id = id;
    }

    public void place(int x, int y) {
    }
}
