/*
 * Keeps an off-screen image of the map and redraws it on demand for a canvas to copy. Setters
 * change camera state such as follow car, fixed view, heading, car angle and markers, and
 * refresh() pushes that state into the camera through applyCamera, marks the frame stale and
 * flushes the loader. The next paint() renders the map layers, start marker, car sprite, end
 * marker and the line between them into the buffer. scrollBy shifts the existing buffer and
 * recentres the camera without a full render. The renderer's transform, synced in applyCamera and
 * during render, is shared by every screen/map conversion.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class MapView {

	private PendingFlusher loader;
	/**
	 * Set to the current time just before each render starts.
	 */
	private long lastRenderMillis;
	/**
	 * Off-screen image the size of the view; everything is drawn here and paint() copies it out.
	 */
	private Image buffer = null;
	private Graphics bufferGraphics = null;
	private int width = 0;
	private int height = 0;
	private LayerRegistry tileLoader = null;
	private ThemeStore resources = null;
	private MapRenderer renderer = null;
	public Channel mapCamera = null;
	private String mapName;
	/**
	 * False means the buffer is stale: paint() renders once and sets it true, while refresh() and
	 * setRendered can clear it.
	 */
	private boolean rendered = false;
	private RouteOverlay overlay;
	private TrafficLayer trafficLayer;
	private Session context;
	private MapPoint carPosition = new MapPoint();
	private boolean followCar = false;
	private int heading = 0;
	private boolean fixedView = true;
	private IntPoint centerPoint;
	private IntPoint carScreenPoint;
	private PoiMarker startMarker = null;
	private PoiMarker endMarker = null;
	/**
	 * Static, so every MapView shares one sprite, loaded on the first construction; showing or
	 * hiding it affects all views.
	 */
	private static Sprite carSprite = null;
	/**
	 * While true, drawCar alternates between frames 0-2 and their 3-5 twins on successive renders.
	 */
	private boolean animating = false;
	private Timer animationTimer;
	private static Image centerImage = null;
	private int mode = 0;
	private MapPanel panel = null;
	private MapPoint routeOrigin = null;
	/**
	 * Car direction in degrees; it becomes the map rotation when neither fixed nor following, and
	 * turns the sprite in modes 3 and 4.
	 */
	int carAngle = 0;
	/**
	 * Highlight rectangle handed to the renderer on the next render only; renderFrame clears it
	 * afterwards.
	 */
	BoundingBox pendingTask = null;

	public void setOrigin(MapPoint routeOrigin) {
		this.routeOrigin = routeOrigin;
	}

	public void setStartMarker(PoiMarker startMarker) {
		this.startMarker = startMarker;
	}

	public void setMarkers(PoiMarker pm1, PoiMarker pm2) {
		startMarker = pm1;
		endMarker = pm2;
	}

	public void clearMarkers() {
		startMarker = null;
		endMarker = null;
	}

	public MapView(Session context, Size size, MapPanel panel) {
		this.panel = panel;
		this.context = context;
		try {
			centerPoint = new IntPoint();
			loader = new PendingFlusher(this.context);

			buffer = Image.createImage(size.width, size.height);
			bufferGraphics = buffer.getGraphics();
			width = size.width;
			height = size.height;

			// 建立渲染图层
			resources = new ThemeStore();

			// 建立日夜模式图层
			resources.select("day");

			// 载入时加载瓦片地图
			this.tileLoader = new LayerRegistry(100 * 1024);

			// 将瓦片图层加入到MapData中
            this.tileLoader.register("china2004", AppState.path, this.mapName, this);

			// The camera is the layer registered just above under that name, styled with the day
			// theme selected on the store.
			this.mapCamera = this.tileLoader.lookup("china2004");
			this.mapCamera.setStyle(this.resources.get("day"));

			// 加载路线展示图层到MapData中
			this.overlay = new RouteOverlay();
            this.trafficLayer = new TrafficLayer(this.context.updates);

			this.mapCamera.addLayer(this.trafficLayer);
			this.mapCamera.addLayer(this.overlay);
			this.mapCamera.setSize(size.width, size.height);

			// Example: a 240x320 view gives a centre of (120,160) for the fixed view and a car
			// point of (120,240), a quarter of the height lower, used when the map turns with the
			// car.
			this.centerPoint.x = size.width / 2;
			this.centerPoint.y = size.height / 2;

			this.carScreenPoint = new IntPoint();
			this.carScreenPoint.x = size.width / 2;
			this.carScreenPoint.y = size.height / 2 + size.height / 4;

			if (carSprite == null) {
				// The image holds six equal-width frames side by side, so frame width is image
				// width / 6; the centred reference pixel lets rotation transforms turn the car in
				// place.
				Image img = Image.createImage("/car.png");
				carSprite = new Sprite(img, img.getWidth() / 6, img
						.getHeight());
				carSprite.setFrameSequence(new int[] { 0, 1, 2, 3, 4, 5 });
				carSprite.defineReferencePixel(carSprite.getWidth() / 2,
						carSprite.getHeight() / 2);
				carSprite.setFrame(0);
				// Hidden until setCarPosition receives a non-null position.
				carSprite.setVisible(false);
			}

			if (centerImage == null) {
				centerImage = Image.createImage("/center.png");
			}

			// 建立渲染器
			renderer = new MapRenderer();

		} catch (Exception ex) {
		}

	}

	/**
	 * Returns the value from before the call in both branches, because when b already matches
	 * followCar the current value is also the old one; refresh runs only on a real change.
	 */
	public boolean setFollowCar(boolean b) {
		if (b != followCar) {
			boolean c = followCar;
			followCar = b;

			refresh();

			return c;
		}

		return followCar;
	}

	/**
	 * Same contract as setFollowCar: returns the previous value and refreshes only when it
	 * changes.
	 */
	public boolean setFixedView(boolean b) {
		if (b != fixedView) {
			boolean c = fixedView;

			fixedView = b;
			refresh();

			return c;
		}

		return fixedView;
	}

	public void scrollBy(int relX, int relY) {
		// Brings the look-at point and rotation in line with the current mode before the bounds
		// test and the transform use them.
		applyCamera();
		
		MapPoint p = mapCamera.getCenter();
		
		// 超出地图范围时不再平移
		if (relX < 0 && p.x - mapCamera.getMapRect().getWidth() / 2 < Channel.MIN_X)
			return;
		
		if (relX > 0 && p.x + mapCamera.getMapRect().getWidth() / 2 > Channel.MAX_X)
			return;
		
		// Map y grows opposite to screen y, so dragging up (relY < 0) checks the top edge of the
		// visible rect against MAX_Y, and dragging down checks the bottom edge against MIN_Y.
		if (relY < 0 && p.y + mapCamera.getMapRect().getHeight() / 2 > Channel.MAX_Y)
			return;
		
		if (relY > 0 && p.y - mapCamera.getMapRect().getHeight() / 2 < Channel.MIN_Y)
			return;

		//先计算摇移地图中心点的屏幕坐标
		renderer.setupView(mapCamera.getMapRect(), mapCamera.getViewSize(), mapCamera
			.getLookAtPoint(), mapCamera.getScale(), mapCamera
			.getRotation(), mapCamera.getTilt());

		// After setupView this transform matches the camera, so lookAt + (relX, relY) converts to
		// the map point that becomes the new centre.
		MapTransform tr = renderer.getLayerManager();

		MapPoint p3 = new MapPoint();
		IntPoint p2 = mapCamera.getLookAtPoint();
		tr.transform(new IntPoint(p2.x + relX, p2.y + relY), p3);

		try {
			mapCamera.setCenter(p3.x, p3.y);
		} catch (CameraException ex) {
		}

		//摇移缓冲图像
		bufferGraphics.setClip(0, 0, width, height);
		// Anchor 20 is TOP|LEFT; copying by (-relX, -relY) moves the old pixels opposite to the
		// drag, and the strips left uncovered are filled with the theme colour below.
		bufferGraphics.copyArea(0, 0, width, height, -relX, -relY, 20);
		applyThemeColor();

		// Example: with width 240, height 320, relX 10 and relY 5, this fills the bottom 5 rows
		// across the full width and the rightmost 10 columns of the other 315 rows. Zero offsets
		// fall into the else branches and fill empty rectangles.
		if (relX > 0) {
			if (relY > 0) {
				bufferGraphics.fillRect(0, height - relY, width, relY);
				bufferGraphics.fillRect(width - relX, 0, relX, height - relY);
			} else {
				bufferGraphics.fillRect(0, 0, width, -relY);
				bufferGraphics.fillRect(width - relX, -relY, relX, height
					+ relY);
			}
		} else {
			if (relY > 0) {
				bufferGraphics.fillRect(0, 0, -relX, height);
				bufferGraphics.fillRect(-relX, height - relY, width + relX,
					relY);
			} else {
				bufferGraphics.fillRect(0, 0, width, -relY);
				bufferGraphics.fillRect(0, -relY, -relX, height + relY);
			}
		}
	}
	
   /**
    * mapStyle 0 follows AppState.getCurrentStyle(), where 1 gives the light colour and anything
    * else the dark one; 1 forces light, 2 forces dark, and any other value leaves the current
    * colour unchanged.
    */
   private void applyThemeColor() {
      if (AppState.mapStyle == 0) {
         if (AppState.getCurrentStyle() == 1) {
            bufferGraphics.setColor(0xf3f3fb);
         } else {
            bufferGraphics.setColor(0x565269);
         }
      } else if (AppState.mapStyle == 1) {
         bufferGraphics.setColor(0xf3f3fb);
      } else if (AppState.mapStyle == 2) {
         bufferGraphics.setColor(0x565269);
      }
   }

	/**
	 * Overwrites the whole buffer with the background colour and a black message 50 px above the
	 * bottom edge; paint() shows it only while rendered stays true, since otherwise it renders
	 * over it.
	 */
	public void drawLoadingScreen() {
		applyThemeColor();
		
		this.bufferGraphics.fillRect(0, 0, width, height);
		this.bufferGraphics.setColor(0);
		this.bufferGraphics.drawString("正在下载地图...", width / 2, height
				- 50, Graphics.HCENTER | Graphics.BOTTOM);
	}

	private void drawMarker(PoiMarker mk) {
		// Uses the transform left by the last render, so markers line up with the map drawn in the
		// same frame.
		MapTransform tr = renderer.getLayerManager();
		IntPoint p = new IntPoint();

		tr.transformPoint(new MapPoint(mk.getX(), mk.getY()), p);
		mk.paint(bufferGraphics, p.x, p.y, width, height, true);
	}

	private void drawRouteLine(PoiMarker pm1, PoiMarker pm2, int color,
			int lineStyle) {
		MapTransform tr = renderer.getLayerManager();
		IntPoint p1 = new IntPoint();

		tr.transformPoint(new MapPoint(pm1.getX(), pm1.getY()), p1);

		IntPoint p2 = new IntPoint();

		tr.transformPoint(new MapPoint(pm2.getX(), pm2.getY()), p2);

		// Colour and stroke style are saved and restored so later drawing on the shared buffer
		// graphics is unaffected.
		int c = bufferGraphics.getColor();
		int ls = bufferGraphics.getStrokeStyle();

		bufferGraphics.setColor(color);
		bufferGraphics.setStrokeStyle(lineStyle);
		bufferGraphics.drawLine(p1.x, p1.y, p2.x, p2.y);
		bufferGraphics.setColor(c);
		bufferGraphics.setStrokeStyle(ls);
	}

	private void drawCar() {
		if (!carSprite.isVisible())
			return;

		try {
			int oldframe = carSprite.getFrame();
			IntPoint p = new IntPoint();

			renderer.getLayerManager().transformPoint(carPosition, p);

			// MIN_VALUE marks the case where the frame is already chosen and no angle-based pick
			// is needed.
			int f = Integer.MIN_VALUE;

			// In modes 3 and 4 a followed car is drawn unrotated because the map itself turns to
			// heading; otherwise the angle is the car direction relative to the heading, and in
			// other modes only the negated heading. Adding 3600 keeps the % result non-negative
			// for sums down to -3600.
			if (panel.getMode() == 4 || panel.getMode() == 3) {
				if (followCar) {
					carSprite.setTransform(Sprite.TRANS_NONE);
					carSprite.setFrame(0);
				} else {
					f = (carAngle - heading + 3600) % 360;
				}
			} else {
				f = ((-heading) + 3600) % 360;
			}

			if (f != Integer.MIN_VALUE) {
				// The quarter-turn transform is chosen first, then f % 90 picks frame 0, 1 or 2
				// for the angle within it. Example: f=130 gives ROT90 and 40, so frame 1; f=170
				// gives ROT180 and 80, so frame 0.
				if (f >= 0 && f < 75)
					carSprite.setTransform(Sprite.TRANS_NONE);
				else if (f >= 75 && f < 165)
					carSprite.setTransform(Sprite.TRANS_ROT90);
				else if (f >= 165 && f < 255)
					carSprite.setTransform(Sprite.TRANS_ROT180);
				else if (f >= 255 && f < 345)
					carSprite.setTransform(Sprite.TRANS_ROT270);
				else if (f >= 345 && f < 360)
					carSprite.setTransform(Sprite.TRANS_NONE);

				f = f % 90;

				if (f >= 0 && f < 15)
					carSprite.setFrame(0);
				else if (f >= 15 && f < 45)
					carSprite.setFrame(1);
				else if (f >= 45 && f < 75)
					carSprite.setFrame(2);
				else if (f >= 75 && f < 90)
					carSprite.setFrame(0);
			}

			// oldframe was read before this render reset the frame to 0-2, so with animation on
			// the sprite alternates between a base frame and its +3 twin.
			if (animating && oldframe < 3)
				carSprite.setFrame(carSprite.getFrame() + 3);

			// setPosition places the top-left corner, so half the sprite size is subtracted to
			// centre it on the car's screen point.
			p.x = p.x - carSprite.getWidth() / 2;
			p.y = p.y - carSprite.getHeight() / 2;
			carSprite.setPosition(p.x, p.y);
			carSprite.paint(bufferGraphics);
		} catch (Exception ex) {
			return;
		}
	}

	public int getScale() {
		return mapCamera.getScale();
	}

	/**
	 * Traffic data is requested only when the new scale is within the traffic layer's range and
	 * the layer is shown; if setScale throws, that check is skipped.
	 */
	public void setScale(int i) {
		try {
			mapCamera.setScale(i);

			if (!TrafficLayer.isScaleOutOfRange(i)) {
				if (trafficLayer.isVisible()) {
                  this.context.updates.ensureLoaded();
				}
			}
		} catch (CameraException ex) {
		}
	}

	/**
	 * Only stored here; it takes effect through applyCamera and drawCar at the next refresh and
	 * render.
	 */
	public void setHeading(int i) {
		heading = i;

		if (!fixedView) {
		}
	}

	public boolean isFollowCar() {
		return followCar;
	}

	/**
	 * A null position hides the shared sprite but leaves carPosition holding its last coordinates.
	 */
	public void setCarPosition(MapPoint p) {
		if (p == null) {
			carSprite.setVisible(false);
		} else {
			carPosition.copyFrom(p);
			carSprite.setVisible(true);
		}
	}

	/**
	 * Renders at most once per invalidation; later paints just copy the buffer with the TOP|LEFT
	 * anchor.
	 */
	public void paint(Graphics g) {
		if (!this.rendered) {
			this.rendered = true;
			renderFrame();
		}

		g.drawImage(buffer, 0, 0, 20);
	}

	public int getRotation() {
		return mapCamera.getRotation();
	}

	/**
	 * Turns the camera by 15 degrees; applyCamera overwrites the rotation on the next refresh or
	 * scroll.
	 */
	public void zoomIn() {
		mapCamera.setRotation(mapCamera.getRotation() + 15);
	}

	public void zoomOut() {
		mapCamera.setRotation(mapCamera.getRotation() - 15);
	}

	public RouteOverlay getOverlay() {
		return overlay;
	}

	public TrafficLayer getTrafficLayer() {
		return trafficLayer;
	}

	/**
	 * Does nothing before the camera exists; otherwise it syncs the camera, marks the buffer stale
	 * and flushes the loader so the next paint renders afresh.
	 */
	public void refresh() {
		if (mapCamera != null) {
			applyCamera();
			rendered = false;

			if (loader != null) {
				loader.flush();
			}
		}
	}

	public void setCarAngle(int angle) {
		carAngle = angle;
	}

	/**
	 * Order matters: the camera is centred and rotated first, then its final rotation and tilt are
	 * copied into the renderer transform used by scrollBy, drawing and conversions. A fixed view
	 * keeps the look-at at mid-screen with rotation 0; otherwise it moves to the lower quarter and
	 * the map turns by heading when following, or by carAngle when not.
	 */
	private void applyCamera() {
		if (followCar) {
			try {
				mapCamera.setCenter(carPosition.x, carPosition.y);
			} catch (CameraException e) {
				e.printStackTrace();
			}
		}

		if (fixedView) {
			mapCamera.setLookAtPoint(centerPoint);
			mapCamera.setRotation(0);
		} else {
			if (followCar) {
				mapCamera.setLookAtPoint(carScreenPoint);
				mapCamera.setRotation(heading);
			} else {
				mapCamera.setLookAtPoint(carScreenPoint);
				mapCamera.setRotation(carAngle);
			}
		}

		MapTransform tr = renderer.getLayerManager();
		tr.setRotation(mapCamera.getRotation());
		tr.setTilt(mapCamera.getTilt());
	}

	public void setCenter(MapPoint center) {
		try {
			mapCamera.setCenter(center.x, center.y);
		} catch (CameraException e) {
			e.printStackTrace();
		}
	}

	public MapPoint getCenter() {
		return mapCamera.getCenter();
	}

	/**
	 * Draw order sets the stacking: map, start marker, car, end-marker image, then the
	 * start-to-end line on top.
	 */
	private void renderFrame() {
		Graphics g = null;

		g = buffer.getGraphics();
		
		renderer.setHighlightRect(pendingTask);

		try {
			lastRenderMillis = System.currentTimeMillis();
			renderer.render(mapCamera, g);
		} catch (Exception ex) {
		}
		
      // Cleared after one render, so a highlight shows for a single frame unless it is set again.
      pendingTask = null;

		if (startMarker != null) {
			drawMarker(startMarker);
		}

		if (carPosition != null) {
			drawCar();
		}

		if (endMarker != null) {
			MapTransform tr = renderer.getLayerManager();
			IntPoint p = new IntPoint();

			tr.transformPoint(new MapPoint(endMarker.getX(), endMarker
					.getY()), p);
			// The end marker is drawn as centerImage with its bottom centre on the point, not
			// through PoiMarker.paint.
			bufferGraphics.drawImage(centerImage, p.x, p.y,
					Graphics.HCENTER | Graphics.BOTTOM);

			if (startMarker != null) {
				// Black (0) line; stroke style 1 is Graphics.DOTTED.
				drawRouteLine(startMarker, endMarker, 0, 1);
			}
		}
	}

	/** Back to a plain map: no markers, no stops, not following the car. */
	public void reset() {
		clearMarkers();
		overlay.setStops(null);
		followCar = false;
		refresh();
	}

	/**
	 * Package-level access for helpers in this package; returns its argument.
	 */
	static boolean setRendered(MapView view, boolean rendered) {
		view.rendered = rendered;
		return rendered;
	}

	static PendingFlusher getLoader(MapView view) {
		return view.loader;
	}

	static Session getContext(MapView view) {
		return view.context;
	}

	/**
	 * Releases the references; afterwards refresh returns early because mapCamera is null, while
	 * paint, scrolling and conversions still need the released objects.
	 */
	public void dispose() {
		loader = null;
		buffer = null;
		bufferGraphics = null;
		resources = null;
		tileLoader = null;
		mapCamera = null;
		overlay = null;
		centerPoint = null;
		carScreenPoint = null;
		renderer = null;
	}

	/**
	 * Both conversions use the transform as left by the last render or applyCamera, so call them
	 * after a refresh when camera settings change.
	 */
	public void screenToGeo(IntPoint p, MapPoint geo) {
		renderer.getLayerManager().transform(p, geo);
	}

	public MapRenderer getRenderer() {
		return renderer;
	}

	public MapPoint getCarPosition() {
		return carPosition;
	}

	public void geoToScreen(MapPoint p, IntPoint p1) {
		renderer.getLayerManager().transformPoint(p, p1);
	}

	/**
	 * Only one timer runs at a time; it runs RefreshTask every 500 ms starting now, and animating
	 * switches on drawCar's alternating frames.
	 */
	public void startAnimation() {
		if (animationTimer == null) {
			animationTimer = new Timer();
			animationTimer.schedule(new RefreshTask(this), 0, 500);
			animating = true;
		}
	}

	public void stopAnimation() {
		if (animationTimer != null) {
			animationTimer.cancel();
			animationTimer = null;
			// Setting the shared sprite back to frame 0 leaves the +3 animation frames.
			carSprite.setFrame(0);
			animating = false;
		}
	}

	public void setPendingTask(BoundingBox task) {
		pendingTask = task;
	}
	
/**
 * Mode 1 selects camera mode 0; every other value selects camera mode 2.
 */
public void setMode(int mode) {
	this.mode = mode;
	mapCamera.setMode(mode == 1 ? 0 : 2);
}
}
