package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/// The voice files (/X.mp3 in the jar), read once and kept, and played through MMAPI.
public class SoundCache {

    private static SoundCache instance = null;

    /// path -> byte[] of the mp3 file
    private Hashtable sounds = new Hashtable(32);

    private SoundCache() {
    }

    public static synchronized SoundCache getInstance() {
        if (instance == null) {
            instance = new SoundCache();
        }
        return instance;
    }

    /// Plays the prompt: its files in order, each to its end.
    public void load(BusListener prompt) {
        // Other listener types are ignored; play blocks this thread until the prompt ends or
        // stops.
        if (prompt instanceof SoundPlayTask) {
            ((SoundPlayTask) prompt).play(this);
        }
    }

    /// A prefetched player of the file at path, or null when the jar has no such file or it can't be played.
    Player createPlayer(String path) {
        byte[] data = (byte[]) this.sounds.get(path);
        if (data == null) {
            data = StreamUtil.readAll(this.getClass().getResourceAsStream(path));
            // A missing or empty file is not cached, so each call reads the jar again.
            if (data == null || data.length == 0) {
                return null;
            }
            this.sounds.put(path, data);
        }
        Player player = null;
        try {
            // A new stream per call lets several players share one cached array.
            player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/mpeg");
            player.prefetch();
            return player;
        } catch (Exception e) {
            e.printStackTrace();
            // A player that failed in prefetch is closed so it holds no resources.
            if (player != null) {
                player.close();
            }
            return null;
        }
    }
}
