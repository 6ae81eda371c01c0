/*
 * Handles traffic query responses. A body whose first byte is '<' is parsed as a page and shown in
 * a new RoundSearchScreen. Any other body is read as text holding a parenthesised list of quoted
 * arguments, whose first argument is used as follows: if a RouteScreen is current, the map is
 * refreshed and the argument sets the minimum interval for "/tmc/bj"; otherwise the argument is
 * passed to ScriptEngine.tmcRequest. Errors are mapped to a message and shown according to the
 * current screen type.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.AlertType;

public class TrafficResponseHandler implements LoadCallback {

	private byte xmlType = 0;
	private byte plainType = 1;
	
	
	private byte detectType( byte[] data){
		// Only the first byte is inspected, so data must be non-null and non-empty.
		if( data[0] == '<' ){ //just a quick hint to decide
			return xmlType;
		}
		
		return plainType;
	}
	
	public void onDone() {
		
	}

	public void onError(int status, String message) {
		// Status 408 gets the timeout text. The listed codes, and any status whose message is
		// null, get the connection-failed text. Any other status keeps the caller's message.
		if(status == 408){
			message = "网络连接超时";
		}
		else if(status == 10000 
				||status == 10002
				||status == 10001
				||status == 10003
				||status == 19999){
			message = "网络连接失败";
		}
		else if(message == null){
			message = "网络连接失败";
		}
		
    	// A round-search screen shows the message as an error alert. A route screen has its menu
    	// restored, canvas reset and message shown. For any other screen the message is not
    	// displayed.
    	BaseScreen screen = AppState.navigator.getCurrentScreen();
		if( screen != null && screen instanceof RoundSearchScreen )
		{
			AppState.navigator.showAlert( null, null, null, AlertType.ERROR, message );
		}
		else if( screen != null && screen instanceof RouteScreen )
		{
			((RouteScreen)screen).restoreMenu();
			((RouteScreen)screen).getMapCanvas().reset();
			((RouteScreen)screen).getMapCanvas().showMessage( message );
			((RouteScreen)screen).getMapCanvas().showMessage( message );
		}
	}

	public void onResponse(byte[] data, String url) {
		byte type = detectType(data);
		
		if( type == xmlType ) {
			
			PageParser parser = new PageParser();
			RoundSearchScreen screen = new RoundSearchScreen();
			
			ScriptContext context = parser.parse(data);
			screen.setPageData(context);
			
			// The parsed context decides the visibility flag passed to showScreen.
			AppState.navigator.showScreen( screen, context.isVisible() );
			
		} else if ( type == plainType ){
			
			try {
				String[] pieces = parseArgs( new String( data, "utf-8" ) );
				
		    	BaseScreen screen = AppState.navigator.getCurrentScreen();
				if( screen != null && screen instanceof RouteScreen )
				{
					((RouteScreen)screen).getMapCanvas().refresh();
					// The first argument must parse as a long; otherwise NumberFormatException
					// propagates out of onResponse.
					RequestTimer.getInstance().setMinInterval("/tmc/bj", Long.parseLong(pieces[0]));
				}
				else
				{
					ScriptEngine.getInstance().tmcRequest(pieces[0]);
				}
			} catch (UnsupportedEncodingException e) {
			}
		}
	}

	private String[] parseArgs( String message ){
		// Takes the text after the first '(' minus its last character, splits it on commas, and
		// strips each piece up to its first quote and its last character. For example
		// "f('30','x')" gives "30" and "x".
		String args = message.substring( message.indexOf("(")+1, message.length()-1 );
		String[] pieces = StringUtil.split(args, ',');
		int N = pieces.length;
		for( int i = 0; i < N; ++i ){
			int j = pieces[i].indexOf("'");
			pieces[i] = pieces[i].substring( j + 1, pieces[i].length() - 1 );
		}
		return pieces;
	}
}
