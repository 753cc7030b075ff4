package com.zenvarex.qunawan.http;

import android.os.Handler;
import android.os.Message;

import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.Parser;
import com.zenvarex.qunawan.vo.BookVO;
import com.zenvarex.qunawan.vo.CouponDetailVO;
import com.zenvarex.qunawan.vo.CouponFilterVO;
import com.zenvarex.qunawan.vo.DatePricesVO;
import com.zenvarex.qunawan.vo.ExtVO;
import com.zenvarex.qunawan.vo.LineVO;
import com.zenvarex.qunawan.vo.PicVO;
import com.zenvarex.qunawan.vo.SpecialVO;
import com.zenvarex.qunawan.vo.TicketVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests list and detail data from the server and parses the JSON replies
 * into value objects.
 */
public class HttpImpl {


	/**
	 * Returns null after a network error, an empty reply or success false. Returns an empty list
	 * when success is true but data is not an array. The top-level count is copied into every
	 * item.
	 */
	public ArrayList<CouponDetailVO> getSellList(Handler handler,
			String urlString, HashMap<String, String> pairs)
			throws IOException, org.json.JSONException, NullPointerException {
		// A network failure comes back as the string "network_error" instead of JSON, so it must
		// be checked before any parsing.
		String response = HttpClient.httpRequest(urlString, pairs);
		ArrayList<CouponDetailVO> list = null;
		if (response.equals("network_error")) {
			// what 0 is the only signal the handler gets for a network failure. No list is built,
			// so the method returns null.
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			JSONObject obj = Parser.asJSONObject(response);
			// An empty or unparsable reply ends the call with null and sends nothing to the
			// handler.
			if (CString.isNullOrEmpty(obj)) {
				return null;
			}
			boolean success = Parser.getBoolean("success", obj);
			String data = Parser.getRawString("data", obj);
			int count = Parser.getInt("count", obj);
			if (success) {
				JSONArray array = Parser.asJSONArray(data);
				list = new ArrayList<CouponDetailVO>();
				// When data is not an array the list stays empty but non-null.
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						// obj is reused for each array element from here on, so success, data and
						// count must all be read from the top-level reply before this loop.
						obj = array.getJSONObject(i);
						CouponDetailVO vo = new CouponDetailVO();
						vo.setCount(count);
						vo.setLat(Parser.getDouble("lat", obj));
						vo.setPrice(Parser.getDouble("price", obj));
						vo.setOriginPrice(Parser.getDouble("originPrice",
								obj));
						vo.setLng(Parser.getDouble("lng", obj));
						vo.setId(Parser.getInt("id", obj));
						vo.setPid(Parser.getInt("pid", obj));
						vo.setLid(Parser.getInt("lid", obj));
						vo.setCode(Parser.getRawString("code", obj));
						vo.setName(Parser.getRawString("name", obj));
						vo.setType(Parser.getRawString("type", obj));
						// The image is read from the "icon" key.
						vo.setImage(Parser.getRawString("icon", obj));
						vo.setAddress(Parser.getRawString("address", obj));
						vo.setGeodist(Parser.getDouble(
								CouponDetailVO.KEY_GEODIST, obj));
						list.add(vo);
					}
				}
			} else {
				showFaildMessage(handler, data);
			}
		}
		return list;
	}

	/**
	 * Unlike getSellList, this returns null rather than an empty list when data is an empty or
	 * missing array. Callers therefore get null for "no filters" as well as for a network error,
	 * an empty reply or success false.
	 */
	public ArrayList<CouponFilterVO> getSellFeatruesList(Handler handler,
			String urlString, HashMap<String, String> pairs)
			throws IOException, org.json.JSONException, NullPointerException {
		ArrayList<CouponFilterVO> list = null;
		String response = HttpClient.httpRequest(urlString, pairs);
		ArrayList<CouponFilterVO> filterList = null;
		if (response.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			JSONObject obj = Parser.asJSONObject(response);

			// An empty reply returns null without a message, as after a network error.
			if (CString.isNullOrEmpty(obj)) {
				return  list ;
			}
			boolean success = Parser.getBoolean("success", obj);
			String data = Parser.getRawString("data", obj);
			if (success) {
				JSONArray array = Parser.asJSONArray(data);
				// An empty array returns null rather than an empty list.
				if (CString.isNullOrEmpty(array)) {
					return  list  ;
				}

				filterList = new ArrayList<CouponFilterVO>();
				for (int i = 0; i < array.length(); i++) {
					obj = array.getJSONObject(i);
					CouponFilterVO vo = new CouponFilterVO();
					vo.setName(Parser.getRawString("name", obj));
					vo.setType(Parser.getRawString("type", obj));
					filterList.add(vo);
				}
			} else {
				showFaildMessage(handler, data);
			}
		}
		// filterList is still null unless a success reply with a non-empty array was parsed.
		list = filterList;
		return list;
	}

	/**
	 * Returns null after a network error, an empty reply, success false, or when data is not an
	 * array. The top-level count is copied into every entry.
	 */
	public ArrayList<SpecialVO> searchSpecial(Handler handler,
			String urlString, HashMap<String, String> pairs)
			throws IOException, org.json.JSONException, NullPointerException {
		ArrayList<SpecialVO> list = null;
		String response = HttpClient.httpRequest(urlString, pairs);
		if (response.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			JSONObject obj = Parser.asJSONObject(response);
			if (CString.isNullOrEmpty(obj)) {
				list = null;
			} else {
				boolean success = Parser.getBoolean("success", obj);
				String data = Parser.getRawString("data", obj);
				int count = Parser.getInt("count", obj);
				if (success) {
					JSONArray array = Parser.asJSONArray(data);
					if (array != null) {
						list = new ArrayList<SpecialVO>();
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							SpecialVO vo = new SpecialVO();
							vo.setCount(count);
							vo.setName(Parser.getRawString(
									SpecialVO.KEY_NAME, obj));
							vo.setUrl(Parser.getRawString(
									SpecialVO.KEY_URL, obj));
							vo.setAvatar(Parser.getRawString(
									SpecialVO.KEY_AVATAR, obj));
							vo.setContent(Parser.getRawString(
									SpecialVO.KEY_CONTENT, obj));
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

	/**
	 * Each booking entry also carries a nested info array, parsed into ExtVO title and content
	 * pairs. Prices here are kept as raw strings, not numbers.
	 */
	public ArrayList<BookVO> getPoiBookList(Handler handler, String urlString,
			HashMap<String, String> pairs) throws IOException,
			org.json.JSONException, NullPointerException {
		ArrayList<BookVO> list = null;
		String response = HttpClient.httpRequest(urlString, pairs);
		if (response.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			JSONObject obj = Parser.asJSONObject(response);
			if (CString.isNullOrEmpty(obj)) {
				list = null;
			} else {
				boolean success = Parser.getBoolean("success", obj);
				String data = Parser.getRawString("data", obj);
				if (success) {
					JSONArray array = Parser.asJSONArray(data);
					if (array != null) {
						list = new ArrayList<BookVO>();
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							BookVO vo = new BookVO();
							vo.setId(Parser.getRawString("id", obj));
							vo.setPlatform(Parser.getRawString("platform",
									obj));
							vo.setPrice(Parser.getRawString("price", obj));
							vo.setOriginPrice(Parser.getRawString(
									"originPrice", obj));
							vo.setMinT(Parser.getRawString("minT", obj));
							vo.setMaxT(Parser.getRawString("maxT", obj));
							vo.setPolicyName(Parser.getRawString(
									"policyName", obj));
							vo.setTicketName(Parser.getRawString(
									"ticketName", obj));
							vo.setTicketIntro(Parser.getRawString(
									"ticketIntro", obj));
							vo.setGetTicketIntro(Parser.getRawString(
									"getTicketIntro", obj));
							vo.setTips(Parser.getRawString("tips", obj));
							// infoList stays null when info is not an array, so the stored list
							// may be null rather than empty.
							ArrayList<ExtVO> infoList = null;
							String info = Parser.getRawString("info", obj);
							JSONArray infoArray = Parser.asJSONArray(info);
							if (infoArray != null) {
								infoList = new ArrayList<ExtVO>();
								for (int z = 0; z < infoArray.length(); z++) {
									JSONObject objinfo = infoArray
											.getJSONObject(z);
									ExtVO extVO = new ExtVO();
									extVO.setTitle(Parser.getRawString(
											"title", objinfo));
									extVO.setContent(Parser.getRawString(
											"content", objinfo));
									infoList.add(extVO);
								}
							}
							vo.setInfoList(infoList);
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

	/**
	 * Parses one DatePricesVO per element of data, keeping every field as a raw string and reading
	 * it by the key constants on DatePricesVO.
	 */
	public ArrayList<DatePricesVO> getDatePrices(Handler handler,
			String urlString, HashMap<String, String> pairs)
			throws IOException, org.json.JSONException, NullPointerException {
		ArrayList<DatePricesVO> list = null;
		String response = HttpClient.httpRequest(urlString, pairs);
		if (response.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			JSONObject obj = Parser.asJSONObject(response);
			if (CString.isNullOrEmpty(obj)) {
				list = null;
			} else {
				boolean success = Parser.getBoolean("success", obj);
				String data = Parser.getRawString("data", obj);
				if (success) {
					JSONArray array = Parser.asJSONArray(data);
					if (array != null) {
						list = new ArrayList<DatePricesVO>();
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							DatePricesVO vo = new DatePricesVO();
							vo.setCash(Parser.getRawString(
									DatePricesVO.KEY_CASH, obj));
							vo.setDate(Parser.getRawString(
									DatePricesVO.KEY_DATE, obj));
							vo.setMaxT(Parser.getRawString(
									DatePricesVO.KEY_MAXT, obj));
							vo.setMinT(Parser.getRawString(
									DatePricesVO.KEY_MINT, obj));
							vo.setpMode(Parser.getRawString(
									DatePricesVO.KEY_PMODE, obj));
							vo.setPolicyId(Parser.getRawString(
									DatePricesVO.KEY_POLICYID, obj));
							vo.setPolicyName(Parser.getRawString(
									DatePricesVO.KEY_POLICYNAME, obj));
							vo.setRemark(Parser.getRawString(
									DatePricesVO.KEY_REMARK, obj));
							vo.setStock(Parser.getRawString(
									DatePricesVO.KEY_STOCK, obj));
							vo.setTcPrice(Parser.getRawString(
									DatePricesVO.KEY_TCPRICE, obj));
							list.add(vo);
						}
					}
				} else {
					// On failure, data holds an object whose msg may carry a prefix before
					// "desc:". Only the text after the last "desc:" is shown, so "code:102 desc:No
					// stock" becomes "No stock". A msg with no "desc:" is shown whole.
					JSONObject objError = Parser.asJSONObject(data);
					String msg = Parser.getRawString("msg", objError);
					String tail = "desc:";
					int index = msg.lastIndexOf(tail);
					if (index != -1) {
						msg = msg.substring(index + tail.length());
					}
					showFaildMessage(handler, msg);
				}
			}
		}
		return list;
	}

	/**
	 * Returns the booking's serialId. An empty string comes back after a network error, an empty
	 * reply or success false, so the empty string is the only failure sign in the return value.
	 */
	public String doBook(Handler handler, String urlString,
			HashMap<String, String> pairs) throws IOException,
			org.json.JSONException, NullPointerException {
		String serialId = "";
		String response = HttpClient.httpRequest(urlString, pairs);
		if (response.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			JSONObject obj = Parser.asJSONObject(response);
			// An empty reply leaves serialId as the empty string and sends nothing to the handler.
			if (!CString.isNullOrEmpty(obj)) {
				boolean success = Parser.getBoolean("success", obj);
				String data = Parser.getRawString("data", obj);
				if (success) {
					JSONObject objsuccess = Parser.asJSONObject(data);
					serialId = Parser.getRawString("serialId", objsuccess);
				} else {
					JSONObject objError = Parser.asJSONObject(data);
					String msg = Parser.getRawString("msg", objError);
					String tail = "desc:";
					int index = msg.lastIndexOf(tail);
					if (index != -1) {
						msg = msg.substring(index + tail.length());
					}
					showFaildMessage(handler, msg);
				}
			}
		}
		return serialId;
	}

	/***************************************************************************
	 * 
	 * 获得旅行服务列表信息
	 * 
	 * @param handler
	 * @param urlString
	 * @param pairs
	 * @return
	 * @throws IOException
	 * @throws org.json.JSONException
	 * @throws NullPointerException
	 */
	public ArrayList<LineVO> getLineList(Handler handler, String urlString,
			HashMap<String, String> pairs) throws IOException,
			org.json.JSONException, NullPointerException {
		// Returns null after a network error, an empty reply, success false, or when data is not
		// an array.
		ArrayList<LineVO> list = null;
		String response = HttpClient.httpRequest(urlString, pairs);
		if (response.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			JSONObject obj = Parser.asJSONObject(response);
			if (CString.isNullOrEmpty(obj)) {
				list = null;
			} else {
				boolean success = Parser.getBoolean("success", obj);
				String data = Parser.getRawString("data", obj);
				if (success) {

					// count is read only on success, before obj is reused for the array elements
					// below.
					int count = Parser.getInt("count", obj);
					JSONArray array = Parser.asJSONArray(data);
					if (array != null) {
						list = new ArrayList<LineVO>();
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							LineVO vo = new LineVO();
							vo.setCount(count);
							vo.setId(Parser.getRawString("id", obj));
							vo.setAvatar(Parser.getRawString("avatar", obj));
							vo.setPrice(Parser.getRawString("price", obj));
							vo.setName(Parser.getRawString("name", obj));
							list.add(vo);

						}
					}
				} else {
					JSONObject objError = Parser.asJSONObject(data);
					String msg = Parser.getRawString("msg", objError);
					String	tail = "desc:";
					int index = msg.lastIndexOf(tail);
					if (index != -1) {
						msg = msg.substring(index + tail.length());
					}
					showFaildMessage(handler, msg);
				}
			}
		}
		return list;
	}

	/***************************************************************************
	 * 获得旅行服务详细信息
	 * 
	 * @param handler
	 * @param url
	 * @param pairs
	 * @return
	 * @throws IOException
	 * @throws org.json.JSONException
	 * @throws NullPointerException
	 */
	public LineVO getLineDetail(Handler handler, String url,
			HashMap<String, String> pairs) throws IOException,
			org.json.JSONException, NullPointerException {
		// Returns null after a network error, on success false, or when data is not an object.
		// Otherwise returns one LineVO filled from the data object.
		LineVO vo = null;
		String response = HttpClient.httpRequest(url, pairs);
		if (response.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			JSONObject obj = Parser.asJSONObject(response);
			boolean success = Parser.getBoolean("success", obj);
			String data = Parser.getRawString("data", obj);
			if (success) {
				obj = Parser.asJSONObject(data);
				if (obj != null) {
					vo = new LineVO();
					vo.setId(Parser.getRawString("id", obj));
					vo.setName(Parser.getRawString("name", obj));
					vo.setAvatar(Parser.getRawString("avatar", obj));
					vo.setPrice(Parser.getRawString("price", obj));
					vo.setQq(Parser.getRawString("qq", obj));
					vo.setSlname(Parser.getRawString("slname", obj));
					vo.setDescription(Parser.getRawString("description", obj));
					vo.setTelephone(Parser.getRawString("telephone", obj));
					vo.setWeburl(Parser.getRawString("weburl", obj));
				}
			} else {
				// Here the raw data string is passed on, without the "desc:" trimming the other
				// error paths apply.
				showFaildMessage(handler, data);
			}
		}

		return vo;
	}

	/**
	 * 获取附近的图片 （景点图片）
	 * 
	 * @param handler
	 * @param urlString
	 * @param pairs
	 * @return
	 * @throws IOException
	 * @throws org.json.JSONException
	 * @throws NullPointerException
	 */
	public ArrayList<PicVO> getNearPhotoList(Handler handler,
			String urlString, HashMap<String, String> pairs) throws IOException,
			org.json.JSONException, NullPointerException {
		// Returns null after a network error, an empty reply, success false, or when data is not
		// an array. The top-level count is copied into every picture.
		ArrayList<PicVO> list = null;
		String response = HttpClient.httpRequest(urlString, pairs);
		if (response.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			JSONObject obj = Parser.asJSONObject(response);
			if (CString.isNullOrEmpty(obj)) {
				list = null;
			} else {
				boolean success = Parser.getBoolean("success", obj);
				String data = Parser.getRawString("data", obj);
				if (success) {

					int count = Parser.getInt("count", obj);
					JSONArray array = Parser.asJSONArray(data);
					if (array != null) {
						list = new ArrayList<PicVO>();
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							PicVO vo = new PicVO();
							vo.setCount(count);
							vo.setId(Parser.getInt("id", obj));
							vo.setUrl(Parser.getRawString("url", obj));
							vo.setDescription(Parser.getRawString("description", obj));
							list.add(vo);
						}
					}
				} else {
					JSONObject objError = Parser.asJSONObject(data);
					String msg = Parser.getRawString("msg", objError);
					String tail = "desc:";
					int index = msg.lastIndexOf(tail);
					if (index != -1) {
						msg = msg.substring(index + tail.length());
					}
					showFaildMessage(handler, msg);
				}
			}
		}
		return list;
	}
	
	/**
	 * 获取门票列表
	 * 
	 * @param handler
	 * @param urlString
	 * @param pairs
	 * @return
	 * @throws IOException
	 * @throws org.json.JSONException
	 * @throws NullPointerException
	 */
	public ArrayList<TicketVO> getTicketList(Handler handler,
			String urlString, HashMap<String, String> pairs) throws IOException,
			org.json.JSONException, NullPointerException {
		// Returns null after a network error, an empty reply, success false, or when data is not
		// an array. The top-level count is copied into every ticket.
		ArrayList<TicketVO> list = null;
		String response = HttpClient.httpRequest(urlString, pairs);
		
		if (response.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			JSONObject obj = Parser.asJSONObject(response);
			if (CString.isNullOrEmpty(obj)) {
				list = null;
			} else {
				boolean success = Parser.getBoolean("success", obj);
				String data = Parser.getRawString("data", obj);
				if (success) {

					int count = Parser.getInt("count", obj);
					JSONArray array = Parser.asJSONArray(data);
					if (array != null) {
						list = new ArrayList<TicketVO>();
						// Prices stay strings here, while lat, lng and geodist are parsed as
						// doubles.
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							TicketVO vo = new TicketVO();
							vo.setCount(count);
							vo.setId(Parser.getRawString("id", obj));
							vo.setAddress(Parser.getRawString("address", obj));
							vo.setGeodist(Parser.getDouble("geodist", obj));
							vo.setIcon(Parser.getRawString("icon", obj));
							vo.setLat(Parser.getDouble("lat", obj));
							vo.setLng(Parser.getDouble("lng", obj));
							vo.setName(Parser.getRawString("name", obj));
							vo.setOriginPrice(Parser.getRawString("originPrice", obj));
							vo.setPrice(Parser.getRawString("price", obj));
							vo.setType(Parser.getRawString("type", obj));
							// The reply key is all lower case, "cityname".
							vo.setCityName(Parser.getRawString("cityname", obj));
							list.add(vo);
						}
					}
				} else {
					JSONObject objError = Parser.asJSONObject(data);
					String msg = Parser.getRawString("msg", objError);
					String tail = "desc:";
					int index = msg.lastIndexOf(tail);
					if (index != -1) {
						msg = msg.substring(index + tail.length());
					}
					showFaildMessage(handler, msg);
				}
			}
		}
		return list;
	}

}
