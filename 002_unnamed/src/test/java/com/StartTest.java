package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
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
        Phone.stop();
    }

    @Test
    public void homePageComesFromTheServer() throws Exception {
        StandInServer server = StandInServer.start(0);
        try {
            Phone.start(server.getPort());
            Phone.waitForScreen("SplashScreen");
            Object home = Phone.waitForScreen("PageController");

            assertTrue(actions(grid(home)).contains("a_help"));   // the server's page, not /core.xml
            Phone.paint();   // the grid takes the focus
            final Object grid = Phone.field(home, "iconMargin");
            Phone.press(Phone.RIGHT);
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
        final Vector connections = new Vector();
        new Thread() {
            public void run() {
                try {
                    while (true) {
                        connections.addElement(silent.accept());
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        }.start();
        Phone.start(silent.getLocalPort());
        final Object splash = Phone.waitForScreen("SplashScreen");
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
        Thread.sleep(1000);
        assertTrue(Phone.screen() == home);
    }

    private static Vector grid(Object home) {
        return (Vector) Phone.field(Phone.field(home, "iconMargin"), "items");
    }

    private static String actions(Vector grid) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < grid.size(); i++) {
            b.append(Phone.field(grid.elementAt(i), "action")).append(' ');
        }
        return b.toString();
    }
}
