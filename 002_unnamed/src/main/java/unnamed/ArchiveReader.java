/*
 * Looks up named entries in a hashed archive read through a DataReader. The constructor reads the
 * header once. readBytes normalizes the name and hashes it two ways, then seeks to the bucket's
 * 32-byte index record. If the hashes there differ, it scans the overflow chain that record points
 * to, and it copies the matching entry out of the data section. Every step seeks the one shared
 * DataReader, so a lookup leaves the stream position wherever its last read ended.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ArchiveReader {

   public DataReader archive = null;
   public int bucketCount;
   public int indexOffset;
   public int entryCount;
   public int dataOffset;
   public int dataLength;

   public ArchiveReader(String input) {
      this(new DataReader(input, GlobalState.archiveSegmentCount, GlobalState.archiveSegmentSize));
   }

   /** Reads the archive through the given stream (XorFileStream for an offline pack). */
   public ArchiveReader(DataReader input) {
      this.archive = input;
      try {
         // Header layout: the bucket count is at offset 8, the index offset and entry count are
         // consecutive ints from 16, and the data offset and length start at 32. If a read fails,
         // the remaining fields keep their default of zero.
         this.archive.skipToOffset(8);
         this.bucketCount = this.archive.readBigEndianInt();
         this.archive.skipToOffset(16);
         this.indexOffset = this.archive.readBigEndianInt();
         this.entryCount = this.archive.readBigEndianInt();
         this.archive.skipToOffset(32);
         this.dataOffset = this.archive.readBigEndianInt();
         this.dataLength = this.archive.readBigEndianInt();
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public ByteArrayInputStream openStream(String input) {
      byte[] buffer = readBytes(input);
      return buffer != null
            ? new ByteArrayInputStream(buffer)
            : null;
   }

   public byte[] readBytes(String input) {
      // Matching ignores case and one leading slash or backslash, so "/Maps/A.BIN" and
      // "maps/a.bin" find the same entry.
      String key = input.toLowerCase();
      if (key.startsWith("/") || key.startsWith("\\")) {
         key = key.substring(1);
      }

      int hash = hashPrimary(key);
      int hash2 = hashSecondary(key);
      // Both hashes are masked to 31 bits, so the remainder is never negative and stays below
      // bucketCount.
      int bucketIndex = hash % this.bucketCount;
      try {
         // Each record is eight big-endian ints: two skipped, the two hashes, the entry offset
         // relative to dataOffset, the size, one skipped, and the chain pointer.
         this.archive.skipToOffset(this.indexOffset + bucketIndex * 32);
         this.archive.readBigEndianInt();
         this.archive.readBigEndianInt();
         int entryHash = this.archive.readBigEndianInt();
         int entryHash2 = this.archive.readBigEndianInt();
         int entryOffset = this.archive.readBigEndianInt();
         int entrySize = this.archive.readBigEndianInt();
         this.archive.readBigEndianInt();
         int nextPtr = this.archive.readBigEndianInt();
         if (hash == entryHash && hash2 == entryHash2) {
            byte[] buffer = new byte[entrySize];
            this.archive.skipToOffset(this.dataOffset + entryOffset);
            this.archive.read(buffer, 0, entrySize);
            return buffer;
         }

         if (nextPtr == 0) {
            return null;
         }

         // The chain pointer packs a byte offset from indexOffset in its upper 24 bits and a
         // record count in its low 8 bits, so 0x00012003 means 3 records starting at indexOffset +
         // 0x120.
         int chainOffset = nextPtr >> 8 & 16777215;
         int chainCount = nextPtr & 255;
         this.archive.skipToOffset(this.indexOffset + chainOffset);

         for (int i = 0; i < chainCount; i++) {
            this.archive.readBigEndianInt();
            this.archive.readBigEndianInt();
            entryHash = this.archive.readBigEndianInt();
            entryHash2 = this.archive.readBigEndianInt();
            entryOffset = this.archive.readBigEndianInt();
            entrySize = this.archive.readBigEndianInt();
            this.archive.readBigEndianInt();
            this.archive.readBigEndianInt();
            if (hash == entryHash && hash2 == entryHash2) {
               byte[] buffer = new byte[entrySize];
               this.archive.skipToOffset(this.dataOffset + entryOffset);
               this.archive.read(buffer, 0, entrySize);
               return buffer;
            }
         }

         return null;
      } catch (IOException e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * ELF-style hash: each character is added after a 4-bit shift. Any bits from 28 upward are
    * XORed back in 24 places lower and then cleared, which keeps the value below 2^28 between
    * steps.
    */
   public int hashSecondary(String input) {
      long hash = 0L;
      long high = 0L;
      for (int i = 0; i < input.length(); i++) {
         long next = (hash << 4) + input.charAt(i);
         hash = next;
         if ((high = hash & -268435456L) != 0L) {
            long value = hash ^ high >> 24;
            hash = value & ~high;
         }
      }
      return (int) (hash & 2147483647L);
   }

   /**
    * Base-131 polynomial hash in a 64-bit long that wraps on overflow. For "ab" it is 97 * 131 +
    * 98 = 12805, and only the low 31 bits are returned.
    */
   public int hashPrimary(String input) {
      long prime = 131L;
      long hash = 0L;
      for (int i = 0; i < input.length(); i++) {
         hash = hash * prime + input.charAt(i);
      }
      return (int) (hash & 2147483647L);
   }
}
