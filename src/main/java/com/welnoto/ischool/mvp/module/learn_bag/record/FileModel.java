/*
 * A plain holder for one downloaded file's name, size, modification time and path; the constructor
 * fills every field, and the fields stay public and mutable.
 */
package com.welnoto.ischool.mvp.module.learn_bag.record;

/**
 * 下载列表里的一个本地文件
 */
public class FileModel {
    public String fileName;
    public long size;
    /** 最后修改时间（毫秒） */
    public long time;
    public String filePath;

    public FileModel(String fileName, long size, long time, String filePath) {
        this.fileName = fileName;
        this.size = size;
        this.time = time;
        this.filePath = filePath;
    }
}
