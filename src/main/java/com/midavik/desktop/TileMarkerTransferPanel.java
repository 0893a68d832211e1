/*
 * Provides the import/export text box for tile markers with a two-step import. Preview parses the
 * text and records it as reviewed. Add applies the points only while the box still holds exactly
 * that text. Any edit clears the reviewed text and disables Add, and a document filter keeps the
 * box at or below MAX_TEXT characters. Export fills the box with the current markers and selects
 * them for copying; after a successful Add, the changed callback lets the owner refresh.
 */
package com.midavik.desktop;

import java.awt.Dimension;
import java.awt.Font;
import java.io.IOException;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

final class TileMarkerTransferPanel extends JPanel {
  private final Settings settings;
  private final Runnable changed;
  private final JTextArea content = new JTextArea(6, 20);
  private final JTextArea status = new JTextArea("VelviTro format only. Import adds tiles; existing tiles stay.");
  private final JButton export = new JButton("Export saved");
  private final JButton preview = new JButton("Preview import");
  private final JButton apply = new JButton("Add imported tiles");
  /**
   * Text accepted by the last successful preview; null means nothing is ready to apply.
   */
  private String reviewed;

  TileMarkerTransferPanel(Settings settings, Runnable changed) {
    this.settings = settings;
    this.changed = changed;
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    setBackground(DesktopPanel.BG);
    setAlignmentX(LEFT_ALIGNMENT);
    content.setFont(new Font("Monospaced", Font.PLAIN, 11));
    content.setBackground(DesktopPanel.DARK);
    content.setForeground(DesktopPanel.TEXT);
    content.setCaretColor(DesktopPanel.TEXT);
    content.setLineWrap(false);
    content.getAccessibleContext().setAccessibleName("Tile marker exchange text");
    content.setToolTipText("Paste VelviTro-TILES 1 text. Ctrl+A / Ctrl+C copies an export.");
    ((AbstractDocument) content.getDocument())
        .setDocumentFilter(
            new DocumentFilter() {
              @Override
              public void insertString(FilterBypass fb, int offset, String value, AttributeSet attrs)
                  throws BadLocationException {
                // Insertions go through replace so the length cap is checked in one place.
                replace(fb, offset, 0, value, attrs);
              }

              @Override
              public void replace(
                  FilterBypass fb, int offset, int length, String value, AttributeSet attrs)
                  throws BadLocationException {
                // The resulting length is the current length minus the replaced span plus the new
                // text. At 8,000 characters, replacing 100 with 300 gives 8,200, so the whole
                // paste is rejected rather than cut short.
                int next = fb.getDocument().getLength() - length + (value == null ? 0 : value.length());
                if (next <= TileMarkerTransfer.MAX_TEXT) {
                  super.replace(fb, offset, length, value, attrs);
                } else {
                  reviewed = null;
                  apply.setEnabled(false);
                  status.setText("Text exceeds 8,192 characters; paste rejected.");
                }
              }
            });
    JScrollPane scroller = new JScrollPane(content);
    scroller.setAlignmentX(LEFT_ALIGNMENT);
    scroller.setMaximumSize(new Dimension(215, 115));
    add(scroller);
    for (JButton button : new JButton[] {export, preview, apply}) {
      button.setUI(new BasicButtonUI());
      button.setBackground(DesktopPanel.DARK);
      button.setForeground(DesktopPanel.TEXT);
      button.setAlignmentX(LEFT_ALIGNMENT);
      button.setMaximumSize(new Dimension(215, 28));
      add(button);
    }
    apply.setEnabled(false);
    status.setLineWrap(true);
    status.setWrapStyleWord(true);
    status.setEditable(false);
    status.setFocusable(false);
    status.setBackground(DesktopPanel.BG);
    status.setForeground(DesktopPanel.TEXT);
    status.setFont(new Font("SansSerif", Font.PLAIN, 11));
    status.setColumns(22);
    status.setAlignmentX(LEFT_ALIGNMENT);
    add(status);
    // Fires on every accepted change, including the setText from Export, so Add stays disabled
    // until the text is previewed.
    content.getDocument().addDocumentListener(DesktopPanel.listener(() -> {
      reviewed = null;
      apply.setEnabled(false);
      status.setText("Preview the text before applying.");
    }));

    export.addActionListener(event -> {
      content.setText(TileMarkerTransfer.export(settings));
      content.requestFocusInWindow();
      content.selectAll();
      status.setText("Export ready. Ctrl+C to copy. VelviTro format only.");
    });
    preview.addActionListener(event -> {
      try {
        List<TileMarkers.Point> values = TileMarkerTransfer.parse(content.getText());
        // additions throws when the merged total would exceed the limit, which leads to the catch;
        // values.size() minus additions counts incoming points that are already saved.
        int additions = TileMarkerTransfer.additions(settings, values);
        reviewed = content.getText();
        apply.setEnabled(additions > 0);
        status.setText(additions + " new tiles; " + (values.size() - additions) +
            " already saved. Existing tiles stay.");
      } catch (IOException e) {
        reviewed = null;
        apply.setEnabled(false);
        status.setText(e.getMessage());
      }
    });
    apply.addActionListener(event -> {
      // Applies only text identical to what was previewed; any other state returns without a
      // message.
      if (reviewed == null || !reviewed.equals(content.getText())) return;
      try {
        // The reviewed string is parsed again and merged; the count shown in the status is the one
        // that merge returns.
        int added = TileMarkers.merge(settings, TileMarkerTransfer.parse(reviewed));
        reviewed = null;
        apply.setEnabled(false);
        changed.run();
        status.setText("Added " + added + " tiles. Existing tiles preserved.");
      } catch (IOException e) {
        reviewed = null;
        apply.setEnabled(false);
        status.setText(e.getMessage());
      }
    });
  }
}
