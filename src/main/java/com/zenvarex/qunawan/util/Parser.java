/*
 * Converts between JSON text and the app's value objects using org.json. Two entry points parse a
 * string into a JSONObject or JSONArray, and return null on a parse failure. Typed getters read
 * one key through getRawString and convert the string, falling back to a fixed default. Four
 * export methods each walk a list of VOs and build a JSONArray with one JSONObject per element,
 * writing nested lists as inner arrays. Every method is static and no state is kept between calls.
 */
package com.zenvarex.qunawan.util;

import com.zenvarex.qunawan.vo.CatalogVO;
import com.zenvarex.qunawan.vo.CouponDetailVO;
import com.zenvarex.qunawan.vo.ExtVO;
import com.zenvarex.qunawan.vo.ImpressVO;
import com.zenvarex.qunawan.vo.LYQDownloadVO;
import com.zenvarex.qunawan.vo.LyqDetailVO;
import com.zenvarex.qunawan.vo.POIDownloadVO;
import com.zenvarex.qunawan.vo.PicVO;
import com.zenvarex.qunawan.vo.PlayVO;
import com.zenvarex.qunawan.vo.PoiDetailVO;
import com.zenvarex.qunawan.vo.PoiVO;
import com.zenvarex.qunawan.vo.PtagVO;
import com.zenvarex.qunawan.vo.YouJiVo;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class Parser {
	/**
	 * Returned by getInt when the key is missing, JSON null or empty, so a stored value of -1
	 * cannot be told apart from an absent one.
	 */
	private final static int DEFAULT_RETURE_VALUE = -1;
	
	/**
	 * Returns null when the text is not a valid JSON array (for example object text starting with
	 * '{'). The JSONException is only printed, so callers must check for null.
	 */
	public static JSONArray asJSONArray(final String s) {
		JSONArray jsonArray = null;
		try {
			JSONTokener jsonParser = new JSONTokener(s);
			jsonArray = new JSONArray(jsonParser);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return jsonArray;
	}

	public static JSONObject asJSONObject(final String s) {
		JSONObject jsonObject = null;
		try {
			// Text containing "Undefined index" is not parsed and yields null, the same result as
			// a parse failure. A null argument throws NullPointerException here, which the
			// JSONException handler does not catch.
			if (s.indexOf("Undefined index") == -1) {
				JSONTokener jsonParser = new JSONTokener(s);
				jsonObject = new JSONObject(jsonParser);
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		return jsonObject;
	}
		
		/**
		 * Builds one object per download of the form {"detail": {...}, "youjilist": [...],
		 * "dianpinglist": [...]}. Any nested list that is null is written as an empty array, so
		 * those keys are present for every element. A null list or a null getPoiDetailVO() throws
		 * NullPointerException, which is not caught.
		 */
		public static JSONArray PoiDownloadToJSONObject(ArrayList<POIDownloadVO> list) {
			
			JSONArray root = new JSONArray();
				
			try {
					
				// The JSONException handler sits outside this loop, so one failing put stops the
				// export and returns root holding only the elements appended before it.
				for (int i = 0; i < list.size(); i++) {
					
					JSONObject secondRoot = new JSONObject();
					
					JSONObject jsonObj = new JSONObject();
					
					POIDownloadVO vo = list.get(i);
					
					PoiDetailVO detailVo =vo.getPoiDetailVO();
					
					// Keys come partly from PoiDetailVO constants and partly from string literals,
					// and both together define the output format. Because org.json's put removes a
					// key whose value is null, a getter that returns null leaves that key out
					// instead of writing JSON null.
					jsonObj.put(PoiDetailVO.KEY_AVATAR,  detailVo.getAvatar());
					
					jsonObj.put(PoiDetailVO.KEY_ISGONE,  detailVo.getIsgone());
					
					jsonObj.put(PoiDetailVO.KEY_ISWANT, detailVo.getIswant());
					
					jsonObj.put(PoiDetailVO.KEY_ISDIANPING, detailVo.getIsdianping());
					
					jsonObj.put("lat", detailVo.getLat());
					
					jsonObj.put(PoiDetailVO.KEY_LID, detailVo.getLid());
					
					jsonObj.put("lng", detailVo.getLng());
					
					jsonObj.put(PoiDetailVO.KEY_PRICE, detailVo.getPrice());
					
					jsonObj.put(PoiDetailVO.KEY_STAR, detailVo.getStar());
					
					jsonObj.put(PoiDetailVO.KEY_ADDRESS, detailVo.getAddress());
					
					jsonObj.put(PoiDetailVO.KEY_CODE, detailVo.getCode());
					
					jsonObj.put("description", detailVo.getDescription());							
					
					jsonObj.put(PoiDetailVO.KEY_MOBILE, detailVo.getMobile());
					
					jsonObj.put("name", detailVo.getName());
					
					jsonObj.put(PoiDetailVO.KEY_OPENTIME, detailVo.getOpentime());
					
					jsonObj.put("seetime", detailVo.getSeetime());
					
					jsonObj.put("shortdesc", detailVo.getShortdesc());
					
					jsonObj.put("telephone", detailVo.getTelephone());
					
					jsonObj.put(PoiDetailVO.KEY_TRAFFIC, detailVo.getTraffic());
					
					jsonObj.put("qq", detailVo.getQq());
					
					jsonObj.put("type", detailVo.getType());
					
					jsonObj.put(PoiDetailVO.KEY_ISYOUHUI, detailVo.getIsyouhui());
					
					jsonObj.put(PoiDetailVO.KEY_YOUHUIIMG, detailVo.getYouhuiimg());
					
					jsonObj.put(PoiDetailVO.KEY_CITYNAME, detailVo.getCityname());
					
					jsonObj.put("defaulttag", detailVo.getDefaulttag());

					ArrayList<PtagVO> ptagList = vo.getPoiDetailVO().getPtagList();							
					
					// The array is created before the null check, so KEY_PTAGS is always written,
					// at minimum as [].
					JSONArray ptagArray = new JSONArray();		
					
					if(ptagList!=null){
				    					    
					    for(int y=0;y<ptagList.size();y++){
					    	
					    	JSONObject _jsonObj = new JSONObject();	    		
					    	
					    	PtagVO ptagVO = ptagList.get(y);
					    	
					    	_jsonObj.put("id",ptagVO.getId() );
					    	
					    	_jsonObj.put("name",ptagVO.getName() );    	
				    	
					    	ptagArray.put(_jsonObj);
					    }
					}
					
				    // The tag array is stored inside the detail object, not at the element's top
				    // level.
				    jsonObj.put(PoiDetailVO.KEY_PTAGS, ptagArray);						
				
					ArrayList<ExtVO> extList = vo.getPoiDetailVO().getExtList();							
					
					JSONArray extArray = new JSONArray();
					
				    if(extList!=null){ 						    
					    
					    for(int y=0;y<extList.size();y++){
					    	
					    	JSONObject _jsonObj = new JSONObject();	    		
					    	
					    	ExtVO extvo = extList.get(y);
					    	
					      	_jsonObj.put("id", extvo.getId() );
					      	
					      	_jsonObj.put("content", extvo.getContent() );	
					      	
					      	_jsonObj.put("name", extvo.getName() );						      	
				    	
					    	extArray.put(_jsonObj);
							
						}
				    
				    }

				    jsonObj.put(PoiDetailVO.KEY_EXT, extArray);
				    
                    ArrayList<PicVO> picList = vo.getPoiDetailVO().getPicList();
					
					JSONArray picArray = new JSONArray();					
					
					if(picList!=null){				    
					    for(int z=0;z<picList.size();z++){
					    	
					    	JSONObject _jsonObj = new JSONObject();	    		
					    	
					    	PicVO picvo = picList.get(z);
					    	
					    	_jsonObj.put("id", picvo.getId() );
					    	
					    	_jsonObj.put("description", picvo.getDescription() );	
					    	
					    	_jsonObj.put("url", picvo.getUrl() );							      	
				    	
					    	picArray.put(_jsonObj);
							
						}
					}								    				    
				    
				    jsonObj.put(PoiDetailVO.KEY_PIC, picArray);	
				    

				    ArrayList<ImpressVO> impressList = vo.getPoiDetailVO().getImpressList();
                   
				    JSONArray impressArray = new JSONArray();
					
				    if(impressList!=null){ 
						    
						    for(int x=0;x<impressList.size();x++){
						    	
						    	JSONObject _jsonObj = new JSONObject();	    		
						    	
						    	ImpressVO impressvo = impressList.get(x);
						    	
						    	_jsonObj.put("id", impressvo.getId() );
						    	
						    	_jsonObj.put("description", impressvo.getDescription() );
						    	
						    	_jsonObj.put("url", impressvo.getUrl() );
						    	
						    	_jsonObj.put("name", impressvo.getName() );							      	
					    	
						    	impressArray.put(_jsonObj);
								
							}
					 }	
				    
				    jsonObj.put(PoiDetailVO.KEY_IMPRESS, impressArray);					

				    ArrayList<PlayVO> playList = vo.getPoiDetailVO().getPlayList();// 玩法信息
					
				    JSONArray PlayArray = new JSONArray();
			    
					if(playList!=null){ 
					    
					    for(int x=0;x<playList.size();x++){
					    	
					    	JSONObject _jsonObj = new JSONObject();	    		
					    	
					    	PlayVO playvo = playList.get(x);
					    	
					    	_jsonObj.put("id", playvo.getId() );
					    	
					    	_jsonObj.put("name", playvo.getName() );							      	
				    	
					    	PlayArray.put(_jsonObj);
							
						}
					}								    
				    
				    jsonObj.put(PoiDetailVO.KEY_PLAY,PlayArray);	

				    // "detail" is attached only after all five nested arrays (ptags, ext, pic,
				    // impress, play) have been put into it.
				    secondRoot.put("detail", jsonObj);
				    
				    ArrayList<YouJiVo> yjList = vo.getYoujilist();// 游记信息
					
				    JSONArray yjArray = new JSONArray();
			    
					if(yjList!=null){ 
					    
					    for(int x=0;x<yjList.size();x++){
					    	
					    	JSONObject _jsonObj = new JSONObject();	    		
					    	
					    	YouJiVo youJiVo = yjList.get(x);
					    	
					    	_jsonObj.put("author", youJiVo.getAuthor());
					    	
					    	_jsonObj.put("count", youJiVo.getCount());	
					    	
					    	_jsonObj.put("dateline", youJiVo.getDateline());
					    	
					    	// The key here is "img" although the getter is getImage, so renaming
					    	// either side changes the exported format.
					    	_jsonObj.put("img", youJiVo.getImage());	
					    	
					    	_jsonObj.put("title", youJiVo.getTitle());	
					    	
					    	_jsonObj.put("yid", youJiVo.getYid());
					    			    					      	
				    	
					    	yjArray.put(_jsonObj);
							
						}
					}								    
				    
				    secondRoot.put("youjilist",yjArray);	
				    
				    // Each review entry mixes PoiVO key constants with literal keys.
				    ArrayList<PoiVO> dpList = vo.getDianpinglist();//点评信息
					
				    JSONArray dpArray = new JSONArray();
			    
					if(dpList!=null){ 
					    
					    for(int x=0;x<dpList.size();x++){
					    	
					    	JSONObject _jsonObj = new JSONObject();	    		
					    
					    	PoiVO poiVO = dpList.get(x);
					    	
					    	_jsonObj.put("avatar",poiVO.getAvatar());
					    	
					    	_jsonObj.put(PoiVO.KEY_CODE, poiVO.getCode());
					    	
					    	_jsonObj.put("name", poiVO.getName());
					    	
					    	_jsonObj.put(PoiVO.KEY_CONTENT, poiVO.getContent());
					    	
					    	_jsonObj.put("dateline", poiVO.getDateline());
					    	
					    	_jsonObj.put(PoiVO.KEY_STAR, poiVO.getStar());
					    
							dpArray.put(_jsonObj);
							
						}
					}
				    
					secondRoot.put("dianpinglist",dpArray);
					
				    // The element is appended only once all three parts are filled. An exception
				    // partway through an element therefore drops that whole element.
				    root.put(secondRoot);				    
					
				}						    
			}
			
			catch (JSONException ex) {
				ex.printStackTrace();
			}
			
			return root;
			
		}
		
		
		/**
		 * Builds one object per download of the form {"lyq": {...}, "couponlist": [...]}. Inside
		 * "lyq", each catalog entry can carry a further array of detail entries, giving three
		 * levels of nesting.
		 */
		public static JSONArray LYQDownloadToJSONObject(ArrayList<LYQDownloadVO> list) {
			
			JSONArray root = new JSONArray();  
				
			try {				
				
				for (int i = 0; i < list.size(); i++) {
					
					JSONObject secondRoot = new JSONObject();
					
					JSONObject jsonObj = new JSONObject();
					
					LYQDownloadVO vo = list.get(i);
					
					LyqDetailVO detailVo =vo.getLyqDetailVO();
					
					jsonObj.put("id",  detailVo.getId());
					
					jsonObj.put("besttime",  detailVo.getBesttime());
					
					jsonObj.put("desc", detailVo.getDesc());
					
					jsonObj.put("driver", detailVo.getDriver());
					
					jsonObj.put("lat", detailVo.getLat());
					
					jsonObj.put("lng", detailVo.getLng());
					
					jsonObj.put("mapimg",  detailVo.getMapimg());					
					
					jsonObj.put("name", detailVo.getName());					
					
					jsonObj.put("traffic", detailVo.getTraffic());
							
					//规划线路中的头像列表						
				    ArrayList<ImpressVO> impressList = vo.getLyqDetailVO().getAvatarlist();

				    // Avatar entries write only url and name from ImpressVO. The id and
				    // description that the POI impress arrays include are not written here.
				    JSONArray impressArray = new JSONArray();
					
					if(impressList!=null){
					    
					    for(int y=0;y<impressList.size();y++){
					    	
					    	JSONObject _jsonObj = new JSONObject();	    		
					    	
					    	ImpressVO impressVO = impressList.get(y);
					    	
					      	_jsonObj.put("url", impressVO.getUrl());
					      	
					      	_jsonObj.put("name", impressVO.getName());						      					      	
				    	
					    	impressArray.put(_jsonObj);
							
						}
					}
				    	
				    jsonObj.put("avatarlist", impressArray);
			    
					//规划线路字段
				    ArrayList<CatalogVO> catalogList = vo.getLyqDetailVO().getCataloglist();

				    JSONArray catalogArray = new JSONArray();
					
					if(catalogList!=null){
					    
					    for(int y=0;y<catalogList.size();y++){
					    	
					    	JSONObject _jsonObj = new JSONObject();	    		
					    	
					    	CatalogVO catalogVO = catalogList.get(y);
					    	
					      	_jsonObj.put(CatalogVO.KEY_SEQ, catalogVO.getSeq());
					      	
					      	_jsonObj.put(CatalogVO.KEY_URL, catalogVO.getUrl());	
					      	
					      	_jsonObj.put(CatalogVO.KEY_NAME, catalogVO.getName());
					      	
					      	_jsonObj.put(CatalogVO.KEY_TYPEID, catalogVO.getTypeid());					      					      	
							
				    	    					    			    
							   // Detail entries are PlayVO objects written with PoiVO keys. The
							   // title key takes the value from getName.
							   ArrayList<PlayVO> detailLlist = catalogVO.getDetailList();

							   JSONArray detailArray = new JSONArray();
								
								if(detailLlist!=null){
								    
								    for(int z=0;z<detailLlist.size();z++){
								    	
								    	JSONObject _detailObj = new JSONObject();	    		
								    	
								    	PlayVO playVO = detailLlist.get(z);
								    	
								      	_detailObj.put(PoiVO.KEY_TITLE, playVO.getName());								      	
								      	
								      	_detailObj.put(PoiVO.KEY_CODE, playVO.getCode());
								      
								      	_detailObj.put(PoiVO.KEY_DESC, playVO.getDesc());
								      	
								      	_detailObj.put(PoiVO.KEY_URL, playVO.getUrl());
								      	
								      	_detailObj.put(PoiVO.KEY_IFYOUHUI, playVO.getIsyouhui());					      					      	
								    	
								      	detailArray.put(_detailObj);
										
									}
									
								    // This put is inside the null check. A null detail list
								    // therefore leaves KEY_DETAILLIST out of the catalog entry,
								    // while an empty list writes []. Every other nested list in
								    // this class is written as [] when null.
								    _jsonObj.put(CatalogVO.KEY_DETAILLIST, detailArray);
								
							}
								    	
					      	catalogArray.put(_jsonObj);
							
						}
					}				    
				    
				    jsonObj.put(LyqDetailVO.KEY_CATALOGLIST, catalogArray);		
				    
			        secondRoot.put("lyq", jsonObj);
			    
					// Coupons attached to the route sit beside "lyq", not inside it, and each
					// carries location fields plus KEY_GEODIST.
					ArrayList<CouponDetailVO> couponList = vo.getCouponlist();
						
					JSONArray couponArray = new JSONArray();
					
					if(couponList!=null){
					    
					    for(int z=0;z<couponList.size();z++){
					    	
					    	JSONObject _jsonObj = new JSONObject();	    		
					    	
					    	CouponDetailVO couponvo = couponList.get(z);		    	
					    	
					    	_jsonObj.put("id",couponvo.getId());
					    	
					    	_jsonObj.put("code",couponvo.getCode());
					    	
					    	_jsonObj.put("name",couponvo.getName());
					    	
					    	_jsonObj.put("price",couponvo.getPrice());
					    	
					    	_jsonObj.put("discount",couponvo.getDiscount());
					    	
					    	_jsonObj.put("image",couponvo.getImage());
					    	
					    	_jsonObj.put("lat",couponvo.getLat());
					    	
					    	_jsonObj.put("lng",couponvo.getLng());
					    	
					    	_jsonObj.put("address",couponvo.getAddress());
					    	
					    	_jsonObj.put("desc",couponvo.getDesc());
					    	
					    	_jsonObj.put(CouponDetailVO.KEY_GEODIST,couponvo.getGeodist());	    					    					      	
						    						    	
					    	couponArray.put(_jsonObj);
							
						}
					}
						    
					// Like the POI export, couponlist is always present, as [] when the list is
					// null.
					secondRoot.put("couponlist",couponArray);
					
				    root.put(secondRoot);				    
					
				}						    
			}
			
			catch (JSONException ex) {
				ex.printStackTrace();
			}
			
			return root;
			
		}
		
/**
 * Flat export with one object per coupon and no nested arrays. Its field set (title, avatar,
 * coupondetail, useinfo, isfavorite) differs from the coupon entries written inside
 * LYQDownloadToJSONObject, so the two outputs are not interchangeable.
 */
public static JSONArray CouponDownloadToJSONObject(ArrayList<CouponDetailVO> list) {
	
	
	JSONArray jsonArray = new JSONArray();		
	
	try {						
					
			// A null list throws NullPointerException at size(). An empty list returns an empty
			// array.
			for (int i = 0; i < list.size(); i++) {
			
				JSONObject jsonObj = new JSONObject();
				
				CouponDetailVO vo = list.get(i);
				jsonObj.put("id", vo.getId());
				jsonObj.put("code", vo.getCode());				
				jsonObj.put("title", vo.getTitle());	
				jsonObj.put("avatar", vo.getAvatar());	
				jsonObj.put("coupondetail", vo.getCoupondetail());
				jsonObj.put("useinfo", vo.getUseinfo());	
				jsonObj.put("image", vo.getImage());	
				jsonObj.put("isfavorite", vo.getIsfavorite());			
				
				jsonArray.put(jsonObj);
				
			}
	} 
			
	catch (JSONException ex) {
		ex.printStackTrace();
	}
		
	return jsonArray;
		
}		
		
		
		/**
		 * Writes the same detail fields as the "detail" part of the POI download export, plus
		 * "isbook". As in that export, a nested list that is null is written as an empty array.
		 */
		public static JSONArray PoiToJSONObject(ArrayList<PoiDetailVO> list) {
			
			// Unlike PoiDownloadToJSONObject, each element here is the detail object itself, not
			// wrapped under "detail", and no travel-note or review lists are added.
			JSONArray jsonArray = new JSONArray();		
			
			try {						
							
					for (int i = 0; i < list.size(); i++) {
					
						JSONObject jsonObj = new JSONObject();
						
												
						PoiDetailVO vo = list.get(i);
						
						jsonObj.put(PoiDetailVO.KEY_AVATAR,  vo.getAvatar());
						
						jsonObj.put(PoiDetailVO.KEY_ISGONE,  vo.getIsgone());
						
						jsonObj.put(PoiDetailVO.KEY_ISWANT, vo.getIswant());
						
						jsonObj.put(PoiDetailVO.KEY_ISDIANPING, vo.getIsdianping());
						
						jsonObj.put("lat", vo.getLat());
						
						jsonObj.put(PoiDetailVO.KEY_LID, vo.getLid());
						
						jsonObj.put("lng", vo.getLng());
						
						jsonObj.put(PoiDetailVO.KEY_PRICE, vo.getPrice());
						
						jsonObj.put(PoiDetailVO.KEY_STAR, vo.getStar());
						
						jsonObj.put(PoiDetailVO.KEY_ADDRESS, vo.getAddress());
						
						jsonObj.put(PoiDetailVO.KEY_CODE, vo.getCode());
						
						jsonObj.put("description", vo.getDescription());							
						
						jsonObj.put(PoiDetailVO.KEY_MOBILE, vo.getMobile());
						
						jsonObj.put("name", vo.getName());
						
						jsonObj.put(PoiDetailVO.KEY_OPENTIME, vo.getOpentime());
						
						jsonObj.put("seetime", vo.getSeetime());
						
						jsonObj.put("shortdesc", vo.getShortdesc());
						
						jsonObj.put("telephone", vo.getTelephone());
						
						jsonObj.put(PoiDetailVO.KEY_TRAFFIC, vo.getTraffic());
						
						jsonObj.put("qq", vo.getQq());
						
						jsonObj.put("type", vo.getType());
						
						jsonObj.put(PoiDetailVO.KEY_ISYOUHUI, vo.getIsyouhui());
						
						jsonObj.put(PoiDetailVO.KEY_YOUHUIIMG, vo.getYouhuiimg());
						
						jsonObj.put(PoiDetailVO.KEY_CITYNAME, vo.getCityname());
						
						jsonObj.put("defaulttag", vo.getDefaulttag());

						// "isbook" is written only by this export and is absent from the POI
						// download detail.
						jsonObj.put("isbook", vo.getIsbook());
						
						ArrayList<PtagVO> ptagList = vo.getPtagList();							
						
						JSONArray ptagArray = new JSONArray();
						    
						    
						    // The null test is placed in the loop condition rather than in a
						    // surrounding if. For a null list the loop runs zero times, giving the
						    // same empty array as the download export.
						    for(int y=0;ptagList!=null && y<ptagList.size();y++){
						    	
						    	JSONObject _jsonObj = new JSONObject();	    		
						    	
						    	PtagVO ptagVO = ptagList.get(y);
						    	
						    	_jsonObj.put("id",ptagVO.getId() );
						    	
						    	_jsonObj.put("name",ptagVO.getName() );    	
					    	
						    	ptagArray.put(_jsonObj);
						    }
						    jsonObj.put(PoiDetailVO.KEY_PTAGS, ptagArray);
					
						
											
						ArrayList<ExtVO> extList = vo.getExtList();							
						
						JSONArray extArray = new JSONArray();
						    						    
						    
						    for(int y=0;extList!=null && y<extList.size();y++){
						    	
						    	JSONObject _jsonObj = new JSONObject();	    		
						    	
						    	ExtVO extvo = extList.get(y);
						    	
						      	_jsonObj.put("id", extvo.getId() );
						      	
						      	_jsonObj.put("content", extvo.getContent() );	
						      	
						      	_jsonObj.put("name", extvo.getName() );						      	
					    	
						    	extArray.put(_jsonObj);
								
							}
					    
					    jsonObj.put(PoiDetailVO.KEY_EXT, extArray);
					
						
                        ArrayList<PicVO> picList = vo.getPicList();
						
						JSONArray picArray = new JSONArray();						    
						    for(int z=0;picList!=null && z<picList.size();z++){
						    	
						    	JSONObject _jsonObj = new JSONObject();	    		
						    	
						    	PicVO picvo = picList.get(z);
						    	
						    	_jsonObj.put("id", picvo.getId() );
						    	
						    	_jsonObj.put("description", picvo.getDescription() );	
						    	
						    	_jsonObj.put("url", picvo.getUrl() );							      	
					    	
						    	picArray.put(_jsonObj);
								
							}							    				    
					    
					    jsonObj.put(PoiDetailVO.KEY_PIC, picArray);	
					    

					    ArrayList<ImpressVO> impressList = vo.getImpressList();
                       					
					    JSONArray impressArray = new JSONArray();
						    
							    for(int x=0;impressList!=null && x<impressList.size();x++){
							    	
							    	JSONObject _jsonObj = new JSONObject();	    		
							    	
							    	ImpressVO impressvo = impressList.get(x);
							    	
							    	_jsonObj.put("id", impressvo.getId() );
							    	
							    	_jsonObj.put("description", impressvo.getDescription() );
							    	
							    	_jsonObj.put("url", impressvo.getUrl() );
							    	
							    	_jsonObj.put("name", impressvo.getName() );							      	
						    	
							    	impressArray.put(_jsonObj);
									
								}					    	  
						    
						    jsonObj.put(PoiDetailVO.KEY_IMPRESS, impressArray);					

					    
					    ArrayList<PlayVO> playList = vo.getPlayList();// 玩法信息											
					    
					    JSONArray PlayArray = new JSONArray();
						    
						    for(int x=0;playList!=null && x<playList.size();x++){
						    	
						    	JSONObject _jsonObj = new JSONObject();	    		
						    	
						    	PlayVO playvo = playList.get(x);
						    	
						    	_jsonObj.put("id", playvo.getId() );
						    	
						    	_jsonObj.put("name", playvo.getName() );							      	
					    	
						    	PlayArray.put(_jsonObj);
								
							}
							    
						    jsonObj.put(PoiDetailVO.KEY_PLAY,PlayArray);	


						// The object is appended after all five nested arrays are attached. A
						// JSONException before this point leaves the element out and ends the
						// whole export.
						jsonArray.put(jsonObj);
					}
					
			} 
					
			catch (JSONException ex) {
				ex.printStackTrace();
			}
			 
			return jsonArray;
			
		} 
		
		
	/**
	 *
	 * 获取key对应的值，以String方式返回。
	 * @param name 待获取的key
	 * @param jsonObject  取值的JSON对象
	 * @return String  不存在返回空字符串
	 */
	public static String getRawString(String name, JSONObject jsonObject) {
		// The result falls back to "" when the object is null, the name is null or empty, the key
		// is missing, or the value is JSON null. isNull is true for both a missing key and
		// JSONObject.NULL. If getString throws, the exception is printed and "" is returned. Every
		// typed getter below depends on this empty-string fallback to select its default.
		String val = "";
		if (!(jsonObject == null || CString.isNullOrEmpty(name))) {
			boolean isNull = jsonObject.isNull(name);
			if (!isNull) {
				try {
					val = jsonObject.getString(name);
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
		}
		return val;
	}
	
	/**
	 *
	 * 获取key对应的值，以int方式返回。
	 * @param name 待获取的key
	 * @param jsonObj  取值的JSON对象
	 * @return int  不存在返回-1
	 */
	public static int getInt(String name, JSONObject jsonObj) {
		// Example: {"n":"42"} gives 42, and a missing "n" gives -1. A value that is not a whole
		// number, such as "3.5" or "abc", makes Integer.parseInt throw NumberFormatException,
		// which propagates to the caller.
		String result = getRawString(name, jsonObj);
		
		int returnValue = Parser.DEFAULT_RETURE_VALUE;
		// The empty check keeps "" away from parseInt, which would otherwise throw.
		if (!CString.isNullOrEmpty(result))
			returnValue = Integer.parseInt(result);
		return returnValue;
	}
	
	/**
	 *
	 * 获取key对应的值，以Date方式返回。
	 * @param name 待获取的key
	 * @param jsonObj  取值的JSON对象
	 * @return Date  不存在返回null
	 */
	public static Date getDate(String name, JSONObject jsonObj) {
		// The pattern is fixed to "yyyy-MM-dd HH:mm:ss". Use the three-argument overload for other
		// layouts. How DateTime.getDate handles text that does not match the pattern is decided
		// there, not here.
		String result = getRawString(name, jsonObj);
		
		Date returnValue = null;
		if (!CString.isNullOrEmpty(result))
			returnValue = DateTime.getDate(result, "yyyy-MM-dd HH:mm:ss");
		return returnValue;
	}
	
	/**
	 *
	 * 获取key对应的值，以Date方式返回。
	 * @param name 待获取的key
	 * @param jsonObject  取值的JSON对象
	 * @param format 时间格式（yyyy-MM-dd HH:mm:ss）
	 * @return Date  不存在返回null
	 */
	public static Date getDate(String name, JSONObject jsonObject, String format) {
		// Same lookup as the two-argument form, except that the caller supplies the pattern passed
		// to DateTime.getDate.
		String result = getRawString(name, jsonObject);
		
		Date returnValue = null;
		if (!CString.isNullOrEmpty(result))
			returnValue = DateTime.getDate(result, format);
		return returnValue;
	}
	
	/**
	 *
	 * 获取key对应的值，以Boolean方式返回。
	 * @param name 待获取的key
	 * @param jsonObj  取值的JSON对象
	 * @return boolean  不存在返回false
	 */
	public static boolean getBoolean(String name, JSONObject jsonObj) {
		// Boolean.parseBoolean returns true only for "true" in any letter case. Values such as "1"
		// or "yes" give false, the same as a missing key.
		String result = getRawString(name, jsonObj);
		
		boolean returnValue = false;
		if (!CString.isNullOrEmpty(result))
			returnValue = Boolean.parseBoolean(result);
		return returnValue;
	}
	

	/**
	 * Returns a boxed Long that defaults to 0 for a missing, null or empty value, so absent and
	 * "0" look the same. Non-numeric text such as "12.0" throws NumberFormatException.
	 */
	public static Long getLong(String name, JSONObject jsonObj) {
		String result = getRawString(name, jsonObj);
		
		// The autoboxed 0 means callers never receive null from this method.
		Long returnValue = 0l;
		if (!CString.isNullOrEmpty(result))
			returnValue = Long.parseLong(result);
		return returnValue;
	}
	
	/**
	 *
	 * 获取key对应的值，以Double方式返回。
	 * @param name 待获取的key
	 * @param jsonObj  取值的JSON对象
	 * @return double  不存在返回0.0d
	 */
	public static double getDouble(String name, JSONObject jsonObj) {
		// A missing, null or empty value yields 0.0. Text that Double.parseDouble rejects throws
		// NumberFormatException to the caller.
		String result = getRawString(name, jsonObj);
		
		double returnValue = 0.0d;
		if (!CString.isNullOrEmpty(result))
			returnValue = Double.parseDouble(result);
		return returnValue;
	}
	
	/**
	 *
	 * 获取key对应的值，按Float解析后以Double方式返回。
	 * @param name 待获取的key
	 * @param jsonObj  取值的JSON对象
	 * @return double 不存在返回1.0
	 */
	public static double getFloat(String name, JSONObject jsonObj) {
		// The value is parsed at float precision and then widened to double on return. For
		// example, "0.1" comes back as about 0.10000000149011612 rather than 0.1.
		String result = getRawString(name, jsonObj);
		
		float returnValue = 1.0f;
		// Unparseable text throws NumberFormatException, while a missing, null or empty value
		// keeps the 1.0f default.
		if (!CString.isNullOrEmpty(result))
			returnValue = Float.parseFloat(result);
		return returnValue;
	}
		
}
