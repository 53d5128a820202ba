package com.valtavik.wechat.datastats;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import stub.WechatServer;

public class DataStatsTest {

    private static final String APPID = "YOUR_APPID";

    @BeforeClass
    public static void startWechat() {
        WechatServer.start();
    }

    private static int days(JSONObject answer) {
        return answer.getJSONArray("list").size();
    }

    @Test
    public void answersOneEntryPerDay() {
        JSONObject users = UserAnalyseApi.GetUserSummary("2026-12-01", "2026-12-07", APPID);
        assertEquals(7, days(users));
        assertEquals("2026-12-07", users.getJSONArray("list").getJSONObject(6).getString("ref_date"));
        assertEquals(3, days(ArticleAnalyseApi.GetArticleSummary("2026-12-01", "2026-12-03", APPID)));
        assertEquals(1, days(MessageAnalyseApi.GetUpstreamMsg("2026-12-05", "2026-12-05", APPID)));
        assertEquals(2, days(InterfaceAnalyseApi.GetInterfaceSummary("2026-11-30", "2026-12-01", APPID)));
    }

    @Test
    public void rangeEndingBeforeItBeginsAnswersErrcode() {
        assertNotEquals(0, UserAnalyseApi.GetUserCumulate("2026-12-07", "2026-12-01", APPID).getIntValue("errcode"));
    }
}
