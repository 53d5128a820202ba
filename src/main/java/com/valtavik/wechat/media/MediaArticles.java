/*
 * Bean for one article of a permanent news material: title, cover thumbnail media id, author,
 * digest, body content, source URL and a cover flag. The field names follow the snake_case JSON
 * keys, and the accessors only read and write the fields.
 */
package com.valtavik.wechat.media;

/**
 * 永久图文素材中的一篇文章
 */
public class MediaArticles {

    // 标题
    private String title;
    // 封面图片素材id
    private String thumb_media_id;
    // 作者
    private String author;
    // 摘要
    private String digest;
    // 是否显示封面，0为false，1为true
    private int show_cover_pic;
    // 具体内容
    private String content;
    // 原文地址
    private String content_source_url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb_media_id() {
        return thumb_media_id;
    }

    public void setThumb_media_id(String thumb_media_id) {
        this.thumb_media_id = thumb_media_id;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public int getShow_cover_pic() {
        return show_cover_pic;
    }

    /**
     * Any int is stored unchecked; only 0 and 1 have the meaning given above, and a new object
     * starts at 0.
     */
    public void setShow_cover_pic(int show_cover_pic) {
        this.show_cover_pic = show_cover_pic;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent_source_url() {
        return content_source_url;
    }

    public void setContent_source_url(String content_source_url) {
        this.content_source_url = content_source_url;
    }
}
