/*
 * Drives the card APIs against the stub WechatServer. Cards are created through CardCreateApi from
 * the shared testBaseInfo, handed to users with WechatServer.giveCard, then read and changed
 * through CardManagerApi and CardConsumeApi. The last case uses TokenRace so request data shared
 * between two calls would show up as a swapped answer.
 */
package com.valtavik.wechat.card;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.valtavik.wechat.token.TokenRace;

import stub.WechatServer;

public class CardApiTest {

    private static final String APPID = "YOUR_APPID";

    @BeforeClass
    public static void startWechat() {
        // Runs once before this class's tests so every API call below has the stub server to
        // answer it.
        WechatServer.start();
    }

    /**
     * Walks a CheckCard answer down to card.<type>.base_info, where type is the lower-case node
     * name, such as "cash".
     */
    private static JSONObject baseInfo(JSONObject card, String type) {
        return card.getJSONObject("card").getJSONObject(type).getJSONObject("base_info");
    }

    private static String createCashCard() {
        return CardCreateApi.createCashCard(CardCreateApi.testBaseInfo(), 10000, 1000, APPID).getString("card_id");
    }

    /**
     * Each map key is both the node name under card and, upper-cased, the expected card_type, so
     * "general_coupon" must read back as GENERAL_COUPON; all five share one base, so all carry its
     * title.
     */
    @Test
    public void createsEachCardTypeAndUploadsLogo() {
        Map<String, Object> base = CardCreateApi.testBaseInfo();
        Map<String, JSONObject> created = new HashMap<>();
        created.put("groupon", CardCreateApi.createGrouponCard(base, "双人套餐", APPID));
        created.put("cash", CardCreateApi.createCashCard(base, 10000, 1000, APPID));
        created.put("general_coupon", CardCreateApi.createGeneralCouponCard(base, "满100减10", APPID));
        created.put("discount", CardCreateApi.createDiscountCard(base, 30, APPID));
        created.put("gift", CardCreateApi.createGiftCard(base, "一杯饮料", APPID));
        for (Map.Entry<String, JSONObject> entry : created.entrySet()) {
            JSONObject card = CardManagerApi.CheckCard(entry.getValue().getString("card_id"), APPID);
            assertEquals(entry.getKey().toUpperCase(), card.getJSONObject("card").getString("card_type"));
            assertEquals("132元双人火锅套餐", baseInfo(card, entry.getKey()).getString("title"));
        }
        assertNotNull(CardCreateApi.uploadCardLogo(new byte[]{1, 2, 3}, APPID).getString("url"));
    }

    @Test
    public void badDetailThrowsBeforeAnyRequest() {
        // NO_SUCH_APPID would fail differently when fetching a token, so seeing the validation
        // text proves the detail is checked before any request; this detail is 25 characters, one
        // over 24.
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> CardCreateApi.createGrouponCard(CardCreateApi.testBaseInfo(), "一二三四五六七八九十一二三四五六七八九十一二三四五", "NO_SUCH_APPID"));
        assertEquals("团购详情不能为空，并且长度不能超过24", e.getMessage());
        e = assertThrows(RuntimeException.class, () -> CardCreateApi.createGiftCard(CardCreateApi.testBaseInfo(), null, "NO_SUCH_APPID"));
        assertEquals("礼品不能为空，并且长度不能超过3072", e.getMessage());
    }

    /**
     * Follows one code: GetCode reads back its owner and card, the encrypted form decrypts to the
     * same code, the first consume answers errcode 0 and later calls on the consumed code answer a
     * nonzero errcode.
     */
    @Test
    public void checksConsumesAndDecryptsCodes() {
        String cardId = createCashCard();
        JSONObject given = WechatServer.giveCard(APPID, cardId, "o_user");
        String code = given.getString("code");
        JSONObject got = CardConsumeApi.GetCode(code, null, false, APPID);
        assertEquals("o_user", got.getString("openid"));
        assertEquals(cardId, got.getJSONObject("card").getString("card_id"));
        assertEquals(code, CardConsumeApi.DecryptCode(given.getString("encrypt_code"), APPID).getString("code"));
        assertEquals(0, CardConsumeApi.ConsumeCode(code, APPID).getIntValue("errcode"));
        assertNotEquals(0, CardConsumeApi.ConsumeCode(code, cardId, APPID).getIntValue("errcode"));
        assertNotEquals(0, CardConsumeApi.GetCode(code, cardId, true, APPID).getIntValue("errcode"));
    }

    @Test
    public void managesCards() {
        String cardId = createCashCard();
        String other = createCashCard();
        String code = WechatServer.giveCard(APPID, cardId, "o_manager").getString("code");
        String otherCode = WechatServer.giveCard(APPID, other, "o_manager").getString("code");
        // Both codes belong to o_manager, so filtering by cardId must leave this card's code
        // first.
        assertEquals(code, CardManagerApi.GetcardList("o_manager", cardId, APPID).getJSONArray("card_list").getJSONObject(0).getString("code"));

        // The update carries only a notice inside cash.base_info; reading back the new notice and
        // the old title shows fields left out are kept.
        Card card = new Card();
        card.setCard_id(cardId);
        Map<String, Object> cash = new HashMap<>();
        cash.put("base_info", JSONObject.parseObject("{\"notice\":\"出示即可\"}"));
        card.setCash(cash);
        assertEquals(0, CardManagerApi.UpdateCard(card, APPID).getIntValue("errcode"));
        JSONObject base = baseInfo(CardManagerApi.CheckCard(cardId, APPID), "cash");
        assertEquals("出示即可", base.getString("notice"));
        assertEquals("132元双人火锅套餐", base.getString("title"));

        assertTrue(CardManagerApi.SetCode(cardId, true, APPID));
        assertTrue(CardManagerApi.Modifystock(cardId, APPID));
        assertEquals(500000, baseInfo(CardManagerApi.CheckCard(cardId, APPID), "cash").getJSONObject("sku").getIntValue("quantity"));

        // One id comes back while total_num counts at least the two cards made here, so the list
        // is a page of the whole.
        JSONObject page = CardManagerApi.Batchget(1, 1, "CARD_STATUS_VERIFY_OK", APPID);
        assertEquals(1, page.getJSONArray("card_id_list").size());
        assertTrue(page.getIntValue("total_num") >= 2);

        // Unavailable with a card id succeeds only when the code belongs to that card, which is
        // why otherCode fails with cardId and passes with other.
        assertTrue(CardManagerApi.UpdateCode(code, "new" + code, cardId, APPID));
        assertTrue(CardManagerApi.Unavailable("new" + code, APPID));
        assertEquals("UNAVAILABLE", CardConsumeApi.GetCode("new" + code, null, false, APPID).getString("user_card_status"));
        assertFalse(CardManagerApi.Unavailable(otherCode, cardId, APPID));
        assertTrue(CardManagerApi.Unavailable(otherCode, other, APPID));

        // Once deleted the card is unknown: CheckCard answers an errcode and every later change
        // returns false.
        assertTrue(CardManagerApi.Delete(cardId, APPID));
        assertNotEquals(0, CardManagerApi.CheckCard(cardId, APPID).getIntValue("errcode"));
        assertFalse(CardManagerApi.Delete(cardId, APPID));
        assertFalse(CardManagerApi.SetCode(cardId, true, APPID));
        assertFalse(CardManagerApi.Modifystock(cardId, APPID));
    }

    @Test
    public void cardStatisticsAnswerOneEntryPerDay() {
        // Ranges include both ends: 12-01 to 12-03 gives 3 entries, one day gives 1, and 11-30 to
        // 12-01 crosses a month and gives 2.
        assertEquals(3, CardManagerApi.Getcardbizuininfo("2026-12-01", "2026-12-03", 0, APPID).getJSONArray("list").size());
        assertEquals(1, CardManagerApi.Getcardcardinfo("2026-12-01", "2026-12-01", 0, createCashCard(), APPID).getJSONArray("list").size());
        assertEquals(2, CardManagerApi.Getcardmembercardinfo("2026-11-30", "2026-12-01", 1, APPID).getJSONArray("list").size());
    }

    @Test
    public void concurrentCallsKeepTheirOwnCard() throws Exception {
        String first = createCashCard();
        String second = createCashCard();
        // Each answer's base_info id, and later each code's owner, must match what its own call
        // asked for.
        List<JSONObject> cards = TokenRace.run(() -> CardManagerApi.CheckCard(first, APPID), () -> CardManagerApi.CheckCard(second, APPID));
        assertEquals(first, baseInfo(cards.get(0), "cash").getString("id"));
        assertEquals(second, baseInfo(cards.get(1), "cash").getString("id"));
        String firstCode = WechatServer.giveCard(APPID, first, "o_first").getString("code");
        String secondCode = WechatServer.giveCard(APPID, second, "o_second").getString("code");
        List<JSONObject> codes = TokenRace.run(() -> CardConsumeApi.GetCode(firstCode, null, false, APPID),
                () -> CardConsumeApi.GetCode(secondCode, null, false, APPID));
        assertEquals("o_first", codes.get(0).getString("openid"));
        assertEquals("o_second", codes.get(1).getString("openid"));
    }
}
