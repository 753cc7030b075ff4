package com.zenvarex.qunawan.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.FileUtil;
import com.zenvarex.qunawan.util.Parser;
import com.zenvarex.qunawan.vo.CatalogVO;
import com.zenvarex.qunawan.vo.ImpressVO;
import com.zenvarex.qunawan.vo.LyqDetailVO;
import com.zenvarex.qunawan.vo.ObjectVO;
import com.zenvarex.qunawan.vo.POIDownloadVO;
import com.zenvarex.qunawan.vo.PlayVO;
import com.zenvarex.qunawan.vo.PoiDetailVO;
import com.zenvarex.qunawan.vo.PoiVO;
import com.zenvarex.qunawan.vo.SpecialVO;
import com.zenvarex.qunawan.vo.YouJiDetailVO;
import com.zenvarex.qunawan.vo.YouJiVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request method follows one pattern. It posts message 0 on the "network_error" reply and
 * returns null. Otherwise it expects a JSON object with "success" and "data". When success is
 * false it passes data to showFaildMessage and returns null.
 */
public class HttpImpl {
	/**
	 * 获取游记详情
	 * @param handler
	 * @param urlString
	 * @param params
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws NullPointerException
	 */
	public YouJiDetailVO getYouJiDetail(Handler handler, String urlString,HashMap<String,String> params) throws IOException,
			JSONException, NullPointerException {
		YouJiDetailVO yjvo = null;
        Log.d("HttpImpl", "getYouJiDetail>>>>>>>>>>>>>>>>>>>" + urlString+" params:"+params);
        String content = HttpClient.httpRequest(urlString,params);
        // "network_error" is the reply HttpClient.httpRequest gives when the network fails; it is
        // matched exactly and never parsed as JSON.
        if (content.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
        }else{
        	JSONObject jsonObj = new JSONObject(content);
			boolean sucState = Parser.getBoolean("success", jsonObj);
			String data = Parser.getRawString("data", jsonObj);
			if(sucState){
		        // data holds JSON as a string and is parsed a second time. If it is not an object,
		        // yjvo stays null and null is returned with no handler message.
		        jsonObj=Parser.asJSONObject(data);
		        if(jsonObj!=null){
		        	//游记基本信息
		        	yjvo = new YouJiDetailVO();
		        	yjvo.setId(Parser.getInt(YouJiDetailVO.KEY_ID, jsonObj));
		        	yjvo.setAuthor(Parser.getRawString("author", jsonObj));
		        	yjvo.setComments(Parser.getRawString(YouJiDetailVO.KEY_COMMENTS, jsonObj));
		        	yjvo.setContent(Parser.getRawString(YouJiDetailVO.KEY_CONTENT, jsonObj));
		        	yjvo.setDateline(Parser.getLong(YouJiDetailVO.KEY_DATELINE, jsonObj));
		        	yjvo.setImgcount(Parser.getRawString("imgcount", jsonObj));
		        	yjvo.setTitle(Parser.getRawString(YouJiDetailVO.KEY_TITLE, jsonObj));
		        	yjvo.setViews(Parser.getRawString(YouJiDetailVO.KEY_VIEWS, jsonObj));
		        	//相关poi
		        	String ptag = Parser.getRawString("poilist", jsonObj);
		        	ArrayList<PoiVO> list = new ArrayList<PoiVO>();
		        	JSONArray array = Parser.asJSONArray(ptag);
		        	if(array!=null){
					    	for(int i=0; i<array.length(); i++) {
					    		// Read every POI field before the ptags loop below. That loop
					    		// reassigns jsonObj to each tag, so a field read after it would
					    		// come from the last tag.
					    		jsonObj = array.getJSONObject(i);
							
					    		PoiVO vo = new PoiVO();
					    		vo.setCode(Parser.getRawString(PoiVO.KEY_CODE, jsonObj));
					    		vo.setId(Parser.getInt("id", jsonObj));
					    		vo.setType(Parser.getRawString("type", jsonObj));
					    		vo.setAvatar(Parser.getRawString("avatar", jsonObj));
					    		vo.setName(Parser.getRawString("name", jsonObj));
					    		vo.setGeodist(Parser.getDouble(PoiVO.KEY_GEODIST, jsonObj));
					    		vo.setLat(Parser.getDouble(PoiVO.KEY_LAT, jsonObj));
					    		vo.setLng(Parser.getDouble(PoiVO.KEY_LNG, jsonObj));
					    		vo.setIsgone(Parser.getInt(PoiVO.KEY_ISGONE, jsonObj));
					    		vo.setIswant(Parser.getInt(PoiVO.KEY_ISWANT, jsonObj));
					    		vo.setIshot(Parser.getInt(PoiVO.KEY_ISHOT, jsonObj));
					    		vo.setIsyouhui(Parser.getInt(PoiVO.KEY_ISYOUHUI, jsonObj));
					    		vo.setShortdesc(Parser.getRawString(PoiVO.KEY_SHORTDESC, jsonObj));
					    		//poi标签
					    		ArrayList<ObjectVO> tagList = new ArrayList<ObjectVO>();
					    		String strTag = Parser.getRawString("ptags", jsonObj);
					    		JSONArray tags= Parser.asJSONArray(strTag);
					    		if(tags!=null){//有poi标签的话
					    			for(int y=0;y<tags.length();y++){
					    				jsonObj = tags.getJSONObject(y);
					    				ObjectVO tagvo = new ObjectVO();
					    				tagvo.setId(Parser.getInt("id", jsonObj));
					    				tagvo.setName(Parser.getRawString("name", jsonObj));
					    				tagList.add(tagvo);
					    			}
					    			// Tags are set only when ptags is an array; otherwise the
					    			// PoiVO keeps whatever default it has.
					    			vo.setTags(tagList);
					    		}
					    		list.add(vo);
					    	}
		        	}
			    	// Once the detail object parses, poilist is always set, and is an empty list
			    	// when "poilist" is absent.
			    	yjvo.setPoilist(list);
		        }
			}else{
				showFaildMessage(handler, data);
			}
        }
        return yjvo;
	}
	
	/**
	 * 获取 报错信息列表
	 * @param handler
	 * @param urlString
	 * @param params
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws NullPointerException
	 */
	public ArrayList<ObjectVO> getCouponErrorList(Handler handler, String urlString,HashMap<String,String> params) throws IOException,
			JSONException, NullPointerException {
		ArrayList<ObjectVO> list = null;
        Log.d("HttpImpl", "getCouponErrorList>>>>>>>>>>>>>>>>>>>" + urlString+" params:"+params);
        String content = HttpClient.httpRequest(urlString,params);
        if (content.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
        }else{
        	JSONObject jsonObj = new JSONObject(content);
			boolean sucState = Parser.getBoolean("success", jsonObj);
			String data = Parser.getRawString("data", jsonObj);
			if(sucState){
				JSONArray array = Parser.asJSONArray(data);
				// The list is created even when data is not an array. An empty list means success
				// with no items, while null means failure or a network error.
				list = new ArrayList<ObjectVO>();
				
			    if(array!=null){
				    	for(int i=0; i<array.length(); i++) {
					    	jsonObj = array.getJSONObject(i);
					    	ObjectVO vo = new ObjectVO();
					    	// The id arrives as a string. A non-numeric value throws
					    	// NumberFormatException, which is not among the declared exceptions.
					    	vo.setId(Integer.parseInt(Parser.getRawString("id", jsonObj)));
					    	vo.setName(Parser.getRawString("name", jsonObj));
					    	list.add(vo);
				    	}
			    }
			}else{
				showFaildMessage(handler, data);
			}
        }
        return list;
	}
	
	/**
	 * 获取攻略详情
	 * @param handler
	 * @param urlString
	 * @param params
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws NullPointerException
	 */
	public LyqDetailVO getLyqDetail(Handler handler, String urlString,HashMap<String,String> params) throws IOException,JSONException, NullPointerException {
		LyqDetailVO vo = null;
        Log.d("HttpImpl", "getLyqDetail>>>>>>>>>>>>>>>>>>>" + urlString+" params:"+params);
        String content = HttpClient.httpRequest(urlString,params);
        if (content.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
        }else{
        	JSONObject jsonObj = new JSONObject(content);
			boolean sucState = Parser.getBoolean("success", jsonObj);
			String data = Parser.getRawString("data", jsonObj);
			if(sucState){
				// Unlike Parser.asJSONObject used elsewhere, this constructor throws JSONException
				// when data is not a JSON object.
				JSONObject jsonObj1 = new JSONObject(data);
				vo=new LyqDetailVO();
				vo.setId(Parser.getRawString("id", jsonObj1));
				vo.setBesttime(Parser.getRawString("besttime", jsonObj1));
				vo.setDesc(Parser.getRawString("desc", jsonObj1));
				vo.setDriver(Parser.getRawString("driver", jsonObj1));
				vo.setLat(Parser.getDouble("lat", jsonObj1));
				vo.setLng(Parser.getDouble("lng", jsonObj1));
				vo.setMapimg(Parser.getRawString("mapimg", jsonObj1));
				vo.setName(Parser.getRawString("name", jsonObj1));
				vo.setTraffic(Parser.getRawString("traffic", jsonObj1));
				String strAvatar = Parser.getRawString("avatarlist", jsonObj1);
				JSONArray array=Parser.asJSONArray(strAvatar);
				ArrayList<ImpressVO> avatarList = new ArrayList<ImpressVO>();
				if(array!=null){
					for(int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						ImpressVO impressVO = new ImpressVO();
						impressVO.setUrl(Parser.getRawString("url", obj));
						impressVO.setName(Parser.getRawString("name", obj));
						avatarList.add(impressVO);
					}
					// avatarlist and cataloglist are set only when their arrays are present.
					vo.setAvatarlist(avatarList);
				}
				
				String strCatalog = Parser.getRawString(LyqDetailVO.KEY_CATALOGLIST, jsonObj1);
				array=Parser.asJSONArray(strCatalog);
				ArrayList<CatalogVO> cataloglist = new ArrayList<CatalogVO>();
				if(array!=null){
					for(int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						CatalogVO catalogVO = new CatalogVO();
						catalogVO.setSeq(Parser.getRawString(CatalogVO.KEY_SEQ, obj));
						catalogVO.setUrl(Parser.getRawString(CatalogVO.KEY_URL, obj));
						catalogVO.setName(Parser.getRawString(CatalogVO.KEY_NAME, obj));
						catalogVO.setTypeid(Parser.getRawString(CatalogVO.KEY_TYPEID, obj));
						cataloglist.add(catalogVO);
					}
					vo.setCataloglist(cataloglist);
				}
			}else{
				showFaildMessage(handler, data);
			}
        }
        return vo;
	}
	
	/**
	 * 获取攻略  某个子项对应的 玩法列表
	 * @param handler
	 * @param url
	 * @param params
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws NullPointerException
	 */
	public ArrayList<PlayVO> getLYQPlaysList(Handler handler, String url,HashMap<String,String> params) throws IOException,JSONException, NullPointerException {
        Log.d("HttpImpl", "getSpecialContent>>>>>>>>>>>>>>>>>>>>" + url+" params:"+params);
        ArrayList<PlayVO> list = null;
        String content = HttpClient.httpRequest(url,params);
        if (content.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
        }else{
        	JSONObject jsonObj = Parser.asJSONObject(content);
        	// An empty or unparseable body returns null without any handler message, unlike
        	// downloadPOI, which reports it.
        	if(CString.isNullOrEmpty(jsonObj)){
        		list = null;
        	}else{
        		boolean sucState = Parser.getBoolean("success", jsonObj);
        		String data = Parser.getRawString("data", jsonObj);
        		// count is the total from the top-level object, and it is copied into every
        		// PlayVO. For example, a page of 10 items with count 37 gives each item count 37.
        		int count = Parser.getInt("count", jsonObj);//获取总数
        		if(sucState){
        			JSONArray array = Parser.asJSONArray(data);
        			list = new ArrayList<PlayVO>();
        			if(array!=null){
        				for(int i=0; i<array.length(); i++) {
        					jsonObj = array.getJSONObject(i);
				
        					PlayVO vo = new PlayVO();
        					vo.setCount(count);
					    
        					vo.setTitle(Parser.getRawString("title", jsonObj));
        					vo.setCode(Parser.getRawString("code", jsonObj));
        					vo.setDesc(Parser.getRawString("desc", jsonObj));
        					vo.setUrl(Parser.getRawString(SpecialVO.KEY_URL, jsonObj));
        					vo.setTargeturl(Parser.getRawString("targeturl", jsonObj));
        					
        					list.add(vo);
				    	}
			    	}
		    	}else{
					showFaildMessage(handler, data);
				}
        	}
        }
        return list;
	}
	
	/**
	 * 获取攻略  某个子项对应的 玩法列表
	 * @param handler
	 * @param url
	 * @param params
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws NullPointerException
	 */
	public ArrayList<PlayVO> getLYQCatalogList(Handler handler, String url,HashMap<String,String> params) throws IOException,JSONException, NullPointerException {
        Log.d("HttpImpl", "getLYQCatalogList>>>>>>>>>>>>>>>>>>>>" + url+" params:"+params);
        ArrayList<PlayVO> list = null;
        String content = HttpClient.httpRequest(url,params);
        if (content.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
        }else{
        	JSONObject jsonObj = Parser.asJSONObject(content);
        	if(CString.isNullOrEmpty(jsonObj)){
        		list = null;
        	}else{
        		boolean sucState = Parser.getBoolean("success", jsonObj);
        		String data = Parser.getRawString("data", jsonObj);
        		
        		int count = Parser.getInt("count", jsonObj);//获取总数
        		if(sucState){
        			JSONArray array = Parser.asJSONArray(data);
        			list = new ArrayList<PlayVO>();
        			if(array!=null){
				    	for(int i=0; i<array.length(); i++) {
					    	jsonObj = array.getJSONObject(i);
					    	PlayVO vo = new PlayVO();
					    	vo.setCount(count);
					    	// Here the title key goes into setName, while getLYQPlaysList puts
					    	// "title" into setTitle.
					    	vo.setName(Parser.getRawString(PoiVO.KEY_TITLE, jsonObj));
					    	vo.setCode(Parser.getRawString(PoiVO.KEY_CODE, jsonObj));
					    	vo.setDesc(Parser.getRawString(PoiVO.KEY_DESC, jsonObj));
					    	vo.setUrl(Parser.getRawString(PoiVO.KEY_URL, jsonObj));
					    	// Here the flag is read as a boolean, while PoiVO elsewhere uses ints
					    	// for its is-flags.
					    	vo.setIsyouhui(Parser.getBoolean(PoiVO.KEY_IFYOUHUI, jsonObj));
					    	list.add(vo);
				    	}
			    	}
		    	}else{
					showFaildMessage(handler, data);
				}
        	}
        }
        return list;
	}
	
	/**
	 * 下载poi
	 * @param handler
	 * @param url
	 * @param params
	 * @throws IOException
	 * @throws JSONException
	 * @throws NullPointerException
	 */
	public void downloadPOI(Handler handler,String url,HashMap<String,String> params) throws IOException,JSONException, NullPointerException{
        Log.d("HttpImpl", "downloadPOI>>>>>>>>>>>>>>>>>>>>" + url+" params:"+params);
        String content = HttpClient.httpRequest(url,params);
        if (content.equals("network_error")) {
        	Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
        }else{
        	JSONObject jsonObj = Parser.asJSONObject(content);
        	if(CString.isNullOrEmpty(jsonObj)){
        		// An unparseable body is reported to the handler as a failed download.
        		showFaildMessage(handler, "下载失败了哦!");
        	}else{
        		boolean sucState = Parser.getBoolean("success", jsonObj);
        		String data = Parser.getRawString("data", jsonObj);
        		if(sucState){
        			POIDownloadVO vo = new POIDownloadVO();
        			// Both download directories are created before parsing, because savePoiToTxt
        			// writes into KEY_DOWNLOAD_POI_PATH.
        			FileUtil.createSDDir(Constants.KEY_DOWNLOAD_PATH);
        			FileUtil.createSDDir(Constants.KEY_DOWNLOAD_POI_PATH);
        			
        			//poi详细信息
        			jsonObj = Parser.asJSONObject(data);
        			String detail = Parser.getRawString("detail", jsonObj);
        			JSONObject detailObj = Parser.asJSONObject(detail);
        			PoiDetailVO detailVo = new PoiDetailVO();
        			setPoiDetail(detailVo, detailObj, false);
        			vo.setPoiDetailVO(detailVo);
        			
        			//游记列表
        			ArrayList<YouJiVo> yjList = new ArrayList<YouJiVo>();
        			String youjilist = Parser.getRawString("youjilist", jsonObj);
        			JSONArray array = Parser.asJSONArray(youjilist);
        			
			    	if(array!=null){
			    		for(int j=0; j<array.length();j++){
			    			JSONObject _jsonObj = array.getJSONObject(j);
					    	YouJiVo youjVo =  new YouJiVo();
					    	youjVo.setYid(Parser.getRawString("yid", _jsonObj));
					    	youjVo.setTitle(Parser.getRawString("title", _jsonObj));
					    	youjVo.setImage(Parser.getRawString("img", _jsonObj));
					    	youjVo.setDateline(Parser.getLong("dateline", _jsonObj));
					    	youjVo.setAuthor(Parser.getRawString("author", _jsonObj));
					    	yjList.add(youjVo);
					    }
			    		// youjilist and dianpinglist are set on the VO only when their arrays are
			    		// present.
			    		vo.setYoujilist(yjList);
			    	}
			    	//点评列表
			    	ArrayList<PoiVO> dpList = new ArrayList<PoiVO>();
			    	String dianpinglist = Parser.getRawString("dianpinglist", jsonObj);
        			array = Parser.asJSONArray(dianpinglist);
			    	if(array!=null){
			    		for(int j=0; j<array.length();j++){
			    			JSONObject _jsonObj = array.getJSONObject(j);
					    	PoiVO dpVo = new PoiVO();
					    	dpVo.setAvatar(Parser.getRawString("avatar", _jsonObj));
					    	dpVo.setCode(Parser.getRawString(PoiVO.KEY_CODE, _jsonObj));
					    	dpVo.setName(Parser.getRawString("name", _jsonObj));
					    	dpVo.setContent(Parser.getRawString(PoiVO.KEY_CONTENT, _jsonObj));
					    	dpVo.setDateline(Parser.getLong("dateline", _jsonObj));
					    	dpVo.setStar(Parser.getDouble(PoiDetailVO.KEY_STAR, _jsonObj));
					    	dpList.add(dpVo);
					    }
			    		vo.setDianpinglist(dpList);
			    	}
			    	// Saving runs on a background thread, so this method returns before the file
			    	// is written and completion arrives as message 76. The "uid" entry of params
			    	// names the file.
			    	savePoiToTxt(handler, params.get("uid"), content, vo);
        		}else{
					showFaildMessage(handler, data);
				}
        	}
        }
	}
	
	/**
	 * Merges vo into the per-user list of downloaded POIs and writes the whole list to uid +
	 * ".txt".
	 */
	private void savePoiToTxt(final Handler handler,final String uid,final String content,final POIDownloadVO vo){
		Runnable r = new Runnable(){
			@Override
			public void run() {
				try {
					Log.d("HttpImpl", "savePoiToTxt>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
					boolean exist = false;
					String fileName = uid+".txt";
							
		        	// Whatever is already saved for this uid is read back, and a null result is
		        	// treated as no prior downloads.
		        	ArrayList<POIDownloadVO> list = getDownloadPoiList(handler,uid);
		        	if(list==null){
		        		list = new ArrayList<POIDownloadVO>();
		        	}
		        	for(int i=0;i<list.size();i++){
		        		POIDownloadVO _vo = list.get(i);
		        		// A POI is matched by code, ignoring case. If a match is found, the saved
		        		// entry is kept as is; the new vo does not replace it and it is not moved
		        		// to the front.
		        		if(_vo.getPoiDetailVO().getCode().equalsIgnoreCase(vo.getPoiDetailVO().getCode())){
		        			exist = true;
		        			break;
		        		}
		        	}
		        	if(!exist){//如果 已下载过poi中没这个 直接放到最前面
		        		// New downloads go to index 0, so the file lists the most recent first.
		        		list.add(0, vo);
		        	}
		        	
		        	JSONArray array = Parser.PoiDownloadToJSONObject(list);
		        	String content =array.toString();
		        	// The file is rewritten with the full list each time, not appended to.
		        	FileUtil.writeFileUseWriter(Constants.KEY_DOWNLOAD_POI_PATH, fileName, content);
		        	// Message 76 is sent only after a successful write. On IOException or
		        	// JSONException the stack trace is printed and no message reaches the handler.
		        	handler.sendEmptyMessage(76);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// A new thread is started for every call, and nothing orders or joins these threads.
		new Thread(r).start();
	}
}
