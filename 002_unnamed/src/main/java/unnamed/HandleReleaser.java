/*
 * Task that, under GlobalState.lock, sends a stored key press and then a stored key release to the
 * owner's current screen and refreshes the app. Integer.MIN_VALUE marks an empty slot and each
 * slot is cleared after use, so each code is delivered at most once even if run repeats. Any
 * exception is dropped, skipping the refresh.
 */
package unnamed;

class HandleReleaser implements Task {
    private int firstHandle;
    private int secondHandle;
    private final GameCanvas owner;

    HandleReleaser(GameCanvas owner, int firstHandle, int secondHandle) {
        this.owner = owner;
        this.firstHandle = Integer.MIN_VALUE;
        this.secondHandle = Integer.MIN_VALUE;
        this.firstHandle = firstHandle;
        this.secondHandle = secondHandle;
    }

    public void run() {
        try {
            synchronized (GlobalState.lock) {
                if (this.firstHandle != Integer.MIN_VALUE) {
                    GameCanvas.getScreen(this.owner).onKeyPressed(this.firstHandle);
                    this.firstHandle = Integer.MIN_VALUE;
                }

                if (this.secondHandle != Integer.MIN_VALUE) {
                    GameCanvas.getScreen(this.owner).onKeyReleased(this.secondHandle);
                    this.secondHandle = Integer.MIN_VALUE;
                }

                AppContext.getInstance().refresh();
            }
        } catch (Exception e) {
        }

    }
}
