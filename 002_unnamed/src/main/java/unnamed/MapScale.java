/*
 * Maps zoom levels 0 to 17 to scale-bar distances and back. Three static 18-entry tables are
 * filled once in the static block; level 0 holds the largest distance and each later level a
 * smaller one. When highDensity is set, both lookups use the distances multiplied by densityScale
 * instead of the plain ones. Also holds the current zoom and a map style as shared statics.
 */
package unnamed;

public class MapScale {
	   public static float densityScale = 1.5f;
	   // distance shown by the scale bar at each zoom level
       public static int[] scaleDistances = new int[18];
       // the same distances multiplied by densityScale
       public static int[] scaledDistances = new int[18];
       // per-level value returned by getPrecision
       public static int[] precisions = new int[18];
       // screens of high pixel density use scaledDistances
       public static boolean highDensity = false;
	
	static {
		scaleDistances[0] = 50000000;
		scaleDistances[1] = 10000000;
		scaleDistances[2] = 5000000;
		scaleDistances[3] = 2500000;
		scaleDistances[4] = 1000000;
		scaleDistances[5] = 500000;
		scaleDistances[6] = 250000;
		scaleDistances[7] = 100000;
		scaleDistances[8] = 50000;
		scaleDistances[9] = 25000;
		scaleDistances[10] = 10000;
		scaleDistances[11] = 5000;
		scaleDistances[12] = 2500;
		scaleDistances[13] = 1000;
		scaleDistances[14] = 500;
		scaleDistances[15] = 250;
		scaleDistances[16] = 100;
		scaleDistances[17] = 50;
		
		// Computed once at class load from the initial densityScale of 1.5, e.g. level 17 gives
		// 75; changing densityScale later does not refill this table.
		scaledDistances[0] = (int)(50000000 * densityScale);
		scaledDistances[1] = (int)(10000000* densityScale);
		scaledDistances[2] = (int)(5000000* densityScale);
		scaledDistances[3] = (int)(2500000* densityScale);
		scaledDistances[4] = (int)(1000000* densityScale);
		scaledDistances[5] = (int)(500000* densityScale);
		scaledDistances[6] = (int)(250000* densityScale);
		scaledDistances[7] = (int)(100000* densityScale);
		scaledDistances[8] = (int)(50000* densityScale);
		scaledDistances[9] = (int)(25000* densityScale);
		scaledDistances[10] = (int)(10000* densityScale);
		scaledDistances[11] = (int)(5000* densityScale);
		scaledDistances[12] = (int)(2500* densityScale);
		scaledDistances[13] = (int)(1000* densityScale);
		scaledDistances[14] = (int)(500* densityScale);
		scaledDistances[15] = (int)(250* densityScale);
		scaledDistances[16] = (int)(100* densityScale);
		scaledDistances[17] = (int)(50* densityScale);
		
		precisions[0] = 14;
		precisions[1] = 12;
		precisions[2] = 10;
		precisions[3] = 10;
		precisions[4] = 8;
		precisions[5] = 8;
		precisions[6] = 6;
		precisions[7] = 6;
		precisions[8] = 4;
		precisions[9] = 4;
		precisions[10] = 2;
		precisions[11] = 2;
		precisions[12] = 0;
		precisions[13] = 0;
		precisions[14] = 0;
		precisions[15] = 0;
		precisions[16] = 0;
		precisions[17] = 0;
	}
	
	public static int getScaleDistance(int zoomLevel) {
		int scaleDis[] = scaleDistances;
		if(highDensity) {
			scaleDis = scaledDistances;
		}
		// Levels above 17 fall back to level 0, the widest distance.
		if(zoomLevel > 17) {
			return scaleDis[0];
		}else {
		   return scaleDis[zoomLevel];
		}
	}
	
	public static int getPrecision(int zoomLevel) {
		// No range check here; callers must pass 0 to 17.
		return precisions[zoomLevel];
	}
	
	 public static int getZoomLevel(int zoom)
	   {
		 int scaleDis[] = scaleDistances;
		 if(highDensity) {
				scaleDis = scaledDistances;
		 }
	        // Distances above the first entry map to level 0, distances at or below the last entry
	        // to level 17.
	        if(zoom > scaleDis[0])
	            return 0;
	        if(zoom <= scaleDis[17])
	            return 17;
	        int level;
	        // Stops at the first level whose distance is at or above zoom while the next is below
	        // it. With the plain table, zoom 3000 stops at level 11 (5000 over 2500); the test
	        // below is 2000 > 25000, so 11 is returned, while zoom 2510 gives 2490 > 500 and
	        // returns 12.
	        for(level = 0; level < 17 && ( zoom > scaleDis[level] || zoom <= scaleDis[level + 1]); level++);
	        if(level == 17)
	            return 0;
	        // take the finer level when zoom lies much closer to its distance
	        if(scaleDis[level] - zoom > 50 * (zoom - scaleDis[level + 1]))
	            return level + 1;
	        else
	            return level;
	    }
	    
	  public static int zoom;

	  public static int getZoom() {
	    return zoom;
	  }

	  /**
	   * Stores the value and returns it unchanged.
	   */
	  public static int setZoom(int zoom) {
	    MapScale.zoom = zoom;
	    return MapScale.zoom;
	  }
	  
	  /**
	   * Written through setMapStyle; it is a separate field from AppState.mapStyle, which the
	   * splash screen reads.
	   */
	  public static int mapStyle = 0;
	  
	  public static void setMapStyle(int m) {
		  mapStyle = m;
	  }

}
