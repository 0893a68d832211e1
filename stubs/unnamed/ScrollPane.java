// Stands in for the game engine's scrolling interface container class.
package unnamed;

public abstract class ScrollPane {
    private final ComponentBuilder builder;
    public final ComponentStats component;

    public ScrollPane(ComponentBuilder builder) {
        this.builder = builder;
        this.component = ComponentStats.forId(builder.count++);
    }

    public abstract void buildContent();

    public void build(int x, int y) {
        buildContent();
    }

    public PlacedElement container(int sprite, int hoverSprite, int config, int value, int activeSprite, int width, int height, String tooltip) {
        return new PlacedElement(builder, builder.count++);
    }

    public PlacedElement sizedLabel(String text, int width, int font, int color, boolean centered, boolean shadow) {
        return new PlacedElement(builder, builder.count++);
    }

    public PlacedElement model(int npcId, int width, int height, int modelId, int rotationX, int rotationY, int animationId, int zoom) {
        return new PlacedElement(builder, builder.count++);
    }
}
