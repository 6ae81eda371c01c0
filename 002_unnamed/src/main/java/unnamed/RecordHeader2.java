package unnamed;

class RecordHeader2 {
    byte typeCode;
    byte subType;
    short length;
    long timestamp;
    byte[] payload;
    int recordCount;
    long endTime;
}
