package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/// One voice prompt: the sound files of its words, played one after the other, each to its end.
final class SoundPlayTask implements BusListener, PlayerListener {

    private final MessageBus owner;

    private final String[] paths;

    /**
     * Only the first count paths are played; count must not exceed paths.length.
     */
    private final int count;

    private Player current = null;

    private boolean ended = false;

    private boolean closed = false;

    SoundPlayTask(MessageBus owner, String[] paths, int count) {
        this.owner = owner;
        this.paths = paths;
        this.count = count;
    }

    /// Plays the paths in order; stops early when closed or when a newer prompt took the bus.
    void play(SoundCache cache) {
        for (int i = 0; i < this.count; i++) {
            // Checked before each word, so close() or a newer prompt on the bus ends this one
            // between words.
            if (this.closed || MessageBus.getCallback(this.owner) != this) {
                return;
            }
            Player player = cache.createPlayer(this.paths[i]);
            if (player == null) {
                continue;
            }
            try {
                // current is set before the listener is added, so this player's first event is not
                // taken for a stale one.
                synchronized (this) {
                    this.current = player;
                    this.ended = false;
                }
                player.addPlayerListener(this);
                player.start();
                long duration = player.getDuration();
                // getDuration is in microseconds: 1,500,000 gives 1500 + 2000 = 3500 ms; an
                // unknown duration waits up to 30 s.
                long wait = duration > 0 ? duration / 1000L + 2000L : 30000L;
                long end = System.currentTimeMillis() + wait;
                synchronized (this) {
                    // The loop covers early wakeups and waits only for the time left.
                    while (!this.ended && !this.closed) {
                        long left = end - System.currentTimeMillis();
                        if (left <= 0) {
                            break;
                        }
                        this.wait(left);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                synchronized (this) {
                    // Cleared before close, so the CLOSED event this causes is ignored.
                    this.current = null;
                }
                player.close();
            }
        }
    }

    public void playerUpdate(Player player, String event, Object eventData) {
        if (PlayerListener.END_OF_MEDIA.equals(event) || PlayerListener.ERROR.equals(event)
                || PlayerListener.STOPPED.equals(event) || PlayerListener.CLOSED.equals(event)) {
            synchronized (this) {
                if (player == this.current) {   // not a late event of the word before
                    this.ended = true;
                    this.notifyAll();
                }
            }
        }
    }

    public void close() {
        Player player;
        synchronized (this) {
            this.closed = true;
            player = this.current;
            this.notifyAll();
        }
        // Closed outside the lock, since the events it raises take the same lock in playerUpdate.
        if (player != null) {
            player.close();
        }
    }
}
