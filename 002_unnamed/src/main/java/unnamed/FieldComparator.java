/*
 * Compares two BaseDrawer elements of the Vector by their order field; a negative result puts
 * index a first.
 */
package unnamed;

import java.util.Vector;

class FieldComparator implements CostEvaluator {
   public int evaluate(int a, int b, Vector context) {
      BaseDrawer left = (BaseDrawer) context.elementAt(a);
      BaseDrawer right = (BaseDrawer) context.elementAt(b);
      return left.order - right.order;
   }
}
