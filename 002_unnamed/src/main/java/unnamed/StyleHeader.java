package unnamed;

class StyleHeader {
    char[] chars = new char[8];
    int start;
    int end;
}
