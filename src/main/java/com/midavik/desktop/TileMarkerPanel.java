/*
 * Builds a scrollable column for tile markers: a button that runs the caller's addCurrent action,
 * a list of saved points, a remove button, a hidden import/export panel, and color, fill and range
 * controls. Every change is written to Settings first and then passed to service.configure when a
 * StageThree service exists. Without a service, settings still save but the mark button is
 * disabled. One status label reports the result of removals and setting saves. The list model is
 * filled from storage at construction and filled again after each import.
 */
package com.midavik.desktop;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.Scrollable;
import javax.swing.SpinnerNumberModel;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * Implementing Scrollable lets a surrounding scroll pane hold the panel at viewport width while
 * its height grows and scrolls.
 */
final class TileMarkerPanel extends JPanel implements Scrollable {
  @Override
  public Dimension getPreferredScrollableViewportSize() {
    // Asks for a 220x400 viewport; the two methods below scroll by 18 pixels per unit and 140
    // pixels per block.
    return new Dimension(220, 400);
  }

  @Override
  public int getScrollableUnitIncrement(
      Rectangle visible, int orientation, int direction) {
    return 18;
  }

  @Override
  public int getScrollableBlockIncrement(
      Rectangle visible, int orientation, int direction) {
    return 140;
  }

  @Override
  public boolean getScrollableTracksViewportWidth() {
    // Tracking the width makes wrapped text areas reflow at the visible width; not tracking the
    // height lets the content run past the viewport and scroll.
    return true;
  }

  @Override
  public boolean getScrollableTracksViewportHeight() {
    return false;
  }

  TileMarkerPanel(Settings settings, StageThree service, Runnable addCurrent) {
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    setBackground(DesktopPanel.BG);
    setBorder(BorderFactory.createEmptyBorder(12, 10, 12, 10));
    add(text("Stand on a tile, then mark it. Ctrl+Shift+M works while the game canvas has focus."));
    JButton add = button("Mark current tile");
    // The button's listener only runs addCurrent; nothing here adds the new point to the list
    // model.
    add.setEnabled(service != null);
    add.addActionListener(event -> addCurrent.run());
    add(add);
    add(text("Saved tiles \u00b7 maximum 256"));
    DefaultListModel<TileMarkers.Point> model = new DefaultListModel<>();
    for (TileMarkers.Point point : TileMarkers.load(settings)) model.addElement(point);
    JList<TileMarkers.Point> list = new JList<>(model);
    style(list);
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.setVisibleRowCount(5);
    JScrollPane scroller = new JScrollPane(list);
    scroller.setMaximumSize(new Dimension(215, 130));
    add(scroller);
    JLabel removalStatus = new JLabel(" ");
    style(removalStatus);
    JButton remove = button("Remove selected");
    remove.setEnabled(false);
    // Remove is enabled only while a row is selected; the null check in the listener still covers
    // a click after the selection clears.
    list.addListSelectionListener(event -> remove.setEnabled(list.getSelectedValue() != null));
    remove.addActionListener(
        event -> {
          TileMarkers.Point selected = list.getSelectedValue();
          if (selected == null) return;
          try {
            // Storage is updated first and the row is removed only after the write succeeds, so a
            // failed save leaves the list as it was.
            TileMarkers.remove(settings, selected);
            model.removeElement(selected);
            if (service != null) service.configure();
            removalStatus.setText("Marker removed.");
          } catch (IOException e) {
            removalStatus.setText("Save failed.");
          }
        });
    add(remove);
    JButton toggleTransfer = button("Import / export tiles");
    add(toggleTransfer);
    // Runs after a successful import: it clears the model, fills it again from Settings and
    // reconfigures the service.
    TileMarkerTransferPanel transfer =
        new TileMarkerTransferPanel(
            settings,
            () -> {
              model.clear();
              for (TileMarkers.Point point : TileMarkers.load(settings)) model.addElement(point);
              if (service != null) service.configure();
            });
    transfer.setVisible(false);
    add(transfer);
    toggleTransfer.addActionListener(
        event -> {
          transfer.setVisible(!transfer.isVisible());
          // Showing or hiding the transfer panel changes the column's height, so the layout is
          // recomputed before repainting.
          revalidate();
          repaint();
        });
    add(text("Marker color"));
    JComboBox<String> colors =
        new JComboBox<>(new String[] {"Cyan", "Gold", "Green", "Pink"});
    colors.setUI(new BasicComboBoxUI());
    style(colors);
    colors.setMaximumSize(new Dimension(215, 28));
    // The stored color index defaults to 2, the "Green" entry, within 0 to 3; the index string is
    // saved, not the name.
    colors.setSelectedIndex(StageTwo.number(settings, "tiles.color", 2, 0, 3));
    colors.addActionListener(
        event -> save(settings, service, removalStatus, "tiles.color", Integer.toString(colors.getSelectedIndex())));
    add(colors);
    JCheckBox fill = new JCheckBox("Soft fill", settings.bool("tiles.fill", true));
    style(fill);
    fill.addActionListener(event -> save(settings, service, removalStatus, "tiles.fill", Boolean.toString(fill.isSelected())));
    add(fill);
    add(text("Visible range (tiles)"));
    // Starts from the stored range or 12, bounded to 4 to 24 in steps of 1; each change saves the
    // number as text.
    JSpinner distance =
        new JSpinner(
            new SpinnerNumberModel(StageTwo.number(settings, "scene.distance", 12, 4, 24), 4, 24, 1));
    style(distance);
    distance.setMaximumSize(new Dimension(215, 28));
    distance.addChangeListener(
        event -> save(settings, service, removalStatus, "scene.distance", distance.getValue().toString()));
    add(distance);
    add(
        text(
            "Saved locally by world X/Y and plane. Shared with this client profile, across characters. Normal regions and software rendering only. Range is shared with NPC/Ground Items. Shift+right-click marking is not available."));
    add(removalStatus);
    PanelDesign.form(
        this,
        "Your markers",
        "Marker color",
        "Marker appearance");
  }

  /**
   * Each call overwrites the shared status label, so "Saved." can replace an earlier "Marker
   * removed.".
   */
  private static void save(
      Settings settings, StageThree service, JLabel status, String key, String value) {
    try {
      settings.set(key, value);
      if (service != null) service.configure();
      status.setText("Saved.");
    } catch (IOException e) {
      status.setText("Save failed.");
    }
  }

  private static JButton button(String text) {
    JButton button = new JButton(text);
    button.setUI(new BasicButtonUI());
    style(button);
    return button;
  }

  private static JTextArea text(String value) {
    JTextArea area = new JTextArea(value);
    style(area);
    area.setFont(new Font("SansSerif", Font.PLAIN, 12));
    area.setLineWrap(true);
    area.setWrapStyleWord(true);
    area.setEditable(false);
    area.setFocusable(false);
    // 23 columns sets the preferred width; with line wrap and a viewport-wide panel, the text
    // reflows to the actual width.
    area.setColumns(23);
    area.setBorder(BorderFactory.createEmptyBorder(6, 0, 6, 0));
    return area;
  }

  private static void style(JComponent component) {
    component.setAlignmentX(JComponent.LEFT_ALIGNMENT);
    component.setBackground(DesktopPanel.BG);
    component.setForeground(DesktopPanel.TEXT);
  }
}
