package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.StandInServer;

/**
 * The home page, the server's pages with their scripts and actions, the version page and the declaration.
 */
public class PagesTest {

    private StandInServer server;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; getPort gives the one chosen, which each start
        // passes to the phone.
        server = StandInServer.start(0);
    }

    @After
    public void stop() {
        Phone.stop();
        server.stop();
    }

    @Test
    public void homeGridRunsActionsMenuAndNavigation() throws Exception {
        // start, not restart, so the file RMS is emptied and each test begins with nothing saved.
        Phone.start(server.getPort());
        Object home = Phone.waitForScreen("PageController");
        Phone.paint();   // the grid takes the focus
        Phone.key(Phone.RIGHT);
        Screens.waitVar(home, "sel", "map");   // focus runs onfo
        Phone.key(Phone.LEFT);
        Screens.waitVar(home, "sel", "rs");

        Phone.key(Phone.FIRE);   // 周边搜索: |rs(city,ric,pn) opens the bundled /roundsearch.xml
        Screens.editor();   // its one empty field opens the editor
        Phone.command(javax.microedition.lcdui.Command.CANCEL);
        assertEquals("我的位置", Screens.var(Phone.waitForScreen("RoundSearchScreen"), "pn"));
        Phone.key(Phone.SOFT_RIGHT);   // 后退: |back
        Screens.waitShown(home);

        Screens.menu("使用帮助");   // fun /help with the page's city and ic
        Screens.waitTitle("使用帮助");
        Phone.key(Phone.SOFT_LEFT);   // 回主菜单: |home
        Screens.waitShown(home);
        Phone.key(Phone.SOFT_RIGHT);   // 退出: |exit
        Screens.ended();
    }

    @Test
    public void serverPageSendsItsVariablesAndShowsTheAnswer() throws Exception {
        Phone.start(server.getPort());
        Object home = Phone.waitForScreen("PageController");
        Phone.paint();
        Phone.key(Phone.FIRE);   // 周边搜索
        Phone.enter("全部");   // the value goes back into the page's variable and its field
        Object search = Phone.waitForScreen("RoundSearchScreen");
        assertEquals("全部", Screens.var(search, "kw"));
        assertEquals("全部", Phone.invoke(Screens.items("InputItem").elementAt(0), "getValue"));

        ServerSocket silent = new ServerSocket(0);   // takes the request and never answers
        // AppState.port is a public static String read for each request; it is swapped here so the
        // search goes to the silent socket.
        Field port = Phone.midletClass("AppState").getField("port");
        Object serverPort = port.get(null);
        port.set(null, String.valueOf(silent.getLocalPort()));
        Phone.key(Phone.FIRE);   // 搜索: fun /ls/rh with city,ric,pn,kw
        // The canvas's screen field is the navigator whose hasPendingMessage flag is true while
        // the waiting screen is up.
        final Object navigator = Phone.field(Phone.current(), "screen");
        waitPending(navigator, Boolean.TRUE);   // the waiting screen
        Phone.key(Phone.SOFT_RIGHT);   // 取消
        waitPending(navigator, Boolean.FALSE);
        // Same object, not just the same class: after 取消 the page left behind is shown again.
        assertTrue(Phone.screen() == search);
        silent.close();
        // The saved port must be back before the next search, or that search would also go to the
        // closed socket and the title would never come.
        port.set(null, serverPort);
        Phone.key(Phone.SOFT_RIGHT);   // 后退 after 取消: the page before, not the search page again
        Screens.waitShown(home);
        Phone.key(Phone.FIRE);
        Phone.enter("全部");
        Phone.waitForScreen("RoundSearchScreen");

        Phone.key(Phone.FIRE);
        final Object results = Screens.waitTitle("我的位置附近的全部（34）");   // the server had kw and pn
        final Object store = Phone.invoke(Phone.midletClass("SystemStore"), "getInstance");
        Phone.waitFor("a page icon kept", new Phone.Condition() {
            public boolean holds() {   // the search page's icons, not in the jar, come from the server and are kept
                return Phone.invoke(store, "load", "/cat_food.png") != null;
            }
        });
        Vector links = Screens.items("LabelItem");
        Screens.select(links.lastElement());   // <hl> 下一页
        Phone.key(Phone.FIRE);
        Object second = Screens.waitTitle("我的位置附近的全部", results);
        assertEquals("3", Screens.var(second, "p"));
        Screens.select(Screens.items("LabelItem").lastElement());   // <hl> 上一页: |prepage
        Phone.key(Phone.FIRE);
        Screens.waitShown(results);
    }

    @Test
    public void versionPageThenDeclarationThenHome() throws Exception {
        // A newer version on the server makes 版本检查 the first page of every start below.
        server.setLatestVersion("2.0.0");
        Phone.start(server.getPort());
        Screens.waitTitle("版本检查");
        Phone.key(Phone.SOFT_RIGHT);   // 继续使用: |continueload
        Screens.waitTitle("免责声明");   // not agreed yet
        Phone.key(Phone.FIRE);   // 同意: |agree
        Phone.waitForScreen("PageController");
        // One MIDlet runs at a time, so this one is stopped before the next start.
        Phone.stop();

        // restart keeps the file RMS, so the agreement given above is still stored and the
        // declaration is skipped.
        Phone.restart(server.getPort());
        Screens.waitTitle("版本检查");
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitForScreen("PageController");   // agreed before
        Phone.stop();

        Phone.restart(server.getPort());
        Screens.waitTitle("版本检查");
        Phone.key(Phone.FIRE);   // 立即升级: |ota(url) hands the address to the phone and quits
        Screens.ended();
    }

    /**
     * Polls the navigator's hasPendingMessage until it equals pending; a null field never matches.
     */
    private static void waitPending(final Object navigator, final Boolean pending) {
        Phone.waitFor("waiting screen " + pending, new Phone.Condition() {
            public boolean holds() {
                return pending.equals(Phone.field(navigator, "hasPendingMessage"));
            }
        });
    }
}
