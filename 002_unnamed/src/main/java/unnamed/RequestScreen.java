/*
 * Shows a progress bar and one tip for the HttpRequest given through setRequest, with a left soft
 * key that cancels it. setRequest must be called before the screen is shown or hidden, since
 * onShow and onHide read the request's progress bar without a null check.
 */
package unnamed;

/// Spinner/loading screen shown during HTTP requests with a cancel button.
public class RequestScreen extends BaseScreen {
    private HttpRequest request = null;
    private ToggleItem cancelButton;

    public RequestScreen() {
        this.cancelButton = new ToggleItem("取消", false);
        this.title = "请稍候...";
        this.menu = new SoftKeyMenu(this);
        this.menu.setLeftItem(this.cancelButton);
    }

    @Override
    public void onSelect(final ToggleItem item) {
        // Matches by label text rather than by identity; a match marks the request done if one is
        // set, then refreshes the screen.
        if (item.getLabel().equals("取消")) {
            if (this.request != null) {
                this.request.markDone();
            }
            this.screen.refreshScreen();
        } else {
            super.onSelect(item);
        }
    }

    public void onShow(final ScreenNavigator view) {
        super.onShow(view);
        view.setKeepHistory(false);
        final ProgressBar progressBar = this.request.getProgress();
        progressBar.setActive(true);
        final int h = view.getScreenHeight();
        final int[] sizeProgress = progressBar.getPreferredSize(AppContext.getTheme(), view.getScreenWidth(),
                view.getScreenHeight());
        final TextBlock tips = new TextBlock(TipsProvider.getInstance().nextTip(false));
        final int[] sizeTips = tips.getPreferredSize(AppContext.getTheme(), view.getScreenWidth(),
                view.getScreenHeight());
        // Splits the leftover height into thirds: a 320-pixel screen, a 20-pixel bar and 30-pixel
        // tips give a gap of 90, placed above the bar and between the bar and the tips.
        final int gap = (h - sizeProgress[1] - sizeTips[1]) / 3;
        view.addItem(new Spacer(gap));
        view.addItem(progressBar);
        final Spacer gapItem = new Spacer(gap);
        tips.setSingleLine(true);
        tips.setColor(12377328);
        tips.setAlignment(1);
        view.addItem(gapItem);
        view.addItem(tips);
    }

    public void onHide() {
        this.request.getProgress().setActive(false);
        super.onHide();
    }

    public void setRequest(final HttpRequest request) {
        this.request = null;
        this.request = request;
    }
}
