/*
 * Lays out a pets panel under component id 40262. build calls the inherited add methods in a fixed
 * sequence and passes each result a pair of numbers through place. Because ids are handed out
 * sequentially, inserting, removing or reordering a call shifts the ids of every later element.
 * Each addButton consumes three ids rather than one.
 */
package unnamed;

public final class PetInterface extends ComponentBuilder {

    public PetInterface() {
        super(40262);
    }

    @Override
    public void build() {
        addSpacer(702).place(14, 17);
        // The first spacer took 40263, so this button starts at 40264 and uses 40264 through
        // 40266.
        addButton("Close Window", 300, 301, 3, 0).place(475, 30);
        addSprite(1038, "Pets", 28646, 1, 68, 20).place(99, 30);
        addSprite(1037, "Pet Info", 28647, 1, 68, 20).place(25, 30);

        // addTitle's second parameter is color and its third is textPosition, so 0 and 0xFFB000
        // land in those parameters in that order.
        addTitle("Pet Info", 0, 0xFFB000, true, true).place(58, 35);
        addTitle("Pets", 0, 0x695F28, true, true).place(128, 35);

        addSpacer(30).place(20, 80);
        addSpacer(484).place(205, 55);
        addSpacer(484).place(205, 140);
        addSpacer(484).place(205, 207);
        addSpacer(486).place(210, 260);
        addSpacer(486).place(298, 260);

        addTitle("Pet Statistics", 2, 0xFFB000, false, true).place(65, 65);
        // addTextLine takes textSize first, so 157 is the size, 1 the color and 0xFFB000 the
        // position.
        addTextLine("None", 157, 1, 0xFFB000, true, true).place(273, 62);
        addButton("Recall pet", 2, 3, 1, 0).place(250, 275);
        addButton("Feed pet", 2, 3, 1, 0).place(380, 275);
        addTitle("Recall", 2, 0xFFB000, false, true).place(265, 284);
        addTitle("Feed", 2, 0xFFB000, false, true).place(400, 284);
        addSpacer(488).place(220, 230);
        addBox(254, 12, 255, true, 170, 0x540).place(224, 234);
        addTitle("Exp: 0/0", 0, 0xFFB000, true, true).place(350, 234);
        addSpacer(120).place(273, 85);
        addBox(148, 12, 0xFF0000, true, 170, 0).place(278, 89);
        addBox(148, 12, 0x00FF00, true, 120, 0x53F).place(278, 89);
        addTitle("HP: 0/0", 0, 0xFFB000, true, true).place(352, 89);

        addTitle("Level: 0", 1, 0xFFB000, false, true).place(80,  100);

        addTitle("Hitpoints: 0", 1, 0xFFB000, false, true).place(30, 125);
        addTitle("Strength: 0", 1, 0xFFB000, false, true).place(30, 140);
        addTitle("Magic: 0", 1, 0xFFB000, false, true).place(30, 155);
        addTitle("Range: 0", 1, 0xFFB000, false, true).place(30, 170);
        addTitle("Stat points: 0", 1, 0xFFB000, false, true).place(30, 300);

        addButton("Level-up Hitpoints", 295, 296, 1, 0).place(120, 125);
        addButton("Level-up Strength", 295, 296, 1, 0).place(120, 140);
        addButton("Level-up Magic", 295, 296, 1, 0).place(120, 155);
        addButton("Level-up Range", 295, 296, 1, 0).place(120, 170);
        addRectFull(0, 84, 178, 1000, 0, 0, 0, 0x53E).place(310, 130);
        addLabel(84, -1, 8100, 1, 85, 40, 40, "Toggle 70% Taunt").place(442, 73);
        addSpacer(1201).place(444, 75);

    }

}
