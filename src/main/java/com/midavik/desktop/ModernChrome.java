/*
 * Restyles a frame's menu bar into a dark theme with rounded highlights and stroke-drawn icons.
 * install records the bar's height, calls style, then pins that height and relayouts the frame.
 * style inserts a brand label at index 0 and walks the top-level children: menus get shared
 * top-level styling, a custom UI and a recursively styled popup, and buttons become tool buttons
 * whose label and icon depend on their action command. The menu item UIs hand background painting
 * to the shared background method, and all drawing uses the palette constants and the quality
 * hints.
 */
package com.midavik.desktop;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicCheckBoxMenuItemUI;
import javax.swing.plaf.basic.BasicMenuBarUI;
import javax.swing.plaf.basic.BasicMenuItemUI;
import javax.swing.plaf.basic.BasicMenuUI;
import javax.swing.plaf.basic.BasicPopupMenuUI;
import javax.swing.plaf.basic.BasicRadioButtonMenuItemUI;

final class ModernChrome {
    /**
     * Shared palette: BAR for the bar, POP for popups, HOVER for rollover, armed or selected
     * states, MUTED for icons and disabled text, ACCENT for highlights and checked boxes, LINE for
     * borders and separators.
     */
    static final Color BAR = new Color(24, 26, 30), POP = new Color(32, 35, 40),
        HOVER = new Color(49, 53, 60), TEXT = new Color(229, 232, 238),
        MUTED = new Color(153, 162, 176), ACCENT = new Color(230, 164, 66),
        LINE = new Color(52, 57, 65);
    /**
     * Base font; popup items derive a 13pt size from it and the brand label derives a bold one.
     */
    static final Font FONT = new Font("Segoe UI", Font.PLAIN, 12);
    /**
     * Does nothing when the frame has no menu bar. The height is read before style, but the width
     * after, so the pinned size takes the new width but keeps the old height. Being a fixed
     * preferred size, later changes to the bar's contents will not resize it.
     */
    static void install(JFrame frame) {
        JMenuBar bar = frame.getJMenuBar(); if (bar == null) return;
        // keep the bar at its original height after restyling
        int h = bar.getPreferredSize().height; style(bar);
        bar.setPreferredSize(new Dimension(bar.getPreferredSize().width, h));
        // Revalidate is needed so the layout sees the new preferred size and the replaced UI
        // delegates.
        frame.revalidate(); frame.repaint();
    }
    static void style(JMenuBar bar) {
        // The client property marks a bar as done, so a repeated call cannot insert a second brand
        // label or restyle items twice.
        if (Boolean.TRUE.equals(bar.getClientProperty("midavik.chrome"))) return;
        bar.putClientProperty("midavik.chrome", true); bar.setUI(new BasicMenuBarUI());
        bar.setOpaque(true); bar.setBackground(BAR); bar.setBorder(BorderFactory.createMatteBorder(0,0,1,0,LINE));
        // Inserted at index 0 so it sits before every menu; the loop below sees it too but skips
        // it, as it is neither a JMenu nor a JButton.
        JLabel brand = new JLabel("VelviTro", new Symbol("brand", ACCENT), SwingConstants.LEADING);
        brand.setIconTextGap(7); brand.setFont(FONT.deriveFont(Font.BOLD)); brand.setForeground(TEXT);
        brand.setBorder(BorderFactory.createEmptyBorder(0,10,0,14)); bar.add(brand, 0);
        for (Component c : bar.getComponents()) if (c instanceof JMenu) {
            // getActionCommand falls back to the button text when no command was set, so the key
            // is saved before setText and written back to keep the original command. The Links
            // match ignores case.
            JMenu m = (JMenu)c; String key=m.getActionCommand(); boolean links=m.getText().equalsIgnoreCase("Links");
            // The links flag is passed on as community, so the items of this menu get per-name
            // icons.
            if (links) { m.setText("Community"); m.setActionCommand(key); m.setIcon(new Symbol("links", MUTED)); }
            top(m); m.setUI(new MenuUI()); stylePopup(m.getPopupMenu(), links);
        } else if (c instanceof JButton) {
            // Only a Screenshot command becomes Capture with a camera icon; any other button is
            // relabelled Settings with the settings icon.
            JButton b=(JButton)c; String key=b.getActionCommand(); b.setText("Screenshot".equals(key)?"Capture":"Settings");
            b.setActionCommand(key); b.setIcon(new Symbol("Screenshot".equals(key)?"camera":"settings", MUTED));
            // This border must follow top, which sets 10px side padding; the call here widens it
            // to 12px.
            b.setUI(new ToolUI()); top(b); b.setBorder(BorderFactory.createEmptyBorder(0,12,0,12));
        }
    }
    /**
     * Rollover must be enabled or ToolUI never sees isRollover. The maximum width is capped at the
     * preferred width while the height stays unbounded.
     */
    static void top(AbstractButton b) { b.setFont(FONT); b.setForeground(TEXT); b.setBackground(BAR); b.setOpaque(false);
        b.setContentAreaFilled(false); b.setBorderPainted(false); b.setFocusPainted(false); b.setRolloverEnabled(true);
        b.setIconTextGap(6); b.setBorder(BorderFactory.createEmptyBorder(0,10,0,10)); b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        b.setMaximumSize(new Dimension(b.getPreferredSize().width, Integer.MAX_VALUE)); }
    /**
     * Lightweight popups are turned off so the menu opens in its own heavyweight window. Each item
     * gets a fixed 214x36 preferred size.
     */
    static void stylePopup(JPopupMenu p, boolean community) {
        p.setUI(new BasicPopupMenuUI()); p.setBackground(POP); p.setOpaque(true); p.setLightWeightPopupEnabled(false);
        p.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(LINE), BorderFactory.createEmptyBorder(7,7,7,7)));
        for (Component raw : p.getComponents()) if (raw instanceof JMenuItem) {
            JMenuItem i=(JMenuItem)raw; i.setFont(FONT.deriveFont(13f)); i.setForeground(TEXT); i.setBackground(POP);
            i.setBorder(BorderFactory.createEmptyBorder(7,9,7,9)); i.setIconTextGap(12); i.setPreferredSize(new Dimension(214,36));
            // JMenu is checked first because it is also a JMenuItem; submenus recurse with
            // community false, so only direct items of the renamed menu get name icons. Check and
            // radio items keep SelectedIcon instead of a Symbol. A plain community item named Home
            // becomes the id home; names with no drawing fall back to the arrow.
            if (i instanceof JMenu) { i.setUI(new MenuUI()); stylePopup(((JMenu)i).getPopupMenu(), false); }
            else if (i instanceof JCheckBoxMenuItem) i.setUI(new CheckUI());
            else if (i instanceof JRadioButtonMenuItem) i.setUI(new RadioUI());
            else { i.setUI(new ItemUI()); i.setIcon(new Symbol(community ? i.getText().toLowerCase(Locale.ROOT) : "action", community?ACCENT:MUTED)); }
        } else if (raw instanceof JSeparator) { JSeparator s=(JSeparator)raw; s.setForeground(LINE); s.setBackground(POP); s.setPreferredSize(new Dimension(200,9)); }
    }
    /**
     * Colours are set after super.installDefaults so they override the look-and-feel values.
     * paintBackground ignores the colour it is given and uses background.
     */
    static class ItemUI extends BasicMenuItemUI { protected void installDefaults() { super.installDefaults(); selectionBackground=HOVER; selectionForeground=TEXT; disabledForeground=MUTED; acceleratorForeground=MUTED; acceleratorSelectionForeground=TEXT; }
        protected void paintBackground(Graphics g, JMenuItem i, Color c) { background(g,i); } }
    /**
     * Used for top-level menus and for submenus alike.
     */
    static class MenuUI extends BasicMenuUI { protected void installDefaults() { super.installDefaults(); selectionBackground=HOVER; selectionForeground=TEXT; disabledForeground=MUTED; }
        protected void paintBackground(Graphics g, JMenuItem i, Color c) { background(g,i); } }
    /**
     * The check and radio UIs swap in SelectedIcon as their check mark.
     */
    static class CheckUI extends BasicCheckBoxMenuItemUI { protected void installDefaults() { super.installDefaults(); selectionBackground=HOVER; selectionForeground=TEXT; disabledForeground=MUTED; checkIcon=new SelectedIcon(); }
        protected void paintBackground(Graphics g, JMenuItem i, Color c) { background(g,i); } }
    static class RadioUI extends BasicRadioButtonMenuItemUI { protected void installDefaults() { super.installDefaults(); selectionBackground=HOVER; selectionForeground=TEXT; disabledForeground=MUTED; checkIcon=new SelectedIcon(); }
        protected void paintBackground(Graphics g, JMenuItem i, Color c) { background(g,i); } }
    /**
     * Draws the highlight on rollover, press or focus before super paints text and icon over it.
     * The rect is inset 3px per side and 2px top and bottom, so an 80x24 button gets a 74x20 fill
     * at (3,2). Painting happens on a copy so the hints do not leak.
     */
    static class ToolUI extends BasicButtonUI { public void paint(Graphics g, JComponent c) { AbstractButton b=(AbstractButton)c; Graphics2D g2=(Graphics2D)g.create(); quality(g2);
        if (b.getModel().isRollover() || b.getModel().isPressed() || b.hasFocus()) { g2.setColor(HOVER); g2.fillRoundRect(3,2,c.getWidth()-6,c.getHeight()-4,6,6); } super.paint(g2,c); g2.dispose(); } }
    /**
     * A JMenu's model reports selected while its menu is open, so a top-level menu stays
     * highlighted as long as its popup shows. Otherwise the component's own background fills the
     * rounded rect.
     */
    static void background(Graphics g, JMenuItem i) { Graphics2D g2=(Graphics2D)g.create(); quality(g2); g2.setColor(i.isArmed()||i.getModel().isSelected()?HOVER:i.getBackground()); g2.fillRoundRect(0,0,i.getWidth(),i.getHeight(),7,7); g2.dispose(); }
    static void quality(Graphics2D g) { g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON); }
    /**
     * Casts the component to AbstractButton, so it is only for button-based items. A 14x14 box is
     * drawn in ACCENT when selected, with a tick from (3,7) to (6,10) to (12,4), and in LINE
     * otherwise.
     */
    static class SelectedIcon implements Icon { public int getIconWidth() { return 16; } public int getIconHeight() { return 16; }
        public void paintIcon(Component c, Graphics g, int x, int y) { Graphics2D g2=(Graphics2D)g.create(); quality(g2); g2.setColor(((AbstractButton)c).isSelected()?ACCENT:LINE); g2.drawRoundRect(x,y,14,14,3,3);
            if (((AbstractButton)c).isSelected()) { g2.setStroke(new BasicStroke(1.6f)); g2.drawLine(x+3,y+7,x+6,y+10); g2.drawLine(x+6,y+10,x+12,y+4); } g2.dispose(); } }
    /**
     * The id chooses one drawing in a fixed 18x18 box; any unmatched id draws a right arrow.
     */
    static class Symbol implements Icon { final String id; final Color color;
        Symbol(String id, Color color) { this.id=id; this.color=color; } public int getIconWidth() { return 18; } public int getIconHeight() { return 18; }
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // The translate lets every shape use local 0 to 17 coordinates.
            Graphics2D g2=(Graphics2D)g.create(); quality(g2); g2.translate(x,y); g2.setColor(color); g2.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            // The settings gear draws eight spokes 45 degrees apart from radius 5 to 7 around
            // (9,9); spoke 0 runs (14,9) to (16,9) and spoke 2 runs (9,14) to (9,16). The links id
            // shares its bubble drawing with two community item ids.
            if (id.equals("camera")) { g2.drawRoundRect(1,5,16,11,3,3); g2.drawOval(6,7,6,6); g2.drawLine(5,5,7,2); g2.drawLine(7,2,12,2); g2.drawLine(12,2,14,5); }
            else if (id.equals("settings")) { g2.drawOval(5,5,8,8); g2.drawOval(8,8,2,2); for (int i=0;i<8;i++) { double a=i*Math.PI/4; g2.drawLine((int)(9+5*Math.cos(a)),(int)(9+5*Math.sin(a)),(int)(9+7*Math.cos(a)),(int)(9+7*Math.sin(a))); } }
            else if (id.equals("links") || id.equals("discord") || id.equals("forums")) { g2.drawRoundRect(1,2,15,11,4,4); g2.drawLine(5,13,3,17); g2.drawLine(3,17,10,13); g2.fillOval(5,7,2,2); g2.fillOval(10,7,2,2); }
            else if (id.equals("home")) { g2.drawPolyline(new int[]{1,9,17},new int[]{8,1,8},3); g2.drawRect(4,8,10,8); g2.drawRect(8,11,3,5); }
            else if (id.equals("hiscores")) { g2.drawLine(1,17,17,17); g2.drawRect(2,10,3,5); g2.drawRect(7,3,3,12); g2.drawRect(12,7,3,8); }
            else if (id.equals("youtube")) { g2.drawRoundRect(1,3,16,12,4,4); g2.drawPolygon(new int[]{7,12,7},new int[]{6,9,12},3); }
            else if (id.equals("facebook")) { g2.drawLine(10,16,10,4); g2.drawArc(10,1,6,6,90,90); g2.drawLine(6,7,14,7); }
            else if (id.equals("donate")) { g2.drawPolygon(new int[]{9,11,17,13,14,9,4,5,1,7},new int[]{1,6,6,10,16,13,16,10,6,6},10); }
            else if (id.equals("vote")) { g2.drawRoundRect(2,2,14,14,3,3); g2.drawPolyline(new int[]{5,8,13},new int[]{9,12,6},3); }
            else if (id.equals("brand")) { g2.drawPolygon(new int[]{9,16,14,9,4,2},new int[]{1,4,12,17,12,4},6); g2.drawPolyline(new int[]{6,9,12},new int[]{7,11,5},3); }
            // fallback: plain arrow
            else { g2.drawLine(4,9,14,9); g2.drawLine(10,5,14,9); g2.drawLine(14,9,10,13); } g2.dispose(); } }
}
