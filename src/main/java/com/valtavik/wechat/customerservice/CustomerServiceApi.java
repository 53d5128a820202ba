/*
 * Wraps the WeChat customer-service endpoints: managing service accounts, uploading an account
 * avatar, listing an account's sessions and sending messages to a user. Each call gets an access
 * token for the appid from AccessTokenApi and swaps it, along with the account name where the
 * template has one, into a URL template. Add, Update and Del go through HttpPOSTJSON, the avatar
 * through a multipart HttpRequest post and the session list through HttpUtils.get. Add, Update,
 * Del and UploadHeadimg reduce the reply to a boolean through IsOk. GetkfList and the six Send
 * methods, which all share Send_URL, return the parsed reply.
 */
package com.valtavik.wechat.customerservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.kevinsawicki.http.HttpRequest;
import com.valtavik.http.utils.HttpPOSTJSON;
import com.valtavik.http.utils.HttpUtils;
import com.valtavik.wechat.token.AccessTokenApi;

import java.io.File;
import java.net.URI;
import java.net.URL;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomerServiceApi {

    /*
     * 微信客服公众号接口
     */

    private static Logger logger = LoggerFactory.getLogger(CustomerServiceApi.class);

    //添加客服帐号
    private static String Add_URL = "https://api.weixin.qq.com/customservice/kfaccount/add?access_token=ACCESS_TOKEN";
    //修改客服帐号
    private static String Update_URL = "https://api.weixin.qq.com/customservice/kfaccount/update?access_token=ACCESS_TOKEN";
    //删除客服帐号
    private static String Del_URL = "https://api.weixin.qq.com/customservice/kfaccount/del?access_token=ACCESS_TOKEN&kf_account=KFACCOUNT";
    //设置客服帐号的头像
    private static String UploadHeadimg_URL = "https://api.weixin.qq.com/customservice/kfaccount/uploadheadimg?access_token=ACCESS_TOKEN&kf_account=KFACCOUNT";
    //获取客服会话列表接口
    private static String GetkfList_URL = " https://api.weixin.qq.com/customservice/kfsession/getsessionlist?access_token=ACCESS_TOKEN&kf_account=KFACCOUNT";
    //客服发送消息
    private static String Send_URL = "https://api.weixin.qq.com/cgi-bin/message/custom/send?access_token=ACCESS_TOKEN";

    /**
     * The Customer object, serialized by fastjson, is the entire request body; the result is true
     * when IsOk finds errcode 0.
     */
    public static boolean Add(Customer customer,String appid) {
        String reqdata = JSONObject.toJSONString(customer);
        return IsOk(HttpPOSTJSON.httpsPost(
                CustomerServiceApi.Add_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid)),
                "POST",
                reqdata)
        );
    }

    /**
     * Same as Add but against the update endpoint, so the body again comes wholly from the
     * Customer's serialized fields.
     */
    public static boolean Update(Customer customer,String appid) {
        String reqdata = JSONObject.toJSONString(customer);
        return IsOk(HttpPOSTJSON.httpsPost(
                CustomerServiceApi.Update_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid)),
                "POST",
                reqdata)
        );
    }

    /**
     * Treats a reply as success when errcode is 0; fastjson's getIntValue gives 0 for a missing
     * key, so a reply with no errcode at all also counts as success.
     */
    private static boolean IsOk(JSONObject obj) {
        boolean flag = false;
        if (obj.getIntValue("errcode") == 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * The account name travels in the query string rather than a body, which is why the call
     * passes method GET and a null body.
     */
    public static boolean Del(String kfAccount,String appid) {
        return IsOk(HttpPOSTJSON.httpsPost(
                CustomerServiceApi.Del_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid)).replace("KFACCOUNT", kfAccount),
                "GET", null));
    }

    public static boolean UploadHeadimg(String kfAccount, File file,String appid) {
        String url = CustomerServiceApi.UploadHeadimg_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid)).replace("KFACCOUNT", kfAccount);
        // Sends a multipart request whose single part is named media, with the file's own name as
        // filename and no explicit content type; body() reads the reply as a string.
        String respstr = HttpRequest.post(url).part("media", file.getName(), null, file).body();
        // Logs the template rather than the resolved url, so the access token does not reach the
        // log.
        logger.debug("请求路径：{},返回{}", CustomerServiceApi.UploadHeadimg_URL, respstr);
        return IsOk(JSONObject.parseObject(respstr));
    }

    public static JSONObject GetkfList(String kfAccount,String appid) {
        String u = null;
        try {
            // The template starts with a space; java.net.URL trims surrounding whitespace while
            // parsing. Rebuilding through the multi-argument URI constructor then re-quotes any
            // character not legal in a URI, so u holds the URL with both placeholders intact,
            // since they contain only letters and underscores.
            URL url = new URL(CustomerServiceApi.GetkfList_URL);
            URI uri = new URI(url.getProtocol(), url.getHost(), url.getPath(), url.getQuery(), null);
            u = uri.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Placeholders are replaced only after the URI rebuild, so the token and account name skip
        // that quoting step.
        String str = u.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid)).replace("KFACCOUNT", kfAccount);
        String respstr=HttpUtils.get(str,null);
        logger.debug("请求路径：{},返回{}", CustomerServiceApi.GetkfList_URL, respstr);
        return JSONObject.parseObject(respstr);
    }

    public static JSONObject SendText(String openId,String Content,String appid){
        // JSON.toJSONString quotes and escapes each value, so content such as say "hi" becomes
        // "say \"hi\"" inside the body instead of breaking the JSON.
        String reqdata="{\"touser\":"+JSON.toJSONString(openId)+",\"msgtype\":\"text\",\"text\":{\"content\":"+JSON.toJSONString(Content)+"}}";
        return HttpPOSTJSON.httpsPost(
                CustomerServiceApi.Send_URL.replace("ACCESS_TOKEN",AccessTokenApi.getAccessTokenStr(appid)),
                "POST",
                reqdata
        );
    }

    //以下各方法的Content：图片、语音、视频、图文（mpnews）为素材的media_id，卡券为card_id
    public static JSONObject SendImage(String openId,String Content,String appid){
        // Only msgtype and the inner object change from SendText; Content lands under
        // image.media_id.
        String reqdata="{\"touser\":"+JSON.toJSONString(openId)+",\"msgtype\":\"image\",\"image\":{\"media_id\":"+JSON.toJSONString(Content)+"}}";
        return HttpPOSTJSON.httpsPost(
                CustomerServiceApi.Send_URL.replace("ACCESS_TOKEN",AccessTokenApi.getAccessTokenStr(appid)),
                "POST",
                reqdata
        );
    }

    public static JSONObject SendVoice(String openId,String Content,String appid){
        // Same envelope with msgtype voice; Content goes under voice.media_id.
        String reqdata="{\"touser\":"+JSON.toJSONString(openId)+",\"msgtype\":\"voice\",\"voice\":{\"media_id\":"+JSON.toJSONString(Content)+"}}";
        return HttpPOSTJSON.httpsPost(
                CustomerServiceApi.Send_URL.replace("ACCESS_TOKEN",AccessTokenApi.getAccessTokenStr(appid)),
                "POST",
                reqdata
        );
    }

    public static JSONObject SendVideo(String openId,String Content,String appid){
        // Same envelope with msgtype video; Content goes under video.media_id.
        String reqdata="{\"touser\":"+JSON.toJSONString(openId)+",\"msgtype\":\"video\",\"video\":{\"media_id\":"+JSON.toJSONString(Content)+"}}";
        return HttpPOSTJSON.httpsPost(
                CustomerServiceApi.Send_URL.replace("ACCESS_TOKEN",AccessTokenApi.getAccessTokenStr(appid)),
                "POST",
                reqdata
        );
    }

    public static JSONObject SendNews(String openId,String Content,String appid){
        // Same envelope with msgtype mpnews; Content goes under mpnews.media_id.
        String reqdata="{\"touser\":"+JSON.toJSONString(openId)+",\"msgtype\":\"mpnews\",\"mpnews\":{\"media_id\":"+JSON.toJSONString(Content)+"}}";
        return HttpPOSTJSON.httpsPost(
                CustomerServiceApi.Send_URL.replace("ACCESS_TOKEN",AccessTokenApi.getAccessTokenStr(appid)),
                "POST",
                reqdata
        );
    }

    public static JSONObject SendWxcard(String openId,String Content,String appid){
        // Same envelope with msgtype wxcard, but Content goes under wxcard.card_id instead of
        // media_id.
        String reqdata="{\"touser\":"+JSON.toJSONString(openId)+",\"msgtype\":\"wxcard\",\"wxcard\":{\"card_id\":"+JSON.toJSONString(Content)+"}}";
        return HttpPOSTJSON.httpsPost(
                CustomerServiceApi.Send_URL.replace("ACCESS_TOKEN",AccessTokenApi.getAccessTokenStr(appid)),
                "POST",
                reqdata
        );
    }

}
