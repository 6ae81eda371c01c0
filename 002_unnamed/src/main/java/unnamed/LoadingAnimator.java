package unnamed;

import java.util.TimerTask;

// 每次执行追加一个 " ."，追加超过长度后重新从 "正在加载" 开始
final class LoadingAnimator extends TimerTask {
    private final Analytics view;

    public LoadingAnimator(final Analytics view) {
        this.view = view;
        Analytics.setText(view, "正在加载");
    }

    @Override
    public void run() {
        String text = Analytics.getText(this.view);
        int length = text.length();
        int baseLength = "正在加载".length();

        if (length - baseLength < 6) {
            Analytics.appendText(this.view, " .");
        } else {
            Analytics.setText(this.view, "正在加载");
        }
        this.view.refresh();
    }
}
