/*
 * Holds a downloaded media file: its name, its content type, its length as text, and an open
 * stream of its bytes.
 */
package com.valtavik.wechat.media;

import java.io.InputStream;

/**
 * 下载的多媒体文件
 */
public class MediaFile {

    // 文件名
    private String fileName;
    // 文件类型
    private String contentType;
    // 文件长度
    private String contentLength;
    // 文件流
    private InputStream fileStream;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * The length is kept as a String, so callers must parse it themselves.
     */
    public String getContentLength() {
        return contentLength;
    }

    public void setContentLength(String contentLength) {
        this.contentLength = contentLength;
    }

    public InputStream getFileStream() {
        return fileStream;
    }

    /**
     * The stream is stored as given and is never read or closed here, so closing it falls to
     * whoever reads it.
     */
    public void setFileStream(InputStream fileStream) {
        this.fileStream = fileStream;
    }
}
