package com.zenvarex.qunawan.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.Parser;
import com.zenvarex.qunawan.vo.ExtVO;
import com.zenvarex.qunawan.vo.HotDataVO;
import com.zenvarex.qunawan.vo.PoiVO;
import com.zenvarex.qunawan.vo.RoomDetailVO;
import com.zenvarex.qunawan.vo.TicketDetailVO;
import com.zenvarex.qunawan.vo.TicketVO;
import com.zenvarex.qunawan.vo.YouJiVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method here follows the same pattern. It makes one blocking request, posts what=0 to the
 * handler when HttpClient reports "network_error", and otherwise reads an envelope with success,
 * data and sometimes count. A null return can mean a network error, a server failure, or data of
 * the wrong shape, so callers must rely on handler messages to tell these apart.
 */
public class HttpImpl {

	/**
	 * 获取门票详情
	 * 
	 * @param handler
	 * @param url
	 * @param params
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws NullPointerException
	 */
	public TicketVO getTicketDetail(Handler handler, String url, HashMap<String, String> params) throws IOException, JSONException, NullPointerException {
		// Stays null on a network error, on failure, and when data is not a JSON object.
		TicketVO vo = null;
		String content = HttpClient.httpRequest(url, params);
		// "network_error" is the sentinel text HttpClient.httpRequest hands back in place of a
		// body. Only the what=0 message is sent, and the method returns null.
		if (content.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			JSONObject jsonObj = Parser.asJSONObject(content);
			boolean sucState = Parser.getBoolean("success", jsonObj);
			// data is taken as raw text and parsed again. It is read as an object for the detail
			// calls and as an array for the list calls.
			String data = Parser.getRawString("data", jsonObj);
			if (sucState) {
				jsonObj = Parser.asJSONObject(data);
				if (jsonObj != null) {
					vo = new TicketVO();
					vo.setName(Parser.getRawString("name", jsonObj));
					vo.setGrade(Parser.getRawString("grade", jsonObj));
					vo.setIcon(Parser.getRawString("image", jsonObj));
					vo.setIntro(Parser.getRawString("intro", jsonObj));
					vo.setBuynotice(Parser.getRawString("buynotice", jsonObj));
					vo.setLat(Parser.getDouble("lat", jsonObj));
					vo.setLng(Parser.getDouble("lng", jsonObj));
					vo.setCityName(Parser.getRawString("cityname", jsonObj));

					// When ticketlist is missing or is not an array, setTicketList is never
					// called, so the list keeps whatever TicketVO starts with.
					String ticketString = Parser.getRawString("ticketlist", jsonObj);
					JSONArray array = Parser.asJSONArray(ticketString);
					if (array != null) {
						ArrayList<TicketDetailVO> ticketList = new ArrayList<TicketDetailVO>();
						for (int i = 0; i < array.length(); i++) {
							// jsonObj is reused for each array element, so every top-level field
							// must be read before this loop.
							jsonObj = array.getJSONObject(i);
							TicketDetailVO ticketVo = new TicketDetailVO();
							ticketVo.setContent(Parser.getRawString("content", jsonObj));
							ticketVo.setGetTicketInfo(Parser.getRawString("getTicketIntro", jsonObj));
							ticketVo.setId(Parser.getRawString("id", jsonObj));
							ticketVo.setMaxT(Parser.getRawString("maxT", jsonObj));
							ticketVo.setMinT(Parser.getRawString("minT", jsonObj));
							ticketVo.setOriginPrice(Parser.getRawString("originPrice", jsonObj));
							ticketVo.setPlatform(Parser.getRawString("platform", jsonObj));
							ticketVo.setPolicyName(Parser.getRawString("policyName", jsonObj));
							ticketVo.setPrice(Parser.getRawString("price", jsonObj));
							ticketVo.setTicketIntro(Parser.getRawString("ticketIntro", jsonObj));
							ticketVo.setTicketName(Parser.getRawString("ticketName", jsonObj));
							ticketVo.setTips(Parser.getRawString("tips", jsonObj));

							String info = Parser.getRawString("info", jsonObj);
							JSONArray infoArray = Parser.asJSONArray(info);
							// A ticket with no info array gets no setInfoList call.
							if (infoArray != null) {
								ArrayList<ExtVO> infoList = new ArrayList<ExtVO>();
								for (int z = 0; z < infoArray.length(); z++) {
									JSONObject infoObj = infoArray.getJSONObject(z);
									ExtVO extVO = new ExtVO();
									extVO.setTitle(Parser.getRawString("title", infoObj));
									extVO.setContent(Parser.getRawString("content", infoObj));
									infoList.add(extVO);
								}
								ticketVo.setInfoList(infoList);
							}
							ticketList.add(ticketVo);
						}
						vo.setTicketList(ticketList);
					}
				}
			} else {
				JSONObject obj = Parser.asJSONObject(data);
				String message = Parser.getRawString("msg", obj);
				int index = message.lastIndexOf("desc:");
				if (index != -1) {
					message = message.substring(index + "desc:".length());
				}
				// A failure always shows this fixed no-data text to the user.
				showFaildMessage(handler, "暂无相关数据");
			}
		}

		return vo;
	}

	/**
	 * 获取酒店列表
	 * 
	 * @param handler
	 * @param urlString
	 * @param params
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws NullPointerException
	 */
	public ArrayList<TicketVO> getHotelList(Handler handler, String urlString, HashMap<String, String> params) throws IOException, JSONException, NullPointerException {
		ArrayList<TicketVO> list = null;
		String content = HttpClient.httpRequest(urlString, params);
		if (content.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			JSONObject jsonObj = Parser.asJSONObject(content);
			// If CString.isNullOrEmpty rejects the parsed body, null is returned and the handler
			// gets no message.
			if (CString.isNullOrEmpty(jsonObj)) {
				list = null;
			} else {
				boolean sucState = Parser.getBoolean("success", jsonObj);
				String data = Parser.getRawString("data", jsonObj);
				if (sucState) {
					// count comes from the envelope, not from data, so every item gets the same
					// value. For example, count 57 with 10 items in data gives all 10 objects
					// count 57.
					int count = Parser.getInt("count", jsonObj);
					JSONArray array = Parser.asJSONArray(data);
					// If success is true but data is not an array, null is returned without a
					// handler message.
					if (array != null) {
						list = new ArrayList<TicketVO>();
						for (int i = 0; i < array.length(); i++) {
							jsonObj = array.getJSONObject(i);
							TicketVO vo = new TicketVO();
							vo.setCount(count);
							vo.setId(Parser.getRawString("id", jsonObj));
							vo.setAddress(Parser.getRawString("address", jsonObj));
							vo.setGeodist(Parser.getDouble("distance", jsonObj));
							vo.setIcon(Parser.getRawString("icon", jsonObj));
							vo.setName(Parser.getRawString("name", jsonObj));
							vo.setLowestPrice(Parser.getRawString("lowestPrice", jsonObj));
							vo.setHighestPrice(Parser.getRawString("highestPrice", jsonObj));
							list.add(vo);
						}
					}
				} else {
					JSONObject obj = Parser.asJSONObject(data);
					String message = Parser.getRawString("msg", obj);
					// Keeps only the text after the last "desc:". For example, "code:3 desc:no
					// rooms" becomes " no rooms" (the leading space is kept). Text without "desc:"
					// is shown whole.
					int index = message.lastIndexOf("desc:");
					if (index != -1) {
						message = message.substring(index + "desc:".length());
					}
					showFaildMessage(handler, message);
				}
			}
		}

		return list;
	}

	/**
	 * 获取酒店详情
	 * 
	 * @param handler
	 * @param url
	 * @param params
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws NullPointerException
	 */
	public TicketVO getHotelDetail(Handler handler, String url, HashMap<String, String> params) throws IOException, JSONException, NullPointerException {
		TicketVO vo = null;
		String content = HttpClient.httpRequest(url, params);
		if (content.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			JSONObject jsonObj = Parser.asJSONObject(content);
			boolean sucState = Parser.getBoolean("success", jsonObj);
			String data = Parser.getRawString("data", jsonObj);
			if (sucState) {
				jsonObj = Parser.asJSONObject(data);
				if (jsonObj != null) {
					vo = new TicketVO();
					vo.setName(Parser.getRawString("name", jsonObj));
					vo.setGrade(Parser.getRawString("grade", jsonObj));
					vo.setIcon(Parser.getRawString("image", jsonObj));

					String strIntro = Parser.getRawString("intro", jsonObj);
					// For hotels, intro is a nested object carrying both intro and service. For
					// tickets it is a plain string.
					JSONObject introObj = Parser.asJSONObject(strIntro);
					if (introObj != null) {
						vo.setIntro(Parser.getRawString("intro", introObj));
						vo.setService(Parser.getRawString("service", introObj));
					}

					vo.setBuynotice(Parser.getRawString("buynotice", jsonObj));
					vo.setAddress(Parser.getRawString("address", jsonObj));
					vo.setLat(Parser.getDouble("lat", jsonObj));
					vo.setLng(Parser.getDouble("lng", jsonObj));
					vo.setCityName(Parser.getRawString("cityname", jsonObj));

					String hotelString = Parser.getRawString("roomlist", jsonObj);
					JSONArray array = Parser.asJSONArray(hotelString);
					if (array != null) {
						ArrayList<RoomDetailVO> roomList = new ArrayList<RoomDetailVO>();
						for (int i = 0; i < array.length(); i++) {
							// jsonObj is overwritten per room, so every hotel-level field must be
							// read before this loop.
							jsonObj = array.getJSONObject(i);
							RoomDetailVO roomVo = new RoomDetailVO();
							roomVo.setAdsl(Parser.getRawString("adsl", jsonObj));
							roomVo.setAdslRemark(Parser.getRawString("adslRemark", jsonObj));
							roomVo.setAllowAddBed(Parser.getRawString("allowAddBed", jsonObj));
							roomVo.setAllowAddBedRemark(Parser.getRawString("allowAddBedRemark", jsonObj));
							roomVo.setArea(Parser.getRawString("area", jsonObj));
							roomVo.setAvgPrice(Parser.getRawString("avgPrice", jsonObj));
							roomVo.setBedWidth(Parser.getRawString("bedWidth", jsonObj));
							roomVo.setBreakfast(Parser.getRawString("breakfast", jsonObj));
							roomVo.setCertificateType(Parser.getRawString("certificateType", jsonObj));
							roomVo.setFloor(Parser.getRawString("floor", jsonObj));
							roomVo.setIcon(Parser.getRawString("icon", jsonObj));
							roomVo.setNoSmoking(Parser.getRawString("noSmoking", jsonObj));
							roomVo.setOwnBath(Parser.getRawString("ownBath", jsonObj));
							roomVo.setPolicyId(Parser.getRawString("policyId", jsonObj));
							roomVo.setRoomName(Parser.getRawString("roomName", jsonObj));
							roomVo.setRoomTypeId(Parser.getRawString("roomTypeId", jsonObj));
							roomVo.setRoomTypeRemark(Parser.getRawString("roomTypeRemark", jsonObj));
							roomList.add(roomVo);

						}
						vo.setRoomList(roomList);
					}
				}
			} else {
				// A hotel failure never reads data; only the fixed no-data text is shown.
				showFaildMessage(handler, "暂无相关数据");
			}
		}

		return vo;
	}

	/**
	 * 获取游记列表
	 * 
	 * @param handler
	 * @param url
	 * @param params
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws NullPointerException
	 */
	public ArrayList<YouJiVo> getTravelList(Handler handler, String url, HashMap<String, String> params) throws IOException, JSONException,
			NullPointerException {
		Log.d("HttpImpl", "getTravelList>>>>>>>>>>>>>>>>>>>>" + url + " params:" + params);
		ArrayList<YouJiVo> list = null;
		String content = HttpClient.httpRequest(url, params);
		if (content.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			JSONObject jsonObj = Parser.asJSONObject(content);
			if (CString.isNullOrEmpty(jsonObj)) {
				list = null;
			} else {
				boolean sucState = Parser.getBoolean("success", jsonObj);
				String data = Parser.getRawString("data", jsonObj);
				// count is read before the success check, so it is taken from failure responses as
				// well.
				int count = Parser.getInt("count", jsonObj);
				if (sucState) {
					JSONArray array = Parser.asJSONArray(data);
					if (array != null) {
						list = new ArrayList<YouJiVo>();
						for (int i = 0; i < array.length(); i++) {
							jsonObj = array.getJSONObject(i);
							YouJiVo vo = new YouJiVo();
							vo.setCount(count);
							vo.setYid(Parser.getRawString("yid", jsonObj));
							vo.setTitle(Parser.getRawString("title", jsonObj));
							vo.setCityname(Parser.getRawString("cityname", jsonObj));
							// dateline is read as a long, unlike the other fields, which stay
							// strings.
							vo.setDateline(Parser.getLong("dateline", jsonObj));
							vo.setDesc(Parser.getRawString("desc", jsonObj));
							vo.setAuthor(Parser.getRawString("author", jsonObj));
							vo.setImage(Parser.getRawString("img", jsonObj));
							list.add(vo);
						}
					}
				} else {
					JSONObject obj = Parser.asJSONObject(data);
					// The msg text is passed on as is, without the "desc:" trimming done for hotel
					// lists.
					String message = Parser.getRawString("msg", obj);
					showFaildMessage(handler, message);
				}
			}
		}

		return list;
	}

	/**
	 * 获取热门图片
	 * 
	 * @param handler
	 * @param url
	 * @param params
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws NullPointerException
	 */
	public ArrayList<HotDataVO> getHotImage(Handler handler, String url, HashMap<String, String> params) throws IOException, JSONException,
			NullPointerException {
		ArrayList<HotDataVO> list = null;
		String content = HttpClient.httpRequest(url, params);
		if (content.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			JSONObject jsonObj = Parser.asJSONObject(content);
			if (CString.isNullOrEmpty(jsonObj)) {
				list = null;
			} else {
				boolean sucState = Parser.getBoolean("success", jsonObj);
				String data = Parser.getRawString("data", jsonObj);
				int count = Parser.getInt("count", jsonObj);
				if (sucState) {
					JSONArray array = Parser.asJSONArray(data);
					if (array != null) {
						list = new ArrayList<HotDataVO>();
						for (int i = 0; i < array.length(); i++) {
							jsonObj = array.getJSONObject(i);
							HotDataVO vo = new HotDataVO();
							vo.setCount(count);
							// JSON keys come from HotDataVO constants, so changing them there
							// changes what is read here.
							vo.setTitle(Parser.getRawString(HotDataVO.KEY_TITLE, jsonObj));
							vo.setImg(Parser.getRawString(HotDataVO.KEY_IMG, jsonObj));
							vo.setCode(Parser.getRawString(HotDataVO.KEY_CODE, jsonObj));
							list.add(vo);
						}
					}
				} else {
					JSONObject obj = Parser.asJSONObject(data);
					String message = Parser.getRawString("msg", obj);
					showFaildMessage(handler, message);
				}
			}
		}

		return list;
	}

	/**
	 * 获取热门主题
	 * 
	 * @param handler
	 * @param url
	 * @param params
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws NullPointerException
	 */
	public ArrayList<HotDataVO> getHotThemeList(Handler handler, String url, HashMap<String, String> params) throws IOException, JSONException,
			NullPointerException {
		ArrayList<HotDataVO> list = null;
		String content = HttpClient.httpRequest(url, params);
		if (content.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			JSONObject jsonObj = Parser.asJSONObject(content);
			if (CString.isNullOrEmpty(jsonObj)) {
				list = null;
			} else {
				boolean sucState = Parser.getBoolean("success", jsonObj);
				String data = Parser.getRawString("data", jsonObj);
				int count = Parser.getInt("count", jsonObj);
				if (sucState) {
					JSONArray array = Parser.asJSONArray(data);
					if (array != null) {
						list = new ArrayList<HotDataVO>();
						for (int i = 0; i < array.length(); i++) {
							jsonObj = array.getJSONObject(i);
							HotDataVO vo = new HotDataVO();
							vo.setCount(count);
							// Theme items fill mtid, title, desc, img, issue and name. Image items
							// fill only title, img and code.
							vo.setMtid(Parser.getRawString(HotDataVO.KEY_MTID, jsonObj));
							vo.setTitle(Parser.getRawString(HotDataVO.KEY_TITLE, jsonObj));
							vo.setDesc(Parser.getRawString(HotDataVO.KEY_DESC, jsonObj));
							vo.setImg(Parser.getRawString(HotDataVO.KEY_IMG, jsonObj));
							vo.setIssue(Parser.getRawString(HotDataVO.KEY_ISSUE, jsonObj));
							vo.setName(Parser.getRawString(HotDataVO.KEY_NAME, jsonObj));
							list.add(vo);
						}
					}
				} else {
					JSONObject obj = Parser.asJSONObject(data);
					String message = Parser.getRawString("msg", obj);
					showFaildMessage(handler, message);
				}
			}
		}

		return list;
	}

	/**
	 * 获取热门季节
	 * 
	 * @param handler
	 * @param url
	 * @param params
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws NullPointerException
	 */
	public ArrayList<HotDataVO> getHotSeason(Handler handler, String url, HashMap<String, String> params) throws IOException, JSONException,
			NullPointerException {
		ArrayList<HotDataVO> list = null;
		String content = HttpClient.httpRequest(url, params);
		if (content.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			JSONObject jsonObj = Parser.asJSONObject(content);
			if (CString.isNullOrEmpty(jsonObj)) {
				list = null;
			} else {
				boolean sucState = Parser.getBoolean("success", jsonObj);
				String data = Parser.getRawString("data", jsonObj);
				int count = Parser.getInt("count", jsonObj);
				if (sucState) {
					JSONArray array = Parser.asJSONArray(data);
					if (array != null) {
						list = new ArrayList<HotDataVO>();
						for (int i = 0; i < array.length(); i++) {
							jsonObj = array.getJSONObject(i);
							HotDataVO vo = new HotDataVO();
							vo.setCount(count);
							// Season items carry only mtid and img; all other HotDataVO fields
							// stay unset.
							vo.setMtid(Parser.getRawString(HotDataVO.KEY_MTID, jsonObj));
							vo.setImg(Parser.getRawString(HotDataVO.KEY_IMG, jsonObj));
							list.add(vo);
						}
					}
				} else {
					JSONObject obj = Parser.asJSONObject(data);
					String message = Parser.getRawString("msg", obj);
					showFaildMessage(handler, message);
				}
			}
		}

		return list;
	}

	/**
	 * 获取热门POI列表
	 * 
	 * @param handler
	 * @param urlString
	 * @param params
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 * @throws NullPointerException
	 */
	public ArrayList<PoiVO> getHotPOIList(Handler handler, String urlString, HashMap<String, String> params) throws IOException, JSONException, NullPointerException {
		Log.d("HttpImpl", "getHotPOIList>>>>>>>>>>>>>>>>>>>>" + urlString + " params:" + params);
		String content = HttpClient.httpRequest(urlString, params);
		if (content.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			JSONObject jsonObj = Parser.asJSONObject(content);
			if (CString.isNullOrEmpty(jsonObj)) {
				// An unusable body returns null here with no handler message.
				return null;
			} else {
				boolean sucState = Parser.getBoolean("success", jsonObj);
				String data = Parser.getRawString("data", jsonObj);
				int count = Parser.getInt("count", jsonObj);

				if (sucState) {
					// Unlike the other list calls, success yields a non-null list, which is empty
					// when data is not an array.
					ArrayList<PoiVO> list = new ArrayList<PoiVO>();
					JSONArray array = Parser.asJSONArray(data);
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							jsonObj = array.getJSONObject(i);
							PoiVO vo = new PoiVO();
							vo.setCount(count);
							// id is read as an int here, while the other methods read ids as
							// strings.
							vo.setId(Parser.getInt("id", jsonObj));
							vo.setTitle(Parser.getRawString(PoiVO.KEY_TITLE, jsonObj));
							vo.setCode(Parser.getRawString(PoiVO.KEY_CODE, jsonObj));
							vo.setDesc(Parser.getRawString(PoiVO.KEY_DESC, jsonObj));
							vo.setImg(Parser.getRawString(PoiVO.KEY_IMG, jsonObj));
							list.add(vo);
						}
						return list;
					}
					return list;

				} else {
					// On failure, the whole raw data string is shown rather than its msg field.
					showFaildMessage(handler, data);
				}

			}
		}
		// Reached on a network error or a failure; both return null after the handler has been
		// told.
		return null;
	}

}
