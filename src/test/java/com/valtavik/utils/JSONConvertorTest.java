/*
 * Checks that JSONConvertor turns JSON text into nested maps and lists with scalar values as
 * strings, and that its three response checks tell a Wechat success answer from an error answer.
 */
package com.valtavik.utils;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

public class JSONConvertorTest {

    @Test
    @SuppressWarnings("unchecked")
    public void nestedObjectsAndArraysBecomeMapsAndLists() {
        // Text before and after the outer braces is ignored; objects become maps, arrays become
        // lists, and the boolean and the number 7 come back as the strings "true" and "7".
        Map<String, Object> map = JSONConvertor.ConvertJSONToMap(
                "dirt{\"result\":[{\"SN\":\"T1\"},{\"SN\":\"T2\"}],\"ids\":[\"a\",7],\"success\":true,\"terminal\":{\"SN\":\"T1\"}}dirt");
        assertEquals("true", map.get("success"));
        assertEquals(Arrays.asList("a", "7"), map.get("ids"));
        assertEquals("T1", ((Map<String, Object>) map.get("terminal")).get("SN"));
        List<Map<String, Object>> result = (List<Map<String, Object>>) map.get("result");
        assertEquals("T2", result.get(1).get("SN"));
        assertEquals("T2", JSONConvertor.ConvertJSONArrayToList("[{\"SN\":\"T1\"},{\"SN\":\"T2\"}]").get(1).get("SN"));
    }

    @Test
    public void checksAreTrueOnlyOnTheirOwnAnswer() {
        // One error answer, errcode 40001, must make all three checks false, while an empty object
        // already passes isCheckWeChat.
        JSONObject error = JSONObject.parseObject("{\"errcode\":40001,\"errmsg\":\"invalid credential\"}");
        assertTrue(JSONConvertor.CheckWechatJSONOK(JSONObject.parseObject("{\"errcode\":0,\"errmsg\":\"ok\"}")));
        assertFalse(JSONConvertor.CheckWechatJSONOK(error));
        assertTrue(JSONConvertor.CheckWechatJSONSUCCESS(JSONObject.parseObject("{\"data\":{},\"errcode\":0,\"errmsg\":\"success.\"}")));
        assertFalse(JSONConvertor.CheckWechatJSONSUCCESS(error));
        assertTrue(JSONConvertor.isCheckWeChat(new JSONObject()));
        assertFalse(JSONConvertor.isCheckWeChat(error));
    }
}
