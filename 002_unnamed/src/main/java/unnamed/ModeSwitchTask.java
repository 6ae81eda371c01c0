/*
 * Timer task that fills the style archive from one of two bundled resources, chosen by
 * GlobalState.getCurrentStyle. It reloads only when that choice differs from the one it last
 * loaded, and does nothing unless GlobalState.mapStyle is 0.
 */
package unnamed;

import java.util.TimerTask;

class ModeSwitchTask extends TimerTask {

  private int lastMode = -1;

  public ModeSwitchTask(int mode) {
    this.lastMode = mode;
  }

  public void run() {
    if (GlobalState.mapStyle != 0) {
      return;
    }
    if (GlobalState.getCurrentStyle() == 1) {
      if (this.lastMode != 1) {
        GlobalState.styleArchive.clearEntries();
        try {
          GlobalState.styleArchive.loadArchive("/d.bin", null);
        } catch (Exception e) {
        }
        this.lastMode = 1;
      }
    } else if (this.lastMode != 2) {
      GlobalState.styleArchive.clearEntries();
      try {
        GlobalState.styleArchive.loadArchive("/n.bin", null);
      } catch (Exception e) {
      }
      this.lastMode = 2;
    }
  }

}
