/*
 * Checks GpsTracker against a short replayed track served by the in-process server, in three steps
 * that must happen in order: a first fix lands within 2 units of the track point, the car then
 * reaches the track's last point, and the tracker reports state 2 no sooner than 4 s after that.
 * The server starts before the phone because the phone is pointed at its port, and the Drive.Voice
 * is created before the phone starts so that it records the prompts the last assertion reads.
 */
package com;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import server.StandInServer;

/**
 * GPS (job 7): the location stand-in replays the positions of its setting once a second; GpsTracker takes
 * them, shifted by the /ic/encr offset that the server gives, to the map screen; 5 s without a fix is GPS lost.
 */
public class GpsTest {

    @After
    public void stop() {
        Phone.stop();
    }

    @Test
    public void fixesAreShiftedByTheServerAndLostAfterFiveSeconds() throws Exception {
        // Eleven equal points, then one 40 units east: that jump in x is what the second wait
        // looks for. Every filled slot shares one array, which holds because none of them is
        // altered.
        int[][] track = new int[12][];
        java.util.Arrays.fill(track, new int[] { 11643300, 3990775 });
        track[11] = new int[] { 11643340, 3990775 };
        Drive.setTrack(track, 20);
        StandInServer server = StandInServer.start(0);
        try {
            Drive.Voice voice = new Drive.Voice();
            Phone.start(server.getPort());
            Phone.waitForScreen("PageController");
            Drive.mapAt(11643300, 3990775);
            final Object gps = Phone.midletClass("AppState").getField("gpsTracker").get(null);
            Drive.waitFor("a fix, shifted into the map's frame by the server's offset", 15000, new Phone.Condition() {
                public boolean holds() {
                    Object fix = Drive.get(Drive.session(), "trackingSession.carPosition");
                    // State 1 is the state with a fix; the 2-unit tolerance in x and y only holds
                    // once the server's offset is applied.
                    return ((Number) Phone.invoke(gps, "getState")).intValue() == 1   // the client's own offset is 35 off
                            && Math.abs(((Number) Drive.get(fix, "x")).intValue() - 11643300) <= 2
                            && Math.abs(((Number) Drive.get(fix, "y")).intValue() - 3990775) <= 2;
                }
            });
            Drive.waitFor("the car to move", 15000, new Phone.Condition() {
                public boolean holds() {
                    Object fix = Drive.get(Drive.session(), "trackingSession.carPosition");
                    // 11643330 lies between the start x and the last point's 11643340, so only the
                    // final point passes.
                    return ((Number) Drive.get(fix, "x")).intValue() > 11643330;
                }
            });
            // Timing starts once the car has moved, so lost counts from the last fix onward.
            long last = System.currentTimeMillis();
            Drive.waitFor("GPS lost", 10000, new Phone.Condition() {
                public boolean holds() {
                    return ((Number) Phone.invoke(gps, "getState")).intValue() == 2;
                }
            });
            long lost = System.currentTimeMillis() - last;
            assertTrue(lost + " ms", lost > 4000);
            // Gives the gpslost prompt time to be recorded before the list of prompts is read.
            Drive.pause(1000);
            String played = voice.all();
            assertTrue(played, played.matches("\\[gpsok, .*gpslost\\]"));
        } finally {
            server.stop();
        }
    }
}
