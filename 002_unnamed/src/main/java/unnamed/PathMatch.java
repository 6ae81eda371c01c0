package unnamed;

/// Where a point meets a path: the segment index, the fraction along it and the squared distance.
public class PathMatch {

	/**
	 * Negative when no segment was matched.
	 */
	int index;
	float scale;
	/**
	 * The squared distance, compared against squared limits.
	 */
	float offset;

}
