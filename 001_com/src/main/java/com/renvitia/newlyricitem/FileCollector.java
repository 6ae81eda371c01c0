package com.renvitia.newlyricitem;

import java.util.Vector;

/**
 * 文件收集器类
 * 实现TextListener接口，用于在文件系统遍历过程中收集文件信息
 * 把歌词文件和支持格式的歌曲文件分别存储
 */
final class FileCollector implements FileListener {
    /** 歌词文件列表 */
    private final Vector lyricFiles;
    /** 支持的文件格式列表 */
    private final String[] supportedExtensions;
    /** 匹配的文件列表 */
    private final Vector matchedFiles;

    /**
     * 构造函数
     * 初始化文件收集器，设置外部容器
     *
     * @param screen 主界面实例（未使用）
     * @param lyricFiles 歌词文件向量
     * @param supportedExtensions 支持的格式列表
     * @param matchedFiles 匹配的文件向量
     */
    FileCollector(MainScreen screen, Vector lyricFiles, String[] supportedExtensions, Vector matchedFiles) {
        this.lyricFiles = lyricFiles;
        this.supportedExtensions = supportedExtensions;
        this.matchedFiles = matchedFiles;
    }

    /**
     * 处理找到的文件
     * 歌词文件放入lyricFiles，属于支持格式的放入matchedFiles
     *
     * @param fileName 文件名
     */
    public final void onFileFound(String fileName) {
        String extension = AppData.getExtension(fileName);

        // 歌词文件
        if (extension.equals("LRC")) {
            this.lyricFiles.addElement(fileName);
            return;
        }

        // 检查是否为支持的格式
        for (int i = 0; i < this.supportedExtensions.length; ++i) {
            if (extension.equals(this.supportedExtensions[i])) {
                this.matchedFiles.addElement(fileName); // 是支持的格式，添加到匹配列表
            }
        }
    }
}
