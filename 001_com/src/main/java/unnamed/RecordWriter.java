/*
 * Overwrites record recordId with data. If that id does not exist yet, it first appends empty
 * records so the next add lands on recordId.
 */
package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class RecordWriter implements RecordOperation {

	private final byte[] data;
	
	private final int recordId;
	
	RecordWriter(RmsStore store, int recordId, byte[] data) {
		this.recordId = recordId;
		this.data = data;
	}
	
	public final Object write(RecordStore recordStore) throws RecordStoreException {
		try {
			recordStore.setRecord(recordId, data, 0, data.length);
			return null;
		} catch (InvalidRecordIDException ex) {
			// pad with empty records until the requested id is reached
			for (int i = recordStore.getNextRecordID(); i < recordId; i++) {
				recordStore.addRecord(new byte[0], 0, 0);
			}
			recordStore.addRecord(data, 0, data.length);
			return null;
		}
	}
}
