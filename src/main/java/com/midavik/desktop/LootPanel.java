/*
 * Polls a loot receiver every 500 ms and, only when its revision number has moved, rebuilds the
 * whole panel: a summary card with the source count and receiver status, then either an
 * empty-state card or one card per ledger record listing item ids and counts, then a closing note.
 * With no stage the receiver is null and placeholder text is built once.
 */
package com.midavik.desktop;

import com.midavik.loot.LootLedger;

import java.awt.Font;
import java.util.Locale;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.Timer;

/** Shows confirmed reward records; prices are not included. */
final class LootPanel extends JPanel {
    private final LootReceiver receiver;
    private final Timer timer;
    /**
     * Starts at -1 so the first refresh always builds, since a receiver's revision and the
     * no-receiver value are at least 0.
     */
    private long revision = -1;

    LootPanel(StageThree stage) {
        this.receiver = stage == null ? null : stage.loot;
        PanelDesign.setup(this);
        timer = new Timer(500, event -> refresh());
        refresh();
    }

    private void refresh() {
        long current = receiver == null ? 0 : receiver.revision();
        if (current == revision) return;
        revision = current;
        // Children are rebuilt from scratch, which is why revalidate and repaint run at the end.
        removeAll();
        LootLedger.View view = receiver == null ? null : receiver.view();
        PanelDesign.Card summary = PanelDesign.card("Session overview");
        JLabel count = PanelDesign.label(view == null ? "Waiting for rewards"
                : view.records.size() + " reward sources");
        PanelDesign.metric(count);
        summary.add(count);
        summary.add(PanelDesign.note(receiver == null ? "Loot receiver unavailable" : receiver.status()));
        PanelDesign.add(this, summary);
        if (view == null || view.records.isEmpty()) {
            PanelDesign.Card empty = PanelDesign.card("Your next reward starts here");
            empty.add(PanelDesign.note("Confirmed loot will appear as you play. No rewards have been recorded in this session."));
            PanelDesign.add(this, empty);
        } else {
            for (LootLedger.Record row : view.records) {
                PanelDesign.Card source = PanelDesign.card("");
                JLabel name = PanelDesign.label(row.name);
                name.setFont(PanelDesign.FONT.deriveFont(Font.BOLD, 14f));
                source.add(name);
                source.add(PanelDesign.note(row.encounters + " reward events · "
                        + (row.kind.equals("NPC_KILL") ? "NPC #" : "Activity #") + row.npcId));
                StringBuilder items = new StringBuilder();
                for (Map.Entry<?, ?> item : row.items.entrySet()) {
                    items.append("Item #").append(item.getKey()).append("   × ")
                            .append(String.format(Locale.ROOT, "%,d", item.getValue())).append('\n');
                }
                JTextArea lines = PanelDesign.note(items.toString().trim());
                // One text row per item, at least one so an empty item map still takes a row.
                lines.setRows(Math.max(1, row.items.size()));
                source.add(lines);
                PanelDesign.add(this, source);
            }
        }
        PanelDesign.Card about = PanelDesign.card("About these rewards");
        about.add(PanelDesign.note("Counts are reward events, not kills. Tracks supported NPC grants, "
                + "Vorkath milestones, Barrows and Chambers claims. Prices are not included."));
        PanelDesign.add(this, about);
        ModernStyle.apply(this);
        revalidate();
        repaint();
    }

    /**
     * Polling runs only while the panel is displayable.
     */
    @Override public void addNotify() { super.addNotify(); timer.start(); }
    @Override public void removeNotify() { timer.stop(); super.removeNotify(); }
}
