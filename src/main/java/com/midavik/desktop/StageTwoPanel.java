/*
 * Builds a Swing settings column for one of three screens chosen by the selection string:
 * screenshots, notifications, or, for any other value, the overlay controls. Each checkbox,
 * spinner and combo box writes its value through save, which stores it in Settings and then calls
 * configure on the StageTwo service so the change applies at once. A status label shows the
 * service's renderer text. A one-second Swing timer refreshes that label, and it runs only while
 * the panel is attached to a displayable hierarchy. When the service is null the panel shows a
 * single notice and builds nothing else.
 */
package com.midavik.desktop;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.Timer;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicComboBoxUI;

final class StageTwoPanel extends JPanel {
  private final Settings settings;
  private final StageTwo service;
  /**
   * Created only when a service exists and null otherwise, which is why addNotify and removeNotify
   * check it before use.
   */
  private Timer refresh;

  StageTwoPanel(String selection, Settings settings, StageTwo service) {
    this.settings = settings;
    this.service = service;
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    setBackground(DesktopPanel.BG);
    setBorder(BorderFactory.createEmptyBorder(10, 8, 10, 8));
    // Returning here leaves refresh null and skips the status label and the PanelDesign.form call.
    if (service == null) {
      add(label("Stage 2 service is unavailable."));
      return;
    }
    // selection is dereferenced only after the null-service check; any value other than
    // "screenshots" or "notifications" reaches the overlay branch.
    if (selection.equals("screenshots")) {
      add(
          description(
              "Capture the game only. PNG files stay in this test profile. Ctrl+Shift+S."));
      add(action("Save screenshot", service::requestScreenshot));
      add(option("Include overlays", "screenshots.overlays", true));
      add(
          action(
              "Open screenshots folder",
              () -> {
                try {
                  // The folder is created first so the open call has an existing directory; any
                  // exception, including one from a platform without desktop support, ends up in
                  // an error dialog.
                  Files.createDirectories(service.screenshotDirectory());
                  Desktop.getDesktop().open(service.screenshotDirectory().toFile());
                } catch (Exception e) {
                  error(e.getMessage());
                }
              }));
    } else if (selection.equals("notifications")) {
      add(
          description(
              "Local on-screen notices. Screenshot results and optional low-FPS alerts. No gameplay or idle detection."));
      add(
          action(
              "Send test notification",
              () -> service.notifyUser("Notification preview", "This is a test notification.", true)));
      add(option("Alert on sustained low FPS", "notify.lowfps", false));
      // number adds its own row to the panel, while option and action return components that the
      // caller adds; this spinner starts at the stored value or 20, within 5 to 45, in steps of 1.
      number("FPS threshold", "notify.threshold", 20, 5, 45, 1);
      add(
          description(
              "Alerts require five low samples; low-FPS alerts have a 30-second cooldown. Notices last five seconds."));
      add(
          action(
              "Recent notices",
              () ->
                  JOptionPane.showMessageDialog(
                      this,
                      service.history().isEmpty() ? "No notices yet." : service.history(),
                      "Local notifications",
                      JOptionPane.INFORMATION_MESSAGE)));
    } else {
      add(
          description(
              "FPS overlay on the game canvas. Clicks pass through. Position and size are saved automatically."));
      JComboBox<String> corner =
          new JComboBox<>(new String[] {"Top left", "Top right", "Bottom left", "Bottom right"});
      style(corner);
      // The Basic delegate paints the combo box using the colors set by style and by the renderer
      // below.
      corner.setUI(new BasicComboBoxUI());
      corner.setRenderer(
          new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(
                JList<?> list, Object value, int index, boolean selected, boolean focus) {
              Component component =
                  super.getListCellRendererComponent(list, value, index, selected, focus);
              // Selected rows get a lighter gray so the highlight stands out from the dark list
              // background.
              component.setBackground(
                  selected ? new Color(65, 65, 65) : DesktopPanel.DARK);
              component.setForeground(DesktopPanel.TEXT);
              return component;
            }
          });
      // The stored index is read with fallback 0 and bounds 0 and 3, the indexes of the four
      // entries.
      corner.setSelectedIndex(StageTwo.number(settings, "overlay.corner", 0, 0, 3));
      corner.setMaximumSize(new Dimension(218, 28));
      // The index is stored rather than the label, so the saved value is one of "0" to "3".
      corner.addActionListener(event -> save("overlay.corner", Integer.toString(corner.getSelectedIndex())));
      add(corner);
      number("Horizontal inset", "overlay.x", 12, 0, 2000, 4);
      number("Vertical inset", "overlay.y", 12, 0, 2000, 4);
      number("Scale %", "overlay.scale", 100, 75, 200, 5);
      number("Background opacity %", "overlay.opacity", 85, 20, 100, 5);
      add(option("Show heap memory", "overlay.heap", true));
      add(
          action(
              "Reset overlay position",
              () -> {
                // Each save writes and reconfigures separately, so the service is configured once
                // per key. setSelectedIndex(0) then brings the combo box in line with the stored
                // corner.
                save("overlay.corner", "0");
                save("overlay.x", "12");
                save("overlay.y", "12");
                corner.setSelectedIndex(0);
                PanelDesign.resetOverlayInputs(this);
              }));
      add(
          description(
              "Software renderer only. OpenGL overlays and drag-to-move are not enabled in this stage."));
    }
    // The first text is the raw renderer string. From the first tick on, the timer shows a fixed
    // message for any text starting with "OpenGL".
    JLabel status = label(service.renderer());
    status.setToolTipText("Status of the native software frame hook");
    add(status);
    // Swing timers fire on the event dispatch thread, so the label can be updated directly in the
    // listener.
    refresh =
        new Timer(
            1_000,
            event ->
                status.setText(
                    service.renderer().startsWith("OpenGL")
                        ? "OpenGL: render features unavailable"
                        : service.renderer()));
    add(Box.createVerticalGlue());
    // Only "overlays" and "screenshots" get their own titles; every other value, including an
    // unknown one that built the overlay body, gets "Notification settings".
    PanelDesign.form(
        this,
        selection.equals("overlays")
            ? "Overlay appearance"
            : selection.equals("screenshots")
                ? "Capture settings"
                : "Notification settings");
  }

  /**
   * Starting here and stopping in removeNotify ties polling of the service to the time the panel
   * is actually shown in a window.
   */
  @Override
  public void addNotify() {
    super.addNotify();
    if (refresh != null) refresh.start();
  }

  @Override
  public void removeNotify() {
    if (refresh != null) refresh.stop();
    super.removeNotify();
  }

  /**
   * The setting is written before configure so the service sees the new value; on failure the
   * control keeps its new value, and the screen and the store can differ.
   */
  private void save(String key, String value) {
    try {
      settings.set(key, value);
      service.configure();
    } catch (IOException e) {
      error(e.getMessage());
    }
  }

  private void error(String message) {
    JOptionPane.showMessageDialog(
        this,
        message,
        "VelviTro desktop",
        JOptionPane.ERROR_MESSAGE);
  }

  /**
   * The checkbox starts from the stored boolean or the fallback and saves "true" or "false" on
   * each click; ModernStyle.checkRow wraps it in the row that the caller adds.
   */
  private JPanel option(String text, String key, boolean fallback) {
    JCheckBox box = new JCheckBox(text, settings.bool(key, fallback));
    style(box);
    box.addActionListener(event -> save(key, Boolean.toString(box.isSelected())));
    return ModernStyle.checkRow(box);
  }

  /**
   * SpinnerNumberModel throws if its initial value lies outside minimum to maximum, so
   * StageTwo.number must return a value in that range. setName tags the spinner with its setting
   * key.
   */
  private void number(
      String text, String key, int fallback, int minimum, int maximum, int step) {
    JPanel row = new JPanel(new BorderLayout(4, 0));
    style(row);
    row.setMaximumSize(new Dimension(218, 32));
    row.add(label(text), BorderLayout.CENTER);
    JSpinner spinner =
        new JSpinner(
            new SpinnerNumberModel(
                StageTwo.number(settings, key, fallback, minimum, maximum),
                minimum,
                maximum,
                step));
    spinner.setName(key);
    JFormattedTextField field =
        ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
    field.setBackground(DesktopPanel.DARK);
    field.setForeground(DesktopPanel.TEXT);
    field.setCaretColor(DesktopPanel.TEXT);
    spinner.setPreferredSize(new Dimension(65, 28));
    // Fires on every arrow step and every committed edit, so each step writes the setting and
    // reconfigures the service.
    spinner.addChangeListener(event -> save(key, spinner.getValue().toString()));
    row.add(spinner, BorderLayout.EAST);
    add(row);
  }

  private static JButton action(String text, Runnable action) {
    JButton button = new JButton(text);
    button.setUI(new BasicButtonUI());
    style(button);
    button.setMaximumSize(new Dimension(218, 32));
    button.addActionListener(event -> action.run());
    return button;
  }

  private static JLabel label(String text) {
    JLabel label = new JLabel(text);
    style(label);
    return label;
  }

  private static JTextArea description(String text) {
    // Four rows by 18 columns with word wrap; the 218x82 maximum caps the space BoxLayout can give
    // it.
    JTextArea area = new JTextArea(text, 4, 18);
    area.setLineWrap(true);
    area.setWrapStyleWord(true);
    area.setEditable(false);
    area.setFocusable(false);
    style(area);
    area.setMaximumSize(new Dimension(218, 82));
    return area;
  }

  /**
   * A shared left alignment keeps BoxLayout from shifting controls of different widths against
   * each other.
   */
  private static void style(JComponent component) {
    component.setAlignmentX(JComponent.LEFT_ALIGNMENT);
    component.setBackground(DesktopPanel.BG);
    component.setForeground(DesktopPanel.TEXT);
    component.setFont(new Font("SansSerif", Font.PLAIN, 12));
  }
}
