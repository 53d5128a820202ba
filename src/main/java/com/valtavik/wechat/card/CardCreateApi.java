/*
 * Uploads card logo images and creates WeChat cards of five kinds: groupon, cash, general coupon,
 * discount and gift. Each create method nests the caller's base_info map with one type-specific
 * field inside a {"card": {"card_type": ..., <type>: {...}}} structure, serializes it with
 * fastjson and posts it to the create endpoint with the app's access token put into the URL. The
 * base_info map is sent as given; testBaseInfo builds a sample one with fixed values. The
 * text-detail variants reject a null or over-long detail before any token is fetched or request
 * sent.
 */
package com.valtavik.wechat.card;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valtavik.http.utils.HttpPOSTJSON;
import com.github.kevinsawicki.http.HttpRequest;
import com.valtavik.wechat.token.AccessTokenApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardCreateApi {
	/**
	 * ACCESS_TOKEN is replaced on a new string per call, so these field templates stay unchanged.
	 */
	private static String UPLOADIMG_URL = "https://api.weixin.qq.com/cgi-bin/media/uploadimg?access_token=ACCESS_TOKEN";
	private static String CREATECARD_URL = "https://api.weixin.qq.com/card/create?access_token=ACCESS_TOKEN";
	
	/**上传图片并获取URL
	 * @param imgBytes 图片数据
	 * @param appid 公众号appid
	 * @return 调用成功会返回JSON数据包
	 */
	public static JSONObject uploadCardLogo(byte[] imgBytes,String appid){
		// Posts the raw image bytes as the request body and parses the reply text with fastjson;
		// no status check is made here.
		String jsonStr=HttpRequest.post(UPLOADIMG_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid))).send(imgBytes).body();
		return JSON.parseObject(jsonStr);
	}
	/** 团购券创建接口
	 * @param baseInfo 卡券信息 一般由testBaseInfo生成，也可自定义
	 * @param dealDetail 团购券专用，团购详情。
	 * @param appid 
	 * @return
	 */
	public static JSONObject createGrouponCard(Map<String,Object> baseInfo,String dealDetail,String appid){
		// Checked before building the request, so a bad detail never triggers a token fetch;
		// length counts UTF-16 chars, so 24 Chinese characters pass and 25 fail.
		if(dealDetail==null||dealDetail.length()>24){
			throw new RuntimeException("团购详情不能为空，并且长度不能超过24");
		}
		Map<String,Object> map = new HashMap<String,Object>();
		Map<String,Object> cardMap = new HashMap<String,Object>();
		Map<String,Object> grouponMap = new HashMap<String,Object>();
		// Resulting JSON shape:
		// {"card":{"card_type":"GROUPON","groupon":{"base_info":{...},"deal_detail":"..."}}}; in
		// every create method the nested key is the lower-case form of card_type.
		grouponMap.put("base_info", baseInfo);
		grouponMap.put("deal_detail", dealDetail);
		cardMap.put("groupon", grouponMap);
		cardMap.put("card_type", "GROUPON");
		
		map.put("card", cardMap);
		
		// fastjson walks nested maps and lists inside baseInfo, so structures like testBaseInfo's
		// date_info and sku serialize as JSON objects.
		String jsonStr = JSON.toJSONString(map);
		
		return HttpPOSTJSON.httpsPost(CREATECARD_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid)), "POST", jsonStr);
	}
	
	/** 代金券创建接口
	 * @param baseInfo
	 * @param leastCost
	 * @param reduceCost
	 * @param appid
	 * @return
	 */
	public static JSONObject createCashCard(Map<String,Object> baseInfo,int leastCost,int reduceCost,String appid){
		// No range check is made on leastCost and reduceCost; they are sent as JSON numbers
		// exactly as given.
		Map<String,Object> map = new HashMap<String,Object>();
		Map<String,Object> cardMap = new HashMap<String,Object>();
		Map<String,Object> cashMap = new HashMap<String,Object>();
		cashMap.put("base_info", baseInfo);
		cashMap.put("least_cost", leastCost);
		cashMap.put("reduce_cost", reduceCost);
		cardMap.put("cash", cashMap);
		cardMap.put("card_type", "CASH");
		
		map.put("card", cardMap);
		
		String jsonStr = JSON.toJSONString(map);
		
		return HttpPOSTJSON.httpsPost(CREATECARD_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid)), "POST", jsonStr);
	}
	
	/** 优惠券创建接口
	 * @param baseInfo
	 * @param defaultDetail
	 * @param appid
	 * @return
	 */
	public static JSONObject createGeneralCouponCard(Map<String,Object> baseInfo,String defaultDetail,String appid){
		// Same guard as the groupon method, with a 3072-character limit.
		if(defaultDetail==null||defaultDetail.length()>3072){
			throw new RuntimeException("优惠详情不能为空，并且长度不能超过3072");
		}
		Map<String,Object> map = new HashMap<String,Object>();
		Map<String,Object> cardMap = new HashMap<String,Object>();
		Map<String,Object> generalCouponMap = new HashMap<String,Object>();
		generalCouponMap.put("base_info", baseInfo);
		generalCouponMap.put("default_detail", defaultDetail);
		cardMap.put("general_coupon", generalCouponMap);
		cardMap.put("card_type", "GENERAL_COUPON");
		
		map.put("card", cardMap);
		
		String jsonStr = JSON.toJSONString(map);
		
		return HttpPOSTJSON.httpsPost(CREATECARD_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid)), "POST", jsonStr);
	}
	
	/** 折扣券创建接口
	 * @param baseInfo
	 * @param discount
	 * @param appid
	 * @return
	 */
	public static JSONObject createDiscountCard(Map<String,Object> baseInfo,int discount,String appid){
		// discount is sent unchecked as a JSON number.
		Map<String,Object> map = new HashMap<String,Object>();
		Map<String,Object> cardMap = new HashMap<String,Object>();
		Map<String,Object> discountMap = new HashMap<String,Object>();
		discountMap.put("base_info", baseInfo);
		discountMap.put("discount", discount);
		cardMap.put("discount", discountMap);
		cardMap.put("card_type", "DISCOUNT");
		
		map.put("card", cardMap);
		
		String jsonStr = JSON.toJSONString(map);
		
		return HttpPOSTJSON.httpsPost(CREATECARD_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid)), "POST", jsonStr);
	}
	
	/** 礼品券创建接口
	 * @param baseInfo
	 * @param gift
	 * @param appid
	 * @return
	 */
	public static JSONObject createGiftCard(Map<String,Object> baseInfo,String gift,String appid){
		// The gift text uses the 3072-character limit as well.
		if(gift==null||gift.length()>3072){
			throw new RuntimeException("礼品不能为空，并且长度不能超过3072");
		}
		Map<String,Object> map = new HashMap<String,Object>();
		Map<String,Object> cardMap = new HashMap<String,Object>();
		Map<String,Object> giftMap = new HashMap<String,Object>();
		giftMap.put("base_info", baseInfo);
		giftMap.put("gift", gift);
		cardMap.put("gift", giftMap);
		cardMap.put("card_type", "GIFT");
		
		map.put("card", cardMap);
		
		String jsonStr = JSON.toJSONString(map);
		
		return HttpPOSTJSON.httpsPost(CREATECARD_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid)), "POST", jsonStr);
	}
	
	/**创建一些测试用的base_info
	 * @return
	 */
	public static Map<String,Object> testBaseInfo(){
		// Builds nested maps so the serialized base_info holds date_info and sku objects plus a
		// location_id_list array of three ints.
		Map<String,Object> baseinfoMap = new HashMap<String,Object>();
		Map<String,Object> dateinfoMap = new HashMap<String,Object>();
		Map<String,Object> skuMap = new HashMap<String,Object>();
		List<Object> locationIdList = new ArrayList<Object>();
		
		dateinfoMap.put("type", "DATE_TYPE_FIX_TIME_RANGE");
		// The begin and end values are fixed literals, so the sample's validity window never
		// changes between calls.
		dateinfoMap.put("begin_timestamp", 1444654350);
		dateinfoMap.put("end_timestamp", 1476276750);
		
		skuMap.put("quantity", 500000);
		
		locationIdList.add(123);
		locationIdList.add(12321);
		locationIdList.add(345345);
		
		
		baseinfoMap.put("logo_url", "http://mmbiz.qpic.cn/mmbiz/iaL1LJM1mF9aRKPZJkmG8xXhiaHqkKSVMMWeN3hLut7X7hicFNjakmxibMLGWpXrEXB33367o7zHN0CwngnQY7zb7g/0");
		baseinfoMap.put("brand_name", "海底捞");
		baseinfoMap.put("code_type", "CODE_TYPE_TEXT");
		baseinfoMap.put("title", "132元双人火锅套餐");
		baseinfoMap.put("sub_title", "周末狂欢必备");
		baseinfoMap.put("color", "Color010");
		baseinfoMap.put("notice", "使用时向服务员出示此券");
		baseinfoMap.put("service_phone", "020-88888888");
		baseinfoMap.put("description", "不可与其他优惠同享\n如需团购券发票，请在消费时向商户提出\n店内均可使用，仅限堂食");
		baseinfoMap.put("date_info", dateinfoMap);
		baseinfoMap.put("sku", skuMap);
		baseinfoMap.put("get_limit", 3);
		baseinfoMap.put("use_custom_code", false);
		baseinfoMap.put("bind_openid", false);
		baseinfoMap.put("can_share", true);
		baseinfoMap.put("can_give_friend", true);
		baseinfoMap.put("location_id_list", locationIdList);
		baseinfoMap.put("center_title", "顶部居中按钮");
		baseinfoMap.put("center_sub_title", "按钮下方的wording");
		baseinfoMap.put("center_url", "www.qq.com");
		baseinfoMap.put("custom_url_name", "立即使用");
		baseinfoMap.put("custom_url", "http://www.qq.com");
		baseinfoMap.put("custom_url_sub_title", "6个汉字tips");
		baseinfoMap.put("promotion_url_name", "更多优惠");
		baseinfoMap.put("promotion_url", "http://www.qq.com");
		baseinfoMap.put("source", "大众点评");
		return baseinfoMap;
	}
}
