/*
 * Checks that the four analysis APIs answer one list entry per day of an inclusive date range,
 * that a reversed range answers an errcode, and that concurrent calls keep their own dates.
 */
package com.valtavik.wechat.datastats;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import com.valtavik.wechat.token.TokenRace;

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
        // Seven days from 12-01 to 12-07 give seven entries, and the last, index 6, is the end
        // date.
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

    /**
     * Lets the four static methods, which share one signature, be looped over as method
     * references.
     */
    interface Stats {
        JSONObject get(String begin, String end, String appid);
    }

    @Test
    public void concurrentCallsKeepTheirOwnDates() throws Exception {
        for (Stats stats : new Stats[]{UserAnalyseApi::GetUserSummary, ArticleAnalyseApi::GetArticleSummary,
                MessageAnalyseApi::GetUpstreamMsg, InterfaceAnalyseApi::GetInterfaceSummary}) {
            // Both calls wait at the token lock with their bodies built; a 7 and a 1 show neither
            // took the other's range.
            List<JSONObject> answers = TokenRace.run(() -> stats.get("2026-12-01", "2026-12-07", APPID),
                    () -> stats.get("2026-12-01", "2026-12-01", APPID));
            assertEquals(7, days(answers.get(0)));
            assertEquals(1, days(answers.get(1)));
        }
    }
}
