package com.renvitia.newlyricitem;

import java.util.Vector;

/**
 * 文件收集器类
 * 实现TextListener接口，用于在文件系统遍历过程中收集文件信息
 * 按扩展类型把文件分类存储
 */
final class FileCollector implements FileListener {
    /** 扩展类型为空的文件列表 */
    private final Vector plainFiles;
    /** 支持的文件格式列表 */
    private final String[] knownNames;
    /** 匹配的文件列表 */
    private final Vector matchedFiles;

    /**
     * 构造函数
     * 初始化文件收集器，设置外部容器
     *
     * @param screen 主界面实例（未使用）
     * @param plainFiles 扩展类型为空的文件向量
     * @param knownNames 支持的格式列表
     * @param matchedFiles 匹配的文件向量
     */
    FileCollector(MainScreen screen, Vector plainFiles, String[] knownNames, Vector matchedFiles) {
        this.plainFiles = plainFiles;
        this.knownNames = knownNames;
        this.matchedFiles = matchedFiles;
    }

    /**
     * 处理找到的文件
     * 扩展类型为空的放入plainFiles，属于支持格式的放入matchedFiles
     *
     * @param fileName 文件名
     */
    public final void onFileFound(String fileName) {
        String extension = AppData.getExtension(fileName);

        // 扩展类型为空的文件
        if (extension.equals("LRC")) {
            this.plainFiles.addElement(fileName);
            return;
        }

        // 检查是否为支持的格式
        for (int i = 0; i < this.knownNames.length; ++i) {
            if (extension.equals(this.knownNames[i])) {
                this.matchedFiles.addElement(fileName); // 是支持的格式，添加到匹配列表
            }
        }
    }
}
