/*
 * Calls the WeChat card code endpoints to check, consume and decrypt a code. Each method builds a
 * small JSON body by string concatenation, quoting values through fastjson's JSON.toJSONString,
 * gets the app's access token and substitutes it for the TOKEN placeholder, then posts through
 * HttpPOSTJSON.httpsPost and returns its JSONObject.
 */
package com.valtavik.wechat.card;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valtavik.http.utils.HttpPOSTJSON;
import com.valtavik.wechat.token.AccessTokenApi;

public class CardConsumeApi {
    /**
     * replace returns a new string, so these templates keep their TOKEN placeholder across calls.
     */
    private static String Get_URL = "https://api.weixin.qq.com/card/code/get?access_token=TOKEN";
    private static String Consume_URL = "https://api.weixin.qq.com/card/code/consume?access_token=TOKEN";
    private static String Decrypt_URL = "https://api.weixin.qq.com/card/code/decrypt?access_token=TOKEN";

    /**核查code接口:如果check_consume填写false，则该接口只返回用户领券时的初始信息。该情况用于初始化一些被user_card_status事件刷新的信息。 
	 * 如果check_consume填了false，返回结果中不会包含user_card_status字段，表示该code当前可用。 
	 * 如果check_consume填写了true，则在用户删卡、转赠、核销后被调用会返回异常。
     * @param code 单张卡券的唯一标准。
     * @param cardid 卡券ID。自定义code卡券必填。 
     * @param checkconsume 是否校验code核销状态，填入true和false时的code异常状态返回数据不同。
     * @param appid
     * @return
     */
    public static JSONObject GetCode(String code,String cardid,boolean checkconsume,String appid){
    	// toJSONString adds the quotes and escapes, while the boolean is concatenated bare; e.g.
    	// code 123, cardid pX and true give {"card_id" : "pX","code" : "123","check_consume" :
    	// true}.
    	String reqdata = "{\"card_id\" : "+JSON.toJSONString(cardid)+",\"code\" : "+JSON.toJSONString(code)+",\"check_consume\" : "+checkconsume+"}";
    	return HttpPOSTJSON.httpsPost(Get_URL.replace("TOKEN", AccessTokenApi.getAccessTokenStr(appid)), "POST", reqdata);
    }
    /**
     * 核销单个Code：
	卡券核销code接口同时支持WEB端核销、目前仅支持核销非自定义code
     * @param code 需核销的Code码
     * @return
     */
    public static JSONObject ConsumeCode(String code,String appid){
    	String reqdata = "{\"code\": "+JSON.toJSONString(code)+"}";
    	return HttpPOSTJSON.httpsPost(Consume_URL.replace("TOKEN", AccessTokenApi.getAccessTokenStr(appid)), "POST", reqdata);
    }
    /**如果是自定义code，调用核销接口时，需要在自定义code接口后面加上card_id参数
     * @param code
     * @param cardid 卡券ID。
     * @param appid
     * @return
     */
    public static JSONObject ConsumeCode(String code,String cardid,String appid){
    	// Same endpoint as the two-argument overload, with card_id added after code.
    	String reqdata = "{\"code\": "+JSON.toJSONString(code)+",\"card_id\": "+JSON.toJSONString(cardid)+"}";
    	return HttpPOSTJSON.httpsPost(Consume_URL.replace("TOKEN", AccessTokenApi.getAccessTokenStr(appid)), "POST", reqdata);
    }
    /**解码接口：
	对额外接收到加密的code用该接口转换成code
     * @param encryptcode 该参数为用户在拉取代码时get参数中获得的encrypt_code。
     * @param appid
     * @return
     */
    public static JSONObject DecryptCode(String encryptcode,String appid){
    	// The encrypted code is quoted the same way, so characters that need JSON escaping are
    	// sent escaped.
    	String reqdata = "{\"encrypt_code\":"+JSON.toJSONString(encryptcode)+"}";
    	return HttpPOSTJSON.httpsPost(Decrypt_URL.replace("TOKEN", AccessTokenApi.getAccessTokenStr(appid)), "POST", reqdata);
    }
}
