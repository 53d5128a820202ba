/*
 * Walks through two round trips against the WeChat API. It creates a cash card from the test base
 * info and reads it back by the card_id in the reply. It then uploads a short byte array as a
 * temporary image named logo.jpg, downloads it again by the returned media_id, and prints each
 * reply and the downloaded byte count.
 */
import java.io.ByteArrayInputStream;

import com.alibaba.fastjson.JSONObject;
import com.valtavik.wechat.card.CardCreateApi;
import com.valtavik.wechat.card.CardManagerApi;
import com.valtavik.wechat.media.MediaApi;
import com.valtavik.wechat.media.MediaFile;

/** 调用本库的例子：创建代金券并读回，上传再下载一张临时图片 */
public class Example {
    public static void main(String[] args) throws Exception {
        String appid = "YOUR_APPID";
        JSONObject created = CardCreateApi.createCashCard(CardCreateApi.testBaseInfo(), 10000, 1000, appid);
        System.out.println("card/create: " + created);
        System.out.println("card/get: " + CardManagerApi.CheckCard(created.getString("card_id"), appid));

        byte[] image = "not really a jpeg".getBytes();
        JSONObject uploaded = MediaApi.addTempMedia(appid, MediaApi.MediaType.IMAGE, "logo.jpg", new ByteArrayInputStream(image));
        System.out.println("media/upload: " + uploaded);
        MediaFile file = MediaApi.getTempMedia(appid, uploaded.getString("media_id"));
        System.out.println("media/get: " + file.getFileName() + ", " + file.getContentType() + ", "
                + file.getFileStream().readAllBytes().length + " bytes");
    }
}
