package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/// The request queue: HttpRequests wait here, highest priority first (10 route, 5 default, 0 background),
/// and one worker runs them in turn, each on the keep-alive SocketHttpConnection of its host:port, then
/// hands the answer to the request's listener (and to its target, a page image):
/// done (markDone, cancelled) -> onDone; answered 200 -> onResponse(body, Last-Modified);
/// else onError(code, null). The request then goes to state 4.
public class Dispatcher implements Runnable {

    private static Dispatcher instance = null;

    /// The map canvas: refreshed after each answer while the map is up.
    private static MapPanel canvas = null;

    private Vector queue = new Vector(16);

    /// "host:port" -> SocketHttpConnection
    private Hashtable connections = new Hashtable(4);

    private Thread worker;

    private Dispatcher() {
        this.worker = new Thread(this);
        this.worker.start();
    }

    public static synchronized Dispatcher getInstance() {
        if (instance == null) {
            instance = new Dispatcher();
        }
        return instance;
    }

    public static void setCanvas(MapPanel mapCanvas) {
        canvas = mapCanvas;
    }

    public void send(HttpRequest request) {
        this.send(request, true);
    }

    /// Queues request by its priority; an urgent one goes before the queued requests of the same priority,
    /// another after them.
    public void send(HttpRequest request, boolean urgent) {
        // The scan stops at the first request with a lower priority, or at one of equal priority
        // when urgent. With queued priorities 10,5,5,0, a new 5 goes at index 3, or at index 1
        // when urgent.
        synchronized (this.queue) {
            int i = 0;
            int size = this.queue.size();
            while (i < size) {
                byte p = ((HttpRequest) this.queue.elementAt(i)).getPriority();
                if (p < request.getPriority() || (urgent && p == request.getPriority())) {
                    break;
                }
                i++;
            }
            request.setState((byte) 0);
            this.queue.insertElementAt(request, i);
            this.queue.notify();
        }
    }

    public void run() {
        while (true) {
            HttpRequest request;
            synchronized (this.queue) {
                // The loop re-checks after every wakeup, and interrupts are ignored, so the worker
                // only goes on with a request in hand.
                while (this.queue.isEmpty()) {
                    try {
                        this.queue.wait();
                    } catch (InterruptedException e) {
                    }
                }
                // The head is taken under the queue lock, but run outside it, so send is not
                // blocked during network I/O.
                request = (HttpRequest) this.queue.elementAt(0);
                this.queue.removeElementAt(0);
            }
            int code = 0;
            String lastModified = null;
            // A cancelled request skips the network and is delivered with code 0 in whatever state
            // it has.
            if (!request.isCancelled()) {
                String key = request.getHost() + ":" + request.getPort();
                // Only this worker thread touches connections, so the table needs no lock; each
                // host:port keeps one connection, reused across requests.
                SocketHttpConnection connection = (SocketHttpConnection) this.connections.get(key);
                if (connection == null) {
                    connection = new SocketHttpConnection(request.getHost(), request.getPort());
                    this.connections.put(key, connection);
                }
                try {
                    connection.request(request);
                } catch (Exception e) {
                    // A thrown exception counts as a failure, with state 2 and code 19999.
                    request.setState((byte) 2);
                    connection.responseCode = 19999;
                }
                code = connection.responseCode;
                lastModified = connection.lastModified;
                // Once a connection has timed out it is stopped and forgotten, and the next
                // request to that host:port opens a fresh one.
                if (connection.timedOut) {
                    this.connections.remove(key);
                    connection.stop();
                }
            }
            this.deliver(request, code, lastModified);
        }
    }

    private void deliver(HttpRequest request, int code, String lastModified) {
        LoadCallback listener = request.getListener();
        LoadCallback target = request.getTarget();
        // The state is read once before any callback runs, and this snapshot picks the branch as
        // well as the refresh below.
        byte state = request.getState();
        // handed on under the state lock, as GPS fixes and timer ticks are: a route answer must not
        // overtake the position update that asked for it
        synchronized (AppState.stateLock) {
            try {
                // The target is always told before the listener.
                if (state == 1) {
                    if (target != null) {
                        target.onResponse(request.getResult(), lastModified);
                    }
                    if (listener != null) {
                        listener.onResponse(request.getResult(), lastModified);
                    }
                } else if (state == 2) {
                    if (target != null) {
                        target.onError(code, null);
                    }
                    if (listener != null) {
                        listener.onError(code, null);
                    }
                } else {
                    if (target != null) {
                        target.onDone();
                    }
                    if (listener != null) {
                        listener.onDone();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The state is set to 4 and the result dropped only after both callbacks ran. The canvas
        // is refreshed only for answered (state 1) requests.
        request.setState((byte) 4);
        request.setResult(null);
        if (canvas != null && state == 1) {
            canvas.refresh();
        }
    }
}
