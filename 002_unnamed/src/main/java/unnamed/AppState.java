package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/// The one static holder of the program (GlobalState extends it, so statics read through either
/// name are the same field). Values that other names alias are set once, by MainMidlet and
/// AppContext.init; values that change at run time live in one field only.
public class AppState {

    public static MIDlet midlet;

    /// The screen stack (set once by AppContext.init).
    public static ScreenNavigator navigator;
    /// The screen stack under the names the pay gate's code uses for it (NetworkResponseHandler,
    /// ScriptEngine's net requests and navPay); everything else uses navigator.
    public static ScreenNavigator context;
    public static ScreenNavigator screens;

    /// The controller (set once by MainMidlet).
    public static Session session;

    /// Home page (PageController); null until loaded, reset when the city changes.
    public static PageController homePage;
    /// Last BaseScreen shown.
    public static BaseScreen currentScreen;
    /// The map canvas of the map screen.
    public static MapPanel mapComponent;
    /// The map style archive (/d.bin or /n.bin).
    public static StyleArchive styleArchive;

    /// The GPS tracker, whose state is -1 off, 4 searching, 1 fix, 2 lost.
    public static GpsTracker gpsTracker;
    /// Last GPS data after post-processing.
    public static GpsData gpsData;
    /// GPS icon of the title bar.
    public static GpsIcon gpsIcon;
    public static Image pinImage;

    public static final Object lock = new Object();
    public static final Object paintLock = new Object();
    public static final Object stateLock = new Object();

    /// Server address (set by MainMidlet from the MIDlet's properties) and the paths on it.
    public static String host;
    public static String port;
    public static String homeUrl = "/home.xml";
    public static String splashUrl = "/splash.png";
    public static String versionUrl = "/version.xml?vendor=Sony-Ericsson&ver=1.0.4";
    public static String tipsUrl = "/tips.txt";
    public static String locationInfoUrl = "/ls/info";
    public static String busStartUrl = "/bus/start";
    public static String busRouteUrl = "/bus/route";
    public static String serverUrl = "";
    /// serverUrl under the name the pay gate's code uses for it (ScriptEngine's net requests).
    public static String baseUrl = serverUrl;
    public static String imageBaseUrl = "";
    public static String path = "/ezmap";

    /// Icode of the last position (store key "ic").
    public static String lastIcode;
    public static String operatorCode = "00";
    /// 1 cmwap, 2 cmnet, 3 uniwap, 4 uninet.
    public static int connectionMode = 2;
    /// Map style: 0 by the clock, 1 day, 2 night.
    public static int mapStyle = 0;
    /// Traffic refresh interval in seconds.
    public static int refreshInterval = 300;
    /// Route type: 0 shortest, 1 fastest, 2 without highways.
    public static int routeType = 0;
    public static boolean slowKeyRepeat = true;
    public static boolean handlesKeys = true;
    public static int animationStep = 100;
    public static int blockCount = 270;
    public static int recordSize = 4096;
    public static int lostCount;
    public static int stableCount;
    /// Segment count and segment size of the style archive files.
    public static int archiveSegmentCount = 1;
    /**
     * With one segment of Integer.MAX_VALUE bytes, the whole archive counts as one segment.
     */
    public static int archiveSegmentSize = Integer.MAX_VALUE;

    private static String city;
    private static Image loadingImage;

    public static String getNetworkName() {
        switch (connectionMode) {
        case 1:
            return "CMWAP";
        case 3:
            return "UNIWAP";
        case 4:
            return "UNINET";
        // Mode 2 and any unknown mode give CMNET.
        default:
            return "CMNET";
        }
    }

    /// 1 (day) from 6:00 to 18:00, else 2 (night).
    public static int getCurrentStyle() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hour 6 to 17 inclusive is day. 18:00 and later, and before 6:00, is night.
        return (hour >= 6 && hour < 18) ? 1 : 2;
    }

    /// The city (store key "city"), cached until resetCity.
    public static String getCity() {
        if (city == null) {
            try {
                byte[] data = SystemStore.getInstance().load("city");
                if (data != null) {
                    city = new String(data, "utf-8");
                }
            } catch (Exception e) {
            }
            if (city == null) {
                // Used when no city is stored or it cannot be decoded.
                city = "北京";
            }
        }
        return city;
    }

    public static void resetCity() {
        city = null;
    }

    /// Shown in place of a page image until it is loaded.
    public static Image getLoadingImage() {
        if (loadingImage == null) {
            // Created once and shared by every page.
            loadingImage = Image.createImage(16, 16);
        }
        return loadingImage;
    }
}
