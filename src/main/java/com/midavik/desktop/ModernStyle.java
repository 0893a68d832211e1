/*
 * Styles Swing controls in a dark palette. `apply` walks a component tree recursively and, for
 * each control type it recognizes, sets fonts, colors, borders and replacement UI delegates. The
 * nested `ButtonUI`, `CheckIcon`, `RoundedBorder` and `SearchField` do the custom painting that
 * those settings install. Buttons carrying the icon client property, which `undecorated` sets,
 * skip the fill and outline unless their active property is also true. `apply` only reaches
 * components present when it is called, so it should run after a tree is built.
 */
package com.midavik.desktop;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.border.AbstractBorder;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicCheckBoxUI;
import javax.swing.plaf.basic.BasicProgressBarUI;
import javax.swing.plaf.basic.BasicScrollBarUI;
import javax.swing.text.JTextComponent;

/** Shared visual treatment for Design controls. */
final class ModernStyle
{
	/**
	 * Palette used by the painters below: `SURFACE` fills inputs, `EDGE` draws outlines, pressed
	 * fills and the progress track, `MUTED` marks focus rings, read-only text and disabled combo
	 * cells, and `HOVER` marks rollover and selected combo cells.
	 */
	static final Color SURFACE = new Color(28, 32, 39);
	static final Color EDGE = new Color(53, 59, 69);
	static final Color MUTED = new Color(151, 162, 180);
	static final Color HOVER = new Color(49, 56, 66);
	/**
	 * If Segoe UI is not installed, AWT falls back to its default logical font with the same style
	 * and size.
	 */
	static final Font BODY = new Font("Segoe UI", Font.PLAIN, 12);
	static final Font SMALL = BODY.deriveFont(11f);

	/**
	 * Moves the checkbox's text into a separate label placed to the left of the box. The old text
	 * becomes the accessible name, and `setLabelFor` ties the label to the box so the pair still
	 * reads as one control. The fixed maximum size stops a stretching parent layout from widening
	 * the row past 215 by 28 pixels.
	 */
	static JPanel checkRow(JCheckBox checkbox)
	{
		String label = checkbox.getText();
		checkbox.getAccessibleContext().setAccessibleName(label);
		// The text is cleared so the checkbox paints only its icon; the label now carries the
		// words.
		checkbox.setText(null);
		JLabel text = new JLabel(label);
		text.setLabelFor(checkbox);
		text.setFont(BODY);
		text.setForeground(DesktopPanel.TEXT);
		JPanel row = new JPanel(new BorderLayout(4, 0));
		row.setBackground(DesktopPanel.BG);
		row.setAlignmentX(Component.LEFT_ALIGNMENT);
		row.setPreferredSize(new Dimension(215, 28));
		row.setMaximumSize(new Dimension(215, 28));
		row.add(text, BorderLayout.CENTER);
		row.add(checkbox, BorderLayout.EAST);
		return row;
	}

	/**
	 * Turns on shape and text antialiasing. Each painter here calls it on its own `Graphics` copy,
	 * so the hints do not reach the caller's context.
	 */
	static void quality(Graphics2D g2)
	{
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}

	/**
	 * Marks a button as icon-only. The client property makes `ButtonUI` skip its fill and outline,
	 * and the empty border plus the disabled content fill leave only the icon and the focus ring.
	 */
	static void undecorated(AbstractButton button)
	{
		button.putClientProperty("runelite.icon", true);
		button.setBorder(BorderFactory.createEmptyBorder());
		button.setOpaque(false);
		button.setContentAreaFilled(false);
		button.setFocusPainted(true);
		button.setRolloverEnabled(true);
		button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	/**
	 * Paints a body with rounded corners (8-pixel arc) behind the normal button content. The fill
	 * color is chosen in order: `EDGE` while pressed, `HOVER` on rollover, otherwise the button's
	 * own background.
	 */
	static class ButtonUI extends BasicButtonUI
	{
		@Override
		public void paint(Graphics graphics, javax.swing.JComponent component)
		{
			AbstractButton button = (AbstractButton)component;
			// Works on a copy so the alpha composite set below is discarded by `dispose` and never
			// affects later painting.
			Graphics2D g2 = (Graphics2D)graphics.create();
			quality(g2);
			boolean icon = Boolean.TRUE.equals(button.getClientProperty("runelite.icon"));
			// Plain buttons are always filled; icon buttons are filled only while their active
			// client property is true.
			if (!icon || Boolean.TRUE.equals(button.getClientProperty("modern.active")))
			{
				g2.setColor(button.getModel().isPressed() ? EDGE :
					(button.getModel().isRollover() ? HOVER : button.getBackground()));
				g2.fillRoundRect(0, 0, component.getWidth(), component.getHeight(), 8, 8);
			}
			if (!icon)
			{
				g2.setColor(EDGE);
				// Subtracting one from width and height keeps the 1-pixel outline inside the
				// bounds. The focus ring below is inset one more pixel on every side, so it sits
				// just inside this outline.
				g2.drawRoundRect(0, 0, component.getWidth() - 1, component.getHeight() - 1, 8, 8);
			}
			if (button.hasFocus())
			{
				g2.setColor(MUTED);
				g2.drawRoundRect(1, 1, component.getWidth() - 3, component.getHeight() - 3, 8, 8);
			}
			if (icon && button.getModel().isRollover())
			{
				// Hovered icon buttons have no fill to tint, so their icon and text are drawn at
				// 70% opacity instead.
				g2.setComposite(java.awt.AlphaComposite.SrcOver.derive(0.7f));
			}
			super.paint(g2, component);
			g2.dispose();
		}
	}

	/**
	 * A 22-pixel checkbox glyph: an `ACCENT`-filled square when selected and a `SURFACE` square
	 * otherwise, both outlined in `EDGE`. A selected box also gets a white tick made of two
	 * strokes with round caps.
	 */
	static final class CheckIcon implements Icon
	{
		@Override
		public int getIconWidth()
		{
			return 22;
		}

		@Override
		public int getIconHeight()
		{
			return 22;
		}

		@Override
		public void paintIcon(Component component, Graphics graphics, int x, int y)
		{
			Graphics2D g2 = (Graphics2D)graphics.create();
			quality(g2);
			// The cast requires the icon to sit on a button, as `apply` arranges for checkboxes;
			// on any other component it throws `ClassCastException`.
			AbstractButton button = (AbstractButton)component;
			g2.setColor(button.isSelected() ? DesktopPanel.ACCENT : SURFACE);
			// A 21-pixel square plus its 1-pixel outline covers exactly the 22 pixels reported by
			// `getIconWidth` and `getIconHeight`.
			g2.fillRect(x, y, 21, 21);
			g2.setColor(EDGE);
			g2.drawRect(x, y, 21, 21);
			if (button.isSelected())
			{
				g2.setColor(Color.WHITE);
				g2.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
				g2.drawLine(x + 5, y + 11, x + 9, y + 15);
				g2.drawLine(x + 9, y + 15, x + 17, y + 6);
			}
			g2.dispose();
		}
	}

	/**
	 * The 27-pixel left inset reserves space to the left of the text. All painting is delegated to
	 * `FantasyPluginSkin.paintSearch`, and the superclass `paintComponent` is not called here.
	 */
	static final class SearchField extends JTextField
	{
		SearchField()
		{
			setBorder(BorderFactory.createEmptyBorder(5, 27, 5, 5));
			setBackground(SURFACE);
			setForeground(DesktopPanel.TEXT);
			setCaretColor(DesktopPanel.TEXT);
			setFont(BODY);
		}

		@Override
		protected void paintComponent(Graphics graphics)
		{
			FantasyPluginSkin.paintSearch(this, graphics);
		}
	}

	/**
	 * `v` is the top and bottom inset and `h` the left and right inset, in pixels. The outline
	 * switches to `ACCENT` while the component has focus.
	 */
	static final class RoundedBorder extends AbstractBorder
	{
		final int v;
		final int h;

		RoundedBorder(int v, int h)
		{
			this.v = v;
			this.h = h;
		}

		@Override
		public Insets getBorderInsets(Component component)
		{
			return new Insets(v, h, v, h);
		}

		@Override
		public Insets getBorderInsets(Component component, Insets insets)
		{
			// Fills the caller's `Insets` in place rather than allocating a new object.
			insets.set(v, h, v, h);
			return insets;
		}

		@Override
		public void paintBorder(Component component, Graphics graphics, int x, int y, int width, int height)
		{
			Graphics2D g2 = (Graphics2D)graphics.create();
			quality(g2);
			g2.setColor(component.hasFocus() ? DesktopPanel.ACCENT : EDGE);
			g2.drawRoundRect(x, y, width - 1, height - 1, 8, 8);
			g2.dispose();
		}
	}

	/**
	 * Restyles one component and then recurses into its children, so calling it on a root restyles
	 * the whole tree. The type checks are mostly independent `if` statements, so a component
	 * matching several of them receives each matching step.
	 */
	static void apply(Component component)
	{
		if (component instanceof javax.swing.JComponent)
		{
			javax.swing.JComponent visual = (javax.swing.JComponent)component;
			Font font = visual.getFont();
			// Components flagged with the design.font client property keep their font. Others
			// switch to Segoe UI with the same style and a size clamped to 11..16, so size 9
			// becomes 11 and size 20 becomes 16.
			if (font != null && !Boolean.TRUE.equals(visual.getClientProperty("design.font")))
			{
				visual.setFont(new Font("Segoe UI", font.getStyle(), Math.min(16, Math.max(11, font.getSize()))));
			}
			if (visual instanceof JTextComponent)
			{
				JTextComponent text = (JTextComponent)visual;
				text.setForeground(DesktopPanel.TEXT);
				text.setCaretColor(DesktopPanel.TEXT);
				text.setSelectionColor(new Color(77, 77, 77));
				// Editable text gets a filled surface and a rounded border. Read-only text turns
				// transparent and muted, and among read-only components only `JTextField`s get the
				// border.
				if (text.isEditable())
				{
					text.setBackground(SURFACE);
					// `SearchField` keeps its own empty border; a `RoundedBorder` would shrink its
					// 27-pixel left inset to 7.
					if (!(visual instanceof SearchField)) text.setBorder(new RoundedBorder(5, 7));
				}
				else
				{
					text.setOpaque(false);
					text.setForeground(MUTED);
					if (text instanceof JTextField) text.setBorder(new RoundedBorder(5, 7));
				}
			}
			// Panels whose direct parent is a `PanelDesign.Card` become transparent so the card
			// shows through; the card itself is left unchanged.
			if (visual instanceof JPanel && !(visual instanceof PanelDesign.Card))
			{
				JPanel panel = (JPanel)visual;
				if (panel.getParent() instanceof PanelDesign.Card) panel.setOpaque(false);
			}
			if (visual instanceof JCheckBox)
			{
				JCheckBox checkbox = (JCheckBox)visual;
				// Installing `BasicCheckBoxUI` removes any look-and-feel specific checkbox
				// painting, and `CheckIcon` then draws the box.
				checkbox.setUI(new BasicCheckBoxUI());
				checkbox.setIcon(new CheckIcon());
				checkbox.setOpaque(false);
				checkbox.setForeground(DesktopPanel.TEXT);
				checkbox.setFocusPainted(true);
			}
			else if (visual instanceof JButton)
			{
				JButton button = (JButton)visual;
				button.setUI(new ButtonUI());
				// Icon buttons keep their existing background, which `ButtonUI` fills only while
				// they are active.
				if (!Boolean.TRUE.equals(button.getClientProperty("runelite.icon")))
				{
					button.setBackground(SURFACE);
				}
				button.setOpaque(false);
				button.setContentAreaFilled(false);
				// Border painting is turned off because `ButtonUI` draws its own outline.
				button.setBorderPainted(false);
				button.setForeground(Color.WHITE);
				button.setRolloverEnabled(true);
				button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
			else if (visual instanceof javax.swing.JToggleButton)
			{
				// Only non-checkbox toggle buttons reach this branch, since `JCheckBox` extends
				// `JToggleButton` and is caught by the first branch. They keep their current UI
				// delegate.
				AbstractButton button = (AbstractButton)visual;
				button.setOpaque(false);
				button.setContentAreaFilled(false);
				button.setFocusPainted(true);
			}
			if (visual instanceof JComboBox)
			{
				JComboBox<?> combo = (JComboBox<?>)visual;
				// An anonymous `BasicComboBoxUI` replaces the arrow button and paints the closed
				// box's value area in `SURFACE`.
				combo.setUI(new javax.swing.plaf.basic.BasicComboBoxUI()
				{
					@Override protected JButton createArrowButton()
					{
						JButton button = new BasicArrowButton(BasicArrowButton.SOUTH, SURFACE, EDGE, DesktopPanel.TEXT, SURFACE);
						button.setBackground(SURFACE);
						button.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
						return button;
					}

					@Override public void paintCurrentValueBackground(Graphics graphics, Rectangle rectangle, boolean focused)
					{
						graphics.setColor(SURFACE);
						graphics.fillRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
					}
				});
				combo.setBackground(SURFACE);
				combo.setForeground(DesktopPanel.TEXT);
				combo.setBorder(BorderFactory.createLineBorder(EDGE));
				combo.setRenderer(new javax.swing.DefaultListCellRenderer()
				{
					@Override public Component getListCellRendererComponent(javax.swing.JList<?> list, Object value,
						int index, boolean selected, boolean focused)
					{
						JLabel label = (JLabel)super.getListCellRendererComponent(
							list, value, index, selected, focused);
						label.setBackground(selected ? HOVER : SURFACE);
						// The enabled check reads the combo rather than the list, so a disabled
						// combo mutes every cell.
						label.setForeground(combo.isEnabled() ? DesktopPanel.TEXT : MUTED);
						label.setFont(BODY);
						return label;
					}
				});
			}
			if (visual instanceof JSpinner)
			{
				JSpinner spinner = (JSpinner)visual;
				spinner.setUI(new javax.swing.plaf.basic.BasicSpinnerUI()
				{
					@Override protected Component createNextButton()
					{
						JButton button = arrow(BasicArrowButton.NORTH);
						// The base class's listener installers must be attached, or clicking the
						// arrows would not change the spinner value.
						installNextButtonListeners(button);
						return button;
					}

					@Override protected Component createPreviousButton()
					{
						JButton button = arrow(BasicArrowButton.SOUTH);
						installPreviousButtonListeners(button);
						return button;
					}

					private JButton arrow(int direction)
					{
						JButton button = new BasicArrowButton(direction, SURFACE, EDGE, DesktopPanel.TEXT, SURFACE);
						button.setBorder(BorderFactory.createEmptyBorder());
						return button;
					}
				});
				spinner.setBackground(SURFACE);
				spinner.setBorder(BorderFactory.createLineBorder(EDGE));
			}
			if (visual instanceof JScrollPane)
			{
				((JScrollPane)visual).setBorder(BorderFactory.createEmptyBorder());
				((JScrollPane)visual).getViewport().setBackground(SURFACE);
			}
			if (visual instanceof javax.swing.JList)
			{
				javax.swing.JList<?> list = (javax.swing.JList<?>)visual;
				list.setBackground(SURFACE);
				list.setForeground(DesktopPanel.TEXT);
				list.setSelectionBackground(new Color(77, 77, 77));
				list.setSelectionForeground(Color.WHITE);
			}
			if (visual instanceof javax.swing.JProgressBar)
			{
				javax.swing.JProgressBar bar = (javax.swing.JProgressBar)visual;
				bar.setUI(new BasicProgressBarUI());
				bar.setBackground(EDGE);
				bar.setForeground(DesktopPanel.ACCENT);
				bar.setBorderPainted(false);
			}
			if (visual instanceof javax.swing.JScrollBar)
			{
				javax.swing.JScrollBar bar = (javax.swing.JScrollBar)visual;
				// Seven pixels sets the bar's thickness. The arrow buttons are replaced with
				// zero-size buttons so they take up no space in the bar.
				bar.setPreferredSize(new Dimension(7, 7));
				bar.setUI(new BasicScrollBarUI()
				{
					@Override protected void configureScrollBarColors()
					{
						thumbColor = new Color(77, 77, 77);
						trackColor = new Color(25, 25, 25);
					}

					@Override protected JButton createDecreaseButton(int orientation)
					{
						return zero();
					}

					@Override protected JButton createIncreaseButton(int orientation)
					{
						return zero();
					}

					private JButton zero()
					{
						JButton button = new JButton();
						button.setPreferredSize(new Dimension(0, 0));
						button.setMinimumSize(new Dimension(0, 0));
						button.setMaximumSize(new Dimension(0, 0));
						return button;
					}
				});
			}
		}
		// Recursion also enters containers that are not `JComponent`s, so Swing children under a
		// plain AWT container are still styled.
		if (component instanceof Container)
		{
			Component[] children = ((Container)component).getComponents();
			for (Component child : children) apply(child);
		}
	}
}
