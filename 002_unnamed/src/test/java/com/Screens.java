package com;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.TextBox;

import org.microemu.MIDletBridge;

/**
 * What the page tests share: the shown page's variables, title and items, the editor, the soft-key menu walked
 * with the keys, the end of the program.
 */
final class Screens {

    private Screens() {
    }

    /** The value of a variable of a page (the home page or a server page). */
    static String var(Object page, String name) {
        // The home page keeps its variables under context, every other page under pageData.
        Object context = Phone.field(page, page.getClass().getSimpleName().equals("PageController") ? "context" : "pageData");
        Object var = ((Hashtable) Phone.field(context, "entries")).get(name);
        // Null when the page has no such variable.
        return var == null ? null : (String) Phone.field(var, "hint");
    }

    static void waitVar(final Object page, final String name, final String value) {
        Phone.waitFor(name + "=" + value, new Phone.Condition() {
            public boolean holds() {
                return value.equals(var(page, name));
            }
        });
    }

    static String title(Object page) {
        return (String) Phone.field(Phone.field(page, "pageData"), "title");
    }

    /** Waits for a page (server or bundled) with a title that starts so, other than the page not, and returns it. */
    static Object waitTitle(final String title, final Object not) {
        // not keeps the page that is still shown from matching; an empty title matches any page.
        Phone.waitFor("page " + title, new Phone.Condition() {
            public boolean holds() {
                Object s = Phone.screen();
                return s != null && s != not && s.getClass().getSimpleName().equals("RoundSearchScreen")
                        && title(s) != null && title(s).startsWith(title);
            }
        });
        return Phone.screen();
    }

    static Object waitTitle(String title) {
        return waitTitle(title, null);
    }

    static void waitShown(final Object page) {
        Phone.waitFor(page + " shown", new Phone.Condition() {
            public boolean holds() {
                return Phone.screen() == page;
            }
        });
    }

    /** The items of a class (simple name) on the shown page. */
    static Vector items(String simpleName) {
        Class type = Phone.midletClass(simpleName);
        Vector all = (Vector) Phone.field(Phone.field(Phone.current(), "screen"), "items");
        Vector of = new Vector();
        for (int i = 0; i < all.size(); i++) {
            if (type.isInstance(all.elementAt(i))) {
                of.addElement(all.elementAt(i));
            }
        }
        return of;
    }

    /** The text of a list item (LabelItem) or of a text (TextBlock). */
    static String text(Object item) {
        Object block = item.getClass().getSimpleName().equals("LabelItem") ? Phone.field(item, "textLabel") : item;
        return (String) Phone.invoke(block, "getText");
    }

    /** Moves the focus down to an item of the shown page, a press at a time (a press over a tall item
     *  scrolls the page and leaves the focus where it is). */
    static void select(Object item) {
        imagesIn();
        final Object list = Phone.field(Phone.current(), "screen");
        int index = ((Vector) Phone.field(list, "items")).indexOf(item);
        // selectedIndex comes back boxed, so it is compared with equals.
        while (!Integer.valueOf(index).equals(Phone.field(list, "selectedIndex"))) {
            final Object before = Phone.field(list, "selectedIndex"), top = Phone.field(list, "scrollOffset");
            Phone.key(Phone.DOWN);
            Phone.waitFor("the focus to move or the page to scroll", new Phone.Condition() {
                public boolean holds() {
                    return !before.equals(Phone.field(list, "selectedIndex")) || !top.equals(Phone.field(list, "scrollOffset"));
                }
            });
        }
    }

    /** Waits for the downloaded icons of the shown page's list items, as the user sees them before pressing:
     *  an icon that comes in lays the list out again on the next paint, and a key handled on the key thread
     *  during that layout is lost. */
    static void imagesIn() {
        final Object loading = Phone.invoke(Phone.midletClass("AppState"), "getLoadingImage");
        Phone.waitFor("the page's icons", new Phone.Condition() {
            public boolean holds() {
                Vector links = items("LabelItem");
                for (int i = 0; i < links.size(); i++) {
                    Object icon = Phone.field(links.elementAt(i), "icon"), badge = Phone.field(links.elementAt(i), "badge");
                    // An icon counts as in once it has an image; a badge that still shows the
                    // loading image does not.
                    if (icon != null && Phone.field(icon, "image") == null
                            || badge != null && (Phone.field(badge, "image") == null || Phone.field(badge, "image") == loading)) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** Opens the soft-key menu and runs the item at the path of labels (a submenu opens with RIGHT). */
    static void menu(String... path) {
        // The soft keys are fetched before the press, so the wait watches the menu of the page the
        // key went to.
        final Object softKeys = Phone.field(Phone.field(Phone.current(), "screen"), "menu");
        Phone.key(Phone.SOFT_LEFT);
        Phone.waitFor("the menu", new Phone.Condition() {
            public boolean holds() {
                return Boolean.TRUE.equals(Phone.field(softKeys, "expanded"));
            }
        });
        Object popup = Phone.field(softKeys, "menuItems");
        for (int k = 0; k < path.length; k++) {
            Vector entries = (Vector) Phone.field(popup, "items");
            int index = -1;
            String labels = "";
            for (int i = 0; i < entries.size(); i++) {
                labels += Phone.invoke(entries.elementAt(i), "getLabel") + " ";
                if (path[k].equals(Phone.invoke(entries.elementAt(i), "getLabel"))) {
                    index = i;
                }
            }
            if (index < 0) {
                // Lists the labels found, to show why the path failed.
                throw new AssertionError("no menu item " + path[k] + " in " + labels);
            }
            // Only DOWN is pressed: the walk relies on DOWN reaching the item from where the
            // selection stands.
            while (!Integer.valueOf(index).equals(Phone.field(popup, "selectedIndex"))) {
                final Object menu = popup, before = Phone.field(popup, "selectedIndex");
                Phone.key(Phone.DOWN);
                Phone.waitFor("the menu to move", new Phone.Condition() {
                    public boolean holds() {
                        return !before.equals(Phone.field(menu, "selectedIndex"));
                    }
                });
            }
            // RIGHT opens the submenu of every label but the last; FIRE runs the last.
            Phone.key(k < path.length - 1 ? Phone.RIGHT : Phone.FIRE);
            // The next label is looked up in the submenu just opened.
            popup = Phone.field(popup, "subMenu");
        }
    }

    static void editor() {
        Phone.waitFor("the editor", new Phone.Condition() {
            public boolean holds() {
                return Phone.current() instanceof TextBox;
            }
        });
    }

    /** Waits until MainMidlet is gone (quit). */
    static void ended() {
        Phone.waitFor("the program to end", new Phone.Condition() {
            public boolean holds() {
                Object midlet = MIDletBridge.getCurrentMIDlet();
                // Over once no MIDlet runs or another one does.
                return midlet == null || !midlet.getClass().getName().equals("com.MainMidlet");
            }
        });
    }

    /** From the home page: 周边搜索, the editor of its name field closed, the search page. */
    static Object openSearch() {
        Phone.waitForScreen("PageController");
        // The grid takes the focus on the first paint, so the FIRE below must come after it.
        Phone.paint();   // the grid takes the focus
        Phone.key(Phone.FIRE);
        editor();
        // Cancelling the name editor leads on to the search page.
        Phone.command(javax.microedition.lcdui.Command.CANCEL);
        return Phone.waitForScreen("RoundSearchScreen");
    }

    /** On the search page: chooses a category item and searches; returns the results page. */
    static Object searchCategory(String category) {
        Object page = Phone.screen();
        Vector list = items("LabelItem");
        for (int i = 0; i < list.size(); i++) {
            // Each match is selected in turn, so the last one wins; select only moves down.
            if (text(list.elementAt(i)).equals(category)) {
                select(list.elementAt(i));
            }
        }
        Phone.key(Phone.FIRE);   // 搜索
        // An empty title matches any page, so only the old page being excluded ends the wait at
        // the results.
        return waitTitle("", page);
    }
}
