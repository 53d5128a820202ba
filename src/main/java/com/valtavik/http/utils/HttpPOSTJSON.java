/*
 * Sends one HTTP request through HttpURLConnection, optionally with a UTF-8 JSON body, and parses
 * the whole reply body with fastjson into a JSONObject; AccessTokenApi calls it with GET and a
 * null body.
 */
package com.valtavik.http.utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class HttpPOSTJSON {

    /**
     * 发送请求并把微信返回的JSON解析为JSONObject
     * @param url 请求地址
     * @param method 请求方法，如POST、GET
     * @param body 请求的JSON，为null时不发送请求体
     * @return 微信返回的JSON
     */
    public static JSONObject httpsPost(String url, String method, String body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            // With a null body no output stream is opened, so the request only goes out when
            // getInputStream is called below.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // HttpURLConnection throws here for an error status, so such replies end in the catch
            // rather than in parsing.
            try (InputStream is = conn.getInputStream()) {
                return JSON.parseObject(new String(is.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
