/*
 * Issues a GET with Apache HttpClient, appends any given name-value pairs to the URL's query, and
 * returns the reply body as text.
 */
package com.valtavik.http.utils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

    /**
     * 发送GET请求
     * @param url 请求地址
     * @param params 追加到地址上的参数，可为null
     * @return 返回的内容
     */
    public static String get(String url, List<NameValuePair> params) {
        // A new client is created and closed on every call, so no connections are pooled between
        // calls.
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            URIBuilder builder = new URIBuilder(url);
            if (params != null) {
                builder.addParameters(params);
            }
            try (CloseableHttpResponse response = client.execute(new HttpGet(builder.build()))) {
                // UTF-8 is only the fallback used when the reply's Content-Type names no charset.
                return EntityUtils.toString(response.getEntity(), "UTF-8");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
