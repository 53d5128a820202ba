/*
 * Tests customer service account management, session listing and the send calls against the stub
 * server, and checks that two concurrent adds each keep their own account.
 */
package com.valtavik.wechat.customerservice;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.valtavik.wechat.token.TokenRace;

import stub.WechatServer;

public class CustomerServiceApiTest {

    private static final String APPID = "YOUR_APPID";

    @BeforeClass
    public static void startWechat() {
        WechatServer.start();
    }

    /**
     * Fixes the password so tests vary only the account name and nickname.
     */
    private static Customer customer(String account, String nickname) {
        Customer customer = new Customer();
        customer.setKf_account(account);
        customer.setNickname(nickname);
        customer.setPassword("pswmd5");
        return customer;
    }

    /**
     * A duplicate add and a delete of a removed account both return false, and an avatar upload
     * for a removed account fails too; the avatar is a three-byte temp file.
     */
    @Test
    public void managesAccounts() throws Exception {
        File avatar = Files.write(Files.createTempFile("avatar", ".png"), new byte[]{1, 2, 3}).toFile();
        assertTrue(CustomerServiceApi.Add(customer("kf1@gh_test", "客服1"), APPID));
        assertFalse(CustomerServiceApi.Add(customer("kf1@gh_test", "客服1"), APPID));
        assertTrue(CustomerServiceApi.Update(customer("kf1@gh_test", "客服一"), APPID));
        assertTrue(CustomerServiceApi.UploadHeadimg("kf1@gh_test", avatar, APPID));
        assertTrue(CustomerServiceApi.Del("kf1@gh_test", APPID));
        assertFalse(CustomerServiceApi.Del("kf1@gh_test", APPID));
        assertFalse(CustomerServiceApi.UploadHeadimg("kf1@gh_test", avatar, APPID));
    }

    @Test
    public void listsSessionsAndSendsMessages() {
        CustomerServiceApi.Add(customer("kf2@gh_test", "客服2"), APPID);
        WechatServer.openSession(APPID, "kf2@gh_test", "o_writer");
        JSONArray sessions = CustomerServiceApi.GetkfList("kf2@gh_test", APPID).getJSONArray("sessionlist");
        assertEquals(1, sessions.size());
        assertEquals("o_writer", sessions.getJSONObject(0).getString("openid"));
        // Text holding quotes and a backslash must still be sent with errcode 0, so it has to be
        // escaped when the request body is written.
        assertEquals(0, CustomerServiceApi.SendText("o_writer", "他说：\"你好\"\\再见", APPID).getIntValue("errcode"));
        assertEquals(0, CustomerServiceApi.SendImage("o_writer", "MEDIA_ID", APPID).getIntValue("errcode"));
        assertEquals(0, CustomerServiceApi.SendVoice("o_writer", "MEDIA_ID", APPID).getIntValue("errcode"));
        assertEquals(0, CustomerServiceApi.SendVideo("o_writer", "MEDIA_ID", APPID).getIntValue("errcode"));
        assertEquals(0, CustomerServiceApi.SendNews("o_writer", "MEDIA_ID", APPID).getIntValue("errcode"));
        assertEquals(0, CustomerServiceApi.SendWxcard("o_writer", "CARD_ID", APPID).getIntValue("errcode"));
        // An empty openid answers errcode 40003 rather than throwing.
        assertEquals(40003, CustomerServiceApi.SendText("", "你好", APPID).getIntValue("errcode"));
    }

    @Test
    public void concurrentAddsKeepTheirOwnAccount() throws Exception {
        // If both requests carried the same account the second would be refused as a duplicate, as
        // in managesAccounts, so [true, true] shows each kept its own.
        List<Boolean> added = TokenRace.run(() -> CustomerServiceApi.Add(customer("kf3@gh_test", "客服3"), APPID),
                () -> CustomerServiceApi.Add(customer("kf4@gh_test", "客服4"), APPID));
        assertEquals(Arrays.asList(true, true), added);
    }
}
