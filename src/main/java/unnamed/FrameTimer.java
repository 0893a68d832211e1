/*
 * Records a timer setting and the construction time in static Client fields.
 */
package unnamed;

import com.solvonex.client.Client;

public class FrameTimer {

  public void tick(long time) {
  }

  public FrameTimer(int setting) {
    Client.timerSetting = setting;
    Client.timerStartMillis = System.currentTimeMillis();
  }

  public void reset() {
  }
}
