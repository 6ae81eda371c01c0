/*
 * Adds absolute seeking and big-endian int reading to the segmented StreamBase reader.
 */
package unnamed;

import java.io.IOException;

class DataReader extends StreamBase {
    public DataReader(final String s, final int n, final int n2) {
        super(s, n, n2);
    }
    
    // 从当前位置跳到偏移量 n 处
    public void skipToOffset(final long n) throws IOException {
        // Current position is segmentSize * segmentIndex + segmentOffset; e.g. 4096 * 2 + 100 =
        // 8292, so an offset of 9000 skips 708.
        this.skip(n - (this.segmentSize * this.segmentIndex + this.segmentOffset));
    }
    
    public int readBigEndianInt() throws IOException {
        // Most significant byte first: bytes 01 02 03 04 give 0x01020304.
        return (this.read() << 24 & 0xFF000000) + (this.read() << 16 & 0xFF0000) + (this.read() << 8 & 0xFF00) + (this.read() & 0xFF);
    }
}
