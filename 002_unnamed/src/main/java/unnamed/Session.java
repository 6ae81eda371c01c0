package unnamed;

public class Session {
    public String primaryHost;
    public String secondaryHost;
    public String fallbackHost;
    public EntryStack connectionManager;
    public MapView trackingSession;
    public LocationTracker pollTimer;
    public RouteGuidance guidance;
    public TileIndex updates;
    public MessageBus logger;
    public MapListener view;
    public DismissListener listener;
    public ProgressListener handler;

    public Session() {
        this.primaryHost = GlobalState.primaryHost;
        this.secondaryHost = GlobalState.secondaryHost;
        this.fallbackHost = GlobalState.fallbackHost;
    }

    public void startLogging() {
        this.logger = new MessageBus(this);
        this.logger.start();
    }

    public void startUpdates() {
        this.updates = new TileIndex(this);
    }

    public void startServices() {
        this.connectionManager = new EntryStack(this);
        this.pollTimer = new LocationTracker(this);
        this.guidance = new RouteGuidance(this);
        this.connectionManager.start();
        this.pollTimer.startThread();
    }

    public void startTracking(int width, int height, Analytics analytics) {
        this.trackingSession = new MapView(this, new Size(width, height), analytics);
    }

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

        if (this.logger != null) {
            this.logger.stop();
            this.logger = null;
        }

    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    public void setView(MapListener data) {
        this.view = data;
        if (data != null) {
            data.onLoaded(this.connectionManager.getHeaders(), this.connectionManager.getRows());
        }

    }

    public void setHandler(ProgressListener handler) {
        this.handler = handler;
    }
}
