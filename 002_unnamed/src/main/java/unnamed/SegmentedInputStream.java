/*
 * Reads a series of numbered segment streams as one continuous stream; subclasses open the segment
 * at segmentIndex in openSegment. ensureOpen opens it lazily and skips to segmentOffset, and both
 * read methods move to the next segment at offset 0 whenever one ends. skip works out the new
 * index and offset by arithmetic, assuming every segment holds segmentSize bytes. mark and reset
 * save and restore the open stream with its index and offset, and close clears baseName so nothing
 * reopens.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public abstract class SegmentedInputStream extends InputStream {

    protected String baseName;

    private int segmentCount;

    protected int segmentSize;

    protected int segmentIndex = 0;

    protected long segmentOffset = 0;

    private InputStream current = null;

    private InputStream marked = null;

    private int markedIndex;

    private long markedOffset;

    protected String segmentName() {
        // A base of "map" at index 3 gives "map3.ddt".
        return String.valueOf(this.baseName) + this.segmentIndex + ".ddt";
    }

    protected abstract InputStream openSegment();

    private void ensureOpen() {
        // Open failures are printed and swallowed, leaving current null.
        if (this.current == null && this.baseName != null && this.segmentIndex < this.segmentCount) {
            try {
                this.current = openSegment();
                if (this.current != null) {
                    this.current.skip(this.segmentOffset);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public SegmentedInputStream(String base, int count, int size) {
        this.baseName = base;
        this.segmentCount = count;
        this.segmentSize = size;
    }

    public int available() throws IOException {
        ensureOpen();
        if (this.current != null) {
            return this.current.available();
        }
        return 0;
    }

    public void close() {
        if (this.current != null) {
            try {
                this.current.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.current = null;
        this.baseName = null;
    }

    public void mark(int readLimit) {
        ensureOpen();
        // The marked stream is remembered so that dropCurrent leaves it open for reset.
        this.marked = this.current;
        this.markedIndex = this.segmentIndex;
        this.markedOffset = this.segmentOffset;
        this.marked.mark(readLimit);
    }

    public boolean markSupported() {
        ensureOpen();
        return this.current.markSupported();
    }

    private void dropCurrent() {
        if (this.current != null && this.current != this.marked) {
            try {
                this.current.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.current = null;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (this.current == null && this.baseName != null && this.segmentIndex < this.segmentCount) {
            ensureOpen();
        }
        int totalRead = 0;
        // Loops until len bytes arrive or the segments run out. With 100-byte segments at index 0
        // offset 90, a 20-byte request takes 10 bytes and hits the end. It then opens segment 1
        // and takes 10 more, finishing at index 1 offset 10.
        while (this.segmentIndex < this.segmentCount && len > 0) {
            int read = this.current.read(b, off, len);
            if (read == -1) {
                dropCurrent();
                this.segmentOffset = 0;
                this.segmentIndex++;
                ensureOpen();
            } else {
                this.segmentOffset += (long) read;
                off += read;
                len -= read;
                totalRead += read;
            }
        }
        // Returns -1 only when nothing was read; a zero-length request returns 0.
        if (len > 0 && totalRead == 0) {
            return -1;
        }
        return totalRead;
    }

    public int read() throws IOException {
        if (this.current == null && this.baseName != null && this.segmentIndex < this.segmentCount) {
            ensureOpen();
        }
        while (this.segmentIndex < this.segmentCount) {
            int b = this.current.read();
            // The increment made at end of stream is thrown away, because the offset is reset to 0
            // below.
            this.segmentOffset++;
            if (b != -1) {
                return b;
            }
            dropCurrent();
            this.segmentOffset = 0;
            this.segmentIndex++;
            ensureOpen();
        }
        return -1;
    }

    public void reset() throws IOException {
        // Without a saved mark this does nothing, and each mark serves one reset.
        if (this.marked != null) {
            this.marked.reset();
            this.current = this.marked;
            this.marked = null;
            this.segmentIndex = this.markedIndex;
            this.segmentOffset = this.markedOffset;
        }
    }

    public long skip(long n) throws IOException {
        int savedIndex = this.segmentIndex;
        long savedOffset = this.segmentOffset;
        // Both values come from the absolute position index*size+offset+n; size 100, index 1,
        // offset 30 and n 250 give 380, so index 3 and offset 80.
        this.segmentIndex = (int) ((((long) (this.segmentIndex * this.segmentSize)) + this.segmentOffset + n) / ((long) this.segmentSize));
        this.segmentOffset = (((long) (savedIndex * this.segmentSize)) + savedOffset + n) % ((long) this.segmentSize);
        // The open stream is kept only for a forward skip inside the same segment; otherwise
        // ensureOpen later reopens at the new offset.
        if (this.current == null || this.segmentIndex != savedIndex || this.segmentOffset < savedOffset) {
            dropCurrent();
        } else {
            this.current.skip(n);
        }
        if (this.segmentIndex + 1 < this.segmentCount) {
            return n;
        }
        // Past the last segment, the result is the number of bytes left from the old position:
        // size 100, count 3, index 1 and offset 30 give 70 + 100 = 170.
        if (this.segmentIndex + 1 != this.segmentCount) {
            return ((long) (this.segmentSize - savedOffset)) + (((long) this.segmentSize) * ((long) ((this.segmentCount - savedIndex) - 1)));
        }
        return ((long) (this.segmentSize - savedOffset)) + (((long) this.segmentSize) * ((long) ((this.segmentIndex - savedIndex) - 1))) + this.segmentOffset;
    }
}
