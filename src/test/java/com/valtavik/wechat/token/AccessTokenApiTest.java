/*
 * Checks that a token is reused for its app id, that a refused app id throws with the errcode in
 * its message, and that an app id missing from configuration throws with a
 * MissingResourceException cause.
 */
package com.valtavik.wechat.token;

import static org.junit.Assert.*;

import java.util.MissingResourceException;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.WechatServer;

public class AccessTokenApiTest {

    @BeforeClass
    public static void startWechat() {
        WechatServer.start();
    }

    @Test
    public void tokenIsKeptUntilItExpires() {
        String token = AccessTokenApi.getAccessTokenStr("YOUR_APPID");
        assertNotNull(token);
        // A second call must give back the same token string.
        assertEquals(token, AccessTokenApi.getAccessTokenStr("YOUR_APPID"));
    }

    @Test
    public void refusedAppidThrowsWithErrcode() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> AccessTokenApi.getAccessTokenStr("STRANGER_APPID"));
        assertTrue(e.getMessage(), e.getMessage().contains("40013"));
    }

    @Test
    public void appidMissingFromConfigureThrows() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> AccessTokenApi.getAccessTokenStr("NO_SUCH_APPID"));
        assertTrue(e.getCause() instanceof MissingResourceException);
    }
}
