package unnamed;

import java.util.TimerTask;

/// Turns the spinner of a ProgressBar on by one dot at each tick.
final class SpinnerTask extends TimerTask {
    private final ProgressBar bar;

    SpinnerTask(ProgressBar bar) {
        this.bar = bar;
    }

    public void run() {
        // Positions run 0 to 11: after 11 the next tick gives 0.
        ProgressBar.setSpinPos(this.bar, (ProgressBar.getSpinPos(this.bar) + 1) % 12);
        this.bar.repaint();
    }
}
