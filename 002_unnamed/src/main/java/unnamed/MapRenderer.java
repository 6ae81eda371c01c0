/*
 * Draws one map frame from a Channel onto a MIDP Graphics. render first derives the visible map
 * rectangle by inverse-mapping the four screen corners through the MapTransform, then checks the
 * inputs. renderFrame clamps that rectangle to the world extent, requests data for it, fills the
 * background and has each layer draw itself. Anything queued on the LayoutBoard is drawn after all
 * layers. Drawing happens between beginRender and endRender on the MapCanvas, which the finally
 * block pairs even when a layer throws.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MapRenderer {
	private Graphics graphics;

	private LayoutBoard commandQueue = null;

	public ItemListener listener = null;

	public MapTransform getLayerManager() {
		return layerManager;
	}

	private BoundingBox renderRect;

	private Rect screenRect;

	private MapCanvas renderHost;

	private MapTransform layerManager;

	private Bounds3 mapBounds;

	private Bounds3 viewBounds;

	private BoundingBox clipRect;

	private int mapLevel;

	private int mapHandle;

	private int zoomLevel;

	private int rotation;

	private int flags;

	private int sceneId;

	/**
	 * World extent in degrees times 100000: longitude -180 to 180, latitude -90 to 90.
	 */
	private BoundingBox maxExtent;

	public MapRenderer() {
		renderHost = null;
		commandQueue = new LayoutBoard();
		maxExtent = new BoundingBox();
		maxExtent.minLongitude = -18000000;
		maxExtent.maxLatitude = 90 * 100000;
		maxExtent.maxLongitude = 180 * 100000;
		maxExtent.minLatitude = -90 * 100000;
		clipRect = new BoundingBox();
		mapLevel = 0;
		mapHandle = 0;
		MapScale.setZoom(3799);
		// Creates the transform, shape renderer and MapCanvas that setupView and renderFrame rely
		// on, so it must run before any render.
		initComponents();
	}

	public void setupView(BoundingBox mapRect, Size vSize,
			IntPoint lookAtPoint, int level, int rotation, int flag) {
		screenRect = new Rect(0, 0, vSize.width, vSize.height);
		mapBounds = new Bounds3(mapRect.minLongitude, mapRect.maxLatitude,
				mapRect.maxLongitude, mapRect.minLatitude);
		viewBounds = new Bounds3(0, 0, vSize.width, vSize.height);
		zoomLevel = level;
		this.rotation = rotation;
		flags = flag;
		sceneId = 3799;
		IntPoint p1 = new IntPoint();
		IntPoint p2 = new IntPoint();
		IntPoint p3 = new IntPoint();
		IntPoint p4 = new IntPoint();
		p1.x = viewBounds.minX;
		p1.y = viewBounds.minY;
		p2.x = viewBounds.minX;
		p2.y = viewBounds.maxY;
		p3.x = viewBounds.maxX;
		p3.y = viewBounds.minY;
		p4.x = viewBounds.maxX;
		p4.y = viewBounds.maxY;
		// The transform is configured first because the corner points below are mapped back
		// through it.
		layerManager.setup(mapBounds, viewBounds, lookAtPoint, rotation,
				flag);
		layerManager.inverseMap(p1, p1);
		layerManager.inverseMap(p2, p2);
		layerManager.inverseMap(p3, p3);
		layerManager.inverseMap(p4, p4);
		// Under rotation the corners no longer line up with the axes, so the bounds take the min
		// and max over all four; in mapBounds, minY holds the larger latitude and maxY the
		// smaller.
		mapBounds.minX = Math.min(Math.min(p1.x, p2.x), Math.min(p3.x, p4.x));
		mapBounds.maxX = Math.max(Math.max(p1.x, p2.x), Math.max(p3.x, p4.x));
		mapBounds.maxY = Math.min(Math.min(p1.y, p2.y), Math.min(p3.y, p4.y));
		mapBounds.minY = Math.max(Math.max(p1.y, p2.y), Math.max(p3.y, p4.y));
		renderRect = new BoundingBox();
		renderRect.minLongitude = mapBounds.minX;
		renderRect.minLatitude = mapBounds.maxY;
		renderRect.maxLongitude = mapBounds.maxX;
		renderRect.maxLatitude = mapBounds.minY;
		renderHost.setViewport(renderRect, screenRect,
				zoomLevel, flag > 0);
	}

	BoundingBox highlightRect = null;

	public void setHighlightRect(BoundingBox groundHighlightRect) {
		highlightRect = groundHighlightRect;
	}

	/**
	 * Throws DataFormatException when g is null, when the view size or the derived map rect is
	 * empty, or when the channel has no style manager; otherwise returns renderFrame's 0.
	 */
	public int render(Channel rd, Graphics g) throws DataFormatException {
		if (g == null) {
			throw new DataFormatException("Graphics for render is NULL....");
		}
		graphics = g;
		setupView(rd.getMapRect(), rd.getViewSize(), rd
				.getLookAtPoint(), rd.getScale(), rd.getRotation(), rd.getTilt());
		checkRenderInputs(rd);
		int flag = renderFrame(rd, rd.getStyleManager(),
				renderRect, rd.getViewSize());
		return flag;
	}

	private int renderFrame(Channel rd, StyleArchive sm, BoundingBox mapRect,
			Size canvasSize) throws DataFormatException {
		if (renderHost == null) {
			throw new DataFormatException("the display of Render is NULL...");
		}
		ShapeRenderer pg = renderHost.getRenderer();
		MapScale.setZoom(rd.getScale());
		MapScale.setMapStyle(zoomLevel);
		clampRect(mapRect);
		renderHost.beginRender();
		try {
			
			// In mode 1 the level, handle and clip box from the previous frame are reused; other
			// modes recompute them from the current view.
			if (rd.getMode() != 1) {
					mapHandle = MapScale.getZoomLevel(zoomLevel);
					mapLevel = MapScale.getPrecision(mapHandle);
				clipRect.minLongitude = mapBounds.minX;
				clipRect.maxLongitude = mapBounds.maxX;
				clipRect.minLatitude = mapBounds.maxY;
				clipRect.maxLatitude = mapBounds.minY;
			}
			try {
				// The two requests differ only in the fourth argument, 1 then 0; the highlight box
				// is requested with the last argument true. A failed request is only printed, and
				// drawing carries on.
				rd.requestData(clipRect, false,
						mapLevel, 1, null, false);
				rd.requestData(clipRect, false,
						mapLevel, 0, null, false);

				if (highlightRect != null) {
					rd.requestData(highlightRect, false, mapLevel,
							1, null, true);

				}
			} catch (Exception mex) {
				mex.printStackTrace();
			}
			pg.setGraphics(graphics);
			
			// A grayed channel always gets a fixed fill colour; otherwise the channel's colour is
			// used unless it is -1, which selects a fixed default.
			if (!rd.isGrayed()) {
				if (rd.getBackgroundColor() != -1) {
					pg.applyColor(rd.getBackgroundColor());
				} else {
					pg.applyColor(15987707);
				}
				pg.fillRectangle(screenRect);
			} else {
				pg.applyColor(12632256);
				pg.fillRectangle(screenRect);
			}
			
			if (rd != null) {
				commandQueue.setListener(sm);
				Rect clipRect = null;
				// Mode 2 keeps the queue out of a 55-pixel band at the top and at the bottom, e.g.
				// a 320-high screen leaves rows 55 to 264.
				if (rd.getMode() == 2) {
					clipRect = new Rect(screenRect.left,
							screenRect.top + 55,
							screenRect.width, screenRect.height - 110);
				} else {
					clipRect = screenRect;
				}
				commandQueue.setBounds(clipRect);
				commandQueue.resetBuffer();
				if (listener != null) {
					listener.onAdded(new ServiceContext(
							renderHost, rd, null));
				}
				MapLayer o;
				// The layer at the highest index is drawn first and lower-index layers paint over
				// it; type 3 and unknown types draw nothing.
				for (int i = rd.layers.size() - 1; i >= 0; i--) {
					o = (MapLayer) rd.layers.elementAt(i);

					switch (o.getLayerType()) {
					case 1:
						((VectorLayer) o).render(this, sm,
								commandQueue, renderHost,
								mapHandle, o.priority);
						break;
					case 2:
						((RenderOptions) o).render(rd, sm,
								commandQueue, renderHost, mapHandle);
						break;
					case 3:
						break;
					case 4:
						RouteOverlay rLayer=(RouteOverlay) o;
						rLayer.paint(renderHost);
						break;
					case 5:
						((TrafficLayer) o).drawTiles(renderHost);
						break;
					default:
						break;
					}
				}
				commandQueue.render(pg);
			}

		} finally {
			renderHost.endRender();
		}
		pg.reset();
		rd.finishRender();
		return 0;
	}

	private void initComponents() {
		layerManager = new MapTransform();
		ShapeRenderer pg = new ShapeRenderer();
		renderHost = new MapCanvas(this);
		renderHost.setTransform(layerManager);
		renderHost.setShapeRenderer(pg);
	}

	private void checkRenderInputs(Channel rd) throws DataFormatException {
		if (NumUtil.isZeroSize(rd.getViewSize())) {
			throw new DataFormatException("the ViewSize of Render is Empty...");
		} else if (NumUtil.isZeroRect(renderRect)) {
			throw new DataFormatException("this MapRect of Render is Empty...");
		} else if (rd.getStyleManager() == null) {
			throw new DataFormatException(
					"the styleManager of Render is NULL...");
		}
	}

	/**
	 * Shifts rc back inside maxExtent edge by edge. Its width or height is kept when the opposite
	 * edge has room, and that edge is capped otherwise; the four gaps are measured once, before
	 * any change. Example: minLongitude -18000500 and maxLongitude -17990000 give dl = -500, so
	 * the box moves to -18000000 and -17989500.
	 */
	private void clampRect(BoundingBox rc) {
		long dl = rc.minLongitude - maxExtent.minLongitude;
		long dt = maxExtent.maxLatitude - rc.maxLatitude;
		long dr = maxExtent.maxLongitude - rc.maxLongitude;
		long db = rc.minLatitude - maxExtent.minLatitude;
		if (dl < 0) {
			rc.minLongitude = (int) (rc.minLongitude - dl);
			if (dr > 0) {
				rc.maxLongitude = (int) (rc.maxLongitude - dl);
				if (rc.maxLongitude > maxExtent.maxLongitude) {
					rc.maxLongitude = maxExtent.maxLongitude;
				}
			}
		}
		if (dt < 0) {
			rc.maxLatitude = (int) (rc.maxLatitude + dt);
			if (db > 0) {
				rc.minLatitude = (int) (rc.minLatitude + dt);
				if (rc.minLatitude < maxExtent.minLatitude) {
					rc.minLatitude = maxExtent.minLatitude;
				}
			}
		}
		if (dr < 0) {
			rc.maxLongitude = (int) (rc.maxLongitude + dr);
			if (dl > 0) {
				rc.minLongitude = (int) (rc.minLongitude + dr);
				if (rc.minLongitude < maxExtent.minLongitude) {
					rc.minLongitude = maxExtent.minLongitude;
				}
			}
		}
		if (db < 0) {
			rc.minLatitude = (int) (rc.minLatitude - db);
			if (dt > 0) {
				rc.maxLatitude = (int) (rc.maxLatitude - db);
				if (rc.maxLatitude > maxExtent.maxLatitude) {
					rc.maxLatitude = maxExtent.maxLatitude;
				}
			}
		}
	}
}
