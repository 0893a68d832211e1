/*
 * Swing panel for browsing and editing saved inventory tags. A search field filters entries read
 * from InventoryTagStore, the list colours each entry by its tag, and a combo box with two buttons
 * writes either the chosen tag or "None" for the selected entry. reload is the central step: it
 * re-reads the store with a fresh snapshot from source and the current search text, restores the
 * previous selection by id, and calls selection. selection then syncs the detail label, the combo
 * box and which controls are enabled. After a successful save, reload runs so the list shows the
 * stored state.
 */
package com.midavik.desktop;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.IOException;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.plaf.basic.BasicButtonUI;

final class SavedInventoryTagsPanel extends JPanel {
    private final JTextField search = new JTextField();
    private final DefaultListModel<InventoryTagStore.Entry> model = new DefaultListModel<>();
    private final JList<InventoryTagStore.Entry> list = new JList<>(model);
    private final JLabel status = new JLabel();
    private final JLabel detail = new JLabel("Select a saved tag");
    private final JComboBox<String> category = new JComboBox<>(InventoryTagStore.TAGS);
    private final JButton apply = new JButton("Save tag");
    private final JButton remove = new JButton("Remove tag");
    /**
     * Both settings and source are passed to the store on every reload, and source.get() is called
     * each time, so each reload reads a new snapshot.
     */
    private final Settings settings;
    private final Supplier<ClientEvents.Snapshot> source;

    SavedInventoryTagsPanel(Settings settings, Supplier<ClientEvents.Snapshot> source) {
        this.settings = settings;
        this.source = source;
        setLayout(new BorderLayout(0, 8));
        setBackground(DesktopPanel.BG);
        setBorder(BorderFactory.createEmptyBorder(9, 9, 9, 9));
        JPanel head = new JPanel(new BorderLayout(0, 6));
        head.setOpaque(false);
        status.setForeground(DesktopPanel.TEXT);
        head.add(status, BorderLayout.NORTH);
        head.add(search, BorderLayout.SOUTH);
        add(head, BorderLayout.NORTH);

        search.setToolTipText("Search saved item name, ID or category");
        search.getAccessibleContext().setAccessibleName("Search saved tags");
        list.setBackground(DesktopPanel.DARK);
        list.setForeground(DesktopPanel.TEXT);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setFixedCellHeight(30);
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override public Component getListCellRendererComponent(JList<?> l, Object v, int i,
                    boolean s, boolean f) {
                Component c = super.getListCellRendererComponent(l, v, i, s, f);
                if (v instanceof InventoryTagStore.Entry) {
                    InventoryTagStore.Entry e = (InventoryTagStore.Entry) v;
                    // The tag colour is applied only to unselected rows, so the selection colours
                    // stay readable. The tooltip is set on the renderer itself, which is the
                    // component returned.
                    if (!s) c.setForeground(InventoryTagPanel.color(e.tag));
                    setToolTipText(e.toString());
                }
                return c;
            }
        });
        add(new JScrollPane(list), BorderLayout.CENTER);

        JPanel bottom = new JPanel();
        bottom.setLayout(new BoxLayout(bottom, BoxLayout.Y_AXIS));
        bottom.setOpaque(false);
        detail.setForeground(DesktopPanel.TEXT);
        bottom.add(detail); bottom.add(Box.createVerticalStrut(6));
        category.setMaximumSize(new Dimension(Integer.MAX_VALUE, 28));
        bottom.add(category); bottom.add(Box.createVerticalStrut(6));
        JPanel row = new JPanel(new GridLayout(1, 2, 4, 0));
        row.setOpaque(false);
        for (JButton b : new JButton[]{apply, remove}) {
            b.setUI(new BasicButtonUI()); b.setBackground(DesktopPanel.DARK); b.setForeground(DesktopPanel.TEXT);
            b.setFont(new Font("SansSerif", Font.PLAIN, 11)); row.add(b);
        }
        row.setMaximumSize(new Dimension(Integer.MAX_VALUE, 30)); bottom.add(row);
        bottom.add(Box.createVerticalStrut(6));
        JLabel local = new JLabel("Local profile · item not required");
        local.setForeground(DesktopPanel.TEXT); local.setFont(new Font("SansSerif", Font.PLAIN, 11));
        bottom.add(local);
        add(bottom, BorderLayout.SOUTH);

        // Every insert or removal in the search text triggers a full reload, so filtering is live.
        search.getDocument().addDocumentListener(DesktopPanel.listener(this::reload));
        // Adjusting events are skipped, so the controls update once when the selection settles.
        list.addListSelectionListener(e -> { if (!e.getValueIsAdjusting()) selection(); });
        apply.addActionListener(e -> save((String) category.getSelectedItem()));
        // Removing a tag writes "None" through the same save path as applying one.
        remove.addActionListener(e -> save("None"));
        // The first reload fills the list with nothing selected, so selection() starts with the
        // buttons and the combo box disabled.
        reload();
        head.setBorder(new ModernStyle.RoundedBorder(9, 8)); bottom.setBorder(new ModernStyle.RoundedBorder(10, 8));
        list.setFixedCellHeight(38);
    }

    private void selection() {
        InventoryTagStore.Entry selected = list.getSelectedValue();
        boolean enabled = selected != null;
        apply.setEnabled(enabled); remove.setEnabled(enabled); category.setEnabled(enabled);
        // For example, an entry with id 42 and name "Rope" shows "#42 · Rope".
        detail.setText(enabled ? "#" + selected.id + " · " + selected.name : "Select a saved tag");
        detail.setToolTipText(enabled ? selected.toString() : null);
        if (enabled) category.setSelectedItem(selected.tag);
    }

    private void reload() {
        // The selection is read before clearing, because model.clear() drops it.
        InventoryTagStore.Entry selected = list.getSelectedValue();
        model.clear();
        for (InventoryTagStore.Entry e : InventoryTagStore.read(settings, source.get(), search.getText())) model.addElement(e);
        // Example: five results with a non-blank search read "5 saved tags matching search".
        // Whitespace-only search text counts as no search for this label, but it is still passed
        // untrimmed to read.
        status.setText(model.size() + " saved tags"
                + (search.getText().trim().isEmpty() ? "" : " matching search"));
        // Entries are matched by id, so an entry re-read as a different object is still
        // reselected. If the id is gone, the list stays unselected and selection() disables the
        // controls.
        if (selected != null) for (int i = 0; i < model.size(); i++) if (model.get(i).id == selected.id) { list.setSelectedIndex(i); break; }
        selection();
    }

    private void save(String tag) {
        InventoryTagStore.Entry selected = list.getSelectedValue();
        // Clicks with no selected entry are ignored.
        if (selected == null) return;
        try {
            InventoryTagStore.save(settings, selected.id, selected.name, tag); reload();
        } catch (IOException e) { status.setText("Could not save; previous tags kept"); }
    }
}
