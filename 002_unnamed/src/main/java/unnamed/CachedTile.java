/*
 * Plain record of a cached byte payload with its size, id, timestamp, flag bytes and lock count.
 */
package unnamed;

class CachedTile {
    byte flags;
    byte state;
    short lockCount;
    long timestamp;
    byte[] payload;
    int size;
    long id;
}
