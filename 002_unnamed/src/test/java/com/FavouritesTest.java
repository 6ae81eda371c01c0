package com;

import static org.junit.Assert.assertEquals;

import java.lang.management.ManagementFactory;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

import server.StandInServer;

/**
 * 我的收藏, 历史目的地 and sending a place by SMS.
 */
public class FavouritesTest {

    private StandInServer server;

    @Before
    public void start() throws Exception {
        // The phone is started on whatever port the server reports, so the two always match.
        server = StandInServer.start(0);
        Phone.start(server.getPort());
    }

    @After
    public void stop() {
        Phone.stop();
        server.stop();
    }

    @Test
    public void favouritesAddedListedEditedPinnedDeletedAndKept() throws Exception {
        Screens.openSearch();
        Object results = Screens.searchCategory("银行");
        Screens.menu("收藏");   // |favo(city,ic,pn,pa,pt) of the focused place
        Phone.waitForScreen("AlertScreen");   // 添加成功
        Phone.key(Phone.FIRE);
        Screens.waitShown(results);
        Screens.select(Screens.items("LabelItem").elementAt(1));
        Phone.key(Phone.FIRE);   // 地图查看: 工商银行建外支行 at the map's centre
        Phone.waitForScreen("RouteScreen");
        Screens.menu("更多", "添加收藏");
        Phone.waitForScreen("AlertScreen");
        Phone.key(Phone.FIRE);
        Phone.waitForScreen("RouteScreen");
        Screens.menu("回主菜单");

        openGrid(4);   // 我的收藏: |favorite.do
        // list() ends every name with a space, so each expected string carries a trailing one.
        assertEquals("工商银行建外支行 中国银行建国门支行 ", list());   // newest first
        Screens.menu("管理选项", "编辑当前");   // the focused item's own menu
        Screens.waitTitle("我的收藏-编辑");
        Phone.key(Phone.SOFT_LEFT);   // 编辑: the name's editor
        Phone.enter("工行建外");
        Phone.key(Phone.SOFT_RIGHT);   // 保存: |update(id,pn,pa,pt)
        Phone.waitFor("the list", new Phone.Condition() {
            public boolean holds() {
                return Phone.screen() != null && "我的收藏".equals(Screens.title(Phone.screen()));
            }
        });
        assertEquals("工行建外 中国银行建国门支行 ", list());
        // The second item of the list is the one pinned next.
        Screens.select(Screens.items("CaptionedTextItem").elementAt(1));
        Screens.menu("管理选项", "置顶当前");
        Phone.waitForScreen("AlertScreen");
        Phone.key(Phone.FIRE);   // 确定
        // The list is rebuilt after the alert closes, so this waits for the new order instead of
        // asserting at once.
        waitList("中国银行建国门支行 工行建外 ");
        Screens.select(Screens.items("CaptionedTextItem").elementAt(1));
        Screens.menu("管理选项", "删除当前");
        Phone.waitForScreen("AlertScreen");
        Phone.key(Phone.FIRE);
        waitList("中国银行建国门支行 ");
        // Stopping and restarting against the same server means only what the program stored
        // survives for the checks that follow.
        Phone.stop();

        Phone.restart(server.getPort());
        openGrid(4);
        assertEquals("中国银行建国门支行 ", list());   // kept, pinned
        Screens.menu("管理选项", "全部清空");
        Phone.waitForScreen("AlertScreen");
        Phone.key(Phone.FIRE);
        Phone.waitForScreen("PageController");
        openGrid(4);
        // With nothing stored the page shows a single TextBlock instead of list items.
        assertEquals("收藏夹为空...", Screens.text(Screens.items("TextBlock").elementAt(0)));
    }

    @Test
    public void startNavigationFromTheFavouritesSendsThePlace() throws Exception {
        Screens.openSearch();
        Object results = Screens.searchCategory("银行");
        Screens.menu("收藏");
        Phone.waitForScreen("AlertScreen");   // 添加成功
        Phone.key(Phone.FIRE);
        Screens.waitShown(results);
        Screens.menu("回主菜单");
        openGrid(4);
        Screens.menu("开始导航");   // /navi/pay with city, ic, pn, pa, pt: the unpaid stand-in's order page
        Screens.waitTitle("导航服务");
    }

    @Test
    public void historyGetsTheDestinationWhenNavigationStarts() throws Exception {
        server.setPaid(true);   // the billing stand-in answers unpaid otherwise
        Screens.openSearch();
        Screens.searchCategory("景点");
        Screens.menu("开始导航");   // /navi/pay: contiNav(...) starts navigation to 古观象台
        Phone.waitForScreen("RouteScreen");
        Phone.key(Phone.SOFT_RIGHT);   // 取消 the wait for a GPS fix
        Screens.menu("回主菜单");
        openGrid(5);   // 历史目的地: |historydest.do
        assertEquals("古观象台", Screens.text(Screens.items("LabelItem").elementAt(0)));
        Phone.stop();

        Phone.restart(server.getPort());
        openGrid(5);
        Vector entries = Screens.items("LabelItem");
        assertEquals(1, entries.size());   // kept
        Screens.menu("删除当前");   // |delfh(id)
        Phone.waitForScreen("AlertScreen");
        Phone.key(Phone.FIRE);
        Phone.waitForScreen("PageController");   // none left
    }

    @Test
    public void smsGoesOutAndThePageLearnsIt() throws Exception {
        Screens.openSearch();
        Object results = Screens.searchCategory("银行");
        Screens.menu("短信发送");   // /ls/share: the text to send, the number to type
        Phone.enter("13800138000");   // its one empty field opens the editor
        Object share = Screens.waitTitle("短信发送", results);
        // SENT is static and keeps what earlier tests sent, so counts are taken relative to its
        // size now.
        int sent = Connection.SENT.size();
        Phone.key(Phone.FIRE);   // 发送: |sms(num,txt), then /ls/sent with num and pn
        Object done = Screens.waitTitle("短信发送", share);
        assertEquals("已将“中国银行建国门支行”发送到 13800138000。", Screens.text(Screens.items("TextBlock").elementAt(0)));
        assertEquals(sent + 1, Connection.SENT.size());
        String[] message = Connection.SENT.lastElement();
        // The typed number goes out with a +86 prefix.
        assertEquals("sms://+8613800138000", message[0]);
        assertEquals(Screens.var(share, "txt"), message[1]);
    }

    @Test
    public void anSmsQueuedAsTheSenderGoesBackToWaitGoesOut() throws Exception {
        final Object sender = Phone.invoke(Phone.midletClass("SmsSender"), "getInstance");
        final int sent = Connection.SENT.size();
        final long me = Thread.currentThread().getId();
        // Holding SENT's monitor makes the sender block inside its send while it does not hold its
        // own lock.
        synchronized (Connection.SENT) {   // the first message waits in its sending, outside the sender's lock
            Phone.invoke(sender, "enqueue", "13800138000", "一");
            Phone.waitFor("the sending", new Phone.Condition() {
                public boolean holds() {
                    // Passes once the sender thread is blocked on a monitor this thread owns, that
                    // is SENT.
                    return ManagementFactory.getThreadMXBean().getThreadInfo(((Thread) sender).getId()).getLockOwnerId() == me;
                }
            });
            // Taking the sender's lock before the first send ends makes the sender, on finding its
            // queue empty, wait here instead of going to sleep.
            synchronized (Phone.field(sender, "lock")) {
                // wait releases only SENT, so the first send finishes while the sender's lock
                // stays held.
                Connection.SENT.wait(300);   // sent: the sender finds the queue empty and comes for its lock
                Phone.invoke(sender, "enqueue", "13800138000", "二");
            }
        }
        // The second message goes out only if the sender checks the queue again after getting its
        // lock back; otherwise this wait times out.
        Phone.waitFor("both messages", new Phone.Condition() {
            public boolean holds() {
                return Connection.SENT.size() == sent + 2;
            }
        });
    }

    /** From the home page: moves the grid's focus to an icon and runs its action; returns the page. */
    private static Object openGrid(int index) {
        Object home = Phone.waitForScreen("PageController");
        Phone.paint();
        final Object grid = Phone.field(home, "iconGrid");
        // One RIGHT at a time, each awaited, so no key is sent before the focus has moved for the
        // previous one.
        while (!Integer.valueOf(index).equals(Phone.field(grid, "selectedIndex"))) {
            final Object before = Phone.field(grid, "selectedIndex");
            Phone.key(Phone.RIGHT);
            Phone.waitFor("the focus to move", new Phone.Condition() {
                public boolean holds() {
                    return !before.equals(Phone.field(grid, "selectedIndex"));
                }
            });
        }
        Phone.key(Phone.FIRE);
        Object page = Screens.waitTitle("");
        Phone.paint();   // the first item takes the focus
        return page;
    }

    /** The names in the favourites list, in order. */
    private static String list() {
        Vector items = Screens.items("CaptionedTextItem");
        StringBuffer names = new StringBuffer();
        for (int i = 0; i < items.size(); i++) {
            names.append(Screens.text(Phone.field(items.elementAt(i), "textArea"))).append(' ');
        }
        return names.toString();
    }

    private static void waitList(final String names) {
        Phone.waitFor("list " + names, new Phone.Condition() {
            public boolean holds() {
                // The screen must be the list again, not the alert over it, before the names
                // count.
                return Phone.screen() != null && Phone.screen().getClass().getSimpleName().equals("RoundSearchScreen")
                        && names.equals(list());
            }
        });
    }
}
