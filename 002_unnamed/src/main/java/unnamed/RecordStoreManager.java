package unnamed;

import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/// Singleton manager for local map record stores (RMS persistence for cached map blocks).
public class RecordStoreManager {
    /// Total number of block records managed across all stores.
    private static final int blockCount;
    private static RecordStoreManager instance;

    /// Hashtable mapping store name keys to open RecordStore instances.
    private Hashtable stores;
    private ProgressBar listener = null;

    /// Static empty byte array used for appending empty records during store initialization.
    private static final byte[] EMPTY;
    private static final int recordSize;

    /// Private constructor; use getInstance() to obtain the singleton.
    private RecordStoreManager() {
        this.stores = new Hashtable();
    }

    /// Returns the singleton RecordStoreManager instance.
    public static synchronized RecordStoreManager getInstance() {
        return RecordStoreManager.instance;
    }

    /// Sets a ProgressBar to report initialization progress.
    public void setListener(final ProgressBar bar) {
        this.listener = bar;
    }

    /// If store "LD0" does not exist yet, creates all "LD" stores with 30 empty records each.
    public void initRecords() {
        try {
            // An existing LD0 is taken to mean every store exists. Only its absence triggers
            // creating them all.
            this.stores.put("LD0", RmsUtil.openStore("LD0", false));
        } catch (RecordStoreFullException e) {
        } catch (RecordStoreNotFoundException e2) {
            this.listener.setLabel("首次启动初始化地图数据...");
            // One store per 30 blocks, plus one, e.g. 95 blocks give 4 stores, LD0 to LD3.
            final int totalStores = RecordStoreManager.blockCount / 30 + 1;
            for (int i = 0; i < totalStores; ++i) {
                try {
                    final RecordStore rs = RmsUtil.openStore("LD" + i, true);
                    this.stores.put("LD" + i, rs);
                    // Each store is pre-filled with 30 empty records so writeRecord can overwrite
                    // record ids 1 to 30 instead of appending.
                    for (int j = 0; j < 30; ++j) {
                        RmsUtil.appendRecord(rs, RecordStoreManager.EMPTY, 0, 0);
                    }
                } catch (RecordStoreFullException e3) {
                } catch (RecordStoreNotFoundException ex) {
                } catch (RecordStoreException e4) {
                }
                if (this.listener != null) {
                    // Progress advances once per store, even when creating it failed. The 50 ms
                    // wait under AppState.lock gives the screen time to show it.
                    this.listener.setValue(this.listener.getValue() + 1);
                    synchronized (AppState.lock) {
                        AppContext.getInstance().flush();
                        try {
                            synchronized (this) {
                                this.wait(50L);
                            }
                        } catch (InterruptedException ex2) {
                        } catch (Exception ex3) {
                        }
                    }
                }
            }
        } catch (RecordStoreException e5) {
        }
    }

    /// Reads a map tile record from persistent storage by index.
    public byte[] readRecord(final int recordIndex) {
        // Any failure or zero-length record yields null, so unwritten slots read as missing.
        byte[] result = null;
        final int[] key = this.toRecordIndex(recordIndex);
        final String storeName = "LD" + key[0];
        RecordStore store = null;
        try {
            if (this.stores.containsKey(storeName)) {
                store = (RecordStore) this.stores.get(storeName);
            } else {
                // Stores are opened on demand without creating them and kept in stores; a missing
                // store throws and the result stays null.
                store = RmsUtil.openStore(storeName, false);
                this.stores.put(storeName, store);
            }
            result = RmsUtil.readRecord(store, key[1]);
            if (result != null && result.length == 0) {
                System.out.println("getData length = 0");
                result = null;
            }
        } catch (RecordStoreFullException e) {
        } catch (RecordStoreNotFoundException e2) {
        } catch (RecordStoreException e3) {
        } catch (Exception ex) {
        }
        return result;
    }

    /// Writes tile record data to persistent storage at the given index.
    public void writeRecord(final byte[] data, final int recordIndex) {
        final int[] key = this.toRecordIndex(recordIndex);
        final String storeName = "LD" + key[0];
        RecordStore store = null;
        try {
            if (this.stores.containsKey(storeName)) {
                store = (RecordStore) this.stores.get(storeName);
            } else {
                store = RmsUtil.openStore(storeName, false);
                this.stores.put(storeName, store);
            }
            // A null data throws here, since only RecordStore exceptions are caught.
            RmsUtil.writeRecord(store, key[1], data, 0, data.length);
        } catch (RecordStoreFullException e) {
        } catch (RecordStoreNotFoundException e2) {
        } catch (RecordStoreException e3) {
        }
    }

    private int[] toRecordIndex(final int index) {
        final int[] key = new int[2];
        // Store number is index / 30, and record id is index % 30 + 1 because RMS ids start at 1.
        // E.g. 65 maps to LD2, record 6.
        key[0] = index / 30;
        key[1] = index % 30 + 1;
        return key;
    }

    static {
        blockCount = AppState.blockCount;
        // Created eagerly here, so getInstance never returns null.
        RecordStoreManager.instance = new RecordStoreManager();
        EMPTY = new byte[0];
        recordSize = AppState.recordSize;
    }
}
