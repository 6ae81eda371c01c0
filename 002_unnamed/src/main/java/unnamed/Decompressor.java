package unnamed;

import java.io.IOException;

/// Inflates a gzip file (RFC 1952 header and trailer around RFC 1951 deflate data), as the road sets
/// in the jar (/9x0n.db) are kept. Data that is not gzip throws an IOException.
public class Decompressor {

    private static final int[] LENGTH_BASE = { 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51,
            59, 67, 83, 99, 115, 131, 163, 195, 227, 258 };
    private static final int[] LENGTH_EXTRA = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4,
            4, 5, 5, 5, 5, 0 };
    private static final int[] DIST_BASE = { 1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513,
            769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577 };
    private static final int[] DIST_EXTRA = { 0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10,
            10, 11, 11, 12, 12, 13, 13 };
    private static final int[] CODE_ORDER = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };

    private byte[] in;
    private int pos;
    private int bitBuffer;
    private int bitCount;
    private byte[] out;
    private int outLength;

    private Decompressor(byte[] in, int pos) {
        this.in = in;
        this.pos = pos;
        this.out = new byte[Math.max(1024, in.length * 4)];
    }

    /// Returns the inflated content of the gzip file data.
    public static byte[] decompress(byte[] data) throws IOException {
        if (data == null || data.length < 18 || (data[0] & 0xFF) != 0x1F || (data[1] & 0xFF) != 0x8B
                || data[2] != 8) {
            throw new IOException("not gzip data");
        }
        int flags = data[3] & 0xFF;
        int pos = 10;
        try {
            if ((flags & 4) != 0) {
                pos += 2 + ((data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8);
            }
            if ((flags & 8) != 0) {
                while (data[pos++] != 0) {
                }
            }
            if ((flags & 16) != 0) {
                while (data[pos++] != 0) {
                }
            }
            if ((flags & 2) != 0) {
                pos += 2;
            }
            Decompressor d = new Decompressor(data, pos);
            d.inflate();
            int end = d.pos;
            int size = (data[end + 4] & 0xFF) | (data[end + 5] & 0xFF) << 8 | (data[end + 6] & 0xFF) << 16
                    | (data[end + 7] & 0xFF) << 24;
            if (size != d.outLength) {
                throw new IOException("gzip size mismatch");
            }
            byte[] result = new byte[d.outLength];
            System.arraycopy(d.out, 0, result, 0, d.outLength);
            return result;
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IOException("truncated gzip data");
        }
    }

    private void inflate() throws IOException {
        int last;
        do {
            last = bits(1);
            int type = bits(2);
            if (type == 0) {
                stored();
            } else if (type == 1) {
                short[][] fixed = fixedTables();
                codes(fixed[0], fixed[1], fixed[2], fixed[3]);
            } else if (type == 2) {
                dynamic();
            } else {
                throw new IOException("bad deflate block type");
            }
        } while (last == 0);
        // the bits left in the last byte are padding: the trailer starts at pos
    }

    private int bits(int need) {
        int val = this.bitBuffer;
        while (this.bitCount < need) {
            val |= (this.in[this.pos++] & 0xFF) << this.bitCount;
            this.bitCount += 8;
        }
        this.bitBuffer = val >> need;
        this.bitCount -= need;
        return val & ((1 << need) - 1);
    }

    private void put(int b) {
        if (this.outLength == this.out.length) {
            byte[] bigger = new byte[this.out.length * 2];
            System.arraycopy(this.out, 0, bigger, 0, this.outLength);
            this.out = bigger;
        }
        this.out[this.outLength++] = (byte) b;
    }

    private void stored() throws IOException {
        this.bitBuffer = 0;
        this.bitCount = 0;
        int len = (this.in[this.pos] & 0xFF) | (this.in[this.pos + 1] & 0xFF) << 8;
        int nlen = (this.in[this.pos + 2] & 0xFF) | (this.in[this.pos + 3] & 0xFF) << 8;
        if (len != (~nlen & 0xFFFF)) {
            throw new IOException("bad stored block length");
        }
        this.pos += 4;
        for (int i = 0; i < len; i++) {
            put(this.in[this.pos++]);
        }
    }

    /// Builds a canonical Huffman table from code lengths: { counts per length, symbols by code }.
    private static short[][] table(int[] lengths, int offset, int n) {
        short[] counts = new short[16];
        short[] symbols = new short[n];
        for (int i = 0; i < n; i++) {
            counts[lengths[offset + i]]++;
        }
        short[] offs = new short[16];
        for (int len = 2; len < 16; len++) {
            offs[len] = (short) (offs[len - 1] + counts[len - 1]);
        }
        for (int i = 0; i < n; i++) {
            if (lengths[offset + i] != 0) {
                symbols[offs[lengths[offset + i]]++] = (short) i;
            }
        }
        return new short[][] { counts, symbols };
    }

    private int decode(short[] counts, short[] symbols) throws IOException {
        int code = 0;
        int first = 0;
        int index = 0;
        for (int len = 1; len < 16; len++) {
            code |= bits(1);
            int count = counts[len];
            if (code - count < first) {
                return symbols[index + (code - first)];
            }
            index += count;
            first += count;
            first <<= 1;
            code <<= 1;
        }
        throw new IOException("bad Huffman code");
    }

    private void codes(short[] lenCounts, short[] lenSymbols, short[] distCounts, short[] distSymbols)
            throws IOException {
        while (true) {
            int symbol = decode(lenCounts, lenSymbols);
            if (symbol < 256) {
                put(symbol);
            } else if (symbol == 256) {
                return;
            } else {
                symbol -= 257;
                if (symbol >= 29) {
                    throw new IOException("bad length code");
                }
                int len = LENGTH_BASE[symbol] + bits(LENGTH_EXTRA[symbol]);
                symbol = decode(distCounts, distSymbols);
                if (symbol >= 30) {
                    throw new IOException("bad distance code");
                }
                int dist = DIST_BASE[symbol] + bits(DIST_EXTRA[symbol]);
                if (dist > this.outLength) {
                    throw new IOException("distance too far back");
                }
                for (int i = 0; i < len; i++) {
                    put(this.out[this.outLength - dist]);
                }
            }
        }
    }

    private static short[][] fixedTables() {
        int[] lengths = new int[320];
        for (int i = 0; i < 144; i++) {
            lengths[i] = 8;
        }
        for (int i = 144; i < 256; i++) {
            lengths[i] = 9;
        }
        for (int i = 256; i < 280; i++) {
            lengths[i] = 7;
        }
        for (int i = 280; i < 288; i++) {
            lengths[i] = 8;
        }
        for (int i = 288; i < 320; i++) {
            lengths[i] = 5;
        }
        short[][] lit = table(lengths, 0, 288);
        short[][] dist = table(lengths, 288, 30);
        return new short[][] { lit[0], lit[1], dist[0], dist[1] };
    }

    private void dynamic() throws IOException {
        int nlen = bits(5) + 257;
        int ndist = bits(5) + 1;
        int ncode = bits(4) + 4;
        if (nlen > 286 || ndist > 30) {
            throw new IOException("bad dynamic block counts");
        }
        int[] lengths = new int[320];
        for (int i = 0; i < ncode; i++) {
            lengths[CODE_ORDER[i]] = bits(3);
        }
        short[][] lencode = table(lengths, 0, 19);
        int index = 0;
        lengths = new int[320];
        while (index < nlen + ndist) {
            int symbol = decode(lencode[0], lencode[1]);
            if (symbol < 16) {
                lengths[index++] = symbol;
            } else {
                int len = 0;
                int repeat;
                if (symbol == 16) {
                    if (index == 0) {
                        throw new IOException("repeat with no first length");
                    }
                    len = lengths[index - 1];
                    repeat = 3 + bits(2);
                } else if (symbol == 17) {
                    repeat = 3 + bits(3);
                } else {
                    repeat = 11 + bits(7);
                }
                if (index + repeat > nlen + ndist) {
                    throw new IOException("too many lengths");
                }
                while (repeat-- > 0) {
                    lengths[index++] = len;
                }
            }
        }
        short[][] lit = table(lengths, 0, nlen);
        int[] distLengths = new int[30];
        System.arraycopy(lengths, nlen, distLengths, 0, ndist);
        short[][] dist = table(distLengths, 0, 30);
        codes(lit[0], lit[1], dist[0], dist[1]);
    }
}
