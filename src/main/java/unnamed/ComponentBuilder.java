/*
 * Builds an interface's components by handing out sequential ids from count and registering each
 * element through static ComponentStats calls. Each add method returns a PlacedElement for further
 * setup. Subclasses override build to make these calls in order, so each element's id depends on
 * how many ids the earlier calls used. Child specifications queued with addChild reach the stats
 * object only when flush runs.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ComponentBuilder {
    // configuration
    public final int id;
    public final ComponentStats stats;
    // next component id to assign
    public int count;
    // child specifications written by flush()
    private final List<ChildSpec> children;

    public ComponentBuilder(int id, int count) {
        this.children = new LinkedList<>();
        this.id = id;
        this.count = count;
        // The stats object is fetched once by the builder's own id, and flush writes children into
        // this same object.
        this.stats = ComponentStats.forId(id);
    }

    public ComponentBuilder(int id) {
        // Ids start right after the builder's own id: for id 40262 the first added element gets
        // 40263.
        this(id, id + 1);
    }

    // each interface script lays out its components in one of these; the engine calls it
    public void build() {
    }

    public void buildGrid() {
    }

    // adds a child to be written on the next flush()

    public void addChild(ChildSpec cs) {
        this.children.add(cs);
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    // flush children
    public ComponentStats flush() {
        int childIndex;

        // The child count is set from the list's current size before any child is written.
        this.stats.setChildCount(this.children.size());
        childIndex = 0;

        // childIndex advances with the iterator, so children land at indices 0 to size-1 in the
        // order addChild received them.
        for (Iterator<ChildSpec> iterator = this.children.iterator(); iterator.hasNext(); ++childIndex) {
            ChildSpec cs = iterator.next();
            this.stats.setChild(childIndex, cs.getKind(), cs.getValueA(), cs.getValueB());
        }

        return this.stats;
    }

    public PlacedElement addSpacer(int width) {
        int componentId = this.count++;
        ComponentStats.addSpacer(componentId, width);
        return new PlacedElement(this, componentId);
    }

    public PlacedElement addBox(int width, int height, int color, boolean filled, final int opacity, final int borderThickness) {
        int componentId = this.count++;
        ComponentStats.addBox(componentId, opacity, color, filled, width, height, borderThickness);
        return new PlacedElement(this, componentId);
    }


    public PlacedElement addLabel(final int space, int font, int color, int opacity, int shadow, int lines, int maxWidth, String text) {
        int componentId = this.count++;
        ComponentStats.addLabel(componentId, space, shadow, color, opacity, font, lines, maxWidth, text, true);
        return new PlacedElement(this, componentId);
    }

    // uses three component ids: the button, its secondary component and one for the link
    public PlacedElement addButton(final String text, int width, int height, int active, int page) {
        int componentId = this.count++;
        // With count at 40264, the button gets 40264 and the secondary gets 40265. linkSecondary
        // then takes 40266 for the link, leaving count at 40267.
        int secondaryId = this.count; 
        ComponentStats.addButton(componentId, active, page, secondaryId, width, text);
        ++this.count;
        return this.linkSecondary(new PlacedElement(this, componentId), secondaryId, height);
    }

    /**
     * Registers the secondary component with the button's height value and the next free id. It
     * then wraps the element in a LinkedElement that carries the secondary id.
     */
    private PlacedElement linkSecondary(final PlacedElement e, int secondaryId, int value) {
        ComponentStats.addSecondary(secondaryId, value, this.count++);
        return new LinkedElement(e, secondaryId);
    }

    public PlacedElement addSprite(int sprite, String text, int config, int type, int width, int height) {
        // Reads count first and increments after registration, which gives the same id as the
        // post-increment in the other add methods.
        int componentId = this.count;
        ComponentStats.addSprite(componentId, sprite, text, config, type, width, height);
        ++this.count;
        return new PlacedElement(this, componentId);
    }

    public PlacedElement addTextLine(final String text, int textSize, int color, int textPosition, boolean override, boolean shadow) {
        int componentId = this.count;
        ComponentStats.addTextLine(componentId, textSize, text, color, textPosition, override, shadow);
        ++this.count;
        return new PlacedElement(this, componentId);
    }

    public PlacedElement addTitle(final String text, int color, int textPosition, boolean override, boolean shadow) {
        // Text size is fixed at 0, and the other arguments pass through in the same order.
        return addTextLine(text, 0, color, textPosition, override, shadow);
    }

    public PlacedElement addRect(final int height, final int thickness, final int width, final int border, final int alpha, final int color, final int strokeColor, final int strokeWidth, final int size) {
        int componentId = this.count;
        ComponentStats.addRect(componentId, width, border, color, strokeColor, alpha, height, thickness, strokeWidth, size);
        ++this.count;
        return new PlacedElement(this, componentId);
    }



    public PlacedElement addRectSimple(final int height, final int width, final int border, final int alpha, final int color, final int strokeColor,  final int strokeWidth) {
        // Thickness is fixed at 5 and size at 0, while addRectFull lets the caller set size.
        return addRect(height, 5, width, border, alpha, color, strokeColor, strokeWidth, 0);
    }

    public PlacedElement addRectFull(final int height, final int width, final int border, final int alpha, final int color, final int strokeColor, final int strokeWidth, final int size) {
        return addRect(height, 5, width, border, alpha, color, strokeColor, strokeWidth, size);
    }

}
