package com.midavik.desktop;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.Scrollable;
import javax.swing.SpinnerNumberModel;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Settings panel for one overlay type. Keys start with "npc" or "ground", while "scene." keys are
 * shared by both panels.
 */
final class ScenePanel extends JPanel implements Scrollable
{
	private final JLabel status = new JLabel(" ");

	ScenePanel(String plugin, Settings settings, StageThree configurator)
	{
		// Any plugin name other than "npcindicators" gets the ground item controls.
		boolean npc = plugin.equals("npcindicators");
		String prefix = npc ? "npc" : "ground";
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBackground(DesktopPanel.BG);
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(label(npc ? "NPC names and tile indicators" : "Visible ground item stacks"));

		add(label("Show names / IDs"));
		JTextField filter = field(settings.get(prefix + ".filter", ""));
		add(filter);
		add(label("Hide names / IDs"));
		JTextField hidden = field(settings.get(prefix + ".hidden", ""));
		add(hidden);
		// Both filter keys are written in one update, then the overlay config is rebuilt so the
		// new filters apply.
		Runnable saveFilters = () ->
		{
			Map<String, String> changes = new HashMap<>();
			changes.put(prefix + ".filter", filter.getText());
			changes.put(prefix + ".hidden", hidden.getText());
			try
			{
				settings.update(changes);
				if (configurator != null)
				{
					configurator.configure();
				}
				status.setText("Filters saved.");
			}
			catch (IOException exception)
			{
				status.setText("Could not save filters.");
			}
		};
		JButton apply = button("Apply filters");
		apply.addActionListener(action -> saveFilters.run());
		add(apply);
		// Enter in either field saves both filters.
		filter.addActionListener(action -> saveFilters.run());
		hidden.addActionListener(action -> saveFilters.run());

		JButton clear = button("Clear filters");
		clear.addActionListener(action ->
		{
			filter.setText("");
			hidden.setText("");
			saveFilters.run();
		});
		add(clear);
		add(help("Comma-separated names or IDs. Hide overrides Show. Leave Show empty for all."));

		// Entry order must match SceneOverlays.COLORS, because the selected index is stored as the
		// colour.
		JComboBox<String> color = new JComboBox<>(new String[]{"Cyan", "Gold", "Green", "Pink"});
		color.setUI(new BasicComboBoxUI());
		style(color);
		color.setMaximumSize(new Dimension(215, 28));
		// The selection is set before the listener is attached, so loading the panel does not
		// trigger a save.
		color.setSelectedIndex(StageTwo.number(settings, prefix + ".color",
			npc ? 0 : 1, 0, 3));
		color.addActionListener(action -> save(settings, configurator,
			prefix + ".color", Integer.toString(color.getSelectedIndex())));
		add(label("Highlight color"));
		add(color);

		if (npc)
		{
			option("Show names", "npc.labels", true, settings, configurator);
			option("Show tile outline", "npc.tiles", true, settings, configurator);
		}
		// scene.distance is the same key on both panels, so changing it on one affects the other.
		spinner("Range in tiles (shared)", "scene.distance", 12, 4, 24, settings, configurator);
		if (!npc)
		{
			spinner("Minimum stack quantity", "ground.quantity", 1, 1, Integer.MAX_VALUE, settings, configurator);
		}
		add(label("Shared NPC / item label style"));

		option("Show IDs", "scene.labels.ids", false, settings, configurator);
		option("Label background", "scene.labels.background", false, settings, configurator);
		spinner("Text size", "scene.labels.size", 12, 10, 18, settings, configurator);
		spinner("Label opacity %", "scene.labels.opacity", 100, 20, 100, settings, configurator);
		add(help(npc
			? "Software view only. Transformed NPCs are skipped. Outlines follow tiles, not models."
			: "Software view only. Cached names or Item #ID fallback. No prices, ownership or loot attribution."));
		add(label(configurator == null ? "Client hooks unavailable" : configurator.sceneStatus()));
		style(status);
		add(status);
		PanelDesign.form(this, "Target filters", "Highlight color", "Appearance",
			"Shared NPC / item label style", "Label style");
	}

	private JTextField field(String initial)
	{
		// The initial value is cut to 256 characters, matching the edit limit below and the
		// SceneFilter cap.
		JTextField field = new JTextField(initial.substring(0, Math.min(256, initial.length())));
		style(field);
		field.setMaximumSize(new Dimension(215, 28));
		((AbstractDocument) field.getDocument()).setDocumentFilter(new DocumentFilter()
		{
			@Override
			public void insertString(FilterBypass bypass, int offset, String value, AttributeSet attributes)
				throws BadLocationException
			{
				// Inserts go through replace so one length check covers typing and pasting.
				replace(bypass, offset, 0, value, attributes);
			}

			@Override
			public void replace(FilterBypass bypass, int offset, int length, String value, AttributeSet attrs)
				throws BadLocationException
			{
				// Resulting length is current minus removed plus inserted. For example, 250
				// characters with 4 replaced by 10 gives 256 and is allowed. An edit over the
				// limit is rejected whole, not truncated.
				if (bypass.getDocument().getLength() - length + (value == null ? 0 : value.length()) <= 256)
				{
					super.replace(bypass, offset, length, value, attrs);
				}
				else
				{
					status.setText("Filter limit: 256 characters.");
				}
			}
		});
		return field;
	}

	private void spinner(String name, String key, int defaultValue, int minimum, int maximum,
		Settings settings, StageThree configurator)
	{
		add(label(name));
		JSpinner spinner = new JSpinner(new SpinnerNumberModel(StageTwo.number(settings, key,
			defaultValue, minimum, maximum), minimum, maximum, 1));
		style(spinner);
		spinner.setMaximumSize(new Dimension(215, 28));
		// Every spinner step writes settings and rebuilds the config immediately.
		spinner.addChangeListener(change -> save(settings, configurator, key, spinner.getValue().toString()));
		add(spinner);
	}

	private void option(String name, String key, boolean defaultValue,
		Settings settings, StageThree configurator)
	{
		JCheckBox box = new JCheckBox(name, settings.bool(key, defaultValue));
		style(box);
		box.addActionListener(action -> save(settings, configurator, key, Boolean.toString(box.isSelected())));
		add(ModernStyle.checkRow(box));
	}

	private void save(Settings settings, StageThree configurator, String key, String value)
	{
		try
		{
			settings.set(key, value);
			if (configurator != null)
			{
				configurator.configure();
			}
			status.setText("Saved.");
		}
		catch (IOException exception)
		{
			status.setText("Could not save settings.");
		}
	}

	private static JButton button(String text)
	{
		JButton button = new JButton(text);
		button.setUI(new BasicButtonUI());
		style(button);
		return button;
	}

	private static JLabel label(String text)
	{
		JLabel label = new JLabel(text);
		style(label);
		label.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		return label;
	}

	private static JTextArea help(String text)
	{
		JTextArea area = new JTextArea(text);
		style(area);
		area.setColumns(22);
		// Help text over 180 characters gets a taller fixed box: 115 px instead of 72.
		area.setRows(text.length() > 180 ? 8 : 4);
		Dimension size = new Dimension(215, text.length() > 180 ? 115 : 72);
		area.setPreferredSize(size);
		area.setMinimumSize(size);
		area.setMaximumSize(size);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		area.setEditable(false);
		area.setFocusable(false);
		area.setFont(new Font("SansSerif", Font.PLAIN, 11));
		area.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		return area;
	}

	private static void style(JComponent component)
	{
		component.setFont(ModernStyle.BODY);
		component.setAlignmentX(Component.LEFT_ALIGNMENT);
		component.setBackground(DesktopPanel.BG);
		component.setForeground(DesktopPanel.TEXT);
	}

	@Override
	public Dimension getPreferredScrollableViewportSize()
	{
		return new Dimension(220, 420);
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		return 18;
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		return 140;
	}

	@Override
	public boolean getScrollableTracksViewportWidth()
	{
		// Tracking the viewport width makes help text wrap, while the height stays free so the
		// panel scrolls vertically.
		return true;
	}

	@Override
	public boolean getScrollableTracksViewportHeight()
	{
		return false;
	}
}
