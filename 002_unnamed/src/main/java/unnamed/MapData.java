/*
 * Decodes a binary map response into arrays of points, segments, zones, roads, nodes and signs.
 * They are read in that fixed order from one DataInputStream after a header. Both point arrays get
 * two extra slots, which are filled after the nodes are read with positions from the first and
 * second node, so each list is bracketed by its endpoints. The segment list is then closed off so
 * that its last entry ends at the final point. Any read or decoding failure makes parse return
 * null rather than a partly filled object.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class MapData {
	public ReadResult[] nodes;

	public boolean loaded;

	public RecordHeader[] segments;

	public RecordReader[] roads;

	public StreamHeader[] signs;

	public MapPoint[] points;

	public MapPoint[] reversePoints;

	public Zone[] zones;

	private MapData() {
	}

	/**
	 * Rejects a count larger than the number of unread bytes, so a corrupt length fails before a
	 * huge array is made; a negative count fails at allocation, which parse also turns into null.
	 */
	private static int readCount(DataInputStream dis) throws IOException {
		int count = dis.readInt();
		if (count > dis.available()) {
			throw new IOException("count exceeds remaining data: " + count);
		}
		return count;
	}

	public ResponseHeader header;

	public static MapData parse(byte d1[]) {
		MapData d = new MapData();
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(d1));
		d.loaded = false;
		d.header = new ResponseHeader();
		d.header.readFrom(dis);
		try {
			int pointc = readCount(dis);
			d.points = new MapPoint[pointc + 2];
			for (int i = 0; i < pointc; i++) {
				d.points[i + 1] = new MapPoint();
				d.points[i + 1].readFrom(dis);
			}
			int pointc1 = readCount(dis);
			d.reversePoints = new MapPoint[pointc1 + 2];
			for (int i = 0; i < pointc1; i++) {
				d.reversePoints[i + 1] = new MapPoint();
				d.reversePoints[i + 1].readFrom(dis);
			}
			int pointsC = readCount(dis);
			Vector v1 = new Vector(pointsC);
			Vector v2 = null;
			for (int i = 0; i < pointsC; i++) {
				v2 = null;
				RecordHeader st = new RecordHeader();
				st.read(dis);
				// Records with an offset of 3 or less are still read, to keep the stream in step,
				// but they are dropped.
				if (st.offset > 3) {
					v1.addElement(st);
				}
			}

			d.segments = new RecordHeader[v1.size()];
			v1.copyInto(d.segments);
			int zonec = readCount(dis);
			d.zones = new Zone[zonec];
			for (int i = 0; i < zonec; i++) {
				d.zones[i] = new Zone();
				d.zones[i].read(dis);
			}

			int routeC = readCount(dis);
			d.roads = new RecordReader[routeC];
			for (int i = 0; i < routeC; i++) {
				d.roads[i] = new RecordReader();
				d.roads[i].readFrom(dis);
			}

			int nodesc = readCount(dis);
			d.nodes = new ReadResult[nodesc];
			for (int i = 0; i < nodesc; i++) {
				d.nodes[i] = new ReadResult();
				d.nodes[i].read(dis);
			}

			// Needs at least two nodes; with fewer an index error is thrown and parse returns
			// null.
			d.points[0] = new MapPoint(d.nodes[0].header);
			d.points[d.points.length - 1] = new MapPoint(
					d.nodes[1].header);
			d.reversePoints[0] = new MapPoint(d.points[0]);
			d.reversePoints[d.reversePoints.length - 1] = new MapPoint(
					d.nodes[1].header);
			int signc = readCount(dis);
			d.signs = new StreamHeader[signc];
			for (int i = 0; i < signc; i++) {
				d.signs[i] = new StreamHeader();
				d.signs[i].read(dis);
			}

			// make sure the last segment ends at the final point
			if (d.segments != null) {
				RecordHeader st = null;
				if (d.segments.length >= 1){
					st = d.segments[d.segments.length - 1];
				}
				// A last segment with flags 0 already ends the route, so it is only pinned to the
				// final point; otherwise a closing fragment with flags 0 is appended.
				if (st != null && st.flags == 0) {
					st.location = d.points[d.points.length - 1];
				} else {
					RecordHeader fragment = new RecordHeader();
					fragment.flags = 0;
					fragment.key = new SortKey();
					if (d.segments.length >= 1) {
						st = d.segments[d.segments.length - 1];
						// The fragment covers what lies past the last segment's offset, e.g. size
						// 500 and offset 320 give 180.
						fragment.size = st.size - st.offset;
						fragment.key = RouteGuidance.advance(d.points, st.offset, st.key.sortIndex, st.key.sortWeight);
					} else {
						fragment.key.sortIndex = 0;
						fragment.size = d.header.count;
						fragment.key.sortIndex = 0;
						fragment.key.sortWeight = 0.0f;
					}
					fragment.offset = fragment.size;
					fragment.location = d.points[d.points.length - 1];
					RecordHeader temp[] = new RecordHeader[d.segments.length + 1];
					for (int i = 0; i < d.segments.length; i++){
						temp[i] = d.segments[i];
					}
					temp[d.segments.length] = fragment;
					d.segments = temp;
				}
			}
			d.loaded = true;
			return d;
		} catch (IOException ex) {
			return null;
		} catch (Exception ex) {
			return null;
		}
	}
}
