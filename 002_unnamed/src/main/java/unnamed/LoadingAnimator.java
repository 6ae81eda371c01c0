/*
 * A TimerTask that sets the base label on a MapPanel, grows it on each run, and then refreshes the
 * panel.
 */
package unnamed;

import java.util.TimerTask;

// 每次执行追加一个 " ."，追加超过长度后重新从 "正在加载" 开始
final class LoadingAnimator extends TimerTask {
    private final MapPanel view;

    public LoadingAnimator(final MapPanel view) {
        this.view = view;
        MapPanel.setText(view, "正在加载");
    }

    @Override
    public void run() {
        String text = MapPanel.getText(this.view);
        int length = text.length();
        int baseLength = "正在加载".length();

        // With the four-character base, three appends reach ten characters, and the fourth run
        // resets the text.
        if (length - baseLength < 6) {
            MapPanel.appendText(this.view, " .");
        } else {
            MapPanel.setText(this.view, "正在加载");
        }
        this.view.refresh();
    }
}
