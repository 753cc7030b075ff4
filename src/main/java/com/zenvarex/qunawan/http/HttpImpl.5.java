package com.zenvarex.qunawan.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.FileUtil;
import com.zenvarex.qunawan.util.Parser;
import com.zenvarex.qunawan.vo.Audio;
import com.zenvarex.qunawan.vo.BlogCommentVO;
import com.zenvarex.qunawan.vo.CouponDetailVO;
import com.zenvarex.qunawan.vo.Pictrue;
import com.zenvarex.qunawan.vo.PoiDetailVO;
import com.zenvarex.qunawan.vo.PoiVO;
import com.zenvarex.qunawan.vo.Video;
import com.zenvarex.qunawan.vo.WeiboVO;
import com.zenvarex.qunawan.vo.YouJiVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public method here follows one pattern. It sends the request and treats the literal reply
 * "network_error" as a network failure, reported to the handler as what = 0. Otherwise it reads
 * the "success", "data" and, in most methods, "count" fields of the envelope.
 */
public class HttpImpl {

	/**
	 * Returns null on a network error, an unparseable body or success = false. Returns an empty
	 * list when success is true but "data" is not a JSON array.
	 */
	public ArrayList<CouponDetailVO> getPoiCouponList(Handler handler,
			String urlString, HashMap<String, String> params)
			throws IOException, JSONException, NullPointerException {

		Log.d("HttpImpl", "getSearchCoupon>>>>" + urlString + " params:"
				+ params);
		String content = HttpClient.httpRequest(urlString, params);

		// content must not be null here. A null reply throws NullPointerException, which the
		// method declares.
		if (content.equals("network_error")) {

			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {

			JSONObject jsonObj = Parser.asJSONObject(content);

			// An unparseable body returns null without notifying the handler, unlike the network
			// error branch.
			if (CString.isNullOrEmpty(jsonObj)) {
				return null;
			}
			boolean sucState = Parser.getBoolean("success", jsonObj);
			String data = Parser.getRawString("data", jsonObj);
			int count = Parser.getInt("count", jsonObj);

			ArrayList<CouponDetailVO> list = null;

			if (sucState) {
				list = new ArrayList<CouponDetailVO>();
				CouponDetailVO vo = null;
				JSONArray array = Parser.asJSONArray(data);
				if (array != null) {
					for (int j = 0; j < array.length(); j++) {
						jsonObj = array.getJSONObject(j);
						vo = new CouponDetailVO();
						// The envelope's total "count" is copied onto every item, so any item can
						// report the total.
						vo.setCount(count);

						vo.setId(Parser.getInt("id", jsonObj));
						vo.setPrice(Parser.getDouble("price", jsonObj));
						vo.setDiscount(Parser.getDouble("discount", jsonObj));
						vo.setImage(Parser.getRawString("image", jsonObj));
						vo.setDesc(Parser.getRawString("desc", jsonObj));

						list.add(vo);
					}
				}

			} else {// 失败时显示提示信息
				// The result stays null here. Callers cannot tell this case from a network error
				// by the return value alone.
				showFaildMessage(handler, data);
			}

			return list;
		}
		return null;
	}

	/**
	 * Same contract as getPoiCouponList: null on network error, bad body or failure, and an empty
	 * list for non-array data.
	 */
	public ArrayList<YouJiVo> getYoujiList(Handler handler, String urlString,
			HashMap<String, String> params) throws IOException, JSONException,
			NullPointerException {
		Log.d("HttpImpl", "getYoujiList>>>>" + urlString + " params:" + params);
		String content = HttpClient.httpRequest(urlString, params);

		if (content.equals("network_error")) {// 判断出网络异常时提示
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {

			JSONObject jsonObj = Parser.asJSONObject(content);

			if (CString.isNullOrEmpty(jsonObj)) {
				return null;
			}

			boolean sucState = Parser.getBoolean("success", jsonObj);
			String data = Parser.getRawString("data", jsonObj);
			int count = Parser.getInt("count", jsonObj);

			ArrayList<YouJiVo> list = null;

			if (sucState) {
				list = new ArrayList<YouJiVo>();
				YouJiVo vo = null;
				JSONArray array = Parser.asJSONArray(data);
				if (array != null) {
					for (int j = 0; j < array.length(); j++) {
						jsonObj = array.getJSONObject(j);
						vo = new YouJiVo();
						vo.setCount(count);

						vo.setYid(Parser.getRawString("yid", jsonObj));
						vo.setTitle(Parser.getRawString("title", jsonObj));
						vo.setImage(Parser.getRawString("img", jsonObj));
						vo.setDateline(Parser.getLong("dateline", jsonObj));
						vo.setAuthor(Parser.getRawString("author", jsonObj));
						list.add(vo);
					}
				}

			} else {// 失败时显示信息
				showFaildMessage(handler, data);
			}

			return list;

		}
		return null;
	}

	/**
	 * Same envelope contract. Each item may also carry a mention block, media lists in "extdatas"
	 * and a forwarded post in "transimitblog".
	 */
	public ArrayList<WeiboVO> getWeiboList(Handler handler, String urlString,
			HashMap<String, String> params) throws IOException, JSONException,
			NullPointerException {
		Log.d("HttpImpl", "getWeiboList>>>>" + urlString + " params:" + params);
		String content = HttpClient.httpRequest(urlString, params);

		if (content.equals("network_error")) {

			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			JSONObject jsonObj = Parser.asJSONObject(content);

			if (CString.isNullOrEmpty(jsonObj)) {
				return null;
			}

			boolean sucState = Parser.getBoolean("success", jsonObj);
			String data = Parser.getRawString("data", jsonObj);
			int count = Parser.getInt("count", jsonObj);

			ArrayList<WeiboVO> list = null;

			if (sucState) {
				list = new ArrayList<WeiboVO>();
				WeiboVO vo = null;
				JSONArray array = Parser.asJSONArray(data);
				if (array != null) {
					for (int j = 0; j < array.length(); j++) {
						jsonObj = array.getJSONObject(j);
						vo = new WeiboVO();
						vo.setCount(count);

						vo.setUid(Parser.getInt("uid", jsonObj));
						vo.setAvatar(Parser.getRawString("avatar", jsonObj));
						vo.setBid(Parser.getInt("bid", jsonObj));

						vo.setContent(Parser.getRawString("content", jsonObj));
						vo.setDateline(Parser.getLong("dateline", jsonObj));
						vo.setLocation(Parser.getRawString("lname", jsonObj));
						vo.setLid(Parser.getInt("lid", jsonObj));

						vo.setNickname(Parser.getRawString("nickname", jsonObj));
						vo.setSeq(Parser.getRawString("seq", jsonObj));
						vo.setSrctype(Parser.getRawString("srctype", jsonObj));

						vo.setComments(Parser.getInt("comments", jsonObj));
						vo.setTransmits(Parser.getInt("transmits", jsonObj));
						vo.setTypeId(Parser.getInt("typeid", jsonObj));

						vo.setInvalid(true);
						vo.setIsaudio(Parser.getBoolean("isaudio", jsonObj));
						vo.setIsvideo(Parser.getBoolean("isvideo", jsonObj));
						vo.setIspic(Parser.getBoolean("ispic", jsonObj));
						// 0 is the default. A parsed mention_type of -1 leaves it at 0.
						vo.setMention_type(0);

						int mention_type = Parser.getInt("mention_type",
								jsonObj);

						if (mention_type != -1) {
							vo.setMention_type(mention_type);
						}

						// Only types 2 and 3 carry extra fields: 2 adds the comment and reply
						// fields, 3 adds the favorite fields. Other values read nothing more.
						if (mention_type == 2) {
							vo.setComment_cid(Parser.getInt("comment_cid",
									jsonObj));
							vo.setComment_uid(Parser.getInt("comment_uid",
									jsonObj));
							vo.setComment_content(Parser.getRawString(
									"comment_content", jsonObj));
							vo.setComment_nickname(Parser.getRawString(
									"comment_nickname", jsonObj));
							vo.setComment_avatar(Parser.getRawString(
									"comment_avatar", jsonObj));
							vo.setComment_username(Parser.getRawString(
									"comment_username", jsonObj));
							vo.setComment_dateline(Parser.getLong(
									"comment_dateline", jsonObj));
							vo.setComment_srctypeid(Parser.getRawString(
									"comment_srctypeid", jsonObj));
							vo.setComment_replycid(Parser.getInt(
									"comment_replycid", jsonObj));

							vo.setReply_uid(Parser.getInt("reply_uid", jsonObj));
							vo.setReply_nickname(Parser.getRawString(
									"reply_nickname", jsonObj));
							vo.setReply_avatar(Parser.getRawString(
									"reply_avatar", jsonObj));
							vo.setReply_content(Parser.getRawString(
									"reply_content", jsonObj));
							vo.setReply_dateline(Parser.getLong(
									"reply_dateline", jsonObj));

						}

						if (mention_type == 3) {
							vo.setFavorite_uid(Parser.getInt("favorite_uid",
									jsonObj));
							vo.setFavorite_fid(Parser.getInt("favorite_fid",
									jsonObj));
							vo.setFavorite_nickname(Parser.getRawString(
									"favorite_nickname", jsonObj));
							vo.setFavorite_avatar(Parser.getRawString(
									"favorite_avatar", jsonObj));
							vo.setFavorite_username(Parser.getRawString(
									"favorite_username", jsonObj));
							vo.setFavorite_dateline(Parser.getLong(
									"favorite_dateline", jsonObj));
							vo.setFavorite_srctypeid(Parser.getRawString(
									"favorite_srctypeid", jsonObj));
						}

						// data is reused for this item's extdatas text. The outer array is already
						// parsed, and the failure branch only runs when success is false, so that
						// branch still sees the original "data".
						data = Parser.getRawString("extdatas", jsonObj);

						if (!CString.isNullOrEmpty(data)) {

							// The raw extdatas text is kept so the picture and video blocks can
							// parse it again instead of relying on jsonObj as left by an earlier
							// block.
							String strVideo = data;
							String strPic = data;

							jsonObj = Parser.asJSONObject(data);

							JSONArray jsonArrayObj = null;
							JSONObject json = null;
							int i = 0;

							// A media list is only read when its flag is set. When the named field
							// is not an array, no list is assigned and the item keeps its default.
							if (vo.isIsaudio()) {
								jsonArrayObj = Parser.asJSONArray(Parser
										.getRawString("audio", jsonObj)
										.toString());

								ArrayList<Audio> listAudio = new ArrayList<Audio>();
								Audio audio = null;
								if (jsonArrayObj != null) {
									for (i = 0; i < jsonArrayObj.length(); i++) {
										json = jsonArrayObj.getJSONObject(i);
										audio = new Audio();
										audio.setType_audio(Parser
												.getRawString("type", json));
										audio.setFormat_audio(Parser
												.getRawString("format", json));
										audio.setUrl_audio(Parser.getRawString(
												"url", json));
										audio.setAudio_desc(Parser
												.getRawString("desc", json));
										listAudio.add(audio);
									}
									vo.setAudios(listAudio);
								}
							}
							if (vo.isIspic()) {
								jsonObj = Parser.asJSONObject(strPic);

								jsonArrayObj = Parser.asJSONArray(Parser
										.getRawString("picture", jsonObj)
										.toString());

								ArrayList<Pictrue> listPic = new ArrayList<Pictrue>();
								Pictrue pic = null;
								if (jsonArrayObj != null) {
									for (i = 0; i < jsonArrayObj.length(); i++) {
										json = jsonArrayObj.getJSONObject(i);
										pic = new Pictrue();
										pic.setType_pic(Parser.getRawString(
												"type", json));
										pic.setFormat_pic(Parser.getRawString(
												"format", json));
										pic.setIcon_pic(Parser.getRawString(
												"icon", json));
										pic.setUrl_pic(Parser.getRawString(
												"url", json));
										pic.setPic_desc(Parser.getRawString(
												"desc", json));
										listPic.add(pic);
									}
									vo.setPictrues(listPic);
								}
							}
							if (vo.isIsvideo()) {
								jsonObj = Parser.asJSONObject(strVideo);
								jsonArrayObj = Parser.asJSONArray(Parser
										.getRawString("video", jsonObj)
										.toString());
								ArrayList<Video> listVideo = new ArrayList<Video>();
								Video video = null;
								if (jsonArrayObj != null) {
									for (i = 0; i < jsonArrayObj.length(); i++) {
										json = jsonArrayObj.getJSONObject(i);
										video = new Video();
										video.setType_video(Parser
												.getRawString("type", json));
										video.setFormat_video(Parser
												.getRawString("format", json));
										video.setIcon_video(Parser
												.getRawString("icon", json));
										video.setUrl_video(Parser.getRawString(
												"url", json));
										video.setVideoInternal(Parser
												.getBoolean("internal", json));
										video.setVideo_desc(Parser
												.getRawString("desc", json));
										listVideo.add(video);
									}
									vo.setVideos(listVideo);
								}
							}
						}
						String TransimitBlog = Parser.getRawString(
								"transimitblog", jsonObj);

						// A blank "transimitblog" value means no forwarded post, so none is
						// attached.
						if (TransimitBlog.trim().length() > 0) {
							getTransimitBlog(vo, TransimitBlog);
						}
						list.add(vo);
					}

				}

			} else {
				showFaildMessage(handler, data);
			}

			return list;

		}

		return null;
	}

	/**
	 * Builds the forwarded post as a nested WeiboVO and attaches it to pVO. Only pictures are read
	 * from its extdatas; audio and video are not parsed even when flagged.
	 */
	private void getTransimitBlog(WeiboVO pVO, String transimitBlog)
			throws JSONException {
		WeiboVO transBlog = new WeiboVO();
		JSONObject jsonObj = Parser.asJSONObject(transimitBlog);

		transBlog.setContent(Parser.getRawString("content", jsonObj));
		transBlog.setNickname(Parser.getRawString("nickname", jsonObj));
		transBlog.setLocation(Parser.getRawString("location", jsonObj));
		transBlog.setUid(Parser.getInt("uid", jsonObj));
		transBlog.setLid(Parser.getInt("lid", jsonObj));
		transBlog.setIsaudio(Parser.getBoolean("isaudio", jsonObj));
		transBlog.setIsvideo(Parser.getBoolean("isvideo", jsonObj));
		transBlog.setIspic(Parser.getBoolean("ispic", jsonObj));
		transBlog.setComments(Parser.getInt("comments", jsonObj));
		transBlog.setTransmits(Parser.getInt("transmits", jsonObj));
		transBlog.setIsdelete(Parser.getBoolean("isdelete", jsonObj));

		String strPic = Parser.getRawString("extdatas", jsonObj);
		// A null extdatas or an unparseable one leaves the forwarded post without pictures.
		if (strPic != null) {
			jsonObj = Parser.asJSONObject(strPic);
			if (jsonObj != null) {
				JSONArray picArray = Parser.asJSONArray(Parser.getRawString(
						"picture", jsonObj));

				ArrayList<Pictrue> list = new ArrayList<Pictrue>();
				if (picArray != null) {
					for (int i = 0; i < picArray.length(); i++) {
						JSONObject json = picArray.getJSONObject(i);
						Pictrue pic = new Pictrue();
						pic.setType_pic(Parser.getRawString("type", json));
						pic.setFormat_pic(Parser.getRawString("format", json));
						pic.setIcon_pic(Parser.getRawString("icon", json));
						pic.setUrl_pic(Parser.getRawString("url", json));
						pic.setPic_desc(Parser.getRawString("desc", json));
						list.add(pic);
					}
					transBlog.setPictrues(list);
				}
			}
		}

		pVO.setTransimitblog(transBlog);

	}

	/**
	 * All exceptions are caught here, so the declared throws never reach the caller. A failure
	 * part way through the loop returns the items parsed so far.
	 */
	public ArrayList<BlogCommentVO> getWeiboCommentList(Handler handler,
			String urlString, HashMap<String, String> params)
			throws IOException, JSONException, NullPointerException {
		ArrayList<BlogCommentVO> listVO = null;
		BlogCommentVO vo = null;
		try {
			Log.d("HttpImpl", "getWeiboCommentList>>>>" + urlString
					+ " params:" + params);

			String content = HttpClient.httpRequest(urlString, params);

			if (content.equals("network_error")) {
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
			} else {
				JSONObject jsonObj = Parser.asJSONObject(content);

				if (CString.isNullOrEmpty(jsonObj)) {
					return null;
				}

				// Created before the success check, so success = false yields an empty list rather
				// than null.
				listVO = new ArrayList<BlogCommentVO>();
				boolean sucState = Parser.getBoolean("success", jsonObj);
				String data = Parser.getRawString("data", jsonObj);
				Parser.getInt("count", jsonObj);
				if (sucState) {

					JSONArray array = Parser.asJSONArray(data);
					if (array != null) {
						for (int j = 0; j < array.length(); j++) {
							jsonObj = array.getJSONObject(j);
							vo = new BlogCommentVO();
							vo.setCid(Parser.getInt("cid", jsonObj));
							vo.setAvatar(Parser.getRawString("avatar", jsonObj));
							vo.setBid(Parser.getInt("bid", jsonObj));
							vo.setUid(Parser.getInt("uid", jsonObj));
							vo.setNickname(Parser.getRawString("nickname",
									jsonObj));
							vo.setSrctype(Parser.getRawString("srctype", jsonObj));
							vo.setComment(Parser.getRawString("comment",
									jsonObj));
							vo.setDateline(Parser.getLong("dateline", jsonObj));
							listVO.add(vo);
						}
					}
				} else {
					showFaildMessage(handler, data);
				}

			}

		} catch (Exception e) {
			// listVO is null if the failure came before the envelope was parsed. Otherwise it
			// holds whatever was added.
			e.printStackTrace();
		}

		return listVO;
	}

	/**
	 * Loads the default coupons and caches the raw reply. Any case that leaves list null falls
	 * back to the file cache: network error, bad body, success = false, or non-array data.
	 */
	public ArrayList<CouponDetailVO> getDefaultCouponContent(Handler handler,
			String urlString, HashMap<String, String> params)
			throws IOException, JSONException, NullPointerException {
		Log.d("HttpImpl", "getDefaultCouponContent>>>>>>>>>>>>>>>>>>>>"
				+ urlString + " params:" + params);
		ArrayList<CouponDetailVO> list = null;
		String content = HttpClient.httpRequest(urlString, params);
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
				if (sucState) {
					JSONArray array = Parser.asJSONArray(data);
					if (array != null) {
						// The whole reply is written before items are parsed. The cache therefore
						// only ever holds a reply whose "data" was an array, which
						// getDefaultCouponCache can read back.
						FileUtil.writeFileUseWriter(
								Constants.KEY_DEFAULTCOUPON_PATH,
								"cache.txt", content);
						list = new ArrayList<CouponDetailVO>();
						CouponDetailVO vo = null;
						for (int i = 0; i < array.length(); i++) {
							jsonObj = array.getJSONObject(i);
							vo = new CouponDetailVO();
							// Only the name is kept for default coupons, both here and when read
							// from the cache.
							vo.setName(Parser.getRawString("name", jsonObj));
							list.add(vo);
						}
					}
				} else {
					showFaildMessage(handler, data);
				}
			}
		}
		// Fall back to the local cache when nothing could be loaded
		if (list == null) {
			// On a network error the handler has already received what = 0, and the cache read
			// below may notify it again.
			list = getDefaultCouponCache(handler);
		}
		return list;
	}

	/**
	 * 获取系统默认促销的本地缓存
	 */
	public ArrayList<CouponDetailVO> getDefaultCouponCache(Handler handler)
			throws IOException, JSONException, NullPointerException {
		// Reads the reply saved by getDefaultCouponContent and parses it with the same envelope
		// rules.
		Log.d("HttpImpl", "getDefaultCouponCache>>>>>>>>>>>>>>>>>>>>");
		ArrayList<CouponDetailVO> list = null;
		String content = FileUtil.readFileFromJson(
				Constants.KEY_DEFAULTCOUPON_PATH, "cache.txt");
		if (content.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			JSONObject jsonObj = Parser.asJSONObject(content);
			if (!CString.isNullOrEmpty(jsonObj)) {
				boolean sucState = Parser.getBoolean("success", jsonObj);
				String data = Parser.getRawString("data", jsonObj);
				if (sucState) {
					JSONArray array = Parser.asJSONArray(data);
					// Unlike the network path, success = true with non-array data gives an empty
					// list here, so the caller gets a list rather than null.
					list = new ArrayList<CouponDetailVO>();
					CouponDetailVO vo = null;
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							jsonObj = array.getJSONObject(i);
							vo = new CouponDetailVO();
							vo.setName(Parser.getRawString("name", jsonObj));
							list.add(vo);
						}
					}
				} else {
					showFaildMessage(handler, data);
				}
			}
		}
		// null when the cache content is unparseable or its success flag is false.
		return list;
	}

	// 用户评论列表
	public ArrayList<PoiVO> getPoiCommentList(Handler handler,
			String urlString, HashMap<String, String> params)
			throws IOException, JSONException, NullPointerException {
		Log.d("HttpImpl", "getPoiCommentList>>>>>>>>>>>>>>>>>>>>>" + urlString
				+ " params:" + params);
		String content = HttpClient.httpRequest(urlString, params);
		if (content.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			JSONObject jsonObj = Parser.asJSONObject(content);
			if (CString.isNullOrEmpty(jsonObj)) {
				return null;
			}
			boolean sucState = Parser.getBoolean("success", jsonObj);
			String data = Parser.getRawString("data", jsonObj);
			// As in the other lists, the total count is copied onto each comment.
			int count = Parser.getInt("count", jsonObj);

			if (sucState) {
				ArrayList<PoiVO> list = new ArrayList<PoiVO>();
				PoiVO vo = null;
				JSONArray array = Parser.asJSONArray(data);
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						jsonObj = array.getJSONObject(i);
						vo = new PoiVO();
						vo.setCount(count);
						vo.setAvatar(Parser.getRawString("avatar", jsonObj));
						vo.setCode(Parser.getRawString(PoiVO.KEY_CODE, jsonObj));
						vo.setName(Parser.getRawString("name", jsonObj));
						vo.setContent(Parser.getRawString(PoiVO.KEY_CONTENT,
								jsonObj));
						vo.setDateline(Parser.getLong("dateline", jsonObj));
						// The star rating is read under PoiDetailVO's key, while the other keys
						// come from PoiVO or literals.
						vo.setStar(Parser.getDouble(PoiDetailVO.KEY_STAR,
								jsonObj));

						list.add(vo);
					}
				}

				// The list is returned from inside the success branch. The final return null
				// covers a network error and success = false.
				return list;
			} else {
				showFaildMessage(handler, data);
			}
		}
		return null;
	}
}
