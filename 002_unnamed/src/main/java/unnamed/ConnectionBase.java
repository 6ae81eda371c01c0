package unnamed;

import java.io.IOException;
import java.util.Vector;

/// One keep-alive connection that runs the HttpRequests handed to it, one at a time: request() gives
/// the request to the connection's own worker (startRequest) and waits until the worker is done with it.
public abstract class ConnectionBase implements Runnable {

    /// A request without an answer after this long fails with 408.
    private static final long TIMEOUT = 30000L;

    /// The request being run.
    protected HttpRequest callback = null;

    /// The worker thread that writes the request and reads the answer.
    protected Thread worker = null;

    /// HTTP status of the answer, or 408 / 10000-10003 / 19999 for a failure on this side.
    protected int responseCode = 0;

    /// Last-Modified of the answer.
    protected String lastModified = null;

    protected Exception lastError = null;

    /// Set by the worker when it is done with the request.
    protected boolean done = false;

    /// True once a request went unanswered for TIMEOUT; the connection is then dropped.
    protected boolean timedOut = false;

    /// Runs request and returns when it is answered, failed or timed out.
    public void request(HttpRequest request) {
        // The state is reset under the lock before the worker starts; otherwise a done flag left
        // from the previous request would end execute at once.
        synchronized (this) {
            this.callback = request;
            this.responseCode = 0;
            this.lastModified = null;
            this.lastError = null;
            this.done = false;
        }
        this.startRequest();
    }

    /// Waits for the worker to finish the request, at most TIMEOUT, or until the request is cancelled
    /// (markDone); a request left unfinished drops the connection.
    protected void execute() throws IOException {
        // The deadline is fixed once, and the wait runs in slices of at most 500 ms. A
        // cancellation that does not notify is therefore still seen within half a second.
        long end = System.currentTimeMillis() + TIMEOUT;
        synchronized (this) {
            while (!this.done && !this.callback.isCancelled()) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    this.wait(Math.min(left, 500L));
                } catch (InterruptedException e) {
                    break;
                }
            }
            // This is also reached for a request cancelled while still running. Such a request
            // gets 408 and timedOut too, so its connection is dropped.
            if (!this.done) {
                this.timedOut = true;
                this.responseCode = 408;
                // A request already in state 3 keeps that state; any other unfinished request is
                // marked failed (2).
                if (this.callback.getState() != 3) {
                    this.callback.setState((byte) 2);
                }
                this.callback.setCancelled(true);
            }
        }
    }

    /// The request's parameters as a URL-encoded (UTF-8) string: "?k=v&k2=v2" for a GET ("&..." if the path
    /// already has a query), "k=v&k2=v2" as a POST body; null if there are none.
    protected String encodeParams(Vector params) {
        if (params == null || params.size() == 0) {
            return null;
        }
        StringBuffer buf = new StringBuffer(64);
        // The query prefix is written only for non-POST requests; a POST body starts straight with
        // the first pair.
        if (!"POST".equalsIgnoreCase(this.callback.getMethod())) {
            String path = this.callback.getUrl();
            buf.append(path != null && path.indexOf('?') >= 0 ? '&' : '?');
        }
        for (int i = 0; i < params.size(); i++) {
            String[] param = (String[]) params.elementAt(i);
            if (i > 0) {
                buf.append('&');
            }
            urlEncode(buf, param[0]);
            buf.append('=');
            urlEncode(buf, param[1]);
        }
        return buf.toString();
    }

    private static void urlEncode(StringBuffer buf, String s) {
        // A null key or value adds nothing, so the pair becomes "k=" or "=v".
        if (s == null) {
            return;
        }
        byte[] bytes;
        try {
            bytes = s.getBytes("utf-8");
        } catch (Exception e) {
            // If UTF-8 is not supported, the platform's default encoding is used instead.
            bytes = s.getBytes();
        }
        for (int i = 0; i < bytes.length; i++) {
            // The mask turns the signed byte into 0..255. Without it, bytes of 0x80 and above
            // would index the hex string with negative values. For example, "é" is UTF-8 C3 A9 and
            // becomes "%C3%A9", while a space becomes "+".
            int c = bytes[i] & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_'
                    || c == '.' || c == '*') {
                buf.append((char) c);
            } else if (c == ' ') {
                buf.append('+');
            } else {
                buf.append('%');
                buf.append("0123456789ABCDEF".charAt(c >> 4));
                buf.append("0123456789ABCDEF".charAt(c & 15));
            }
        }
    }

    /// Hands the request to the worker and waits (execute).
    protected abstract void startRequest();
}
