package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * A record store, opened for each read or write.
 */
public final class RmsStore {

	private String name;

	public RmsStore(String name) {
		this.name = name;
	}

	/**
	 * @return The record, or no bytes if the store or record has none yet.
	 */
	public final byte[] read(int recordId) {
		try {
			RecordStore recordStore = RecordStore.openRecordStore(name, false);
			try {
				byte[] data = recordStore.getRecord(recordId);
				return data != null ? data : new byte[0];
			} finally {
				recordStore.closeRecordStore();
			}
		} catch (Exception ex) {
			return new byte[0];
		}
	}

	public final void write(int recordId, byte[] data) {
		RecordOperation operation = new RecordWriter(this, recordId, data);
		try {
			RecordStore recordStore = RecordStore.openRecordStore(name, true);
			try {
				operation.write(recordStore);
			} finally {
				recordStore.closeRecordStore();
			}
		} catch (Exception ex) {
		}
	}
}
