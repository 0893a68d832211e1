/*
 * Builds a Swing sidebar made of a narrow icon rail and a switchable page area, and keeps its
 * state in Settings. Plugin on/off flags, the selected page, sidebar and section open states and
 * pin marks are read at construction and written back through persist or setEnabled as the user
 * acts. Clicks flow through select, toggle, setEnabled and showConfig, which rebuild the rail or
 * page and tell the Host to resize or reconfigure. Two Swing timers run beside this: one samples
 * FPS, heap and CPU each second while the performance plugin is on, and one saves notes shortly
 * after typing stops.
 */
package com.midavik.desktop;

import com.velvitro.hd.V35HdControls;
import com.velvitro.hybrid.AmountParser;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicToggleButtonUI;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

import net.runelite.client.util.QuantityFormatter;

/** Sidebar beside the game client: a navigation rail plus the selected plugin page. */
public final class DesktopPanel extends JPanel implements AutoCloseable {
	/**
	 * Callbacks into the surrounding client; fps may throw, which sample shows as unavailable, and
	 * both stage getters default to null, so every page and setEnabled checks for null before
	 * using them.
	 */
	public interface Host {
		int fps() throws Exception;
		void resizeSidebar(int oldWidth, int newWidth);
		void focusGame();
		default StageTwo stageTwo() { return null; }
		default StageThree stageThree() { return null; }
	}

	/**
	 * RAIL is the rail's fixed width in pixels; sidebarWidth adds 262 to it when the page area is
	 * shown.
	 */
	public static final int RAIL = 32, PANEL = 242;
   public static final Color BG = new Color(23, 26, 32), DARK = new Color(19, 22, 27),
      TEXT = new Color(229, 234, 241), ACCENT = new Color(233, 176, 86);
	final Settings settings;
	final Host host;
	final JPanel rail = new JPanel(), pages = new JPanel(new BorderLayout()), list = new JPanel();
	final JTextField search = new ModernStyle.SearchField();
	final JLabel message = new JLabel(" ");
	/**
	 * Insertion order sets the rail's button order, and the key set is the full list of known
	 * plugin ids that setEnabled accepts.
	 */
	final Map<String, Boolean> enabled = new LinkedHashMap<>();
	/**
	 * Rebuilt by rebuildRail and walked by highlight; the "plugins" entry is always first.
	 */
	final Map<String, JButton> nav = new LinkedHashMap<>();
	final Timer metricsTimer, notesTimer;
	final JTextArea notes = new JTextArea();
	final JLabel fps = new JLabel();
	final JLabel memory = new JLabel();
	final JLabel cpu = new JLabel();
	final JTextField amount = new JTextField("1000000");
	final JLabel compact = new JLabel(), exact = new JLabel();
	private String selected = "plugins";
	private boolean expanded, closed, notesDirty;
	/**
	 * A lastCpu of -1 means no usable CPU baseline yet, which makes sample report CPU as
	 * unavailable.
	 */
	private long lastCpu = -1, lastTime, tickCount;
	/**
	 * Written on each notes edit and read by both save paths; volatile so a call to
	 * flushForShutdown from another thread still sees the latest text.
	 */
	private volatile String noteMirror = "";

	public DesktopPanel(Settings settings, Host host) throws IOException {
		super(new BorderLayout());
		this.settings = settings;
      this.host = host; setBackground(DARK);
      // Every known id is stored under "plugin.<id>"; the five ids in the negated list default to
      // off and all others default to on.
      for (String id : Arrays.asList("performance", "screenshots", "notifications", "overlays",
         "xptracker", "inventorytags", "npcindicators", "grounditems", "tilemarkers", "loottracker", "bosstimers", "notes", "calculator"))
         enabled.put(id, StartupPluginSettings.bool(settings, "plugin." + id, !(id.equals("npcindicators") ||
            id.equals("grounditems") || id.equals("tilemarkers") || id.equals("loottracker") || id.equals("bosstimers"))));
		expanded = StartupPluginSettings.bool(settings, "sidebar.open", true);
		selected = settings.get("sidebar.selected", "plugins");
		// A stored selection that is disabled or not a known id (enabled.get gives null) falls
		// back to the always-available plugins page.
		if (!selected.equals("plugins") && !Boolean.TRUE.equals(enabled.get(selected))) selected = "plugins";
		notes.setText(settings.notes()); noteMirror = notes.getText();
		notes.setLineWrap(true); notes.setWrapStyleWord(true);
      ((AbstractDocument) notes.getDocument()).setDocumentFilter(new DocumentFilter() {
         // Plain inserts are routed through replace with a zero length so a single size check
         // covers typing and pasting.
         @Override public void insertString(FilterBypass fb, int off, String text, AttributeSet attr) throws BadLocationException
         { replace(fb, off, 0, text, attr); }
         @Override public void replace(FilterBypass fb, int off, int len, String text, AttributeSet attr)
            throws BadLocationException {
            // Resulting length after the edit; for example, replacing 2 of 65,530 characters with
            // 10 gives 65,538, which is over the limit, so the whole edit is dropped rather than
            // cut short.
            int size = fb.getDocument().getLength() - len + (text == null ? 0 : text.length());
            if (size <= 65_536) super.replace(fb, off, len, text, attr);
         }
      });
		// Non-repeating and restarted on every edit, so notes save once, 600 ms after the last
		// change.
		notesTimer = new Timer(600, e -> saveNotes()); notesTimer.setRepeats(false);
		notes.getDocument().addDocumentListener(listener(() -> {
			noteMirror = notes.getText(); notesDirty = true; notesTimer.restart();
		}));
		search.setToolTipText("Search installed plugins (Ctrl+F)");
		search.getAccessibleContext().setAccessibleName("Search plugins");
		search.getDocument().addDocumentListener(listener(this::refreshList));
		// Called once directly so the result labels are filled before the user types anything.
		amount.getDocument().addDocumentListener(listener(this::calculate)); calculate();
		rail.setLayout(new BoxLayout(rail, BoxLayout.Y_AXIS)); rail.setBackground(DARK);
		rail.setPreferredSize(new Dimension(RAIL, 0)); rail.setBorder(BorderFactory.createCompoundBorder(
         BorderFactory.createMatteBorder(0, 1, 0, 0, ModernStyle.EDGE), BorderFactory.createEmptyBorder(7, 0, 0, 0)));
      pages.setBackground(BG); pages.setPreferredSize(new Dimension(262, 0));
		add(pages, BorderLayout.CENTER); add(rail, BorderLayout.EAST);
		// Created but not started here; updateTimer, run at the end of the constructor, decides
		// whether it runs.
		metricsTimer = new Timer(1000, e -> sample());
      cpu.setVisible(StartupPluginSettings.bool(settings, "performance.cpu", true));
		// This order matters: the rail must exist before showPage highlights its buttons, and
		// metricsTimer must be assigned before updateTimer uses it.
		rebuildRail(); showPage(selected); updateTimer(); applyVisibility();
	}

   /**
    * Adapts one action to all three document events, so any text or attribute change triggers it.
    */
   public static DocumentListener listener(Runnable run) {
      return new DocumentListener() {
         public void insertUpdate(DocumentEvent e) { run.run(); }
         public void removeUpdate(DocumentEvent e) { run.run(); }
         public void changedUpdate(DocumentEvent e) { run.run(); }
      };
   }

   /**
    * Failures never throw; they show a short notice in the page footer, put the detail in its
    * tooltip and log it, while a success clears the notice.
    */
   private void persist(String key, String value) {
      try { settings.set(key, value); message.setText(" "); }
      catch (IOException e) { message.setText("Save failed"); message.setToolTipText(e.getMessage());
         System.err.println("Desktop settings: " + e.getMessage()); }
   }

	public boolean enabled(String id) { return Boolean.TRUE.equals(enabled.get(id)); }
	/**
	 * The setting is written first; if that fails, the in-memory flag is left unchanged and the
	 * page is rebuilt so its toggle shows the stored state again.
	 */
	public void setEnabled(String id, boolean on) {
		if (!enabled.containsKey(id)) throw new IllegalArgumentException("Unknown plugin");
		try { settings.set("plugin." + id, Boolean.toString(on)); }
		catch (IOException e) { message.setText("Save failed"); showPage(selected); return; }
		enabled.put(id, on);
		// Turning notes off drops the pending debounce and saves any unsaved text at once.
		if (id.equals("notes") && !on) { notesTimer.stop(); saveNotes(); }
		if (!on && selected.equals(id)) { selected = "plugins"; persist("sidebar.selected", selected); }
		// Both host stages are told to reconfigure after every change, whichever plugin changed.
		if (host != null && host.stageTwo() != null) host.stageTwo().configure();
		if (host != null && host.stageThree() != null) host.stageThree().configure();
		rebuildRail(); showPage(selected); updateTimer();
	}

	/**
	 * Keeps the metrics timer running only while the panel is open and the performance plugin is
	 * on; calling it again while running does nothing.
	 */
	private void updateTimer() {
		if (closed || !enabled("performance")) { metricsTimer.stop(); return; }
		// Seeds the CPU baseline and samples once at once so the labels fill before the first
		// one-second tick.
		if (!metricsTimer.isRunning()) { lastCpu = cpuTime(); lastTime = System.nanoTime(); sample(); metricsTimer.start(); }
	}

	/**
	 * Returns process CPU time in nanoseconds through the com.sun extension of the JMX bean, or -1
	 * when the platform bean lacks it.
	 */
	private long cpuTime() {
		java.lang.management.OperatingSystemMXBean bean = ManagementFactory.getOperatingSystemMXBean();
		return bean instanceof com.sun.management.OperatingSystemMXBean
			? ((com.sun.management.OperatingSystemMXBean) bean).getProcessCpuTime() : -1;
	}

	/**
	 * tickCount counts every call, including the immediate one from updateTimer.
	 */
	private void sample() {
		tickCount++;
		try { fps.setText("FPS: " + (host == null ? "Unavailable" : Integer.toString(host.fps()))); }
		catch (Exception ignored) { fps.setText("FPS: Unavailable"); }
		Runtime rt = Runtime.getRuntime();
		// Used heap is total minus free, shown in MiB beside the maximum heap size.
		memory.setText(String.format(Locale.ROOT, "Heap: %.0f / %.0f MiB", (rt.totalMemory()-rt.freeMemory())/1048576.0, rt.maxMemory()/1048576.0));
		long now = System.nanoTime(), processCpu = cpuTime();
		// CPU share is CPU nanoseconds over wall nanoseconds divided by processor count; for
		// example, 0.5 s of CPU in 1 s on 4 processors gives 100 × 0.5 / 1 / 4 = 12.5%.
		cpu.setText(processCpu < 0 || lastCpu < 0 || now <= lastTime ? "CPU: Unavailable"
			: String.format(Locale.ROOT, "CPU: %.1f%% of this PC",
			100.0 * (processCpu - lastCpu) / (now - lastTime) / rt.availableProcessors()));
		// The current reading becomes the baseline for the next tick, so each value covers only
		// the last interval.
		lastTime = now; lastCpu = processCpu;
	}

	/**
	 * The rail is rebuilt from scratch: the configuration button, then one button per enabled
	 * plugin in map order, then glue that pushes the collapse button to the bottom.
	 */
	private void rebuildRail() {
      rail.removeAll(); nav.clear(); addNav("plugins", "Plugin configuration", "gear");
		for (String id : enabled.keySet()) if (enabled(id)) addNav(id, title(id), id);
		rail.add(Box.createVerticalGlue());
		JButton collapse = icon("collapse", "Toggle sidebar (Ctrl+B)"); collapse.addActionListener(e -> toggle());
		rail.add(collapse); rail.add(Box.createVerticalStrut(8)); ModernStyle.apply(rail);
		rail.revalidate(); rail.repaint();
	}

	private void addNav(String id, String label, String glyph) {
		JButton b = icon(glyph, label); b.addActionListener(e -> select(id, true)); nav.put(id, b);
		rail.add(b); rail.add(Box.createVerticalStrut(4));
	}

	/**
	 * With toggleSame, clicking the active page's button while expanded collapses the sidebar
	 * instead of reselecting; a disabled plugin id is ignored.
	 */
	public void select(String id, boolean toggleSame) {
		if (!id.equals("plugins") && !enabled(id)) return;
		if (toggleSame && expanded && selected.equals(id)) { toggle(); return; }
		selected = id; persist("sidebar.selected", id); showPage(id);
		// Selecting any page while collapsed expands the sidebar so the new page is visible.
		if (!expanded) toggle(); highlight();
	}

	public void toggle() {
		// The old width is read before flipping so the host gets both widths, for example 294 to
		// 32 when collapsing.
		int old = sidebarWidth(); expanded = !expanded; persist("sidebar.open", Boolean.toString(expanded));
		applyVisibility(); if (host != null) { host.resizeSidebar(old, sidebarWidth()); host.focusGame(); }
	}

	/**
	 * 32 + 262 = 294 pixels when expanded, 32 when only the rail shows.
	 */
	public int sidebarWidth() { return RAIL + (expanded ? 262 : 0); }
	public boolean expanded() { return expanded; }
	public String selected() { return selected; }
	public long ticks() { return tickCount; }
	public boolean timerRunning() { return metricsTimer.isRunning(); }
	public JTextField searchField() { return search; }
	public JTextArea notesField() { return notes; }
	/**
	 * Counts only JPanel children of the list, so the spacer struts and the "No matching plugins"
	 * label are excluded and the result equals the number of matching plugin rows.
	 */
	public int visiblePluginCount() {
		int count = 0;
		for (Component c : list.getComponents()) if (c instanceof JPanel) count++;
		return count;
	}

	/**
	 * Passes false so this never collapses the sidebar, even when the plugins page is already
	 * open.
	 */
	public void searchPlugins() {
		select("plugins", false); search.requestFocusInWindow(); search.selectAll();
	}

	/**
	 * Hiding the page area and resetting the preferred width lets the parent layout shrink or grow
	 * the sidebar.
	 */
	private void applyVisibility() {
		pages.setVisible(expanded);
		setPreferredSize(new Dimension(sidebarWidth(), 0));
		revalidate(); highlight();
	}

	private void highlight() {
		for (Map.Entry<String, JButton> e : nav.entrySet()) {
			// A rail button is marked active only while the sidebar is expanded and its page is
			// selected.
			boolean on = expanded && selected.equals(e.getKey());
         e.getValue().putClientProperty("modern.active", on);
         e.getValue().setBackground(on ? ModernStyle.SURFACE : DARK); e.getValue().repaint();
		}
	}

	/**
	 * Rebuilds the page area for the given id; every page except plugins gets a header whose back
	 * action returns to the plugin list, and an unknown id gets only that header.
	 */
	private void showPage(String id) {
		pages.removeAll();
		if (!id.equals("plugins")) pages.add(PanelDesign.header(id, () -> select("plugins", false)), BorderLayout.NORTH);
		if (id.equals("plugins")) pages.add(pluginList(), BorderLayout.CENTER);
		else if (id.equals("screenshots") || id.equals("notifications") || id.equals("overlays"))
			pages.add(scroll(new StageTwoPanel(id, settings, host == null ? null : host.stageTwo())), BorderLayout.CENTER);
      else if (id.equals("inventorytags")) { StageThree stage = host == null ? null : host.stageThree();
         // The stage is captured when the page is built, and the supplier returns an unavailable
         // snapshot whenever there is no stage.
         pages.add(new InventoryTagPages(settings, () -> stage == null ? ClientEvents.Snapshot.unavailable(0, 0,
            "Native hooks unavailable") : stage.inventory.snapshot()), BorderLayout.CENTER); }
      else if (id.equals("xptracker"))
         pages.add(scroll(new StageThreePanel(id, settings, host == null ? null : host.stageThree())), BorderLayout.CENTER);
      else if (id.equals("npcindicators") || id.equals("grounditems"))
         pages.add(scroll(new ScenePanel(id, settings, host == null ? null : host.stageThree())), BorderLayout.CENTER);
      else if (id.equals("bosstimers"))
         pages.add(scroll(new BossTimerPanel(host == null ? null : host.stageThree())), BorderLayout.CENTER);
      else if (id.equals("loottracker"))
         pages.add(scroll(new LootPanel(host == null ? null : host.stageThree())), BorderLayout.CENTER);
      else if (id.equals("tilemarkers"))
         pages.add(scroll(new TileMarkerPanel(settings, host == null ? null : host.stageThree(),
            this::markCurrentTile)), BorderLayout.CENTER);
		else if (id.equals("notes")) {
			JPanel p = column(); p.setLayout(new BorderLayout(0, 8)); style(notes);
			notes.setBorder(new ModernStyle.RoundedBorder(12, 10));
         notes.setMargin(new Insets(8, 8, 8, 8)); p.add(scroll(notes), BorderLayout.CENTER);
			// Added with no constraint, which BorderLayout treats as the center region.
			p.add(label("Saved locally · 65,536 character limit"), BorderLayout.SOUTH); pages.add(p);
		} else if (id.equals("performance")) {
			JPanel p = column(); p.add(section("Live performance", performanceBody(), "metrics"));
				p.add(text("Native FPS counter and JVM measurements. One update per second.")); PanelDesign.metric(fps);
         PanelDesign.form(p, "Client health");
			pages.add(scroll(p));
		} else if (id.equals("calculator")) {
			JPanel p = column(); p.add(label("Amount formatter")); style(amount);
			amount.setMaximumSize(new Dimension(220, 28)); p.add(amount); p.add(Box.createVerticalStrut(12));
			p.add(compact); p.add(exact);
			p.add(text("Enter a quantity such as 1.25M. Uses RuneLite's formatter; no inventory values."));
			PanelDesign.metric(compact); PanelDesign.form(p, "Quick calculator"); pages.add(scroll(p));
		}
      message.setForeground(new Color(226, 120, 100));
      message.setBorder(BorderFactory.createEmptyBorder(2, 8, 2, 8));
      // removeAll detached the footer, so the shared message label is re-added on every page
      // build.
      pages.add(message, BorderLayout.SOUTH);
   ModernStyle.apply(pages); pages.revalidate(); pages.repaint(); highlight();
      FantasyPluginSkin.afterPage(this);
	}

	private JPanel performanceBody() {
		JPanel p = column();for (JLabel l : Arrays.asList(fps, memory, cpu)) { style(l); p.add(l); p.add(Box.createVerticalStrut(8)); }
		return p;
	}

	/**
	 * The search field and row list are shared fields, so the query text survives page switches
	 * and refreshList can repopulate the list in place.
	 */
	private JPanel pluginList() {
      JPanel root = new JPanel(new BorderLayout()); root.setBackground(BG);
      JPanel head = new JPanel(new BorderLayout()); head.setBackground(BG);
      head.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      search.setPreferredSize(new Dimension(200, 30)); head.add(search); root.add(head, BorderLayout.NORTH);
      list.setBackground(BG); list.setBorder(BorderFactory.createEmptyBorder(8, 10, 10, 10));
      list.setLayout(new BoxLayout(list, BoxLayout.Y_AXIS)); refreshList();
      root.add(scroll(list), BorderLayout.CENTER);
      return FantasyPluginSkin.create(this);
	}

	/**
	 * Rebuilds every row from the current query; called on each search edit and after a pin click
	 * so the order updates.
	 */
	private void refreshList() {
      list.removeAll(); String q = search.getText().trim().toLowerCase(Locale.ROOT);
      List<String> ids = new ArrayList<>(enabled.keySet());
      // Pinned ids sort first because their negated flag is false, which orders before true; ties
      // sort by title.
      ids.sort(Comparator.comparing((String id) -> !settings.bool("ui.pinned." + id, false))
         .thenComparing(DesktopPanel::title));
      for (String id : ids) {
         String desc = description(id);
         // Matches a case-insensitive substring of title plus description, so an empty query shows
         // every plugin and "tile" finds Tile Markers.
         if (!(title(id) + " " + desc).toLowerCase(Locale.ROOT).contains(q)) continue;
         JPanel row = new JPanel(new BorderLayout(3, 0)); row.setBackground(BG);
         row.setPreferredSize(new Dimension(210, 20)); row.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
         JToggleButton pin = new JToggleButton(RuneLiteAssets.get("star-off"));
         pin.setUI(new BasicToggleButtonUI()); pin.setSelectedIcon(RuneLiteAssets.get("star"));
         pin.setSelected(settings.bool("ui.pinned." + id, false));
         ModernStyle.undecorated(pin); pin.setPreferredSize(new Dimension(21, 20));
         pin.setToolTipText(pin.isSelected() ? "Unpin plugin" : "Pin plugin");
         pin.getAccessibleContext().setAccessibleName("Pin " + title(id));
         // Persists the new pin state, then rebuilds the list so the plugin moves to its sorted
         // place.
         pin.addActionListener(e -> { persist("ui.pinned." + id, Boolean.toString(pin.isSelected())); refreshList(); });
         row.add(pin, BorderLayout.WEST);
         JLabel name = label(title(id)); name.setForeground(Color.WHITE); name.setToolTipText(desc);
         name.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
         name.addMouseListener(new MouseAdapter() {
            @Override public void mouseEntered(MouseEvent event) { name.setForeground(ACCENT); }
            @Override public void mouseExited(MouseEvent event) { name.setForeground(Color.WHITE); }
            @Override public void mouseClicked(MouseEvent event) { showConfig(id); }
         });
         row.add(name, BorderLayout.CENTER);
         JPanel actions = new JPanel(new GridLayout(1, 2)); actions.setOpaque(false);
         actions.setPreferredSize(new Dimension(50, 20));
         JButton settingsButton = new JButton(RuneLiteAssets.get("gear"));
         ModernStyle.undecorated(settingsButton);
         settingsButton.setToolTipText("Edit plugin configuration");
         settingsButton.getAccessibleContext().setAccessibleName("Configure " + title(id));
         settingsButton.addActionListener(e -> showConfig(id));
         actions.add(settingsButton);
         JToggleButton enabledToggle = new JToggleButton(RuneLiteAssets.get("switch-off"));
         enabledToggle.setUI(new BasicToggleButtonUI());
         enabledToggle.setSelectedIcon(RuneLiteAssets.get("switch"));
         enabledToggle.setSelected(enabled(id));
         ModernStyle.undecorated(enabledToggle);
         enabledToggle.setToolTipText((enabled(id) ? "Disable " : "Enable ") + title(id));
         enabledToggle.getAccessibleContext().setAccessibleName("Enable " + title(id));
         // Goes through setEnabled, which writes the setting and rebuilds the rail and current
         // page.
         enabledToggle.addActionListener(e -> setEnabled(id, enabledToggle.isSelected()));
         actions.add(enabledToggle);
         row.add(actions, BorderLayout.EAST);
         list.add(row); list.add(Box.createVerticalStrut(6));
      }
      // Only rows and struts are ever added, so a count of zero means nothing matched the query.
      if (list.getComponentCount() == 0) { JLabel empty = label("No matching plugins");
         empty.setBorder(BorderFactory.createEmptyBorder(12, 0, 12, 0)); list.add(empty); }
      ModernStyle.apply(list); list.revalidate(); list.repaint(); V35HdControls.decorate(this); FantasyPluginSkin.refresh(this);
	}

	/**
	 * The ids in these two groups have their own full pages, so they open them directly; other ids
	 * get a generic settings page built here.
	 */
	void showConfig(String id) {
      if (id.equals("xptracker") || id.equals("inventorytags")
         || id.equals("npcindicators") || id.equals("grounditems")
         || id.equals("tilemarkers") || id.equals("loottracker")
         || id.equals("bosstimers")) {
         selected = id; showPage(id);
         return;
      }
      if (id.equals("screenshots") || id.equals("notifications") || id.equals("overlays")) {
         selected = id; showPage(id);
         return;
      }
		// The back button shows the plugin list without changing the stored selection.
		pages.removeAll(); JPanel head = new JPanel(new BorderLayout());
		head.setBackground(DARK); JButton back = button("‹  Plugins");
		back.addActionListener(e -> showPage("plugins")); head.add(back, BorderLayout.WEST);
		pages.add(head, BorderLayout.NORTH); JPanel p = column();
		p.add(label(title(id))); p.add(text(description(id)));
		JCheckBox enable = new JCheckBox("Enable plugin", enabled(id)); style(enable);
		// setEnabled rebuilds the selected page, so this page is built again afterwards to stay on
		// the settings view.
		enable.addActionListener(e -> { setEnabled(id, enable.isSelected()); showConfig(id); });
		// This local panel hides the settings field, so the lines below reach the field through
		// this.settings.
		p.add(enable); JPanel settings = column();
		if (id.equals("performance")) {
			JCheckBox cpuBox = new JCheckBox("Show CPU information", this.settings.bool("performance.cpu", true));
         style(cpuBox); cpu.setVisible(cpuBox.isSelected()); cpuBox.addActionListener(e -> {
				persist("performance.cpu", Boolean.toString(cpuBox.isSelected())); cpu.setVisible(cpuBox.isSelected());
			});
			settings.add(cpuBox);
		} else settings.add(text(id.equals("notes") ? "Notes save automatically after typing and on close."
			: "Supports K, M and B suffixes, with exact 64-bit values."));
		p.add(section("Settings", settings, id + ".settings"));
		JButton open = button("Open " + title(id)); open.setEnabled(enabled(id));
		open.addActionListener(e -> select(id, false)); p.add(open);
		PanelDesign.form(p, "Plugin settings");
		pages.add(scroll(p), BorderLayout.CENTER); ModernStyle.apply(pages); pages.revalidate(); pages.repaint();
	}

	/**
	 * Wraps a body under a header button that shows or hides it; the open state is stored under
	 * "section.<key>", defaults to open, and is marked with a "- " or "+ " prefix.
	 */
	private JPanel section(String title, JPanel body, String key) {
		JPanel wrap = new JPanel(new BorderLayout()); wrap.setBackground(BG); wrap.setAlignmentX(LEFT_ALIGNMENT);
		boolean open = settings.bool("section." + key, true); body.setVisible(open);
		JButton h = button((open ? "- " : "+ ") + title); h.setHorizontalAlignment(SwingConstants.LEFT);
		h.addActionListener(e -> { boolean v = !body.isVisible(); body.setVisible(v); h.setText((v ? "- " : "+ ") + title);
			persist("section." + key, Boolean.toString(v)); wrap.revalidate(); });
		wrap.add(h, BorderLayout.NORTH); wrap.add(body, BorderLayout.CENTER);
		wrap.setMaximumSize(new Dimension(Integer.MAX_VALUE, 180)); return wrap;
	}

	private void calculate() {
		// Any input the parser rejects with IllegalArgumentException shows the hint text in both
		// labels instead of a number.
		try { long value = AmountParser.parse(amount.getText()); compact.setText(QuantityFormatter.quantityToStackSize(value));
			exact.setText(QuantityFormatter.formatNumber(value)); }
		catch (IllegalArgumentException e) { compact.setText("Enter a valid whole quantity"); exact.setText("K / M / B supported"); }
		style(compact); style(exact);
	}

	/**
	 * Does nothing unless an edit happened; a failed write leaves the dirty flag set so the next
	 * save tries again.
	 */
	private void saveNotes() {
		if (!notesDirty) return;
		try { settings.notes(noteMirror); notesDirty = false; message.setText(" "); }
		catch (IOException e) { message.setText("Notes could not be saved"); message.setToolTipText(e.getMessage()); }
	}
	/**
	 * Writes the notes whether or not they changed, and only logs a failure since no page may be
	 * left to show it.
	 */
	public void flushForShutdown() {
		try { settings.notes(noteMirror); } catch (IOException e) {
			System.err.println("Desktop notes shutdown save failed: " + e.getMessage()); }
	}
	public void markCurrentTile() {
      String result = host == null || host.stageThree() == null ? "Tile hooks unavailable."
         : host.stageThree().markCurrentTile();
      // Rebuilds the tile markers page only if it is showing, then shows the host's result text in
      // the footer.
      if (selected.equals("tilemarkers")) showPage(selected); showStatus(result);
   }
	/**
	 * Safe to call more than once; after the first call, closed also stops updateTimer from
	 * restarting the metrics timer.
	 */
	@Override public void close() {
		if (closed) return; closed = true; metricsTimer.stop(); notesTimer.stop(); saveNotes();
	}
	public void showStatus(String status) {
		// The ampersand is escaped first so the entities added for angle brackets are not escaped
		// again, and the 215px body width makes long messages wrap in the label.
		message.setText("<html><body style='width:215px'>" + status.replace("&", "&amp;")
			.replace("<", "&lt;").replace(">", "&gt;") + "</body></html>");
		message.setToolTipText(status);
	}

	/**
	 * Any id not listed, including "plugins", gets the title "Plugins".
	 */
	public static String title(String id) { return id.equals("bosstimers") ? "Boss Timers" : id.equals("loottracker") ? "Loot Tracker" : id.equals("tilemarkers") ? "Tile Markers" : id.equals("npcindicators") ? "NPC Indicators" : id.equals("grounditems") ? "Ground Items" : id.equals("xptracker") ? "XP Tracker" : id.equals("inventorytags") ? "Inventory Tags" : id.equals("screenshots") ? "Screenshots" : id.equals("notifications") ? "Notifications" : id.equals("overlays") ? "Overlays" : id.equals("performance") ? "Performance" : id.equals("notes") ? "Notes" : id.equals("calculator") ? "Calculator" : "Plugins"; }
    /**
     * Any id not named here, calculator included, gets the final quantity text.
     */
    private static String description(String id) { return id.equals("bosstimers") ? "Server-confirmed nearby boss respawns; independent test plugin." : id.equals("loottracker") ? "Confirmed NPC and selected boss rewards; isolated test server only." : id.equals("tilemarkers") ? "Saved world tile outlines; mark current tile with Ctrl+Shift+M." : id.equals("npcindicators") ? "Nearby NPC name and tile highlights; software view." : id.equals("grounditems") ? "Ground item names, quantities and filters; software view." : id.equals("xptracker") ? "Live skill XP, session XP/hour and level progress." : id.equals("inventorytags") ? "Live inventory item IDs and local sidebar tags; native highlights pending." : id.equals("screenshots") ? "Game-only PNG capture, Ctrl+Shift+S." : id.equals("notifications") ? "Local notices and optional low FPS alerts." : id.equals("overlays") ? "FPS HUD position, scale and opacity." : id.equals("performance") ? "Native FPS, JVM memory and process CPU." : id.equals("notes") ? "Private notes stored on this computer." : "Exact quantity parsing and formatting."; }

	/**
	 * Tracking the viewport width makes content wrap to the sidebar's width and scroll only
	 * vertically, by 18 pixels per unit or 140 per block.
	 */
	private static class Column extends JPanel implements Scrollable {
		@Override public Dimension getPreferredScrollableViewportSize() { return new Dimension(220, 400); }
		@Override public int getScrollableUnitIncrement(Rectangle r, int o, int d) { return 18; }
		@Override public int getScrollableBlockIncrement(Rectangle r, int o, int d) { return 140; }
		@Override public boolean getScrollableTracksViewportWidth() { return true; }
		@Override public boolean getScrollableTracksViewportHeight() { return false; }
	}

	private static JPanel column() { JPanel p = new Column(); p.setAlignmentX(LEFT_ALIGNMENT); p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS)); p.setBackground(BG);
		p.setBorder(BorderFactory.createEmptyBorder(10, 8, 10, 8)); return p; }
	/**
	 * Text components also get the caret color, since the default caret would be hard to see on
	 * the dark background.
	 */
	private static void style(JComponent c) { c.setAlignmentX(LEFT_ALIGNMENT); c.setBackground(BG); c.setForeground(TEXT); c.setFont(ModernStyle.BODY); if (c instanceof JTextComponent) ((JTextComponent)c).setCaretColor(TEXT); }
	private static JLabel label(String s) { JLabel l = new JLabel(s); style(l); l.setAlignmentX(LEFT_ALIGNMENT); return l; }
	/**
	 * A read-only, non-focusable text area used as a wrapping label, capped at 90 pixels high so
	 * it cannot take over a BoxLayout column.
	 */
	private static JComponent text(String s) {
     JTextArea a = new JTextArea(s); a.setRows(4); a.setColumns(18); style(a);
      a.setEditable(false); a.setFocusable(false); a.setLineWrap(true);
      a.setWrapStyleWord(true);
		a.setBorder(BorderFactory.createEmptyBorder(8, 0, 8, 0)); a.setMaximumSize(new Dimension(Integer.MAX_VALUE, 90));
		return a; }
	/**
	 * Horizontal scrolling is turned off, so wide content must wrap to the view width.
	 */
	private static JScrollPane scroll(JComponent c) { JScrollPane s = new JScrollPane(new PanelDesign.WidthView(c)); s.setBorder(null); s.getViewport().setBackground(BG);
      s.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		s.getVerticalScrollBar().setUnitIncrement(18); return s; }
   /**
    * Paints a switch track, accent colored when the button is selected, and places the 12 px knob
    * at x + 14 when on or x + 2 when off; the component must be an AbstractButton or the cast
    * fails.
    */
   static final class ToggleIcon implements Icon {
      @Override public int getIconWidth() { return 28; }
      @Override public int getIconHeight() { return 16; }
      @Override public void paintIcon(Component c, Graphics g, int x, int y) {
         boolean on = ((AbstractButton) c).isSelected();
         g.setColor(on ? ACCENT : new Color(90, 90, 90));
         g.fillRoundRect(x, y, 28, 16, 16, 16); g.setColor(TEXT);
         g.fillOval(x + (on ? 14 : 2), y + 2, 12, 12);
      }
   }
	private static JButton button(String s) { JButton b = new JButton(s); b.setUI(new BasicButtonUI()); style(b); b.setBackground(DARK); b.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6)); return b; }
   /**
    * Fixing preferred, minimum and maximum size to 32 by 28 stops the rail's BoxLayout from
    * stretching the buttons.
    */
   private static JButton icon(String g, String tip) { JButton b = new JButton(RuneLiteAssets.nav(g));
      b.setUI(new BasicButtonUI());
      ModernStyle.undecorated(b); b.setToolTipText(tip); b.getAccessibleContext().setAccessibleName(tip);
      b.setBackground(DARK); b.setBorderPainted(false); b.setFocusPainted(true);
      b.setPreferredSize(new Dimension(32, 28)); b.setMaximumSize(b.getPreferredSize());
      b.setMinimumSize(b.getPreferredSize()); return b; }
	/**
	 * Draws a 16 by 16 line icon chosen by id on a copy of the Graphics, so the translate, stroke
	 * and antialiasing do not leak to the caller; any other id draws a chevron.
	 */
	static final class Glyph implements Icon { final String id; Glyph(String id) { this.id = id; }
		@Override public int getIconWidth() { return 16; } @Override public int getIconHeight() { return 16; }
		@Override public void paintIcon(Component c, Graphics g, int x, int y) {
			Graphics2D g2 = (Graphics2D) g.create(); g2.translate(x, y); g2.setColor(TEXT); g2.setStroke(new BasicStroke(1.6f));
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// The gear is two circles around (8, 8) with eight spokes 45 degrees apart, each
			// running from radius 5 out to radius 7.
			if (id.equals("gear")) { g2.drawOval(4, 4, 8, 8); g2.drawOval(6, 6, 4, 4); for (int i=0;i<8;i++) { double a=i*Math.PI/4; g2.drawLine((int)(8+5*Math.cos(a)),(int)(8+5*Math.sin(a)),(int)(8+7*Math.cos(a)),(int)(8+7*Math.sin(a))); } }
			else if (id.equals("performance")) { g2.drawLine(1, 14, 15, 14); g2.fillRect(2, 8, 3, 5); g2.fillRect(7, 3, 3, 10); g2.fillRect(12, 5, 3, 8); }
			else if (id.equals("screenshots")) { g2.drawRect(1, 4, 14, 10); g2.drawOval(5, 6, 6, 6); g2.drawRect(5, 1, 6, 3); }
			else if (id.equals("notifications")) { g2.drawArc(3, 2, 10, 12, 0, 180); g2.drawLine(3, 8, 3, 12);
				g2.drawLine(13, 8, 13, 12); g2.drawLine(2, 12, 14, 12); g2.drawLine(7, 15, 9, 15); }
			else if (id.equals("overlays")) { g2.drawRect(1, 1, 14, 14); g2.drawRect(3, 3, 7, 5); }
   else if (id.equals("xptracker")) { g2.drawLine(1, 14, 15, 14);
      g2.drawLine(2, 11, 7, 6); g2.drawLine(7, 6, 10, 8);
      g2.drawLine(10, 8, 14, 2); }
   else if (id.equals("inventorytags")) { g2.drawRect(2, 1, 12, 14);
      g2.drawLine(2, 5, 14, 5); g2.drawLine(8, 5, 8, 15); }
   else if (id.equals("npcindicators")) { g2.drawOval(5, 1, 6, 6);
      g2.drawLine(3, 14, 5, 8); g2.drawLine(5, 8, 11, 8);
      g2.drawLine(11, 8, 13, 14); }
   else if (id.equals("grounditems")) { g2.drawPolygon(new int[]{2, 8, 14, 8},
      new int[]{5, 1, 5, 9}, 4); g2.drawLine(2, 5, 2, 11);
      g2.drawLine(2, 11, 8, 15); g2.drawLine(8, 15, 14, 11);
      g2.drawLine(14, 11, 14, 5); }
   else if (id.equals("tilemarkers")) { g2.drawPolygon(new int[]{1, 8, 15, 8},
      new int[]{8, 3, 8, 13}, 4); g2.drawLine(8, 1, 8, 6); }
   else if (id.equals("loottracker")) { g2.drawRect(2, 5, 12, 9);
      g2.drawArc(2, 1, 12, 8, 0, 180); g2.drawLine(2, 8, 14, 8);
      g2.fillRect(7, 7, 2, 4); }
   else if (id.equals("bosstimers")) { g2.drawOval(1, 1, 14, 14);
      g2.drawLine(8, 3, 8, 8); g2.drawLine(8, 8, 12, 10); }
			else if (id.equals("notes")) { g2.drawRect(3, 1, 10, 14); for (int line=5;line<13;line+=3) g2.drawLine(5, line, 11, line); }
			else if (id.equals("calculator")) { g2.drawRect(3, 1, 10, 14); g2.drawLine(5, 5, 11, 5); for (int line=8;line<14;line+=3) { g2.drawLine(5,line,6,line); g2.drawLine(9,line,10,line);} }
			else { g2.drawLine(5, 3, 10, 8); g2.drawLine(10, 8, 5, 13); }
			// The copy from create is released here once the chosen shape is drawn.
			g2.dispose(); } }
}
