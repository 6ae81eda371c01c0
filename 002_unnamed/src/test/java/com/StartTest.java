/*
 * Drives the phone app end to end through the Phone helper, finding screens by class name and
 * reading fields by name. Each test points the app at a different kind of port: a running server,
 * a closed port where connecting fails, a socket that accepts but never answers, and a raw socket
 * that writes hand-made HTTP replies. The @After hook stops the phone after every test. The grid
 * and actions helpers turn the home page's icon grid into a space-separated string of action names
 * for contains checks.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import server.StandInServer;

/**
 * 畅易行 starts: the splash loads, then the home page, from the server, else from /core.xml; 跳过 skips the wait.
 */
public class StartTest {

    @After
    public void stop() {
        // Runs after every test, including failed ones, so a running phone does not carry over
        // into the next test.
        Phone.stop();
    }

    @Test
    public void homePageComesFromTheServer() throws Exception {
        StandInServer server = StandInServer.start(0);
        try {
            // The phone gets the port that getPort reports, since the server was started on port
            // 0.
            Phone.start(server.getPort());
            Phone.waitForScreen("SplashScreen");
            Object home = Phone.waitForScreen("PageController");

            assertTrue(actions(grid(home)).contains("a_help"));   // the server's page, not /core.xml
            Phone.paint();   // the grid takes the focus
            final Object grid = Phone.field(home, "iconGrid");
            Phone.press(Phone.RIGHT);
            // Waits until selectedIndex leaves 0. The half-second sleep then lets any extra step
            // appear before the assert, so index 1 means exactly one move per RIGHT press.
            Phone.waitFor("the focus to move", new Phone.Condition() {
                public boolean holds() {
                    return !Integer.valueOf(0).equals(Phone.field(grid, "selectedIndex"));
                }
            });
            Thread.sleep(500);
            assertEquals(1, Phone.field(grid, "selectedIndex"));   // one step a press
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutServerTheHomePageComesFromCoreXml() throws IOException {
        // Binding to port 0 and then closing the socket gives a local port with nothing listening,
        // so the phone's connection fails and it shows the alert.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        Phone.start(closed.getLocalPort());
        Phone.waitForScreen("AlertScreen");   // 连接网络失败

        Phone.press(Phone.FIRE);   // 确定

        Object home = Phone.waitForScreen("PageController");
        String actions = actions(grid(home));
        assertTrue(actions.contains("a_set"));
        assertFalse(actions.contains("a_help"));
    }

    @Test
    public void skipShowsTheHomePageAndIgnoresTheLateAnswer() throws Exception {
        final ServerSocket silent = new ServerSocket(0);   // takes the request and never answers
        // Holds every accepted socket open so the request hangs until the skip. The sockets are
        // closed only after the home page shows.
        final Vector connections = new Vector();
        new Thread() {
            public void run() {
                try {
                    while (true) {
                        // accept throws IOException once silent is closed below, which ends this
                        // thread.
                        connections.addElement(silent.accept());
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        }.start();
        Phone.start(silent.getLocalPort());
        final Object splash = Phone.waitForScreen("SplashScreen");
        // Skip is pressed only after the splash has sent its request, so a late answer to that
        // request exists and must be ignored.
        Phone.waitFor("the home page request", new Phone.Condition() {
            public boolean holds() {
                return Phone.field(splash, "homeRequest") != null;
            }
        });

        Phone.press(Phone.FIRE);   // 跳过

        Object home = Phone.waitForScreen("PageController");
        silent.close();
        for (int i = 0; i < connections.size(); i++) {
            ((Socket) connections.elementAt(i)).close();   // the late answer: the connection fails
        }
        // The one-second wait gives the failed request time to reach the app. The screen must
        // still be the same home object, not an alert or another page.
        Thread.sleep(1000);
        assertTrue(Phone.screen() == home);
    }

    @Test
    public void answersCutShortOrMissingFailAndTheNextRequestsGetThrough() throws Exception {
        final ServerSocket raw = new ServerSocket(0);
        new Thread() {
            public void run() {
                answer(raw);
            }
        }.start();
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // Startup requests fail on the closed port. The test then builds its own
        // SocketHttpConnection to raw by reflection.
        Phone.start(closed.getLocalPort());
        Object connection = Phone.midletClass("SocketHttpConnection").getConstructor(String.class, String.class)
                .newInstance("127.0.0.1", String.valueOf(raw.getLocalPort()));
        try {
            // The order matters. /short ends with a cut-off body and a closed socket. /missing
            // keeps the connection, so the next /ok must be parsed after its 9-byte body. /first
            // makes the server close, so the second POST has to reconnect.
            assertEquals(2, request(connection, "/short", "GET"));   // a failure, not a success
            assertEquals(2, request(connection, "/missing", "GET"));
            assertEquals(1, request(connection, "/ok", "GET"));   // the 404's body not read as its headers
            assertEquals(1, request(connection, "/first", "POST"));
            Thread.sleep(200);
            assertEquals(1, request(connection, "/ok", "POST"));   // the body sent again with its request line
        } finally {
            raw.close();
        }
    }

    /** Runs a request (a POST with a parameter) on the connection; returns its state: 1 answered, 2 failed. */
    private static int request(Object connection, String path, String method) throws Exception {
        Object request = Phone.midletClass("HttpRequest").getConstructor(String.class, String.class, String.class,
                String.class).newInstance(path, "127.0.0.1", Phone.field(connection, "port"), method);
        if (method.equals("POST")) {
            Phone.invoke(request, "addExtraHeader", "k", "v");
        }
        Phone.invoke(connection, "request", request);
        return ((Number) Phone.invoke(request, "getState")).intValue();
    }

    /** Answers by path, one connection at a time: /short with a body cut short, /missing with a 404 and a body,
     *  the others with "ok"; after /short and /first it closes the connection. */
    private static void answer(ServerSocket raw) {
        try {
            while (true) {
                Socket s = raw.accept();
                try {
                    // ISO-8859-1 maps each byte to one char, so skip(length) passes exactly the
                    // Content-Length bytes of the body.
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
                    for (String line; (line = in.readLine()) != null; ) {
                        // In a request line such as "GET /ok HTTP/1.1", element 1 of the split is
                        // the path.
                        String path = line.split(" ")[1];
                        int length = 0;
                        // The headers end at the first empty line. Length stays 0 without a
                        // Content-Length header, and 15 is the length of "Content-Length:".
                        for (String h; (h = in.readLine()).length() > 0; ) {
                            length = h.startsWith("Content-Length:") ? Integer.parseInt(h.substring(15).trim()) : length;
                        }
                        in.skip(length);
                        // /short promises 10 bytes but sends only 3.
                        s.getOutputStream().write((path.equals("/short") ? "HTTP/1.1 200 OK\r\nContent-Length: 10\r\n\r\nabc"
                                : path.equals("/missing") ? "HTTP/1.1 404 Not Found\r\nContent-Length: 9\r\n\r\nnot found"
                                : "HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok").getBytes("UTF-8"));
                        if (path.equals("/short") || path.equals("/first")) {
                            break;
                        }
                    }
                } catch (IOException e) {
                    // the client went away
                }
                // Each connection is closed before the next accept, so clients are served one at a
                // time.
                s.close();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private static Vector grid(Object home) {
        return (Vector) Phone.field(Phone.field(home, "iconGrid"), "items");
    }

    private static String actions(Vector grid) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < grid.size(); i++) {
            b.append(Phone.field(grid.elementAt(i), "action")).append(' ');
        }
        return b.toString();
    }
}
