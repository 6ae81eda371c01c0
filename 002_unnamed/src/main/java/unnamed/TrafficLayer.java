/*
 * Draws traffic-coloured road polylines from tile byte arrays held in the source's tile table. The
 * map scale picks a tile level, and tiles are fetched under string keys built from level, series
 * digit ("0" or "1") and index. Drawing takes two passes over the same tiles: a wide light outline
 * for every road first, then a coloured line on top. Each road's colour comes from one nibble of
 * the byte at its style code in source.getData(); series "0" uses the high nibble and series "1"
 * the low nibble.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Road network layer drawn from tile data
 * 
 */
public class TrafficLayer extends MapLayer {
	private TileIndex source = null;
	private Hashtable tiles = null;
	
	/**
	 * Static, so setVisible on any instance turns drawing on or off for every TrafficLayer.
	 */
	private static boolean visible = false;
	
	public TrafficLayer( TileIndex source ){
		super();
		layerType = 5;
		this.source = source;	
		this.tiles = this.source.getTiles();
	}
	
	public static boolean isVisible(){
		return visible;
	}

	public void setVisible(boolean isVisible){
		visible = isVisible;
		
	}
	
	/**
	 * Valid range is above 10000 up to 600000 inclusive; for example 10000 is out of range and
	 * 600000 is in range.
	 */
	public static boolean isScaleOutOfRange(int scale){
		
		if( scale > 10000 && scale <= 600000){
			return false;
		}
		else{
			return true;
		}
	}	
	
	/**
	 * Draws the road tiles that fall into the canvas bounds
	 * @param spotPane
	 * @return always 0
	 */
	public int drawTiles( MapCanvas spotPane )
	{
		if( !visible ){
			return 0;
		}
		
		if(source.getData() == null){
			return 0;
		}
		
		// Scale bands map to tile levels 9 down to 5. A scale outside 10000 to 600000 leaves level
		// 0, so keys become "00i" and "01i".
		int scale = spotPane.getScale();
		int currTileType = 0;
		
		if( scale > 10000 && scale <= 30000){
			currTileType = 9;
		}else if( scale > 30000 && scale <= 80000){
			currTileType = 8;
		}else if( scale > 80000 && scale <= 250000 ){
			currTileType = 7;
		}else if( scale > 250000 && scale <= 400000 ){
		    currTileType = 6;			
		}else if( scale > 400000 && scale <= 600000){
			currTileType = 5;
		}
		
		byte[] tileData = null;
		String keyStr = null;
		
		// For level 8 and i=3 the keys are "803" then "813". The loop stops at the first missing
		// key in either series, so a missing "1" tile also ends the "0" series at the next index.
		for(int i = 0; ; i++){
			keyStr = String.valueOf(currTileType)+ "0" + String.valueOf(i);
			
			tileData = (byte[])tiles.get(keyStr);
			
			if(tileData!=null){
				drawTile( tileData, spotPane, true, true );
			}else{
				break;
			}
			
			keyStr = String.valueOf(currTileType)+ "1" + String.valueOf(i);
			tileData = (byte[])tiles.get(keyStr);
			
			if(tileData!=null){
				drawTile( tileData, spotPane, false, true );
			}else{
				break;
			}
		}
		
		// Second pass over the same keys in colour mode; running it after all outlines keeps
		// coloured lines above every outline.
		for(int i = 0; ; i++){
			keyStr = String.valueOf(currTileType)+ "0" + String.valueOf(i);
			
			tileData = (byte[])tiles.get(keyStr);
			
			if(tileData!=null){
				drawTile( tileData, spotPane, true, false );
			}else{
				break;
			}
			
			keyStr = String.valueOf(currTileType)+ "1" + String.valueOf(i);
			tileData = (byte[])tiles.get(keyStr);
			
			if(tileData!=null){
				drawTile( tileData, spotPane, false, false );
			}else{
				break;
			}
		}
		
		return 0;
		
	}

	private void drawTile( byte[] tileData, MapCanvas spotPane, boolean useHighNibble, boolean isOutline ){
		
		int roadCount = 0;
		
		int pos = 0;
		// Tile header: 2-byte serial, type byte, shift level, 2-byte road count, 2-byte length,
		// then four 4-byte bounds. A further 16 bytes are skipped below, so road records start at
		// offset 40.
		int serial = (tileData[pos++]<<8) & 0xFF00 | (tileData[pos++]&0xFF);
		byte type = tileData[pos++];
		byte ThicknessLevel = tileData[pos++];
		roadCount = (tileData[pos ++] << 8) & 0xFF00 | (tileData[pos ++] & 0xFF);
		int bufLength = (tileData[pos ++] << 8) & 0xFF00 | (tileData[pos ++] & 0xFF);
		
		// tile_area
		BoundingBox tileArea = new BoundingBox();
		tileArea.minLongitude = NumUtil.readInt( tileData, pos );
		pos += 4;
		tileArea.maxLatitude = NumUtil.readInt( tileData, pos );
		pos += 4;
		tileArea.maxLongitude = NumUtil.readInt( tileData, pos );
		pos += 4;
		tileArea.minLatitude = NumUtil.readInt( tileData, pos );
		pos += 4;
		// Tiles whose bounds miss the canvas bounds are skipped before any road is read.
		if( !MapCanvas.intersects(tileArea, spotPane.getBounds()) ) return;
		
		byte[] modes = source.getData();
		
		int[] coord = new int[4];
		int x2, y2;
		// Canvas bounds shifted to the tile origin, ordered like coord (min lon, max lat, max lon,
		// min lat), so they compare directly with the relative road boxes.
		int[] view = new int[] {
				spotPane.getBounds().minLongitude - tileArea.minLongitude,	spotPane.getBounds().maxLatitude - tileArea.minLatitude,
				spotPane.getBounds().maxLongitude - tileArea.minLongitude,	spotPane.getBounds().minLatitude - tileArea.minLatitude };
		
		pos += 16; // skip bbox of tile
		
		for( int j = 0; j < roadCount; ++j ) {
			
			// Each road record is 12 bytes. The style's high byte is not masked, so a set top bit
			// gives a negative code, which later falls to the default colour.
			int styleCode = (tileData[pos++]<<8) | (tileData[pos++]&0xFF);
			byte singleFlag = tileData[pos++];
			byte attrs = (byte) (singleFlag & 0x01);
			// The point-block offset is 15 bits: the flag's upper 7 bits, then the next byte. For
			// example, flag 0x05 and byte 0x10 give attrs 1 and offset (2<<8)|0x10 = 528.
			int uPos = ((singleFlag & 0xFF)>>>1) << 8;
			uPos = uPos | (tileData[pos ++ ] & 0xFF);
			
			// bbox
			coord[0] = NumUtil.readShort( tileData, pos );
			pos += 2; // min longitude
			
			coord[1] = NumUtil.readShort( tileData, pos );
			pos += 2; // max latitude
			
			coord[2] = NumUtil.readShort( tileData, pos );
			pos += 2; // max longitude
			
			coord[3] = NumUtil.readShort( tileData, pos );
			pos += 2; // min latitude
			
			// Roads whose box lies wholly above, below, left or right of the view are skipped.
			if( coord[1]<view[3] || coord[3]>view[1] ||
				coord[2]<view[0] || coord[0]>view[2]	)
			{
				// 路段所在范围不与屏幕范围相交,不绘制
				continue;
			}
			
			// uPos indexes absolutely into tileData: a point-count byte, then x and y bytes per
			// point, plus an extra byte when attrs is 1.
			int count = tileData[uPos ++] & 0xFF;
			MapPoint[] points = new MapPoint[count];
			
			for( int k = 0 ;  k < count ; ++k )
			{
				x2 = tileData[uPos ++] & 0xFF;
				y2 = tileData[uPos ++] & 0xFF;
				if( attrs == 0x01 ) {
					byte b = tileData[uPos ++];
					// The extra byte adds 4 high bits to each value, making them 12-bit. For
					// example x 0x34, y 0x12 and b 0x5A give x 0xA34 and y 0x512.
					x2 = ( b & 0x0F ) << 8 | x2;
					y2 = ( b & 0xF0 ) >>> 4 << 8 | y2;
				}
				
				// The relative value is shifted left by the level, then offset by the tile minimum
				// and the road box minimum. For example x 3, level 2, tile min 1000 and box min 50
				// give 12+1000+50 = 1062.
				x2 = (x2 << ThicknessLevel) + tileArea.minLongitude + coord[0];
				y2 = (y2 << ThicknessLevel) + tileArea.minLatitude + coord[3];

				points[k] = new MapPoint(x2,y2);
			}
			
			// 4 maps to the default grey, which is kept when the style code is outside 0..9999 or
			// its mode byte is zero. A byte shifted right by 4 keeps its sign, so a high nibble of
			// 8 or more gives a negative value and also stays grey.
			int colorFlag = 4;
			
			if(styleCode >= 0 && styleCode < 10000 && modes[styleCode] != 0){
				if( useHighNibble ){
					colorFlag = modes[styleCode] >> 4;		
				}else{
					colorFlag = modes[styleCode] & 0x0F;
				}
			}
			
			int color = 0;
			switch( colorFlag ){
				case 1:
					color = jamColor();
					break;
				case 2:
					color = slowColor(); 
					break;
				case 3:
					color = freeColor();
					break;
				default:
					color = 0xC0C0C0;
			}
			
			// Outline width by scale: 18 up to 25000, 16 up to 35000, 12 up to 45000, otherwise 8.
			// The colour pass always uses width 4.
			if(isOutline){
				int drawWidth = 8;
				
				int currentScale = spotPane.getScale();
				
				if(currentScale > 10000 && currentScale <= 14000){
					drawWidth = 18;
				}else if(currentScale > 14000 && currentScale <= 18000){
					drawWidth = 18;
				}else if(currentScale > 18000 && currentScale <= 22000){
					drawWidth = 18;
				}else if(currentScale > 22000 && currentScale <= 25000){
					drawWidth = 18;
				}else if(currentScale > 25000 && currentScale <= 35000){
					drawWidth = 16;
				}else if(currentScale > 35000 && currentScale <= 45000){
					drawWidth = 12;
				}
				spotPane.getRenderer().setColorAndStyle( drawWidth, 0xE8E7E7 );
			}else{
				spotPane.getRenderer().setColorAndStyle( 4, color );
			}			
			
			
			// A failure drawing one road is ignored so the remaining roads in the tile are still
			// drawn.
			try{
				spotPane.drawPolyline( points, points.length, true );
			}catch(Exception e){
			}
			
		}

	}
	
	private int currentTheme(){
		int currentTheme = 0;
		// A mapStyle of 0 defers to AppState.getCurrentStyle(); any other value is used directly.
		if( AppState.mapStyle == 0 ){
			currentTheme = AppState.getCurrentStyle();
		}else{
			currentTheme = AppState.mapStyle;
		}
		
		return currentTheme;
	}
	
	private int freeColor(){
		
		// Theme 1 uses brighter green and amber. The jam colour is the same red in both themes.
		if(currentTheme() == 1){
			return 0x03BD11;
		}
		return 0x237E29;
	}
	
	private int jamColor(){
		if(currentTheme() == 1){
			return 0xE30505;
		}
		return 0xE30505;
	}
	
	private int slowColor(){
		
		if(currentTheme() == 1){
			return 0xFEB300;
		}
		return 0xD6A228;
	}
}
