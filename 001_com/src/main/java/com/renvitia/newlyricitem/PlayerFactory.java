/*
 * Maps file extensions to MIME types in a static table filled at class load. createPlayer builds a
 * realized, prefetched player for a file URL whose extension is in that table. Any failure,
 * including an unknown extension, leaves createPlayer as the original throwable, checked or not,
 * without a throws clause. Callers therefore catch Exception.
 */
package com.renvitia.newlyricitem;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * 创建指定类型的播放器
 */
public final class PlayerFactory {
    // 文件扩展名到MIME类型的映射表
    private static Hashtable mimeTypes;

    static {
        PlayerFactory.mimeTypes = new Hashtable();
        registerTypes(new String[]{"MP3"}, "audio/mpeg");
        registerTypes(new String[]{"AAC", "M4A"}, "audio/aac");
        registerTypes(new String[]{"AMR"}, "audio/amr");
        registerTypes(new String[]{"MID"}, "audio/midi");
        registerTypes(new String[]{"WAV"}, "audio/x-wav");
    }

    /**
     * Each extension is stored upper-case, matching the upper-casing done at lookup.
     */
    private static void registerTypes(String[] extensions, String mimeType) {
        for (int i = 0; i < extensions.length; ++i)
            PlayerFactory.mimeTypes.put(extensions[i], mimeType);
    }

    public static Player createPlayer(String fileUrl, PlayerListener listener) {
        try {
            // 获取文件扩展名
            int dotPos = fileUrl.lastIndexOf('.');
            String mimeType = null;
            // The text after the last dot is upper-cased before lookup, so "a.mp3" and "A.MP3"
            // both map to audio/mpeg. A name with no dot leaves mimeType null and ends in the
            // exception below.
            if (dotPos != -1)
                mimeType = (String) PlayerFactory.mimeTypes.get(fileUrl.substring(dotPos + 1).toUpperCase());
            if (mimeType != null) {
                Player player = new FilePlayer(fileUrl, mimeType);
                player.addPlayerListener(listener);
                // 实现并预取播放器
                player.realize();
                player.prefetch();
                System.gc();
                return player;
            }
            throw new Exception("此文件不适合播放");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns every registered extension in Hashtable key order, which is not fixed. With the
     * table above, that is six entries.
     */
    public static String[] supportedExtensions() {
        int i;
        String[] supported = null;
        // 填充扩展名列表
        supported = new String[PlayerFactory.mimeTypes.size()];
        Enumeration extensions = PlayerFactory.mimeTypes.keys();
        for (i = 0; i < supported.length; supported[i++] =
                (String) extensions.nextElement()) ;
        return supported;
    }

    // 不声明受检异常而原样抛出
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked throwable leave without a declaration. This method
        // never returns normally; createPlayer's throw of its result only completes that
        // statement.
        throw (T) thrown;
    }
}
