/*
 * Keeps one access token per appid in two static maps behind a synchronized method, so only one
 * caller fetches at a time. A cached token is returned while the clock is still before its stored
 * expiry. Otherwise the AppSecret is looked up by appid and filled into the token URL, the URL is
 * fetched with a GET, and both maps are refreshed.
 */
package com.valtavik.wechat.token;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;
import com.valtavik.http.utils.HttpPOSTJSON;
import com.valtavik.utils.PropertyUtil;

/**
 * 获取公众号的access_token，在有效期内缓存，避免重复获取使旧的失效
 */
public class AccessTokenApi {

    private static String Token_URL = "https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=APPID&secret=APPSECRET";

    // appid -> access_token
    private static Map<String, String> tokens = new HashMap<String, String>();
    // appid -> access_token的过期时间(毫秒)
    private static Map<String, Long> expires = new HashMap<String, Long>();

    /**
     * 获取access_token，AppSecret从configure.properties中按appid读取
     * @param appid 公众号appid
     * @return access_token
     */
    public static synchronized String getAccessTokenStr(String appid) {
        // containsKey is checked first because expires.get returns null for an unknown appid, and
        // unboxing that null would throw.
        if (tokens.containsKey(appid) && System.currentTimeMillis() < expires.get(appid)) {
            return tokens.get(appid);
        }
        String url = Token_URL.replace("APPID", appid).replace("APPSECRET", PropertyUtil.getString(appid));
        JSONObject json = HttpPOSTJSON.httpsPost(url, "GET", null);
        String accessToken = json.getString("access_token");
        if (accessToken == null) {
            throw new RuntimeException("获取access_token失败，errcode：" + json.getString("errcode") + "，errmsg：" + json.getString("errmsg"));
        }
        tokens.put(appid, accessToken);
        // expires_in is in seconds; for example, 7200 gives an expiry 7,200,000 ms from now.
        expires.put(appid, System.currentTimeMillis() + json.getLongValue("expires_in") * 1000);
        return accessToken;
    }
}
