package unnamed;

public class RouteState {

	int x;
	int y;
	boolean visited;
	byte heading;
	byte priority;
	byte flags;
	byte kind;
	long[] costs = new long[6];

}
