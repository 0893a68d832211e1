/*
 * Skins a DesktopPanel's plugin list in one of two styles, read from the settings key
 * "sidebar.style": a fantasy style that scales regions of one bundled reference image, and a
 * modern style drawn with gradients and shapes. create builds a shell panel that holds the search
 * field and a scroll pane around the list. refresh, which afterPage also calls, recognises each
 * row, gives it a painting border and no-paint label UIs, and has fitRows stretch the rows to fill
 * the shell. The shell checks the style each time it paints, but a row keeps the style it had at
 * its last refresh. The rail's style selector button opens a popup whose two cards call setTheme.
 */
package com.midavik.desktop;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.AbstractBorder;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicLabelUI;
import javax.swing.plaf.basic.BasicToggleButtonUI;

/** Paints the plugin sidebar in either the fantasy (image based) or the modern style. */
public final class FantasyPluginSkin {
    /**
     * Read once when the class initialises. A read failure becomes an ExceptionInInitializerError,
     * so the class cannot be used without the image.
     */
    private static final BufferedImage ART = load();

    private static BufferedImage load() {
        // The resource name has no leading slash, so it resolves next to this class, under
        // com/midavik/desktop/fantasy.
        try (var input = FantasyPluginSkin.class.getResourceAsStream("fantasy/sidebar-reference.png")) {
            return ImageIO.read(input);
        } catch (IOException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    /**
     * Scales the source rectangle (sx,sy,sw,sh) of ART into the target rectangle (x,y,w,h). Any
     * size difference stretches or squeezes the art; nothing is clipped. For example, the shell's
     * 55 px middle strip is widened to w-19.
     */
    private static void crop(Graphics g, int x, int y, int w, int h, int sx, int sy, int sw, int sh) {
        g.drawImage(ART, x, y, x + w, y + h, sx, sy, sx + sw, sy + sh, null);
    }

    /**
     * Thirteen known plugin ids. Index i pairs with the art band Y[i]..Y[i+1], and fitRows divides
     * extra height by 13 for this count.
     */
    private static final String[] IDS = {"bosstimers","calculator","grounditems","inventorytags","loottracker","npcindicators","notes","notifications","overlays","performance","screenshots","tilemarkers","xptracker"};
    /**
     * One entry longer than IDS, so Y[i+1] exists for the last id. For example, "bosstimers" (i=0)
     * gives source y 84 and height 105-84=21, and "inventorytags" gives 126 and 22.
     */
    private static final int[] Y = {84,105,126,148,169,190,211,233,254,275,296,318,339,361};

    /**
     * Returns -1 for an unknown id or a null one, because equals is called on the array entry.
     * refresh then leaves that row unskinned.
     */
    private static int index(String id) { for (int i = 0; i < IDS.length; i++) if (IDS[i].equals(id)) return i; return -1; }

    /**
     * An unset key defaults to "fantasy". Any value other than exactly "modern" counts as fantasy.
     */
    private static boolean modern(DesktopPanel panel) { return "modern".equals(panel.settings.get("sidebar.style", "fantasy")); }

    public static void setTheme(DesktopPanel panel, String theme) {
        // Rejects unknown names before anything is saved.
        if (!theme.equals("fantasy") && !theme.equals("modern")) throw new IllegalArgumentException("Unknown sidebar style");
        // If saving fails, it shows a status message and returns before re-selecting or
        // repainting.
        try { panel.settings.set("sidebar.style", theme); } catch (IOException ex) { panel.showStatus("Could not save sidebar style"); return; }
        panel.select("plugins", false); panel.revalidate(); panel.repaint();
    }

    private static void installStyleSelector(DesktopPanel panel) {
        // Returns early if a button marked with the "sidebar.style.selector" property is already
        // on the rail. Repeated calls from refresh and afterPage therefore add the button once.
        for (Component candidate : panel.rail.getComponents()) if (candidate instanceof JComponent c && Boolean.TRUE.equals(c.getClientProperty("sidebar.style.selector"))) return;
        JButton button = new JButton();
        button.setOpaque(false); button.setContentAreaFilled(false); button.putClientProperty("sidebar.style.selector",true); button.setBorder(BorderFactory.createEmptyBorder()); button.setFocusable(true);
        button.setRolloverEnabled(true); button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        button.setToolTipText("Choose your look - Fantasy / Modern");
        button.getAccessibleContext().setAccessibleName("Choose sidebar style");
        button.setMaximumSize(new Dimension(32,34)); button.setPreferredSize(new Dimension(32,34));
        button.setUI(new BasicButtonUI() {
            // Brighter fill and border while hovered or focused. Draws a gold oval with a dark
            // notch, three coloured dots and a small downward chevron.
            @Override public void paint(Graphics graphics, JComponent component) {
                Graphics2D g = (Graphics2D) graphics.create(); quality(g);
                int w=component.getWidth(), h=component.getHeight(); boolean hot=button.getModel().isRollover() || button.hasFocus();
                g.setPaint(new GradientPaint(0,0,new Color(hot?72:43,hot?58:39,33),0,h,new Color(18,21,29)));
                g.fillRoundRect(2,1,w-4,h-3,8,8);
                g.setColor(new Color(hot?238:145,hot?190:119,65)); g.drawRoundRect(2,1,w-5,h-4,8,8);
                g.translate((w-18)/2,6); g.setColor(new Color(224,185,107)); g.fillOval(0,0,18,16);
                g.setColor(new Color(31,32,35)); g.fillOval(10,8,8,7);
                Color[] dots={new Color(89,175,222),new Color(190,125,221),new Color(238,184,65)};
                for(int i=0;i<3;i++){g.setColor(dots[i]);g.fillOval(3+i*5,3+(i==1?-1:2),3,3);} 
                g.setColor(new Color(228,190,111)); g.drawLine(7,20,9,22); g.drawLine(9,22,11,20); g.dispose();
            }
        });
        // Builds a new menu on every click, so the card marked active matches the current setting.
        // The x value is the pages component's left edge, converted into the button's coordinates.
        button.addActionListener(e -> styleMenu(panel).show(button, SwingUtilities.convertPoint(panel.pages, 0, 0, button).x, 2));
        panel.rail.add(button,0); panel.rail.revalidate(); panel.rail.repaint();
    }

    private static JPopupMenu styleMenu(DesktopPanel panel) {
        // Follows the pages width, with 262 as the fallback while pages has not yet been laid out
        // (width 0).
        int w=panel.pages.getWidth()>0?panel.pages.getWidth():262;
        JPopupMenu menu=new JPopupMenu(); menu.setOpaque(false); menu.setBorder(BorderFactory.createEmptyBorder());
        JPanel body=new JPanel(){@Override protected void paintComponent(Graphics graphics){
            Graphics2D g=(Graphics2D)graphics.create(); quality(g); int ww=getWidth(),hh=getHeight();
            g.setPaint(new GradientPaint(0,0,new Color(32,36,48),ww,hh,new Color(12,16,25))); g.fillRoundRect(0,0,ww-1,hh-1,14,14);
            g.setColor(new Color(147,116,61)); g.drawRoundRect(0,0,ww-1,hh-1,14,14); g.setColor(new Color(81,72,54));
            // Divider under the title and subtitle block.
            g.drawLine(15,52,ww-16,52); g.dispose();
        }}; body.setOpaque(false); body.setLayout(new BoxLayout(body,BoxLayout.Y_AXIS));
        body.setBorder(BorderFactory.createEmptyBorder(13,12,12,12));
        JLabel title=new JLabel("CHOOSE YOUR LOOK"); title.setFont(new Font(Font.DIALOG,Font.BOLD,11)); title.setForeground(new Color(232,198,126)); title.setAlignmentX(Component.LEFT_ALIGNMENT);
        body.add(title); body.add(Box.createVerticalStrut(4));
        JLabel subtitle=new JLabel("Two worlds. Your style."); subtitle.setFont(new Font(Font.DIALOG,Font.PLAIN,10)); subtitle.setForeground(new Color(145,152,166)); subtitle.setAlignmentX(Component.LEFT_ALIGNMENT); body.add(subtitle); body.add(Box.createVerticalStrut(16));
        for (String choice : new String[] {"fantasy","modern"}) {
            boolean selected=choice.equals(panel.settings.get("sidebar.style","fantasy"));
            // Cards are w-24 wide, matching the body's 12 px left and right insets, and fixed at
            // 76 px tall through preferred, minimum and maximum sizes.
            JButton card=new JButton(); card.setOpaque(false); card.setContentAreaFilled(false); card.setAlignmentX(Component.LEFT_ALIGNMENT); card.setPreferredSize(new Dimension(w-24,76));
            card.setMinimumSize(new Dimension(w-24,76)); card.setMaximumSize(new Dimension(w-24,76)); card.setBorder(BorderFactory.createEmptyBorder());
            card.setRolloverEnabled(true); card.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)); card.setToolTipText("Use " + choice + " sidebar");
            card.getAccessibleContext().setAccessibleName("Use " + (choice.equals("fantasy") ? "Fantasy" : "Modern") + " style");
            card.putClientProperty("sidebar.style.choice",choice);
            card.setUI(new BasicButtonUI(){@Override public void paint(Graphics g,JComponent c){paintStyleCard(g,(AbstractButton)c,choice,selected);} });
            // Hides the popup before setTheme re-selects the page. Only the fantasy card is
            // followed by a strut, which spaces the two cards.
            card.addActionListener(e -> { menu.setVisible(false); setTheme(panel,choice); }); body.add(card); if(choice.equals("fantasy")) body.add(Box.createVerticalStrut(8));
        }
        // Fixes the popup at the chosen width and the body's preferred height.
        menu.add(body); menu.setPopupSize(w,menu.getPreferredSize().height); return menu;
    }

    private static void paintStyleCard(Graphics graphics,AbstractButton button,String choice,boolean selected) {
        // The border turns gold when the card is selected or when it is hovered or focused.
        Graphics2D g=(Graphics2D)graphics.create(); quality(g); boolean fantasy=choice.equals("fantasy"); boolean hot=button.getModel().isRollover()||button.hasFocus(); int w=button.getWidth(),h=button.getHeight();
        Color top=fantasy?new Color(59,48,33):new Color(30,41,61), bottom=fantasy?new Color(29,27,25):new Color(13,21,36);
        g.setPaint(new GradientPaint(0,0,top,w,h,bottom)); g.fillRoundRect(0,0,w-1,h-1,10,10);
        g.setColor(selected?new Color(222,179,91):(hot?new Color(222,179,91):new Color(73,76,87))); g.drawRoundRect(0,0,w-1,h-1,10,10);
        if(selected){g.setColor(new Color(227,179,70)); g.fillRoundRect(0,10,3,h-20,3,3);}
        int ix=11,iy=12;
        // The fantasy thumbnail scales a 243x240 image region into 53x52. The modern thumbnail
        // draws a small mock list whose first bar is gold. Text starts at x 76, right of the
        // thumbnail at 11..64.
        if(fantasy){ crop(g,ix,iy,53,52,11,6,243,240); g.setColor(new Color(213,171,88)); g.drawRoundRect(ix,iy,53,52,5,5); }
        else { g.setColor(new Color(11,16,27)); g.fillRoundRect(ix,iy,53,52,5,5); g.setColor(new Color(63,79,104)); g.drawRoundRect(ix,iy,53,52,5,5); g.setColor(new Color(37,48,67)); g.fillRoundRect(ix+5,iy+6,43,8,4,4); for(int i=0;i<3;i++){g.setColor(new Color(27,36,51));g.fillRoundRect(ix+5,iy+19+i*9,43,7,3,3);g.setColor(i==0?new Color(237,179,62):new Color(123,137,158));g.fillRoundRect(ix+34,iy+21+i*9,10,3,3,3);} g.setColor(new Color(222,179,91)); g.drawLine(ix+6,iy+19,ix+6,iy+25); }
        g.setFont(new Font("Serif",Font.BOLD,17)); g.setColor(new Color(241,228,200)); g.drawString(fantasy?"Fantasy":"Modern",76,29);
        g.setFont(new Font(Font.DIALOG,Font.PLAIN,10)); g.setColor(new Color(167,171,182)); g.drawString(fantasy?"Parchment & ancient runes":"Midnight glass & gold",76,46);
        // The selected card shows "ACTIVE" and a check mark near its right edge. Other cards show
        // a hint instead.
        if(selected){g.setColor(new Color(221,181,100)); g.setFont(new Font(Font.DIALOG,Font.BOLD,9)); g.drawString("ACTIVE",76,62); g.setStroke(new BasicStroke(1.7f)); g.drawLine(w-24,20,w-20,24); g.drawLine(w-20,24,w-13,16);} else {g.setFont(new Font(Font.DIALOG,Font.PLAIN,9)); g.setColor(new Color(125,146,175)); g.drawString("Click to switch",76,62);} 
        g.dispose();
    }

    public static JPanel create(DesktopPanel panel) {
        // Null layout: doLayout places the children by index, with 0 as the search field and 1 as
        // the scroll pane, so the add order below matters.
        JPanel shell = new JPanel(null) {
            @Override protected void paintComponent(Graphics g) {
                // Modern style fills with a gradient and draws a left edge line, then returns, so
                // none of the image work runs.
                super.paintComponent(g); int w=getWidth(),h=getHeight(); if(modern(panel)){Graphics2D gg=(Graphics2D)g.create();gg.setPaint(new GradientPaint(0,0,new Color(18,23,33),w,h,new Color(9,13,22)));gg.fillRect(0,0,w,h);gg.setColor(new Color(60,66,80));gg.drawLine(0,0,0,h);gg.dispose();return;}
                // Header, repeated 21 px middle strips, then the footer.
                crop(g,0,0,w,52,0,0,262,52);
                // Middle band between the 52 px header and the 95 px footer. Each 21 px source
                // strip is drawn into hh rows, so the last strip is squeezed, not clipped. At
                // h=457 there are 15 strips, and the last one starts at 346 and gets 16 px.
                for(int y=52;y<h-95;y+=21)
                {
                    int hh=Math.min(21,h-95-y);
                    // Fixed 11 px left edge, 55 px source middle stretched to w-19, and fixed 8 px
                    // right edge.
                    crop(g,0,y,11,hh,0,105,11,21);
                    crop(g,11,y,w-19,hh,130,105,55,21);
                    crop(g,w-8,y,8,hh,254,105,8,21);
                }
                // Footer drawn at full width, scaled horizontally from 262 source px.
                crop(g,0,h-95,w,95,0,362,262,95);
            }
            // The list area starts below the header. Its height is h-147 in fantasy style (52
            // header plus 95 footer) or h-65 in modern style, never below 0. fitRows then shares
            // the spare height among the rows.
            @Override public void doLayout() { int w=getWidth(),h=getHeight(); panel.search.setBounds(13,9,w-26,31); getComponent(1).setBounds(11,52,w-19,Math.max(0,h-(modern(panel)?65:147))); fitRows(panel,h); }
        };
        // Stores the shell on the list so refresh can find it and refit rows to its height. The
        // preferred 262x457 equals fitRows' fantasy base height, so no extra height is shared at
        // that size.
        panel.list.putClientProperty("fantasy.body",shell); shell.setPreferredSize(new Dimension(262,457)); shell.setBackground(new Color(40,35,27));
        panel.search.setOpaque(false); shell.add(panel.search); panel.list.setOpaque(false); panel.list.setBorder(BorderFactory.createEmptyBorder());
        // A 4 px wide scroll bar. The unit increment of 21 matches the usual row height.
        JScrollPane scroll=new JScrollPane(panel.list); scroll.setBorder(null); scroll.setOpaque(false); scroll.getViewport().setOpaque(false); scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER); scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED); scroll.getVerticalScrollBar().setPreferredSize(new Dimension(4,0)); scroll.getVerticalScrollBar().setUnitIncrement(21); shell.add(scroll); refresh(panel); return shell;
    }

    public static void refresh(DesktopPanel panel) {
        installStyleSelector(panel);
        // The selector is always installed, but rows are restyled only on the "plugins" page.
        if(!panel.selected().equals("plugins")) return;
        // Swapped in only once, so later refreshes keep the same layout instance.
        if(!(panel.list.getLayout() instanceof RowLayout)) panel.list.setLayout(new RowLayout());
        panel.message.setVisible(false); panel.list.setOpaque(false); panel.list.setBorder(BorderFactory.createEmptyBorder());
        for (Component component : panel.list.getComponents()) {
            // Anything that is neither a row panel nor the empty-list label is collapsed to zero size.
            if (!(component instanceof JPanel row)) { if (!(component instanceof JLabel)) { component.setPreferredSize(new Dimension(0,0)); component.setMaximumSize(new Dimension(0,0)); } continue; }
            // HD rows are flagged by a client property. Other rows are identified by comparing
            // label text with DesktopPanel.title of each known id, and if several match, the last
            // match wins.
            boolean hd = Boolean.TRUE.equals(row.getClientProperty("velvitro.hd")); String id=null;
            if(!hd) for (Component child : row.getComponents()) if (child instanceof JLabel label) for (String known : IDS) if (DesktopPanel.title(known).equals(label.getText())) id=known;
            // Rows that are neither HD nor matched (i=-1) keep their current look.
            int i=index(id); if(hd||i>=0){
                // HD rows use source y 52 and height 32. Other rows take their band from Y, e.g.
                // "notes" (i=6) gives 211 and 22.
                final int sy=hd?52:Y[i], source=hd?32:Y[i+1]-Y[i]; final String title=hd?"117 HD":DesktopPanel.title(id); final boolean dark=modern(panel);
                // dark is fixed here, so the border keeps this style until the next refresh.
                row.putClientProperty("sidebar.style",dark?"modern":"fantasy");
                // baseHeight and hd are read back by fitRows.
                row.putClientProperty("fantasy.baseHeight",source); row.putClientProperty("fantasy.hd",hd); row.setOpaque(false);
                row.setBorder(new AbstractBorder(){@Override public void paintBorder(Component c,Graphics g,int x,int y,int w,int h){
                    if(dark){paintModernRow(g,w,h,hd,title);return;}
                    // At the art's own height, the 243 px source is copied one to one.
                    if(h==source) crop(g,x,y,w,h,11,sy,243,source);
                    else {
                        // Stretched row: fill with background, keep the top and
                        // bottom edge lines and center the original row art.
                        crop(g,x,y,w,h,130,105,55,21);
                        // Edge lines are one px at top and bottom, and the art minus 3 px at each
                        // end is centred. For source 21 and h 25, rows sy+3..sy+17 land at
                        // y+(25-21)/2+3 = y+5, which leaves the same gap as the art.
                        crop(g,x,y,w,1,11,sy,243,1); crop(g,x,y+h-1,w,1,11,sy+source-1,243,1); crop(g,x,y+(h-source)/2+3,w,source-6,11,sy+3,243,source-6);
                    }
                    }});
                // Pins the row height through preferred, minimum and maximum sizes. Nested panels
                // in non-HD rows get 58 px width, then the row's labels and buttons are restyled.
                row.setPreferredSize(new Dimension(243,source)); row.setMinimumSize(new Dimension(0,source)); row.setMaximumSize(new Dimension(Integer.MAX_VALUE,source)); row.setAlignmentX(Component.LEFT_ALIGNMENT); if(!hd) for(Component part:row.getComponents()) if(part instanceof JPanel) part.setPreferredSize(new Dimension(58,source)); skinChildren(row,hd,sy,source,dark);
            }
        }
        // Fantasy defaults are set first and overridden for modern below. The 31 px left inset
        // keeps text clear of the magnifier region painted at x 10..24.
        panel.search.setOpaque(false); panel.search.setForeground(new Color(48,36,17)); panel.search.setCaretColor(new Color(48,36,17)); panel.search.setFont(new Font("Serif",Font.PLAIN,12)); panel.search.setBorder(BorderFactory.createEmptyBorder(2,31,2,8));
        panel.search.putClientProperty("sidebar.style",modern(panel)?"modern":"fantasy");
        if(modern(panel)){panel.search.setForeground(new Color(226,228,234));panel.search.setCaretColor(new Color(226,194,123));panel.search.setFont(new Font("Serif",Font.PLAIN,13));}
        // If the shell has not been laid out, its height is 0, and fitRows adds no extra height.
        Object body=panel.list.getClientProperty("fantasy.body"); if(body instanceof JPanel shell) fitRows(panel,shell.getHeight());
        panel.list.revalidate(); panel.list.repaint();
    }

    /**
     * Stacks row panels and labels vertically at their preferred heights across
     * the full container width; all other components get zero size.
     */
    private static final class RowLayout implements LayoutManager {
        @Override public void addLayoutComponent(String name, Component comp) {}
        @Override public void removeLayoutComponent(Component comp) {}
        @Override public Dimension preferredLayoutSize(Container target) {
            // Width is fixed at 243. Height is the sum of the preferred heights of panels and
            // labels only.
            int h=0; for (Component c:target.getComponents()) if(c instanceof JPanel || c instanceof JLabel) h+=c.getPreferredSize().height; return new Dimension(243,h);
        }
        @Override public Dimension minimumLayoutSize(Container target) { return new Dimension(0,preferredLayoutSize(target).height); }
        @Override public void layoutContainer(Container target) {
            // Other components are parked at zero size at the current y, so they take no space.
            int y=0; for (Component c:target.getComponents()) if(c instanceof JPanel || c instanceof JLabel){ int h=c.getPreferredSize().height; c.setBounds(0,y,target.getWidth(),h); y+=h; } else c.setBounds(0,y,0,0);
        }
    }

    private static void fitRows(DesktopPanel panel, int height) {
        // Extra is the shell height beyond 457 (fantasy) or 375 (modern). Each non-HD row gets
        // extra/13, and the first extra%13 of them get one px more. At height 500 (fantasy), extra
        // is 43: four rows get +4 and nine get +3, which adds up to 43.
        int extra=Math.max(0,height-(modern(panel)?375:457)), rows=0;
        for (Component component:panel.list.getComponents()) if(component instanceof JPanel row && row.getClientProperty("fantasy.baseHeight") instanceof Integer) {
            boolean hd=Boolean.TRUE.equals(row.getClientProperty("fantasy.hd")); int h=(Integer)row.getClientProperty("fantasy.baseHeight");
            if(!hd){h+=extra/13+(rows<extra%13?1:0); rows++;}
            // Sizes are reset, and the list invalidated, only when the height changes. This
            // matters because doLayout calls this method during layout.
            if(row.getPreferredSize().height!=h){row.setPreferredSize(new Dimension(243,h));row.setMinimumSize(new Dimension(0,h));row.setMaximumSize(new Dimension(Integer.MAX_VALUE,h));panel.list.invalidate();}
        }
    }

    /**
     * Labels get a UI that paints nothing and a transparent colour, so the row border's painting
     * shows instead of their text. Recursion goes into other containers but not into buttons,
     * because of the else-if.
     */
    private static void skinChildren(Container parent,boolean hd,int sy,int height,boolean dark) {
        for (Component child:parent.getComponents()) {
            if (child instanceof JLabel label) {
                label.setUI(new BasicLabelUI(){@Override public void paint(Graphics g,JComponent c){}}); label.setForeground(new Color(0,0,0,0)); label.setOpaque(false);
            }
            if (child instanceof AbstractButton button) {
                button.getAccessibleContext().getAccessibleName(); button.setOpaque(false); button.setBorderPainted(false); button.setContentAreaFilled(false);
                button.setBorder(BorderFactory.createEmptyBorder()); button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                // Toggle buttons keep a toggle-button UI and plain buttons a plain one. Both
                // delegate painting to paintControl with the row's values.
                button.setUI(button instanceof JToggleButton?new BasicToggleButtonUI(){@Override public void paint(Graphics g,JComponent c){paintControl(g,(AbstractButton)c,hd,sy,height,dark);} }:new BasicButtonUI(){@Override public void paint(Graphics g,JComponent c){paintControl(g,(AbstractButton)c,hd,sy,height,dark);} });
            } else if (child instanceof Container nested) skinChildren(nested,hd,sy,height,dark);
        }
    }

    private static void paintControl(Graphics graphics,AbstractButton button,boolean hd,int sy,int height,boolean dark) {
        // Controls are recognised by accessible-name prefix: "Enable " toggles and selected "Pin "
        // buttons get custom art. Any other button draws only a focus rectangle.
        String name=button.getAccessibleContext().getAccessibleName(); int w=button.getWidth(),h=button.getHeight();
        if(dark){paintModernControl(graphics,button,name,w,h);return;}
        if(button instanceof JToggleButton && name!=null && name.startsWith("Enable ")) {
            // HD toggles scale a 34x32 region and add a knob overlay when selected. Other toggles
            // use source y 84 when selected and 126 when not (21 or 22 px), centred on the row's
            // art height.
            if(hd){crop(graphics,0,0,w,h,220,52,34,32); if(button.isSelected()) crop(graphics,4,(h-17)/2,25,17,224,87,25,17);}
            else {int src=button.isSelected()?84:126; crop(graphics,0,(h-height)/2,w,height,225,src,29,button.isSelected()?21:22);}
        } else if(name!=null && name.startsWith("Pin ") && button.isSelected()) {
            // Selected pin: a translucent gold 12 px disk at the centre.
            graphics.setColor(new Color(231,181,64,120)); graphics.fillOval((w-12)/2,(h-12)/2,12,12);
        }
        if(button.hasFocus()){graphics.setColor(new Color(211,166,64));graphics.drawRect(1,1,w-3,h-3);} }

    public static void paintSearch(JTextField field,Graphics graphics) {
        // Modern style: a rounded box with a magnifier. It shows "Search plugins..." when the
        // field is empty, and otherwise the field's UI paints the text.
        if("modern".equals(field.getClientProperty("sidebar.style"))){Graphics2D g=(Graphics2D)graphics.create();quality(g);g.setPaint(new GradientPaint(0,0,new Color(29,35,47),0,field.getHeight(),new Color(15,20,30)));g.fillRoundRect(0,0,field.getWidth()-1,field.getHeight()-1,15,15);g.setColor(new Color(69,77,93));g.drawRoundRect(0,0,field.getWidth()-1,field.getHeight()-1,15,15);g.setColor(new Color(145,149,158));g.setStroke(new BasicStroke(1.5f));g.drawOval(10,9,10,10);g.drawLine(19,18,24,23);if(field.getText().isEmpty()){g.setFont(new Font("Serif",Font.PLAIN,13));g.drawString("Search plugins...",32,21);}else field.getUI().paint(g,field);g.dispose();return;}
        // Fantasy style scales the image's search region to the field. When the field is empty,
        // the UI is not called, so only the art is visible.
        crop(graphics,0,0,field.getWidth(),field.getHeight(),13,9,236,31); if(!field.getText().isEmpty()) {
            // Covers x 30 up to width-9 with 12 px image tiles, trimming the last tile, before the
            // text is painted on top.
            for(int x=30;x<field.getWidth()-9;x+=12) crop(graphics,x,3,Math.min(12,field.getWidth()-9-x),25,160,12,12,25);
            field.getUI().paint(graphics,field);
        }
    }

    /**
     * Sets antialiasing for shapes and text. Callers apply it to created copies they dispose.
     */
    private static void quality(Graphics2D g){g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);}

    /**
     * HD rows get a gold accent bar and an "HD" badge, with the title at x 48. Other rows get an
     * outline star and the "gear" icon 54 px from the right, with the title at x 32.
     */
    private static void paintModernRow(Graphics graphics,int w,int h,boolean hd,String title){Graphics2D g=(Graphics2D)graphics.create();quality(g);g.setPaint(new GradientPaint(0,1,new Color(hd?39:25,hd?38:30,hd?37:40),0,h,new Color(12,16,24)));g.fillRoundRect(1,1,w-3,h-3,10,10);g.setColor(hd?new Color(168,130,61):new Color(42,49,62));g.drawRoundRect(1,1,w-3,h-3,10,10);if(hd){g.setColor(new Color(244,183,56));g.fillRoundRect(1,3,3,h-6,3,3);g.setColor(new Color(77,65,38));g.fillRoundRect(12,(h-21)/2,26,21,6,6);g.setColor(new Color(224,185,91));g.setFont(new Font("Serif",Font.BOLD,11));g.drawString("HD",16,h/2+4);}else {star(g,13,h/2,false);Icon gear=RuneLiteAssets.get("gear");gear.paintIcon(null,g,w-54,(h-gear.getIconHeight())/2);}g.setColor(new Color(237,235,229));g.setFont(new Font("Serif",Font.PLAIN,13));g.drawString(title,hd?48:32,h/2+5);g.dispose();}
    /**
     * Ten vertices 36 degrees apart, starting at the top and alternating between radius 7 and 3.1.
     * The star is filled gold or outlined gray.
     */
    private static void star(Graphics2D g,int cx,int cy,boolean filled){Path2D p=new Path2D.Double();for(int i=0;i<10;i++){double a=-Math.PI/2+i*Math.PI/5,r=i%2==0?7:3.1;double x=cx+Math.cos(a)*r,y=cy+Math.sin(a)*r;if(i==0)p.moveTo(x,y); else p.lineTo(x,y);}p.closePath();g.setColor(filled?new Color(235,183,64):new Color(133,135,143));g.setStroke(new BasicStroke(1.2f));if(filled)g.fill(p);else g.draw(p);}
    /**
     * A toggle is drawn as a 25x12 pill centred in the button, with a 12 px knob at x+14 when on
     * and at x when off. A selected pin draws a filled star.
     */
    private static void paintModernControl(Graphics graphics,AbstractButton button,String name,int w,int h){Graphics2D g=(Graphics2D)graphics.create();quality(g);if(button instanceof JToggleButton&&name!=null&&name.startsWith("Enable ")){boolean on=button.isSelected();int x=(w-25)/2,y=(h-12)/2;g.setColor(on?new Color(116,78,24):new Color(43,49,62));g.fillRoundRect(x,y,25,12,12,12);g.setColor(on?new Color(174,124,43):new Color(62,69,84));g.drawRoundRect(x,y,25,12,12,12);g.setPaint(new GradientPaint(0,y,on?new Color(255,211,97):new Color(149,157,172),0,y+12,on?new Color(236,163,34):new Color(99,108,125)));g.fillOval(x+(on?14:0),y,12,12);}else if(name!=null&&name.startsWith("Pin ")&&button.isSelected())star(g,13,h/2,true);if(button.hasFocus()){g.setColor(new Color(211,166,64));g.drawRoundRect(1,1,w-3,h-3,5,5);}g.dispose();}

    /**
     * The message is hidden only on the "plugins" page, and refresh then restyles it if it is
     * showing.
     */
    public static void afterPage(DesktopPanel panel) { installStyleSelector(panel); panel.message.setVisible(!panel.selected().equals("plugins")); refresh(panel); }

    /**
     * Holds only static helpers and is never instantiated.
     */
    private FantasyPluginSkin() {}
}
