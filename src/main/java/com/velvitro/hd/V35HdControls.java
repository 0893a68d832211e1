package com.velvitro.hd;

import com.midavik.desktop.DesktopPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/** The optional graphics module's row in the plugin list. */
public final class V35HdControls {
  private V35HdControls() {}

  /** True when LiveBootstrap verified and extracted the graphics module for this run. */
  public static boolean available() {
    return Boolean.getBoolean("velvitro.hd.available") && System.getProperty("velvitro.hd.path") != null;
  }

  /** Puts the "117 HD" row at the top of the plugin list; called after every list refresh. */
  public static void decorate(DesktopPanel panel) {
    if (!"117 hd".contains(panel.searchField().getText().trim().toLowerCase(Locale.ROOT))) return;
    JPanel list;
    try {
      java.lang.reflect.Field field = DesktopPanel.class.getDeclaredField("list");
      field.setAccessible(true);
      list = (JPanel) field.get(panel);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Plugin list unavailable", e);
    }
    JPanel row = new JPanel(new BorderLayout(3, 0));
    row.putClientProperty("velvitro.hd", Boolean.TRUE);
    row.add(new JLabel("117 HD"), BorderLayout.CENTER);
    JToggleButton toggle = new JToggleButton();
    toggle.setPreferredSize(new Dimension(34, 32));
    toggle.setSelected(available() && Boolean.getBoolean("velvitro.hd.enabled"));
    toggle.setEnabled(available());
    toggle.setToolTipText(available() ? "Enable 117 HD" : "117 HD is unavailable on this system");
    toggle.getAccessibleContext().setAccessibleName("Enable 117 HD");
    toggle.addActionListener(e -> System.setProperty("velvitro.hd.enabled", Boolean.toString(toggle.isSelected())));
    row.add(toggle, BorderLayout.EAST);
    list.add(row, 0);
  }
}
