/*
 * Keeps an in-memory cache of map tiles keyed by packed id, with per-level counts, memory
 * accounting, ageing and eviction. Construction reads a header that gives the data bounds, the
 * zoom range, the pixel shift and the style sections; a second form copies those from an earlier
 * source instead of loading them. fetchTiles turns a bounding box into a grid of tile ids and
 * takes each tile from the cache (or a coarser cached tile covering it), the keyed store or the
 * downloader. Missing tiles, plus an optional ring of neighbours sorted by distance, are sent as
 * HTTP requests. Responses reach onResponse, are decoded and parsed into tiles and stored, and the
 * map view is refreshed.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

public class TileSource implements LoadCallback {
    private String label = null;

    private short lastZoom;
    /**
     * Raised by every fetchTiles call. While it is non-zero, evictTiles removes only tiles whose
     * lockCount is zero.
     */
    short lockDepth;
    /**
     * Sum of payload size plus 20 for each cached tile; compared against memoryLimit to trigger
     * eviction.
     */
    int memoryUsed;
    private int memoryLimit;
    private short maxLevel;
    private short minLevel;
    /**
     * Cached tiles per level (0 to 18), read by touchTile to skip levels with nothing cached and
     * by evictTiles to recompute min and max level.
     */
    private short[] levelCounts;
    /**
     * Per level, the cached tiles with flag bit 1 set that were not added as deltas. Only these
     * can cover a tile two or more levels below them.
     */
    private short[] levelPinnedCounts;
    private Vector tiles;
    /**
     * Maps Long tile id to CachedTile. tiles holds the same entries, in a list that evictTiles can
     * sort.
     */
    private Hashtable tileMap;
    private BoundingBox lastView;
    /**
     * width is the extra shift added to a level to get the tile side in coordinate units. left and
     * top are the lowest and highest level accepted, and style is the data bounds.
     */
    protected LayoutInfo header;

    private String baseUrl;
    private int urlMode;
    private boolean rawMode = false;
    private TileSpec config;
    private KeyedStore storage;

    private MapView callback = null;

    public TileSource(String url, TileSpec cfg, String label, MapView mv) {
        this.callback = mv;
        this.label = label;
        this.initialize(url, cfg);
    }

    public TileSource(String url, TileSpec cfg, String label, MapView mv, TileSource tileSrc) {
        this.callback = mv;
        this.label = label;
        if(tileSrc != null) {
            this.initialize(url, cfg, tileSrc);
            return;
        }
        this.initialize(url, cfg);
    }

    private void initialize(String url, TileSpec cfg) {
        // Sets up empty caches, a default header, and the store chosen by config.flags, then loads
        // the header through loadInitial.
        if(url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("/")) {
            this.urlMode = 1;
        }
        else {
            this.urlMode = 2;
        }
        this.baseUrl = url;
        this.config = cfg;
        levelCounts = new short[19];
        levelPinnedCounts = new short[19];
        this.sections = null;
        this.sectionCount = 0;
        this.tiles = new Vector();
        tileMap = new Hashtable(389);
        this.minLevel = Short.MAX_VALUE;
        this.maxLevel = -1;
        this.memoryLimit = this.config.offset;
        this.memoryUsed = 0;
        this.lastView = new BoundingBox();
        this.header = new LayoutInfo();
        this.header.style = new BoundingBox();
        this.header.width = 7;
        this.header.left = 0;
        this.header.top = 18;
        this.lockDepth = 0;
        this.lastZoom = (short)-1;
        if(this.config.flags == 1) {
            this.storage = NavMapFile.getInstance();
        }
        else {
            this.storage = PoiMapIndex.getInstance();
        }
        this.loadInitial();
    }

    /**
     * Same setup as the other initialize, but the sections and header values are taken from tsOld
     * and nothing is loaded.
     */
    private void initialize(String url, TileSpec cfg, TileSource tsOld) {
        if(url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("/")) {
            this.urlMode = 1;
        }
        else {
            this.urlMode = 2;
        }
        this.baseUrl = url;
        this.config = cfg;
        levelCounts = new short[19];
        levelPinnedCounts = new short[19];
        this.sections = tsOld.sections;
        this.sectionCount = tsOld.sectionCount;
        this.tiles = new Vector();
        tileMap = new Hashtable(389);
        this.minLevel = Short.MAX_VALUE;
        this.maxLevel = -1;
        this.memoryLimit = this.config.offset;
        this.memoryUsed = 0;
        this.lastView = new BoundingBox();
        this.header = new LayoutInfo();
        this.header.style = new BoundingBox();
        this.header.width = 7;
        this.header.left = 0;
        this.header.top = 18;
        this.lockDepth = 0;
        this.lastZoom = (short)-1;
        if(this.config.flags == 1) {
            this.storage = NavMapFile.getInstance();
        }
        else {
            this.storage = PoiMapIndex.getInstance();
        }
        this.header.width = tsOld.header.width;
        this.header.style.minLongitude = tsOld.header.style.minLongitude;
        this.header.style.maxLatitude = tsOld.header.style.maxLatitude;
        this.header.style.maxLongitude = tsOld.header.style.maxLongitude;
        this.header.style.minLatitude = tsOld.header.style.minLatitude;
        this.header.left = tsOld.header.left;
        this.header.top = tsOld.header.top;
    }

    boolean touchTile(long id, TileRequest req) {
        // The level sits in the top byte of the id. i starts at the tile's own level and moves up
        // toward maxLevel, one coarser level per k.
        int i = (int)(id >>> 56);
        int j = i;
        byte[] r = null;
        CachedTile q = null;
        // Look for the tile itself or, one level at a time, a cached tile covering it
        for(int k = 0; i <= (int)this.maxLevel; ++i, ++k) {
            long x = id;
            // At k of 0 or 1, any cached tile on the level can match. From k of 2 on, only pinned
            // tiles count, and empty levels are skipped without a lookup.
            if(k <= 1 ? 0 != this.levelCounts[i] : 0 != this.levelPinnedCounts[i]) {
                if(0 != k) {
                    MiniBlock p = BlockCodec.unpack(x);
                    p.level = i;
                    // Shifting by k maps the tile to the one covering it k levels up. For example,
                    // x 12 and y 7 at k = 1 become x 6 and y 3, and at k = 2 they become x 3 and y
                    // 1.
                    p.x >>>= k;
                    p.y >>>= k;
                    x = BlockCodec.pack(p.x, p.y, p.level);
                    r = null;
                }
                if((q = (CachedTile)this.tileMap.get(Long.valueOf(x))) != null) {
                    if(k <= 1 || (q.flags & 1) != 0) {
                        if(req != null) {
                            int l;
                            if(k != 0) {
                                for(l = 0; l < req.runCount; ++l) {
                                    // A coarser tile can cover several requested tiles, so it is
                                    // recorded in req.runs only once.
                                    if(req.runs[l] == q) return true;
                                }
                            }
                            req.runs[req.runCount++] = q;
                            // Touching sets bit 30 of the timestamp and clears the low 16 bits,
                            // marking the tile as recently used for ageTiles and evictTiles.
                            q.timestamp |= 1073741824;
                            q.timestamp &= -65536;
                            // addTile leaves a new tile with one lock and state bit 1 set. The
                            // first request to touch it takes over that lock by clearing the bit;
                            // later requests each add a lock.
                            if(0 == (q.state & 1)) {
                                ++q.lockCount;
                            }
                            else {
                                q.state &= -2;
                            }
                        }
                        return true;
                    }
                    q = null;
                }
            }
        }
        return false;
    }

    private void loadInitial() {
        // Reads the header from the store under pak0, or from the bundled resource /0 if the store
        // has none. Any exception leaves the default header in place.
        try {
            if(this.urlMode == 1) {
                byte[] data = this.storage.load("pak0");
                if(data == null) {
                    data = StreamUtil.readAll(this.getClass().getResourceAsStream("/0"));
                }
                if(data != null) {
                    this.parseData(data, data.length, false);
                }
            }
        }
        catch(Exception e) {
        }
    }

    private boolean readHeader(TileSpec cfg, byte[] blk, int offset, int len) {
        // memoryLimit is reset even when len is 0 and nothing else is parsed. The method always
        // returns true.
        this.memoryLimit = cfg.offset;
        int cur = offset;
        if(len != 0) {
            // Layout: the byte at offset 4 is width. Four little-endian ints at 36 to 48 give
            // minLongitude, maxLatitude, maxLongitude and minLatitude. Bytes 52 and 53 are the
            // lowest and highest level, and a short at 54 gives the section count.
            cur += 4;
            this.header.width = blk[cur];
            cur += 32;
            this.header.style.minLongitude = BlockCodec.readIntLE(blk, cur);
            cur += 4;
            this.header.style.maxLatitude = BlockCodec.readIntLE(blk, cur);
            cur += 4;
            this.header.style.maxLongitude = BlockCodec.readIntLE(blk, cur);
            cur += 4;
            this.header.style.minLatitude = BlockCodec.readIntLE(blk, cur);
            cur += 4;
            this.header.left = blk[cur++];
            this.header.top = blk[cur++];
            this.sectionCount = (short)BlockCodec.readShortLE(blk, cur);
            cur += 2;
            // The sections array is reused when it is large enough, so it can be longer than
            // sectionCount.
            if(this.sections == null || this.sections.length < this.sectionCount) {
                this.sections = new Section[this.sectionCount];
            }
            for(int i = 0; i < this.sectionCount; ++i) {
                this.sections[i] = new Section();
                // Per section: a name length in UTF-16 units, the name, four bytes (level, flags,
                // kind, enabled), then a rule count followed by 12-byte rules.
                int namelen = BlockCodec.readShortLE(blk, cur);
                cur += 2;
                this.sections[i].name = BlockCodec.readUtf16(blk, cur, namelen);
                cur += namelen * 2;
                this.sections[i].index = (short)i;
                this.sections[i].level = blk[cur++];
                this.sections[i].flags = blk[cur++];
                this.sections[i].kind = blk[cur++];
                this.sections[i].enabled = blk[cur++] > 0;
                int ncount = BlockCodec.readShortLE(blk, cur);
                cur += 2;
                this.sections[i].boundsCount = (short)ncount;
                this.sections[i].bounds = new StyleRule[ncount];
                for(int j = 0; j < ncount; ++j) {
                    this.sections[i].bounds[j] = new StyleRule();
                    int l = BlockCodec.readShortLE(blk, cur);
                    cur += 2;
                    int t = BlockCodec.readShortLE(blk, cur);
                    cur += 2;
                    this.sections[i].bounds[j].classMin = l;
                    this.sections[i].bounds[j].classMax = t;
                    int r = BlockCodec.readIntLE(blk, cur);
                    cur += 4;
                    this.sections[i].bounds[j].shapeStyle = r;
                    int b = BlockCodec.readIntLE(blk, cur);
                    // A label style equal to the shape style is stored as 0.
                    if(b == r) {
                        b = 0;
                    }
                    cur += 4;
                    this.sections[i].bounds[j].labelStyle = b;
                }
            }
        }
        return true;
    }

    private void requestTiles(Object callback, BoundingBox aoi, int zoomLevel, long[] ids, int cached, int available) {
        HttpRequest q;
        if (this.urlMode == 1) {
            int maxSize = 5120;
            int i = ids.length;
            long curSize = 0;
            int limit = BlockCodec.max(i, BlockCodec.min(8, available));
            // One GET request per id. The id is converted to NumUtil's packing, its 8 bytes are
            // passed through xorTransform, and the result is sent as the pos header. Responses
            // come back through onResponse on this object.
            for (int j = 0; j < limit; ++j) {
                MiniBlock block = BlockCodec.unpack(ids[j]);
                long id = NumUtil.packLong(block.x, block.y, block.level);
                q = new HttpRequest(GlobalState.path, GlobalState.host, GlobalState.port, "GET");
                q.addExtraHeader("type", "0");
                byte[] data = BlockCodec.longToBytes(id);
                StreamUtil.xorTransform(data, 0, data.length);
                q.addExtraHeader("pos", String.valueOf(BlockCodec.bytesToLong(data)));
                q.addExtraHeader("poscnt", "1");
                q.addExtraHeader("BigEndian", "1");
                if(this.config.flags == 0) {
                    q.addExtraHeader("", "2");
                    q.setPriority((byte)0);
                }
                q.setListener(this);
                ResourceRegistry.getInstance().register(q);
            }
        }
    }

    private void storeTile(byte[] data, long id) {
        try {
            // The key is the decimal form of the id, the same string fetchTiles builds when it
            // looks tiles up in storage.
            String key = new String(String.valueOf(id).getBytes("utf-8"));
            this.storage.save(key, data);
        }
        catch(UnsupportedEncodingException e) {
        }
    }

    private void addTile(byte[] src, int off, int len, boolean deflated, boolean delta) {
        // Eviction runs before the record is parsed, so it happens even when the record is then
        // rejected for its level.
        if(this.memoryUsed > this.memoryLimit) {
            this.evictTiles();
        }
        int cur = off;
        // Record layout: a flag byte, varints for level, x and y, then a byte that says whether a
        // payload follows. readVarint returns the value in row and the byte count in col.
        byte flags = src[cur++];
        PosTriple pos = new PosTriple();
        pos = BlockCodec.readVarint(src, cur);
        int zoom = pos.row;
        cur += pos.col;
        pos = BlockCodec.readVarint(src, cur);
        int x = pos.row;
        cur += pos.col;
        pos = BlockCodec.readVarint(src, cur);
        int y = pos.row;
        cur += pos.col;
        long tileId = BlockCodec.pack(x, y, zoom);
        // Tiles outside the header's level range are dropped before anything is cached or counted.
        if(zoom > this.header.top || zoom < this.header.left) {
            return;
        }
        // Delta tiles above level 2 lose their flags, so they are never pinned.
        if(delta && zoom > 2) {
            flags = 0;
        }
        CachedTile q = new CachedTile();
        this.tileMap.put(Long.valueOf(tileId), q);
        int fetch = src[cur++] & 255;
        if(fetch != 0) {
            if(deflated) {
                // Deflated data is rebuilt with repackBlock. Otherwise the whole record, header
                // bytes included, is copied and state bit 2 is set.
                q.payload = BlockCodec.repackBlock(src, off, len, this.header.width);
                q.size = q.payload.length;
            }
            else {
                q.payload = new byte[len];
                q.size = len;
                System.arraycopy(src, off, q.payload, 0, len);
                q.state |= 2;
            }
        }
        else {
            q.payload = null;
        }
        // Starts at bit 28, below the bit 30 that touchTile sets, and carries one lock with state
        // bit 1 until the first touchTile takes the lock over.
        q.timestamp = 0x10000000;
        q.flags = flags;
        ++q.lockCount;
        q.state |= 1;
        q.id = tileId;
        ++this.levelCounts[zoom];
        if((q.flags & 1) != 0 && !delta) {
            ++this.levelPinnedCounts[zoom];
        }
        if(this.maxLevel < zoom) {
            this.maxLevel = (short)zoom;
        }
        if(this.minLevel > zoom) {
            this.minLevel = (short)zoom;
        }
        // Each tile costs its payload size plus 20. A 1000-byte tile adds 1020 to memoryUsed.
        this.memoryUsed += q.size + 20;
        this.tiles.addElement(q);
    }

    private void evictTiles() {
        TimestampComparator ct = new TimestampComparator();
        // Sorted with TimestampComparator, then walked from the end of the list, removing every
        // tile that is not protected by a lock.
        BlockCodec.quickSort(this.tiles, this.tiles.size(), ct);
        boolean h = false;
        for(int i = this.tiles.size() - 1; i >= 0; i--) {
            CachedTile q = (CachedTile) this.tiles.elementAt(i);
            if(this.lockDepth == 0 || q.lockCount == 0) {
                this.tiles.removeElementAt(i);
                if(q.payload != null) {
                    q.payload = null;
                    h = true;
                }
                this.memoryUsed -= q.size + 20;
                long t = q.timestamp;
                int lv = (int)(q.id >>> 56);
                --this.levelCounts[lv];
                if(this.levelPinnedCounts[lv] > 0 && (q.flags & 1) != 0) {
                    --this.levelPinnedCounts[lv];
                }
                this.tileMap.remove(Long.valueOf(q.id));
                // The stop check is made only once some evicted tile has had a payload. A tile
                // with a timestamp below 4194304 (never touched, or aged down) keeps eviction
                // going until use drops below three quarters of the limit, for example 300000 with
                // a limit of 400000. Any other tile stops it as soon as use is below the limit.
                if(h) {
                    if(t < 4194304) {
                        if(this.memoryUsed < this.memoryLimit * 3 / 4) break;
                        continue;
                    }
                    if(this.memoryUsed < this.memoryLimit) break;
                }
            }
        }
        int lv;
        // Recomputes the level range from the counts. If every level is empty, minLevel becomes 19
        // and maxLevel -1, so touchTile's loop does not run.
        for(lv = 0; lv <= 18 && this.levelCounts[lv] == 0; ++lv) {
        }
        this.minLevel = (short)lv;
        for(lv = 18; lv >= 0 && this.levelCounts[lv] == 0; --lv) {
        }
        this.maxLevel = (short)lv;
    }

    public synchronized void ageTiles() {
        for(int i = 0; i < this.tiles.size(); i++) {
            CachedTile q = (CachedTile) this.tiles.elementAt(i);
            // Timestamps above 65536 are halved with the low 16 bits cleared, so a freshly touched
            // 0x40000000 becomes 0x20000000. Smaller positive values count down by one.
            if(q.timestamp > 65536) {
                q.timestamp >>= 1;
                q.timestamp &= -65536;
            }
            else if(q.timestamp > 0) {
                --q.timestamp;
            }
        }
        if(this.memoryUsed > this.memoryLimit) {
            this.evictTiles();
        }
    }

    public TileRequest fetchTiles(BoundingBox aoi, boolean prefetch, int l, Object callback, boolean recordOnly) {
        return this.fetchTiles(aoi, prefetch, l, callback, true, recordOnly);
    }

    public synchronized TileRequest fetchTiles(BoundingBox aoi, boolean prefetch, int l, Object callback, boolean cache, boolean recordOnly) {
        int k = 0;
        BoundingBox live = new BoundingBox();
        // The view is clipped to the data bounds. ok is false when they do not overlap, and then
        // the grid is empty and the result is marked empty.
        boolean ok = BlockCodec.intersect(live, aoi, this.header.style);
        aoi = live;
        if(l < this.header.left) {
            l = this.header.left;
        }
        if(l > this.header.top) {
            l = this.header.top;
        }
        // A tile spans 2^j units. With level 10 and width 7, j is 17, so longitudes 300000 to
        // 600000 give columns 300000>>17 = 2 to 599999>>17 = 4. The -1 keeps an exact right edge
        // out of the next column.
        int j = l + this.header.width;
        int x1 = aoi.minLongitude >> j;
        int x2 = aoi.maxLongitude - 1 >> j;
        int y1 = aoi.minLatitude >> j;
        int y2 = aoi.maxLatitude - 1 >> j;
        int z = 0;
        if(ok) {
            z = (x2 - x1 + 1) * (y2 - y1 + 1);
        }
        TileRequest d = new TileRequest();
        d.owner = this;
        d.allocate(z);
        d.filled = true;
        ++this.lockDepth;
        d.bounds = aoi;
        for(int y = y1; ok && y <= y2; ++y) {
            for(int x = x1; x <= x2; ++x) {
                long tileId = BlockCodec.pack(x, y, l);
                // recordOnly returns null as soon as any tile is found in the cache or the store.
                // Otherwise it only lists the ids and fetches nothing.
                if(recordOnly) {
                    if(this.tileMap.containsKey(Long.valueOf(tileId))) { --this.lockDepth; return null; }
                    long id = NumUtil.packLong(x, y, l);
                    if(this.storage.load(String.valueOf(id)) != null) { --this.lockDepth; return null; }
                    if(d.idCount == 0) {
                        d.grow(z);
                    }
                    d.ids[d.idCount++] = tileId;
                    continue;
                }
                // Each tile is tried in turn: the cache or a coarser tile covering it, then the
                // keyed store, then the downloader. The downloader is skipped whenever the system
                // store holds update_pak0. Tiles still missing go into d.ids.
                if(this.touchTile(tileId, d)) continue;
                long id = NumUtil.packLong(x, y, l);
                byte[] data = this.storage.load(String.valueOf(id));
                if(data != null) {
                    this.addTile(data, 0, data.length, false, false);
                    this.touchTile(tileId, d);
                }
                else {
                    Payload blk = null;
                    if(SystemStore.getInstance().load("update_pak0") == null) {
                        blk = Downloader.getInstance().download(new PackedCoords(id));
                    }
                    if(blk != null) {
                        this.addTile(blk.getData(), 0, blk.getData().length, false, true);
                        this.touchTile(tileId, d);
                    }
                    else {
                        if(d.idCount == 0) {
                            d.grow(z);
                        }
                        d.ids[d.idCount++] = tileId;
                    }
                }
            }
        }
        k = 0;
        if(d.idCount > 0) {
            Vector m = new Vector();
            for(int p = 0; p < d.idCount; ++p) {
                m.addElement(Long.valueOf(d.ids[p]));
            }
            if(prefetch) {
                // Queue the ring of neighbouring tiles, ordered by distance from the focus point
                Vector<Integer> n = new Vector<Integer>();
                for(int p = 0; p < d.idCount; ++p) {
                    n.addElement(Integer.valueOf(0));
                }
                int x3 = x1 - 1;
                int x4 = x2 + 1;
                int y3 = y1 - 1;
                int y4 = y2 + 1;
                // The ring is one tile wide and clamped at 0 on the low side only.
                if(x3 < 0) {
                    x3 = 0;
                }
                if(x4 < 0) {
                    x4 = 0;
                }
                if(y3 < 0) {
                    y3 = 0;
                }
                if(y4 < 0) {
                    y4 = 0;
                }
                MapPoint pt = new MapPoint();
                // Shift binds looser than +, so this is (x1+x2+1) << (j-1), the grid centre in
                // coordinate units. Columns 2 to 4 with j 17 give 7 << 16 = 458752.
                pt.x = x1 + x2 + 1 << j - 1;
                pt.y = y1 + y2 + 1 << j - 1;
                // At the same level as the last call, the focus moves to the ring row or column on
                // the side the view centre moved toward, so tiles ahead of the motion score
                // lowest.
                if(this.lastZoom == l) {
                    // Shift the focus towards the direction the view moved
                    MapPoint pt1 = new MapPoint();
                    MapPoint pt2 = new MapPoint();
                    pt1.x = (aoi.maxLongitude + aoi.minLongitude) / 2;
                    pt1.y = (aoi.maxLatitude + aoi.minLatitude) / 2;
                    pt2.x = (this.lastView.maxLongitude + this.lastView.minLongitude) / 2;
                    pt2.y = (this.lastView.maxLatitude + this.lastView.minLatitude) / 2;
                    int dx = pt1.x - pt2.x;
                    int dy = pt1.y - pt2.y;
                    if(dx > 0) {
                        pt.x = (x4 << j) + (1 << j - 1);
                    }
                    else if(dx < 0) {
                        pt.x = (x3 << j) + (1 << j - 1);
                    }
                    if(dy > 0) {
                        pt.y = (y4 << j) + (1 << j - 1);
                    }
                    else if(dy < 0) {
                        pt.y = (y3 << j) + (1 << j - 1);
                    }
                }
                for(int y5 = y3; y5 <= y4; ++y5) {
                    for(int x5 = x3; x5 <= x4; ++x5) {
                        if(y5 < y1 || y5 > y2 || x5 < x1 || x5 > x2) {
                            long tileId1 = BlockCodec.pack(x5, y5, l);
                            // Manhattan distance from the ring tile's centre to the focus. Ring
                            // tiles already covered by the cache are not queued.
                            int sc = BlockCodec.abs((x5 << j) + (1 << j - 1) - pt.x) + BlockCodec.abs((y5 << j) + (1 << j - 1) - pt.y);
                            if(!this.touchTile(tileId1, null)) {
                                int i2;
                                // Starts at the last zero-score entry and stops at the first score
                                // larger than sc, so ties keep the order they were found in.
                                for(i2 = d.idCount - 1; i2 < n.size() && sc >= n.elementAt(i2).intValue(); ++i2) {
                                }
                                if(i2 < n.size()) {
                                    m.insertElementAt(Long.valueOf(tileId1), i2);
                                    n.insertElementAt(Integer.valueOf(sc), i2);
                                    continue;
                                }
                                m.addElement(Long.valueOf(tileId1));
                                n.addElement(Integer.valueOf(sc));
                            }
                        }
                    }
                }
            }
            long[] ids = new long[m.size()];
            for(int p = 0; p < m.size(); ++p) {
                ids[p] = ((Long)m.elementAt(p)).longValue();
            }
            // Requests go out only when cache is true. The convenience overload always passes
            // true.
            if(cache) {
                this.requestTiles(callback, aoi, l, ids, d.idCount, m.size());
            }
        }
        else {
            d.empty = true;
        }
        // k is always 0 here. lastZoom and lastView feed the direction check on the next call.
        d.status = k;
        this.lastZoom = (short)l;
        this.lastView = aoi;
        return d;
    }

    public LayoutInfo getHeader() {
        return this.header;
    }

    public int getSectionCount() {
        return this.sectionCount;
    }

    public Section getSection(int idx) {
        return this.sections[idx];
    }

    private Section[] sections;
    private short sectionCount;


    private void parseData(byte[] data, int length, boolean pk) {
        // Packed data skips a 28-byte prefix. Either way the whole block is stored under id 0.
        if(pk) {
            this.readHeader(this.config, data, 28, length - 28);
        }
        else {
            this.readHeader(this.config, data, 0, length);
        }
        this.storeTile(data, 0);
    }

    private synchronized void parseTiles(byte[] data, int length, boolean pk) {
        int off = 0;
        int cur = 0;
        int zone = 0;
        // Skips a 12-byte prefix, reads an int entry count, then entries of an 8-byte id, a 4-byte
        // size and that many bytes. Parsing stops early when fewer than 12 bytes remain or an
        // entry's size runs past the end.
        if(length >= 16) {
            cur += 12;
            int len = length - 12;
            int count = NumUtil.readInt(data, cur);
            cur += 4;
            len -= 4;
            // Each entry: 8-byte tile id, 4-byte size, then the tile bytes
            for(int i = 0; i < count && len >= 12; ++i) {
                long tid = NumUtil.readLong(data, cur);
                cur += 8;
                len -= 8;
                MiniBlock pos = NumUtil.unpack(tid);
                int cnt = NumUtil.readInt(data, cur);
                cur += 4;
                len -= 4;
                if(len < cnt) break;
                byte[] scope = new byte[cnt];
                System.arraycopy(data, cur, scope, 0, cnt);
                MiniBlock p2 = BlockCodec.unpack(0);
                // An entry at the same x and y as id 0 is parsed as a new header. Any other entry
                // becomes a tile, and is also written to the store unless pk is set.
                if(p2.x == pos.x && p2.y == pos.y) {
                    this.readHeader(this.config, scope, 0, cnt);
                    this.storeTile(scope, tid);
                    cur += cnt;
                }
                else {
                    this.addTile(scope, 0, scope.length, false, pk);
                    if(!pk) {
                        this.storeTile(scope, tid);
                    }
                    cur += cnt;
                    zone += cnt;
                }
                len -= cnt;
                scope = null;
            }
        }
    }

    public void onDone() {
    }

    public void onError(int code, String message) {
        // Any failed request clears every resource registered with ResourceRegistry.
        ResourceRegistry.getInstance().clear();
    }

    public void onResponse(byte[] d, String id) {
        try {
            // rawMode data is a header block. Otherwise the bytes are decoded in place with
            // xorTransform and parsed as a tile batch.
            if(this.rawMode) {
                this.parseData(d, d.length, false);
            }
            else {
                StreamUtil.xorTransform(d, 0, d.length);
                this.parseTiles(d, d.length, false);
            }
            synchronized(this) {
                // Wakes a thread waiting on this source, then asks the map view to redraw.
                // Exceptions while parsing skip both.
                this.notify();
            }
            this.callback.refresh();
        }
        catch(Exception e) {
        }
    }
}
