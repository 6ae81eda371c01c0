package unnamed;

import java.util.Hashtable;

/**
 * The map's style themes by name. A theme's style archive is the one the settings chose
 * (AppState.styleArchive: /d.bin by day, /n.bin by night), which SettingsScreen and
 * ModeSwitchTask reload in place when day and night change.
 */
public class ThemeStore {
    private Hashtable themes = new Hashtable();

    /** Makes the named theme ready, loading the archive of the setting if the splash did not. */
    public void select(String name) {
        if (AppState.styleArchive == null) {
            int style = AppState.mapStyle == 0 ? AppState.getCurrentStyle() : AppState.mapStyle;
            AppState.styleArchive = new StyleArchive(style == 2 ? "/n.bin" : "/d.bin", "/");
        }
        this.themes.put(name, AppState.styleArchive);
    }

    public StyleArchive get(String name) {
        return (StyleArchive) this.themes.get(name);
    }
}
