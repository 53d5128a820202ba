/*
 * Fetches statistics on messages sent to an official account from seven datacube endpoints. These
 * are the plain summary plus hourly, weekly and monthly variants, and a distribution endpoint with
 * its weekly and monthly variants. Every method builds the same begin_date/end_date JSON body from
 * its two string arguments and looks up the access token for appid through AccessTokenApi. It
 * substitutes that token into its URL and returns the JSONObject that HttpPOSTJSON.httpsPost gives
 * back. The methods differ only in their URL template.
 */
package com.valtavik.wechat.datastats;

import com.alibaba.fastjson.JSONObject;
import com.valtavik.http.utils.HttpPOSTJSON;
import com.valtavik.wechat.token.AccessTokenApi;

/**
 * 消息分析
 */
public class MessageAnalyseApi {

    // 获取消息发送概况数据
    private static String GetUpstreamMsg_URL = "https://api.weixin.qq.com/datacube/getupstreammsg?access_token=ACCESS_TOKEN";

    /**
     * 获取消息发送概况
     * */
    public static JSONObject GetUpstreamMsg(String begintime,String endtime,String appid){
        // The begintime and endtime values go under the keys begin_date and end_date, copied
        // between the quotes as given.
        String req =  "{\"begin_date\":\"" + begintime +
                "\",\"end_date\":\""+endtime+"\"}";
        // The token is obtained on each call, and replace builds a new URL, so the static template
        // keeps its placeholder.
        return HttpPOSTJSON.httpsPost(GetUpstreamMsg_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid)),"POST",req);
    }

    /**
     * URL template for the hourly breakdown of the same data that GetUpstreamMsg returns.
     */
    private static String GetUpstreamMsgHour_URL = "https://api.weixin.qq.com/datacube/getupstreammsghour?access_token=ACCESS_TOKEN";

    /**
     * 获取消息发送分时数据
     * */
    public static JSONObject GetUpstreamMsgHour(String begintime,String endtime,String appid){
        // Same body and call sequence as GetUpstreamMsg.
        String req =  "{\"begin_date\":\"" + begintime +
                "\",\"end_date\":\""+endtime+"\"}";
        return HttpPOSTJSON.httpsPost(GetUpstreamMsgHour_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid)),"POST",req);
    }

    /**
     * URL template for the weekly variant.
     */
    private static String GetUpstreamMsgWeek_URL = "https://api.weixin.qq.com/datacube/getupstreammsgweek?access_token=ACCESS_TOKEN";

    /**
     * 获取消息发送周数据
     * */
    public static JSONObject GetUpstreamMsgWeek(String begintime,String endtime,String appid){
        // Same body as the daily method; only the endpoint changes.
        String req =  "{\"begin_date\":\"" + begintime +
                "\",\"end_date\":\""+endtime+"\"}";
        return HttpPOSTJSON.httpsPost(GetUpstreamMsgWeek_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid)),"POST",req);
    }

    /**
     * URL template for the monthly variant.
     */
    private static String GetUpstreamMsgMonth_URL = "https://api.weixin.qq.com/datacube/getupstreammsgmonth?access_token=ACCESS_TOKEN";

    /**
     * 获取消息发送月数据
     * */
    public static JSONObject GetUpstreamMsgMonth(String begintime,String endtime,String appid){
        String req =  "{\"begin_date\":\"" + begintime +
                "\",\"end_date\":\""+endtime+"\"}";
        return HttpPOSTJSON.httpsPost(GetUpstreamMsgMonth_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid)),"POST",req);
    }

    /**
     * URL template for the distribution endpoint, whose weekly and monthly variants follow.
     */
    private static String GetUpstreamMsgDist_URL = "https://api.weixin.qq.com/datacube/getupstreammsgdist?access_token=ACCESS_TOKEN";

    /**
     * 获取消息发送分布数据
     * */
    public static JSONObject GetUpstreamMsgDist(String begintime,String endtime,String appid){
        String req =  "{\"begin_date\":\"" + begintime +
                "\",\"end_date\":\""+endtime+"\"}";
        return HttpPOSTJSON.httpsPost(GetUpstreamMsgDist_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid)),"POST",req);
    }

    /**
     * Weekly distribution variant; the request shape is unchanged.
     */
    private static String GetUpstreamMsgDistWeek_URL = "https://api.weixin.qq.com/datacube/getupstreammsgdistweek?access_token=ACCESS_TOKEN";

    /**
     * 获取消息发送分布周数据
     * */
    public static JSONObject GetUpstreamMsgDistWeek(String begintime,String endtime,String appid){
        String req =  "{\"begin_date\":\"" + begintime +
                "\",\"end_date\":\""+endtime+"\"}";
        return HttpPOSTJSON.httpsPost(GetUpstreamMsgDistWeek_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid)),"POST",req);
    }

    /**
     * Monthly distribution variant, the last of the seven endpoints.
     */
    private static String GetUpstreamMsgDistMonth_URL = "https://api.weixin.qq.com/datacube/getupstreammsgdistmonth?access_token=ACCESS_TOKEN";

    /**
     * 获取消息发送分布月数据
     * */
    public static JSONObject GetUpstreamMsgDistMonth(String begintime,String endtime,String appid){
        String req =  "{\"begin_date\":\"" + begintime +
                "\",\"end_date\":\""+endtime+"\"}";
        return HttpPOSTJSON.httpsPost(GetUpstreamMsgDistMonth_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid)),"POST",req);
    }


}
