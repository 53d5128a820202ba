/*
 * Tests temporary and permanent media through MediaApi: uploads, downloads, news articles and
 * their updates, counts, paged lists and deletion. Every upload uses the same small payload, so a
 * download can be compared to it byte for byte.
 */
package com.valtavik.wechat.media;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valtavik.wechat.media.MediaApi.MediaType;

import stub.WechatServer;

public class MediaApiTest {

    private static final String APPID = "YOUR_APPID";
    /**
     * Eight-byte payload; downloads are compared to it exactly and the reported content length
     * must be "8".
     */
    private static final byte[] IMAGE = {(byte) 0xFF, (byte) 0xD8, 0, 13, 10, 45, 45, (byte) 0xD9};

    @BeforeClass
    public static void startWechat() {
        WechatServer.start();
    }

    /**
     * Content wraps the title in a paragraph, and the article shows its cover picture.
     */
    private static MediaArticles article(String title) {
        MediaArticles article = new MediaArticles();
        article.setTitle(title);
        article.setThumb_media_id("THUMB");
        article.setContent("<p>" + title + "</p>");
        article.setShow_cover_pic(1);
        return article;
    }

    @Test
    public void temporaryMediaDownloadsAsUploaded() throws Exception {
        // The file name sent at upload comes back on download with an image/jpeg type and the
        // payload length as a string.
        JSONObject uploaded = MediaApi.addTempMedia(APPID, MediaType.IMAGE, "photo.jpg", new ByteArrayInputStream(IMAGE));
        assertEquals("image", uploaded.getString("type"));
        MediaFile file = MediaApi.getTempMedia(APPID, uploaded.getString("media_id"));
        assertEquals("photo.jpg", file.getFileName());
        assertEquals("image/jpeg", file.getContentType());
        assertEquals(String.valueOf(IMAGE.length), file.getContentLength());
        assertArrayEquals(IMAGE, file.getFileStream().readAllBytes());
        // An unknown id gives no file name; the stream then holds a JSON error with errcode 40007
        // instead of file bytes.
        MediaFile missing = MediaApi.getTempMedia(APPID, "no_such_media");
        assertNull(missing.getFileName());
        assertEquals(40007, JSON.parseObject(new String(missing.getFileStream().readAllBytes(), "UTF-8")).getIntValue("errcode"));
    }

    @Test
    public void newsIsAddedUpdatedAndReadBack() throws Exception {
        assertNotNull(MediaApi.uploadNewsImg(APPID, "in-news.jpg", new ByteArrayInputStream(IMAGE)).getString("url"));
        String mediaId = MediaApi.addPermNews(APPID, Arrays.asList(article("第一篇"), article("第二篇"))).getString("media_id");
        // The news holds two articles, indexes 0 and 1, so updating index 1 succeeds and index 2
        // is refused.
        assertTrue(MediaApi.updatePermNews(APPID, mediaId, 1, article("改过的第二篇")));
        assertFalse(MediaApi.updatePermNews(APPID, mediaId, 2, article("不存在的第三篇")));
        // A permanent news item downloads as JSON whose news_item list shows the first article
        // untouched and the second replaced.
        JSONObject news = JSON.parseObject(new String(MediaApi.getPermMedia(APPID, mediaId).readAllBytes(), "UTF-8"));
        assertEquals("第一篇", news.getJSONArray("news_item").getJSONObject(0).getString("title"));
        assertEquals("改过的第二篇", news.getJSONArray("news_item").getJSONObject(1).getString("title"));
        assertEquals(1, news.getJSONArray("news_item").getJSONObject(1).getIntValue("show_cover_pic"));
    }

    @Test
    public void permanentMediaIsCountedListedAndDeleted() throws Exception {
        // Reads the count before adding, since images added elsewhere in the run may already be
        // counted.
        int images = MediaApi.getPermMediaCount(APPID).getIntValue("image_count");
        String imageId = null;
        for (int i = 0; i < 21; i++) {
            JSONObject added = MediaApi.addPermMedia(APPID, MediaType.IMAGE, "p" + i + ".jpg", new ByteArrayInputStream(IMAGE));
            assertNotNull(added.getString("url"));
            imageId = added.getString("media_id");
        }
        String videoId = MediaApi.addPermVideo(APPID, "v.mp4", new ByteArrayInputStream(IMAGE), "标题", "介绍").getString("media_id");
        // A permanent image downloads as its raw bytes, while a video downloads as JSON with the
        // title and description given at upload.
        assertArrayEquals(IMAGE, MediaApi.getPermMedia(APPID, imageId).readAllBytes());
        JSONObject video = JSON.parseObject(new String(MediaApi.getPermMedia(APPID, videoId).readAllBytes(), "UTF-8"));
        assertEquals("标题", video.getString("title"));
        assertEquals("介绍", video.getString("description"));

        assertEquals(images + 21, MediaApi.getPermMediaCount(APPID).getIntValue("image_count"));
        // Asking for 50 still yields 20 items while total_count counts all images; asking for 0
        // yields 1.
        JSONObject list = MediaApi.getPermMediaList(APPID, MediaType.IMAGE, 0, 50);
        assertEquals(images + 21, list.getIntValue("total_count"));
        assertEquals(20, list.getIntValue("item_count"));
        assertEquals(1, MediaApi.getPermMediaList(APPID, MediaType.IMAGE, 0, 0).getIntValue("item_count"));

        // The second delete of the same id fails, and the count drops by one to images + 20.
        assertTrue(MediaApi.delPermMedia(APPID, imageId));
        assertFalse(MediaApi.delPermMedia(APPID, imageId));
        assertEquals(images + 20, MediaApi.getPermMediaCount(APPID).getIntValue("image_count"));
    }
}
