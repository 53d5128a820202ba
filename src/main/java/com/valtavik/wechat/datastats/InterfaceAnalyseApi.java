/*
 * Fetches interface call statistics from two datacube endpoints, daily and hourly. Both methods
 * turn begintime and endtime into a begin_date/end_date JSON body, put the token for appid into
 * their URL template, and post through HttpPOSTJSON.
 */
package com.valtavik.wechat.datastats;

import com.alibaba.fastjson.JSONObject;
import com.valtavik.http.utils.HttpPOSTJSON;
import com.valtavik.wechat.token.AccessTokenApi;

/**
 * 接口分析
 */
public class InterfaceAnalyseApi {

    // 接口分析数据接口
    private static String GetInterfaceSummary_URL = "https://api.weixin.qq.com/datacube/getinterfacesummary?access_token=ACCESS_TOKEN";

    /**
     * 获取接口分析数据
     * */
    public static JSONObject GetInterfaceSummary(String begintime,String endtime,String appid){
        // The parameters are named begintime and endtime, but they are sent under the keys
        // begin_date and end_date, copied in as given.
        String req =  "{\"begin_date\":\"" + begintime +
                "\",\"end_date\":\""+endtime+"\"}";
        // The token is fetched on each call and swapped into a copy of the template.
        return HttpPOSTJSON.httpsPost(GetInterfaceSummary_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid)),"POST",req);
    }

    // 接口分析分时数据接口
    private static String GetInterfaceSummaryHour_URL = "https://api.weixin.qq.com/datacube/getinterfacesummaryhour?access_token=ACCESS_TOKEN";

    /**
     * 获取接口分析按小时数据
     * */
    public static JSONObject GetInterfaceSummaryHour(String begintime,String endtime,String appid){
        // Identical to GetInterfaceSummary apart from the hourly endpoint path.
        String req =  "{\"begin_date\":\"" + begintime +
                "\",\"end_date\":\""+endtime+"\"}";
        return HttpPOSTJSON.httpsPost(GetInterfaceSummaryHour_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid)),"POST",req);
    }
}
