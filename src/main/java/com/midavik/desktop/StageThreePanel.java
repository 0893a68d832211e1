/*
 * Swing side panel for one of two plugins, chosen by id: "xptracker" gets a skill selector, XP
 * figures, a progress bar, a session reset and overlay settings, and any other id gets a tagged
 * inventory list. Each control writes through save(), which stores the setting and calls
 * service.configure() so StageThree rereads it. A 500 ms Swing timer, running only while the panel
 * is on screen, calls refresh(), which shows the service status or plugin failure and the XP view
 * or inventory snapshot. With a null service the panel shows placeholders.
 */
package com.midavik.desktop;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.Timer;
import javax.swing.plaf.basic.BasicButtonUI;

final class StageThreePanel extends JPanel {
   private final StageThree service;
   private final Settings settings;
   private final String id;
   private final JLabel state = new JLabel();
   private final JLabel xp = new JLabel();
   private final JLabel gained = new JLabel();
   private final JLabel rate = new JLabel();
   private final JLabel remaining = new JLabel();
   /**
    * Range 0 to 1000 so the bar moves in tenths of a percent.
    */
   private final JProgressBar progress = new JProgressBar(0, 1000);
   private final Timer timer;
   private final JComboBox<String> skills = new JComboBox<>(XpTracker.NAMES);
   private final DefaultListModel<String> items = new DefaultListModel<>();
   private final JList<String> list;
   /**
    * Item id per slot for the rows shown; -1 marks an empty slot or a list with no item rows, and
    * both the renderer and the tag button read it.
    */
   private int[] itemIds;
   /**
    * Last status-and-contents string that refresh rebuilt the list from.
    */
   private String inventoryKey;
   private final JComboBox<String> tag;

   StageThreePanel(String id, Settings settings, StageThree service) {
      this.list = new JList<>(this.items);
      this.itemIds = new int[28];
      this.inventoryKey = "";
      // The chosen name is stored as the value of "tag.<itemId>", and the renderer colours rows by
      // these exact strings.
      this.tag = new JComboBox<>(new String[]{"None", "Melee", "Ranged", "Magic", "Supplies"});
      this.id = id;
      this.settings = settings;
      this.service = service;
      this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      this.setBackground(DesktopPanel.BG);
      this.setBorder(BorderFactory.createEmptyBorder(10, 9, 10, 9));
      this.addText(this.state);
      this.state.setText("Waiting for native client");
      if (id.equals("xptracker")) {
         this.xpPanel();
      } else {
         this.inventoryPanel();
      }

      // Created here but started only in addNotify, so a panel that is not displayed does not
      // poll.
      this.timer = new Timer(500, (event) -> {
         this.refresh();
      });
      // Fills the labels once so they are not blank until the first timer tick.
      this.refresh();
      PanelDesign.metric(this.gained);
      PanelDesign.metric(this.rate);
      PanelDesign.form(this, "Skill progress", "Show XP overlay", "Overlay settings");
   }

   private void addText(JLabel label) {
      label.setForeground(DesktopPanel.TEXT);
      label.setAlignmentX(LEFT_ALIGNMENT);
      label.setBorder(BorderFactory.createEmptyBorder(6, 0, 6, 0));
      this.add(label);
   }

   private JLabel label(String text) {
      JLabel label = new JLabel(text);
      this.addText(label);
      return label;
   }

   /**
    * configure() is only called when the write succeeds; the error text stays until the next
    * refresh, which replaces it whenever a service exists.
    */
   private void save(String key, String value) {
      try {
         this.settings.set(key, value);
         if (this.service != null) {
            this.service.configure();
         }
      } catch (IOException e) {
         this.state.setText("Settings could not be saved");
      }

   }

   private void style(JComponent component) {
      component.setAlignmentX(LEFT_ALIGNMENT);
      component.setBackground(DesktopPanel.DARK);
      component.setForeground(DesktopPanel.TEXT);
      component.setMaximumSize(new Dimension(215, 30));
   }

   private JButton button(String text, Runnable action) {
      JButton button = new JButton(text);
      button.setUI(new BasicButtonUI());
      this.style(button);
      button.addActionListener((event) -> {
         action.run();
      });
      this.add(button);
      return button;
   }

   private void xpPanel() {
      this.style(this.skills);
      // Read with the same key, fallback and bounds as StageThree.configure, so the panel and the
      // overlay show the same skill.
      this.skills.setSelectedIndex(StageTwo.number(this.settings, "xp.skill", 0, 0, 24));
      this.skills.addActionListener((event) -> {
         this.save("xp.skill", Integer.toString(this.skills.getSelectedIndex()));
         // Refreshes at once so the labels switch skill without waiting for the timer.
         this.refresh();
      });
      this.add(this.skills);
      this.addText(this.xp);
      this.addText(this.gained);
      this.addText(this.rate);
      this.addText(this.remaining);
      this.style(this.progress);
      this.progress.setStringPainted(true);
      this.progress.setForeground(DesktopPanel.ACCENT);
      this.add(this.progress);
      this.label("Rate includes idle session time.");
      this.button("Reset session", () -> {
         if (this.service != null) {
            this.service.resetXp();
         }

      });
      JCheckBox overlay = new JCheckBox("Show XP overlay", this.settings.bool("xp.overlay", false));
      this.style(overlay);
      overlay.addActionListener((event) -> {
         this.save("xp.overlay", Boolean.toString(overlay.isSelected()));
      });
      this.add(overlay);
      this.label("Overlay placement");
      JComboBox<String> corner = new JComboBox<>(new String[]{"Top left", "Top right", "Bottom left", "Bottom right"});
      this.style(corner);
      corner.setSelectedIndex(StageTwo.number(this.settings, "xp.corner", 1, 0, 3));
      corner.addActionListener((event) -> {
         this.save("xp.corner", Integer.toString(corner.getSelectedIndex()));
      });
      this.add(corner);
      this.spinner("Horizontal inset", "xp.x", 12, 0, 2000);
      this.spinner("Vertical inset", "xp.y", 80, 0, 2000);
      this.spinner("Scale %", "xp.scale", 100, 75, 200);
      this.spinner("Opacity %", "xp.opacity", 85, 20, 100);
   }

   private void spinner(String text, String key, int fallback, int min, int max) {
      JPanel row = new JPanel(new BorderLayout());
      row.setBackground(DesktopPanel.BG);
      row.setMaximumSize(new Dimension(215, 32));
      JLabel label = new JLabel(text);
      label.setForeground(DesktopPanel.TEXT);
      row.add(label, BorderLayout.CENTER);
      // Initial value uses the same bounds as StageThree.configure, and the model keeps the
      // spinner inside them.
      JSpinner spinner = new JSpinner(new SpinnerNumberModel(StageTwo.number(this.settings, key, fallback, min, max), min, max, 1));
      spinner.setPreferredSize(new Dimension(64, 28));
      // Every step saves and reconfigures, which also cancels and reschedules the drain task.
      spinner.addChangeListener((event) -> {
         this.save(key, spinner.getValue().toString());
      });
      row.add(spinner, BorderLayout.EAST);
      row.setAlignmentX(LEFT_ALIGNMENT);
      this.add(row);
   }

   private void inventoryPanel() {
      this.label("Live inventory · sidebar tags");
      this.label("Native slot highlights unavailable.");
      this.list.setBackground(DesktopPanel.DARK);
      this.list.setForeground(DesktopPanel.TEXT);
      this.list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      this.list.setCellRenderer(new DefaultListCellRenderer() {
         public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focused) {
            Component component = super.getListCellRendererComponent(list, value, index, selected, focused);
            // Selected rows keep the look-and-feel colour; an empty slot looks up "tag.-1".
            if (!selected && index >= 0 && index < StageThreePanel.this.itemIds.length) {
               String tag = StageThreePanel.this.settings.get("tag." + StageThreePanel.this.itemIds[index], "None");
               component.setForeground(tag.equals("Magic") ? new Color(140, 170, 255) : (tag.equals("Ranged") ? new Color(140, 220, 140) : (tag.equals("Melee") ? new Color(245, 145, 130) : (tag.equals("Supplies") ? new Color(245, 210, 120) : DesktopPanel.TEXT))));
            }

            return component;
         }
      });
      JScrollPane pane = new JScrollPane(this.list);
      pane.setAlignmentX(LEFT_ALIGNMENT);
      pane.setPreferredSize(new Dimension(210, 260));
      pane.setMaximumSize(new Dimension(215, 360));
      this.add(pane);
      this.style(this.tag);
      this.add(this.tag);
      this.button("Tag selected item", () -> {
         int selected = this.list.getSelectedIndex();
         // Empty slots and the single "Inventory unavailable" row have id -1, so only real items
         // can be tagged.
         if (selected >= 0 && selected < 28 && this.itemIds[selected] >= 0) {
            this.save("tag." + this.itemIds[selected], this.tag.getSelectedItem().toString());
            // The refresh key includes each slot's tag, so the list is rebuilt showing the new
            // tag.
            this.refresh();
         }
      });
   }

   private void refresh() {
      if (this.service == null) {
         this.state.setText("Waiting for game data");
         this.xp.setText("Level — · XP —");
         this.gained.setText("Gained: —");
         this.rate.setText("XP/hour: —");
         this.remaining.setText("Next level: —");
         this.progress.setString("Waiting");
      } else {
         String failure = this.service.failure(this.id);
         // A recorded plugin failure takes precedence over the service status.
         this.state.setText(failure == null ? this.service.status() : "Plugin stopped: " + failure);
         this.state.setToolTipText(this.state.getText());
         if (this.id.equals("xptracker")) {
            XpTracker.View view = this.service.xp.view();
            int skill = this.skills.getSelectedIndex();
            this.xp.setText(view.ready ? String.format(Locale.ROOT, "Level %d · %,d XP", view.level(skill), view.xp(skill)) : "XP: waiting for game data");
            this.gained.setText(view.ready ? String.format(Locale.ROOT, "Gained: %,d XP", view.gained(skill)) : "Gained: —");
            this.rate.setText(view.ready ? String.format(Locale.ROOT, "XP/hour: %,.0f", view.rate(skill)) : "XP/hour: —");
            this.remaining.setText(view.ready ? String.format(Locale.ROOT, "To next level: %,d", view.remaining(skill)) : "To next level: —");
            // Example: progress 0.4567 sets the bar to 456 and labels it "45.7%".
            this.progress.setValue(view.ready ? (int)(view.progress(skill) * 1000.0D) : 0);
            this.progress.setString(view.ready ? String.format(Locale.ROOT, "%.1f%%", view.progress(skill) * 100.0D) : "Waiting");
         } else {
            ClientEvents.Snapshot snapshot = this.service.inventory.snapshot();
            int selected = this.list.getSelectedIndex();
            String entries = "";

            for(int slot = 0; slot < snapshot.slots(); ++slot) {
               // Each slot adds "|id:quantity:tag", for example "|42:3:None", so any change to
               // items, counts or tags alters the key.
               entries = entries + '|' + snapshot.item(slot) + ':' + snapshot.quantity(slot) + ':' + this.settings.get("tag." + snapshot.item(slot), "None");
            }

            // The list is only rebuilt when the status, contents or tags change.
            String key = snapshot.status + entries;
            if (!key.equals(this.inventoryKey)) {
               this.inventoryKey = key;
               this.items.clear();
               Arrays.fill(this.itemIds, -1);
               // Not logged in or not exactly 28 slots: the ids stay -1 and returning here skips
               // restoring the selection.
               if (!snapshot.loggedIn || snapshot.slots() != 28) {
                  this.items.addElement("Inventory unavailable");
                  return;
               }

               for(int slot = 0; slot < 28; ++slot) {
                  this.itemIds[slot] = snapshot.item(slot);
                  String tag = this.settings.get("tag." + this.itemIds[slot], "None");
                  // Example: slot index 0 holding item 42, quantity 1500, tagged Melee, shows "1 ·
                  // #42 × 1,500 · Melee".
                  this.items.addElement(this.itemIds[slot] < 0 ? slot + 1 + " · Empty" : String.format(Locale.ROOT, "%d · #%d × %,d%s", slot + 1, this.itemIds[slot], snapshot.quantity(slot), tag.equals("None") ? "" : " · " + tag));
               }

               if (selected >= 0) {
                  // Clearing the model dropped the selection, so the previous row index is
                  // reselected.
                  this.list.setSelectedIndex(selected);
               }
            }
         }
      }

   }

   public void addNotify() {
      super.addNotify();
      // Polling starts when the panel joins a displayed hierarchy and stops in removeNotify when
      // it leaves.
      this.timer.start();
   }

   public void removeNotify() {
      this.timer.stop();
      super.removeNotify();
   }
}
