/*
 * Opens each segment either from the file system through a file connection or from a bundled
 * resource.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class StreamBase extends SegmentedInputStream {


	public StreamBase(String baseName, int recordCount, int pageSize) {
		super(baseName, recordCount, pageSize);
	}

	protected InputStream openSegment() {
		InputStream stream = null;
		try {
			// The choice depends on baseName, not on the segment name. Mode 1 is Connector.READ,
			// and the method returns null if opening fails.
			if (baseName.startsWith("file://")) {
				stream = ((FileConnection) Connector.open(segmentName(), 1)).openInputStream();
			} else {
				stream = getClass().getResourceAsStream(segmentName());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stream;
	}
}
