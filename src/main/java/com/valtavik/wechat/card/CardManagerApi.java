/*
 * Wraps the WeChat card-coupon management endpoints as static calls. Each method builds a JSON
 * body, by string concatenation or, for UpdateCard, by serializing a Card with fastjson. It then
 * asks AccessTokenApi for a token for the given appid, puts it into the endpoint template and
 * POSTs through HttpPOSTJSON. Some methods return the parsed reply as is; the others hand it to
 * JSONConvertor.CheckWechatJSONOK and return its boolean. The URL templates are the only shared
 * state and a token is requested on every call, so the methods need no call order.
 */
package com.valtavik.wechat.card;

import com.alibaba.fastjson.JSONObject;
import com.valtavik.http.utils.HttpPOSTJSON;
import com.valtavik.utils.JSONConvertor;
import com.valtavik.wechat.token.AccessTokenApi;

/**
 * The first nine templates carry the placeholder TOKEN and the three datacube ones carry
 * ACCESS_TOKEN. Each method must replace the exact placeholder of its own template: replacing
 * TOKEN inside an ACCESS_TOKEN template would leave ACCESS_ followed by the token in the query
 * string.
 */
public class CardManagerApi {

    /*
     * 卡券的管理，包括查看用户已领取的卡券、更改卡券信息、删除卡券、核销卡券等
     *
     */

    //查看用户已领取卡券接口
    private static String GetcardList_URL = "https://api.weixin.qq.com/card/user/getcardlist?access_token=TOKEN";
    //查看卡券详情接口
    private static String Get_URL = "https://api.weixin.qq.com/card/get?access_token=TOKEN";
    //批量查询卡券列表接口
    private static String BatchGet_URL = "https://api.weixin.qq.com/card/batchget?access_token=TOKEN";
    //更改卡券信息接口
    private static String Update_URL = "https://api.weixin.qq.com/card/update?access_token=TOKEN";
    //设置微信买单接口
    private static String Set_URL = "https://api.weixin.qq.com/card/paycell/set?access_token=TOKEN";
    //增加库存接口（增加或减少）
    private static String Modifystock_URL = "https://api.weixin.qq.com/card/modifystock?access_token=TOKEN";
    //更改Code接口
    private static String UpdateCode_URL = "https://api.weixin.qq.com/card/code/update?access_token=TOKEN";
    //删除卡券接口
    private static String Delete_URL = "https://api.weixin.qq.com/card/delete?access_token=TOKEN";
    //设置卡券失效接口
    private static String Unavailable_URL = "https://api.weixin.qq.com/card/code/unavailable?access_token=TOKEN";
    //拉取卡券概况数据接口
    private static String Getcardbizuininfo_URL = "https://api.weixin.qq.com/datacube/getcardbizuininfo?access_token=ACCESS_TOKEN";
    //拉取免费券数据接口
    private static String Getcardcardinfo_URL = "https://api.weixin.qq.com/datacube/getcardcardinfo?access_token=ACCESS_TOKEN";
    //拉取会员卡数据接口
    private static String Getcardmembercardinfo_URL = "https://api.weixin.qq.com/datacube/getcardmembercardinfo?access_token=ACCESS_TOKEN";

    /**
     * Asks for the cards one user holds, filtered by card id; both values are spliced between
     * quotes as given, so openid "o1" and cardid "c1" yield {"openid": "o1","card_id": "c1"}.
     */
    public static JSONObject GetcardList(String openid, String cardid,String appid) {
        String reqdata = "{\"openid\": " + "\"" + openid + "\"," + "\"card_id\": " + "\"" + cardid + "\"}";
        String str = GetcardList_URL.replace("TOKEN", AccessTokenApi.getAccessTokenStr(appid));
        return HttpPOSTJSON.httpsPost(str, "POST", reqdata);
    }

    /**
     * Fetches one card's details and hands the reply JSON back unchanged for the caller to read.
     */
    public static JSONObject CheckCard(String cardid,String appid) {
        String reqdata = "{\"card_id\":" + "\"" + cardid + "\"}";
        String str = Get_URL.replace("TOKEN", AccessTokenApi.getAccessTokenStr(appid));
        return HttpPOSTJSON.httpsPost(str, "POST", reqdata);
    }

    /**
     * offset and count go in as bare JSON numbers while statuslist goes in as one quoted string,
     * e.g. offset 0, count 10, statuslist "X" give {"offset": 0,"count": 10,"status_list": "X"}.
     */
    public static JSONObject Batchget(int offset, int count, String statuslist,String appid) {
        String reqdata = "{" +
                "\"offset\": " + offset + ",\"count\": " + count + "," +
                "\"status_list\": " + "\"" + statuslist + "\"}";
        String str = BatchGet_URL.replace("TOKEN", AccessTokenApi.getAccessTokenStr(appid));
        return HttpPOSTJSON.httpsPost(str, "POST", reqdata);
    }

    /**
     * The whole body comes from fastjson serializing the given Card, so its keys and nesting
     * follow how that class serializes rather than anything built here.
     */
    public static JSONObject UpdateCard(Card card,String appid) {
        //转换Card对象为JSON
        String reqdata = JSONObject.toJSONString(card);
        String str = CardManagerApi.Update_URL.replace("TOKEN", AccessTokenApi.getAccessTokenStr(appid));
        return HttpPOSTJSON.httpsPost(str, "POST", reqdata);
    }

    /**
     * Posts to the paycell/set endpoint held in Set_URL; isopen is concatenated as the literal
     * true or false, so cardid "c1" with true gives {"card_id":"c1","is_open": true}.
     */
    public static boolean SetCode(String cardid, boolean isopen,String appid) {
        String reqdata = "{\"card_id\":" + "\"" + cardid + "\","
                + "\"is_open\": " + isopen + "}";
        String str = Set_URL.replace("TOKEN", AccessTokenApi.getAccessTokenStr(appid));
        // Callers see only the boolean that CheckWechatJSONOK derives from the reply; the reply
        // itself is not returned.
        return JSONConvertor.CheckWechatJSONOK(HttpPOSTJSON.httpsPost(str, "POST", reqdata));
    }

    /**
     * Only cardid and appid come from the caller; both stock fields are fixed in the body below.
     */
    public static boolean Modifystock(String cardid,String appid) {
        String reqdata = "{\"card_id\": " + "\"" + cardid + "\"," +
                "\"increase_stock_value\": " + 1231231 + "," +
                "\"reduce_stock_value\": " + 1231231 + "}";
        return JSONConvertor.CheckWechatJSONOK(HttpPOSTJSON.httpsPost(Modifystock_URL.replace("TOKEN", AccessTokenApi.getAccessTokenStr(appid)), "POST", reqdata));
    }

    /**
     * Asks to replace code with newCode for card cardId; the body holds code, card_id and
     * new_code, each quoted as given.
     */
    public static boolean UpdateCode(String code, String newCode, String cardId,String appid) {
        String reqdata = "{\"code\": " + "\"" + code + "\"," +
                "\"card_id\": " + "\"" + cardId + "\"," +
                "\"new_code\": " + "\"" + newCode + "\"}";
        return JSONConvertor.CheckWechatJSONOK(HttpPOSTJSON.httpsPost(
                UpdateCode_URL.replace("TOKEN", AccessTokenApi.getAccessTokenStr(appid)),
                "POST",
                reqdata
        ));
    }

    public static boolean Delete(String cardid,String appid) {
        String reqdata = "{\"card_id\": " + "\"" + cardid + "\"}";
        return JSONConvertor.CheckWechatJSONOK(HttpPOSTJSON.httpsPost(
                Delete_URL.replace("TOKEN", AccessTokenApi.getAccessTokenStr(appid)),
                "POST", reqdata));
    }

    /**
     * This overload sends only the code, while the three-argument one below adds card_id; both
     * post to the same endpoint and report success the same way.
     */
    public static boolean Unavailable(String code,String appid) {
        String reqdata = "{\"code\": " + "\"" + code + "\"}";
        return JSONConvertor.CheckWechatJSONOK(HttpPOSTJSON.httpsPost(
                Unavailable_URL.replace("TOKEN", AccessTokenApi.getAccessTokenStr(appid)),
                "POST", reqdata));
    }

    public static boolean Unavailable(String code, String cardid,String appid) {
        String reqdata = "{\"code\": " + "\"" + code + "\"," +
                "\"card_id\": " + "\"" + cardid + "\"}";
        return JSONConvertor.CheckWechatJSONOK(HttpPOSTJSON.httpsPost(
                Unavailable_URL.replace("TOKEN", AccessTokenApi.getAccessTokenStr(appid)),
                "POST", reqdata));
    }

    /**
     * begindate and enddate are quoted as given and condsource is written as a bare number after
     * an extra space, which JSON ignores, so condsource 0 yields "cond_source":  0.
     */
    public static JSONObject Getcardbizuininfo(String begindate, String enddate, int condsource,String appid) {
        String reqdata = "{" +
                "\"begin_date\":" + "\"" + begindate + "\"," +
                "\"end_date\":" + "\"" + enddate + "\"," +
                "\"cond_source\": " + " " + condsource + "}";
        return HttpPOSTJSON.httpsPost(
                Getcardbizuininfo_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid)),
                "POST",
                reqdata);
    }

    /**
     * Same fields as Getcardbizuininfo plus a quoted card_id, to narrow the figures to one card.
     */
    public static JSONObject Getcardcardinfo(String begindate, String enddate, int condsource, String cardid,String appid) {
        String reqdata = "{" +
                "\"begin_date\":" + "\"" + begindate + "\"," +
                "\"end_date\":" + "\"" + enddate + "\"," +
                "\"cond_source\": " + condsource + "," +
                "\"card_id\": " + "\"" + cardid + "\"}";
        return HttpPOSTJSON.httpsPost(
                Getcardcardinfo_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid)),
                "POST", reqdata);
    }

    /**
     * Same three fields as Getcardbizuininfo, posted to the member-card datacube endpoint and
     * returned unchanged.
     */
    public static JSONObject Getcardmembercardinfo(String begindate, String enddate, int condsource,String appid) {
        String reqdata = "{" +
                "\"begin_date\":" + "\"" + begindate + "\"," +
                "\"end_date\":" + "\"" + enddate + "\"," +
                "\"cond_source\": "+" "+condsource+"}";
        return HttpPOSTJSON.httpsPost(
                Getcardmembercardinfo_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid)),
                "POST", reqdata);
    }

}
