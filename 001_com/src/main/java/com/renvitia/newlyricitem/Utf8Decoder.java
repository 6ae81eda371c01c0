/*
 * Decoder for UTF-8 lyric data. accepts reports whether a byte array looks like UTF-8, either from
 * a leading byte-order mark or by scanning for valid 1-, 2- and 3-byte sequences.
 */
package com.renvitia.newlyricitem;

public final class Utf8Decoder extends LyricDecoder {
    public Utf8Decoder() {
        charset = "UTF-8";
    }

    public final boolean accepts(byte[] data) {
        // Arrays of 3 bytes or fewer are always rejected.
        if (data.length > 3) {
            // 检测BOM字节
            if (data[0] == -17 && data[1] == -69 && data[2] == -65)
                return true;
            int i = 0;
            // The scan stops 3 bytes before the end so the i + 2 lookahead stays in range; those
            // last bytes go unchecked.
            while (i < data.length - 3) {
                // 1字节UTF-8字符
                if ((0xFF & data[i] & 0x80) == 0) {
                    i++;
                    continue;
                }
                // 3字节UTF-8字符
                if ((0xFF & data[i] & 0xE0) == 0xE0 &&
                        isContinuationByte(data[i + 1]) &&
                        isContinuationByte(data[i + 2])) {
                    // The 3-byte test must come first, because a lead byte of the form 111xxxxx
                    // also passes the 11xxxxxx test for 2-byte leads.
                    i += 3;
                    continue;
                }
                // 2字节UTF-8字符
                if ((0xFF & data[i] & 0xC0) == 0xC0 && isContinuationByte(data[i + 1])) {
                    i += 2;
                    continue;
                }
                // 不是UTF-8
                return false;
            }
            // Reaching the end without a rejected sequence counts as UTF-8, so pure ASCII data is
            // accepted.
            return true;
        }
        return false;
    }


    /**
     * 多字节UTF-8字符的后续字节形如：10xx xxxx
     */
    private static boolean isContinuationByte(byte value) {
        // XOR with 0x40 turns 10xxxxxx into 11xxxxxx, so only continuation bytes pass the 0xC0
        // mask. For example, 0x80 becomes 0xC0 (true) and 0xC0 becomes 0x80 (false).
        return (((value & 0xFF) ^ 0x40) & 0xC0) == 0xC0;
    }
}
