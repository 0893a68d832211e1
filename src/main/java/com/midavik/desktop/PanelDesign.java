/*
 * Shared styling helpers for the desktop panels: colour and font constants, factories for labels,
 * captions, wrapping notes and rounded cards, and helpers that stack components vertically with
 * fixed gaps. form restyles a panel that is already filled by pulling out its children, resetting
 * the panel with setup, and redistributing the children into a series of cards. A new card starts
 * wherever a child's text matches a heading pair, and the result is then passed to
 * ModernStyle.apply. header builds the back-button and title row shown above a plugin page.
 * WidthView wraps content so a scroll pane keeps it to the viewport width.
 */
package com.midavik.desktop;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.Scrollable;
import javax.swing.text.JTextComponent;

final class PanelDesign {
    static final Color SURFACE = new Color(34, 38, 45), EDGE = new Color(53, 59, 69),
            MUTED = new Color(151, 162, 180), GOLD = new Color(233, 176, 86), GREEN = new Color(104, 207, 161);
    static final Font FONT = new Font("Segoe UI", Font.PLAIN, 12);
    private PanelDesign() {}
    /**
     * The html.disable client property makes Swing show the text literally, even when it starts
     * with "<html>". LEFT_ALIGNMENT matters because a Y_AXIS BoxLayout lines children up by their
     * alignmentX, so mixed values would shift them sideways.
     */
    static JLabel label(String text) { JLabel l=new JLabel(text); l.putClientProperty("html.disable", Boolean.TRUE); l.setForeground(DesktopPanel.TEXT); l.setFont(FONT); l.setAlignmentX(Component.LEFT_ALIGNMENT); return l; }
    /**
     * Locale.ROOT keeps the upper-casing independent of the default locale. The bottom border of 8
     * pixels puts the gap between a caption and the card content.
     */
    static JLabel caption(String text) { JLabel l=label(text.toUpperCase(Locale.ROOT)); l.setFont(FONT.deriveFont(Font.BOLD, 10f)); l.setForeground(MUTED); l.setBorder(BorderFactory.createEmptyBorder(0,0,8,0)); return l; }
    /**
     * The row count estimates about 28 characters per line, rounded up, with a minimum of two. For
     * example, 60 characters gives (60+27)/28 = 3 rows, and 10 characters gives 1, which is raised
     * to 2. The area is read-only, unfocusable and transparent.
     */
    static JTextArea note(String text) { JTextArea t=new JTextArea(text); t.setFont(FONT); t.setForeground(MUTED); t.setEditable(false); t.setFocusable(false); t.setLineWrap(true); t.setWrapStyleWord(true); t.setOpaque(false); t.setColumns(17); t.setRows(Math.max(2,(text.length()+27)/28)); t.setAlignmentX(Component.LEFT_ALIGNMENT); t.setBorder(BorderFactory.createEmptyBorder(3,0,3,0)); return t; }
    /**
     * The card is non-opaque so that the parent's background shows in the rounded corners left by
     * paintComponent. The design.card property tags it as a card.
     */
    static class Card extends JPanel { Card(){ setLayout(new BoxLayout(this, BoxLayout.Y_AXIS)); setOpaque(false); setAlignmentX(LEFT_ALIGNMENT); setBorder(BorderFactory.createEmptyBorder(12,10,12,10)); putClientProperty("design.card", true); }
        /**
         * Painting uses a copy of the Graphics, which is then disposed, so the quality hints and
         * colours never reach the children. The shape is inset by one pixel so the outline stays
         * inside the bounds. The maximum and minimum sizes are pinned to the preferred height, so
         * BoxLayout stretches cards only horizontally and never vertically.
         */
        @Override protected void paintComponent(Graphics g){ Graphics2D q=(Graphics2D)g.create(); ModernStyle.quality(q); q.setColor(SURFACE); q.fillRoundRect(0,0,getWidth()-1,getHeight()-1,14,14); q.setColor(EDGE); q.drawRoundRect(0,0,getWidth()-1,getHeight()-1,14,14); q.dispose(); super.paintComponent(g); } @Override public Dimension getMaximumSize(){ return new Dimension(Integer.MAX_VALUE, getPreferredSize().height); } @Override public Dimension getMinimumSize(){ return new Dimension(0, getPreferredSize().height); } }
    /**
     * An empty title gives a card with no caption. The title must not be null.
     */
    static Card card(String title) { Card c=new Card(); if(!title.isEmpty()) c.add(caption(title)); return c; }
    static void setup(JPanel p) { p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS)); p.setBackground(DesktopPanel.BG); p.setBorder(BorderFactory.createEmptyBorder(8,10,10,10)); }
    /**
     * Every component is followed by a 10-pixel strut, so the last one also leaves a trailing gap.
     */
    static void add(JPanel p, JComponent c) { p.add(c); p.add(Box.createVerticalStrut(10)); }
    /**
     * The back button only runs the supplied callback. The title block sits in the BorderLayout
     * centre, so it takes whatever width the button leaves.
     */
    static JComponent header(String plugin, Runnable back) { JPanel h=new JPanel(new BorderLayout(8,0)); h.setBackground(DesktopPanel.BG); h.setBorder(BorderFactory.createEmptyBorder(14,12,9,12)); JButton b=new JButton(RuneLiteAssets.get("back")); ModernStyle.undecorated(b); b.setPreferredSize(new Dimension(20,36)); b.setToolTipText("Back to plugins"); b.getAccessibleContext().setAccessibleName("Back to plugin list"); b.addActionListener(e->back.run()); h.add(b, BorderLayout.WEST); JPanel copy=new JPanel(); copy.setOpaque(false); copy.setLayout(new BoxLayout(copy, BoxLayout.Y_AXIS));
        JLabel name=label(DesktopPanel.title(plugin)); name.setFont(FONT.deriveFont(Font.BOLD, 17f)); name.putClientProperty("design.font", true); copy.add(name); copy.add(Box.createVerticalStrut(3)); JLabel sub=label(subtitle(plugin)); sub.setFont(FONT.deriveFont(10f)); sub.setForeground(MUTED); copy.add(sub); h.add(copy); return h; }
    /**
     * Any key not listed here falls through to the default text. A null key throws
     * NullPointerException, as a switch on a null String does.
     */
    static String subtitle(String p){ switch(p){case"bosstimers":return"BE READY FOR THE NEXT SPAWN"; case"loottracker":return"YOUR SESSION REWARDS"; case"xptracker":return"EVERY LEVEL COUNTS"; case"inventorytags":return"ORGANIZE YOUR LOADOUT"; case"npcindicators":return"KEEP YOUR TARGETS IN SIGHT"; case"grounditems":return"FIND THE DROPS THAT MATTER"; case"tilemarkers":return"MAKE YOUR NEXT MOVE"; case"screenshots":return"CAPTURE YOUR MOMENTS"; case"notifications":return"STAY IN THE KNOW"; case"overlays":return"YOUR VIEW, YOUR WAY"; case"performance":return"CLIENT AT A GLANCE"; case"notes":return"KEEP YOUR IDEAS HANDY"; default:return"QUICK QUANTITY CONVERSION";}}
    /**
     * The children are captured before removeAll, which would otherwise empty getComponents.
     * sections alternates a child's text with a heading. For example, with ("Enabled", "Display"),
     * the child whose text is "Enabled" opens a new card titled "Display" and goes into it. A
     * trailing unpaired element is ignored, and if several pairs match, the last one wins.
     * Box.Filler children are dropped, and each kept child gets a 6-pixel strut below it.
     */
    static void form(JPanel p, String title, String... sections) { java.awt.Component[] children=p.getComponents(); p.removeAll(); setup(p); Card c=card(title); add(p,c); for(java.awt.Component child:children) { String own=child instanceof JLabel?((JLabel)child).getText():child instanceof JTextComponent?((JTextComponent)child).getText():child instanceof AbstractButton?((AbstractButton)child).getText():""; String heading=null; for(int i=0;i+1<sections.length;i+=2) if(sections[i].equals(own)) heading=sections[i+1]; if(heading!=null){c=card(heading); add(p,c);} if(!(child instanceof Box.Filler)){c.add(child); c.add(Box.createVerticalStrut(6));} } ModernStyle.apply(p); }
    /**
     * This walks the whole component tree recursively, so nested spinners named overlay.x or
     * overlay.y are also set to 12.
     */
    static void resetOverlayInputs(Container root) { for(java.awt.Component c:root.getComponents()){ if(c instanceof JSpinner&&("overlay.x".equals(c.getName())||"overlay.y".equals(c.getName()))) ((JSpinner)c).setValue(12); if(c instanceof Container) resetOverlayInputs((Container)c); } }

    /**
     * Tracking the viewport width but not its height means the content wraps to the visible width
     * and scrolls only vertically. Scrolling moves 18 pixels per unit and 160 per block.
     */
    static class WidthView extends JPanel implements Scrollable { WidthView(JComponent c){ super(new BorderLayout()); setOpaque(false); add(c); }
        public Dimension getPreferredScrollableViewportSize(){ return new Dimension(220,400); } public int getScrollableUnitIncrement(Rectangle r,int o,int d){ return 18; } public int getScrollableBlockIncrement(Rectangle r,int o,int d){ return 160; } public boolean getScrollableTracksViewportWidth(){ return true; } public boolean getScrollableTracksViewportHeight(){ return false; } }
    /**
     * The design.font marker is the same one header puts on the plugin title.
     */
    static void metric(JLabel label) { label.setFont(FONT.deriveFont(Font.BOLD, 17f)); label.setForeground(GOLD); label.putClientProperty("design.font", true); }
}
