package com.zenvarex.qunawan.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.FileUtil;
import com.zenvarex.qunawan.util.Parser;
import com.zenvarex.qunawan.vo.CouponDetailVO;
import com.zenvarex.qunawan.vo.MeiJingVO;
import com.zenvarex.qunawan.vo.ObjectVO;
import com.zenvarex.qunawan.vo.PoiVO;
import com.zenvarex.qunawan.vo.PtagVO;
import com.zenvarex.qunawan.vo.SpecialVO;
import com.zenvarex.qunawan.vo.UserVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches special, mood, meijing, coupon and user data over HTTP. Several of
 * the list requests fall back to cached files when the request yields no data.
 */
public class HttpImpl {

	public ArrayList<SpecialVO> getSpecialContent(Handler handler,
			String urlstring, HashMap<String, String> params) throws IOException,JSONException,
			NullPointerException {
		Log.d("HttpImpl", "getSpecialContent>>>>>>>>>>>>>>>>>>>>" + urlstring
				+ " params:" + params);
		  // Stays null unless a successful response with an array in data is parsed. That null
		  // triggers the cache fallback at the end of the method.
		  ArrayList<SpecialVO> list=null;
		    JSONObject jsonObj;
		    String content = HttpClient.httpRequest(urlstring, params);
	        // "network_error" is the string the request returns in place of a body. The handler
	        // receives what=0 and parsing is skipped.
	        if(content.equals("network_error")){
	        	Message msg=new Message();
        		msg.what=0;
        		handler.sendMessage(msg);
	        }else{
	        jsonObj = Parser.asJSONObject(content);
		if (CString.isNullOrEmpty(jsonObj)) {
			list = null;
		} else {
			boolean sucState = Parser.getBoolean("success", jsonObj);
			String data = Parser.getRawString("data", jsonObj);
			// count is a single top-level value that is copied onto every item below.
			int count=Parser.getInt("count", jsonObj);
			// Tags are read from the top level before the success check. The one tag list built
			// here is set on every SpecialVO below, so all items share the same list instance.
			ArrayList<PtagVO> tagList=new ArrayList<PtagVO>();
			String strTag=Parser.getRawString(SpecialVO.KEY_TAGLIST, jsonObj);
			JSONArray tags=Parser.asJSONArray(strTag);
			if(tags!=null){
				for(int y=0;y<tags.length();y++){
					jsonObj = tags.getJSONObject(y);
					PtagVO tagvo = new PtagVO();
					tagvo.setId(Parser.getInt("id", jsonObj));
					tagvo.setName(Parser.getRawString("name", jsonObj));
					tagList.add(tagvo);
				}
			}
			// Tags are parsed even when success is false, but they are only used if items are
			// built.
			if (sucState) {
				JSONArray array = Parser.asJSONArray(data);
				if (array != null) {
					// only the unfiltered list (tagid 0) is cached
					for (Iterator<String> iterator = params.keySet().iterator(); iterator
							.hasNext();) {
						// The key is matched case-insensitively, so "tagId" or "TAGID" also count.
						// The raw response is cached unchanged so that getSpecialCache can parse
						// it with the same fields.
						String key = iterator.next();
						if (key.equalsIgnoreCase("tagid")) {
							if (params.get(key).equals("0")) {

								FileUtil.writeFileUseWriter(
										Constants.KEY_SPECIAL_PATH,
										"cache.txt", content);
							}
						}
					}
					list = new ArrayList<SpecialVO>();
					for(int i = 0; i < array.length(); i++) {
						jsonObj = array.getJSONObject(i);
						SpecialVO vo = new SpecialVO();
						vo.setTaglist(tagList);
						vo.setCount(count);
						vo.setName(Parser.getRawString(SpecialVO.KEY_NAME, jsonObj));
						vo.setUrl(Parser.getRawString(SpecialVO.KEY_URL, jsonObj));
						vo.setAvatar(Parser.getRawString(SpecialVO.KEY_AVATAR, jsonObj));
						vo.setContent(Parser.getRawString(SpecialVO.KEY_CONTENT, jsonObj));
						list.add(vo);
					}
				}
			} else {
				showFaildMessage(handler, data);
			}
		}
		}
		
		// This fallback also runs after a network error, so the caller can get both the what=0
		// message and cached data. A successful response with an empty data array gives an empty
		// list and does not reach the cache.
		if(list==null){
			list=getSpecialCache(handler);
		}
		return list;
	}
	/**
	 * Paging variant of getSpecialContent. It never writes or reads the cache and sets no tag
	 * list. It returns null on a network error, unparsable JSON or a failed response. It returns
	 * an empty list when success is true but data is not an array.
	 */
	public ArrayList<SpecialVO> getMoreSpecialContent(Handler handler,
			String urlstring, HashMap<String, String> params) throws IOException,JSONException,
			NullPointerException {
		Log.d("HttpImpl", "getMoreSpecialContent>>>>>>>>>>>>>>>>>>>>" + urlstring
				+ " params:" + params);
		  ArrayList<SpecialVO> list=null;
		    JSONObject jsonObj;
		    String content = HttpClient.httpRequest(urlstring, params);
	        if(content.equals("network_error")){
	        	Message msg=new Message();
        		msg.what=0;
        		handler.sendMessage(msg);
	        }else{
	        jsonObj = Parser.asJSONObject(content);
		if (CString.isNullOrEmpty(jsonObj)) {
			list = null;
		} else {
			boolean sucState = Parser.getBoolean("success", jsonObj);
			String data = Parser.getRawString("data", jsonObj);
			int count=Parser.getInt("count", jsonObj);
			if (sucState) {
				JSONArray array = Parser.asJSONArray(data);
				list = new ArrayList<SpecialVO>();
				if (array != null) {
					
					for(int i = 0; i < array.length(); i++) {
						jsonObj = array.getJSONObject(i);
						SpecialVO vo = new SpecialVO();
						vo.setCount(count);
						vo.setName(Parser.getRawString(SpecialVO.KEY_NAME, jsonObj));
						vo.setUrl(Parser.getRawString(SpecialVO.KEY_URL, jsonObj));
						vo.setAvatar(Parser.getRawString(SpecialVO.KEY_AVATAR, jsonObj));
						vo.setContent(Parser.getRawString(SpecialVO.KEY_CONTENT, jsonObj));
						list.add(vo);
					}
				}
			} else {
				showFaildMessage(handler, data);
			}
		}
		}
		return list;
	}
	public ArrayList<SpecialVO> getSpecialCache(Handler handler)
			throws IOException, JSONException,
			NullPointerException {
		Log.d("HttpImpl", "getSpecialContent cache>>>>>>>>>>>>>>>>>>>>");
		ArrayList<SpecialVO> list = null;
		JSONObject jsonObj;
		String content = FileUtil.readFileFromJson(
				Constants.KEY_SPECIAL_PATH, "cache.txt");

		// The file content is checked against the same "network_error" string as the HTTP paths.
		// If they match, the what=0 message is sent and null is returned.
		if (content.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			jsonObj = Parser.asJSONObject(content);
			if (CString.isNullOrEmpty(jsonObj)) {
				// Unparsable cache content gives null, and getSpecialContent then returns null
				// too.
				return null;
			}
			boolean sucState = Parser.getBoolean("success",
					jsonObj);
			String data = Parser.getRawString("data", jsonObj);
			int count=Parser.getInt("count", jsonObj);
			if (sucState) {
				
				// The cache is the raw response written by getSpecialContent, so it should carry
				// the same tag list field.
				String strTag=Parser.getRawString(SpecialVO.KEY_TAGLIST, jsonObj);
				// a cache without a tag list is outdated and gets dropped
				if (CString.isNullOrEmpty(strTag)) {
					FileUtil.deleteFile(Constants.KEY_SPECIAL_PATH
							+ "cache.txt");
				
					return null;
				}
				ArrayList<PtagVO> tagList=new ArrayList<PtagVO>();
				JSONArray tags=Parser.asJSONArray(strTag);
				if(tags!=null){
					for(int y=0;y<tags.length();y++){
						jsonObj = tags.getJSONObject(y);
						PtagVO tagvo = new PtagVO();
						tagvo.setId(Parser.getInt("id", jsonObj));
						tagvo.setName(Parser.getRawString("name", jsonObj));
						tagList.add(tagvo);
					}
				}
				JSONArray array = Parser.asJSONArray(data);
				// Created before the array check, so a valid cache with non-array data yields an
				// empty list rather than null.
				list = new ArrayList<SpecialVO>();
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						jsonObj = array.getJSONObject(i);
						SpecialVO vo = new SpecialVO();
						vo.setTaglist(tagList);
						vo.setCount(count);
						vo.setName(Parser.getRawString(SpecialVO.KEY_NAME, jsonObj));
						vo.setUrl(Parser.getRawString(SpecialVO.KEY_URL, jsonObj));
						vo.setAvatar(Parser.getRawString(SpecialVO.KEY_AVATAR, jsonObj));
						vo.setContent(Parser.getRawString(SpecialVO.KEY_CONTENT, jsonObj));
						list.add(vo);
					}
				}
			} else {
				showFaildMessage(handler, data);
			}
		}
		
		return list;
	}

	/*
	 * 心情
	 * 
	 */
	public ArrayList<ObjectVO> getMoodContent(Handler handler,
			String urlstring, HashMap<String, String> params) throws IOException,JSONException,
			NullPointerException {

		Log.d("HttpImpl", "getMoodContent>>>>>>>>>>>>>>>>>>>>" + urlstring
				+ " params:" + params);
		  ArrayList<ObjectVO> list=null;
		    JSONObject jsonObj;
		    String content = HttpClient.httpRequest(urlstring, params);
	        if(content.equals("network_error")){
	        	Message msg=new Message();
        		msg.what=0;
        		handler.sendMessage(msg);
	        }else{
	        jsonObj = Parser.asJSONObject(content);
		if (CString.isNullOrEmpty(jsonObj)) {
			list = null;
		} else {
			boolean sucState = Parser.getBoolean("success", jsonObj);
			String data = Parser.getRawString("data", jsonObj);

			if (sucState) {
				JSONArray array = Parser.asJSONArray(data);
				if (array != null) {
					// The cache is overwritten only when success is true and data parses as an
					// array. It is written before the items are parsed, so a JSONException in the
					// loop still leaves the new file in place.
					FileUtil.writeFileUseWriter(Constants.KEY_MOOD_PATH,
							"cache.txt", content);
					list = new ArrayList<ObjectVO>();
					for (int i = 0; i < array.length(); i++) {
						jsonObj = array.getJSONObject(i);
						ObjectVO vo = new ObjectVO();
						vo.setId(Parser.getInt("id", jsonObj));
						vo.setName(Parser.getRawString("name", jsonObj));
						list.add(vo);
					}
				}
			} else {
				showFaildMessage(handler, data);
			}
		}
		}
		// Null here means a network error, unparsable JSON, a failed response or data that is not
		// an array. An empty array gives an empty list and is not replaced by cached data.
		if(list==null){
			list=getMoodCache(handler);
		}
		return list;
	}

	public ArrayList<ObjectVO> getMoodCache(Handler handler)
			throws IOException, JSONException,
			NullPointerException {
		Log.d("HttpImpl", "getMoodCache>>>>>>>>>>>>>>>>>>>>");
		ArrayList<ObjectVO> list = null;
		JSONObject jsonObj;
		String content = FileUtil.readFileFromJson(
				Constants.KEY_MOOD_PATH, "cache.txt");

		if (content.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			jsonObj = Parser.asJSONObject(content);
			if (CString.isNullOrEmpty(jsonObj)) {
				return null;
			}
			boolean sucState = Parser.getBoolean("success",
					jsonObj);
			String data = Parser.getRawString("data", jsonObj);
			if (sucState) {
				JSONArray array = Parser.asJSONArray(data);
				// The list is created before the array check, so a successful cache with non-array
				// data gives an empty list, not null.
				list = new ArrayList<ObjectVO>();
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						jsonObj = array.getJSONObject(i);
						ObjectVO vo = new ObjectVO();
						vo.setId(Parser.getInt("id", jsonObj));
						vo.setName(Parser.getRawString("name", jsonObj));
						list.add(vo);
					}
				}
			} else {
				showFaildMessage(handler, data);
			}
		}
		return list;
	}

	// 美景
	public ArrayList<MeiJingVO> getMeiJingContent(Handler handler,
			String urlString, HashMap<String, String> params) throws IOException,JSONException,
			NullPointerException {
		Log.d("HttpImpl", "getMeiJingContent>>>>>>>>>>>>>>>>>>>>" + urlString
				+ " params:" + params);
	    ArrayList<MeiJingVO> list=null;
	    JSONObject jsonObj;
	   	String content = HttpClient.httpRequest(urlString, params);
        if(content.equals("network_error")){
        	Message msg=new Message();
    		msg.what=0;
    		handler.sendMessage(msg);
        }else{
        jsonObj = Parser.asJSONObject(content);
		if (CString.isNullOrEmpty(jsonObj)) {
			list = null;
		} else {
			boolean sucState = Parser.getBoolean("success", jsonObj);
			String data = Parser.getRawString("data", jsonObj);
			
			if (sucState) {
				JSONArray array = Parser.asJSONArray(data);
				if (array != null) {
					// As with mood data, only a successful response whose data is an array
					// replaces the cache file.
					FileUtil.writeFileUseWriter(Constants.KEY_MEIJING_PATH,
							"cache.txt", content);
					list = new ArrayList<MeiJingVO>();
					for (int i = 0; i < array.length(); i++) {
						jsonObj = array.getJSONObject(i);
						MeiJingVO vo = new MeiJingVO();
						vo.setName(Parser.getRawString(MeiJingVO.KEY_NAME, jsonObj));
						vo.setUrl(Parser.getRawString(MeiJingVO.KEY_URL, jsonObj));
						vo.setAvatar(Parser.getRawString(MeiJingVO.KEY_AVATAR, jsonObj));
						vo.setContent(Parser.getRawString(MeiJingVO.KEY_CONTENT, jsonObj));
						list.add(vo);
					}
				}
			} else {
				showFaildMessage(handler, data);
			}
		}
		}
		// The cache is used only when no list was built. An empty array from the server is
		// returned as an empty list.
		if(list==null){
			list=getMeiJingCeche(handler);
		}
		return list;
	}

	public ArrayList<MeiJingVO> getMeiJingCeche(Handler handler)
			throws IOException, JSONException,
			NullPointerException {
		Log.d("HttpImpl", "getMeiJingCeche>>>>>>>>>>>>>>>>>>>>");
		ArrayList<MeiJingVO> list = null;
		JSONObject jsonObj;
		String content = FileUtil.readFileFromJson(
				Constants.KEY_MEIJING_PATH, "cache.txt");
		if (content.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			jsonObj = Parser.asJSONObject(content);
			if (CString.isNullOrEmpty(jsonObj)) {
				return null;
			}
			boolean sucState = Parser.getBoolean("success",
					jsonObj);
			String data = Parser.getRawString("data", jsonObj);

			if (sucState) {
				JSONArray array = Parser.asJSONArray(data);
				// The list is created before the array check, so successful cached data that is
				// not an array gives an empty list.
				list = new ArrayList<MeiJingVO>();
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						jsonObj = array.getJSONObject(i);
						MeiJingVO vo = new MeiJingVO();
						vo.setName(Parser.getRawString(MeiJingVO.KEY_NAME, jsonObj));
						vo.setUrl(Parser.getRawString(MeiJingVO.KEY_URL, jsonObj));
						vo.setAvatar(Parser.getRawString(MeiJingVO.KEY_AVATAR, jsonObj));
						vo.setContent(Parser.getRawString(MeiJingVO.KEY_CONTENT, jsonObj));
						list.add(vo);
					}
				}
			} else {
				showFaildMessage(handler, data);
			}
		}
		return list;
	}

	// 优惠
	public ArrayList<CouponDetailVO> getHotCouponList(Handler handler,
			String urlString, HashMap<String, String> params) throws IOException,JSONException,
			NullPointerException {
		Log.d("HttpImpl", "getHotCouponList>>>>" + urlString + " params:"
				+ params);
		ArrayList<CouponDetailVO> list=null;
		JSONObject jsonObj;
		String content = HttpClient.httpRequest(urlString, params);
        if(content.equals("network_error")){
        	Message msg=new Message();
    		msg.what=0;
    		handler.sendMessage(msg);
        }else{
        jsonObj = Parser.asJSONObject(content);
		if (CString.isNullOrEmpty(jsonObj)) {
			// Returning here bypasses the getCouponCeche fallback at the end of the method.
			return null;
		}
		boolean sucState = Parser.getBoolean("success", jsonObj);
		// Unlike the other list requests, the cache is written on any successful response, even
		// when data is not an array. Unparsable JSON returns null at once and skips the cache
		// fallback.
		String data = Parser.getRawString("data", jsonObj);
		if (sucState) {
			FileUtil.writeFileUseWriter(Constants.KEY_COUPON_PATH,
					"cache.txt", content);
			list = new ArrayList<CouponDetailVO>();
			JSONArray array = Parser.asJSONArray(data);
			if (array != null) {
				for (int j = 0; j < array.length(); j++) {
					jsonObj = array.getJSONObject(j);
					CouponDetailVO vo = new  CouponDetailVO();
					vo.setId(Parser.getInt("id", jsonObj));
					vo.setImage(Parser.getRawString("image", jsonObj));
					list.add(vo);
				}
			}
		} else {
			showFaildMessage(handler, data);
		}
		}
		if(list==null){
			list=getCouponCeche(handler);
		}
		return list;
	}

	public ArrayList<CouponDetailVO> getCouponCeche(Handler handler)
			throws IOException, JSONException,
			NullPointerException {
		Log.d("HttpImpl", "getCouponCeche>>>>>>>>>>>>>>>>>>>>");
		ArrayList<CouponDetailVO> list = null;
		JSONObject jsonObj;
		String content = FileUtil.readFileFromJson(
				Constants.KEY_COUPON_PATH, "cache.txt");
		if (content.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			jsonObj = Parser.asJSONObject(content);
			if (CString.isNullOrEmpty(jsonObj)) {
				return null;
			}
			boolean sucState = Parser.getBoolean("success",
					jsonObj);
			String data = Parser.getRawString("data", jsonObj);
			if (sucState) {
				// An empty list is returned when success is true but data is not an array.
				list = new ArrayList<CouponDetailVO>();
				JSONArray array = Parser.asJSONArray(data);
				if (array != null) {
					for (int j = 0; j < array.length(); j++) {
						jsonObj = array
								.getJSONObject(j);
						CouponDetailVO vo = new  CouponDetailVO();
						vo.setId(Parser.getInt("id", jsonObj));
						vo.setImage(Parser.getRawString("image", jsonObj));
						list.add(vo);
					}
				}
			} else {
				showFaildMessage(handler, data);
			}
		}
		return list;
	}

	// 特色详情
	public SpecialVO getSpecialDetail(Handler handler, String urlString,
			HashMap<String, String> params) throws IOException,JSONException,
			NullPointerException {
		Log.d("HttpImpl", "getSpecialDetail>>>>>>>>>>>>>>>>>>>>" + urlString
				+ " params:" + params);
		   // This method returns null on a network error, a failed response, or data that is not a
		   // JSON object.
		   JSONObject jsonObj;
		   String content = HttpClient.httpRequest(urlString, params);
	       if(content.equals("network_error")){
	        	Message msg=new Message();
	    		msg.what=0;
	    		handler.sendMessage(msg);
	    	}else{
	           jsonObj = Parser.asJSONObject(content);
		       boolean sucState = Parser.getBoolean("success", jsonObj);
		       String data = Parser.getRawString("data", jsonObj);
			if (sucState) {
				jsonObj = Parser.asJSONObject(data);
				if (jsonObj != null) {
					SpecialVO vo = new SpecialVO();
					vo.setName(Parser.getRawString(SpecialVO.KEY_TITLE, jsonObj));
					vo.setContent(Parser.getRawString(MeiJingVO.KEY_CONTENT, jsonObj));
					String strpoi=Parser.getRawString("poilist", jsonObj);
					JSONArray poiarray=Parser.asJSONArray(strpoi);
					ArrayList<PoiVO> list =new ArrayList<PoiVO>();
					// The POI list is set on the result only when poilist parses as an array.
					// Otherwise it is left unset.
					if(poiarray!=null){
						for(int i=0;i<poiarray.length();i++){
							// jsonObj is reused for each POI and then for its tags. It is
							// reassigned from poiarray at the start of every pass, so the inner
							// loop does not affect the next POI.
							jsonObj=poiarray.getJSONObject(i);
							PoiVO poivo=new PoiVO();
							poivo.setLid(Parser.getInt(PoiVO.KEY_LID, jsonObj));
							poivo.setCode(Parser.getRawString(PoiVO.KEY_CODE, jsonObj));
							poivo.setAvatar(Parser.getRawString("avatar", jsonObj));
							poivo.setName(Parser.getRawString("name", jsonObj));
							poivo.setShortdesc(Parser.getRawString(PoiVO.KEY_SHORTDESC, jsonObj));
							poivo.setDateline(Parser.getLong("dateline", jsonObj));
							poivo.setIswant(Parser.getInt(PoiVO.KEY_ISWANT, jsonObj));
							poivo.setIshot(Parser.getInt(PoiVO.KEY_ISHOT, jsonObj));
							ArrayList<ObjectVO> tagList=new ArrayList<ObjectVO>();
							String strTag=Parser.getRawString("ptags", jsonObj);
							JSONArray tags=Parser.asJSONArray(strTag);
							if(tags!=null){
								for(int y=0;y<tags.length();y++){
									jsonObj = tags.getJSONObject(y);
									ObjectVO tagvo = new ObjectVO();
									tagvo.setId(Parser.getInt("id", jsonObj));
									tagvo.setName(Parser.getRawString("name", jsonObj));
									tagList.add(tagvo);
								}
								// Tags are set only when ptags parses as an array. A POI without
								// them keeps whatever default PoiVO has.
								poivo.setTags(tagList);
							}
							list.add(poivo);
						}
						vo.setPoilist(list);
					}
					return vo;
				}
			}else {
					showFaildMessage(handler, data);
				
			}
	       }
		return null;
	}
	public UserVO getSinaUserInfo(Handler handler, String urlString,
			HashMap<String, String> params) throws IOException,JSONException,
			NullPointerException {
		Log.d("HttpImpl", "getSinaUserInfo>>>>>>>>>>>>>>>>>>>>>" + urlString
				+ " params:" + params);
		UserVO vo=null;
		JSONObject jsonObj;
		// This call goes through httpsRequest, unlike the other requests in this class, which use
		// httpRequest.
		String content = HttpClient
				.httpsRequest(urlString, params);
        if(content.equals("network_error")){
        	Message msg=new Message();
    		msg.what=0;
    		handler.sendMessage(msg);
        }else{
        // The response is parsed directly, so content that is not JSON throws JSONException to the
        // caller instead of returning null.
        jsonObj = new JSONObject(content);
		// Success is judged by the absence of an "error" field, not by a "success" flag as in the
		// other responses.
		String error = Parser.getRawString("error", jsonObj);
		if (CString.isNullOrEmpty(error)) {
			vo=new UserVO();
			// The uid is kept as the raw string from the "id" field.
			vo.setUid(Parser.getRawString("id", jsonObj));
			vo.setAvatar(Parser.getRawString("profile_image_url", jsonObj));
			vo.setNickname(Parser.getRawString("screen_name", jsonObj));
			String sex = Parser.getRawString("gender", jsonObj);
			// "m" maps to 2, "f" to 1, anything else to 0
			if (sex.equals("m")) {
				vo.setSex(2);
			} else if (sex.equals("f")) {
				vo.setSex(1);
			} else {
				vo.setSex(0);
			}
		} else {
			showFaildMessage(handler,error);
		}
    	}
		return vo;
	}

}
