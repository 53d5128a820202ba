/*
 * Wraps the endpoints for media and material. It uploads temporary and permanent files and
 * downloads them, and it creates, edits, counts, lists and deletes permanent material. Every
 * method first looks up the access token for appid through AccessTokenApi and substitutes it into
 * a URL template. File uploads send a multipart part named media through HttpRequest and parse the
 * reply text with fastjson. JSON-body calls go through HttpPOSTJSON.httpsPost, and the two
 * download methods hand back the raw response stream. MediaType supplies the lowercase type string
 * used in query strings and request bodies.
 */
package com.valtavik.wechat.media;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valtavik.http.utils.HttpPOSTJSON;
import com.github.kevinsawicki.http.HttpRequest;
import com.valtavik.wechat.token.AccessTokenApi;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 微信多媒体
 *
 */
public class MediaApi {
	
	/**
	 * Each constant's lowercase name is the type value sent in requests, so renaming a constant
	 * changes what is sent.
	 */
	public enum MediaType{
		IMAGE,VOICE,VIDEO,THUMB,NEWS;
		/**
		 * Lowercases the constant name, so THUMB gives "thumb" and NEWS gives "news".
		 */
		public String get(){
			return name().toLowerCase();
		}
	}

	private static String Upload_URL = "https://api.weixin.qq.com/cgi-bin/media/upload?access_token=ACCESS_TOKEN";
	/**
	 * 上传临时媒体文件
	 * @param appid 微信号
	 * @param mediaType 文件类型
	 * @param fileName 文件名
	 * @param stream 文件流
	 * @return
	 */
	public static JSONObject addTempMedia(String appid,MediaType mediaType,String fileName,InputStream stream){
		// The type goes into the query string; for example, IMAGE appends &type=image after the
		// token.
		final String url = Upload_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid))+"&type="+ mediaType.get();		
		// The file goes out as multipart part media with a null content type. body() performs the
		// request and reads the whole reply as a string.
		final String jsonStr = HttpRequest.post(url).part("media", fileName, null, stream).body();
		return JSON.parseObject(jsonStr);
	}
	
	private static String Get_URL = "https://api.weixin.qq.com/cgi-bin/media/get?access_token=ACCESS_TOKEN";
	
	/**
	 * 下载临时多媒体文件
	 * @param appid 微信号
	 * @param media_id 媒体id
	 * @return
	 */
	public static MediaFile getTempMedia(String appid, String media_id) {
        // The media_id is appended to the query string as given.
        String url = Get_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid)) + "&media_id=" + media_id;
        HttpRequest request = HttpRequest.get(url);
        // Reading the first header sends the GET. All headers are read before stream(), so the
        // name, type and length come from this one response.
        String contentType = request.contentType();
        Integer contentLength = request.contentLength();
        // For a header such as attachment; filename="a.jpg", the next line takes the text after
        // the first quote up to, but not including, the last character, which gives a.jpg.
        String disposition = request.header("Content-disposition");
        // 取出 Content-disposition 中引号内的文件名；没有时（出错或视频链接）为null，流中是微信返回的JSON
        String fileName = disposition == null ? null : disposition.substring(disposition.indexOf("\"")+1,disposition.length()-1);
        // The open response stream goes to the caller inside MediaFile, and the caller must read
        // and close it.
        InputStream stream = request.stream();
        MediaFile file = new MediaFile();
        file.setContentLength(contentLength.toString());
        file.setFileName(fileName);
        file.setContentType(contentType);
        file.setFileStream(stream);
        return file;
    }
	
	// 新增永久图文素材
	private static String  Add_News_URL = "https://api.weixin.qq.com/cgi-bin/material/add_news?access_token=ACCESS_TOKEN";
	/**
	 * 新增永久图文文件
	 * @param appid 微信号
	 * @param mediaArticles 新增的文件内容
	 * @return
	 */
	public static JSONObject addPermNews(String appid, List<MediaArticles> mediaArticles){
		// The list is wrapped under the articles key, so the body becomes {"articles":[...]} with
		// each MediaArticles serialized by fastjson.
		String url = Add_News_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid));
		final Map<String,Object> dataMap = new HashMap<>();
		dataMap.put("articles", mediaArticles);
		String postJson = JSON.toJSONString(dataMap);
		return HttpPOSTJSON.httpsPost(url, "POST", postJson);
	}
	
	private static String UploadImgURL = "https://api.weixin.qq.com/cgi-bin/media/uploadimg?access_token=ACCESS_TOKEN";	
	/**
	 * 上传图文消息内的图片
	 * @param appid 微信公众号
	 * @param fileName 文件名称
	 * @param stream 文件流
	 * @return
	 */
	public static JSONObject uploadNewsImg(String appid,String fileName,InputStream stream){
		// Same multipart upload as addTempMedia, but the URL carries no type parameter.
		String url = UploadImgURL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid));
		String jsonStr = HttpRequest.post(url).part("media", fileName, null, stream).body();
		return JSON.parseObject(jsonStr);
	}

	private static String AddMaterialURL = "https://api.weixin.qq.com/cgi-bin/material/add_material?access_token=ACCESS_TOKEN";
	/**
	 * 上传其他类型永久文件
	 * @param appid 微信id
	 * @param mediaType 多媒体文件类型
	 * @param fileName 多媒体文件名称
	 * @param stream 多媒体文件流
	 * @return
	 */
	public static JSONObject addPermMedia(String appid,MediaType mediaType,String fileName,InputStream stream){
		// Posts to add_material with the type in the query string. addPermVideo uses the same URL
		// and adds a description part.
		String url = AddMaterialURL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid))+"&type="+mediaType.get();
		String jsonStr = HttpRequest.post(url).part("media", fileName, null, stream).body();
		return JSON.parseObject(jsonStr);
	}
	
	/**
	 * 永久视频类文件上传
	 * @param appid
	 * @param fileName
	 * @param stream
	 * @param title
	 * @param introduction
	 * @return
	 */
	public static JSONObject addPermVideo(String appid,String fileName,InputStream stream,String title,String introduction){
		String url = AddMaterialURL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid))+"&type="+MediaType.VIDEO.get();
		final  Map<String,String> dataMap = new HashMap<>();
		dataMap.put("title", title);
		dataMap.put("introduction", introduction);
		// The description part is a JSON object built from the map, with the keys title and
		// introduction.
		String description = JSON.toJSONString(dataMap);
		HttpRequest request =  HttpRequest.post(url);
		// Both parts go into one request, and body() then sends it and reads the reply.
		request.part("media", fileName,null,stream);
		request.part("description", description);
		final  String jsonStr = request.body();
		return JSON.parseObject(jsonStr);
	}
	
	private static String Get_Material_URL = "https://api.weixin.qq.com/cgi-bin/material/get_material?access_token=ACCESS_TOKEN";
	/**
	 * 获取永久多媒体文件
	 * @param appid 微信号
	 * @param media_id 媒体id
	 * @return
	 */
	public static InputStream getPermMedia(String appid,String media_id) {
		final String url = Get_Material_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid));
		// The media_id is sent as a raw JSON body rather than in the query string.
		String postJson = "{\"media_id\":\""+media_id+"\"}";
		// The response stream is returned unparsed, so file bytes and a JSON reply arrive through
		// the same stream. The caller must close it.
		return HttpRequest.post(url).send(postJson).stream();
	}
	
	private static String Del_Material_URL = "https://api.weixin.qq.com/cgi-bin/material/del_material?access_token=ACCESS_TOKEN";
	/**
	 * 删除永久多媒体文件
	 * @param appid 微信号
	 * @param media_id 媒体id
	 * @return
	 */
	public static boolean delPermMedia(String appid,String media_id){
		final String url = Del_Material_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid));
		final Map<String,Object> dataMap = new HashMap<>();
		dataMap.put("media_id", media_id);
		final String postJson = JSON.toJSONString(dataMap);
		final  JSONObject json = HttpPOSTJSON.httpsPost(url, "POST", postJson); 
		// Returns true only when the reply's errcode equals 0; any other code gives false.
		return json.getInteger("errcode") == 0;
	}
	
	
	private static String Update_News_URL = "https://api.weixin.qq.com/cgi-bin/material/update_news?access_token=ACCESS_TOKEN";
	
	/**
	 * 修改永久图文素材中的指定文章
	 * @param appid
	 * @param media_id
	 * @param index
	 * @param mediaArticles
	 * @return
	 */
	public static boolean updatePermNews(String appid,String media_id,int index,MediaArticles mediaArticles){
		final String url = Update_News_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid));
		final Map<String,Object> dataMap = new HashMap<>();
		// The body holds media_id, the index of the article to change, and a single MediaArticles
		// under articles instead of a list.
		dataMap.put("media_id", media_id);
		dataMap.put("index", index);
		dataMap.put("articles", mediaArticles);
		final String postJson = JSON.toJSONString(dataMap);
		final  JSONObject json = HttpPOSTJSON.httpsPost(url, "POST", postJson); 
		return json.getInteger("errcode") == 0;
	}
	
	private static String Get_MaterialCount_URL = "https://api.weixin.qq.com/cgi-bin/material/get_materialcount?access_token=ACCESS_TOKEN";
	/**
	 * 获取素材总数
	 * @param appid
	 * @return
	 */
	public static JSONObject getPermMediaCount(String appid){
		final String url = Get_MaterialCount_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid));
		// Passes null as the body; the token in the URL is the only input.
		return  HttpPOSTJSON.httpsPost(url, "POST", null); 
	}
	
	private static String BatchGet_Material_URL = "https://api.weixin.qq.com/cgi-bin/material/batchget_material?access_token=ACCESS_TOKEN";
	/**
	 * 返回素材列表
	 * @param appid
	 * @param mediaType
	 * @param offset 从全部素材的该位置开始返回，0表示从第一个素材返回
	 * @param count 返回素材的数量，取值在1到20之间
	 * @return
	 */
	public static JSONObject getPermMediaList(String appid,MediaType mediaType,int offset,int count){
		final String url = BatchGet_Material_URL.replace("ACCESS_TOKEN", AccessTokenApi.getAccessTokenStr(appid));
		// Clamps the values before the body is built: offset -5 becomes 0, count 50 becomes 20,
		// count 0 becomes 1, and count 7 is sent unchanged.
		if(offset < 0){
			offset = 0 ;
		}
		if(count > 20){
			count = 20;
		}
		if(count < 1){
			count = 1;
		}
		final Map<String,Object> dataMap = new HashMap<>();
		dataMap.put("type", mediaType.get());
		dataMap.put("offset", offset);
		dataMap.put("count", count);
		final String postJson = JSON.toJSONString(dataMap);
		return  HttpPOSTJSON.httpsPost(url, "POST", postJson); 
	}
	
	/**
	 * Runs uploadNewsImg once with a fixed appid and a local file path, then prints the JSON
	 * reply.
	 */
	public static void main(String[] args) throws Exception {
		String appid = "YOUR_APPID";
		JSONObject json = uploadNewsImg(appid, "r.jpg", new FileInputStream("d:\\0.jpg"));
		System.out.println(json);
	}
}
