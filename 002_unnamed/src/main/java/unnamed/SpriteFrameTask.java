package unnamed;

import java.util.TimerTask;

final class SpriteFrameTask extends TimerTask {
    private final Painter sprite;

    SpriteFrameTask(Painter painter) {
        this.sprite = painter;
    }

    public void run() {
        if (Painter.getSprite(this.sprite).getFrame() <= 1 || Painter.getSprite(this.sprite).getFrame() == 5) {
            Painter.getSprite(this.sprite).setFrame(4);
        } else {
            Painter.getSprite(this.sprite).setFrame(Painter.getSprite(this.sprite).getFrame() - 1);
        }

        if (AppContext.getCanvas() != null) {
            AppContext.getCanvas().setBusy(false);
        }
    }
}
