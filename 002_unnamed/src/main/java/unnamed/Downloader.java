package unnamed;

import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Offline map pack: tiles stored on the memory card as a hashed archive (ArchiveReader)
 * in the segment files ezmap/map0.ddt, map1.ddt ... of a file system root, every byte
 * XOR 0x9D (XorFileStream). A tile is found under the decimal string of its packLong id.
 * Without a pack every lookup answers null and the tiles come from the server.
 */
class Downloader {
    private static Downloader instance = null;

    private ArchiveReader pack = null;

    private Downloader() {
        // The pack is looked for once, when the first instance is built; a card inserted later is
        // not picked up by this instance.
        String base = findPack();
        if (base != null) {
            this.pack = new ArchiveReader(new XorFileStream(this, base, GlobalState.archiveSegmentCount,
                    GlobalState.archiveSegmentSize));
        }
    }

    static synchronized Downloader getInstance() {
        if (instance == null) {
            instance = new Downloader();
        }
        return instance;
    }

    /** The tile of the given packLong id from the offline pack, or null. */
    synchronized Payload download(PackedCoords coords) {
        // A pack with no buckets is treated as absent.
        if (this.pack == null || this.pack.bucketCount <= 0) {
            return null;
        }
        // The key is the decimal text of the packed id, e.g. 123456789 is looked up as
        // "123456789".
        byte[] data = this.pack.readBytes(String.valueOf(coords.getPacked()));
        if (data == null) {
            return null;
        }
        return new Payload(coords, data);
    }

    /** The base name ("file:///root/ezmap/map") of the first root holding map0.ddt. */
    private static String findPack() {
        try {
            Enumeration roots = FileSystemRegistry.listRoots();
            while (roots.hasMoreElements()) {
                String base = "file:///" + roots.nextElement() + "ezmap/map";
                FileConnection file = (FileConnection) Connector.open(base + "0.ddt", Connector.READ);
                boolean found = file.exists();
                file.close();
                if (found) {
                    return base;
                }
            }
        } catch (Throwable e) {
        }
        return null;
    }
}
