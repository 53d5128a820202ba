/*
 * Fetches article statistics for an official account from six datacube endpoints, one per public
 * static method. Each method builds the same JSON body from begin_date and end_date, looks up the
 * access token for appid through AccessTokenApi, and puts it in place of the ACCESS_TOKEN
 * placeholder of its own URL. It then posts the body through HttpPOSTJSON and returns the
 * JSONObject reply. The class holds no state beyond its URL strings, so the methods can be called
 * in any order.
 */
package com.valtavik.wechat.datastats;

import com.alibaba.fastjson.JSONObject;
import com.valtavik.http.utils.HttpPOSTJSON;
import com.valtavik.wechat.token.AccessTokenApi;

/**
 * 图文分析
 */
public class ArticleAnalyseApi {
    // 获取图文分析数据
    private static String GetArticleSummary_URL = "https://api.weixin.qq.com/datacube/getarticlesummary?access_token=ACCESS_TOKEN";

    /**
     * 获取图文统计数据
     * */
    public static JSONObject GetArticleSummary(String begin_date,String end_date,String appid){
        // The body has the shape {"begin_date":"<begin_date>","end_date":"<end_date>"}, with both
        // arguments copied in between the quotes as given.
        String outputStr =  "{\"begin_date\":\"" + begin_date +
                "\",\"end_date\":\""+end_date+"\"}";
        // The token is looked up on every call. Because replace returns a new string, the static
        // template keeps its placeholder for later calls.
        return HttpPOSTJSON.httpsPost(GetArticleSummary_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid)),"POST",outputStr);
    }

    // 获取图文分析总数据
    private static String GetArticleTotal_URL = "https://api.weixin.qq.com/datacube/getarticletotal?access_token=ACCESS_TOKEN";

    /**
     * 获取图文统计总数据
     * */
    public static JSONObject GetArticleTotal(String begin_date,String end_date,String appid){
        // Same request as GetArticleSummary except for the endpoint path in the URL template.
        String outputStr =  "{\"begin_date\":\"" + begin_date +
                "\",\"end_date\":\""+end_date+"\"}";
        return HttpPOSTJSON.httpsPost(GetArticleTotal_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid)),"POST",outputStr);
    }

    // 获取图文阅读分析
    private static String GetUserRead_URL = "https://api.weixin.qq.com/datacube/getuserread?access_token=ACCESS_TOKEN";

    /**
     * 获取图文阅读统计数据
     * */
    public static JSONObject GetUserRead(String begin_date,String end_date,String appid){
        // Same body as the other methods here; only the getuserread path differs.
        String outputStr =  "{\"begin_date\":\"" + begin_date +
                "\",\"end_date\":\""+end_date+"\"}";
        return HttpPOSTJSON.httpsPost(GetUserRead_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid)),"POST",outputStr);
    }

    // 获取图文阅读小时统计
    private static String GetUserReadHour_URL = "https://api.weixin.qq.com/datacube/getuserreadhour?access_token=ACCESS_TOKEN";

    /**
     * 获取图文阅读分时统计
     * */
    public static JSONObject GetUserReadHour(String begin_date,String end_date,String appid){
        // The hourly variant takes the same begin_date and end_date body as GetUserRead.
        String outputStr =  "{\"begin_date\":\"" + begin_date +
                "\",\"end_date\":\""+end_date+"\"}";
        return HttpPOSTJSON.httpsPost(GetUserReadHour_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid)),"POST",outputStr);
    }

    // 获取图文分享转发数据
    private static String GetUserShare_URL = "https://api.weixin.qq.com/datacube/getusershare?access_token=ACCESS_TOKEN";

    /**
     * 获取图文分享转发情况
     * */
    public static JSONObject GetUserShare(String begin_date,String end_date,String appid){
        // Same body, posted to the share endpoint.
        String outputStr =  "{\"begin_date\":\"" + begin_date +
                "\",\"end_date\":\""+end_date+"\"}";
        return HttpPOSTJSON.httpsPost(GetUserShare_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid)),"POST",outputStr);
    }

    // 获取图文分享转发分时数据
    private static String GetUserShareHour_URL = "https://api.weixin.qq.com/datacube/getusersharehour?access_token=ACCESS_TOKEN";

    /**
     * 获取图文分享转发分时数据
     * */
    public static JSONObject GetUserShareHour(String begin_date,String end_date,String appid){
        // The hourly share variant; apart from its URL template it is identical to GetUserShare.
        String outputStr =  "{\"begin_date\":\"" + begin_date +
                "\",\"end_date\":\""+end_date+"\"}";
        return HttpPOSTJSON.httpsPost(GetUserShareHour_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid)),"POST",outputStr);
    }

}
