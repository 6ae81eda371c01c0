/*
 * Opens both record stores on first use and reads the whole index into a hashtable. After that,
 * lookups never go through the index store again. The public methods are synchronized, so the
 * open, the table and the two stores are never used by two calls at once. clear closes both
 * stores, sets the table back to null and deletes both stores, so the next load or save opens them
 * again.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/// Key -> bytes map kept in two record stores: the data store holds the values, the index store holds one
/// record per key: [UTF key][int id of the value's record in the data store].
public class KeyedStore {

    private String dataName;

    private String indexName;

    private RecordStore data = null;

    private RecordStore index = null;

    /// key -> int[] { index record id, data record id }
    private Hashtable entries = null;

    public KeyedStore(String dataName, String indexName) {
        this.dataName = dataName;
        this.indexName = indexName;
    }

    private void open() throws Exception {
        if (this.entries != null) {
            return;
        }
        this.data = RmsUtil.openStore(this.dataName, true);
        this.index = RmsUtil.openStore(this.indexName, true);
        this.entries = new Hashtable();
        RecordEnumeration en = this.index.enumerateRecords(null, null, false);
        while (en.hasNextElement()) {
            int id = en.nextRecordId();
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(RmsUtil.readRecord(this.index, id)));
            String key = dis.readUTF();
            int dataId = dis.readInt();
            // If two index records hold the same key, the one enumerated last is kept.
            this.entries.put(key, new int[] { id, dataId });
        }
        en.destroy();
    }

    /// Returns the bytes kept under key, or null.
    public synchronized byte[] load(String key) {
        try {
            this.open();
            int[] ids = (int[]) this.entries.get(key);
            if (ids == null) {
                return null;
            }
            byte[] value = RmsUtil.readRecord(this.data, ids[1]);
            // A key that is present but whose data reads as null yields an empty array. So load
            // returns null only for a missing key or a failure.
            return value == null ? new byte[0] : value;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /// Keeps value under key, replacing what was there.
    public synchronized void save(String key, byte[] value) {
        try {
            this.open();
            int[] ids = (int[]) this.entries.get(key);
            if (ids != null) {
                // For a known key, only the data record is rewritten; both ids stay the same, so
                // the index needs no change.
                RmsUtil.writeRecord(this.data, ids[1], value, 0, value.length);
                return;
            }
            // The data record is appended first, because the index record must hold its id. A null
            // value throws here; the exception is only printed, and nothing is stored.
            int dataId = RmsUtil.appendRecord(this.data, value, 0, value.length);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeUTF(key);
            dos.writeInt(dataId);
            dos.close();
            byte[] rec = bos.toByteArray();
            int id = RmsUtil.appendRecord(this.index, rec, 0, rec.length);
            this.entries.put(key, new int[] { id, dataId });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /// Drops every key: deletes both record stores.
    public synchronized void clear() {
        try {
            // The stores are open only while entries is non-null. Errors on close are ignored so
            // that the deletes below still run.
            if (this.entries != null) {
                this.data.closeRecordStore();
                this.index.closeRecordStore();
            }
        } catch (Exception e) {
        }
        this.entries = null;
        this.data = null;
        this.index = null;
        try {
            // Each delete has its own guard, so a failure on the data store does not stop the
            // index store from being deleted.
            RecordStore.deleteRecordStore(this.dataName);
        } catch (Exception e) {
        }
        try {
            RecordStore.deleteRecordStore(this.indexName);
        } catch (Exception e) {
        }
    }
}
