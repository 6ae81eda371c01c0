/*
 * Shifts raw coordinates by an x/y offset tied to a reference point, through a lazily created
 * singleton. The static offsetCache holds that point and its offset; it is kept in SystemStore
 * under "coordsEncrypt" and filled with built-in defaults when nothing is stored. encrypt grades
 * each input by its distance from the reference point. Near points take the cached offset,
 * mid-range points take the current offset while a request runs, and far points wait for
 * onOffsetReply, which stores the new offset and wakes the caller through lock.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CoordinateEncryptor {
    private static CoordinateEncryptor instance = null;
    /**
     * Layout: [0] and [1] are the reference coordinates and [2] and [3] their offset, the same
     * four ints that saveOffsets writes.
     */
    private static int[] offsetCache = null; // 记录一份加密偏移值及其参考坐标
    /**
     * Offset used by the mid-range and far paths of encrypt; loadOffsets overwrites these starting
     * values once it has read all four ints or set the defaults.
     */
    private static int offsetX = 609, offsetY = 127;
    private static boolean forceDirect = false; // 是否强制向服务器请求偏移值
    
    /**
     * 0 idle, 1 request pending, 2 reply applied, 3 reply unusable; only the far path of encrypt
     * sets it back to 0.
     */
    private byte requestState = 0;
    private Object lock = new int[0];
    
    private CoordinateEncryptor() {
        loadOffsets();
    }
    
    public static synchronized CoordinateEncryptor getInstance() {
        if (CoordinateEncryptor.instance == null) {
            CoordinateEncryptor.instance = new CoordinateEncryptor();
        }
        return CoordinateEncryptor.instance;
    }
    
    // 备用缓存记录
    private void loadOffsets() {
        final SystemStore instance = SystemStore.getInstance();
        DataInputStream inputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;
        // The record is 16 bytes: four big-endian ints in offsetCache order.
        final byte[] bytes = instance.load("coordsEncrypt");
        if (CoordinateEncryptor.offsetCache == null) {
            CoordinateEncryptor.offsetCache = new int[4];
        }
        if (bytes != null) {
            byteArrayInputStream = new ByteArrayInputStream(bytes);
            inputStream = new DataInputStream(byteArrayInputStream);
            try {
                CoordinateEncryptor.offsetCache[0] = inputStream.readInt();
                CoordinateEncryptor.offsetCache[1] = inputStream.readInt();
                CoordinateEncryptor.offsetCache[2] = inputStream.readInt();
                CoordinateEncryptor.offsetCache[3] = inputStream.readInt();
                CoordinateEncryptor.offsetX = CoordinateEncryptor.offsetCache[2];
                CoordinateEncryptor.offsetY = CoordinateEncryptor.offsetCache[3];
                return;
            }
            catch (IOException ex) {
                return;
            }
            finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                        final DataInputStream dataInputStream = null;
                    }
                    if (byteArrayInputStream != null) {
                        byteArrayInputStream.close();
                        final ByteArrayInputStream byteArrayInputStream2 = null;
                    }
                }
                catch (IOException ex2) {
                    return;
                }
            }
        }
        // Reached only when no record is stored; the built-in reference and offset are applied and
        // passed to saveOffsets.
        CoordinateEncryptor.offsetCache[0] = 11639745;
        CoordinateEncryptor.offsetCache[1] = 3990862;
        CoordinateEncryptor.offsetCache[2] = 589;
        CoordinateEncryptor.offsetCache[3] = 138;
        CoordinateEncryptor.offsetX = CoordinateEncryptor.offsetCache[2];
        CoordinateEncryptor.offsetY = CoordinateEncryptor.offsetCache[3];
        this.saveOffsets(CoordinateEncryptor.offsetCache);
    }
    
    /**
     * Writes the four ints big-endian under the key loadOffsets reads; any IOException is
     * swallowed without reporting.
     */
    private void saveOffsets(final int[] array) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        byteArrayOutputStream.reset();
        try {
            dataOutputStream.writeInt(array[0]);
            dataOutputStream.writeInt(array[1]);
            dataOutputStream.writeInt(array[2]);
            dataOutputStream.writeInt(array[3]);
            SystemStore.getInstance().save("coordsEncrypt", byteArrayOutputStream.toByteArray());
        }
        catch (IOException ex) {}
        finally {
            try {
                dataOutputStream.close();
                byteArrayOutputStream.close();
            }
            catch (IOException ex3) {}
        }
        final DataOutputStream dataOutputStream2 = null;
        byteArrayOutputStream = null;
    }
    
    // 测量是否需要请求
    private byte measureDistanceLevel(final int[] array) {
        // Uses the absolute per-axis distance from the reference point: both under 1500 gives 1,
        // both under 5000 gives 2, otherwise, or with no cache, 3. Example: reference (1000000,
        // 2000000) and input (1001200, 2003000) give 1200 and 3000, so the level is 2.
        if (CoordinateEncryptor.offsetCache != null) {
            final int n = CoordinateEncryptor.offsetCache[0] - array[0];
            final int n2 = CoordinateEncryptor.offsetCache[1] - array[1];
            final int n3 = (n < 0) ? (-n) : n;
            final int n4 = (n2 < 0) ? (-n2) : n2;
            if (n3 < 1500 && n4 < 1500) {
                return 1;
            }
            if (n3 < 5000 && n4 < 5000) {
                return 2;
            }
        }
        return 3;
    }
    
    // 向服务器请求偏移值
    private void requestOffset(final int[] array) {
        // Only a pending request blocks a new one; states 2 and 3 allow it.
        if (this.requestState == 1) {
            return;
        }
        this.requestState = 1;
        final String encode = Codec.encode(array[0], array[1]);
        final OffsetResponseHandler loadCallback = new OffsetResponseHandler(encode);
        final HttpRequest httpRequest = new HttpRequest("/ic/encr", AppState.host, AppState.port, "POST");
        httpRequest.addExtraHeader("i", encode);
        httpRequest.setListener(loadCallback);
        Dispatcher.getInstance().send(httpRequest, false);
    }
    
    // 响应偏移值
    protected void onOffsetReply(final String s, final String s2) {
        // s decodes to the new reference point and s2 to its shifted form, and their difference is
        // the offset. Example: (1000000, 2000000) and (1000589, 2000138) give (589, 138). A null
        // in either marks the request failed.
        if (s2 != null && s != null) {
            final int[] decode = Codec.decode(s2);
            final int[] decode2 = Codec.decode(s);
            CoordinateEncryptor.offsetX = decode[0] - decode2[0];
            CoordinateEncryptor.offsetY = decode[1] - decode2[1];
            if (CoordinateEncryptor.offsetCache == null) {
                CoordinateEncryptor.offsetCache = new int[4];
            }
            CoordinateEncryptor.offsetCache[0] = decode2[0];
            CoordinateEncryptor.offsetCache[1] = decode2[1];
            CoordinateEncryptor.offsetCache[2] = CoordinateEncryptor.offsetX;
            CoordinateEncryptor.offsetCache[3] = CoordinateEncryptor.offsetY;
            // The state is set before the notify below, so the thread woken in encrypt reads the
            // final result.
            this.requestState = 2;
            this.saveOffsets(CoordinateEncryptor.offsetCache);
        }
        else {
            this.requestState = 3;
        }
        // 唤醒等待应答的线程
        synchronized (this.lock) {
            this.lock.notify();
        }
    }
    
    /**
     * Makes the next encrypt take the blocking path whatever the distance; the flag is cleared
     * only after a successful reply.
     */
    public void forceDirectMode() {
        CoordinateEncryptor.forceDirect = true;
    }
    
    // 对原始坐标进行加偏
    public int[] encrypt(final int[] array) {
        // 按与缓存参考点的距离分级
        final byte measureDistanceLevel = this.measureDistanceLevel(array);
        // Level 1 without forceDirect falls through to the cached offset, level 2 takes the
        // non-blocking branch, and level 3 or forceDirect blocks.
        if (CoordinateEncryptor.forceDirect || measureDistanceLevel != 1) {
            if (CoordinateEncryptor.forceDirect || measureDistanceLevel != 2) {
                this.requestOffset(array);
                try {
                    // The state check and the wait hold the same monitor as onOffsetReply's
                    // notify, so a reply that lands first is not missed.
                    synchronized (this.lock) {
                        if (this.requestState == 1) { // 应答可能已先到
                            this.lock.wait(3000L);
                        }
                    }
                    // After a 3000 ms timeout the state is still 1, and after a bad reply it is 3;
                    // either case returns null.
                    if (this.requestState != 2) {
                        this.requestState = 0;
                        return null;
                    }
                    // The caller's array is shifted in place and returned.
                    array[0] += CoordinateEncryptor.offsetX;
                    array[1] += CoordinateEncryptor.offsetY;
                    CoordinateEncryptor.forceDirect = false;
                    this.requestState = 0;
                    return array;
                }
                catch (Exception ex) {
                    this.requestState = 0;
                    return null;
                }
            }
            // Mid-range: a request is started, but the current offset is applied at once without
            // waiting for it.
            this.requestOffset(array);
            array[0] += CoordinateEncryptor.offsetX;
            array[1] += CoordinateEncryptor.offsetY;
            return array;
        }
        // Near. Example: cache [1000000, 2000000, 589, 138] and input (1000500, 2000200) give
        // (1001089, 2000338).
        array[0] += CoordinateEncryptor.offsetCache[2];
        array[1] += CoordinateEncryptor.offsetCache[3];
        return array;
    }
}
