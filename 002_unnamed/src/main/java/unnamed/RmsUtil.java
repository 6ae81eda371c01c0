/*
 * Wraps opening a RecordStore and reading, overwriting and appending its records so that each call
 * runs while holding one shared static lock. Through this class, no two of these calls run at the
 * same time, whichever store they use.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RmsUtil {

	/**
	 * A zero-length array used only as the monitor; being static, one lock covers every store.
	 */
	private static byte[] lock = new byte[0];
	
	private RmsUtil() {
		
	}
	
	public static RecordStore openStore(String recordStoreName, boolean createIfNecessary) throws RecordStoreException {
		synchronized(lock) {
			return javax.microedition.rms.RecordStore.openRecordStore(recordStoreName,
					createIfNecessary);
		}
	}
	
	public static byte[] readRecord(RecordStore store, int recordId) throws RecordStoreException {
		synchronized(lock) {
			return store.getRecord(recordId);
		}
	}
	
	public static void writeRecord(RecordStore store, int recordId, byte[] newData, int offset, int numBytes) throws RecordStoreException {
		synchronized(lock) {
			store.setRecord(recordId, newData, offset, numBytes);
		}
	}
	
	public static int appendRecord(RecordStore store, byte[] data, int offset, int numBytes) throws RecordStoreException {
		synchronized(lock) {
			return store.addRecord(data, offset, numBytes);
		}
	}
}
