/*
 * Map layer that draws a route. It paints a polyline through the stops with start, end and stop
 * icons, then the route line at a detail chosen by map scale, then numbered crossing markers and
 * start/end markers for passed nodes. The setters only store arrays and vectors; paint reads all
 * of them on each call, and tempPoint is reused as scratch for every screen conversion.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 绘制起点终点之间的路线
 *
 */
public class RouteOverlay extends MapLayer {
	/** 路线坐标 */
	private MapPoint[] detailRoute, overviewRoute;

	/**
	 * 途经点在地图上的坐标
	 */
	private MapPoint[] stopPoints;

	/** 当前选中的途经点位置 */
	private int selectedIndex = -1;

	/** 经过路线点标记 */
	public Vector passedNodes;
	public RecordHeader[] crossNodes = null;
	private Image bgImage; // 背景
	private Image busImage; // 站点背景图片
	private Image crossImage; // 路口编号
	private Sprite startEndSprite; // 起点终点图片sprite
	/**
	 * 记录会用到中间值的临时点Point
	 */
	public IntPoint tempPoint = new IntPoint();

	/**
	 * 交通信息提示
	 */
	private PlaceInfo trafficHint;

	public MapPoint[] getOverviewRoute() {
		return overviewRoute;
	}

	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}

	/**
	 * 设置途经点
	 * 
	 * @param stops
	 *            起点 终点信息
	 */
	public void setStops(PoiMarker[] stops) {
		if (stops == null) {
			this.stops = null;
			this.stopPoints = null;
		} else {
			this.stops = stops;
			stopPoints = new MapPoint[stops.length];
			for (int i = 0; i < stops.length; i++) {
				stopPoints[i] = new MapPoint(stops[i].getX(), stops[i].getY());
			}
		}
		selectedIndex = -1;
	}

	/**
	 * Sets layerType to 4 and loads the marker images at once.
	 */
	public RouteOverlay() {
		layerType = 4;

		loadImages();

	}

	/**
	 * 加载路口图片
	 */
	private void loadImages() {
		try {
			// 创建背景
			if (bgImage == null) {
				bgImage = Image.createImage("/cross_bg_small.png");
			}
			// 数字
			if (crossImage == null)
				crossImage = Image.createImage("/cross_small.png");
			// 站点图片
			if (busImage == null)
				busImage = Image.createImage("/busstation.png");
			if (this.startEndSprite == null) {
				Image temp = Image.createImage("/startend.png");
				this.startEndSprite = new Sprite(temp, temp.getWidth() / 2, temp.getHeight());
				startEndSprite.setFrameSequence(new int[] { 0, 1 });
				startEndSprite.defineReferencePixel(0, 0);
				startEndSprite.setFrame(0);
				startEndSprite.setVisible(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置需要绘制路线的节点数据
	 *
	 * @param nodes
	 *            路线坐标
	 */
	public void setPassedNodes(Vector nodes) {
		this.passedNodes = nodes;
	}

	public void setRoutes(MapPoint[] detail, MapPoint[] overview) {
		this.detailRoute = detail;
		this.overviewRoute = overview;
	}

	/**
	 * Draws nothing and returns 0 when hidden; otherwise draws stops, route, crossings, then
	 * passed-node markers, and returns 0 as well.
	 */
	public int paint(MapCanvas canvas) {
		if (!visible) {
			return 0;
		}
		ShapeRenderer renderer = canvas.getRenderer();

		MapTransform transform = canvas.getTransform();

		
		// 添加途经点
		if (stops != null) {
			renderer.setColorAndStyle(4, getRouteColor());
			// draw line

			canvas.drawPolyline(stopPoints, stopPoints.length, true);

			// 画图标
			String str;
			// Stop icons appear only below scale 1000000, and only for stops with a non-empty
			// label.
			if (canvas.getScale() < 1000000) {

				for (int i = stops.length - 1; i >= 0; i--) {
					str = stops[i].getLabel();
					if ((str != null) && (!"".equalsIgnoreCase(str))) {
						transform.transformPoint(stopPoints[i], tempPoint);
						
						Sprite temp = new Sprite(busImage,busImage.getWidth()/2, busImage.getHeight());
						// First stop uses start frame 0, last stop end frame 1, middle stops the
						// bus-station sprite with frame 1 when selected.
						if (i == 0) {
							tempPoint.y -= this.startEndSprite.getHeight() / 2;
							tempPoint.x -= 2;
							renderer.drawSprite(startEndSprite, tempPoint, 0);
						} else if (i == stops.length - 1) {
							tempPoint.y -= this.startEndSprite.getHeight() / 2;
							tempPoint.x -= 2;
							renderer.drawSprite(startEndSprite, tempPoint, 1);
						} else {
							tempPoint.x -= temp.getWidth()/2;
							int frame = (selectedIndex == i ? 1 : 0);
							// 被选中，使用第二幅图片

							renderer.drawSprite(temp, tempPoint, frame);
						}

					}
				}
			}
		}

		// The two stroke settings differ only in the second argument: 2 when navigation is
		// simulated, 0 otherwise.
		if (NavigationController.getInstance().isSimulated()) {
			renderer.setStrokeParams(0xc600ff, 2, 4, null);
		} else {
			renderer.setStrokeParams(0xc600ff, 0, 4, null);
		}
		transform = canvas.getTransform();

		// Above scale 5000000 only the overview route is drawn and crossings are skipped; at
		// exactly 5000000 or below, the detail route and crossing markers are drawn.
		if (canvas.getScale() > 5000000) {

			if (overviewRoute != null) {
				canvas.drawPolyline(overviewRoute, overviewRoute.length, true);
			}

		} else {
			if (detailRoute != null) {
				canvas.drawPolyline(detailRoute, detailRoute.length, true);
			}
			
			// 画方块
			if (crossNodes != null) {
				try {
					MapPoint node;
					for (int i = 0; i < crossNodes.length; i++) {

						node = crossNodes[i].location;
						// 最后一个节点编号为0时不画
						if (node != null && (i != crossNodes.length - 1 || crossNodes[i].flags != 0)
								&& MapCanvas.isInView(node, canvas.getBounds())) {
							transform.transformPoint(node, tempPoint);
							
							Sprite temp = new Sprite(bgImage, bgImage.getWidth()/2, bgImage.getHeight());

							// The crossing image holds 19 equal-width frames, and the node's flags
							// pick which number is shown.
							Sprite crossSprite = new Sprite(crossImage, crossImage.getWidth()/19, crossImage.getHeight());
							crossSprite.setFrameSequence(new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,11,12,13,14,15,16,17,18});
							
								tempPoint.y -= temp.getHeight() / 2;
								// Background frame is 1 by default; with a traffic hint, only the
								// crossing whose index equals colorIndex gets frame 0.
								int frame=1;
								if(trafficHint!=null){									
								  frame=i!=trafficHint.colorIndex?1:0;
								}
								renderer.drawSprite(temp, tempPoint, frame);
								// 小数字
								renderer.drawSprite(crossSprite, tempPoint, crossNodes[i].flags);
							
						}

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		// 绘制经过点的起点终点标记
		if (crossNodes != null && passedNodes != null && passedNodes.size() >= 2) {

			MapPoint node;
			for (int i = 0; i < passedNodes.size(); i++) {
				node = ((PositionHolder) passedNodes.elementAt(i)).location;
				if (MapCanvas.isInView(node,
						canvas.getBounds()) == false) {
					continue;
				}
				transform.transformPoint(node, tempPoint);

				tempPoint.y -= this.startEndSprite.getHeight() / 2;
				tempPoint.x -= 2;
				renderer.drawSprite(this.startEndSprite, tempPoint, i);
			}
		}
		return 0;
	}

	/**
	 * 获取路线终点
	 */
	public MapPoint getLastPoint() {
		// Returns the last passed node's location only when at least two are present; otherwise
		// null.
		if (passedNodes != null && passedNodes.size() >= 2) {
			return ((PositionHolder) passedNodes.lastElement()).location;
		} else
			return null;
	}

	public void setTrafficHint(PlaceInfo hint) {
		this.trafficHint = hint;
	}

	/**
	 * 设置路口节点
	 */
	public void setBusNodes(RecordHeader[] nodes) {
		this.crossNodes = nodes;
	}

	private PoiMarker[] stops;// 表示起点, 终点(点标记)

	/** Whether the route is drawn. */
	private boolean visible = true;

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Gives 669578 for map style 1, or for style 0 when the current style is 1; every other case
	 * gives 65227.
	 */
	private int getRouteColor() {
		if (GlobalState.mapStyle == 0) {
			if (GlobalState.getCurrentStyle() == 1) {
				return 669578;
			} else
				return 65227;
		} else if (GlobalState.mapStyle == 1) {
			return 669578;
		} else {
			return 65227;
		}
	}
}
