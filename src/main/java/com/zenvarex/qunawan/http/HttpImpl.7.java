package com.zenvarex.qunawan.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.FileUtil;
import com.zenvarex.qunawan.util.Parser;
import com.zenvarex.qunawan.vo.CatalogVO;
import com.zenvarex.qunawan.vo.CouponDetailVO;
import com.zenvarex.qunawan.vo.ImpressVO;
import com.zenvarex.qunawan.vo.LYQDownloadVO;
import com.zenvarex.qunawan.vo.LyqDetailVO;
import com.zenvarex.qunawan.vo.POIDownloadVO;
import com.zenvarex.qunawan.vo.PlayVO;
import com.zenvarex.qunawan.vo.PoiDetailVO;
import com.zenvarex.qunawan.vo.PoiVO;
import com.zenvarex.qunawan.vo.YouJiVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes the downloaded POI, 旅游圈 and coupon lists. Each kind is stored as one JSON array
 * in a file named "<uid>.txt" under its own download directory, so every user has a separate file
 * per kind.
 */
public class HttpImpl {
	
	// 获取下载的POI列表
	public ArrayList<POIDownloadVO> getDownloadPoiList(Handler mHandler,String uid) 
			throws IOException, JSONException, NullPointerException {
		
		// 先从本地存取历史数据
		String content ="";
		String fileName ="";
		fileName = uid + ".txt";
		// A missing file leaves content empty. The method then returns null, not an empty list, so
		// callers must handle null.
		if(FileUtil.isFileExist(Constants.KEY_DOWNLOAD_POI_PATH+fileName)) {
			Log.d("HttpImpl", "getDownloadPoiList readFileFromJson>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			content = FileUtil.readFileFromJson(Constants.KEY_DOWNLOAD_POI_PATH,fileName);
		}
		
		ArrayList<POIDownloadVO> list = null;
		// Null is returned for empty content and for content that is not a JSON array. An empty
		// array gives an empty list.
		if(!CString.isNullOrEmpty(content)) { 
			JSONArray array = Parser.asJSONArray(content);
			if(array != null) {
				list = new ArrayList<POIDownloadVO>();
				for(int i=0;i<array.length();i++){
					POIDownloadVO vo = new POIDownloadVO();
					JSONObject jsonObj = array.getJSONObject(i);
					String detail = Parser.getRawString("detail", jsonObj);
					JSONObject detailObj = Parser.asJSONObject(detail);
					PoiDetailVO detailVo = new PoiDetailVO();
					setPoiDetail(detailVo, detailObj,false);
					vo.setPoiDetailVO(detailVo);
					ArrayList<YouJiVo> yjList = new ArrayList<YouJiVo>();
					String youjilist = Parser.getRawString("youjilist", jsonObj);
					JSONArray array2 = Parser.asJSONArray(youjilist);
					// The list is set on the VO only when "youjilist" parses as an array.
					// Otherwise the setter is never called, and the VO keeps whatever its default
					// is.
					if (array2!=null) {
						for (int j = 0; j < array2.length(); j++) {
							JSONObject _jsonObj =  array2.getJSONObject(j);
							YouJiVo youjVo = new YouJiVo();
							youjVo.setYid(Parser.getRawString("yid", _jsonObj));
							youjVo.setTitle(Parser.getRawString("title", _jsonObj));
							youjVo.setImage(Parser.getRawString("img", _jsonObj));
							youjVo.setDateline(Parser.getLong("dateline", _jsonObj));
							youjVo.setAuthor(Parser.getRawString("author", _jsonObj));
							yjList.add(youjVo);
						}
						vo.setYoujilist(yjList);
					}
					
					ArrayList<PoiVO> dpList = new ArrayList<PoiVO>();
					String dianpinglist = Parser.getRawString("dianpinglist", jsonObj);
					array2 = Parser.asJSONArray(dianpinglist);
					// Same rule as youjilist: the setter runs only when "dianpinglist" parses as
					// an array.
					if (array2!=null) {
						for (int j = 0; j < array2.length(); j++) {
							JSONObject _jsonObj =  array2.getJSONObject(j);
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
					list.add(vo);
				}
				return list;
			}
		}
		return list;
	}
	
	/*************旅游圈   start*******************/
	// 下载旅游圈
	public LYQDownloadVO downloadLYQ(final Handler handler,String url,HashMap<String,String> params) throws IOException, JSONException, NullPointerException {
		LYQDownloadVO rootvo = null;
		Log.d("HttpImpl", "downloadLYQ>>>>>>>>>>>>>>>>>>>>"+url+" params:"+params);
		final String content = HttpClient.httpRequest(url, params);
		// HttpClient reports a failed connection with the literal string "network_error". That
		// case sends what=0 and returns null with nothing parsed.
		if(content.equals("network_error")) {
			// 连接服务器失败
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			JSONObject jsonObj = Parser.asJSONObject(content);
			// A body that does not parse into a JSON object is treated as a failed download.
			if(CString.isNullOrEmpty(jsonObj)){
				// 下载失败
				showFaildMessage(handler, "下载失败了哦!");
			} else {
				// 解析返回数据
				boolean sucState = Parser.getBoolean("success", jsonObj);
				String data = Parser.getRawString("data", jsonObj);
				if(sucState) {
					rootvo = new LYQDownloadVO();
					// From here jsonObj is the "data" object. Both "lyq" and "couponlist" are read
					// from it as siblings, which matches the per-item layout read back by
					// getDownloadLYQList.
					jsonObj = Parser.asJSONObject(data);
					LyqDetailVO vo = new LyqDetailVO();
					String strDetail = Parser.getRawString("lyq", jsonObj);
					JSONObject detailObj = Parser.asJSONObject(strDetail);
					vo.setId(Parser.getRawString("id", detailObj));
					vo.setBesttime(Parser.getRawString("besttime", detailObj));
					vo.setDesc(Parser.getRawString("desc", detailObj));
					vo.setDriver(Parser.getRawString("driver", detailObj));
					vo.setLat(Parser.getDouble("lat", detailObj));
					vo.setLng(Parser.getDouble("lng", detailObj));
					vo.setMapimg(Parser.getRawString("mapimg", detailObj));
					vo.setName(Parser.getRawString("name", detailObj));
					vo.setTraffic(Parser.getRawString("traffic", detailObj));
					String strAvatar = Parser.getRawString("avatarlist", detailObj);
					JSONArray array = Parser.asJSONArray(strAvatar);
					// Here the avatar and catalog lists are always set, as empty lists when
					// absent. When read back from the file, they are set only if present.
					ArrayList<ImpressVO> avatarList = new ArrayList<ImpressVO>();
					if(array != null) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							ImpressVO impressVO = new ImpressVO();
							impressVO.setUrl(Parser.getRawString("url", obj));
							impressVO.setName(Parser.getRawString("name", obj));
							avatarList.add(impressVO);
						}
					}
					vo.setAvatarlist(avatarList);
					
					String strCatalog = Parser.getRawString(LyqDetailVO.KEY_CATALOGLIST,detailObj);
					array = Parser.asJSONArray(strCatalog);
					CatalogVO catalogVO;
					ArrayList<CatalogVO> cataloglist = new ArrayList<CatalogVO>();
					if(array != null) {
						for(int i=0;i<array.length();i++){
							JSONObject obj = array.getJSONObject(i);
							catalogVO = new CatalogVO();
							catalogVO.setSeq(Parser.getRawString(CatalogVO.KEY_SEQ, obj));
							catalogVO.setUrl(Parser.getRawString(CatalogVO.KEY_URL, obj));
							catalogVO.setName(Parser.getRawString(CatalogVO.KEY_NAME, obj));
							catalogVO.setTypeid(Parser.getRawString(CatalogVO.KEY_TYPEID, obj));
							
							String strDetailList = Parser.getRawString(CatalogVO.KEY_DETAILLIST,obj);
							JSONArray _array = Parser.asJSONArray(strDetailList);
							ArrayList<PlayVO> _list = new ArrayList<PlayVO>();
							if(_array != null) {
								for(int x =0;x<_array.length();x++){
									JSONObject _obj = _array.getJSONObject(x);
									PlayVO _vo = new PlayVO();
									_vo.setName(Parser.getRawString(PoiVO.KEY_TITLE, _obj));
									_vo.setCode(Parser.getRawString(PoiVO.KEY_CODE, _obj));
									_vo.setDesc(Parser.getRawString(PoiVO.KEY_DESC, _obj));
									_vo.setUrl(Parser.getRawString(PoiVO.KEY_URL, _obj));
									_vo.setIsyouhui(Parser.getBoolean(PoiVO.KEY_IFYOUHUI, _obj));
									_list.add(_vo);
								}
								catalogVO.setDetailList(_list);
							}
							cataloglist.add(catalogVO);
						}
					}
					
					vo.setCataloglist(cataloglist);
					rootvo.setLyqDetailVO(vo);
					
					// Coupons come from the data object, not from the "lyq" detail object.
					String strCoupon = Parser.getRawString("couponlist",jsonObj);
					array = Parser.asJSONArray(strCoupon);
					ArrayList<CouponDetailVO> couponlist = new ArrayList<CouponDetailVO>();
					if(array != null) {
						for(int i=0;i<array.length();i++){
							JSONObject obj = array.getJSONObject(i);
							CouponDetailVO couponVO = new CouponDetailVO();
							couponVO.setId(Parser.getInt("id", obj));
							couponVO.setCode(Parser.getRawString("code", obj));
							couponVO.setName(Parser.getRawString("name", obj));
							couponVO.setPrice(Parser.getDouble("price", obj));
							couponVO.setDiscount(Parser.getDouble("discount", obj));
							couponVO.setImage(Parser.getRawString("image", obj));
							couponVO.setLat(Parser.getDouble("lat", obj));
							couponVO.setLng(Parser.getDouble("lng", obj));
							couponVO.setAddress(Parser.getRawString("address", obj));
							couponVO.setDesc(Parser.getRawString("desc", obj));
							couponVO.setGeodist(Parser.getDouble(CouponDetailVO.KEY_GEODIST, obj));
							couponlist.add(couponVO);
						}
					}
					rootvo.setCouponlist(couponlist);
					// Saving happens only on success and on another thread, so the returned VO may
					// be in memory before the file is written. params must carry "uid" because it
					// names the file.
					saveLYQToTxt(handler, params.get("uid"), content, rootvo);
				} else {
					//下载失败
					showFaildMessage(handler, data);
				}
			}
		}
		// Null on every path except a successful parse.
		return rootvo;
	}
	
	// 保存已下载的旅游圈内容成txt
	private void saveLYQToTxt(final Handler handler,final String uid,final String content,final LYQDownloadVO vo) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					Log.d("HttpImpl", "saveLYQToTxt>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
					// 以uid生成唯一标示字符串作为文件名
					
					String fileName = uid + ".txt" ;
					// Read-modify-write: the existing file is loaded first. Writing only the new
					// item would erase earlier downloads.
					ArrayList<LYQDownloadVO> list = getDownloadLYQList(handler, uid);
					if(list == null) {
						list = new ArrayList<LYQDownloadVO>();
					}
					// An entry with the same id (compared ignoring case) is dropped before the new
					// one is inserted. The list therefore holds at most one copy per id, and a
					// re-download replaces the old copy.
					for(int i=0;i<list.size();i++) {
						LYQDownloadVO _vo = list.get(i);
						if(_vo.getLyqDetailVO().getId().equalsIgnoreCase(vo.getLyqDetailVO().getId())) {
							// Breaking after the first match is enough, because every save keeps
							// ids unique in the file.
							list.remove(i);
							break;
						}
					}
					// Index 0 keeps the list newest first.
					list.add(0, vo);
					JSONArray array = Parser.LYQDownloadToJSONObject(list);
					String content = array.toString();
					
					FileUtil.writeFileUseWriter(Constants.KEY_DOWNLOAD_LYQ_PATH,fileName, content);
					// Message 76 is sent only after the write returns. On IOException or
					// JSONException the error is printed and no message is sent.
					handler.sendEmptyMessage(76);
					
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(r).start();
	}
	
	// 获取下载完的旅游圈列表
	public ArrayList<LYQDownloadVO> getDownloadLYQList(Handler mHandler,String uid)
			throws IOException, JSONException, NullPointerException {
		
		String content ="";
		String fileName ="";
		fileName = uid + ".txt";
		if(FileUtil.isFileExist(Constants.KEY_DOWNLOAD_LYQ_PATH+fileName)) {
			Log.d("HttpImpl", "getDownloadLYQList readFileFromJson>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			content = FileUtil.readFileFromJson(Constants.KEY_DOWNLOAD_LYQ_PATH,fileName);
		}
		
		ArrayList<LYQDownloadVO> list = null;
		if(!CString.isNullOrEmpty(content)) { 
			JSONArray array = Parser.asJSONArray(content);
			if(array != null) {
				list = new ArrayList<LYQDownloadVO>();
				for(int i=0;i<array.length();i++){
					LYQDownloadVO rootvo = new LYQDownloadVO();
					JSONObject jsonObj = array.getJSONObject(i);
					LyqDetailVO vo = new LyqDetailVO();
					String strDetail = Parser.getRawString("lyq", jsonObj);
					JSONObject detailObj = Parser.asJSONObject(strDetail);
					vo.setId(Parser.getRawString("id", detailObj));
					vo.setBesttime(Parser.getRawString("besttime", detailObj));
					vo.setDesc(Parser.getRawString("desc", detailObj));
					vo.setDriver(Parser.getRawString("driver", detailObj));
					vo.setLat(Parser.getDouble("lat", detailObj));
					vo.setLng(Parser.getDouble("lng", detailObj));
					vo.setMapimg(Parser.getRawString("mapimg", detailObj));
					vo.setName(Parser.getRawString("name", detailObj));
					vo.setTraffic(Parser.getRawString("traffic", detailObj));
					String strAvatar = Parser.getRawString("avatarlist", detailObj);
					JSONArray _array = Parser.asJSONArray(strAvatar);
					if(_array != null) {
						ArrayList<ImpressVO> avatarList = new ArrayList<ImpressVO>();
						for (int x = 0; x < _array.length(); x++) {
							JSONObject _obj = _array.getJSONObject(x);
							ImpressVO impress = new ImpressVO();
							impress.setUrl(Parser.getRawString("url", _obj));
							impress.setName(Parser.getRawString("name", _obj));
							avatarList.add(impress);
						}
						vo.setAvatarlist(avatarList);
					}
					
					String strCatalog = Parser.getRawString(LyqDetailVO.KEY_CATALOGLIST,detailObj);
					_array = Parser.asJSONArray(strCatalog);
					CatalogVO catalogVO;
					ArrayList<CatalogVO> cataloglist = new ArrayList<CatalogVO>();
					if(_array != null){
						for(int x=0;x<_array.length();x++){
							JSONObject _obj = _array.getJSONObject(x);
							catalogVO = new CatalogVO();
							catalogVO.setSeq(Parser.getRawString(CatalogVO.KEY_SEQ, _obj));
							catalogVO.setUrl(Parser.getRawString(CatalogVO.KEY_URL, _obj));
							catalogVO.setName(Parser.getRawString(CatalogVO.KEY_NAME, _obj));
							catalogVO.setTypeid(Parser.getRawString(CatalogVO.KEY_TYPEID, _obj));
							
							String strDetailList = Parser.getRawString(CatalogVO.KEY_DETAILLIST,_obj);
							JSONArray detailArray = Parser.asJSONArray(strDetailList);
							ArrayList<PlayVO> _list = new ArrayList<PlayVO>();
							if(detailArray != null ){
								for(int z =0;z<detailArray.length();z++){
									JSONObject _dtObj = detailArray.getJSONObject(z);
									PlayVO _vo = new PlayVO();
									_vo.setName(Parser.getRawString(PoiVO.KEY_TITLE, _dtObj));
									_vo.setCode(Parser.getRawString(PoiVO.KEY_CODE, _dtObj));
									_vo.setDesc(Parser.getRawString(PoiVO.KEY_DESC, _dtObj));
									_vo.setUrl(Parser.getRawString(PoiVO.KEY_URL, _dtObj));
									_vo.setIsyouhui(Parser.getBoolean(PoiVO.KEY_IFYOUHUI, _dtObj));
									_list.add(_vo);
								}
								catalogVO.setDetailList(_list);
							}
							cataloglist.add(catalogVO);
						}
						// The catalog list is set only when the stored catalog parses as an array.
						// The same holds for the avatar list above.
						vo.setCataloglist(cataloglist);
					}
					rootvo.setLyqDetailVO(vo);
					
					String strCoupon = Parser.getRawString("couponlist",jsonObj);
					_array = Parser.asJSONArray(strCoupon);
					ArrayList<CouponDetailVO> couponlist = new ArrayList<CouponDetailVO>();
					if(_array !=null){
						for(int x=0;x<_array.length();x++){
							JSONObject _obj = _array.getJSONObject(x);
							CouponDetailVO couponVO = new CouponDetailVO();
							couponVO.setId(Parser.getInt("id", _obj));
							couponVO.setCode(Parser.getRawString("code", _obj));
							couponVO.setName(Parser.getRawString("name", _obj));
							couponVO.setPrice(Parser.getDouble("price", _obj));
							couponVO.setDiscount(Parser.getDouble("discount", _obj));
							couponVO.setImage(Parser.getRawString("image", _obj));
							couponVO.setLat(Parser.getDouble("lat", _obj));
							couponVO.setLng(Parser.getDouble("lng", _obj));
							couponVO.setAddress(Parser.getRawString("address", _obj));
							couponVO.setDesc(Parser.getRawString("desc", _obj));
							couponVO.setGeodist(Parser.getDouble(CouponDetailVO.KEY_GEODIST, _obj));
							couponlist.add(couponVO);
						}
					}
					rootvo.setCouponlist(couponlist);
					
					list.add(rootvo);
				}
				return list;
			}
		}
		return list;
	}
	/*************旅游圈   end*******************/
	
	
	/*************优惠券  start*******************/
	// 下载优惠券
	public void downloadCoupon(final Handler mHandler,final String uid,final CouponDetailVO vo) throws IOException, JSONException, NullPointerException {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					Log.d("HttpImpl", "downloadCoupon>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
					// 以uid生成唯一标示字符串作为文件名
					boolean exist = false;
					String fileName = uid + ".txt";
					// 先获取已下载的优惠券列表，添加此次下载的优惠券后再入库
					ArrayList<CouponDetailVO> list = getDownloadCouponList(mHandler,uid);
					if(list == null){
						list = new ArrayList<CouponDetailVO>();
					}
					for(int i=0;i<list.size();i++){
						CouponDetailVO _vo = list.get(i);
						// Coupons are matched by numeric id.
						if(_vo.getId()==vo.getId()){
							exist = true;
							break;
						}
					}
					
					// Unlike 旅游圈, an existing coupon with the same id is kept where it is and the
					// new data is discarded. A new coupon goes to the front.
					if(!exist){
						list.add(0, vo);
					}
					
					// The file is rewritten and message 76 is sent even when nothing was added.
					JSONArray array = Parser.CouponDownloadToJSONObject(list);
					String content = array.toString();
					FileUtil.writeFileUseWriter(Constants.KEY_DOWNLOAD_COUPON_PATH,fileName, content);
					mHandler.sendEmptyMessage(76);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(r).start();
	}

	// 获取下载完的优惠券列表
	public ArrayList<CouponDetailVO> getDownloadCouponList(Handler mHandler,String uid)
			throws IOException, JSONException, NullPointerException {
		Log.d("HttpImpl", "getCouponDownload>>>>>>>>>>>>>>>>>>>>uid:"+uid);
		String content ="";
		String fileName ="";
		fileName = uid + ".txt";
		if(FileUtil.isFileExist(Constants.KEY_DOWNLOAD_COUPON_PATH + fileName)) {
			Log.d("HttpImpl", "getDownloadCouponList readFileFromJson>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			content = FileUtil.readFileFromJson(Constants.KEY_DOWNLOAD_COUPON_PATH,fileName);
		}
		ArrayList<CouponDetailVO> list = null;
		if(!CString.isNullOrEmpty(content)) { 
			JSONArray array = Parser.asJSONArray(content);
			if(array != null) {
				list = new ArrayList<CouponDetailVO>();
				for(int i=0;i<array.length();i++){
					JSONObject jsonObj = array.getJSONObject(i);
					CouponDetailVO vo = new CouponDetailVO();
					// Only title, avatar, coupondetail, useinfo, id, code, image and isfavorite
					// are restored from the file. Other coupon fields keep their defaults in the
					// returned VOs.
					vo.setTitle(Parser.getRawString("title", jsonObj));
					vo.setAvatar(Parser.getRawString("avatar", jsonObj));
					vo.setCoupondetail(Parser.getRawString("coupondetail", jsonObj));
					vo.setUseinfo(Parser.getRawString("useinfo", jsonObj));
					
					vo.setId(Parser.getInt("id", jsonObj));
					vo.setCode(Parser.getRawString("code", jsonObj));
					vo.setImage(Parser.getRawString("image", jsonObj));
					vo.setIsfavorite(Parser.getInt("isfavorite", jsonObj));
					list.add(vo);
				}
			}
		}
		return list;
	}
	
	/*************优惠券  end*******************/
	
}
