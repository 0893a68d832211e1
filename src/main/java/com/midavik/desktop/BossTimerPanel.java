/*
 * Swing panel that shows the boss respawn timers held by a BossTimers receiver: a summary card
 * with a count and the feed status, one card per active timer, and a static guide. While the panel
 * is displayed, a Swing timer calls refresh every 500 ms. Refresh reads a snapshot of rows and
 * rebuilds the card list only when the set of keys or the empty state changes, then updates each
 * card's text and progress bar in place. With a null receiver it stays in a waiting state and
 * shows no rows.
 */
package com.midavik.desktop;

import java.awt.Dimension;
import java.awt.Font;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.Timer;

final class BossTimerPanel extends JPanel
{
   private final BossTimers receiver;
   private final Timer timer;
   private final JLabel status = PanelDesign.label("");
   private final JLabel count = PanelDesign.label("");
   private final JPanel entries = new JPanel();
   private final Map<String, BossCard> cards = new LinkedHashMap<>();
   /**
    * True while the placeholder card is shown; it starts false, so the first refresh with no rows
    * still builds the placeholder even though an empty key set equals the empty card map.
    */
   private boolean empty;

   BossTimerPanel(final StageThree stage)
   {
      // A null stage yields a null receiver, which refresh treats as unavailable.
      this(stage == null ? null : stage.boss);
   }

   BossTimerPanel(final BossTimers receiver)
   {
      this.receiver = receiver;
      PanelDesign.setup(this);
      final PanelDesign.Card summary = PanelDesign.card("Respawn watch");
      PanelDesign.metric(count);
      summary.add(count);
      summary.add(Box.createVerticalStrut(5));
      summary.add(status);
      PanelDesign.add(this, summary);
      entries.setLayout(new BoxLayout(entries, BoxLayout.Y_AXIS));
      entries.setOpaque(false);
      entries.setAlignmentX(LEFT_ALIGNMENT);
      add(entries);

      final PanelDesign.Card quick = PanelDesign.card("Get started");
      quick.add(PanelDesign.note("In the test world, enable the feed before your encounter:"));
      final JTextField command = new JTextField("::jaxboss on");
      command.setEditable(false);
      command.setAlignmentX(LEFT_ALIGNMENT);
      command.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
      command.setMaximumSize(new Dimension(Integer.MAX_VALUE, 30));
      quick.add(command);
      quick.add(Box.createVerticalStrut(7));
      quick.add(PanelDesign.note(
         "Nearby bosses in your instance only. Ready appears after server confirmation."));
      PanelDesign.add(this, quick);
      final JPanel guide = new JPanel();
      guide.setOpaque(false);
      guide.setLayout(new BoxLayout(guide, BoxLayout.Y_AXIS));
      guide.add(PanelDesign.note("KBD, Corporeal Beast, God Wars bosses and Dagannoth Kings. Vorkath and manual encounters are unsupported."));
      guide.setVisible(false);
      final JButton guideToggle = new JButton("Supported encounters");
      guideToggle.addActionListener(event ->
      {
         guide.setVisible(!guide.isVisible());
         revalidate();
      });
      PanelDesign.add(this, guideToggle);
      add(guide);
      // The timer is created stopped and is started in addNotify; the direct refresh call fills
      // the panel before it is first shown.
      timer = new Timer(500, event -> refresh());
      refresh();
      ModernStyle.apply(this);
   }

   void refresh()
   {
      final List<BossTimers.Row> rows = receiver == null
         ? Collections.emptyList()
         : receiver.view();
      final String state = receiver == null
         ? "Receiver unavailable"
         : receiver.status();
      status.setToolTipText(state);
      // Maps the receiver's status text to a short label by prefix or substring, tested in this
      // order; for example "Boss Timers disabled" contains "disabled" and shows "Plugin disabled",
      // while the full text stays in the tooltip.
      status.setText(receiver == null
         ? "Waiting for game"
         : state.startsWith("Connected") ? "Feed connected"
         : state.contains("disabled") ? "Plugin disabled"
         : state.startsWith("Disconnected") ? "Disconnected"
         : state.startsWith("Type") ? "Connect the test feed"
         : state.startsWith("Enable") ? "Enable the test feed"
         : "Feed needs attention");
      status.setForeground(state.startsWith("Connected") ? PanelDesign.GREEN : PanelDesign.MUTED);
      count.setText(rows.size() + (rows.size() == 1 ? " active timer" : " active timers"));
      final Set<String> present = new LinkedHashSet<>();
      for (final BossTimers.Row row : rows) present.add(row.event.key);
      // Set equality ignores order, so only new or vanished keys, or a flip between empty and
      // non-empty, trigger a rebuild; otherwise the existing cards stay in place.
      if (!present.equals(cards.keySet()) || empty != rows.isEmpty())
      {
         entries.removeAll();
         // Drops cards whose keys are gone; cards for keys still present are kept and re-added
         // below in row order.
         cards.keySet().retainAll(present);
         empty = rows.isEmpty();
         if (empty)
         {
            final PanelDesign.Card waiting = PanelDesign.card("Waiting for an encounter");
            waiting.add(PanelDesign.note("No supported respawn observed yet. Your next confirmed boss timer will appear here."));
            PanelDesign.add(entries, waiting);
         }
         else
            for (final BossTimers.Row row : rows)
            {
               BossCard card = cards.get(row.event.key);
               if (card == null)
               {
                  card = new BossCard();
                  cards.put(row.event.key, card);
               }
               PanelDesign.add(entries, card);
            }
         ModernStyle.apply(entries);
         entries.revalidate();
         entries.repaint();
      }
      // One timestamp serves every card so their countdowns agree; every row key has a card here
      // because any new key forced the rebuild above.
      final long now = System.nanoTime();
      for (final BossTimers.Row row : rows)
         cards.get(row.event.key).update(row, now);
   }

   @Override
   public void addNotify()
   {
      super.addNotify();
      // The timer runs only while the panel is in a displayed hierarchy and is stopped again in
      // removeNotify.
      timer.start();
   }

   @Override
   public void removeNotify()
   {
      timer.stop();
      super.removeNotify();
   }

   boolean timerRunning()
   {
      return timer.isRunning();
   }

   /**
    * Card for one timer key, created once and updated in place on each refresh.
    */
   private static class BossCard extends PanelDesign.Card
   {
      final JLabel name = PanelDesign.label("");
      final JLabel time = PanelDesign.label("");
      final JLabel state = PanelDesign.label("");
      final JLabel location = PanelDesign.label("");
      final JProgressBar bar = new JProgressBar(0, 1000);

      BossCard()
      {
         name.setFont(PanelDesign.FONT.deriveFont(Font.BOLD));
         PanelDesign.metric(time);
         add(name);
         add(Box.createVerticalStrut(8));
         add(time);
         add(state);
         add(Box.createVerticalStrut(8));
         bar.setMaximumSize(new Dimension(Integer.MAX_VALUE, 5));
         add(bar);
         add(Box.createVerticalStrut(7));
         location.setFont(PanelDesign.FONT.deriveFont(10f));
         location.setForeground(PanelDesign.MUTED);
         add(location);
      }

      void update(final BossTimers.Row row, final long now)
      {
         name.setText(row.event.name);
         // Whole seconds left, rounded up by Row.remainingSeconds, and zero once the respawn delay
         // has passed.
         final long seconds = row.remainingSeconds(now);
         // A confirmed row shows Ready; otherwise the text is a mm:ss countdown (125 s gives
         // 02:05), and at zero seconds without confirmation it shows Confirming.
         time.setText(row.ready() ? "Ready"
            : seconds > 0 ? String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60)
            : "Confirming\u2026");
         time.setForeground(row.ready() ? PanelDesign.GREEN : PanelDesign.GOLD);
         state.setText(row.ready() ? "Server-confirmed spawn"
            : seconds > 0 ? "Estimated respawn"
            : "Waiting for the server");
         location.setText("Tile " + row.event.x + ", " + row.event.y);
         // Remaining time over the full delay, in thousandths; the full delay is ticks times 600
         // ms rounded up to seconds, with Math.max avoiding division by zero at 0 ticks. For
         // example, 100 ticks is 60 s, so 30 s left gives 500, and the bar drains toward zero
         // until Ready sets it full.
         bar.setValue(row.ready() ? 1000
            : (int) Math.min(1000L,
               seconds * 1000L / Math.max(1L, (row.event.ticks * 600L + 999L) / 1000L)));
      }
   }
}
