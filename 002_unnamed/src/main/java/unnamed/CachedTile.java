package unnamed;

class CachedTile {
    byte typeCode;
    byte subType;
    short length;
    long timestamp;
    byte[] payload;
    int recordCount;
    long endTime;
}
