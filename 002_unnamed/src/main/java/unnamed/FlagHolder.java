package unnamed;

class FlagHolder
{
  int count;

  boolean active;

  byte mode;
}
