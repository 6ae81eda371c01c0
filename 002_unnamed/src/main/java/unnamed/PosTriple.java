package unnamed;

/// Holder for three int values (row, column, depth).
class PosTriple {
    /**
     * Plain holder; fields start at 0 and callers set them directly.
     */
    int row;
    int col;
    int depth;
}
