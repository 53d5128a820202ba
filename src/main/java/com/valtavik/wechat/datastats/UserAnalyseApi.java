/*
 * Fetches follower statistics from two datacube endpoints: change data and cumulative totals. Both
 * methods send a begin_date/end_date JSON body, put the token for appid into their URL, and post
 * through HttpPOSTJSON.
 */
package com.valtavik.wechat.datastats;

import com.alibaba.fastjson.JSONObject;
import com.valtavik.http.utils.HttpPOSTJSON;
import com.valtavik.wechat.token.AccessTokenApi;

/**
 * 用户分析相关分析
 */
public class UserAnalyseApi {
    // 获取用户增减数据
    private static String GetUserSummary_URL = "https://api.weixin.qq.com/datacube/getusersummary?access_token=ACCESS_TOKEN";

    /**
     * 获取用户总数据分析
     * */
    public static JSONObject GetUserSummary(String begin_date,String end_date,String appid){
        // The two dates are copied into the JSON body as given, under the keys begin_date and
        // end_date.
        String outputStr =  "{\"begin_date\":\"" + begin_date +
                "\",\"end_date\":\""+end_date+"\"}";
        return HttpPOSTJSON.httpsPost(GetUserSummary_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid)),"POST",outputStr);
    }

    // 获取累计用户数据
    private static String GetUserCumulate_URL = "https://api.weixin.qq.com/datacube/getusercumulate?access_token=ACCESS_TOKEN";

    /**
     * 获取累计用户数据
     * */
    public static JSONObject GetUserCumulate(String begin_date,String end_date,String appid){
        // Same body and call as GetUserSummary; only the getusercumulate path differs.
        String outputStr =  "{\"begin_date\":\"" + begin_date +
                "\",\"end_date\":\""+end_date+"\"}";
        return HttpPOSTJSON.httpsPost(GetUserCumulate_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid)),"POST",outputStr);
    }
}
