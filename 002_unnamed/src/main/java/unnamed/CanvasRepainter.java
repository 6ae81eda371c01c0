package unnamed;

/// Refreshable that repaints the given GameCanvas and flushes pending repaints under AppState.lock.
class CanvasRepainter implements Refreshable {
    private final GameCanvas canvas;

    CanvasRepainter(final GameCanvas canvas) {
        this.canvas = canvas;
    }

    public void refresh() {
        synchronized (AppState.lock) {
            this.canvas.repaint();
            this.canvas.serviceRepaints();
        }
    }
}
