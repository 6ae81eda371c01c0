/*
 * Walks the elements of one target layer through the runs of a TileRequest, keeping only element
 * ids between minValue and maxValue inclusive. rewind loads the first run that has a matching
 * element. advance steps the entry pointer by 4 bytes and loads later runs once the current one is
 * used up. current decodes the entry at elementHeader into an ElementRun with its text, kind and
 * map points. load parses a run's payload header and fills the shared ElementCursor, so request
 * must be set and rewind called before advance or current.
 */
package unnamed;

public class Drawable {
	TileRequest request; // (请求)
	short targetId; // (目标id)
	/**
	 * minValue and maxValue bound the element ids that load counts; ids outside the range are
	 * skipped at the start and end of the layer.
	 */
	int minValue; // (元素范围min)
	int maxValue; // (元素范围max)
	/**
	 * Added to the tile level before origin and coordShift are computed, and passed to repackBlock
	 * when a payload carries flag 2.
	 */
	int shift; // (移位数)
	ElementCursor state; // (迭代器状态)
	
	Drawable()
	{
		this.request = null;
		this.targetId = 0;
		this.minValue = 0;
		this.maxValue = 0;
		this.shift = 0;
		this.state = new ElementCursor();
	}
	
	public void close() {
    if (request != null) {
        request.close();
        request.clear();
        request = null;
    }
    if (state != null) {
    	state = null;
    }
	}
	
	public boolean isAtEnd() {
		return this.state.data == null;
	}
	
	void load(CachedTile header) {
		//标记位2：按移位数重新打包数据
		if (header.payload != null && (header.state & 2) != 0) {
			// Clearing flag 2 first means a later load of the same run does not repack again; the
			// owner's memoryUsed is adjusted by the size difference.
			header.state &= ~2;
			byte[] repacked = BlockCodec.repackBlock(header.payload, 0, header.size, this.shift);
			int length = repacked.length;
			header.payload = repacked;
			this.request.owner.memoryUsed += length - header.size;
			header.size = length;
		}
        //无element
		if (null == header.payload || 0 == header.payload.length) {
        	this.state.elementCount = 0;
        	this.state.elementIndex = 0;
        	return;
        }
        
        //取附加属性
        int layerCount = (header.payload[0]) & 0xff;
        int layerMask = (header.payload[1]) & 0xff;
        int offset = 2;
        int base2 = offset;
		//在attrIndexArray中命中
        int layerIndex;
		for(layerIndex=0;layerIndex<layerCount;layerIndex++)
		{
			int hit = BlockCodec.readShortLE(header.payload, base2 + layerIndex*2);
			if (hit == this.targetId) break;
		}
		//命中失败
		if (layerCount == layerIndex) {
        	this.state.elementCount = 0;
        	this.state.elementIndex = 0;
        	return;
        }
		//取命中层属性：元素偏移+元素数
		int base = base2 + layerCount*2;
		int layerOffset = BlockCodec.readShortLE(header.payload, base + layerIndex * 2*2 );
		int layerLength = BlockCodec.readShortLE(header.payload, base + (layerIndex * 2 + 1)*2 );
		//图层元素数为0，不含数据
		if (layerLength == 0)
		{
        	this.state.elementCount = 0;
        	this.state.elementIndex = 0;
        	return;
		}
		//element_index
		base = offset + layerCount*6;
		this.state.indexBase = base;
		int eleIdxPos = base + layerMask*2;
		int eleIdxCount = BlockCodec.readShortLE(header.payload, eleIdxPos);
		eleIdxPos += 2;
		
		int dataBase = eleIdxPos + layerOffset * 4;
		this.state.recordBase = eleIdxPos + eleIdxCount * 4;
		this.state.data = header.payload;
		
		//计算可读元素范围
		int begin, end;
		// Each entry is 4 bytes, a record offset short and then the element id short; the end scan
		// relies on ids rising within the layer.
		for(begin=0;begin<layerLength;begin++) {
			int eleId = BlockCodec.readShortLE(header.payload, dataBase + begin*4 + 2);
			if (eleId >= this.minValue && eleId <= this.maxValue)
				break;
		}
		if (begin < layerLength) {
			this.state.elementHeader = dataBase + begin*4;
			int eleId = BlockCodec.readShortLE(header.payload, dataBase + (layerLength - 1)*4 + 2);
			if (this.maxValue >= eleId) end = layerLength;
			else {
			for(end=begin+1;end<layerLength;end++) {
				eleId = BlockCodec.readShortLE(header.payload, dataBase + end*4 + 2);
				if (eleId > this.maxValue)
					break;
			}
			}
			this.state.elementCount = end - begin;
		} else {
			this.state.elementCount = 0;
		}
		//初始状态
		this.state.elementIndex = 0;

    	MiniBlock decode = BlockCodec.unpack(header.id);
    	int x = decode.x;
    	int y = decode.y;
    	int level = decode.level;
    	level += this.shift;
    	this.state.origin.x = x<<level;
    	this.state.origin.y = y<<level;
    	this.state.level = (byte) decode.level;
    	
    	// level is the tile level plus shift: 9 gives shift 1, 10 gives 2 only when flags bit 0x02
    	// is clear, 14 gives 2, and other levels give 0.
    	if ((level < 10) && (level > 8)) {
    		this.state.coordShift = (byte)(level - 8);
    	} else if ((level == 10) && (0 == (header.flags&0x02))) {
    		this.state.coordShift = (byte)(level - 8);
    	} else if (level > 12) {
    		this.state.coordShift = (byte)(level - 12);
    	} else {
    		this.state.coordShift = 0;
    	}
	}
	
	//tile.seekfirst
	public void rewind() {
    TileRequest request = this.request;
	// With no runs this returns without touching the cursor; otherwise runs with no matching
	// element are skipped until one matches or all are used.
	if (0 < request.runCount) {
		this.state.runIndex = 0;
		load(request.runs[0]);
		while(0 == this.state.elementCount) {
			this.state.runIndex++;
			if (this.state.runIndex == request.runCount) {
				this.state.reset();
				break;
			}
			load(request.runs[this.state.runIndex]);
		}
	}
}
	
	//元素eleId自增
	public void advance() {
		// The loop loads following runs until one has elements; past the last run the cursor is
		// reset.
		this.state.elementIndex++;
		this.state.elementHeader += 4;
		while(this.state.elementIndex == this.state.elementCount) {
			TileRequest request = this.request;
			this.state.runIndex++;
			if (this.state.runIndex == request.runCount) {
				this.state.reset();
				break;
			}
			load(request.runs[this.state.runIndex]);
		}
	}
	
	//读取当前元素的名称、类型和坐标
	public ElementRun current() {
	    ElementRun ret_element;
	    
		ret_element = new ElementRun();
		ret_element.text = new String();
	    byte[] data = state.data;
		// The record's first byte holds the name length in its low 6 bits, 0x80 for names stored
		// as one-byte indexes into the character table at indexBase, and 0x40 for a single point.
		int offset = BlockCodec.readShortLE(data, state.elementHeader) + state.recordBase;
	    int nameSize = (data[offset++] & 0xff);
	    int WorE = (nameSize&0x80);
	    int attrCnt = (nameSize&0x40);
	    nameSize &= 0x3f;
	    if (WorE!=0) {
	    	//名称为字符表索引
		    for(byte i = 0;i<nameSize;i++) {
			    int nameCode = (data[offset++] & 0xff);
			    char name = (char)BlockCodec.readShortLE(data, state.indexBase + nameCode*2);
			    ret_element.text = new StringBuffer().append(ret_element.text).append(name).toString();
		    }
		    // One header byte plus an even number of index bytes is odd, so one padding byte keeps
		    // the next field on an even offset.
		    if ((nameSize&1)==0) offset++;
	    } else {
		    offset++;
		    for(byte i = 0;i<nameSize;i++) {
			    char name = (char)BlockCodec.readShortLE(data, offset);
			    ret_element.text = new StringBuffer().append(ret_element.text).append(name).toString();
			    offset += 2;
		    }
	    }
	    if (0==attrCnt) {
		    // offset is not advanced here, so this type byte is also the first byte of the first
		    // part header.
		    ret_element.kind = (byte) (data[offset] & 3); //低两位为类型
	    } else {
	    	ret_element.kind = 1;
	    	ret_element.point = new MapPoint();
	    	ret_element.point.x=BlockCodec.readShortLE(data, offset);
	    	ret_element.point.y=BlockCodec.readShortLE(data, offset+2);
	    }

	    if (0==attrCnt) {
		    int partCnt = 0;
		    WorE = offset;
		    int totalPoints = 0;
		    //统计分段数
		    while(true) {
		    	// Part header: 2 bytes with the point count in byte 1 plus the high byte's top 5
		    	// bits, and 0x04 as the deferred flag; a count of 0 ends the list.
		    	int pointCnt = (data[offset+1] & 0xff) | (((data[offset] & 0xff)>>>3)<<8);
		    	if (0 == pointCnt) break;
		    	totalPoints += pointCnt;
		    	offset += 2;
		    	offset += pointCnt*2*2;
			    // For kind 0 each part ends with a bitmap of one bit per point, rounded up to
			    // even: 10 points give 2 bytes, 17 points give 4.
			    if (ret_element.kind==0) offset += ((pointCnt-1)/8+1+1)&(~1);
		    	partCnt++;
		    }
		    ret_element.runs = new TileRun[partCnt];
		    // The second pass re-reads from the saved start now that the number of parts is known.
		    int readPos = WorE;
		    int partIndex = 0;
		    while(true) {
		    	int pointCnt = (data[readPos+1] & 0xff) | (((data[readPos] & 0xff)>>>3)<<8);
		    	if (0 == pointCnt) break;
				TileRun m = new TileRun();
				ret_element.runs[partIndex] = m;
				m.deferred = ((data[readPos] & 4) != 0);
				readPos += 2;
				m.points = new MapPoint[pointCnt];
				m.length = pointCnt;
				for(int i=0;i<pointCnt;i++) {
					m.points[i] = new MapPoint();
					// Points are stored relative to the tile origin and scaled by coordShift.
					m.points[i].x = state.origin.x + (BlockCodec.readShortLE(data, readPos)<<state.coordShift);
					readPos+=2;
					m.points[i].y = state.origin.y + (BlockCodec.readShortLE(data, readPos)<<state.coordShift);
					readPos+=2;
				}
				if (0==ret_element.kind) {
					int size = (((pointCnt-1)/8+1)+1)&(~1);
					m.extra = new byte[size];
					System.arraycopy(data, readPos, m.extra, 0, size);
					readPos+=size;
				} else {
					m.extra = null;
				}
				partIndex++;
		    }
	    } else {
	    	ret_element.point.x = state.origin.x + (ret_element.point.x<<state.coordShift);
	    	ret_element.point.y = state.origin.y + (ret_element.point.y<<state.coordShift);
	    }
	    // Kind 0 is reported to callers as 3.
	    if (0==ret_element.kind) ret_element.kind = 3;
	    return ret_element;
	    }
}
