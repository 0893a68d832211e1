package com.midavik.desktop;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

/** Inventory tags page: the live inventory grid and the saved tag list, one at a time. */
final class InventoryTagPages extends JPanel {
    InventoryTagPages(Settings settings, Supplier<ClientEvents.Snapshot> source) {
        super(new BorderLayout());
        setBackground(DesktopPanel.BG);
        JScrollPane live = new JScrollPane(new PanelDesign.WidthView(new InventoryTagPanel(settings, source)));
        live.setBorder(null); live.getViewport().setBackground(DesktopPanel.BG);
        live.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        live.getVerticalScrollBar().setUnitIncrement(18);
        JPanel tabs = new JPanel(new GridLayout(1, 2, 4, 0));
        tabs.setBackground(DesktopPanel.BG); tabs.setBorder(BorderFactory.createEmptyBorder(0, 9, 0, 9));
        ButtonGroup group = new ButtonGroup();
        for (String name : new String[] {"Your inventory", "Saved tags"}) {
            JToggleButton tab = new JToggleButton(name, name.startsWith("Your"));
            tab.addActionListener(e -> {
                if (getComponentCount() > 1) remove(1);
                add(name.startsWith("Your") ? live : new SavedInventoryTagsPanel(settings, source), BorderLayout.CENTER);
                revalidate(); repaint();
            });
            group.add(tab); tabs.add(tab);
        }
        add(tabs, BorderLayout.NORTH); add(live, BorderLayout.CENTER);
        ModernStyle.apply(tabs);
    }
}
