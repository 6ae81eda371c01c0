package unnamed;

public class RouteState {

	int x;
	int y;
	boolean visited;
	byte heading;
	byte priority;
	byte flags;
	byte kind;
	/**
	 * Six cost slots, all zero on creation.
	 */
	long[] costs = new long[6];

	/** Label placement settings of LayoutBoard: levels, and what to leave out (> 0). */
	int level;
	int maxLevel;
	boolean enabled;
	int suppressIcons;
	int suppressBoxes;
	int suppressRouteText;
	int suppressCenteredText;

}
