/*
 * Declares one method that maps two int arguments and a Vector of elements to an int.
 */
package unnamed;

import java.util.Vector;

public interface CostEvaluator {
    int evaluate(final int first, final int second, final Vector elements);
}
