package unnamed;

class CharBuffer {
    char[] chars = new char[8];
    int start;
    int end;
}
