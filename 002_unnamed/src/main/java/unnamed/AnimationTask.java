/*
 * Timer task that moves a ProgressBar forward by a constant step on each tick and then repaints
 * it.
 */
package unnamed;

import java.util.TimerTask;

final class AnimationTask extends TimerTask {
  private final ProgressBar target;
  private final double stepPerTick;
  private final int periodMillis;

  AnimationTask(ProgressBar target, int periodMillis) {
    this.target = target;
    this.periodMillis = periodMillis;
    double periodSeconds = this.periodMillis / 1000d;
    // Example: max 100, value 20 and period 250 ms give 80 * 0.25 = 20 per tick.
    stepPerTick = (target.getMax() - target.getValue()) * periodSeconds;
  }

  public void run() {
    int newValue = (int) (stepPerTick + target.getValue());
    target.setValue(newValue);
    target.repaint();
  }
}
