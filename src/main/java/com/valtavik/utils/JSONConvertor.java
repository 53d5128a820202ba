/*
 * Turns JSON text into plain Java maps and lists, and checks fastjson reply objects for success
 * markers. ConvertJSONToMap and ConvertJSONArrayToList call each other: an object becomes a
 * HashMap, a nested object recurses into ConvertJSONToMap, and an array of objects goes to
 * ConvertJSONArrayToList, which sends each element back through ConvertJSONToMap. Before parsing,
 * each entry point trims its input to the span between the first opening and last closing bracket.
 * Leaf values are stored as strings, so numbers and booleans come back as text.
 */
package com.valtavik.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONConvertor {

    /**
     * 将JSON字符串转换为Map<String,Object>Map 形式，嵌套的对象和数组会递归转换。
     * @param JSON 形如{"result": [{"SN": "T120000001", "status": "3", "model": "aa", "HWStatus": "3"}, 
     * {"SN": "T120000002", "status": "1", "model": "wue", "HWStatus": "1"}, 
     * {"SN": "T120000005", "status": "1", "model": "beta", "HWStatus": "0"}], "success": true, "terminal": {"SN": "T120000001"}}
     * @return Map<String,Object>Map
     */
    public static Map<String,Object> ConvertJSONToMap(String JSON){
        Map<String,Object> result = new HashMap<String,Object>();
        //过滤json，防止脏字符或者传递过来的字符不完整
        JSON = JSONStringFilter(JSON);
        JSONObject jo = new JSONObject(JSON);
        Set<String> keys = jo.keySet();
        for (String key : keys) {
            Object obj = jo.get(key);
            if(obj instanceof JSONObject){
                // Nested objects are re-serialized with toString and parsed again by the same
                // method, so every depth gets the same filtering and string leaves.
                result.put(key, ConvertJSONToMap(obj.toString()));
            }else if(obj instanceof JSONArray && !(((JSONArray) obj).opt(0) instanceof JSONObject)){
                //字符串、数字等值的数组转为List<String>
                List<String> values = new ArrayList<String>();
                // Reached when the first element is not an object; opt(0) gives null for an empty
                // array, so [] also lands here and yields an empty list. Each element is stored
                // via toString, so [1,true] becomes ["1","true"].
                for (Object value : (JSONArray) obj) {
                    values.add(value.toString());
                }
                result.put(key, values);
            }else if(obj instanceof JSONArray){
                // Reached when the first element is an object; ConvertJSONArrayToList then reads
                // every element with getJSONObject, which throws if a later element is not an
                // object.
                result.put(key, ConvertJSONArrayToList(obj.toString()));
            }else{
                // Scalars and JSON null are stored via toString, e.g. 3 becomes "3" and true
                // becomes "true".
                result.put(key, obj.toString());
            }
        }
        return result;
    }

    /**
     * 将JSONArray 类型JSON 转化成List<Map>。JSONArray内是JSONObject的嵌套关系
     * @param JSON
     * @return List<Map>
     */
    public static List<Map<String,Object>> ConvertJSONArrayToList(String JSON){
        List<Map<String,Object>> result = new ArrayList<Map<String,Object>>();
        JSON = JSONArrayFilter(JSON);
        JSONArray ja = new JSONArray(JSON);
        for (int i = 0;i<ja.length();i++) {
            Map<String,Object> item = ConvertJSONToMap(ja.getJSONObject(i).toString());
            result.add(item);
        }
        return result;
    }

    /**
     * 检测微信JSONObject 是否有效
     * @param object
     * @return
     */
    public static boolean CheckWechatJSONOK(com.alibaba.fastjson.JSONObject object){
        boolean flag = false;
        // True only when errmsg is exactly "ok" and errcode reads as 0 through getIntValue.
        if("ok".equals(object.getString("errmsg"))&&0==object.getIntValue("errcode")){
            flag=true;
        }
        return flag;
    }
    public static boolean isCheckWeChat(com.alibaba.fastjson.JSONObject object){
        boolean flag = false;
        // True only when the object serializes to "{}", that is, when it has no keys.
        if("{}".equals(object.toString())){
            flag=true;
        }
        return flag;
    }
    public static boolean CheckWechatJSONSUCCESS(com.alibaba.fastjson.JSONObject object ){
        boolean flag = false;
        // Same test as CheckWechatJSONOK, but errmsg must be "success." including the trailing
        // period.
        if("success.".equals(object.getString("errmsg"))&&0==object.getIntValue("errcode")){
            flag=true;
        }
        return flag;
    }

    private static String JSONArrayFilter(String jsonStr){
        Integer start = jsonStr.indexOf("[");
        // lastIndexOf("]")+1 never exceeds the length, so end is always one past the last ']';
        // with no '[' start is -1 and substring throws StringIndexOutOfBoundsException.
        Integer end = (jsonStr.lastIndexOf("]")+1)>=jsonStr.length()?jsonStr.length():jsonStr.lastIndexOf("]")+1;
        return jsonStr.substring(start, end);
    }

    private static String JSONStringFilter(String jsonStr){
        Integer start = jsonStr.indexOf("{");
        // Example: for xx{"a":1}yy start is 2 and end is 9, leaving {"a":1}; if no '{' exists
        // start is -1 and substring throws.
        Integer end = (jsonStr.lastIndexOf("}")+1)>=jsonStr.length()?jsonStr.length():jsonStr.lastIndexOf("}")+1;
        return jsonStr.substring(start, end);
    }
    public static void main(String[] args) {
        // Parses a sample reply with fastjson and prints its errmsg field.
        String json = "{\"data\":{},\"errcode\":0,\"errmsg\":\"success.\"}";
        com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(json);
        System.out.println(jsonObject.getString("errmsg"));
    }

}
