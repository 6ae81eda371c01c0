/*
 * Draws a turn-by-turn guidance screen with four parts: a header, a column of upcoming route
 * records with the next one enlarged at the bottom, a compass with a heading arrow and status
 * text, and a DistanceScaleBar when close to the next point. Route records arrive through
 * onLoaded, which builds the items array with a destination entry at the end. Live values arrive
 * through onStatus, which stores them and requests a repaint. paintContent then reads that shared
 * state and passes the vertical position yPos from drawNavList on to drawCompass, so the list must
 * be drawn before the compass. Images are loaded once, in the constructor.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GuidanceListView extends Component implements MapListener {
    private RecordHeader items[] = null;
    private int heading = 0;
    private String message = null;
    private int speed = 0;
    private int distance = 0;
    /**
     * Index into items of the next record, which is shown large with the records after it stacked
     * above; set only by onStatus.
     */
    private int firstVisible;

    private javax.microedition.lcdui.Image navListSmall = null;
    private javax.microedition.lcdui.Image smallItemBg = null;
    private javax.microedition.lcdui.Image navListLarge = null;
    private javax.microedition.lcdui.Image largeItemBg = null;
    private javax.microedition.lcdui.Image homeBg = null;
    private javax.microedition.lcdui.Image voiceIcon = null;
    private javax.microedition.lcdui.Image compassImage = null;
    private javax.microedition.lcdui.Image arrowImage = null;
    private javax.microedition.lcdui.game.Sprite arrowSprite = null;
    private javax.microedition.lcdui.game.Sprite smallSprite = null;
    private javax.microedition.lcdui.game.Sprite largeSprite = null;
    /**
     * The length of this array (20) is also the number of equal-width frames each list-icon strip
     * is cut into, so item.flags must lie in 0 to 19.
     */
    private final int[] allFrames = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};
    private final int[] arrowFrames = {0, 1, 2};

    private int screenWidth;
    private int screenHeight;
    /**
     * One large slot at the bottom plus visibleItems - 1 small rows above it.
     */
    private int visibleItems = 4;
	private int leftMargin = 4;
	/**
	 * Rewritten on every paint; it carries the next free y from the list down to the compass.
	 */
	private int yPos = 2;
    private int listHeight = 83;
    private int itemGap = 5;
    private int nextDistance;
	private boolean overlay = false;

    private RoutePlanScreen controller = null;
	private Image northImage = null;
    private DistanceScaleBar navPanel = null;

	public GuidanceListView(RoutePlanScreen controller) {
		super();
        this.controller = controller;
	    this.navPanel = new DistanceScaleBar();
	    this.loadImages();
    }

	public void setOverlay(boolean mode) {
		overlay = mode;
	}

    public void setScreenSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
    }

    /**
     * Each strip is split into frames by dividing its width by the frame count, and the reference
     * pixel sits at the centre of one frame. Any exception silently ends loading at the failing
     * image, so that image and every field assigned after it stay null.
     */
    private void loadImages() {
        try {
            this.smallItemBg = javax.microedition.lcdui.Image.createImage("/navlist_bg_s.png");
            this.largeItemBg = javax.microedition.lcdui.Image.createImage("/navlist_bg_l.png");
            this.voiceIcon = javax.microedition.lcdui.Image.createImage("/voice.png");
            this.homeBg = Image.createImage("/home_bg.png");
            this.compassImage = Image.createImage("/compass.png");
	        this.northImage = Image.createImage("/n.png");
            this.arrowImage = Image.createImage("/arrow.png");
            this.arrowSprite = new javax.microedition.lcdui.game.Sprite(arrowImage, arrowImage.getWidth() / arrowFrames.length, arrowImage.getHeight());
            arrowSprite.setFrameSequence(arrowFrames);
            arrowSprite.defineReferencePixel(arrowImage.getWidth() / (arrowFrames.length * 2), arrowImage.getHeight() / 2);

            this.navListSmall = Image.createImage("/navlist_s.png");
            smallSprite = new javax.microedition.lcdui.game.Sprite(navListSmall, navListSmall.getWidth() / allFrames.length, navListSmall.getHeight());
            smallSprite.setFrameSequence(allFrames);
            smallSprite.defineReferencePixel(navListSmall.getWidth() / (allFrames.length * 2), navListSmall.getHeight() / 2);

            this.navListLarge = Image.createImage("/navlist_l.png");
            largeSprite = new javax.microedition.lcdui.game.Sprite(navListLarge, navListLarge.getWidth() / allFrames.length, navListLarge.getHeight());
            largeSprite.setFrameSequence(allFrames);
            largeSprite.defineReferencePixel(navListLarge.getWidth() / (allFrames.length * 2), navListLarge.getHeight() / 2);
        }
        catch (Exception ex) {
        }
    }

    /**
     * Asks for the full size given to setScreenSize; before that call both values are 0.
     */
    protected int[] measureContent(Theme theme, int i, int i2) {
        return new int[]{screenWidth, screenHeight};
    }

    protected void paintContent(Graphics g, Theme theme, int width, int height, boolean focused) {
	    this.leftMargin = 4;
		// Resetting yPos here matters because drawNavList and the subtraction below move it;
		// without the reset it would keep growing on each repaint.
		this.yPos = AppContext.getTheme().getRowHeight() + 2;

	    drawHeader(g);
	    g.drawImage(homeBg, 0, AppContext.getTheme().getRowHeight(), Graphics.TOP | Graphics.LEFT);
	    drawSeparators(g, this.leftMargin, this.yPos, this.screenWidth, 2);
	    drawNavList(g, this.leftMargin, this.yPos, this.screenWidth);
        // The compass sits 2 pixels above the end of the list; when items is null the list adds
        // nothing and the compass is drawn just under the header.
        yPos -= 2;
	    drawCompass(g, 0, this.yPos);
	    // The scale bar shows only within 300 of the next point, in the same units as distance;
	    // space is half of what remains below yPos after 57 pixels, and the bar is placed that far
	    // down.
	    if (distance <= 300) {
	    	navPanel.setActive(true);
	    	int space = (screenHeight - this.yPos - 57)/2;
            navPanel.paint(g, theme, super.getLayer(), 60, yPos + space, width, height, focused);
	    }
	    else {
	    	navPanel.setActive(false);
	    }
	    // Drawn last so the translucent black (alpha 0xbb) dims everything painted before it.
	    if (overlay) {
	    	GraphicsUtils.fillRectArgb(g, 0, 0, screenWidth, screenHeight, 0x000000, 0xbb);
		}
    }

    private void drawHeader(Graphics g) {
        GlobalState.mapComponent.setActive(true);
        AppState.session.trackingSession.paint(g);
        g.drawImage(voiceIcon, screenWidth - 62, 2, Graphics.TOP | Graphics.RIGHT);
    }

    private void drawSeparators(Graphics g, int x, int y, int w, int h) {
        // The first line sits one small-row height, plus a third of it, plus h below y; a 30-pixel
        // background with h 2 puts it 42 pixels down.
        y += (smallItemBg.getHeight() + (smallItemBg.getHeight() / 3) + h);

        for (int i = 0; i < visibleItems - 1; i++) {
            g.setColor(0x445358);
            g.drawLine(0, y, w, y);

            // Only visibleItems - 2 steps are taken, so y ends on the last drawn line and the
            // closing line lands listHeight below it, under the large slot.
            if (i < visibleItems - 2)
                y += (smallItemBg.getHeight() + (smallItemBg.getHeight() / 3) + itemGap);
        }
        g.setColor(0x445358);
        g.drawLine(0, y + listHeight, w, y + listHeight);
    }

    private void drawNavList(Graphics g, int x, int y, int w) {
        if (items == null)
            return;

		// Needs at least one item, which onLoaded guarantees whenever it sets items; the last
		// entry's label is refreshed from the current destination on every paint.
		items[items.length - 1].location.label = NavigationController.getInstance().getDestination().label;
        y += 4;
        int offset = smallItemBg.getHeight() + (smallItemBg.getHeight() / 3) + itemGap;
        int cursor = 0;
        // Rows fill from the far end of the route downward. With visibleItems 4, 6 items and
        // firstVisible 1, last is 4: items 4, 3 and 2 take rows 0 to 2, and item 1 goes large in
        // row 3.
        int last = firstVisible + visibleItems - 1;

        // Near the route end the small rows start lower. With 3 items and firstVisible 1, last
        // becomes 2 and cursor 2, so item 2 sits just above the large slot and the top rows stay
        // empty.
        if (last > items.length - 1) {
            last = items.length - 1;
            cursor = visibleItems - 1 - (last - firstVisible);
        }

        for (int i = last; i >= firstVisible + 1 && firstVisible != items.length; i--) {
            drawSmallItem(g, i, x, y + offset * cursor, w);
            cursor++;
        }

        // Once firstVisible has run past the last index, the last item, which is the destination
        // entry, is shown large instead.
        if (firstVisible < items.length)
            drawLargeItem(g, firstVisible, x, y + offset * (visibleItems - 1), w);
        else
            drawLargeItem(g, items.length - 1, x, y + offset * (visibleItems - 1), w);

        // Advances past the small rows and the large slot so drawCompass starts below the list.
        this.yPos += offset * (visibleItems - 1) + listHeight;
    }

    private void drawSmallItem(Graphics g, int i, int x, int y, int w) {
        RecordHeader item = items[i];

        g.drawImage(smallItemBg, x, y, Graphics.TOP | Graphics.LEFT);
        // Centres one sprite frame inside the row's background image.
        smallSprite.setPosition(x + (smallItemBg.getWidth() - navListSmall.getWidth() / allFrames.length) / 2, y + (smallItemBg.getHeight() - navListSmall.getHeight()) / 2);
        // flags picks the icon frame; Sprite.setFrame throws IndexOutOfBoundsException outside 0
        // to 19.
        smallSprite.setFrame(item.flags);
        smallSprite.paint(g);

        Font old = g.getFont();
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);
        g.setColor(0xffffff);
        // The text column is the row width minus the icon background and 50 pixels kept for the
        // distance on the right.
        int size = w - smallItemBg.getWidth() - 50;

        String wrapped[] = StringUtil.wrap(font, item.name, 0, size);
        int lineY = 0;
        // A name that fits on one line is centred vertically in the row; longer names start at the
        // row top and are cut to two lines.
        if (wrapped.length == 1) {
            g.drawString(item.name, smallItemBg.getWidth() + size / 2, y + ((smallItemBg.getHeight() + (smallItemBg.getHeight() / 3) - font.getHeight() - (2 * itemGap)) / 2), Graphics.TOP | Graphics.HCENTER);
        }
        else {
            for (int j = 0; j < wrapped.length; ++j) {
                if (j > 1)
                    break;
                g.drawString(wrapped[j], smallItemBg.getWidth() + size / 2, y + lineY, Graphics.TOP | Graphics.HCENTER);
                lineY += font.getHeight();
            }

        }
        //distance
        g.drawString(formatDistance(item.offset), w - 10, y + ((smallItemBg.getHeight() + (smallItemBg.getHeight() / 3) - font.getHeight()) / 2), Graphics.TOP | Graphics.RIGHT);
        g.setFont(old);
    }

    private void drawLargeItem(Graphics g, int i, int x, int y, int w) {
        RecordHeader item = items[i];

        // All drawing below is relative to the slot origin; the matching translate back at the end
        // must stay, or every later draw would be shifted.
        g.translate(x, y);

        int largeHeight = listHeight - 10;
        g.drawImage(largeItemBg, 0, (largeHeight - largeSprite.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        largeSprite.setPosition((largeItemBg.getWidth() - navListLarge.getWidth() / allFrames.length) / 2, (largeHeight - largeSprite.getHeight()) / 2);
        largeSprite.setFrame(item.flags);
        largeSprite.paint(g);

        Font old = g.getFont();
        Font bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        g.setFont(bigFont);
        g.setColor(0xffffff);

        // The large row shows the live distance from onStatus, not the item's stored offset.
        String dist = formatDistance(distance);
        int posX = largeItemBg.getWidth() + ((w - largeItemBg.getWidth()) / 2);
        g.drawString(dist, posX, 3, Graphics.TOP | Graphics.HCENTER);

        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        g.setFont(font);
        // Names wrap at 150 pixels. A single line is bottom-anchored at y 70; otherwise the lines
        // stack under the big distance text with no cap on their number.
        String wrapped[] = StringUtil.wrap(font, item.name, 0, 150);
        int lineY = 0;
        if (wrapped.length == 1) {
            g.drawString(wrapped[0], posX, 70, Graphics.BOTTOM | Graphics.HCENTER);
        }
        else {
            for (int j = 0; j < wrapped.length; ++j) {
                g.drawString(wrapped[j], posX, 3 + bigFont.getHeight() + 1 + lineY, Graphics.TOP | Graphics.HCENTER);
                lineY += font.getHeight() + 2;}
        }
        g.setFont(old);
        g.translate(-x, -y);
    }

    private void drawCompass(Graphics g, int x, int y) {
        g.translate(x, y);
        g.drawImage(compassImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        // The heading in degrees picks a quarter-turn: 0 to 74 and 345 to 359 give no rotation, 75
        // to 164 give ROT90, and so on. Values below 0 or from 360 match no branch and keep the
        // previous transform.
        if (heading >= 0 && heading < 75)
            arrowSprite.setTransform(Sprite.TRANS_NONE);
        else if (heading >= 75 && heading < 165)
            arrowSprite.setTransform(Sprite.TRANS_ROT90);
        else if (heading >= 165 && heading < 255)
            arrowSprite.setTransform(Sprite.TRANS_ROT180);
        else if (heading >= 255 && heading < 345)
            arrowSprite.setTransform(Sprite.TRANS_ROT270);
        else if (heading >= 345 && heading < 360)
            arrowSprite.setTransform(Sprite.TRANS_NONE);

        // The remainder within the quarter picks one of three frames. Heading 200 gives ROT180 and
        // slice 20, so frame 1; heading 80 gives ROT90 and slice 80, so frame 0. A negative
        // heading leaves the frame unchanged.
        int headingSlice = heading % 90;
        if (headingSlice >= 0 && headingSlice < 15)
            arrowSprite.setFrame(0);
        else if (headingSlice >= 15 && headingSlice < 45)
            arrowSprite.setFrame(1);
        else if (headingSlice >= 45 && headingSlice < 75)
            arrowSprite.setFrame(2);
        else if (headingSlice >= 75 && headingSlice < 90)
            arrowSprite.setFrame(0);

        int iy = (compassImage.getHeight() - arrowImage.getHeight()) / 2;
        // Centres one arrow frame horizontally within 60 pixels.
        int ix = (60 - arrowImage.getWidth() / arrowFrames.length) / 2;
        arrowSprite.setPosition(ix, iy);
        arrowSprite.paint(g);

		// The north marker is centred at x 30, with half its height above the arrow's top.
		iy -= (northImage.getHeight()/2);
	    g.drawImage(northImage, 30, iy, Graphics.TOP | Graphics.HCENTER);

        Font old = g.getFont();
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);
        g.setColor(0xa0a0a0);

        int posX = 70;
        // The status message goes to the right of the compass from x 70, wrapped to the remaining
        // width and cut to two lines.
        if (message != null) {
            String msgs[] = StringUtil.wrap(font, message, 0, screenWidth - posX);
            int lineY = 0;
            for (int j = 0; j < msgs.length; ++j) {
                if (j > 1)
                    break;
                g.drawString(msgs[j], posX + (screenWidth - posX) / 2, 2 + lineY, Graphics.TOP | Graphics.HCENTER);
                lineY += font.getHeight();
            }
        }
        // The bottom line joins the next distance and the speed; 1200 and 50 give "1.2km 50km/h",
        // bottom-anchored at y 55.
        StringBuffer sb = new StringBuffer(50);
        String dist = formatDistance(nextDistance);
        sb.append(dist);
        sb.append(" ");
        sb.append(speed);
        sb.append("km/h");

        g.drawString(sb.toString(), posX + (screenWidth - posX) / 2 , 55, Graphics.BOTTOM | Graphics.HCENTER);
        g.setFont(old);
        g.translate(-x, -y);
    }

    /**
     * Rebuilds items from the loaded records and adds or substitutes an entry for the navigation
     * destination; results is only checked for null. Any exception, including one from an empty
     * records array, is swallowed and the previous items stay.
     */
    public void onLoaded(RecordHeader[] records, ReadResult[] results) {
        try {
            if (records != null && results != null) {
                RecordHeader currentPosition = new RecordHeader();
                MapPoint mp = NavigationController.getInstance().getDestination();
                currentPosition.name = mp.label;
                currentPosition.location = mp;
                currentPosition.flags = 19; // last icon frame marks the current position
                // If the last record's flags are non-zero, the destination is appended after all
                // records. Otherwise it replaces the last record and takes over its offset,
                // keeping the length. Three records whose last has flags 0 give 3 items, the third
                // being the destination with record 2's offset.
                if (records[records.length - 1].flags != 0) {
                    this.items = new RecordHeader[records.length + 1];
                    for (int i = 0; i < records.length; i++)
                        items[i] = records[i];

                    items[records.length] = currentPosition;
                }
                else {
	                this.items = new RecordHeader[records.length];
	                for (int i = 0; i < records.length - 1; i++)
	                    items[i] = records[i];

	                items[records.length - 1] = currentPosition;
	                items[records.length - 1].offset = records[records.length - 1].offset;
                }
            }
        }
        catch (Exception ex) {
        }
    }

    public void onStatus(int heading, String message, int speed, int distance, int firstVisible, int nextDistance) {
        this.heading = heading;
        // A null or blank message keeps the previous one on screen.
        if (message != null && !message.trim().equals(""))
            this.message = message;

        // Scaled by 0.036 and truncated toward zero, so 1000 gives 36, printed with km/h.
        this.speed = (int) (speed * 0.036);
        this.distance = distance;
        this.firstVisible = firstVisible;
        this.nextDistance = nextDistance;

        // The scale bar gets the same distance that paintContent tests against 300.
        this.navPanel.setValue(distance); // for DistanceScaleBar

        super.repaint();
    }

    /**
     * From 1000 up, prints whole kilometres plus the tenths digit (dist % 1000)/100 when that
     * digit exceeds 1, so 2350 gives "2.3km". Smaller values print in metres, so 850 gives "850m".
     */
    private String formatDistance(int dist) {
        StringBuffer sb = new StringBuffer();
        sb.append("");

        if (dist >= 1000) {
            sb.append(dist / 1000);
            int tmp = (dist % 1000)/100;
            if (tmp > 1) {
	            sb.append(".");
	            sb.append(tmp);
            }
            sb.append("km");
        }
        else {
        	sb.append(dist);
        	sb.append("m");
        }

        return sb.toString();
    }

    /**
     * Key 53 asks the RoutePlanScreen to refresh and reports the key as handled. Any other key-up
     * is forwarded to the superclass's onKeyPressed, and its result is returned.
     */
    public boolean onKeyUp(int keyCode) {

            if (keyCode == 53) // key 5
                controller.refreshRoutePanel();
            else
                return super.onKeyPressed(keyCode);

	    return true;
    }

	public boolean isFocusable() {
        return true;
    }

}
