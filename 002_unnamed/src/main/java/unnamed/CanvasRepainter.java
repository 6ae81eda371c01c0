package unnamed;

/// Task that repaints the given GameCanvas and flushes pending repaints under AppState.lock.
class CanvasRepainter implements Task {
    private final GameCanvas canvas;

    CanvasRepainter(final GameCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        // Holding AppState.lock serialises this repaint with other drawing done under the same
        // lock.
        synchronized (AppState.lock) {
            this.canvas.repaint();
            this.canvas.serviceRepaints();
        }
    }
}
