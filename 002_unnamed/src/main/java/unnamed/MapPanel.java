package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The map screen's canvas: shows the session's MapView, pans and zooms it with the keys,
 * draws the scale bar, the guidance bar, the waiting popup and the message popup.
 */
public class MapPanel extends Component implements DismissListener {
    private static final String[] NO_LINES = new String[0];

    private int width;
    private int height;
    private MapView view;
    private RouteScreen owner;
    private boolean offRoute = false;
    private boolean guidanceShown = false;

    private boolean waiting = false;
    private String waitMessage = null;
    /** The animated "正在加载 . . ." line of the waiting popup, kept by LoadingAnimator. */
    private String text = "";
    private Timer waitTimer = null;
    private String message = null;
    /** The key that closed the message popup is down: its release is not for the menu. */
    private boolean closing = false;

    private RecordHeader[] records = null;
    private String roadName = null;
    private int speed = 0;
    private int turnDistance = 0;
    private int nextIndex = 0;
    private int remaining = 0;

    private Sprite turnSprite = null;

    public MapPanel(int width, int height) {
        this.width = width;
        this.height = height;
        // Screens wider than 320 pixels use the high-density scale set.
        MapScale.highDensity = width > 320;
        // startTracking has to run first: it is what sets the trackingSession read on the next
        // line.
        AppState.session.startTracking(width, height, this);
        this.view = AppState.session.trackingSession;
        // The icon strip holds 20 frames side by side. If it fails to load, turnSprite stays null
        // and the guidance bar is drawn without an icon.
        try {
            Image image = Image.createImage("/navlist_s.png");
            this.turnSprite = new Sprite(image, image.getWidth() / 20, image.getHeight());
        } catch (Exception e) {
        }
        setActive(true);
    }

    static String setText(MapPanel canvas, String text) {
        canvas.text = text;
        return text;
    }

    static String getText(MapPanel canvas) {
        return canvas.text;
    }

    static String appendText(MapPanel canvas, Object more) {
        canvas.text = new StringBuffer().append(canvas.text).append(more).toString();
        return canvas.text;
    }

    public void setOwner(RouteScreen owner) {
        this.owner = owner;
    }

    // ---- the map --------------------------------------------------------------------

    public MapPoint getCenter() {
        MapPoint center = this.view.getCenter();
        // A copy, so callers cannot move the view's centre by changing the point.
        return new MapPoint(center.x, center.y);
    }

    public void setCenter(MapPoint center) {
        if (center == null) {
            return;
        }
        // Following the car would put the map back on the car, so it is turned off first.
        this.view.setFollowCar(false);
        this.view.setCenter(center);
        refresh();
    }

    /** Sets the map scale (1:zoom). */
    public void setZoom(int zoom) {
        if (zoom > 0) {
            this.view.setScale(zoom);
            refresh();
        }
    }

    /** Re-renders the map and repaints the canvas. */
    public void refresh() {
        this.view.refresh();
        repaint();
    }

    /** Called when the route panel asks for a fresh look: back to the car if there is one. */
    public void recomputeScroll() {
        // In browse mode (1) the map stays where the user left it.
        if (getMode() != 1 && this.view.getCarPosition() != null) {
            this.view.setFollowCar(true);
        }
        refresh();
    }

    /** Session listener: the map was re-rendered off screen, so show it. */
    public void dismiss() {
        repaint();
    }

    public void setViewMode(int mode) {
        this.view.setMode(mode);
        if (mode == 1) {
            this.view.setFollowCar(false);
            this.view.setFixedView(true);
        } else {
            this.view.setFixedView(false);
            this.view.setFollowCar(true);
        }
        refresh();
    }

    /** The view mode of the owning map screen: 1 browse, 2 the planned route, 3 模拟导航, 4 guidance. */
    public int getMode() {
        return this.owner != null ? this.owner.getViewMode() : 1;
    }

    public void setOffRouteMode(boolean offRoute) {
        this.offRoute = offRoute;
        repaint();
    }

    // ---- markers --------------------------------------------------------------------

    /** A place with its popup; the map is centred on it. */
    public void addMarker(PoiMarker marker) {
        if (marker == null) {
            return;
        }
        this.view.setStartMarker(marker);
        setCenter(new MapPoint(marker.getX(), marker.getY()));
    }

    /** A place and the centre point it was searched around, joined by a dotted line. */
    public void addMarkers(PoiMarker marker, PoiMarker center) {
        this.view.setMarkers(marker, center);
        refresh();
    }

    /** The places of a route answer: drawn as stops along a line, the map shows them all. */
    public void setMarkers(PoiMarker[] markers) {
        this.view.getOverlay().setStops(markers);
        if (markers != null && markers.length > 0) {
            BoundingBox box = new BoundingBox();
            box.setToPoint(new MapPoint(markers[0].getX(), markers[0].getY()));
            for (int i = 1; i < markers.length; i++) {
                box.expandTo(new MapPoint(markers[i].getX(), markers[i].getY()));
            }
            // Example: a box 2000 units wide on a 240-pixel screen needs 2000*4000 <= scale*200,
            // so the scale is doubled until it reaches at least 40000. The loop stops at
            // scaleDistances[0]. long keeps the products from overflowing.
            int scale = this.view.getScale();
            // 1 pixel is about scale/4000 map units: widen the scale until the places fit
            while (scale < MapScale.scaleDistances[0]
                    && ((long) box.getWidth() * 4000 > (long) scale * (this.width - 40)
                    || (long) box.getHeight() * 4000 > (long) scale * (this.height - 110))) {
                scale *= 2;
            }
            this.view.setScale(scale);
            setCenter(box.getCenter());
        } else {
            refresh();
        }
    }

    // ---- position and guidance ------------------------------------------------------

    public void updateGps(GpsData data) {
        if (getMode() == 3) {
            return;   // 模拟导航: the simulated position drives the car
        }
        // A fix without a point stops the car animation but keeps the last car position.
        if (data == null || data.point == null) {
            this.view.stopAnimation();
            return;
        }
        this.view.setCarPosition(data.point);
        // Integer.MAX_VALUE marks a course or speed the fix does not have; the previous value then
        // stays.
        if (data.course != Integer.MAX_VALUE) {
            this.view.setCarAngle(data.course / 1000);
        }
        if (data.speed != Integer.MAX_VALUE) {
            // cm/s to km/h, as in updateStatus.
            this.speed = data.speed * 36 / 1000;
        }
        // With no tracker, or a tracker in state 1, the car is not animated.
        if (AppState.gpsTracker != null && AppState.gpsTracker.getState() != 1) {
            this.view.startAnimation();
        } else {
            this.view.stopAnimation();
        }
        refresh();
    }

    /** The route's turns (records); its nodes (results) are drawn by the route overlay. */
    public void setRecords(RecordHeader[] records, ReadResult[] results) {
        this.records = records;
        repaint();
    }

    /** Guidance state: heading (degrees), road name, speed (cm/s), metres to the next
     * turn, index of the next turn, metres to the destination. */
    public void updateStatus(int heading, String message, int speed, int distance,
            int next, int remaining) {
        // A blank road name keeps the previous one on the bar.
        if (message != null && message.trim().length() != 0) {
            this.roadName = message;
        }
        // 1 cm/s is 0.036 km/h. For example, 1389 cm/s * 36 / 1000 = 50 km/h, truncated.
        this.speed = speed * 36 / 1000;
        this.turnDistance = distance;
        this.nextIndex = next;
        this.remaining = remaining;
        this.view.setHeading(heading);
        refresh();
    }

    /** Shows the guidance bar (called while guidance runs). */
    public void show() {
        this.guidanceShown = true;
        repaint();
    }

    public void hide() {
        this.guidanceShown = false;
        repaint();
    }

    // ---- popups ---------------------------------------------------------------------

    public void showWaiting(String message) {
        this.waitMessage = message;
        this.waiting = true;
        // Only one timer runs, so repeated calls change the message but do not speed up the
        // animation.
        if (this.waitTimer == null) {
            this.waitTimer = new Timer();
            this.waitTimer.schedule(new LoadingAnimator(this), 500, 500);
        }
        repaint();
    }

    public void hideWaiting() {
        if (this.waitTimer != null) {
            // A cancelled java.util.Timer cannot schedule again, so it is dropped here and
            // showWaiting makes a new one.
            this.waitTimer.cancel();
            this.waitTimer = null;
        }
        this.waiting = false;
        this.waitMessage = null;
        repaint();
    }

    /** The request the waiting popup stood for is over. */
    public void reset() {
        hideWaiting();
    }

    public void clear() {
        hideWaiting();
    }

    /** A message popup; any key closes it. It takes the place of a waiting popup: the request is over (the route
     *  planning that a paid 开始导航 starts may refuse at once, e.g. 导航起点和终点相距太近). */
    public void showMessage(String message) {
        // paintContent shows the waiting popup in preference to a message, so waiting must end
        // first.
        hideWaiting();
        this.message = message;
        repaint();
    }

    public void setMessage(String message) {
        showMessage(message);
    }

    public void closePopup() {
        this.message = null;
        repaint();
    }

    // ---- keys -----------------------------------------------------------------------

    public boolean onKeyPressed(int keyCode) {
        // Every key except -21 and -22 closes the popup and is used up by it. closing makes the
        // matching key release be used up as well.
        if (this.message != null && keyCode != -21 && keyCode != -22) {
            closePopup();
            this.closing = true;
            return true;
        }
        return handleMapKey(keyCode);
    }

    public boolean onKeyUp(int keyCode) {
        // Returns true only for the first release after a popup closed; the flag is cleared either
        // way.
        boolean closed = this.closing;
        this.closing = false;
        return closed;
    }

    public boolean onKeyDown(int keyCode) {
        if (this.message != null) {
            return false;
        }
        // Repeated key-down only pans; zooming happens once per press.
        switch (keyCode) {
        case -1:
        case -6:
        case -2:
        case -5:
            return handleMapKey(keyCode);
        default:
            return false;
        }
    }

    private boolean handleMapKey(int keyCode) {
        // One pan step is a quarter of the screen in each direction.
        int stepX = this.width / 4;
        int stepY = this.height / 4;
        switch (keyCode) {
        case -1:
            pan(0, -stepY);
            return true;
        case -6:
            pan(0, stepY);
            return true;
        case -2:
            pan(-stepX, 0);
            return true;
        case -5:
            pan(stepX, 0);
            return true;
        case 49:
        case 42:
            zoom(true);
            return true;
        case 51:
        case 35:
            zoom(false);
            return true;
        default:
            return false;
        }
    }

    private void pan(int dx, int dy) {
        this.view.setFollowCar(false);
        this.view.scrollBy(dx, dy);
        refresh();
    }

    /** One step of the scale table: in gives the next finer scale, out the next coarser. */
    private void zoom(boolean in) {
        int level = MapScale.getZoomLevel(this.view.getScale());
        if (in) {
            // Levels are clamped to 0..17 of the scale table; at either end the key keeps the
            // current scale.
            level = level < 17 ? level + 1 : 17;
        } else {
            level = level > 0 ? level - 1 : 0;
        }
        this.view.setScale(MapScale.scaleDistances[level]);
        refresh();
    }

    public boolean isFocusable() {
        return true;
    }

    public boolean isSelectable() {
        return true;
    }

    // ---- painting -------------------------------------------------------------------

    protected int[] measureContent(Theme theme, int maxW, int maxH) {
        return new int[] { this.width, this.height };
    }

    protected void paintContent(Graphics g, Theme theme, int w, int h, boolean focused) {
        this.view.paint(g);
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);
        int mode = getMode();
        // The centre cross marks the map centre only while browsing a map that does not follow the
        // car.
        if (mode == 1 && !this.view.isFollowCar()) {
            drawCross(g, this.width / 2, this.height / 2);
        }
        drawScaleBar(g, font, 6, this.height - 40);
        if (this.guidanceShown || this.offRoute || mode == 3 || mode == 4) {
            drawGuidance(g, font);
        }
        if (this.waiting) {
            // The waiting popup is the message lines with the animated line added below them.
            String[] lines = lines(font, this.waitMessage);
            String[] all = new String[lines.length + 1];
            System.arraycopy(lines, 0, all, 0, lines.length);
            all[lines.length] = this.text;
            drawPopup(g, font, all);
        } else if (this.message != null) {
            drawPopup(g, font, lines(font, this.message));
        }
    }

    private void drawCross(Graphics g, int x, int y) {
        g.setColor(0x2E496F);
        g.drawLine(x - 8, y, x + 8, y);
        g.drawLine(x, y - 8, x, y + 8);
    }

    /** Scale bar: MapScale gives the distance (cm) it stands for at the map's scale level. */
    private void drawScaleBar(Graphics g, Font font, int x, int y) {
        int scale = this.view.getScale();
        if (scale <= 0) {
            return;
        }
        int distance = MapScale.getScaleDistance(MapScale.getZoomLevel(scale));
        // Example: 100 m at scale 10000 gives 100*4000/(10000*1.1132) = 35 pixels.
        int meters = distance / 100;
        // a pixel covers scale/4000 units of 1e-5 degree, 1.1132 m each
        int length = (int) (meters * 4000.0 / (scale * 1.1132));
        // A bar wider than the screen minus its margins is not drawn at all.
        if (meters <= 0 || length <= 0 || length > this.width - 2 * x) {
            return;
        }
        // Whole kilometres only: 1500 m is labelled "1km".
        String label = meters >= 1000 ? (meters / 1000) + "km" : meters + "m";
        g.setColor(0xffffff);
        g.fillRect(x - 1, y - 4, length + 3, 7);
        g.setColor(0x000000);
        g.drawLine(x, y, x + length, y);
        g.drawLine(x, y - 3, x, y + 2);
        g.drawLine(x + length, y - 3, x + length, y + 2);
        g.drawString(label, x + length + 4, y + font.getHeight() / 2, Graphics.LEFT | Graphics.BOTTOM);
    }

    /** Top bar: next turn icon, distance to it, remaining way and speed, then the road (the soft keys lie over
     *  the map's bottom). */
    private void drawGuidance(Graphics g, Font font) {
        int barHeight = font.getHeight() * 2 + 6;
        GraphicsUtils.fillRectArgb(g, 0, 0, this.width, barHeight, 0x000000, 0xbb);
        int textX = 4;
        if (this.records != null && this.records.length > 0 && this.turnSprite != null) {
            // An index past the end uses the last turn, and a negative one uses the first. A flag
            // value outside the sprite's frames shows no icon.
            int index = this.nextIndex < this.records.length ? this.nextIndex : this.records.length - 1;
            int frame = this.records[index < 0 ? 0 : index].flags;
            if (frame >= 0 && frame < this.turnSprite.getRawFrameCount()) {
                this.turnSprite.setFrame(frame);
                this.turnSprite.setPosition(2, (barHeight - this.turnSprite.getHeight()) / 2);
                this.turnSprite.paint(g);
                textX = this.turnSprite.getWidth() + 6;
            }
        }
        g.setColor(0xffffff);
        // Off route, and unless the bar was shown by show(), the distance gives way to the
        // off-route text.
        String first = this.offRoute && !this.guidanceShown ? "已偏离路线" : formatDistance(this.turnDistance);
        g.drawString(first, textX, 2, Graphics.LEFT | Graphics.TOP);
        StringBuffer line = new StringBuffer();
        line.append("剩余 ").append(formatDistance(this.remaining)).append("  ").append(this.speed).append("km/h");
        g.drawString(line.toString(), this.width - 2, 2, Graphics.RIGHT | Graphics.TOP);
        if (this.roadName != null) {
            // Only the first wrapped line of the road name fits in the bar.
            String[] road = StringUtil.wrap(font, this.roadName, 0, this.width - textX - 2);
            if (road.length > 0) {
                g.drawString(road[0], textX, 4 + font.getHeight(), Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    private void drawPopup(Graphics g, Font font, String[] lines) {
        int lineHeight = font.getHeight() + 2;
        int boxWidth = this.width - 30;
        int boxHeight = lines.length * lineHeight + 16;
        int x = (this.width - boxWidth) / 2;
        int y = (this.height - boxHeight) / 2;
        GraphicsUtils.fillRectArgb(g, x, y, boxWidth, boxHeight, 0x2E496F, 0xdd);
        g.setColor(0xffffff);
        g.drawRect(x, y, boxWidth - 1, boxHeight - 1);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], this.width / 2, y + 8 + i * lineHeight, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /** Splits at '\r' and wraps each part to the popup's width. */
    private String[] lines(Font font, String text) {
        if (text == null) {
            return NO_LINES;
        }
        String[] parts = StringUtil.split(text, '\r');
        java.util.Vector all = new java.util.Vector();
        for (int i = 0; i < parts.length; i++) {
            // Empty parts, for example from two '\r' in a row, stay as blank lines.
            if (parts[i].length() == 0) {
                all.addElement("");
                continue;
            }
            // The box is width - 30 wide, which leaves 8 pixels of padding inside each side.
            String[] wrapped = StringUtil.wrap(font, parts[i], 0, this.width - 46);
            for (int j = 0; j < wrapped.length; j++) {
                all.addElement(wrapped[j]);
            }
        }
        String[] result = new String[all.size()];
        all.copyInto(result);
        return result;
    }

    private static String formatDistance(int meters) {
        if (meters >= 1000) {
            StringBuffer sb = new StringBuffer();
            sb.append(meters / 1000);
            // One truncated decimal: 1250 gives "1.2km", and 2050 gives "2km".
            int tenth = (meters % 1000) / 100;
            if (tenth > 0) {
                sb.append('.').append(tenth);
            }
            return sb.append("km").toString();
        }
        return meters + "m";
    }
}
