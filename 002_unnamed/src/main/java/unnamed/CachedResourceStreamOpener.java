/*
 * Supplies each segment's stream for a segmented input stream, preferring a copy held in the
 * record store. On a miss it reads the whole segment from a bundled resource and stores it as a
 * record keyed by segment index. Either way the bytes are served from memory.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class CachedResourceStreamOpener extends SegmentedInputStream {


	public CachedResourceStreamOpener(String baseName, int recordCount,
			int pageSize) {
		super(baseName, recordCount, pageSize);

	}

	@Override
	protected InputStream openSegment() {
		InputStream stream = null;
		try {
			byte[] cached = RecordStoreManager.getInstance().readRecord(
					segmentIndex);
			byte[] buffer = null;
			if (cached == null) {
				buffer = new byte[segmentSize];
				stream = getClass().getResourceAsStream(segmentName());
				int bytesRead = 0;
				int bytesRemaining = segmentSize;
				// A read may return fewer bytes than asked, so the loop keeps filling from the
				// current offset until the segment is full or the resource ends.
				while (bytesRead != segmentSize
						&& (bytesRemaining = stream.read(buffer, bytesRead,
								segmentSize - bytesRead)) >= 0) {
					bytesRead += bytesRemaining;
				}
				stream.close();

				// If the resource is shorter than segmentSize, the rest of the buffer stays
				// zero-filled, and that padded buffer is what gets cached.
				RecordStoreManager.getInstance().writeRecord(buffer,
						segmentIndex);
			} else {
				buffer = cached;
			}
			stream = new ByteArrayInputStream(buffer);
			buffer = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return stream;
	}
}
