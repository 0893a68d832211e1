// Stands in for the game engine's interface component linked to a secondary component.
package unnamed;

public class LinkedElement extends PlacedElement {
    public final int secondaryId;

    public LinkedElement(PlacedElement element, int secondaryId) {
        super(element.builder, element.id);
        this.secondaryId = secondaryId;
    }
}
