package unnamed;

import java.util.TimerTask;

final class SpriteFrameTask extends TimerTask {
    private final Painter sprite;

    private SpriteFrameTask(Painter painter) {
        this.sprite = painter;
    }

    SpriteFrameTask(Painter painter, EmptyTypeA tag) {
        this(painter);
    }

    public void run() {
        if (Painter.getSprite(this.sprite).getFrame() <= 1 || Painter.getSprite(this.sprite).getFrame() == 5) {
            Painter.getSprite(this.sprite).setFrame(4);
        } else {
            Painter.getSprite(this.sprite).setFrame(Painter.getSprite(this.sprite).getFrame() - 1);
        }

        if (AppContext.getCurrent() != null) {
            AppContext.getCurrent().setBusy(false);
        }
    }
}
