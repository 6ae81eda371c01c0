/*
 * Tests the midlet's page, script, text, storage and Icode rules by reaching its classes by simple
 * name through the Phone helper and calling them directly, without going through the screens. A
 * single StandInServer and phone session are started once for the whole class, so the store, the
 * singletons and the menu state are shared by every test. Page and script tests work on pages
 * built by parse from one fixed wrapper. Favourite and history tests write through the singleton
 * managers, then read the raw store bytes or build a fresh manager to see what the next start
 * would load.
 */
package com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import server.StandInServer;
import unnamed.Codec;
import unnamed.StringUtil;

/**
 * The rules the page jobs rest on: page parsing, the script commands, the favourites' and history's record
 * layout and limits, the Icode.
 */
public class RulesTest {

    private static StandInServer server;

    @BeforeClass
    public static void start() throws Exception {
        // The phone is started on whatever port the server reports, so the two always agree.
        server = StandInServer.start(0);
        Phone.start(server.getPort());
        // Waiting for the home page here keeps every test from touching midlet classes before the
        // program has finished starting.
        Phone.waitForScreen("PageController");
    }

    @AfterClass
    public static void stop() {
        Phone.stop();
        server.stop();
    }

    /**
     * Wraps the body in a page that declares city bound to $c, v bound to $v, xx with an empty
     * value and yy with none, plus a command go, a group g holding g1, and a menu bar whose vm is
     * go and whose om is g. A new PageParser parses the UTF-8 bytes, and the parsed page object is
     * returned.
     */
    private static Object parse(String body) throws Exception {
        String page = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><jg ver=\"1.0.9\" cache=\"false\">"
                + "<var id=\"city\" val=\"$c\"/><var id=\"v\" val=\"$v\"/><var id=\"xx\" val=\"\"/><var id=\"yy\"/>"
                + "<m id=\"go\" text=\"甲\" call=\"|set(xx,'1')\"/><m id=\"g\" text=\"组\"><m id=\"g1\" text=\"子\" call=\"|home\"/></m>"
                + "<title>在$c</title><mb df=\"go,g,g1\" vm=\"go\" om=\"g\"/>" + body + "</jg>";
        return Phone.invoke(Phone.midletClass("PageParser").newInstance(), "parsePage", page.getBytes("UTF-8"));
    }

    /**
     * Each simple name is followed by a space, so an expected string ends with a trailing space.
     */
    private static String classes(Vector items) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < items.size(); i++) {
            b.append(items.elementAt(i).getClass().getSimpleName()).append(' ');
        }
        return b.toString();
    }

    private static Object action(Object page, String id) {
        return ((Hashtable) Phone.field(page, "itemsByName")).get(id);
    }

    /**
     * A page variable keeps its value in the hint field of its entry.
     */
    private static String var(Object page, String id) {
        return (String) Phone.field(((Hashtable) Phone.field(page, "entries")).get(id), "hint");
    }

    @Test
    public void everyElementOfAPageBecomesItsItem() throws Exception {
        Object page = parse("<f>一</f><f w=\"0\">二</f>"
                + "<h icon=\"/pin.png\" onfo=\"|set(xx,'h')\" vm=\"g1\">条目</h><hl onh=\"g1\" text=\"链接\"/>"
                + "<form t=\"表\" onfo=\"|set(xx,'f')\"><f>行</f></form><input var=\"yy\" lab=\"名\" l=\"5\" val=\"abcdefg\"/>"
                + "<im src=\"/pin.png\"/><im src=\"/pin.png\" onh=\"go\"/><br h=\"10\"/><br t=\"l\"/>");
        // The ten elements become nine items because f w=0 merges with the text before it, which
        // leaves h at index 1, hl at 2, form at 3, input at 4, the images at 5 and 6, and the two
        // br elements at 7 and 8.
        Vector items = (Vector) Phone.field(page, "itemList");
        assertEquals("ItemContainer LabelItem LabelItem CaptionedTextItem InputItem ImageItem SpriteItem "
                + "Spacer ScaleBar ", classes(items));   // f w=0 joins the text before it
        assertEquals("1.0.9 false 在北京 1.0.4", Phone.field(page, "version") + " " + Phone.field(page, "cacheEnabled")
                + " " + Phone.field(page, "title") + " " + var(page, "v"));   // $c the city, $v the version
        Object menu = Phone.field(page, "menu");
        assertTrue(Phone.field(menu, "rightItem") == action(page, "go"));   // vm: fire
        assertTrue(Phone.field(menu, "leftItem") == action(page, "g"));   // om: the right soft key
        assertEquals(2, Phone.invoke(Phone.field(menu, "menuItems"), "itemCount"));   // g1 goes under its group g
        // h with vm and hl with onh both aim their target's rightItem at the very same g1 action
        // object, which is why identity is checked rather than equals.
        assertTrue(Phone.field(Phone.field(items.elementAt(1), "target"), "rightItem") == action(page, "g1"));
        assertTrue(Phone.field(Phone.field(items.elementAt(2), "target"), "rightItem") == action(page, "g1"));
        assertEquals("|set(xx,'h')", Phone.invoke(items.elementAt(1), "getTag"));   // onfo
        assertEquals("abcdefg", var(page, "yy"));   // the input holds its variable
        assertEquals("abcde", Phone.invoke(items.elementAt(4), "getText"));   // shown cut to l
        assertTrue(Phone.field(items.elementAt(5), "image") != null);   // bundled picture
        // h="10" is read as a percentage of 320, so 10 × 320 / 100 = 32.
        assertEquals(32, Phone.field(items.elementAt(7), "height"));   // h: per cent of 320
        assertEquals("InputItem SpriteItem ", classes((Vector) Phone.field(parse("<input lab=\"无\" l=\"9\"/>"
                + "<im src=\"pin.png\" onh=\"go\"/>"), "itemList")));   // no variable; a path with no slash: downloaded
    }

    @Test
    public void scriptsSetSaveAndToggle() throws Exception {
        Object engine = Phone.invoke(Phone.midletClass("ScriptEngine"), "getInstance");
        Object page = parse("");
        // Clauses are separated by ';' and each one starts with '|'.
        Phone.invoke(engine, "runScript", page, "|set(xx,'a,b');|set(yy,plain);|save(yy);|save(xx,0)");
        assertEquals("a,b", var(page, "xx"));   // quoted: commas kept
        assertEquals("plain", var(page, "yy"));
        Object store = Phone.invoke(Phone.midletClass("SystemStore"), "getInstance");
        assertArrayEquals("plain".getBytes("UTF-8"), (byte[]) Phone.invoke(store, "load", "yy"));   // |save(v)
        assertEquals(null, Phone.invoke(store, "load", "xx"));   // |save(v,0) keeps it in the page only
        Phone.invoke(engine, "runScript", page, "|save(city,1)");
        // Saving a new city clears the static home page, so the home page is built again.
        assertEquals(null, Phone.midletClass("AppState").getField("homePage").get(null));   // a new city: home again

        Phone.invoke(engine, "runScript", page, "|dism(go)");
        assertFalse((Boolean) Phone.invoke(action(page, "go"), "isEnabled"));
        Phone.invoke(engine, "runScript", page, "|enm(go)");
        assertTrue((Boolean) Phone.invoke(action(page, "go"), "isEnabled"));
        Phone.invoke(engine, "runScript", page, "|set(go,call,'|home')");   // a command's script replaced
        assertEquals("|home", Phone.invoke(action(page, "go"), "getCall"));
        // After the type word val, the rest is taken whole, so l,m keeps its comma even without
        // quotes.
        Phone.invoke(engine, "runScript", page, "|set(xx,val,l,m);|set(yy,'')");
        assertEquals("l,m", var(page, "xx"));   // unquoted after its type: the commas kept, the value whole
        assertEquals("", var(page, "yy"));   // '' empties it
        // Phone.invoke reports the midlet's exception as an AssertionError, and the message is
        // read from its cause.
        try {
            Phone.invoke(engine, "runScript", page, "set(xx,'no bar')");
            fail();
        } catch (AssertionError e) {
            assertEquals("Wrong Script format!", e.getCause().getMessage());   // a clause starts with | or /
        }
    }

    @Test
    public void textWrapsAndKeepsItsLinesBarsStepRadiosPaint() throws Exception {
        Font font = Font.getDefaultFont();
        Class block = Phone.midletClass("TextBlock");
        // The width limit lies past "aaaa bb", so a break inside the second word would fit, yet
        // the expected result breaks only at the space.
        assertEquals("[aaaa, bbbb]", Arrays.toString((Object[]) Phone.invoke(block, "wrapText", font, "aaaa bbbb",
                font.stringWidth("aaaa bb") + font.charWidth('O'), 0)));   // broken at the space, not in a word
        Object text = block.getConstructor(String.class).newInstance("一\n二");
        // Two lines are allowed for "一\n二", yet only the first one is kept after measuring.
        Phone.invoke(text, "setLines", 2);
        Object theme = Phone.invoke(Phone.midletClass("AppContext"), "getTheme");
        Phone.invoke(text, "measureContent", theme, 200, 100);
        assertEquals("[一]", Arrays.toString((Object[]) Phone.field(text, "lines")));   // not the blank line after it

        Object bar = Phone.midletClass("ProgressBar").newInstance();
        Phone.invoke(bar, "setMax", 100);
        // AnimationTask has a non-public constructor taking the bar and an int, so it is opened
        // with setAccessible.
        Constructor c = Phone.midletClass("AnimationTask").getDeclaredConstructor(bar.getClass(), int.class);
        c.setAccessible(true);
        ((TimerTask) c.newInstance(bar, 100)).run();   // the splash bar's tick, once a second
        // With a max of 100 and 100 passed in, a single run moves the bar by 10.
        assertEquals(10, Phone.invoke(bar, "getValue"));   // a tenth of the way, not all of it at once

        Object radio = Phone.midletClass("RadioButton").newInstance();
        Phone.invoke(radio, "appendChoice", "甲");
        // The check passes if painting a choice group with no title returns without throwing.
        Phone.invoke(radio, "paintContent", Image.createImage(200, 40).getGraphics(), theme, 200, 40, false);   // no title
    }

    /**
     * Counts the records made so far, giving each record its own x so that no two records are
     * equal.
     */
    private static int places;

    /** A place at a point of its own (records are the same when their points are). */
    private static Object record(String name, String address) throws Exception {
        Constructor c = Phone.midletClass("RouteRecord").getConstructor(String.class, String.class, String.class,
                String.class, String.class);
        // The arguments are city, ic, name, address and phone, and the ic is the Icode of the
        // point (11640000 + n, 3990000).
        return c.newInstance("北京", Codec.encode(11640000 + places++, 3990000), name, address, "010-1");
    }

    private static Object fresh(String manager) throws Exception {
        // The private constructor bypasses getInstance, so the new manager holds only what it
        // reads from the store.
        Constructor c = Phone.midletClass(manager).getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();   // as at the next start: loaded from the store
    }

    @Test
    public void favouritesAreStoredAsLengthAndRecordAtMostTwenty() throws Exception {
        Object favourites = Phone.invoke(Phone.midletClass("FavoriteManager"), "getInstance");
        for (int i = 0; i < 20; i++) {
            // Names grow by one character each, so the first is 地点甲 and the second is 地点甲乙.
            Phone.invoke(favourites, "addItem", record("地点" + "甲乙丙丁戊己庚辛壬癸甲乙丙丁戊己庚辛壬癸".substring(0, i + 1), "地址"));
        }
        byte[] stored = (byte[]) Phone.invoke(Phone.invoke(Phone.midletClass("SystemStore"), "getInstance"), "load",
                "favoritelist");
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(stored));
        int count = 0;
        // Each record is one unsigned length byte followed by that many bytes, holding a boolean
        // and six modified-UTF strings, and the length is checked against the bytes the reads
        // consumed.
        while (in.available() > 0) {   // [u8 length][top, city, ic, ric, name, address, phone]
            int length = in.readUnsignedByte();
            int before = in.available();
            assertFalse(in.readBoolean());
            assertEquals("北京", in.readUTF());
            String ic = in.readUTF();
            // The ric is stored equal to the ic.
            assertEquals(ic, in.readUTF());
            assertTrue(in.readUTF().startsWith("地点"));
            assertEquals("地址", in.readUTF());
            assertEquals("010-1", in.readUTF());
            assertEquals(length, before - in.available());
            count++;
        }
        assertEquals(20, count);

        // At twenty items the add does not happen at once; it asks first, under the title 我的收藏,
        // and FIRE confirms the replacement.
        Phone.invoke(favourites, "addOrReplaceFirst", record("第二十一", "地址"));   // full: asks to replace the first
        assertEquals("我的收藏", Phone.field(Phone.waitForScreen("AlertScreen"), "title"));   // over the last alert
        Phone.key(Phone.FIRE);
        // The singleton's live vector is polled, because the replacement happens after the key
        // press is handled.
        final Vector live = (Vector) Phone.field(favourites, "items");
        Phone.waitFor("the first replaced", new Phone.Condition() {
            public boolean holds() {
                return "第二十一".equals(Phone.invoke(live.lastElement(), "getName"));
            }
        });
        Object kept = fresh("FavoriteManager");
        assertEquals(20, Phone.invoke(kept, "getItemCount"));
        Vector items = (Vector) Phone.field(kept, "items");
        // The oldest entry, 地点甲, is dropped and the new one is appended, which makes 地点甲乙 the
        // first.
        assertEquals("地点甲乙", Phone.invoke(items.firstElement(), "getName"));
        assertEquals("第二十一", Phone.invoke(items.lastElement(), "getName"));

        String address = "";
        // The address is 72 characters of three UTF-8 bytes each, or 216 bytes, which together
        // with the other fields goes past what one unsigned byte can count.
        for (int i = 0; i < 12; i++) {
            address += "建国门外大街";
        }
        // The item id is given as the string "19", which names the last of the twenty items.
        Phone.invoke(favourites, "updateItem", "19", "第二十一", address, "010-1");   // a record over 255 bytes
        items = (Vector) Phone.field(fresh("FavoriteManager"), "items");
        assertEquals(20, items.size());
        assertEquals(address, Phone.invoke(items.lastElement(), "getDescription"));
    }

    @Test
    public void historyKeepsTheTwentyNewestAndLongRecords() throws Exception {
        Object history = Phone.invoke(Phone.midletClass("HistoryManager"), "getInstance");
        // 18 characters × 3 bytes = 54 bytes per field, so name plus address alone is 108 bytes,
        // and with the other fields the record runs over 127.
        String long18 = "一二三四五六七八九十一二三四五六七八";
        Phone.invoke(history, "addEntry", record(long18, long18));   // over 127 bytes
        Object first = null;
        for (int i = 1; i < 20; i++) {
            Object r = record("第" + "一二三四五六七八九十一二三四五六七八九".substring(0, i), "址");
            first = first == null ? r : first;
            Phone.invoke(history, "addEntry", r);
        }
        // Adding 第一 again moves it to the newest place without adding an entry, so the list keeps
        // 20 with the long18 entry still the oldest.
        Phone.invoke(history, "addEntry", first);   // again: moves to the newest
        assertEquals(20, Phone.invoke(fresh("HistoryManager"), "size"));
        // Pushing a new entry drops that oldest long18 entry, which leaves 第一二 first.
        Phone.invoke(history, "pushEntry", record("第二十一", "址"));   // full: the oldest goes
        Vector entries = (Vector) Phone.field(fresh("HistoryManager"), "entries");
        assertEquals(20, entries.size());
        assertEquals("第一二", Phone.invoke(entries.firstElement(), "getName"));
        assertEquals("第二十一", Phone.invoke(entries.lastElement(), "getName"));

        // This push drops 第一二, and long18 becomes the newest entry.
        Phone.invoke(history, "pushEntry", record(long18, long18));
        entries = (Vector) Phone.field(fresh("HistoryManager"), "entries");
        assertEquals(long18, Phone.invoke(entries.lastElement(), "getName"));

        // 54 characters make 162 bytes, plus a 54-byte name, so the record is over 255 bytes.
        String long54 = long18 + long18 + long18;
        Phone.invoke(history, "pushEntry", record(long18, long54));   // over 255 bytes
        entries = (Vector) Phone.field(fresh("HistoryManager"), "entries");
        assertEquals(20, entries.size());
        assertEquals(long54, Phone.invoke(entries.lastElement(), "getDescription"));
    }

    @Test
    public void splitKeepsEmptyFields() {
        assertArrayEquals(new String[] { "北京", "", "建国门" }, StringUtil.split("北京,,建国门", ','));
    }

    @Test
    public void icodeEncodesAPointInTwelveHexDigits() {
        assertEquals("9410c5e5413e", Codec.encode(11639745, 3990862));
        assertEquals("9f11c774533e", Codec.encode(11644371, 3990775));   // 北京建国门
        assertArrayEquals(new int[] { 11644371, 3990775 }, Codec.decode("9f11c774533e"));
        // 0x1234 is 4660, a small value whose round trip through encode and decode must come back
        // unchanged.
        assertArrayEquals(new int[] { 12345678, 4660 }, Codec.decode(Codec.encode(12345678, 0x1234)));   // short hex
        assertArrayEquals(new int[] { 10000000, 3990775 }, Codec.decode(Codec.encode(10000000, 3990775)));
        try {
            // Ten digits instead of twelve must be refused with IllegalArgumentException.
            Codec.decode("9f11c77453");
            fail();
        } catch (IllegalArgumentException e) {
            // not 12 digits
        }
    }
}
