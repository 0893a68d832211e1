/*
 * Shows the 28 inventory slots of the latest client snapshot as a 7×4 grid of custom-painted
 * buttons, and lets the user pick a slot and save or remove its tag. A Swing timer and each search
 * edit call refresh. Refresh pulls a snapshot, drops a selection whose slot changed, and redraws
 * only when a signature of the visible state differs from the last one. Slot clicks go through
 * select and the two buttons through save, which rechecks the slot against a fresh snapshot before
 * writing through InventoryTagStore.
 */
package com.midavik.desktop;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicButtonUI;

/** Live inventory grid for viewing and setting per-item tags. */
final class InventoryTagPanel extends JPanel {
    /**
     * Order sets the combo box entries; "None" is also the fallback for unset or unknown stored
     * values.
     */
    private static final String[] TAGS = {"None", "Melee", "Ranged", "Magic", "Supplies"};

    private final Settings settings;
    private final Supplier<ClientEvents.Snapshot> source;
    private final JLabel status = new JLabel();
    private final JLabel selectedName = new JLabel("Select an item");
    private final JLabel details = new JLabel(" ");
    private final JTextField search = new JTextField();
    private final JComboBox<String> category = new JComboBox<>(TAGS);
    private final JButton apply = new JButton("Save tag");
    private final JButton clear = new JButton("Remove tag");
    /**
     * One button per inventory slot; index i appears as slot i+1 in tooltips and is placed row by
     * row in the grid.
     */
    private final Slot[] slots = new Slot[28];
    private final Timer timer;
    /**
     * Snapshot used by the previous refresh; the next refresh compares against it to tell whether
     * the selected slot still holds the same item.
     */
    private ClientEvents.Snapshot shown = ClientEvents.Snapshot.unavailable(0, 0, "Waiting for inventory");
    private int selected = -1;
    /**
     * Signature of the state last drawn; setting it to "" forces the next refresh to redraw even
     * if nothing changed.
     */
    private String lastKey = "";

    InventoryTagPanel(Settings settings, Supplier<ClientEvents.Snapshot> source) {
        this.settings = settings;
        this.source = source;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBackground(DesktopPanel.BG);
        setBorder(BorderFactory.createEmptyBorder(10, 9, 10, 9));

        style(status);
        add(status);
        add(Box.createVerticalStrut(4));
        search.setToolTipText("Search item name, ID or tag; slots stay in their game positions");
        search.getAccessibleContext().setAccessibleName("Search inventory");
        style(search); search.setMaximumSize(new Dimension(215, 28)); add(search);
        add(Box.createVerticalStrut(4));

        JPanel grid = new JPanel(new GridLayout(7, 4, 3, 3));
        grid.setBackground(DesktopPanel.BG);
        grid.setAlignmentX(LEFT_ALIGNMENT);
        grid.setMaximumSize(new Dimension(215, 242));
        grid.setPreferredSize(new Dimension(215, 242));
        for (int i = 0; i < 28; i++) {
            int slot = i;
            slots[i] = new Slot();
            slots[i].addActionListener(event -> select(slot));
            grid.add(slots[i]);
        }
        add(grid);

        add(Box.createVerticalStrut(8));
        style(selectedName);
        style(details);
        add(selectedName); add(details);
        add(Box.createVerticalStrut(6));
        style(category); category.setMaximumSize(new Dimension(215, 28)); add(category);

        JPanel actions = new JPanel(new GridLayout(1, 2, 4, 0));
        actions.setBackground(DesktopPanel.BG); actions.setAlignmentX(LEFT_ALIGNMENT);
        actions.setMaximumSize(new Dimension(215, 30));
        for (JButton button : new JButton[]{apply, clear}) {
            button.setUI(new BasicButtonUI()); button.setFont(new Font("SansSerif", Font.PLAIN, 11)); style(button); actions.add(button);
        }
        add(Box.createVerticalStrut(6)); add(actions);
        apply.addActionListener(event -> save((String) category.getSelectedItem()));
        clear.addActionListener(event -> save("None"));
        add(Box.createVerticalStrut(4));
        addLabel("Sidebar tags · every copy of an ID.");

        search.getDocument().addDocumentListener(new DocumentListener() {
            @Override public void insertUpdate(DocumentEvent event) {
                refresh();
            }

            @Override public void removeUpdate(DocumentEvent event) {
                refresh();
            }

            @Override public void changedUpdate(DocumentEvent event) {
                refresh();
            }
        });
        // Polls every 500 ms on the Swing event thread; addNotify and removeNotify start and stop
        // it.
        timer = new Timer(500, event -> refresh());
        refresh();
        PanelDesign.form(this, "Your inventory", "Select an item", "Item tag");
    }

    private void style(JComponent component) {
        component.setAlignmentX(LEFT_ALIGNMENT);
        component.setBackground(DesktopPanel.DARK);
        component.setForeground(DesktopPanel.TEXT);
    }

    private void addLabel(String text) {
        JLabel label = new JLabel(text);
        style(label); label.setFont(new Font("SansSerif", Font.PLAIN, 11)); add(label);
    }

    static Color color(String tag) {
        return tag.equals("Melee") ? new Color(245, 145, 130)
                : tag.equals("Ranged") ? new Color(140, 220, 140)
                : tag.equals("Magic") ? new Color(140, 170, 255)
                : tag.equals("Supplies") ? new Color(245, 210, 120) : new Color(95, 99, 108);
    }

    /**
     * Reads "tag.<id>" with "None" as default and maps values outside TAGS to "None", so a stored
     * "Archery" shows and filters as untagged.
     */
    private String tag(int item) {
        String value = settings.get("tag." + item, "None");
        return Arrays.asList(TAGS).contains(value) ? value : "None";
    }

    /**
     * Live means logged in, exactly 28 slots and a snapshot under two seconds old, e.g. one
     * stamped 2.5 s ago fails; the age is a nanoTime difference, which stays correct if the
     * counter wraps.
     */
    private boolean valid(ClientEvents.Snapshot s) {
        return s.loggedIn && s.slots() == 28 && System.nanoTime() - s.nanos < 2_000_000_000L;
    }

    void refresh() {
        ClientEvents.Snapshot current = source.get();
        boolean live = valid(current);
        String query = search.getText().trim().toLowerCase(Locale.ROOT);
        // Drops the selection when data goes stale, the epoch changes, or the selected slot now
        // holds a different item than in the previous snapshot, so a tag is not applied to
        // whatever moved into that slot.
        if (selected >= 0 && (!live || current.epoch != shown.epoch || current.item(selected) != shown.item(selected))) {
            selected = -1;
        }
        // Covers live flag, selection, query, epoch and, when live, each slot's id, quantity, name
        // and stored tag, so a changed tag in settings also triggers a redraw.
        StringBuilder signature = new StringBuilder()
                .append(live ? "live" : "unavailable").append('|').append(selected)
                .append('|').append(query).append('|').append(current.epoch);
        if (live) {
            for (int i = 0; i < 28; i++) {
                signature.append('|').append(current.item(i)).append(':')
                        .append(current.quantity(i)).append(':')
                        .append(current.itemName(i)).append(':').append(tag(current.item(i)));
            }
        }
        // Updated before the early return so the next selection check always compares with the
        // latest snapshot.
        shown = current;
        String key = signature.toString();
        if (key.equals(lastKey)) {
            return;
        }
        lastKey = key;
        status.setText(live ? "Live · 28 inventory slots" : "Waiting for live inventory");
        status.setToolTipText(current.status);
        for (int i = 0; i < 28; i++) {
            Slot slot = slots[i];
            int item = live ? current.item(i) : -1;
            String label = item >= 0 ? current.itemName(i) : "Empty";
            String tag = item >= 0 ? tag(item) : "None";
            // A slot is enabled only if it holds an item and its lowercase "name id tag" text
            // contains the query; e.g. "ranged" keeps slots tagged Ranged. Non-matching slots are
            // greyed but keep their grid position.
            boolean visible = item >= 0 && (query.isEmpty() || (label + " " + item + " " + tag).toLowerCase(Locale.ROOT).contains(query));
            // Grouping commas under Locale.ROOT, e.g. 1234567 becomes "1,234,567".
            slot.label = item >= 0 ? label : ""; slot.quantity = item >= 0 ? String.format(Locale.ROOT, "%,d", current.quantity(i)) : "";
            slot.tint = color(tag); slot.chosen = i == selected; slot.setEnabled(visible);
            slot.setToolTipText(item >= 0 ? label + " · #" + item + " · " + slot.quantity + " · " + tag : "Slot " + (i + 1) + " · Empty");
            slot.getAccessibleContext().setAccessibleName("Slot " + (i + 1) + " " + label + " " + slot.quantity + " " + tag);
            slot.repaint();
        }
        boolean actionable = selected >= 0 && live;
        apply.setEnabled(actionable); clear.setEnabled(actionable); category.setEnabled(actionable);
        selectedName.setText(actionable ? current.itemName(selected) : "Select an item");
        selectedName.setToolTipText(actionable ? current.itemName(selected) : null);
        details.setText(actionable ? "#" + current.item(selected) + " · slot "
                + (selected + 1) + " · " + String.format(Locale.ROOT, "%,d", current.quantity(selected)) : " ");
    }

    /**
     * Refreshes first so enabled state and shown reflect the current snapshot; only an enabled
     * slot in live data becomes selected, the combo box jumps to its stored tag, and clearing
     * lastKey forces the highlight and details to redraw.
     */
    private void select(int index) {
        refresh();
        if (valid(shown) && slots[index].isEnabled()) {
            selected = index;
            category.setSelectedItem(tag(shown.item(index)));
            lastKey = ""; refresh();
        }
    }

    /**
     * Rechecks the selection against a fresh snapshot, as refresh does; if the slot emptied or
     * changed, the selection is dropped and nothing is written.
     */
    private void save(String nextTag) {
        ClientEvents.Snapshot current = source.get();
        if (selected < 0 || !valid(current) || current.epoch != shown.epoch || current.item(selected) != shown.item(selected)) {
            selected = -1; refresh(); return;
        }
        try {
            // The tag is keyed by item id, so every slot holding that id shows it.
            InventoryTagStore.save(settings, current.item(selected), current.itemName(selected), nextTag);
            category.setSelectedItem(nextTag); lastKey = ""; refresh();
        } catch (IOException failed) {
            status.setText("Could not save tag");
        }
    }

    /**
     * The timer runs only while the panel is displayable, so a removed panel stops polling the
     * supplier.
     */
    @Override public void addNotify() {
        super.addNotify(); timer.start();
    }

    @Override public void removeNotify() {
        timer.stop(); super.removeNotify();
    }

    /**
     * Button drawn entirely in paintComponent from the fields refresh sets; the constructor
     * removes the default button look.
     */
    private static final class Slot extends JButton {
        private static final Font FONT = new Font("SansSerif", Font.PLAIN, 10);
        String label = "";
        String quantity = "";
        Color tint = InventoryTagPanel.color("None");
        boolean chosen;

        Slot() {
            setUI(new BasicButtonUI());
            setBorder(BorderFactory.createEmptyBorder());
            setContentAreaFilled(false); setFocusPainted(false);
            setMargin(new Insets(1, 1, 1, 1));
        }

        @Override protected void paintComponent(Graphics graphics) {
            // Paints on a copy disposed in finally so colour and font changes do not leak to other
            // painting.
            Graphics2D d = (Graphics2D) graphics.create();
            try {
                int w = getWidth();
                int h = getHeight();
                // Selected slots get a lighter fill; the 2-pixel bar near the bottom shows the tag
                // colour, or grey when the slot is disabled.
                d.setColor(chosen ? new Color(57, 62, 72) : DesktopPanel.DARK);
                d.fillRoundRect(0, 0, w, h, 6, 6);
                d.setColor(isEnabled() ? tint : new Color(61, 64, 70));
                d.fillRect(3, h - 5, w - 6, 2);
                if (chosen || hasFocus()) {
                    d.setColor(DesktopPanel.ACCENT);
                    d.drawRoundRect(0, 0, w - 1, h - 1, 6, 6);
                }
                d.setFont(FONT); d.setColor(isEnabled() ? DesktopPanel.TEXT : new Color(100, 104, 110));
                FontMetrics metrics = d.getFontMetrics();
                String text = label;
                // Drops trailing characters until the name fits the width minus 4 px padding per
                // side; if anything was cut, the last kept character becomes an ellipsis, e.g.
                // "Dragon scimitar" might draw as "Dragon sc…".
                while (text.length() > 0 && metrics.stringWidth(text) > w - 8) {
                    text = text.substring(0, text.length() - 1);
                }
                if (!text.equals(label) && text.length() > 1) {
                    text = text.substring(0, text.length() - 1) + "…";
                }
                d.drawString(text, 4, 12);
                text = quantity;
                // Quantity is cut to fit the same way but without an ellipsis.
                while (text.length() > 0 && metrics.stringWidth(text) > w - 8) {
                    text = text.substring(0, text.length() - 1);
                }
                d.drawString(text, 4, 22);
            } finally {
                d.dispose();
            }
        }
    }
}
