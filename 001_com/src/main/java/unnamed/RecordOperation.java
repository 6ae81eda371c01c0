package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Work done on an open record store.
 */
interface RecordOperation {
	Object write(RecordStore recordStore) throws RecordStoreException;
}
