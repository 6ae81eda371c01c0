/*
 * Timer task that steps the GpsIcon sprite down through frames 4, 3, 2, 1 and back to 4 (frames 0
 * and 5 also jump to 4), then asks the canvas, if any, to repaint.
 */
package unnamed;

import java.util.TimerTask;

final class SpriteFrameTask extends TimerTask {
    private final GpsIcon icon;

    SpriteFrameTask(GpsIcon icon) {
        this.icon = icon;
    }

    public void run() {
        if (GpsIcon.getSprite(this.icon).getFrame() <= 1 || GpsIcon.getSprite(this.icon).getFrame() == 5) {
            GpsIcon.getSprite(this.icon).setFrame(4);
        } else {
            GpsIcon.getSprite(this.icon).setFrame(GpsIcon.getSprite(this.icon).getFrame() - 1);
        }

        if (AppContext.getCanvas() != null) {
            AppContext.getCanvas().refresh(false);
        }
    }
}
