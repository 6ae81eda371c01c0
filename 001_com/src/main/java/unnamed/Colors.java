/*
 * Two fixed four-int bounds arrays in the {left, top, right, bottom} form that isInside checks.
 */
package unnamed;

final class Colors {

	public static final int[] boundsA = new int[]{160,280,239,320};
	
	public static final int[] boundsB = new int[]{0,280,79,320};
}
