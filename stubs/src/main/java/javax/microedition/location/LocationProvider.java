/*
 * Stand-in for JSR-179's javax.microedition.location.LocationProvider (the Location API, which no registry
 * serves; these machines have no GPS receiver). Its provider replays the positions that the system property
 * "microedition.location.track" gives: the name of a text file, or the list itself. A list is "lat,lon"
 * pairs in degrees (WGS84), one per line or separated by ';' ('#' starts a comment line). The listener gets
 * one position per interval (1 s by default), with course and speed worked out from the position before;
 * after the last one it gets no more, as from a receiver that lost its fix.
 */
package javax.microedition.location;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class LocationProvider {

    public static final String TRACK_PROPERTY = "microedition.location.track";

    private Thread replay;

    protected LocationProvider() {
    }

    public static LocationProvider getInstance(Criteria criteria) {
        return new LocationProvider();
    }

    /// Starts (or, with a null listener, stops) the replay of the track to listener.
    public synchronized void setLocationListener(final LocationListener listener, int interval, int timeout,
            int maxAge) {
        if (replay != null) {
            replay.interrupt();
            replay = null;
        }
        if (listener == null) {
            return;
        }
        final long periodMs = (interval > 0 ? interval : 1) * 1000L;
        final List<double[]> track = readTrack(System.getProperty(TRACK_PROPERTY));
        replay = new Thread("location replay") {
            public void run() {
                double[] last = null;
                for (double[] p : track) {
                    try {
                        Thread.sleep(periodMs);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (isInterrupted()) {
                        return;
                    }
                    float course = Float.NaN;
                    float speed = Float.NaN;
                    if (last != null) {
                        double north = (p[0] - last[0]) * 111320.0;
                        double east = (p[1] - last[1]) * 111320.0 * Math.cos(Math.toRadians(p[0]));
                        speed = (float) (Math.sqrt(north * north + east * east) * 1000.0 / periodMs);
                        course = (float) ((Math.toDegrees(Math.atan2(east, north)) + 360.0) % 360.0);
                    }
                    last = p;
                    listener.locationUpdated(LocationProvider.this, new Location(
                            new QualifiedCoordinates(p[0], p[1], 10f), course, speed, System.currentTimeMillis()));
                }
            }
        };
        replay.setDaemon(true);
        replay.start();
    }

    static List<double[]> readTrack(String setting) {
        List<double[]> track = new ArrayList<double[]>();
        if (setting == null || setting.trim().length() == 0) {
            return track;
        }
        List<String> lines = new ArrayList<String>();
        File file = new File(setting.trim());
        if (file.isFile()) {
            try (BufferedReader in = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = in.readLine()) != null) {
                    lines.add(line);
                }
            } catch (Exception e) {
                System.err.println("location track " + file + ": " + e);
            }
        } else {
            for (String s : setting.split("[;\n]")) {
                lines.add(s);
            }
        }
        for (String line : lines) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(",");
            track.add(new double[] { Double.parseDouble(f[0].trim()), Double.parseDouble(f[1].trim()) });
        }
        return track;
    }
}
