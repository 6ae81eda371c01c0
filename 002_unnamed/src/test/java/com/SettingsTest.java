package com;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import server.StandInServer;

/**
 * 系统设置: the five choices are saved, read back at the next start and applied.
 */
public class SettingsTest {

    private StandInServer server;

    /**
     * Each test starts its own server and phone, so both are stopped after each one.
     */
    @After
    public void stop() {
        Phone.stop();
        server.stop();
    }

    @Test
    public void choicesAreSavedReadBackAndApplied() throws Exception {
        server = StandInServer.start(0);
        Phone.start(server.getPort());
        Phone.waitForScreen("PageController");
        Phone.paint();
        Screens.menu("系统设置");
        Phone.waitForScreen("SettingsScreen");
        // The five groups' selected indexes, top to bottom.
        assertEquals("[0, 0, 2, 0, 2]", choices());   // GPS at start, cmwap, 5 min, auto, shortest
        choose(+1);   // GPS at start: 否
        choose(+1);   // 中国移动互联网 (cmnet)
        // From index 2 to 0.
        choose(-2);   // 1分钟
        // From index 0 to 2.
        choose(+2);   // 黑夜
        choose(-2);   // 最快路线
        Phone.key(Phone.SOFT_LEFT);   // 保存
        Phone.waitForScreen("AlertScreen");   // the network mode applies from the next start
        // These AppState fields change on saving, before any restart.
        assertEquals("80 2 1", applied());   // traffic interval, day/night, route type apply at once
        Phone.stop();

        // The settings come back only from the store here.
        Phone.restart(server.getPort());
        Phone.waitForScreen("PageController");
        assertEquals("80 2 1", applied());
        assertEquals(2, state("connectionMode"));   // cmnet: no proxy header, methods kept
        assertEquals(Boolean.FALSE, Phone.invoke(Phone.invoke(Phone.midletClass("Platform"), "getInstance"),
                "isGpsStarted"));
        Phone.paint();
        Screens.menu("系统设置");
        Phone.waitForScreen("SettingsScreen");
        assertEquals("[1, 1, 0, 2, 0]", choices());
    }

    /** Opens the focused choice group, moves by steps, confirms with the left soft key; then the next group. */
    private static void choose(int steps) {
        final Object list = Phone.field(Phone.current(), "screen");
        final Object group = ((Vector) Phone.field(list, "items")).elementAt((Integer) Phone.field(list, "selectedIndex"));
        Phone.key(Phone.FIRE);
        waitField(group, "expanded", Boolean.TRUE);
        for (int i = 0; i < Math.abs(steps); i++) {
            final Object before = Phone.field(group, "selectedIndex");
            Phone.key(steps > 0 ? Phone.DOWN : Phone.UP);
            Phone.waitFor("the choice to move", new Phone.Condition() {
                public boolean holds() {
                    return !before.equals(Phone.field(group, "selectedIndex"));
                }
            });
        }
        // The left soft key confirms the choice and closes the group.
        Phone.key(Phone.SOFT_LEFT);
        waitField(group, "expanded", Boolean.FALSE);
        final Object at = Phone.field(list, "selectedIndex");
        Phone.key(Phone.DOWN);
        Phone.waitFor("the next group", new Phone.Condition() {
            public boolean holds() {
                // The fifth group is the last: a DOWN there need not move the focus.
                return !at.equals(Phone.field(list, "selectedIndex")) || (Integer) at == 4;
            }
        });
    }

    private static void waitField(final Object o, final String name, final Object value) {
        Phone.waitFor(name + " " + value, new Phone.Condition() {
            public boolean holds() {
                return value.equals(Phone.field(o, name));
            }
        });
    }

    private static String choices() {
        Vector groups = Screens.items("RadioButton");
        Vector index = new Vector();
        for (int i = 0; i < groups.size(); i++) {
            index.addElement(Phone.field(groups.elementAt(i), "selectedIndex"));
        }
        return index.toString();
    }

    private static String applied() throws Exception {
        return state("refreshInterval") + " " + state("mapStyle") + " " + state("routeType");
    }

    private static Object state(String name) throws Exception {
        return Phone.midletClass("AppState").getField(name).get(null);
    }
}
