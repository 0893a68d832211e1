/*
 * Builds a page with two tab buttons above a center area, which holds either the scrollable live
 * inventory view or a freshly built saved-tags panel.
 */
package com.midavik.desktop;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** Inventory tags page: the live inventory grid or the saved tag list, switched by two tabs. */
final class InventoryTagPages extends JPanel {
    InventoryTagPages(Settings settings, Supplier<ClientEvents.Snapshot> source) {
        super(new BorderLayout());
        setBackground(DesktopPanel.BG);
        // The live view is built once and reused on every switch back to the Inventory tab.
        JScrollPane live = new JScrollPane(new PanelDesign.WidthView(new InventoryTagPanel(settings, source)));
        live.setBorder(null); live.getViewport().setBackground(DesktopPanel.BG);
        live.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        live.getVerticalScrollBar().setUnitIncrement(18);
        JPanel tabs = new JPanel(new GridLayout(1, 2, 4, 0));
        tabs.setBackground(DesktopPanel.BG); tabs.setBorder(BorderFactory.createEmptyBorder(0, 9, 4, 9));
        JButton inventory = new JButton("Inventory"), saved = new JButton("Saved tags");
        tabs.add(inventory); tabs.add(saved);
        // Each tab swaps out the child at index 1, the center; the tabs row is child 0.
        for (JButton tab : new JButton[] {inventory, saved}) tab.addActionListener(e -> {
            remove(1); // the saved list reloads each time it is shown
            add(tab == inventory ? live : new SavedInventoryTagsPanel(settings, source), BorderLayout.CENTER);
            revalidate(); repaint();
        });
        // The order matters: tabs become child 0 and live becomes child 1, which remove(1) relies
        // on.
        add(tabs, BorderLayout.NORTH); add(live, BorderLayout.CENTER);
    }
}
