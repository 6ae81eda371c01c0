/*
 * Stand-in for the sound device (a Java Sound mixer that gives a Clip), which these machines lack.
 * MicroEmulator's player (SampledAudioPlayer) plays through AudioSystem.getLine(DataLine.Info(Clip.class, ...)):
 * this provider, registered in META-INF/services, gives a mixer whose clips take the audio data, play it
 * silently at its real rate by the clock, report the position, and end with a STOP event at the end of the
 * data, which MicroEmulator turns into END_OF_MEDIA. stop() sends no STOP event: MicroEmulator takes any STOP
 * for the end of the media, and pausing would end the song.
 */
package sound;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class SilentMixerProvider extends MixerProvider {

    static final Mixer.Info INFO = new Mixer.Info("Silent mixer", "stubs", "stand-in for a sound device", "1.0") {
    };

    private static final Mixer MIXER = new SilentMixer();

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info != INFO) {
            throw new IllegalArgumentException("no mixer " + info);
        }
        return MIXER;
    }

    /** A mixer that gives any number of clips and nothing else. */
    static final class SilentMixer implements Mixer {

        private static final Line.Info CLIP = new Line.Info(Clip.class);

        public Mixer.Info getMixerInfo() {
            return INFO;
        }

        public boolean isLineSupported(Line.Info info) {
            return info.getLineClass() == Clip.class;
        }

        public int getMaxLines(Line.Info info) {
            return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
        }

        public Line getLine(Line.Info info) {
            if (!isLineSupported(info)) {
                throw new IllegalArgumentException("no line " + info);
            }
            return new SilentClip();
        }

        public Line.Info[] getSourceLineInfo() {
            return new Line.Info[] {CLIP};
        }

        public Line.Info[] getTargetLineInfo() {
            return new Line.Info[0];
        }

        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
        }

        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return new Line.Info[0];
        }

        /**
         * Always empty even after getLine has handed out clips, whereas a Java Sound mixer lists
         * its open source lines here.
         */
        public Line[] getSourceLines() {
            return new Line[0];
        }

        public Line[] getTargetLines() {
            return new Line[0];
        }

        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("no synchronization");
        }

        public void unsynchronize(Line[] lines) {
            throw new IllegalArgumentException("no synchronization");
        }

        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }

        public Line.Info getLineInfo() {
            return new Line.Info(Mixer.class);
        }

        /**
         * open and close do nothing and isOpen is always true, unlike Java Sound mixers, which
         * report closed until opened.
         */
        public void open() {
        }

        public void close() {
        }

        public boolean isOpen() {
            return true;
        }

        public Control[] getControls() {
            return new Control[0];
        }

        public boolean isControlSupported(Control.Type control) {
            return false;
        }

        public Control getControl(Control.Type control) {
            throw new IllegalArgumentException("no control " + control);
        }

        /**
         * Listeners are dropped, so this mixer never sends OPEN or CLOSE events as a Java Sound
         * mixer does.
         */
        public void addLineListener(LineListener listener) {
        }

        public void removeLineListener(LineListener listener) {
        }
    }

    /**
     * A clip played by the clock: while it runs, its position moves at the frame rate of its audio; at the end
     * of the data it stops (or loops) and sends STOP.
     */
    static final class SilentClip implements Clip {

        private final Vector listeners = new Vector();
        private AudioFormat format;
        private byte[] data;
        private int frames;
        private boolean open;
        private boolean running;
        private int loops;
        /** The frame the clip was at when it last started or was moved, and the clock then. */
        private long frame;
        private long since;
        /** Counts starts, stops and moves: a runner thread ends once it no longer matches. */
        private int generation;

        public void open(AudioInputStream stream) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[65536];
            for (int n; (n = stream.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
            synchronized (this) {
                format = stream.getFormat();
                data = bytes.toByteArray();
                frames = data.length / format.getFrameSize();
                frame = 0;
                open = true;
            }
            send(LineEvent.Type.OPEN);
        }

        /**
         * A Java Sound clip loads this buffer directly; this one accepts only open with an audio
         * stream.
         */
        public void open(AudioFormat format, byte[] data, int offset, int length) {
            throw new IllegalArgumentException("open the clip with an audio stream");
        }

        public void open() {
            throw new IllegalArgumentException("open the clip with an audio stream");
        }

        public void start() {
            final int started;
            synchronized (this) {
                if (!open || running) {
                    return;
                }
                running = true;
                since = System.currentTimeMillis();
                started = ++generation;
                notifyAll();
            }
            Thread runner = new Thread(new Runnable() {
                public void run() {
                    runOut(started);
                }
            }, "silent clip");
            runner.setDaemon(true);
            runner.start();
            send(LineEvent.Type.START);
        }

        public synchronized void stop() {
            frame = framePosition();
            running = false;
            generation++;
            notifyAll();
        }

        public void loop(int count) {
            synchronized (this) {
                loops = count;
            }
            start();
        }

        /** Waits for the end of the data, then stops or starts over, and sends STOP at the end. */
        void runOut(int started) {
            synchronized (this) {
                while (true) {
                    long left = (frames - framePosition()) * 1000L / (long) format.getFrameRate();
                    if (generation != started) {
                        return;
                    }
                    if (left > 0) {
                        try {
                            wait(left);
                        } catch (InterruptedException e) {
                            return;
                        }
                    } else if (loops != 0) {
                        if (loops > 0) {
                            loops--;
                        }
                        frame = 0;
                        since = System.currentTimeMillis();
                    } else {
                        frame = frames;
                        running = false;
                        generation++;
                        break;
                    }
                }
            }
            send(LineEvent.Type.STOP);
        }

        private long framePosition() {
            if (!running) {
                return frame;
            }
            long at = frame + (long) ((System.currentTimeMillis() - since) * format.getFrameRate() / 1000);
            return Math.min(at, frames);
        }

        private void send(LineEvent.Type type) {
            LineEvent event = new LineEvent(this, type, getLongFramePosition());
            Object[] all = listeners.toArray();
            for (int i = 0; i < all.length; i++) {
                ((LineListener) all[i]).update(event);
            }
        }

        public synchronized long getMicrosecondPosition() {
            return open ? (long) (framePosition() * 1000000.0 / format.getFrameRate()) : 0;
        }

        public synchronized void setMicrosecondPosition(long microseconds) {
            if (open) {
                setFramePosition((int) (microseconds * format.getFrameRate() / 1000000));
            }
        }

        public synchronized void setFramePosition(int position) {
            frame = Math.max(0, Math.min(position, frames));
            since = System.currentTimeMillis();
            if (running) {
                // a new runner times the rest from here
                running = false;
                generation++;
                notifyAll();
                start();
            }
        }

        public synchronized int getFramePosition() {
            return (int) framePosition();
        }

        public synchronized long getLongFramePosition() {
            return framePosition();
        }

        public int getFrameLength() {
            return frames;
        }

        public long getMicrosecondLength() {
            return open ? (long) (frames * 1000000.0 / format.getFrameRate()) : 0;
        }

        /**
         * Java Sound clips accept loop points inside the data; here any call throws, and loops
         * always cover the whole clip.
         */
        public void setLoopPoints(int start, int end) {
            throw new IllegalArgumentException("a clip loops whole");
        }

        public void flush() {
            // no device buffer: nothing waits to be played
        }

        /**
         * Returns at once even while the clip is running, where DataLine.drain blocks until the
         * data has played out.
         */
        public void drain() {
            // no device buffer: nothing waits to be played
        }

        public void close() {
            boolean was;
            synchronized (this) {
                was = open;
                open = false;
                running = false;
                data = null;
                generation++;
                notifyAll();
            }
            if (was) {
                send(LineEvent.Type.CLOSE);
            }
        }

        public synchronized boolean isOpen() {
            return open;
        }

        public synchronized boolean isRunning() {
            return running;
        }

        public synchronized boolean isActive() {
            return running;
        }

        public AudioFormat getFormat() {
            return format;
        }

        public int getBufferSize() {
            return data != null ? data.length : 0;
        }

        public int available() {
            return 0;
        }

        public float getLevel() {
            return AudioSystem.NOT_SPECIFIED;
        }

        public Line.Info getLineInfo() {
            return new DataLine.Info(Clip.class, format);
        }

        public Control[] getControls() {
            return new Control[0];
        }

        public boolean isControlSupported(Control.Type control) {
            return false;
        }

        public Control getControl(Control.Type control) {
            throw new IllegalArgumentException("no control " + control);
        }

        public void addLineListener(LineListener listener) {
            if (!listeners.contains(listener)) {
                listeners.addElement(listener);
            }
        }

        public void removeLineListener(LineListener listener) {
            listeners.removeElement(listener);
        }
    }
}
