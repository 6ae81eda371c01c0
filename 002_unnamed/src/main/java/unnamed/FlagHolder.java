/*
 * Holds a count, an active flag and a byte mode with accessors.
 */
package unnamed;

class FlagHolder
{
  int count;

  boolean active;

  byte mode;

  byte get()
  {
    return mode;
  }

  void set(byte mode)
  {
    this.mode = mode;
  }
}
