/*
 * Turns a query response into point markers on the route screen's map canvas, or shows an error
 * message there. Every outcome (done, error or response) first restores the page's menu and resets
 * the canvas, so earlier results are cleared before anything new is shown. A response body is text
 * of colon-separated pieces, each with one or two comma-separated fields.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Callback handler of query response, shows the returned markers on the map
 */
public class MarkerResponseHandler implements LoadCallback
{
	
	private RouteScreen page = null;
	
	public MarkerResponseHandler( RouteScreen page ) {
		this.page = page;
	}

	public void onDone() {
		page.restoreMenu();
		page.getMapCanvas().reset();
	}

	/**
	 * Status 408 gets the timeout text. The listed codes, and any status whose message is null,
	 * get the connection-failed text. Any other status keeps the caller's message.
	 */
	public void onError(int status, String message) {
		if( status == 408 ) {
			message = "网络连接超时";
		} else if( status == 10000 || status == 10002 || status == 10001 || status == 10003 || status == 19999 ) {
			message = "网络连接失败";
		} else if( message == null ) {
			message = "网络连接失败";
		}
		page.restoreMenu();
		page.getMapCanvas().reset();
		page.getMapCanvas().showMessage( message );
	}

	public void onResponse(byte[] data, String url) {
		// A null body is routed through onError with status 0, so it takes the same
		// reset-and-message path.
		if( data == null ) {
			onError( 0, "null response" );
			return;
		}
		
		String content = null;
		try {
			content = new String(data,"utf-8");
		} catch (UnsupportedEncodingException e) {
			// hopefully won't happen
		}
		
		// For example "a,b:c" gives the pieces "a,b" and "c", which become PoiMarker("a","b") and
		// PoiMarker("c",null).
		String[] pieces = StringUtil.split(content, ':');
		PoiMarker[] markers = new PoiMarker[pieces.length];
		PoiMarker marker = null;
		String[] coordinates = null;
		
		for( int i = 0 ; i < pieces.length ;  ++i )
		{
			coordinates = StringUtil.split(pieces[i], ',');
			if( coordinates.length == 1 )
				marker = new PoiMarker(coordinates[0],null);
			else
				marker = new PoiMarker(coordinates[0],coordinates[1]);

			markers[i] = marker;
		}
		page.restoreMenu();
		page.getMapCanvas().reset();
		page.getMapCanvas().setMarkers(markers);
	}

}
