/*
 * Converts map tile data from a compact packed byte format into a layout of 16-bit little-endian
 * fields, and also holds helpers for tile keys, byte order, bounding boxes and sorting.
 * repackBlock reads a tile header and hands the row data to encodeBlock. It then joins a header, a
 * per-row table, the copied column index and the two streams that encodeBlock fills. encodeBlock
 * walks the input with readVarint and readBits, moving a single read offset forward, and writes
 * every field through appendBytes and shortToBytes. pack and unpack build and split tile keys, and
 * quickSort orders a Vector using a comparison the caller supplies.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 地图砖块的二进制编解码.
 */
public class BlockCodec {

    /**
     * 把坐标与等级组合成一个 Long 键.
     *
     * @param x 低 32 位
     * @param y 从第 32 位开始
     * @param zoomLevel 高 8 位
     * @return 组合的 Long 键
     */
    public static long pack(final int x, final int y, final int zoomLevel) {
        // Places x in bits 0-31, y from bit 32 and zoomLevel from bit 56, so y stays clear of the
        // level only below 2^24; pack(3, 5, 12) gives 3 + 5·2^32 + 12·2^56.
        return ((long) x) | (((long) y) << 32) | (((long) zoomLevel) << 56);
    }

    /**
     * 从 Long 键反解出地图瓦片信息。
     *
     * @param key 组合的 Long 键
     * @return miniBlock 对象，包含 level, x, y
     */
    public static MiniBlock unpack(final long key) {
        // Reverses pack: the level is the top byte, x is the low 32 bits and y is bits 32-55; the
        // key from pack(3, 5, 12) yields level 12, x 3, y 5.
        MiniBlock miniBlock = new MiniBlock();
        miniBlock.level = (int) (key >>> 56);
        miniBlock.x = (int) key & 0xFFFFFFFF;
        // The cast keeps bits 32-63, which still include the level byte, so the mask that follows
        // is what leaves y on its own.
        miniBlock.y = (int) (key >>> 32) & 0xFFFFFFFF;
        // 仅保留低 24 位
        miniBlock.y &= 0x00FFFFFF;
        return miniBlock;
    }

    /**
     * Builds an int from four bytes: byte 2 goes into bits 0-7, byte 1 into 8-15, byte 0 into
     * 16-23 and byte 3 into 24-31; bytes 11 22 33 44 (hex) give 0x44112233.
     */
    public static int readColor(byte[] array, int start) {
        return (array[start+2]&0xFF) | (((array[start+1]<<8)&0xFF00)) | (((array[start]<<16)&0xFF0000)) | (((array[start+3]<<24)&0xFF000000));
    }

    /**
     * Reads a little-endian 32-bit value: bytes 01 02 03 04 give 0x04030201, and each byte is
     * masked so its sign bits do not spread.
     */
    public static int readIntLE(byte[] data, int offset)
    {
        return (int) (data[offset+3] << 24 & 0xFF000000 | data[offset+2] << 16 & 0x00FF0000 | data[offset+1] << 8 & 0x0000FF00 | (data[offset+0] & 0xFF));
    }

    /**
     * Reads an unsigned little-endian 16-bit value, always in 0..65535; bytes 34 12 give 0x1234.
     */
    public static int readShortLE(byte[] array,int offset){
        return ((((array[offset+1]<<8)&0xFFFF)|(array[offset]&0xFF)));
    }

    /**
     * Reads length UTF-16 code units of two little-endian bytes each, so it consumes 2*length
     * bytes from offset; a length of 0 returns an empty string.
     */
    public static String readUtf16(byte[] array, int offset, int length){
        char mapText_arr[]=new char[length];
        for(int n=0;n<length;n++){
            char tmp_char=(char)readShortLE(array,offset+2*n);
            mapText_arr[n]= tmp_char;
        }
        String mapText=new String(mapText_arr);
        return mapText;
    }

    /**
     * 从 mapData[offset] 起读取最多 4 字节的 7bit 变长整数.
     *
     * @param mapData 数据
     * @param offset 当前偏移
     * @return PosTriple(row = 变长 int, col = 本次消耗的字节数)
     */
    static PosTriple readVarint(final byte[] mapData, final int offset) {
        // Each byte gives 7 value bits, lowest group first, and bit 7 means another byte follows;
        // the fourth byte is taken whole at bit 21, so at most 4 bytes and 29 bits are read. Bytes
        // 96 01 give 0x16 | 1<<7 = 150 with col 2.
        int value;
        int bytesUsed = 1;
        // 第 1 字节：最高位是 continuation flag
        if ((mapData[offset + 0] & 0x80) == 0) {
            // With bit 7 clear the signed byte is already in 0..127, so it needs no mask.
            value = mapData[offset + 0];
        } else {
            bytesUsed++;
            value = mapData[offset + 0] & 0x7F;
            // 第 2 字节
            if ((mapData[offset + 1] & 0x80) == 0) {
                value |= mapData[offset + 1] << 7;
            } else {
                bytesUsed++;
                value |= (mapData[offset + 1] & 0x7F) << 7;
                // 第 3 字节
                if ((mapData[offset + 2] & 0x80) == 0) {
                    value |= mapData[offset + 2] << 14;
                } else {
                    bytesUsed++;
                    value |= (mapData[offset + 2] & 0x7F) << 14;
                    // 第 4 字节（不含 continuation）
                    value |= (mapData[offset + 3] & 0xFF) << 21;
                }
            }
        }
        PosTriple result = new PosTriple();
        result.row = (int) value;
        result.col = (int) bytesUsed;
        return result;
    }

    /**
     * 从 mapData 中按位读取一个 count 位的整数, 低位在前.
     *
     * @param mapData 数据
     * @param offset 当前字节位置(实际读取 mapData[offset - 1])
     * @param count 需要读取的比特数
     * @param bitShift 当前字节内已用的位数
     * @return PosTriple(row = packed int, col = 实际位偏移, depth = 新的 offset)
     */
    static PosTriple readBits(byte[] mapData, int offset, int count, int bitShift) {
        // offset points one past the byte being read, and bitShift counts the bits already taken
        // from that byte, so a bitShift of 8 makes the first pass step onto the byte at offset.
        // Bits come from the low end of each byte and are stacked into the result lowest first.
        int result = 0;
        int srcOffset = offset;
        int dstShift = 0;
        while (count > 0) {
            // 若当前字节已满则前进
            if (bitShift == 8) {
                srcOffset++;
                bitShift = 0;
            }
            // Worked case: offset 10, bitShift 8 and count 3 read mapData[10] & 7 and return col 3
            // and depth 11; a following 5-bit read at depth 11 takes the upper 5 bits of the same
            // byte.
            int currentByte = mapData[srcOffset - 1] & 0xFF;
            int bitsAvailable = 8 - bitShift;
            int bitsToRead = count < bitsAvailable ? count : bitsAvailable;
            // 提取位并放置到适当位置
            int bitMask = (1 << bitsToRead) - 1;
            int extractedBits = (currentByte >>> bitShift) & bitMask;
            result |= extractedBits << dstShift;
            dstShift += bitsToRead;
            count -= bitsToRead;
            bitShift += bitsToRead;
        }
        PosTriple triple = new PosTriple();
        triple.row = result;
        // The returned depth is always one past the last byte touched, so when the caller stops
        // reading, any unused high bits of that byte are skipped.
        triple.col = bitShift;
        triple.depth = srcOffset;
        return triple;
    }

    /**
     * 把 stream 中的字节追加进 out 并返回总长度.
     *
     * @param out 目标流
     * @param stream 要追加的字节
     * @param start 起始偏移
     * @param length 要追加的字节数
     * @return out 的总长度
     */
    public static int appendBytes(final ByteArrayOutputStream out,
                                  byte[] stream,
                                  final int start,
                                  final int length) {
        // ByteArrayOutputStream.write throws IndexOutOfBoundsException when start plus length runs
        // past the source array, so truncated input fails here instead of giving a partial copy.
        out.write(stream, start, length);
        stream = null;
        // Returns the running size of out, not the number of bytes just written, so the value is
        // zero only while out is still empty.
        return out.size();
    }

    public static byte[] shortToBytes(int tmpShort){
        // Writes the low byte first and drops bits above 16: 0x1234 gives {34, 12} and 70000
        // (0x11170) gives {70, 11}, all in hex.
        byte[] result=new byte[2];
        result[0]=(byte)(tmpShort&0xFF);
        result[1]=(byte)((tmpShort>>>8)&0xFF);
        return result;
    }

    public static byte[] byteToArray(byte tmpByte){
        byte[] result={tmpByte};
        return result;
    }

    /**
     * Big-endian: the first element holds bits 56-63 (a shift of 64-8) and the last holds bits
     * 0-7; bytesToLong reads the same order back.
     */
    public static byte[] longToBytes(long tmpLong) {
        byte[] param = new byte[8];
        for (int i = 0; i < 8; i++) {
            param[i] = (byte) (tmpLong >> (64 - (i+1) * 8));
        }
        return param;
    }

    public static long bytesToLong(byte[] array) {
        // Each byte is widened to long and masked before shifting, so negative bytes do not fill
        // the higher bits with ones; the array must hold at least 8 bytes.
        return ((((long) array[0] & 0xff) << 56)
                | (((long) array[1] & 0xff) << 48)
                | (((long) array[2] & 0xff) << 40)
                | (((long) array[3] & 0xff) << 32)
                | (((long) array[4] & 0xff) << 24)
                | (((long) array[5] & 0xff) << 16)
                | (((long) array[6] & 0xff) << 8)
                | (((long) array[7] & 0xff) << 0));
    }

    /**
     * 解码地图块中各行的图元, 写入 blockOutput 和 indexOutput.
     *
     * @param mapData 地图数据
     * @param offset 当前读取偏移
     * @param blocksPerTile 行数
     * @param Index 每行的起始序号与图元数
     * @param level20 坐标是否为 8 位精度
     * @param blockOutput 图元数据输出
     * @param indexOutput 图元索引输出
     * @return 图元总数，出错时为 0
     */
    static int encodeBlock(final byte[] mapData, int offset, final int blocksPerTile,
                            final short[] Index, final boolean level20,
                            final ByteArrayOutputStream blockOutput, final ByteArrayOutputStream indexOutput) {
        // Rows are read in order from offset, each as a varint primitive count followed by that
        // many primitives. For each primitive, indexOutput gets 4 bytes (its start in blockOutput
        // and its special value) and blockOutput gets a header and coordinates. Every write to
        // blockOutput comes in groups of even size, so each primitive starts at an even byte
        // offset.
        int copyBytes = 0;
        int numRows = blocksPerTile;
        int rowsProcessed = 0;
        int rowBlocks = 0;
        int accumulatedLength = 0;
        while (rowsProcessed < numRows) {
            int numBlocks = 0;
            PosTriple vInt = readVarint(mapData, offset);
            numBlocks = vInt.row;
            offset += vInt.col;
            // Index holds two shorts per row: the number of primitives in earlier rows and this
            // row's own count; rows of 3 and 2 give {0,3, 3,2}.
            Index[2*rowsProcessed] = (short)accumulatedLength;
            Index[2*rowsProcessed+1] = (short)numBlocks;
            accumulatedLength += numBlocks;
            rowBlocks = 0;
            while (rowBlocks < numBlocks) {
                // 读取 blockFlag 和一些基础字段
                // 读 flag
                int blockFlag = mapData[offset++] & 0xFF;
                int blockSpecial = 0;
                if ((blockFlag & 4) != 0) {
                    PosTriple vBs = readVarint(mapData, offset);
                    blockSpecial = vBs.row;
                    offset += vBs.col;
                }
                // 写入索引 index
                copyBytes = appendBytes(indexOutput, shortToBytes(blockOutput.size()), 0, 2);
                if(copyBytes == 0){
                    return 0;
                }
                copyBytes = appendBytes(indexOutput, shortToBytes(blockSpecial), 0, 2);
                if(copyBytes == 0){
                    return 0;
                }

                // 处理高位 Flag
                byte blockType = (byte) (blockFlag & 3);
                byte blockFlagHigh = 0;
                // The header byte is copied unchanged (its low 7 bits plus bit 7), and for type 1
                // bit 6 is then forced on.
                if ((blockFlag & 8) != 0) {
                    byte lengthByte = mapData[offset++];
                    blockFlagHigh = (byte) (lengthByte & 0x7F);
                    if ((lengthByte & 0x80) != 0) blockFlagHigh |= 128;
                }
                if (blockType == 1) {
                    blockFlagHigh |= 64;
                }
                copyBytes = appendBytes(blockOutput, byteToArray(blockFlagHigh), 0, 1);
                if(copyBytes == 0){
                    return 0;
                }
                // The bytes after the header keep the primitive even-sized. Raw data of odd length
                // gets no pad and raw data of even length gets one zero byte. The doubled-length
                // form and the case without a header both add a zero byte right after the header.
                if ((blockFlag & 8) != 0) {
                    // Masking with 63 drops bit 6, so the type-1 marker never changes the length;
                    // a header of 0x85 gives 5 raw bytes and no pad.
                    byte extraLength = (byte)(blockFlagHigh & 63);
                    if ((blockFlagHigh & 128) != 0) {
                        copyBytes = appendBytes(blockOutput, mapData, offset, extraLength);
                        if(copyBytes == 0){
                            return 0;
                        }
                        if ((extraLength & 1) == 0) {
                            copyBytes = appendBytes(blockOutput, byteToArray((byte) 0x00), 0, 1);
                            if(copyBytes == 0){
                                return 0;
                            }
                        }
                        offset += extraLength;
                    } else {
                        copyBytes = appendBytes(blockOutput, byteToArray((byte) 0x00), 0, 1);
                        if(copyBytes == 0){
                            return 0;
                        }
                        copyBytes = appendBytes(blockOutput, mapData, offset, extraLength*2);
                        if(copyBytes == 0){
                            return 0;
                        }
                        offset += extraLength*2;
                    }
                } else {
                    copyBytes = appendBytes(blockOutput, byteToArray((byte) 0x00), 0, 1);
                    if(copyBytes == 0){
                        return 0;
                    }
                }
                if (blockType != 1) {
                    // 类型不为 1 的处理
                    int nodeCount = 0;
                    // In the node count byte, bit 7 becomes the group flag and the low 7 bits the
                    // count; with blockFlag bit 7 set, a second byte supplies bits 7-14, so 0x2C
                    // then 0x02 give 44 + 256 = 300.
                    int nodeRowIterator = mapData[offset++] & 0xFF;
                    byte nodeFlagHigh = (byte) (nodeRowIterator & 0x80);
                    nodeCount = nodeRowIterator & 0x7F;
                    if ((blockFlag & 0x80) != 0) {
                        nodeCount |= (mapData[offset++] & 0xFF) << 7;
                    }
                    // A count of zero ends the groups at once, leaving only the two-byte
                    // terminator.
                    while (nodeCount != 0) {
                        byte nodetypeIndicator = blockType;
                        if ((nodeFlagHigh != 0)) {
                            nodetypeIndicator |= 4;
                        }
                        // The output head byte packs the type, bit 2 for the group flag, and the
                        // count's bits from 8 upward starting at bit 3; the next byte holds the
                        // count's low 8 bits. A count of 300 (0x12C) with type 2 gives 0x0A then
                        // 0x2C.
                        int unpack8 = nodeCount >>> 8;
                        int flagUnpack = unpack8 << 3;
                        byte headByte = (byte) (nodetypeIndicator | flagUnpack);

                        copyBytes = appendBytes(blockOutput, byteToArray(headByte), 0, 1);
                        if(copyBytes == 0){
                            return 0;
                        }
                        copyBytes = appendBytes(blockOutput, byteToArray((byte) (nodeCount&0xFF)), 0, 1);
                        if(copyBytes == 0){
                            return 0;
                        }
                        // With bit 4 or bit 5 set, the coordinates are a base point followed by
                        // one offset pair per node, each added to the base; the base point itself
                        // is not written out.
                        if ((blockFlag & 48) != 0) {
                            int coordX = mapData[offset++] & 0xFF;
                            int coordY = mapData[offset++] & 0xFF;
                            if (!level20) {
                                // 非 8 位精度时再读一个字节作为两个坐标的高 4 位
                                int highNibbles = mapData[offset++] & 0xFF;
                                int xHigh = highNibbles & 15;
                                coordX = coordX | xHigh << 8;
                                int yHigh = highNibbles >>> 4;
                                coordY = coordY | yHigh << 8;
                                // The top 12-bit value 4095 is written as 4096, so output
                                // coordinates run 0..4096 and 4095 never appears; the 8-bit path
                                // does the same with 255 and 256.
                                if (coordX == 4095) {
                                    coordX = 4096;
                                }
                                if (coordY == 4095) {
                                    coordY = 4096;
                                }
                            } else {
                                if (coordX == 255) {
                                    coordX = 256;
                                }
                                if (coordY == 255) {
                                    coordY = 256;
                                }
                            }
                            // Offset width is 3 bits (8-bit path) or 7 bits (12-bit path), plus
                            // bitsExtra (0-3) from bits 4-5; bitsExtra 2 on the 12-bit path gives
                            // 9-bit offsets.
                            int bitsExtra = ((blockFlag >>> 4) & 3);
                            // Starting at 8 marks the byte before offset as used up, so the first
                            // readBits call moves onto mapData[offset].
                            int bitsUsed = 8;
                            int rowsLeft = 0;
                            // 读取 nodeCount 组位打包整数
                            int localmixCount = 0;
                            int localbitShift = 0;
                            int bits_read = 0;
                            while (rowsLeft < nodeCount) {
                                bits_read = level20 ? (3 + bitsExtra) : (7 + bitsExtra);
                                PosTriple tripleA = readBits(mapData, offset, bits_read, bitsUsed);
                                localmixCount = tripleA.row + coordX;
                                bitsUsed = tripleA.col;
                                // offset follows the depth from readBits, so after the last node
                                // it already points past the final partly used byte, and the
                                // attribute bytes start on a fresh byte.
                                offset = tripleA.depth;
                                PosTriple tripleB = readBits(mapData, offset, bits_read, bitsUsed);
                                localbitShift = tripleB.row + coordY;
                                bitsUsed = tripleB.col;
                                offset = tripleB.depth;
                                copyBytes = appendBytes(blockOutput, shortToBytes(localmixCount), 0, 2);
                                if(copyBytes == 0){
                                    return 0;
                                }
                                copyBytes = appendBytes(blockOutput, shortToBytes(localbitShift), 0, 2);
                                if(copyBytes == 0){
                                    return 0;
                                }
                                rowsLeft++;
                            }
                        } else {
                            int rowsLeft = 0;
                            while (rowsLeft < nodeCount) {
                                int coordX = mapData[offset++] & 0xFF;
                                int coordY = mapData[offset++] & 0xFF;
                                if (!level20) {
                                    int highNibbles = mapData[offset++] & 0xFF;
                                    int xHigh = highNibbles & 15;
                                    coordX = coordX | xHigh << 8;
                                    int yHigh = highNibbles >>> 4;
                                    coordY = coordY | yHigh << 8;
                                    if (coordX == 4095) {
                                        coordX = 4096;
                                    }
                                    if (coordY == 4095) {
                                        coordY = 4096;
                                    }
                                } else {
                                    if (coordX == 255) {
                                        coordX = 256;
                                    }
                                    if (coordY == 255) {
                                        coordY = 256;
                                    }
                                }
                                copyBytes = appendBytes(blockOutput, shortToBytes(coordX), 0, 2);
                                if(copyBytes == 0){
                                    return 0;
                                }
                                copyBytes = appendBytes(blockOutput, shortToBytes(coordY), 0, 2);
                                if(copyBytes == 0){
                                    return 0;
                                }
                                rowsLeft++;
                            }
                        }
                        // 类型为 0 时额外拷贝 attr 字节串
                        if (blockType == 0) {
                            // Uses one attribute bit per node, rounded up to whole bytes: 9 nodes
                            // need 2 bytes and 8 nodes need 1; an odd byte count gets a zero pad.
                            int copyCount_arr = (nodeCount -1) / 8 + 1;
                            // 拷贝 attrs
                            appendBytes(blockOutput, mapData, offset, copyCount_arr);
                            // 若 attr 长度为奇数则补一个 0 字节
                            if ((copyCount_arr & 1) != 0) {
                                appendBytes(blockOutput, new byte[]{0}, 0, 1);
                            }
                            offset += copyCount_arr;
                        }
                        // Without bit 6 only one node group is read; otherwise each group is
                        // followed by another count in the same format, until a count of zero.
                        if ((blockFlag & 64) == 0) break;
                            // 读取下一个 nodeCount
                        int rowLast = mapData[offset++] & 0xFF;
                        nodeFlagHigh = (byte) (rowLast & 0x80);
                        nodeCount = rowLast & 0x7F;
                        if ((blockFlag & 0x80) != 0) nodeCount |= (mapData[offset++] & 0xFF) << 7;
                    }
                    // Two zero bytes close the list of groups for this primitive.
                    copyBytes = appendBytes(blockOutput, new byte[]{0x00, 0x00}, 0, 2);
                    if(copyBytes == 0){
                        return 0;
                    }
                } else {
                    // 类型为 1 的处理: 只有一个坐标
                    int coordX = mapData[offset++] & 0xFF;
                    int coordY = mapData[offset++] & 0xFF;
                    if (!level20) {
                        int rowsLeft = mapData[offset++] & 0xFF;
                        coordX |= (rowsLeft & 0x0F) << 8;
                        coordY |= (rowsLeft >>> 4) << 8;
                        if (coordX == 4095) coordX = 4096;
                        if (coordY == 4095) coordY = 4096;
                    } else {
                        if (coordX == 255) coordX = 256;
                        if (coordY == 255) coordY = 256;
                    }
                    copyBytes = appendBytes(blockOutput, shortToBytes(coordX), 0, 2);
                    if(copyBytes == 0){
                        return 0;
                    }
                    copyBytes = appendBytes(blockOutput, shortToBytes(coordY), 0, 2);
                    if(copyBytes == 0){
                        return 0;
                    }
                }
                rowBlocks++;
            }
            rowsProcessed++;
        }
        // Returns the sum of all row counts; when every row is empty this is 0, the same value
        // returned on a failed write, and repackBlock handles both cases the same way.
        return accumulatedLength;
    }

    /**
     * 重新打包单个地图块: 解码各行图元并附加索引表.
     *
     * @param mapData 地图数据
     * @param offset 当前读取偏移
     * @param levelFlag 未使用
     * @param mapTileSize 与块内等级相加, 决定坐标精度
     * @return 重新打包的数据，出错时为空数组
     */
    static byte[] repackBlock(final byte[] mapData, int offset, final int levelFlag, final int mapTileSize) {
        // The input header comes in this order: a flag byte, three varints of which only the first
        // is used here, blockCnt, blockCnt tag bytes, colCount, and 2*colCount index bytes; the
        // row data starts right after.
        boolean isLevel20 = false;
        int offset2 = offset;
        int flag = mapData[offset2++];
        // 读一个 varint
        int baseLevel = 0;
        PosTriple levelVarint = readVarint(mapData, offset2);
        baseLevel = levelVarint.row;
        offset2 += levelVarint.col;
        // 紧接着读一个 varint
        int labelByteLength = 0;
        PosTriple labelVarint = readVarint(mapData, offset2);
        labelByteLength = labelVarint.row;
        offset2 += labelVarint.col;
        // 紧接着读一个 varint
        int indexL12 = 0;
        PosTriple indexVarint = readVarint(mapData, offset2);
        indexL12 = indexVarint.row;
        offset2 += indexVarint.col;
        // 读 blockCnt
        int blockCnt = mapData[offset2++] & 255;
        // 根据等级决定坐标是否为 8 位精度
        if (baseLevel + mapTileSize < 10){
            isLevel20 = true;
        }
        if (baseLevel + mapTileSize == 10 && 0 == (flag & 2)) {
            isLevel20 = true;
        }
        // offsetTgt marks the blockCnt tag bytes, which are copied into the output later.
        int offsetTgt = offset2;
        offset2 += blockCnt;
        int colCount = mapData[offset2++] & 255;
        int offsetIdx = offset2;
        offset2 = offsetIdx + 2 * colCount;
        ByteArrayOutputStream blocksOutput = new ByteArrayOutputStream();
        ByteArrayOutputStream indexOutput = new ByteArrayOutputStream();
        short[] IndexTable = new short[2*blockCnt];
        int encodeCheck = encodeBlock(mapData, offset2, blockCnt,
                                      IndexTable, isLevel20,
                                      blocksOutput, indexOutput);
        if (0 == encodeCheck) {
            return new byte[]{};
        } else {
            // Output layout: the blockCnt and colCount bytes, blockCnt two-byte tag slots,
            // blockCnt four-byte row entries, the 2*colCount index bytes, the primitive total,
            // indexOutput, then blocksOutput. With blockCnt 2 and colCount 1, the row table starts
            // at 6, the index at 14 and the total at 16.
            int data_size = 2 + 2*blockCnt * 3 + 2*colCount + 2 + indexOutput.size() + blocksOutput.size();
            byte[] data = new byte[data_size];
            int data_index = 0;
            data[data_index++] = (byte)blockCnt;
            data[data_index++] = (byte)colCount;
            // Each tag fills the low byte of a two-byte slot; skipping data_index leaves the high
            // byte at its default of zero.
            for (int i = 0; i < blockCnt; ++i) {
                data[data_index++] = mapData[offsetTgt + i];
                data_index++;
            }
            // Resetting here lands exactly after the tag slots, at 2 + 2*blockCnt.
            data_index = 2 + blockCnt * 2;
            for (int i = 0; i < blockCnt; ++i) {
                // Each row entry is its start followed by its count, both little-endian 16-bit; a
                // start of 0x0103 is written as 03 01.
                data[data_index++] = (byte)(IndexTable[2*i]&0xFF);
                data[data_index++] = (byte)(IndexTable[2*i]>>>8);
                data[data_index++] = (byte)(IndexTable[2*i+1]&0xFF);
                data[data_index++] = (byte)(IndexTable[2*i+1]>>>8);
            }
            IndexTable = null;
            System.arraycopy(mapData, offsetIdx, data, data_index, 2 * colCount);
            data_index += 2 * colCount;
            // encodeCheck is nonzero on this path and is written as 16 bits.
            System.arraycopy(shortToBytes(encodeCheck), 0, data, data_index, 2);
            data_index += 2;
            System.arraycopy(indexOutput.toByteArray(), 0, data, data_index, indexOutput.size());
            data_index += indexOutput.size();
            System.arraycopy(blocksOutput.toByteArray(), 0, data, data_index, blocksOutput.size());
            data_index += blocksOutput.size();
            // close on a ByteArrayOutputStream has no effect.
            try {
                indexOutput.close();
                indexOutput = null;
                blocksOutput.close();
                blocksOutput = null;
            }
            catch (IOException e) {
            }
            return data;

        }
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    public static int abs(int n) {
        return (n < 0) ? -n : n;
    }

    /**
     * Writes the overlap of a and b into out even when the boxes do not meet, and returns true
     * only when that overlap has positive width and height, so boxes that only share an edge give
     * false; longitudes 0..10 and 5..20 overlap at 5..10.
     */
    public static boolean intersect(BoundingBox out, BoundingBox a, BoundingBox b) {
        out.minLongitude = max(a.minLongitude, b.minLongitude);
        out.maxLatitude = min(a.maxLatitude, b.maxLatitude);
        out.maxLongitude = min(a.maxLongitude, b.maxLongitude);
        out.minLatitude = max(a.minLatitude, b.minLatitude);
        return !(out.minLongitude >= out.maxLongitude || out.maxLatitude <= out.minLatitude);
    }

	/**
	 * Iterative quicksort of the first totalItems elements of e. f.evaluate(i, low, e) compares
	 * element i with the pivot held at low: a positive result places it right of the pivot and a
	 * negative result places it left.
	 */
	public static void quickSort(final Vector e, final int totalItems,
                                 final CostEvaluator f) {
		// l and r form a stack of pending ranges. Because the larger part is pushed and the
		// smaller part is processed next, each push follows a halving of the working range, so the
		// depth stays around log2(totalItems).
		final int deep = 30;
		final int[] l = new int[deep];
        final int[] r = new int[deep];
		if (totalItems < 2) {
			return;
		}
		int delta = 0;
		int low = 0;
		int high = totalItems - 1;
		while (true) {
			final int size = high - low + 1;
			// The middle element is moved to low and used as the pivot, so input that is already
			// in order splits evenly.
			swap(low + (size >> 1), low, e);
			int left = low;
			int right = high + 1;

			while (true) {
				// left stops at the first element that belongs after the pivot, and right at the
				// first from the end that belongs before it; equal elements stop neither scan, and
				// right stops at low at the latest.
				while (++left <= high) {
					final int cmp = f.evaluate(left, low, e);
					if (cmp > 0) {
						break;
					}
				}
				while (--right > low) {
					final int cmp = f.evaluate(right, low, e);
					if (cmp < 0) {
						break;
					}
				}

				// Once the scans cross, right is the last slot of the left part, so swapping low
				// and right puts the pivot in its final position.
				if (right < left) {
					break;
				}
				swap(left, right, e);
			}

			swap(low, right, e);
			// 较大的一半压栈, 先处理较小的一半
			if (right - 1 - low >= high - left) {
				if (low + 1 < right) {
					l[delta] = low;
					r[delta] = right - 1;
					++delta;
				}
				if (left < high) {
					low = left;
					continue;
				}
			} else {
				if (left < high) {
					l[delta] = left;
					r[delta] = high;
					++delta;
				}
				if (low + 1 < right) {
					high = right - 1;
					continue;
				}
			}
			// When no pending range is left, delta drops to -1 and the sort ends.
			if (--delta >= 0) {
				low = l[delta];
				high = r[delta];
				continue;
			}
			return;
		}
	}
	/**
	 * Does nothing when the two indexes are the same.
	 */
	static void swap(final int i, final int j, final Vector e) {
		if (i != j) {
			final Object temp = e.elementAt(i);
			e.setElementAt(e.elementAt(j), i);
			e.setElementAt(temp, j);
		}
	}
}
