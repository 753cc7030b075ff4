package com.zenvarex.qunawan.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.Parser;
import com.zenvarex.qunawan.vo.CityVO;
import com.zenvarex.qunawan.vo.ObjectVO;
import com.zenvarex.qunawan.vo.PicVO;
import com.zenvarex.qunawan.vo.PoiDetailVO;
import com.zenvarex.qunawan.vo.PoiVO;
import com.zenvarex.qunawan.vo.ThemeVO;
import com.zenvarex.qunawan.vo.UserVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each method fetches url through HttpClient.httpRequest with headParam, checks the top-level
 * success flag and maps data into value objects. Network errors and failure replies go to the
 * given Handler instead of being thrown, but JSONException from malformed items still propagates.
 */
public class HttpImpl {

	public ArrayList<CityVO> getCityCiceroneList(Handler handler, String url, HashMap<String,String> headParam) throws IOException,JSONException,NullPointerException {
		ArrayList<CityVO> list=null;
		Log.d("HttpImpl", "getCityCiceroneList>>>>>>>>>>>>>>>>>>>>"+url+" params:"+headParam);
		String json=HttpClient.httpRequest(url, headParam);
		// HttpClient reports a transport failure as the literal "network_error" instead of
		// throwing. The handler gets a message with what 0 and the method returns null, so handler
		// must be non-null on this path.
		if(json.equals("network_error")){
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}else{
			JSONObject jsonObj = Parser.asJSONObject(json);
			// A body that does not parse as an object is dropped silently: no handler message, and
			// null is returned.
			if(!CString.isNullOrEmpty(jsonObj)){
				boolean success = Parser.getBoolean("success", jsonObj);
				String data = Parser.getRawString("data",jsonObj);
				int count = Parser.getInt("count",jsonObj);
				if(success){
					list=new ArrayList<CityVO>();
					JSONArray array = Parser.asJSONArray(data);
					if(array!=null)
						for (int i = 0; i < array.length(); i++) {
							// getJSONObject throws JSONException if any element is not an object,
							// which aborts the whole list.
							jsonObj = array.getJSONObject(i);
							CityVO vo=new CityVO();
							// count is the response-level total, copied onto every item; it is not
							// the length of this array.
							vo.setCount(count);//总记录数
							vo.setAvatar(Parser.getRawString(CityVO.KEY_AVATAR,jsonObj));           
							vo.setId(Parser.getInt(CityVO.KEY_ID, jsonObj));            
							vo.setName(Parser.getRawString(CityVO.KEY_NAME,jsonObj)); 
							vo.setLid(Parser.getInt(CityVO.KEY_LID,jsonObj));              
							vo.setLname(Parser.getRawString(CityVO.KEY_LNAME,jsonObj));             
							vo.setLat(Parser.getDouble(CityVO.KEY_LAT,jsonObj));               
							vo.setLng(Parser.getDouble(CityVO.KEY_LNG,jsonObj));                                                  
							vo.setSingincount(Parser.getInt(CityVO.KEY_SINGIN_COUNT,jsonObj));
							list.add(vo);						
						}
				}else{
					showFaildMessage(handler,data);
				}
			}		
		}
		// Null means network error, an unparsable body or success false. An empty list means
		// success with no array in data, so callers can tell the two apart.
		return list;
	}
	
	public ArrayList<ThemeVO> getNearTypeList(Handler handler, String url, HashMap<String,String> headParam) throws IOException,JSONException,NullPointerException {
		ArrayList<ThemeVO> list=null;
		Log.d("HttpImpl", "getNearTypeList>>>>>>>>>>>>>>>>"+url+" params:"+headParam);
		String json=HttpClient.httpRequest(url, headParam);
		if(json.equals("network_error")){
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}else{
			JSONObject jsonObj = Parser.asJSONObject(json);
			if(!CString.isNullOrEmpty(jsonObj)){
				boolean success = Parser.getBoolean("success", jsonObj);
				String data = Parser.getRawString("data",jsonObj);
				if(success){
					list=new ArrayList<ThemeVO>();
					JSONArray array = Parser.asJSONArray(data);
					if(array!=null)
						for (int i = 0; i < array.length(); i++) {
							jsonObj = array.getJSONObject(i);
							ThemeVO vo = new ThemeVO();
							vo.setMtid(Parser.getRawString("mtid",jsonObj));
							vo.setFeatureids(Parser.getRawString("featureids",jsonObj));
							vo.setTitle(Parser.getRawString("title",jsonObj));
							// This endpoint sends the image under "ico", while getThemeList reads
							// "img" into the same field.
							vo.setImg(Parser.getRawString("ico",jsonObj));
							vo.setDesc(Parser.getRawString("desc",jsonObj));
							list.add(vo);						
						}
				}else{
					showFaildMessage(handler,data);
				}
			}		
		}
		return list;
	}
	
	public ArrayList<ThemeVO> getThemeList(Handler handler, String url, HashMap<String,String> headParam) throws IOException,JSONException,NullPointerException {
		ArrayList<ThemeVO> list=null;
		Log.d("HttpImpl", "getThemeList>>>>>>>>>>>>>>>>"+url+" params:"+headParam);
		String json=HttpClient.httpRequest(url, headParam);
		if(json.equals("network_error")){
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}else{
			JSONObject jsonObj = Parser.asJSONObject(json);
			if(!CString.isNullOrEmpty(jsonObj)){
				boolean success = Parser.getBoolean("success", jsonObj);
				String data = Parser.getRawString("data",jsonObj);
				if(success){
					list=new ArrayList<ThemeVO>();
					JSONArray array = Parser.asJSONArray(data);
					if(array!=null)
						for (int i = 0; i < array.length(); i++) {
							jsonObj = array.getJSONObject(i);
							ThemeVO vo = new ThemeVO();
							vo.setMtid(Parser.getRawString("mtid",jsonObj));
							vo.setTitle(Parser.getRawString("title",jsonObj));
							vo.setImg(Parser.getRawString("img",jsonObj));
							vo.setDesc(Parser.getRawString("desc",jsonObj));
							list.add(vo);						
						}
				}else{
					showFaildMessage(handler,data);
				}
			}		
		}
		return list;
	}
	
	public ArrayList<PoiVO> getSignInList(Handler handler, String url, HashMap<String,String> headParam) throws IOException,JSONException,NullPointerException {
		ArrayList<PoiVO> list=null;
		Log.d("HttpImpl", "getSignInList>>>>>>>>>>>>>>>>>>>>>"+url+" params:"+headParam);
		String json=HttpClient.httpRequest(url, headParam);
		if(json.equals("network_error")){
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}else{
			JSONObject jsonObj = Parser.asJSONObject(json);
			if(!CString.isNullOrEmpty(jsonObj)){
				boolean success = Parser.getBoolean("success", jsonObj);
				String data = Parser.getRawString("data",jsonObj);
				int count = Parser.getInt("count",jsonObj);
				if(success){
					list=new ArrayList<PoiVO>();
					JSONArray array = Parser.asJSONArray(data);
					if(array!=null)
						for (int i = 0; i < array.length(); i++) {
							jsonObj = array.getJSONObject(i);
							PoiVO vo = new PoiVO();
							vo.setCount(count);
							vo.setAvatar(Parser.getRawString("avatar", jsonObj));
							vo.setLid(Parser.getInt(PoiVO.KEY_LID, jsonObj));
							vo.setCode(Parser.getRawString(PoiVO.KEY_CODE, jsonObj));
							vo.setNickname(Parser.getRawString("nickname", jsonObj));
							vo.setContent(Parser.getRawString(PoiVO.KEY_CONTENT,jsonObj));
							vo.setDateline(Parser.getLong("dateline",jsonObj));
							//extdatas
							String strExtdatas = Parser.getRawString("extdatas",jsonObj);
							JSONObject picObj = Parser.asJSONObject(strExtdatas);
							if(picObj!=null){
								String strPicture = Parser.getRawString("picture",picObj);
								// picture is itself read as a raw string and parsed again, just as
								// data is at the top level.
								JSONArray picarray=Parser.asJSONArray(strPicture);
								// Only the first picture's url is kept. picUrl stays unset when
								// extdatas or its picture array is absent or empty.
								if(picarray!=null && picarray.length()>0){
									picObj = picarray.getJSONObject(0);
									String url2 = Parser.getRawString("url",picObj);
									vo.setPicUrl(url2);
								}
							}
							list.add(vo);
						}
				}else{
					showFaildMessage(handler,data);
				}
			}		
		}
		return list;
	}
	
	public ArrayList<PoiVO> getMySignInList(Handler handler, String url, HashMap<String,String> headParam) throws IOException,JSONException,NullPointerException {
		ArrayList<PoiVO> list=null;
		Log.d("HttpImpl", "getMySignInList>>>>>>>>>>>>>>>>>>>>>"+url+" params:"+headParam);
		String json=HttpClient.httpRequest(url, headParam);
		if(json.equals("network_error")){
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}else{
			JSONObject jsonObj = Parser.asJSONObject(json);
			if(!CString.isNullOrEmpty(jsonObj)){
				boolean success = Parser.getBoolean("success", jsonObj);
				String data = Parser.getRawString("data",jsonObj);
				int count = Parser.getInt("count",jsonObj);
				if(success){
					list=new ArrayList<PoiVO>();
					JSONArray array = Parser.asJSONArray(data);
					if(array!=null)
						for (int i = 0; i < array.length(); i++) {
							jsonObj = array.getJSONObject(i);
							PoiVO vo = new PoiVO();
							vo.setCount(count);
							// These items carry the avatar under "poiavatar" and also fill lname,
							// where getSignInList reads "avatar" and nickname.
							vo.setAvatar(Parser.getRawString("poiavatar", jsonObj));
							vo.setLid(Parser.getInt(PoiVO.KEY_LID, jsonObj));
							vo.setCode(Parser.getRawString(PoiVO.KEY_CODE, jsonObj));
							vo.setLname(Parser.getRawString("lname", jsonObj));
							vo.setContent(Parser.getRawString(PoiVO.KEY_CONTENT,jsonObj));
							vo.setDateline(Parser.getLong("dateline",jsonObj));
							//extdatas
							String strExtdatas = Parser.getRawString("extdatas",jsonObj);
							JSONObject picObj = Parser.asJSONObject(strExtdatas);
							if(picObj!=null){
								String strPicture = Parser.getRawString("picture",picObj);
								JSONArray picarray=Parser.asJSONArray(strPicture);
								if(picarray!=null && picarray.length()>0){
									picObj = picarray.getJSONObject(0);
									String url2 = Parser.getRawString("url",picObj);
									vo.setPicUrl(url2);
								}
							}
							list.add(vo);
						}
				}else{
					showFaildMessage(handler,data);
				}
			}		
		}
		return list;
	}
	
	public ArrayList<PoiVO> getCommentList(Handler handler, String url, HashMap<String,String> headParam) throws IOException,JSONException,NullPointerException {
		ArrayList<PoiVO> list=null;
		Log.d("HttpImpl", "getCommentList>>>>>>>>>>>>>>>>>>>>>"+url+" params:"+headParam);
		String json=HttpClient.httpRequest(url, headParam);
		if(json.equals("network_error")){
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}else{
			JSONObject jsonObj = Parser.asJSONObject(json);
			if(!CString.isNullOrEmpty(jsonObj)){
				boolean success = Parser.getBoolean("success", jsonObj);
				String data = Parser.getRawString("data",jsonObj);
				int count = Parser.getInt("count",jsonObj);
				if(success){
					list=new ArrayList<PoiVO>();
					JSONArray array = Parser.asJSONArray(data);
					if(array!=null)
						for (int i = 0; i < array.length(); i++) {
							jsonObj = array.getJSONObject(i);
							PoiVO vo = new PoiVO();
							vo.setCount(count);
							vo.setAvatar(Parser.getRawString("avatar", jsonObj));
							vo.setCode(Parser.getRawString(PoiVO.KEY_CODE, jsonObj));
							vo.setName(Parser.getRawString("name", jsonObj));
							vo.setContent(Parser.getRawString(PoiVO.KEY_CONTENT,jsonObj));
							vo.setDateline(Parser.getLong("dateline", jsonObj));
							// The rating key comes from PoiDetailVO, not PoiVO.
							vo.setStar(Parser.getDouble(PoiDetailVO.KEY_STAR,jsonObj));
							list.add(vo);
						}
				}else{
					showFaildMessage(handler,data);
				}
			}		
		}
		return list;
	}
	
	/**
	 * Returns null on network error or when success is false. Otherwise every field is filled from
	 * the data object.
	 */
	public UserVO getUserInfo(Handler handler, String url, HashMap<String,String> headParam) throws IOException,JSONException,NullPointerException {
		UserVO vo = null;
		Log.d("HttpImpl", "getUserInfo>>>>>>>>>>>>>>>>>>>>>"+url+" params:"+headParam);
		String json=HttpClient.httpRequest(url, headParam);
		if(json.equals("network_error")){
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}else{
			// Unlike the other methods, this parses with new JSONObject, so a malformed body
			// throws JSONException to the caller instead of returning null.
			JSONObject jsonObj = new JSONObject(json);
			boolean success = Parser.getBoolean("success", jsonObj);
			String data = Parser.getRawString("data", jsonObj);
			if(success){
				vo = new UserVO();
				jsonObj = Parser.asJSONObject(data);
				vo.setUid(Parser.getRawString("uid",jsonObj));
				vo.setNickname(Parser.getRawString("nickname",jsonObj));
				vo.setAvatar(Parser.getRawString("avatar",jsonObj));
				vo.setSubscribes(Parser.getRawString("subscribes",jsonObj));
				vo.setFuns(Parser.getInt("funs", jsonObj));
				vo.setComments(Parser.getInt("dianpingcount", jsonObj));
				vo.setMessages(Parser.getInt("messages", jsonObj));
				vo.setMentions(Parser.getInt("mentions", jsonObj));
				vo.setOwnerPois(Parser.getInt("ownerpois", jsonObj));
				vo.setAsk(Parser.getInt("ask", jsonObj));
				vo.setCarshare(Parser.getInt("carshare", jsonObj));
				vo.setEvent(Parser.getInt("carshare", jsonObj));
				vo.setBlog(Parser.getInt("blog", jsonObj));
				vo.setPicture(Parser.getInt("picture", jsonObj));
				vo.setCheckin(Parser.getInt("checkin", jsonObj));
				vo.setPoi(Parser.getInt("checkin", jsonObj));
				vo.setCode(Parser.getInt("code", jsonObj));
				vo.setWantcount(Parser.getInt("wantcount", jsonObj));
				vo.setGonecount(Parser.getInt("gonecount", jsonObj));
				vo.setIssubscribled(Parser.getBoolean("code", jsonObj));
				vo.setSex(Parser.getInt("sex", jsonObj));
				vo.setDescription(Parser.getRawString("description", jsonObj));
				vo.setYouhuicount(Parser.getInt("youhuicount", jsonObj));
			}else{
				showFaildMessage(handler,data);
			}
		}
		return vo;
	}
	
	/**
	 * Returns true only when the server answers success true. A network error, an unparsable body
	 * and a failure reply all give false, and only the first and last of these reach the handler.
	 */
	public boolean doAction(Handler handler, String url, HashMap<String,String> headParam) throws IOException,JSONException,NullPointerException {
		boolean result = false;
		Log.d("HttpImpl", "doAction>>>>>>>>>>>>>>>>>>>>>>>>>>params:"+headParam);
		String json=HttpClient.httpRequest(url, headParam);
		if(json.equals("network_error")){
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}else{
			JSONObject jsonObj = Parser.asJSONObject(json);
			if (!CString.isNullOrEmpty(jsonObj)) {
				boolean success = Parser.getBoolean("success", jsonObj);
				String data = Parser.getRawString("data", jsonObj);
				if (success) {
					result = true;
				} else {
					// data carries the failure payload and is passed on unparsed.
					showFaildMessage(handler, data);
				}
			}
		}
		
		return result;
	}
	
	public ArrayList<PoiVO> getGoneAndWant(Handler handler, String url, HashMap<String,String> headParam) throws IOException,JSONException,NullPointerException {
		ArrayList<PoiVO> list=null;
		Log.d("HttpImpl", "getGoneAndWant>>>>>>>>>>>>>>>>>>>>"+url+" params:"+headParam);
		String json=HttpClient.httpRequest(url, headParam);
		if(json.equals("network_error")){
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}else{
			JSONObject jsonObj = Parser.asJSONObject(json);
			if(!CString.isNullOrEmpty(jsonObj)){
				boolean success = Parser.getBoolean("success", jsonObj);
				String data = Parser.getRawString("data",jsonObj);
				int count = Parser.getInt("count",jsonObj);
				if(success){
					list=new ArrayList<PoiVO>();
					JSONArray array = Parser.asJSONArray(data);
					if(array!=null)
						for (int i = 0; i < array.length(); i++) {
							jsonObj = array.getJSONObject(i);
							PoiVO vo = new PoiVO();
							vo.setCount(count);
							vo.setLid(Parser.getInt(PoiVO.KEY_LID, jsonObj));
							vo.setCode(Parser.getRawString(PoiVO.KEY_CODE, jsonObj));
							vo.setAvatar(Parser.getRawString("avatar", jsonObj));
							vo.setName(Parser.getRawString("name", jsonObj));
							vo.setShortdesc(Parser.getRawString(PoiVO.KEY_SHORTDESC,jsonObj));
							vo.setDateline(Parser.getLong("dateline",jsonObj));
							ArrayList<ObjectVO> taglist=new ArrayList<ObjectVO>();
							//ptags
							String strTag = Parser.getRawString("ptags",jsonObj);
							JSONArray tags=Parser.asJSONArray(strTag);
							if(tags!=null){
								for(int y=0;y<tags.length();y++){
									// jsonObj is reused for each tag. The item's own fields are
									// all read above, so anything read from jsonObj after this
									// loop would come from the last tag.
									jsonObj = tags.getJSONObject(y);
									ObjectVO tagvo = new ObjectVO();
									tagvo.setId(Parser.getInt("id",jsonObj));
									tagvo.setName(Parser.getRawString("name",jsonObj));
									taglist.add(tagvo);
								}
								// tags stays unset when ptags is not an array. An empty ptags
								// array gives an empty list.
								vo.setTags(taglist);
							}
							list.add(vo);
						}
				}else{
					showFaildMessage(handler,data);
				}
			}		
		}
		return list;
	}
	
	public ArrayList<PicVO> getMyAlbumList(Handler handler, String url, HashMap<String,String> headParam) throws IOException,JSONException,NullPointerException {
		ArrayList<PicVO> list=null;
		Log.d("HttpImpl", "getMyAlbumList>>>>>>>>>>>>>>>>>>>>"+url+" params:"+headParam);
		String json=HttpClient.httpRequest(url, headParam);
		if(json.equals("network_error")){
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}else{
			JSONObject jsonObj = Parser.asJSONObject(json);
			if(!CString.isNullOrEmpty(jsonObj)){
				boolean success = Parser.getBoolean("success", jsonObj);
				// minid and picseq are read once from the top level and copied onto every PicVO,
				// so all pictures in one response share the same values.
				int minid=Parser.getInt("minid",jsonObj);
				int picseq=Parser.getInt("picseq",jsonObj);
				String data = Parser.getRawString("data",jsonObj);
				if(success){
					list=new ArrayList<PicVO>();
					JSONArray array = Parser.asJSONArray(data);
					if(array!=null)
						for (int i = 0; i < array.length(); i++) {
							jsonObj = array.getJSONObject(i);
							PicVO pic= new PicVO();
							pic.setMinid(minid);
							pic.setPicseq(picseq);
							pic.setUrl(Parser.getRawString("url", jsonObj));
							pic.setDescription(Parser.getRawString("desc",jsonObj));
							list.add(pic);
						}
				}else{
					showFaildMessage(handler,data);
				}
			}		
		}
		return list;
	}
	
	
}
