package com.zenvarex.qunawan.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.FileUtil;
import com.zenvarex.qunawan.util.Parser;
import com.zenvarex.qunawan.vo.AreaVO;
import com.zenvarex.qunawan.vo.CityDetailVO;
import com.zenvarex.qunawan.vo.CityFoodVO;
import com.zenvarex.qunawan.vo.CityTravelGuidVO;
import com.zenvarex.qunawan.vo.CityVO;
import com.zenvarex.qunawan.vo.CouponDetailVO;
import com.zenvarex.qunawan.vo.ImpressVO;
import com.zenvarex.qunawan.vo.LYQDownloadVO;
import com.zenvarex.qunawan.vo.POIDownloadVO;
import com.zenvarex.qunawan.vo.ShengFenVO;
import com.zenvarex.qunawan.vo.SpecialVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches travel data as JSON envelopes with "success", "data" and "count" fields, turns them into
 * value objects, and reports failures through the caller's Handler. Methods return null when
 * nothing could be parsed, so callers have to check for null.
 */
public class HttpImpl {

	/**
	 * Writes the whole POI list as one JSON array to a file named after the uid, so each user's
	 * downloads go to their own file.
	 */
	public void updateDownloadPoiList(ArrayList<POIDownloadVO> mPoiListSource,String uid)
	{
		String fileName = uid+".txt";
		JSONArray array= Parser.PoiDownloadToJSONObject(mPoiListSource);
		String content=array.toString();
		FileUtil.writeFileUseWriter(Constants.KEY_DOWNLOAD_POI_PATH, fileName, content);
	}
	
	/**
	 * Same file layout as the POI list, but under the coupon download directory.
	 */
	public void updateDownloadCouponList(ArrayList<CouponDetailVO> mPoiListSource,String uid)
	{
		String fileName = uid+".txt";
		JSONArray array= Parser.CouponDownloadToJSONObject(mPoiListSource);
		String content=array.toString();
		FileUtil.writeFileUseWriter(Constants.KEY_DOWNLOAD_COUPON_PATH, fileName, content);
	}
	
	/**
	 * Same file layout as the POI list, but under the LYQ download directory.
	 */
	public void updateDownloadLYQList(ArrayList<LYQDownloadVO> mLYQListSource,String uid)
	{
		String fileName = uid+".txt";
		JSONArray array= Parser.LYQDownloadToJSONObject(mLYQListSource);
		String content=array.toString();
		FileUtil.writeFileUseWriter(Constants.KEY_DOWNLOAD_LYQ_PATH, fileName, content);
	}
	
	//热门城市
	public ArrayList<CityVO> geHotChengshiList(Handler mHandler, String url,
			HashMap<String, String> params) throws IOException,JSONException, NullPointerException
	{
		// Stays null on a network error, an unparsable body or success=false. It is an empty list
		// when the call succeeded but "data" was not an array.
		ArrayList<CityVO> list = null;
		String content = HttpClient.httpRequest(url, params);
		// The request reports a network failure with this sentinel string instead of throwing, and
		// the handler gets what=0.
		if (content.equals("network_error")) {// 网络错误处理
			Message msg = new Message();
			msg.what = 0;
			mHandler.sendMessage(msg);
		} else {
			JSONObject jsonObj =Parser. asJSONObject(content);
			// Unlike the other list methods, an unparsable body here sends nothing to the handler
			// and just returns null.
			if (!CString.isNullOrEmpty(jsonObj)) {
			    boolean sucState= Parser.getBoolean("success", jsonObj);
			    if(sucState)
			    {
			        String data = Parser.getRawString("data", jsonObj);
			        int count=Parser.getInt("count", jsonObj);
			        JSONArray array=Parser.asJSONArray(data);
			        list=new ArrayList<CityVO>();
			        if(array!=null){
    			        for(int i=0;i<array.length();i++)
    			        {
    			            jsonObj=array.getJSONObject(i);
    			            CityVO vo=new CityVO();
    			            // The envelope's total count is copied into every item, so any element
    			            // can report the total.
    			            vo.setCount(count);
    			            vo.setAvatar(Parser.getRawString(CityVO.KEY_AVATAR, jsonObj));
    			            vo.setId(Parser.getInt(CityVO.KEY_ID, jsonObj));
    			            vo.setName(Parser.getRawString(CityVO.KEY_NAME, jsonObj));
    			            vo.setLid(Parser.getInt(CityVO.KEY_LID, jsonObj));
    			            vo.setLname(Parser.getRawString(CityVO.KEY_LNAME,jsonObj));
    			            vo.setLat(Parser.getDouble(CityVO.KEY_LAT,jsonObj));
    			            vo.setLng(Parser.getDouble(CityVO.KEY_LNG,jsonObj));
    			            vo.setSingincount(Parser.getInt(CityVO.KEY_SINGIN_COUNT, jsonObj));
    			            vo.setLng(Parser.getDouble(CityVO.KEY_LNG,jsonObj));
    			            vo.setSeq(Parser.getRawString(CityVO.KEY_SEQ,jsonObj));
    			            vo.setHasdetail(Parser.getInt(CityVO.KEY_HASDETAIL, jsonObj));
    			            list.add(vo);
    			        }
			        }
			    }
			}
		}
		return list;
	}
	
	//全国城市
	public ArrayList<AreaVO> getShengfenAreaList(Handler mHandler, String urlString,
			HashMap<String, String> params) throws IOException,JSONException, NullPointerException
	{
		// Once the cache file exists, the request is never sent again, and every later call parses
		// the cached text.
		ArrayList<AreaVO> areaList= null;
		String content = null;
		String cacheName="cache.txt";
		String cacheFile=Constants.KEY_SHENGFEN_PATH+cacheName;
		if(FileUtil.isFileExist(cacheFile)){//存在取缓存
		    Log.d("HttpImpl","getShengfenAreaList readFileFromJson>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			content=FileUtil.readFileFromJson(Constants.KEY_SHENGFEN_PATH, cacheName);
		}else{
			content = HttpClient.httpRequest(urlString, params);
			JSONObject jsonObj =Parser.asJSONObject(content);
			boolean sucState= Parser.getBoolean("success", jsonObj);
			// Only a response with success=true is written to the cache, so a failure is not
			// replayed on the next call.
			if(sucState)
			FileUtil.writeFileUseWriter(Constants.KEY_SHENGFEN_PATH, cacheName, content);
		}
		// This check also covers the uncached path, because a network failure is neither cached
		// nor parsed into a list.
		if (content.equals("network_error")) {// 网络错误处理
			Message msg = new Message();
			msg.what = 0;
			mHandler.sendMessage(msg);
		} else {
			JSONObject jsonObj =Parser.asJSONObject(content);
			if(!CString.isNullOrEmpty(jsonObj)){
        		boolean sucState= Parser.getBoolean("success", jsonObj);
                if(sucState)
                {
                    String data = Parser.getRawString("data", jsonObj);
                    int count=Parser.getInt("count", jsonObj);
                    JSONArray array=Parser.asJSONArray(data);
                    areaList=new ArrayList<AreaVO>();
                    if(array!=null){
                        for(int i=0;i<array.length();i++)
                        {
                            jsonObj=array.getJSONObject(i);
                            AreaVO vo=new AreaVO();
                            vo.setCount(count);
                            vo.setId(Parser.getRawString(AreaVO.KEY_ID, jsonObj));
                            vo.setName(Parser.getRawString(AreaVO.KEY_NAME, jsonObj));
                            String provincelist= Parser.getRawString(AreaVO.KEY_PROVINCELIST, jsonObj);
                            JSONArray provinceArray=Parser.asJSONArray(provincelist);
                            // A region whose province list is not an array keeps no province list
                            // at all, not an empty one.
                            if(provinceArray!=null){
                                ArrayList<ShengFenVO> lst=new ArrayList<ShengFenVO>();
                                for(int y=0;y<provinceArray.length();y++)
                                {
                                    JSONObject pObj=provinceArray.getJSONObject(y);
                                    ShengFenVO sfvo=new ShengFenVO();
                                    sfvo.setId(Parser.getRawString(ShengFenVO.KEY_ID, pObj));
                                    sfvo.setName(Parser.getRawString(ShengFenVO.KEY_NAME, pObj));
                                    sfvo.setHascity(Parser.getInt(ShengFenVO.KEY_HASCITY,pObj));
                                    sfvo.setHasdetail(Parser.getInt(ShengFenVO.KEY_HASDETAIL,pObj));
                                    lst.add(sfvo);
                                }
                                vo.setProvincelist(lst);
                            }
                            areaList.add(vo);
                        }
                    }
                }
			} else {
				showFaildMessage(mHandler, "网络出现异常!");
			}
		}
		return areaList;
	}
	
	public ArrayList<CityVO> getCityListByShengfenId(Handler mHandler, String urlString,
			HashMap<String, String> params) throws IOException, JSONException, NullPointerException
	{
		// Null and empty results mean the same here as in the hot city list.
		ArrayList<CityVO> list = null;
		String content = HttpClient.httpRequest(urlString, params);
		if (content.equals("network_error")) {// 网络错误处理
			Message msg = new Message();
			msg.what = 0;
			mHandler.sendMessage(msg);
		} else {
			JSONObject jsonObj =Parser. asJSONObject(content);
			if(!CString.isNullOrEmpty(jsonObj)){
    			boolean sucState= Parser.getBoolean("success", jsonObj);
                if(sucState)
                {
                    String data = Parser.getRawString("data", jsonObj);
                    int count=Parser.getInt("count", jsonObj);
                    JSONArray array=Parser.asJSONArray(data);
                    list=new ArrayList<CityVO>();
                    if(array!=null){
                        for(int i=0;i<array.length();i++)
                        {
                            jsonObj=array.getJSONObject(i);
                            CityVO vo=new CityVO();
                            vo.setCount(count);
                            vo.setAvatar(Parser.getRawString(CityVO.KEY_AVATAR, jsonObj));
                            vo.setId(Parser.getInt(CityVO.KEY_ID, jsonObj));
                            vo.setName(Parser.getRawString(CityVO.KEY_NAME, jsonObj));
                            vo.setLid(Parser.getInt(CityVO.KEY_LID, jsonObj));
                            vo.setLname(Parser.getRawString(CityVO.KEY_LNAME,jsonObj));
                            vo.setLat(Parser.getDouble(CityVO.KEY_LAT,jsonObj));
                            vo.setLng(Parser.getDouble(CityVO.KEY_LNG,jsonObj));
                            vo.setSingincount(Parser.getInt(CityVO.KEY_SINGIN_COUNT, jsonObj));
                            vo.setLng(Parser.getDouble(CityVO.KEY_LNG,jsonObj));
                            vo.setSeq(Parser.getRawString(CityVO.KEY_SEQ,jsonObj));
                            vo.setHasdetail(Parser.getInt(CityVO.KEY_HASDETAIL, jsonObj));
                            list.add(vo);
                        }
                    }
                }
			} else {
				showFaildMessage(mHandler, "网络出现异常!");
			}
		}
		return list;
	}

	 /**
	  * Uses new JSONObject directly, so a malformed body or "data" field throws JSONException to
	  * the caller instead of returning null.
	  */
	 public CityDetailVO getCityDetail(Handler mHandler, String urlString,
	            HashMap<String, String> params) throws IOException, JSONException, NullPointerException {
	        CityDetailVO vo=null;
	        String content = HttpClient.httpRequest(urlString, params);
	        if (content.equals("network_error")) {// 网络错误处理
	            Message msg = new Message();
	            msg.what = 0;
	            mHandler.sendMessage(msg);
	        } else {
	            JSONObject jsonObj = new JSONObject(content);
	            boolean sucState= Parser.getBoolean("success", jsonObj);
	            String data = Parser.getRawString("data", jsonObj);
	            // On failure the server's "data" text becomes the message shown to the user.
	            if (sucState) {
	                jsonObj = new JSONObject(data);
	                vo = new CityDetailVO();
	                vo.setCityid(Parser.getRawString(CityDetailVO.KEY_CITYID, jsonObj));
	                vo.setCityname(Parser.getRawString(CityDetailVO.KEY_CITYNAME, jsonObj));
	                vo.setDesc(Parser.getRawString(CityDetailVO.KEY_DESC, jsonObj));
	                vo.setSummary(Parser.getRawString(CityDetailVO.KEY_SUMMARY, jsonObj));
	                vo.setLat(Parser.getDouble(CityDetailVO.KEY_LAT, jsonObj));
	                vo.setLng(Parser.getDouble(CityDetailVO.KEY_LNG, jsonObj));
	                vo.setTrafficmap(Parser.getRawString(CityDetailVO.KEY_TRAFFICMAP, jsonObj));
	                vo.setHaslyq(Parser.getInt(CityDetailVO.KEY_HASLYQ, jsonObj));
	                String strAvatar=Parser.getRawString(CityDetailVO.KEY_AVATARLIST, jsonObj);
	                JSONArray array=Parser.asJSONArray(strAvatar);
	                ArrayList<ImpressVO> avatarList=new ArrayList<ImpressVO>();
	                // The avatar list is set only when the field parses as an array, otherwise it
	                // stays unset.
	                if(array!=null)
	                {
	                    for(int i=0;i<array.length();i++)
	                    {
	                        jsonObj=array.getJSONObject(i);
	                        ImpressVO impressVO=new ImpressVO();
	                        impressVO.setUrl(Parser.getRawString("url", jsonObj));
	                        impressVO.setName(Parser.getRawString("name", jsonObj));
	                        avatarList.add(impressVO);
	                    }
	                    vo.setAvatarlist(avatarList);
	                }
	            } else {
	                showFaildMessage(mHandler, data);
	            }
	        }
	        return vo;
	    }

	public ArrayList<CityFoodVO> getCityFoodList(Handler mHandler, String urlString,
			HashMap<String, String> params) throws IOException,JSONException, NullPointerException
	{
		// Null and empty results mean the same here as in the hot city list.
		ArrayList<CityFoodVO> list = null;
		String content = HttpClient.httpRequest(urlString, params);
		if (content.equals("network_error")) {// 网络错误处理
			Message msg = new Message();
			msg.what = 0;
			mHandler.sendMessage(msg);
		} else {
			JSONObject jsonObj =Parser. asJSONObject(content);
			if(!CString.isNullOrEmpty(jsonObj)){
				boolean sucState= Parser.getBoolean("success", jsonObj);
				if(sucState)
				{
					String data = Parser.getRawString("data", jsonObj);
			        int count=Parser.getInt("count", jsonObj);
			        JSONArray array=Parser.asJSONArray(data);
			        list=new ArrayList<CityFoodVO>();
			        if(array!=null){
				        for(int i=0;i<array.length();i++)
				        {
				            jsonObj=array.getJSONObject(i);
				            CityFoodVO vo=new CityFoodVO();
				            vo.setCount(count);
				            vo.setCityid(Parser.getRawString(CityFoodVO.KEY_CITYID, jsonObj));
				            vo.setCode(Parser.getRawString(CityFoodVO.KEY_CODE, jsonObj));
				            vo.setName(Parser.getRawString(CityFoodVO.KEY_NAME, jsonObj));
				            vo.setUrl(Parser.getRawString(CityFoodVO.KEY_URL, jsonObj));
				            vo.setIntro(Parser.getRawString(CityFoodVO.KEY_INTRO, jsonObj));
				            vo.setPoiname(Parser.getRawString(CityFoodVO.KEY_POINAME, jsonObj));
				            vo.setAddr(Parser.getRawString(CityFoodVO.KEY_ADDR, jsonObj));
				            list.add(vo);
				        }
			        }
				}
			} else {
				showFaildMessage(mHandler, "网络出现异常!");
			}
		}
		return list;
	}
	
	public ArrayList<CityTravelGuidVO> getCityTravelGuidList(Handler mHandler, String urlString,
	        HashMap<String, String> params) throws IOException, JSONException, NullPointerException
		{
		// Null and empty results mean the same here as in the hot city list.
		ArrayList<CityTravelGuidVO> list = null;
		String content = HttpClient.httpRequest(urlString, params);
		if (content.equals("network_error")) {// 网络错误处理
			Message msg = new Message();
			msg.what = 0;
			mHandler.sendMessage(msg);
		} else {
			JSONObject jsonObj = Parser.asJSONObject(content);
			if(!CString.isNullOrEmpty(jsonObj)){
				boolean sucState = Parser.getBoolean("success", jsonObj);
				if(sucState)
				{
					String data = Parser.getRawString("data", jsonObj);
					int count= Parser.getInt("count", jsonObj);
					JSONArray array=Parser.asJSONArray(data);
					list=new ArrayList<CityTravelGuidVO>();
					if(array!=null){
						for(int i=0;i<array.length();i++)
						{
							jsonObj=array.getJSONObject(i);
							CityTravelGuidVO vo=new CityTravelGuidVO();
							vo.setCount(count);
							vo.setYid(Parser.getRawString(CityTravelGuidVO.KEY_YID, jsonObj));
							vo.setTitle(Parser.getRawString(CityTravelGuidVO.KEY_TITLE, jsonObj));
							vo.setDateline(Parser.getLong(CityTravelGuidVO.KEY_DATELINE, jsonObj));
							vo.setAuthor(Parser.getRawString(CityTravelGuidVO.KEY_AUTHOR, jsonObj));
							vo.setDesc(Parser.getRawString(CityTravelGuidVO.KEY_DESC, jsonObj));
							vo.setImg(Parser.getRawString(CityTravelGuidVO.KEY_IMG, jsonObj));
							list.add(vo);
						}
					}
				}
			} else {
				showFaildMessage(mHandler, "网络出现异常!");
			}
		}
		return list;
	}

	public ArrayList<SpecialVO> getCityLYQList(Handler mHandler, String urlString,
	        HashMap<String, String> params) throws IOException, JSONException, NullPointerException
		{
	    Log.d("HttpImpl","getCityLYQList>>>>>>>>>>>>>>>>>>>>"+urlString+" params:"+params);
		// Stays null on a network error, an unparsable body, success=false or a non-array "data".
		// Every such case falls through to the cache below.
		ArrayList<SpecialVO> list = null;
		String content = HttpClient.httpRequest(urlString, params);
		if (content.equals("network_error")) {// 网络错误处理
			Message msg = new Message();
			msg.what = 0;
			mHandler.sendMessage(msg);
		} else {
			JSONObject jsonObj = Parser.asJSONObject(content);
			if(!CString.isNullOrEmpty(jsonObj)){
				boolean sucState = Parser.getBoolean("success", jsonObj);
				String data = Parser.getRawString("data", jsonObj);
				 int count=Parser.getInt("count", jsonObj);
				if(sucState)
				{
					JSONArray array=Parser.asJSONArray(data);
					// The list is created only for an array, so a non-array "data" also takes the
					// cache path. A successful empty array does not.
					if(array!=null){
						list=new ArrayList<SpecialVO>();
						for(int i=0;i<array.length();i++)
						{
							jsonObj=array.getJSONObject(i);
							SpecialVO vo=new SpecialVO();
                            vo.setCount(count);
                            vo.setId(Parser.getRawString(SpecialVO.KEY_ID,jsonObj));
                            vo.setName(Parser.getRawString(SpecialVO.KEY_NAME,jsonObj));
                            vo.setUrl(Parser.getRawString(SpecialVO.KEY_URL,jsonObj));
                            vo.setAvatar(Parser.getRawString(SpecialVO.KEY_AVATAR,jsonObj));
                            vo.setContent(Parser.getRawString(SpecialVO.KEY_CONTENT,jsonObj));
							list.add(vo);
						}
					}
				} else {
					// With success=false the handler gets the server's message, and the cached
					// list is still returned below.
					showFaildMessage(mHandler, data);
				}
			} else {
				list = null;
			}
		}
		// The cache is used only when nothing was parsed, never merged with fresh data.
		if(list==null)
		list=getSpecialCache(mHandler);
		return list;
	}
	
	public ArrayList<CouponDetailVO> getHotSellList(Handler mHandler,
            String urlString, HashMap<String, String> params)
            throws IOException, JSONException, NullPointerException {
        // The request is sent before the list is declared, so an IOException leaves nothing to
        // return.
        String content = HttpClient.httpRequest(urlString, params);
        ArrayList<CouponDetailVO> list = null;
        if (content.equals("network_error")) {// 网络错误处理
            Message msg = new Message();
            msg.what = 0;
            mHandler.sendMessage(msg);
        } else {
            JSONObject jsonObj = Parser.asJSONObject(content);
            // An unparsable body returns null at once, without writing the cache or messaging the
            // handler.
            if(CString.isNullOrEmpty(jsonObj)){
                return null;
            }
            boolean sucState = Parser.getBoolean("success", jsonObj);
            String data = Parser.getRawString("data", jsonObj);
            if (sucState) {
                // The raw envelope is cached before its items are parsed, so getHotSellCeche reads
                // the same format. A success whose "data" is not an array still replaces the
                // cache.
                FileUtil.writeFileUseWriter(Constants.KEY_HOTSELL_PATH,"cache.txt",content);
                JSONArray array = Parser.asJSONArray(data);
                if(array!=null)
                {
                    list = new ArrayList<CouponDetailVO>();
                    for (int j = 0; j < array.length(); j++) {
                        jsonObj = array.getJSONObject(j);
                        CouponDetailVO vo = new CouponDetailVO();
                        vo.setCode(Parser.getRawString("code", jsonObj));
                        vo.setImage(Parser.getRawString("image", jsonObj));
                        list.add(vo);
                    }
                }
            } else {
                showFaildMessage(mHandler, data);
            }
        }
        return list;
    }
	
	/**
	 * Rebuilds the hot-sell list from the last response that getHotSellList saved.
	 */
	public ArrayList<CouponDetailVO> getHotSellCeche(Handler mHandler)
            throws IOException, JSONException, NullPointerException {
				ArrayList<CouponDetailVO> list = null;
				 Log.d("HttpImpl","getHotSellCeche>>>>>>>>>>>>>>>>>>>>");
        String content = FileUtil.readFileFromJson(Constants.KEY_HOTSELL_PATH,"cache.txt");
        // The cached text is checked for the same network error sentinel as a live response.
        if (content.equals("network_error")) {// 网络错误处理
            Message msg = new Message();
            msg.what = 0;
            mHandler.sendMessage(msg);
        } else {
            JSONObject jsonObj = Parser.asJSONObject(content);
            if(!CString.isNullOrEmpty(jsonObj)){
                boolean sucState = Parser.getBoolean("success", jsonObj);
                String data = Parser.getRawString("data", jsonObj);
                if (sucState) {
                    // The list is created before the array check, so a cached success with
                    // non-array "data" gives an empty list, not null.
                    list = new ArrayList<CouponDetailVO>();
                    JSONArray array = Parser.asJSONArray(data);
                    if(array!=null)
                    {
                        for (int j = 0; j < array.length(); j++) {
                            jsonObj = array.getJSONObject(j);
                            CouponDetailVO vo = new CouponDetailVO();
                            vo.setCode(Parser.getRawString("id", jsonObj));
                            vo.setImage(Parser.getRawString("image", jsonObj));
                            list.add(vo);
                        }
                    }
                } else {
                    showFaildMessage(mHandler, data);
                }
            }
        }
        return list;
    }
}
