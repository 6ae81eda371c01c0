/*
 * Base for objects that carry a label and write themselves into a StringBuffer.
 */
package unnamed;

public abstract class Labeled {

  protected String label = null;

  public Labeled(String s) {
    this.label = s;
  }

  public String getLabel() {
    return this.label;
  }

  public abstract void appendTo(StringBuffer sb);

}
