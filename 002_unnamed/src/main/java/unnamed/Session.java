/*
 * Holds the server settings copied from GlobalState at creation and owns the planner, map view,
 * location tracker, guidance, tile and voice services, plus the listeners they report to. Each
 * start method creates its services with this session as their shared context. shutdown disposes
 * whichever services exist and nulls them, so it tolerates partial startup and repeated calls.
 */
package unnamed;

public class Session {
    public String host;
    public String port;
    public String serverUrl;
    public RoutePlanner connectionManager;
    public MapView trackingSession;
    public LocationTracker pollTimer;
    public RouteGuidance guidance;
    public TileIndex updates;
    public MessageBus voicePrompts;
    public MapListener view;
    public DismissListener listener;
    public ProgressListener handler;
    /// The map canvas: its guidance bar shows while guidance runs (set by setCanvasHandler).
    public MapPanel indicator;

    public Session() {
        this.host = GlobalState.host;
        this.port = GlobalState.port;
        this.serverUrl = GlobalState.serverUrl;
    }

    public void startVoicePrompts() {
        this.voicePrompts = new MessageBus(this);
        this.voicePrompts.start();
    }

    public void startUpdates() {
        this.updates = new TileIndex(this);
    }

    public void startServices() {
        this.connectionManager = new RoutePlanner(this);
        this.pollTimer = new LocationTracker(this);
        this.guidance = new RouteGuidance(this);
        // guidance is only constructed here; the planner and the location tracker are the ones
        // started.
        this.connectionManager.start();
        this.pollTimer.startThread();
    }

    public void startTracking(int width, int height, MapPanel analytics) {
        this.trackingSession = new MapView(this, new Size(width, height), analytics);
    }

    /**
     * Services stop in this order: planner, map view, location tracker, guidance, voice.
     */
    public void shutdown() {
        if (this.connectionManager != null) {
            this.connectionManager.dispose();
            this.connectionManager = null;
        }

        if (this.trackingSession != null) {
            this.trackingSession.dispose();
            this.trackingSession = null;
        }

        if (this.pollTimer != null) {
            this.pollTimer.shutdown();
            this.pollTimer = null;
        }

        if (this.guidance != null) {
            this.guidance.onIdle();
            this.guidance = null;
        }

        if (this.voicePrompts != null) {
            this.voicePrompts.stop();
            this.voicePrompts = null;
        }

    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    /// The map canvas repaints when the map was re-rendered, and shows the guidance bar.
    public void setCanvasHandler(MapPanel canvas) {
        this.indicator = canvas;
        // The canvas also becomes the dismiss listener, replacing any earlier one.
        setListener(canvas);
    }

    public void setMapListener(MapListener data) {
        this.view = data;
        // Requires startServices to have run first, because a non-null listener immediately
        // receives the planner's headers and rows.
        if (data != null) {
            data.onLoaded(this.connectionManager.getHeaders(), this.connectionManager.getRows());
        }

    }

    public void setHandler(ProgressListener handler) {
        this.handler = handler;
    }
}
