package com.zenvarex.qunawan.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.Parser;
import com.zenvarex.qunawan.vo.AddressVO;
import com.zenvarex.qunawan.vo.AppVO;
import com.zenvarex.qunawan.vo.BlogVO;
import com.zenvarex.qunawan.vo.CouponDetailVO;
import com.zenvarex.qunawan.vo.CouponFilterVO;
import com.zenvarex.qunawan.vo.FilterVO;
import com.zenvarex.qunawan.vo.ObjectVO;
import com.zenvarex.qunawan.vo.UserVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps responses into value objects. Every request method follows one contract: a "network_error"
 * body sends a Message with what = 0 to the handler and returns null. A reply with success false
 * passes its data field to showFaildMessage and returns null (getNewVersion returns "" instead).
 */
public class HttpImpl {

	/**
	 * Parses a response string the caller already holds, without issuing a request. A malformed
	 * string makes the JSONObject constructor throw JSONException to the caller.
	 */
	public UserVO getTencentUserInfo(Handler handler, String result)
			throws IOException, JSONException, NullPointerException {
		Log.d("HttpImpl", "getTencentUserInfo>>>>>>>>>>>>>>>>>>>>>");
		UserVO vo = null;
		// 请求返回的json数据
		JSONObject jsonObj = new JSONObject(result);
		int ret = Parser.getInt("ret", jsonObj);
		String data = Parser.getRawString("data", jsonObj);
		// A ret of 0 is the only success value. Any other ret sends the msg field to
		// showFaildMessage. When ret is 0 but data is not a JSON object, null is returned with no
		// message.
		if (ret == 0) {
			jsonObj = Parser.asJSONObject(data);
			if (jsonObj != null) {
				vo = new UserVO();
				vo.setUid(Parser.getRawString("openid", jsonObj));
				vo.setNickname(Parser.getRawString("nick", jsonObj));
				// "/50" is appended to the raw head value, so "abc" is stored as "abc/50".
				vo.setAvatar(Parser.getRawString("head", jsonObj) + "/50");
				vo.setUsername(Parser.getRawString("name", jsonObj));
				int sex = Parser.getInt("sex", jsonObj);
				if (sex == 1) {
					// The incoming sex code is swapped before it is stored: 1 becomes 2, 2 becomes
					// 1, and any other value becomes 0.
					vo.setSex(2);
				} else if (sex == 2) {
					vo.setSex(1);
				} else {
					vo.setSex(0);
				}
			}
		} else {
			String errormsg = Parser.getRawString("msg", jsonObj);
			showFaildMessage(handler, errormsg);
		}
		return vo;
	}

	/**
	 *  获取地址信息
	 * @param urlString
	 * @param params
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws NullPointerException
	 */
	public AddressVO getRoadQuAddress(Handler handler, String urlString,
			HashMap<String, String> params) throws IOException, JSONException,
			NullPointerException {
		Log.d("HttpImpl", "getRoadQuAddress>>>>>>>>>>>>>>>>>>>>>" + urlString
				+ " params:" + params);
		AddressVO addressVO = null;
		// 请求返回的json数据
		String content = HttpClient.httpRequest(urlString, params);
		if (content.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
			return null;
		} else {
			JSONObject jsonObj = Parser.asJSONObject(content);
			boolean sucState = Parser.getBoolean("success", jsonObj);
			// When success is false this method returns null without notifying the handler, unlike
			// the other methods, which pass data to showFaildMessage.
			if (sucState) {
				String data = Parser.getRawString("data", jsonObj);
				jsonObj = Parser.asJSONObject(data);
				addressVO = new AddressVO();
				addressVO.setCity(Parser.getRawString("cityname", jsonObj));
				addressVO.setName(Parser.getRawString("name", jsonObj));
			} else {
				return null;
			}
		}
		return addressVO;
	}

	/**
	 * 获取玩乐一览
	 * 
	 * @param handler
	 * @param urlString
	 * @param params
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws NullPointerException
	 */
	public ArrayList<BlogVO> getPlayBlogList(Handler handler, String urlString,
			HashMap<String, String> params) throws IOException, JSONException,
			NullPointerException {
		Log.d("HttpImpl", "getPlayBlogList>>>>>>>>>>>>>>>>>>>>>" + urlString
				+ " params:" + params);
		// 请求返回的json数据
		String content = HttpClient.httpRequest(urlString, params);

		if (content.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
			return null;
		} else {
			JSONObject jsonObj = Parser.asJSONObject(content);
			if (CString.isNullOrEmpty(jsonObj)) {
				return null;
			}
			boolean sucState = Parser.getBoolean("success", jsonObj);
			String data = Parser.getRawString("data", jsonObj);
			// count is read from the top level before success is checked. The same value is copied
			// into every item of the list.
			int count = Parser.getInt("count", jsonObj);
			if (sucState) {
				JSONArray array = Parser.asJSONArray(data);
				JSONObject picObj;
				ArrayList<BlogVO> list = new ArrayList<BlogVO>();
				// A data field that is not a JSON array yields an empty list rather than null. So
				// null from the list methods means a network error, an unparsable body or success
				// false, while an empty list means success.
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						// getJSONObject throws JSONException if an element is not an object, which
						// abandons the whole list.
						jsonObj = array.getJSONObject(i);
						BlogVO vo = new BlogVO();
						vo.setCount(count);
						vo.setAvatar(Parser.getRawString("avatar", jsonObj));
						vo.setLname(Parser.getRawString("lname", jsonObj));
						vo.setContent(Parser.getRawString(BlogVO.KEY_CONTENT,
								jsonObj));
						vo.setDateline(Parser.getLong("dateline", jsonObj));
						String strExtdatas = Parser.getRawString("extdatas",
								jsonObj);
						// extdatas carries nested JSON inside a string field. Only the url of the
						// first picture is kept, and an item without pictures leaves picUrl unset.
						picObj = Parser.asJSONObject(strExtdatas);
						if (picObj != null) {
							String strPicture = Parser.getRawString("picture",
									picObj);
							JSONArray picarray = Parser
									.asJSONArray(strPicture);
							if (picarray != null && picarray.length() > 0) {
								picObj = picarray.getJSONObject(0);
								String url = Parser.getRawString("url", picObj);
								vo.setPicUrl(url);
							}
						}
						list.add(vo);
					}
				}
				return list;
			} else {
				showFaildMessage(handler, data);
				return null;
			}
		}
	}

	/**
	 * 获取附近点信息
	 * 
	 * @param handler
	 * @param urlString
	 * @param params
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws NullPointerException
	 */
	public ArrayList<AddressVO> getNearPoiList(Handler handler,
			String urlString, HashMap<String, String> params)
			throws IOException, JSONException, NullPointerException {
		Log.d("HttpImpl", "getNearPoiList>>>>" + urlString + " params:"
				+ params);
		// 请求返回的json数据
		String content = HttpClient.httpRequest(urlString, params);
		if (content.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
			return null;
		} else {
			JSONObject jsonObj = Parser.asJSONObject(content);
			if (CString.isNullOrEmpty(jsonObj)) {
				return null;
			}
			boolean sucState = Parser.getBoolean("success", jsonObj);
			String data = Parser.getRawString("data", jsonObj);
			int count = Parser.getInt("count", jsonObj);
			if (sucState) {
				JSONArray array = Parser.asJSONArray(data);
				ArrayList<AddressVO> list = new ArrayList<AddressVO>();
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						jsonObj = array.getJSONObject(i);
						AddressVO vo = new AddressVO();
						// Every item receives the same top-level count.
						vo.setCount(count);
						vo.setGeodist(Parser.getDouble("geodist", jsonObj));
						vo.setId(Parser.getInt("id", jsonObj));
						vo.setLid(Parser.getInt("lid", jsonObj));
						vo.setLat(Parser.getDouble("lat", jsonObj));
						vo.setLng(Parser.getDouble("lng", jsonObj));
						vo.setName(Parser.getRawString("name", jsonObj));
						vo.setDesc(Parser.getRawString("description", jsonObj));
						list.add(vo);
					}
				}
				return list;
			} else {
				showFaildMessage(handler, data);
				return null;
			}
		}
	}

	/**
	 * 获取附近类型
	 * 
	 * @param handler
	 * @param urlString
	 * @param params
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws NullPointerException
	 */
	public ArrayList<ObjectVO> getNearType(Handler handler, String urlString,
			HashMap<String, String> params) throws IOException, JSONException,
			NullPointerException {
		Log.d("HttpImpl", "getNearType>>>>" + urlString + " params:" + params);
		// 请求返回的json数据
		String content = HttpClient.httpRequest(urlString, params);
		if (content.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
			return null;
		} else {
			JSONObject jsonObj = Parser.asJSONObject(content);
			if (CString.isNullOrEmpty(jsonObj)) {
				return null;
			}
			boolean sucState = Parser.getBoolean("success", jsonObj);
			String data = Parser.getRawString("data", jsonObj);
			if (sucState) {
				JSONArray array = Parser.asJSONArray(data);
				ArrayList<ObjectVO> list = new ArrayList<ObjectVO>();
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						jsonObj = array.getJSONObject(i);
						ObjectVO vo = new ObjectVO();
						vo.setId(Parser.getInt("id", jsonObj));
						vo.setName(Parser.getRawString("name", jsonObj));
						list.add(vo);
					}
				}
				return list;
			} else {
				showFaildMessage(handler, data);
				return null;
			}
		}
	}

	/**
	 * 获取url的最新版本信息
	 * 
	 * @param handler
	 * @param urlString
	 * @param params
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws NullPointerException
	 */
	public String getNewVersion(Handler handler, String urlString,
			HashMap<String, String> params) throws IOException, JSONException,
			NullPointerException {
		// version stays "" on a network error, on success false, and when an IOException is caught
		// below.
		String version = "";
		Log.d("HttpImpl", "getNewVersion>>>" + urlString + " params:"
				+ params.toString());
		try {
			// 请求返回的json数据
			String content = HttpClient.httpRequest(urlString, params);
			if (content.equals("network_error")) {
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
			} else {
				JSONObject jsonObj = Parser.asJSONObject(content);
				boolean sucState = Parser.getBoolean("success", jsonObj);
				String data = Parser.getRawString("data", jsonObj);
				if (sucState) {
					// getString throws JSONException when verno is absent. Only IOException is
					// caught below, so that exception reaches the caller.
					version = Parser.asJSONObject(data).getString("verno");
				} else {
					showFaildMessage(handler, data);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return version;
	}

	/**
	 * 获取更多应用列表
	 * 
	 * @param handler
	 * @param urlString
	 * @param params
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws NullPointerException
	 */
	public ArrayList<AppVO> getMoreAppList(Handler handler, String urlString,
			HashMap<String, String> params) throws IOException, JSONException,
			NullPointerException {
		Log.d("HttpImpl", "getMoreAppList>>>>" + urlString + " params:" + params);
		// 请求返回的json数据
		String content = HttpClient.httpRequest(urlString, params);
		if (content.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
			return null;
		} else {
			JSONObject jsonObj = Parser.asJSONObject(content);
			if (CString.isNullOrEmpty(jsonObj)) {
				return null;
			}
			boolean sucState = Parser.getBoolean("success", jsonObj);
			String data = Parser.getRawString("data", jsonObj);
			if (sucState) {
				JSONArray array = Parser.asJSONArray(data);
				ArrayList<AppVO> list = new ArrayList<AppVO>();
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						jsonObj = array.getJSONObject(i);
						AppVO vo = new AppVO();
						vo.setName(Parser.getRawString("name", jsonObj));
						vo.setIcon(Parser.getRawString("icon", jsonObj));
						// The app url comes from url_android.
						vo.setUrl(Parser.getRawString("url_android", jsonObj));
						vo.setDesc(Parser.getRawString("desc", jsonObj));
						list.add(vo);
					}
				}
				return list;
			} else {
				showFaildMessage(handler, data);
				return null;
			}
		}
	}

	/**
	 * 获取指定id的优惠券详情信息
	 * 
	 * @param handler
	 * @param urlString
	 * @param params
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws NullPointerException
	 */
	public CouponDetailVO getCouponDetailById(Handler handler,
			String urlString, HashMap<String, String> params)
			throws IOException, JSONException, NullPointerException {
		// vo is never assigned, so every early return yields null. Only the success path returns
		// couponVO.
		CouponDetailVO vo = null;
		Log.d("HttpImpl", "getCouponDetailById" + urlString + " params:"
				+ params);
		// 请求返回的json数据
		String content = HttpClient.httpRequest(urlString, params);
		CouponDetailVO couponVO = null;
		if (content.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
			return vo;
		} else {
			JSONObject jsonObj = Parser.asJSONObject(content);
			if (CString.isNullOrEmpty(jsonObj)) {
				return vo;
			}
			boolean sucState = Parser.getBoolean("success", jsonObj);
			String data = Parser.getRawString("data", jsonObj);
			if (sucState) {
				jsonObj = Parser.asJSONObject(data);
				// If data does not parse to an object, null is returned and showFaildMessage is
				// not called.
				if (CString.isNullOrEmpty(jsonObj)) {
					return vo;
				}
				couponVO = new CouponDetailVO();
				couponVO.setTitle(Parser.getRawString("title", jsonObj));
				couponVO.setAvatar(Parser.getRawString("avatar", jsonObj));
				couponVO.setCoupondetail(Parser.getRawString("coupondetail",
						jsonObj));
				couponVO.setUseinfo(Parser.getRawString("useinfo", jsonObj));
				couponVO.setId(Parser.getInt("id", jsonObj));
				couponVO.setCode(Parser.getRawString("code", jsonObj));
				couponVO.setImage(Parser.getRawString("image", jsonObj));
				couponVO.setIsfavorite(Parser.getInt("isfavorite", jsonObj));
			} else {
				showFaildMessage(handler, data);
				return vo;
			}
		}
		return couponVO;
	}

	/**
	 * 获取我的优惠券列表
	 * 
	 * @param handler
	 * @param urlString
	 * @param params
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws NullPointerException
	 */
	public ArrayList<CouponDetailVO> getMyCouponList(Handler handler,
			String urlString, HashMap<String, String> params)
			throws IOException, JSONException, NullPointerException {
		Log.d("HttpImpl", "getMyCouponList>>>>" + urlString + " params:"
				+ params);
		// 请求返回的json数据
		String content = HttpClient.httpRequest(urlString, params);
		if (content.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
			return null;
		} else {
			JSONObject jsonObj = Parser.asJSONObject(content);
			if (CString.isNullOrEmpty(jsonObj)) {
				return null;
			}
			boolean sucState = Parser.getBoolean("success", jsonObj);
			String data = Parser.getRawString("data", jsonObj);
			// The item mapping matches getCouponList except that geodist is not read, so it keeps
			// whatever CouponDetailVO starts with.
			int count = Parser.getInt("count", jsonObj);
			if (sucState) {
				JSONArray array = Parser.asJSONArray(data);
				ArrayList<CouponDetailVO> list = new ArrayList<CouponDetailVO>();
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						jsonObj = array.getJSONObject(i);
						CouponDetailVO vo = new CouponDetailVO();
						vo.setCount(count);
						vo.setId(Parser.getInt("id", jsonObj));
						vo.setCode(Parser.getRawString("code", jsonObj));
						vo.setName(Parser.getRawString("name", jsonObj));
						vo.setPrice(Parser.getDouble("price", jsonObj));
						vo.setDiscount(Parser.getDouble("discount", jsonObj));
						vo.setImage(Parser.getRawString("image", jsonObj));
						vo.setLat(Parser.getDouble("lat", jsonObj));
						vo.setLng(Parser.getDouble("lng", jsonObj));
						vo.setAddress(Parser.getRawString("address", jsonObj));
						vo.setDesc(Parser.getRawString("desc", jsonObj));
						list.add(vo);
					}
				}
				return list;
			} else {
				showFaildMessage(handler, data);
				return null;
			}
		}
	}

	/**
	 * 获取优惠券列表
	 * 
	 * @param handler
	 * @param urlString
	 * @param params
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws NullPointerException
	 */
	public ArrayList<CouponDetailVO> getCouponList(Handler handler,
			String urlString, HashMap<String, String> params)
			throws IOException, JSONException, NullPointerException {
		Log.d("HttpImpl", "getCouponList>>>>" + urlString + " params:" + params);
		// 请求返回的json数据
		String content = HttpClient.httpRequest(urlString, params);
		if (content.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
			return null;
		} else {
			JSONObject jsonObj = Parser.asJSONObject(content);
			if (CString.isNullOrEmpty(jsonObj)) {
				return null;
			}
			boolean sucState = Parser.getBoolean("success", jsonObj);
			String data = Parser.getRawString("data", jsonObj);
			int count = Parser.getInt("count", jsonObj);
			if (sucState) {
				JSONArray array = Parser.asJSONArray(data);
				ArrayList<CouponDetailVO> list = new ArrayList<CouponDetailVO>();
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						jsonObj = array.getJSONObject(i);
						CouponDetailVO vo = new CouponDetailVO();
						vo.setCount(count);
						vo.setId(Parser.getInt("id", jsonObj));
						vo.setCode(Parser.getRawString("code", jsonObj));
						vo.setName(Parser.getRawString("name", jsonObj));
						vo.setPrice(Parser.getDouble("price", jsonObj));
						vo.setDiscount(Parser.getDouble("discount", jsonObj));
						vo.setImage(Parser.getRawString("image", jsonObj));
						vo.setLat(Parser.getDouble("lat", jsonObj));
						vo.setLng(Parser.getDouble("lng", jsonObj));
						vo.setAddress(Parser.getRawString("address", jsonObj));
						vo.setDesc(Parser.getRawString("desc", jsonObj));
						vo.setGeodist(Parser.getDouble(
								CouponDetailVO.KEY_GEODIST, jsonObj));
						list.add(vo);
					}
				}
				return list;
			} else {
				showFaildMessage(handler, data);
				return null;
			}
		}
	}

	/**
	 *  获取优惠券筛选条件
	 * 
	 * @param handler
	 * @param urlString
	 * @param params
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws NullPointerException
	 */
	public CouponFilterVO getCouponFilter(Handler handler, String urlString,
			HashMap<String, String> params) throws IOException, JSONException,
			NullPointerException {
		Log.d("HttpImpl", "getCouponFilter" + urlString + " params:" + params);
		// 请求返回的json数据
		String content = HttpClient.httpRequest(urlString, params);
		// filterVO stays null on every failure path and is created only once data parses to an
		// object.
		CouponFilterVO filterVO = null;
		if (content.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
			return filterVO;
		} else {
			JSONObject jsonObj = Parser.asJSONObject(content);
			if (CString.isNullOrEmpty(jsonObj)) {
				return filterVO;
			}
			boolean sucState = Parser.getBoolean("success", jsonObj);
			String data = Parser.getRawString("data", jsonObj);
			if (sucState) {
				jsonObj = Parser.asJSONObject(data);
				if (CString.isNullOrEmpty(jsonObj)) {
					return filterVO;
				}
				filterVO = new CouponFilterVO();
				String strClasses = Parser.getRawString("class", jsonObj);
				String strCitys = Parser.getRawString("city", jsonObj);
				FilterVO vo;
				// A missing or non-array class field leaves the classes list as the new
				// CouponFilterVO built it. The same applies to city below.
				JSONArray arrayClass = Parser.asJSONArray(strClasses);
				if (arrayClass != null) {
					for (int i = 0; i < arrayClass.length(); i++) {
						jsonObj = arrayClass.getJSONObject(i);
						vo = new FilterVO();
						vo.setId(Parser.getInt("id", jsonObj));
						vo.setName(Parser.getRawString("name", jsonObj));
						// Items are added to the lists returned by getClasses and getCitys, so
						// those must be non-null and accept add.
						filterVO.getClasses().add(vo);
					}
				}
				JSONArray arrayCity = Parser.asJSONArray(strCitys);
				if (arrayCity != null) {
					for (int i = 0; i < arrayCity.length(); i++) {
						jsonObj = arrayCity.getJSONObject(i);
						vo = new FilterVO();
						vo.setId(Parser.getInt("id", jsonObj));
						vo.setName(Parser.getRawString("name", jsonObj));
						filterVO.getCitys().add(vo);
					}
				}
			} else {
				showFaildMessage(handler, data);
				return filterVO;
			}
		}
		return filterVO;
	}

	/**
	 * 搜索获取优惠券列表
	 * 
	 * @param handler
	 * @param urlString
	 * @param params
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws NullPointerException
	 */
	public ArrayList<CouponDetailVO> getSearchCoupon(Handler handler,
			String urlString, HashMap<String, String> params)
			throws IOException, JSONException, NullPointerException {
		Log.d("HttpImpl", "getSearchCoupon>>>>" + urlString + " params:"
				+ params);
		// 请求返回的json数据
		String content = HttpClient.httpRequest(urlString, params);
		if (content.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
			return null;
		} else {
			JSONObject jsonObj = Parser.asJSONObject(content);
			if (CString.isNullOrEmpty(jsonObj)) {
				return null;
			}
			boolean sucState = Parser.getBoolean("success", jsonObj);
			String data = Parser.getRawString("data", jsonObj);
			// Parsing is the same as in getCouponList, including geodist. Only the url and params
			// supplied by the caller differ.
			int count = Parser.getInt("count", jsonObj);
			if (sucState) {
				JSONArray array = Parser.asJSONArray(data);
				ArrayList<CouponDetailVO> list = new ArrayList<CouponDetailVO>();
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						jsonObj = array.getJSONObject(i);
						CouponDetailVO vo = new CouponDetailVO();
						vo.setCount(count);
						vo.setId(Parser.getInt("id", jsonObj));
						vo.setCode(Parser.getRawString("code", jsonObj));
						vo.setName(Parser.getRawString("name", jsonObj));
						vo.setPrice(Parser.getDouble("price", jsonObj));
						vo.setDiscount(Parser.getDouble("discount", jsonObj));
						vo.setImage(Parser.getRawString("image", jsonObj));
						vo.setLat(Parser.getDouble("lat", jsonObj));
						vo.setLng(Parser.getDouble("lng", jsonObj));
						vo.setAddress(Parser.getRawString("address", jsonObj));
						vo.setDesc(Parser.getRawString("desc", jsonObj));
						vo.setGeodist(Parser.getDouble(
								CouponDetailVO.KEY_GEODIST, jsonObj));
						list.add(vo);
					}
				}
				return list;
			} else {
				showFaildMessage(handler, data);
				return null;
			}
		}
	}

}
