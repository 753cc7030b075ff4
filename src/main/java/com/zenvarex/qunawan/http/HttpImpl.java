/*
 * Turns blocking HTTP replies from HttpClient into the app's value objects, reading fields through
 * Parser and sending outcomes to the caller's Handler instead of throwing for expected failures.
 * Message codes used here are what=0 for the "network_error" marker, what=9 carrying server
 * failure text through showFaildMessage, and what=76 after a download file has been rewritten.
 * Several list fetches save the raw reply as "cache.txt" in a per-feature directory and, when they
 * would return null, rebuild the list from that file through a matching cache method. The POI view
 * history and the downloaded POI, 旅游圈 and coupon lists each live in a per-user "<uid>.txt" file
 * holding one JSON array. Their merge-and-rewrite steps run on new threads, so callers get their
 * result before the file changes. All request methods block, so they must be called off the UI
 * thread, with a Handler whose looper can take the messages.
 */
package com.zenvarex.qunawan.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.DateTime;
import com.zenvarex.qunawan.util.FileUtil;
import com.zenvarex.qunawan.util.Parser;
import com.zenvarex.qunawan.vo.AddressVO;
import com.zenvarex.qunawan.vo.AppVO;
import com.zenvarex.qunawan.vo.AreaVO;
import com.zenvarex.qunawan.vo.Audio;
import com.zenvarex.qunawan.vo.BlogCommentVO;
import com.zenvarex.qunawan.vo.BlogVO;
import com.zenvarex.qunawan.vo.BookVO;
import com.zenvarex.qunawan.vo.CatalogVO;
import com.zenvarex.qunawan.vo.CityDetailVO;
import com.zenvarex.qunawan.vo.CityFoodVO;
import com.zenvarex.qunawan.vo.CityTravelGuidVO;
import com.zenvarex.qunawan.vo.CityVO;
import com.zenvarex.qunawan.vo.CouponDetailVO;
import com.zenvarex.qunawan.vo.CouponFilterVO;
import com.zenvarex.qunawan.vo.DatePricesVO;
import com.zenvarex.qunawan.vo.ExtVO;
import com.zenvarex.qunawan.vo.FilterVO;
import com.zenvarex.qunawan.vo.GoogleAddrVO;
import com.zenvarex.qunawan.vo.HotDataVO;
import com.zenvarex.qunawan.vo.ImpressVO;
import com.zenvarex.qunawan.vo.LYQDownloadVO;
import com.zenvarex.qunawan.vo.LineVO;
import com.zenvarex.qunawan.vo.LyqDetailVO;
import com.zenvarex.qunawan.vo.MeiJingVO;
import com.zenvarex.qunawan.vo.ObjectVO;
import com.zenvarex.qunawan.vo.POIDownloadVO;
import com.zenvarex.qunawan.vo.PicVO;
import com.zenvarex.qunawan.vo.Pictrue;
import com.zenvarex.qunawan.vo.PlayVO;
import com.zenvarex.qunawan.vo.PoiDetailVO;
import com.zenvarex.qunawan.vo.PoiVO;
import com.zenvarex.qunawan.vo.PtagVO;
import com.zenvarex.qunawan.vo.RoomDetailVO;
import com.zenvarex.qunawan.vo.ShengFenVO;
import com.zenvarex.qunawan.vo.SpecialVO;
import com.zenvarex.qunawan.vo.ThemeVO;
import com.zenvarex.qunawan.vo.TicketDetailVO;
import com.zenvarex.qunawan.vo.TicketVO;
import com.zenvarex.qunawan.vo.UserVO;
import com.zenvarex.qunawan.vo.Video;
import com.zenvarex.qunawan.vo.WeiboVO;
import com.zenvarex.qunawan.vo.YouJiDetailVO;
import com.zenvarex.qunawan.vo.YouJiVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each method fetches url through HttpClient.httpRequest with headParam, checks the top-level
 * success flag and maps data into value objects. Network errors and failure replies go to the
 * given Handler instead of being thrown, but JSONException from malformed items still propagates.
 *
 * Fetches special, mood, meijing, coupon and user data over HTTP. Several of
 * the list requests fall back to cached files when the request yields no data.
 *
 * Maps responses into value objects. Every request method follows one contract: a "network_error"
 * body sends a Message with what = 0 to the handler and returns null. A reply with success false
 * passes its data field to showFaildMessage and returns null (getNewVersion returns "" instead).
 *
 * Every public method here follows one pattern. It sends the request and treats the literal reply
 * "network_error" as a network failure, reported to the handler as what = 0. Otherwise it reads
 * the "success", "data" and, in most methods, "count" fields of the envelope.
 *
 * Each request method follows one pattern. It posts message 0 on the "network_error" reply and
 * returns null. Otherwise it expects a JSON object with "success" and "data". When success is
 * false it passes data to showFaildMessage and returns null.
 *
 * Reads and writes the downloaded POI, 旅游圈 and coupon lists. Each kind is stored as one JSON array
 * in a file named "<uid>.txt" under its own download directory, so every user has a separate file
 * per kind.
 *
 * Fetches travel data as JSON envelopes with "success", "data" and "count" fields, turns them into
 * value objects, and reports failures through the caller's Handler. Methods return null when
 * nothing could be parsed, so callers have to check for null.
 *
 * Requests list and detail data from the server and parses the JSON replies
 * into value objects.
 *
 * Every method here follows the same pattern. It makes one blocking request, posts what=0 to the
 * handler when HttpClient reports "network_error", and otherwise reads an envelope with success,
 * data and sometimes count. A null return can mean a network error, a server failure, or data of
 * the wrong shape, so callers must rely on handler messages to tell these apart.
 */
public class HttpImpl {

    /**
     * Log tag for the methods near the top of the class. Later methods pass the literal "HttpImpl"
     * instead, so changing this value does not change their log lines.
     */
    private static final String TAG = "HttpImpl";

    // Passes a non-blank server failure text to the handler as message 9.
    private void showFaildMessage(Handler mHandler, String data) {
        // data is trimmed before the emptiness check, so callers must pass a non-null string. Text
        // that is only whitespace sends no message, and the caller then sees just the null or
        // false return with no explanation.
        if (!CString.isNullOrEmpty(data.trim())) {
            // The Message carries the untrimmed text in obj under what=9. The receiving Handler
            // decides how to show it, because this class only posts it.
            Message msg = new Message();
            msg.what = 9;
            msg.obj = data;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Logs in and builds a UserVO. The token is read from data.token, and the profile fields from
     * the data.user object beside it. Returns null after a network error (what=0 posted) or a
     * failure reply (its data text goes to showFaildMessage).
     */
    public UserVO loginVerify(Handler mHandler, String urlString, HashMap<String, String> params)
            throws IOException, JSONException, NullPointerException {
        UserVO mUserVO = null;
        Log.d(TAG, "loginVerify>>>>>>>>>>>>>>>>>>>" + urlString + " params:" + params);
        String jsonStr = HttpClient.httpRequest(urlString, params);
        // HttpClient reports a failed connection by returning this exact marker string rather than
        // throwing. The marker is therefore compared before any JSON parsing, and every other body
        // is treated as a server reply.
        if (jsonStr.equals("network_error")) {
            Message msg = new Message();
            msg.what = 0;
            mHandler.sendMessage(msg);
        } else {
            // A body that is not a JSON object makes new JSONObject throw JSONException, which
            // reaches the caller. Methods that use Parser.asJSONObject instead guard the result
            // with a null or empty check.
            JSONObject jsonObj = new JSONObject(jsonStr);
            boolean sucState = Parser.getBoolean("success", jsonObj);
            String data = Parser.getRawString("data", jsonObj);

            if (sucState) {
                mUserVO = new UserVO();
                // jsonObj is reassigned level by level: first the envelope, then data, then
                // data.user. Each group of reads uses only the level assigned just before it, so
                // moving a getter across these assignments would read the wrong object.
                jsonObj = Parser.asJSONObject(data);
                mUserVO.setTokenKey(Parser.getRawString("token", jsonObj));

                jsonObj = Parser.asJSONObject(Parser.getRawString("user", jsonObj));
                mUserVO.setAvatar(Parser.getRawString("avatar", jsonObj));
                mUserVO.setSex(Parser.getInt("sex", jsonObj));
                mUserVO.setUid(Parser.getRawString("uid", jsonObj));
                mUserVO.setUsername(Parser.getRawString("username", jsonObj));
                mUserVO.setNickname(Parser.getRawString("nickname", jsonObj));
                // loginState copies the success flag. A returned UserVO exists only on success, so
                // this value is true on every object this method returns.
                mUserVO.setLoginState(sucState);
                mUserVO.setDescription(Parser.getRawString("description", jsonObj));
            } else {
                showFaildMessage(mHandler, data);
            }
        }
        return mUserVO;
    }

    /**
     * Requests a token without a user login. Unlike loginVerify, a failure reply is not reported:
     * the method returns null quietly, and the only Handler message it can send is what=0 for a
     * network error.
     */
    public String getUnLonginToken(Handler mHandler, String urlString, HashMap<String, String> params)
            throws IOException, JSONException, NullPointerException {
        Log.d(TAG, "getUnLonginToken>>>>>>>>>>>>>>>>>>>>>>>>>>" + urlString + " params:" + params);
        String jsonStr = HttpClient.httpRequest(urlString, params);
        if (jsonStr.equals("network_error")) {
            Message msg = new Message();
            msg.what = 0;
            mHandler.sendMessage(msg);
        } else {
            JSONObject jsonObj = new JSONObject(jsonStr);
            boolean sucState = Parser.getBoolean("success", jsonObj);
            if (sucState) {
                String data = Parser.getRawString("data", jsonObj);
                jsonObj = Parser.asJSONObject(data);
                String token = Parser.getRawString("token", jsonObj);
                // The token is taken from data.token, the same place loginVerify reads it.
                return token;
            }
        }
        return null;
    }

    /**
     * Reads an address lookup reply with a "status" string and a "results" array instead of the
     * success envelope. A network error returns null without any Handler message, which differs
     * from the other request methods in this class.
     */
    public GoogleAddrVO getGoogleData(Handler mHandler, String urlString, HashMap<String, String> params)
            throws IOException, JSONException, NullPointerException {
        GoogleAddrVO mGoogleAddrVO = null;

        // Each part starts as an empty string, so a component missing from the reply comes back as
        // "" rather than null. address is only ever set from this initial value, so it stays "" in
        // the returned object.
        String address = "", subCity = "", city = "", route = "", streeNumber = "";
        Log.d(TAG, "getGoogleData>>>>" + urlString + " params:" + params);
        String content = HttpClient.httpRequest(urlString, params);
        if (!content.equals("network_error")) {
            JSONObject jsonObj = Parser.asJSONObject(content);
            String status = Parser.getRawString("status", jsonObj);
            // Only status "OK" creates the VO. Any other status returns null and sends nothing to
            // the Handler, so callers cannot tell it apart from a network error.
            if (status.equals("OK")) {
                mGoogleAddrVO = new GoogleAddrVO();
                String results = Parser.getRawString("results", jsonObj);
                // An "OK" reply with an empty results array still returns a VO whose parts are all
                // "".
                if (results != null && !"[]".equals(results)) {
                    JSONArray array = new JSONArray(results);
                    // Every result and every component is scanned, and a later match overwrites an
                    // earlier one. Example: with two results that both contain a locality
                    // component, city ends up as the second one's long_name.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject _jsonObj = array.getJSONObject(i);
                        content = Parser.getRawString("address_components", _jsonObj);
                        if (!CString.isNullOrEmpty(content)) {
                            JSONArray components = Parser.asJSONArray(content);
                            if (components != null) {
                                for (int j = 0; j < components.length(); j++) {
                                    _jsonObj = components.getJSONObject(j);
                                    // types is read as text with getString and parsed again as an
                                    // array. A component can list several types, and each type
                                    // that matches one of the four names below sets its field from
                                    // the same long_name.
                                    String types = _jsonObj.getString("types");
                                    JSONArray typeObj = Parser.asJSONArray(types);
                                    for (int k = 0; k < typeObj.length(); k++) {
                                        // Example: a component with types ["sublocality",
                                        // "political"] sets only subCity, because "political"
                                        // matches none of the four names.
                                        if (typeObj.get(k).toString().equals("locality")) {
                                            city = Parser.getRawString("long_name", _jsonObj);
                                        } else if (typeObj.get(k).toString().equals("sublocality")) {
                                            subCity = Parser.getRawString("long_name", _jsonObj);
                                        } else if (typeObj.get(k).toString().equals("route")) {
                                            route = Parser.getRawString("long_name", _jsonObj);
                                        } else if (typeObj.get(k).toString().equals("street_number")) {
                                            streeNumber = Parser.getRawString("long_name", _jsonObj);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                mGoogleAddrVO.setAddress(address);
                mGoogleAddrVO.setCity(city);
                mGoogleAddrVO.setSubCity(subCity);
                mGoogleAddrVO.setRoute(route);
                mGoogleAddrVO.setStreeNumber(streeNumber);
            }

        }
        return mGoogleAddrVO;
    }

    /**
     * Loads a page of POIs together with the city and feature filter lists. The two filter lists
     * are parsed once, and the same list objects are attached to every PoiVO, so a change to one
     * item's filter list shows in all items of the page.
     */
    public ArrayList<PoiVO> getPOIList(Handler mHandler, String urlString, HashMap<String, String> params)
            throws IOException, JSONException, NullPointerException {
        Log.d(TAG, "getPOI>>>>>>>>>>>>>>>>>>>>" + urlString + " params:" + params);
        String content = HttpClient.httpRequest(urlString, params);
        if (content.equals("network_error")) {
            Message msg = new Message();
            msg.what = 0;
            mHandler.sendMessage(msg);
        } else {
            JSONObject jsonObj = Parser.asJSONObject(content);
            // A body that does not parse to a non-empty object returns null with no Handler
            // message, so the caller sees the same result as after a failure reply.
            if (CString.isNullOrEmpty(jsonObj)) {
                return null;
            }
            boolean sucState = Parser.getBoolean("success", jsonObj);
            String data = Parser.getRawString("data", jsonObj);
            // count is the envelope's total and is copied onto every item. It is not the number of
            // items on this page. Example: a reply with count 57 and 10 items gives ten PoiVOs
            // that each report 57.
            int count = Parser.getInt("count", jsonObj);
            if (sucState) {
                String strfilter = Parser.getRawString("filter", jsonObj);
                JSONObject objfilter = Parser.asJSONObject(strfilter);
                ArrayList<ObjectVO> citylist = new ArrayList<ObjectVO>();
                ArrayList<ObjectVO> featurelist = new ArrayList<ObjectVO>();
                // A missing or non-object filter leaves citylist and featurelist empty rather than
                // null, so every item still gets two non-null lists.
                if (objfilter != null) {
                    String strcity = Parser.getRawString("city", objfilter);
                    JSONArray cityArray = Parser.asJSONArray(strcity);
                    if (cityArray != null) {
                        for (int i = 0; i < cityArray.length(); i++) {
                            // jsonObj is reused for each filter entry. It no longer holds the
                            // envelope after these loops, which is why success, data and count
                            // were all read before this point.
                            jsonObj = cityArray.getJSONObject(i);
                            ObjectVO vo = new ObjectVO();
                            vo.setId(Parser.getInt("id", jsonObj));
                            vo.setName(Parser.getRawString("name", jsonObj));
                            citylist.add(vo);
                        }
                    }
                    String strfeature = Parser.getRawString("feature", objfilter);
                    JSONArray featureArray = Parser.asJSONArray(strfeature);
                    if (featureArray != null) {
                        for (int i = 0; i < featureArray.length(); i++) {
                            jsonObj = featureArray.getJSONObject(i);
                            ObjectVO vo = new ObjectVO();
                            vo.setId(Parser.getInt("id", jsonObj));
                            vo.setName(Parser.getRawString("name", jsonObj));
                            featurelist.add(vo);
                        }
                    }
                }

                ArrayList<PoiVO> list = new ArrayList<PoiVO>();
                // On success, data that is not an array gives an empty list rather than null, so
                // callers must check the size as well as the null return.
                JSONArray array = Parser.asJSONArray(data);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        jsonObj = array.getJSONObject(i);
                        PoiVO vo = new PoiVO();
                        vo.setCount(count);
                        vo.setCitys(citylist);
                        vo.setFeatures(featurelist);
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
                        // A fresh tag list is made per item. setTags is called only when ptags
                        // parses as an array, so items without tags never have the setter called.
                        ArrayList<ObjectVO> tagList = new ArrayList<ObjectVO>();
                        String strTag = Parser.getRawString("ptags", jsonObj);
                        JSONArray tags = Parser.asJSONArray(strTag);
                        if (tags != null) {
                            for (int y = 0; y < tags.length(); y++) {
                                // jsonObj now moves to each tag entry. This is safe only because
                                // every field of the POI item was read above; a field read added
                                // after this loop would come from the last tag instead of the
                                // item.
                                jsonObj = tags.getJSONObject(y);
                                ObjectVO tagvo = new ObjectVO();
                                tagvo.setId(Parser.getInt("id", jsonObj));
                                tagvo.setName(Parser.getRawString("name", jsonObj));
                                tagList.add(tagvo);
                            }
                            vo.setTags(tagList);
                        }
                        list.add(vo);
                    }
                }
                return list;
            } else {
                showFaildMessage(mHandler, data);
            }
        }
        return null;
    }

    /**
     * Fetches one POI detail, fills it through setPoiDetail with the current time as seetime, and
     * records it in the user's view history. uid is taken from params before the request, so
     * params must not be null.
     */
    public PoiDetailVO getPoiDetail(Handler mHandler, String urlString, HashMap<String, String> params)
            throws IOException, JSONException, NullPointerException {

        PoiDetailVO vo = null;
        String uid = params.get("uid");

        Log.d(TAG, "getPoiDetail>>>>>>>>>>>>>>>>>>>" + urlString + " params:" + params);
        String content = HttpClient.httpRequest(urlString, params);
        if (content.equals("network_error")) {
            Message msg = new Message();
            msg.what = 0;
            mHandler.sendMessage(msg);
        } else {
            JSONObject jsonObj = new JSONObject(content);
            boolean sucState = Parser.getBoolean("success", jsonObj);
            String data = Parser.getRawString("data", jsonObj);
            if (sucState) {
                // Only data that parses as an object builds a VO. Any other shape returns null
                // without a Handler message and without touching the history.
                jsonObj = Parser.asJSONObject(data);
                if (jsonObj != null) {
                    vo = new PoiDetailVO();
                    setPoiDetail(vo, jsonObj, false);
                    // The history update starts on its own thread and is not awaited. The VO can
                    // therefore reach the caller before the history file has changed, and a failed
                    // save is never reported back.
                    saveToHistory(vo, uid);
                }
            } else {
                showFaildMessage(mHandler, data);
            }
        }
        return vo;
    }

    /**
     * Reads the user's view history from KEY_HISTORY_PATH/<uid>.txt. Returns null when the file is
     * missing, empty or not a JSON array, and an empty list when the file holds "[]".
     */
    public ArrayList<PoiDetailVO> getHistoryPoiList(String uid)
            throws IOException, JSONException, NullPointerException {
        String content = "";
        String fileName = uid + ".txt";

        // The existence check comes first, so a user with no history file gets null without trying
        // to read it.
        if (FileUtil.isFileExist(Constants.KEY_HISTORY_PATH + fileName)) {
            Log.d(TAG, "getHistoryPoiList readFileFromJson>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            content = FileUtil.readFileFromJson(Constants.KEY_HISTORY_PATH, fileName);
        }

        ArrayList<PoiDetailVO> list = null;
        if (!CString.isNullOrEmpty(content)) {
            JSONArray array = Parser.asJSONArray(content);
            if (array != null) {
                list = new ArrayList<PoiDetailVO>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObj = array.getJSONObject(i);
                    PoiDetailVO vo = new PoiDetailVO();
                    // isHistory true keeps the stored seetime instead of stamping the current
                    // time. This lets each entry show when it was last viewed rather than when the
                    // history was loaded.
                    setPoiDetail(vo, jsonObj, true);
                    list.add(vo);
                }
            }
        }
        return list;
    }

    /**
     * Static, so saves from every HttpImpl instance queue on the same object. Only saveToHistory
     * takes it; getHistoryPoiList called directly by a caller does not wait for it.
     */
    private static final Object HISTORY_LOCK = new Object();

    private void saveToHistory(final PoiDetailVO vo, final String uid) throws IOException, JSONException,
            NullPointerException {
        // The read, merge and rewrite of the history file run on a new thread, so getPoiDetail
        // returns without waiting for the write. Overlapping calls take turns on a shared lock, so
        // no update is lost.
        Runnable r = new Runnable() {
            public void run() {
                synchronized (HISTORY_LOCK) {
                try {
                    Log.d(TAG, "saveToHistory>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

                    boolean exist = false;
                    String fileName = uid + ".txt";
                    // The history is read inside the lock. Each save therefore starts from the
                    // file the previous save wrote, instead of from a copy read before that save
                    // finished.
                    ArrayList<PoiDetailVO> list = getHistoryPoiList(uid);
                    if (list == null) {
                        list = new ArrayList<PoiDetailVO>();
                    }
                    for (int i = 0; i < list.size(); i++) {
                        PoiDetailVO _vo = list.get(i);
                        // Entries are matched by lid. A match only refreshes its seetime and keeps
                        // its position, and the other fields of the new vo are dropped. Example:
                        // history [A(lid 5), B(lid 7)] plus a view of lid 7 stays A, B, with B's
                        // time updated.
                        if (_vo.getLid() == vo.getLid()) {
                            _vo.setSeetime(DateTime.getTimeString());
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) {
                        // A lid not yet in the list is inserted at index 0, so the list is ordered
                        // by first view, newest first.
                        list.add(0, vo);
                    }
                    // When the stored list held 40 entries, adding one gives 41, and removing
                    // index 40 drops the oldest entry, so the file stays at 40. Raising the limit
                    // means changing both numbers together.
                    if (list.size() > 40) {
                        list.remove(40);
                    }
                    // Parser.PoiToJSONObject serializes the whole list, and the file is rewritten
                    // in full each time, replacing the previous array.
                    JSONArray array = Parser.PoiToJSONObject(list);
                    String content = array.toString();
                    FileUtil.writeFileUseWriter(Constants.KEY_HISTORY_PATH, fileName, content);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                }
            }
        };
        new Thread(r).start();
    }

    private static final String KEY_DESC = "desc";
    private static final String KEY_PIC = "picture";
    private static final String KEY_VIDEO = "video";
    private static final String KEY_AUDIO = "audio";
    private static final String KEY_FORMAT = "format";
    private static final String KEY_URL = "url";
    private static final String KEY_TYPE = "type";
    private static final String KEY_ICON = "icon";
    private static final String KEY_INTERNAL = "internal";

    /**
     * Fills vo from one POI detail object. It is shared by fresh detail replies, the history file
     * and downloaded POIs, so a key change here affects all three. Each sub-list is set only when
     * its field holds a parseable array, except play.
     */
    private void setPoiDetail(PoiDetailVO vo, JSONObject jsonObj, boolean isHistory)
            throws IOException, JSONException {
        vo.setAvatar(Parser.getRawString(PoiDetailVO.KEY_AVATAR, jsonObj));
        vo.setCode(Parser.getRawString(PoiDetailVO.KEY_CODE, jsonObj));
        vo.setLid(Parser.getInt(PoiDetailVO.KEY_LID, jsonObj));
        vo.setName(Parser.getRawString("name", jsonObj));
        vo.setQq(Parser.getRawString("qq", jsonObj));
        vo.setType(Parser.getRawString("type", jsonObj));
        vo.setShortdesc(Parser.getRawString("shortdesc", jsonObj));
        vo.setDescription(Parser.getRawString("description", jsonObj));
        vo.setLat(Parser.getDouble("lat", jsonObj));
        vo.setLng(Parser.getDouble("lng", jsonObj));
        vo.setTelephone(Parser.getRawString("telephone", jsonObj));
        vo.setMobile(Parser.getRawString(PoiDetailVO.KEY_MOBILE, jsonObj));
        vo.setOpentime(Parser.getRawString(PoiDetailVO.KEY_OPENTIME, jsonObj));
        vo.setPrice(Parser.getDouble(PoiDetailVO.KEY_PRICE, jsonObj));
        vo.setTraffic(Parser.getRawString(PoiDetailVO.KEY_TRAFFIC, jsonObj));
        vo.setAddress(Parser.getRawString(PoiDetailVO.KEY_ADDRESS, jsonObj));
        vo.setStar(Parser.getDouble(PoiDetailVO.KEY_STAR, jsonObj));
        vo.setIsgone(Parser.getInt(PoiDetailVO.KEY_ISGONE, jsonObj));
        vo.setIswant(Parser.getInt(PoiDetailVO.KEY_ISWANT, jsonObj));
        vo.setIsdianping(Parser.getInt(PoiDetailVO.KEY_ISDIANPING, jsonObj));
        vo.setIshot(Parser.getInt(PoiDetailVO.KEY_ISHOT, jsonObj));
        vo.setIsyouhui(Parser.getInt(PoiDetailVO.KEY_ISYOUHUI, jsonObj));
        vo.setYouhuiimg(Parser.getRawString(PoiDetailVO.KEY_YOUHUIIMG, jsonObj));
        vo.setFeatureid(Parser.getInt("featureid", jsonObj));
        vo.setCityname(Parser.getRawString(PoiDetailVO.KEY_CITYNAME, jsonObj));
        vo.setDefaulttag(Parser.getRawString("defaulttag", jsonObj));
        vo.setIsbook(Parser.getRawString("isbook", jsonObj));
        // true keeps the stored seetime, and false stamps DateTime.getTimeString. getPoiDetail,
        // downloadPOI and getDownloadPoiList pass false, so those entries carry the time they were
        // parsed.
        if (isHistory) {
            vo.setSeetime(Parser.getRawString("seetime", jsonObj));
        } else {
            vo.setSeetime(DateTime.getTimeString());
        }

        // ptagList is built fresh but set on vo only when ptags parses as an array. Otherwise
        // setPtagList is never called.
        ArrayList<PtagVO> ptagList = new ArrayList<PtagVO>();
        String strptag = Parser.getRawString(PoiDetailVO.KEY_PTAGS, jsonObj);
        if (!CString.isNullOrEmpty(strptag)) {
            JSONArray ptagarray = Parser.asJSONArray(strptag);
            if (ptagarray != null) {
                for (int i = 0; i < ptagarray.length(); i++) {
                    JSONObject ptagjsonObj = ptagarray.getJSONObject(i);
                    PtagVO ptagvo = new PtagVO();
                    ptagvo.setId(Parser.getInt("id", ptagjsonObj));
                    ptagvo.setName(Parser.getRawString("name", ptagjsonObj));
                    ptagList.add(ptagvo);
                }
                vo.setPtagList(ptagList);
            }
        }

        ArrayList<ExtVO> extList = new ArrayList<ExtVO>();
        String strext = Parser.getRawString(PoiDetailVO.KEY_EXT, jsonObj);
        if (!CString.isNullOrEmpty(strext)) {
            JSONArray extarray = Parser.asJSONArray(strext);
            if (extarray != null) {
                for (int i = 0; i < extarray.length(); i++) {
                    JSONObject extjsonObj = extarray.getJSONObject(i);
                    ExtVO extvo = new ExtVO();
                    extvo.setId(Parser.getInt("id", extjsonObj));
                    extvo.setName(Parser.getRawString("name", extjsonObj));
                    // content is trimmed, and an ext entry whose content is blank is left out.
                    // Example: three ext entries where one has content "   " give an extList of
                    // two.
                    String content = Parser.getRawString("content", extjsonObj).trim();
                    if (content.length() > 0) {
                        extvo.setContent(content);
                        extList.add(extvo);
                    }
                }
                // extList is set whenever ext parses as an array, even if every entry was dropped,
                // which gives an empty list rather than no list.
                vo.setExtList(extList);
            }
        }

        ArrayList<PicVO> picList = new ArrayList<PicVO>();
        String strpic = Parser.getRawString(PoiDetailVO.KEY_PIC, jsonObj);
        if (!CString.isNullOrEmpty(strpic)) {
            JSONArray picarray = Parser.asJSONArray(strpic);
            if (picarray != null) {
                for (int i = 0; i < picarray.length(); i++) {
                    JSONObject picjsonObj = picarray.getJSONObject(i);
                    PicVO picvo = new PicVO();
                    picvo.setId(Parser.getInt("id", picjsonObj));
                    picvo.setUrl(Parser.getRawString("url", picjsonObj));
                    picvo.setDescription(Parser.getRawString("description", picjsonObj));
                    picList.add(picvo);
                }
                vo.setPicList(picList);
            }
        }

        ArrayList<ImpressVO> impressList = new ArrayList<ImpressVO>();
        String strimpress = Parser.getRawString(PoiDetailVO.KEY_IMPRESS, jsonObj);
        if (!CString.isNullOrEmpty(strimpress)) {
            JSONArray impressarray = Parser.asJSONArray(strimpress);
            if (impressarray != null) {
                for (int i = 0; i < impressarray.length(); i++) {
                    JSONObject impressjsonObj = impressarray.getJSONObject(i);
                    ImpressVO impressvo = new ImpressVO();
                    impressvo.setId(Parser.getInt("id", impressjsonObj));
                    impressvo.setUrl(Parser.getRawString("url", impressjsonObj));
                    impressvo.setDescription(Parser.getRawString("description", impressjsonObj));
                    impressvo.setName(Parser.getRawString("name", impressjsonObj));
                    impressList.add(impressvo);
                }
                vo.setImpressList(impressList);
            }
        }

        ArrayList<PlayVO> playList = new ArrayList<PlayVO>();
        String strplay = Parser.getRawString(PoiDetailVO.KEY_PLAY, jsonObj);
        if (!CString.isNullOrEmpty(strplay)) {
            JSONArray playarray = Parser.asJSONArray(strplay);
            if (playarray != null) {
                for (int i = 0; i < playarray.length(); i++) {
                    JSONObject playjsonObj = playarray.getJSONObject(i);
                    PlayVO playvo = new PlayVO();
                    playvo.setId(Parser.getInt("id", playjsonObj));
                    playvo.setName(Parser.getRawString("name", playjsonObj));
                    playList.add(playvo);
                }
            }
            // Unlike the other sub-lists, playList is set whenever the play text is non-empty. A
            // play value that is not an array therefore still yields an empty list.
            vo.setPlayList(playList);
        }
    }

	/**
	 * Loads a city list. list stays null after a network error, a body that does not parse, or a
	 * failure reply. On success it is an empty list when data is not an array.
	 */
	public ArrayList<CityVO> getCityCiceroneList(Handler handler, String url, HashMap<String,String> headParam) throws IOException,JSONException,NullPointerException {
		ArrayList<CityVO> list=null;
		Log.d("HttpImpl", "getCityCiceroneList>>>>>>>>>>>>>>>>>>>>"+url+" params:"+headParam);
		String json=HttpClient.httpRequest(url, headParam);
		if(json.equals("network_error")){
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}else{
			JSONObject jsonObj = Parser.asJSONObject(json);
			// An empty or unparseable body skips everything and returns null without a Handler
			// message.
			if(!CString.isNullOrEmpty(jsonObj)){
				boolean success = Parser.getBoolean("success", jsonObj);
				String data = Parser.getRawString("data",jsonObj);
				int count = Parser.getInt("count",jsonObj);
				if(success){
					list=new ArrayList<CityVO>();
					JSONArray array = Parser.asJSONArray(data);
					// The for loop is the only statement under this if, so data that is not an
					// array goes straight to returning the empty list.
					if(array!=null)
						for (int i = 0; i < array.length(); i++) {
							jsonObj = array.getJSONObject(i);
							CityVO vo=new CityVO();
							vo.setCount(count);//总记录数
							vo.setAvatar(Parser.getRawString(CityVO.KEY_AVATAR,jsonObj));           
							vo.setId(Parser.getInt(CityVO.KEY_ID, jsonObj));            
							vo.setName(Parser.getRawString(CityVO.KEY_NAME,jsonObj)); 
							vo.setLid(Parser.getInt(CityVO.KEY_LID,jsonObj));              
							vo.setLname(Parser.getRawString(CityVO.KEY_LNAME,jsonObj));             
							vo.setLat(Parser.getDouble(CityVO.KEY_LAT,jsonObj));               
							vo.setLng(Parser.getDouble(CityVO.KEY_LNG,jsonObj));                                                  
							vo.setSingincount(Parser.getInt(CityVO.KEY_SINGIN_COUNT,jsonObj));
							vo.setSeq(Parser.getRawString(CityVO.KEY_SEQ,jsonObj));
							vo.setHasdetail(Parser.getInt(CityVO.KEY_HASDETAIL, jsonObj));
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
	 * Loads themes for nearby types. The image comes from "ico", while getThemeList reads "img",
	 * and only this method reads featureids.
	 */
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
	
	/**
	 * Same flow as getNearTypeList, but the image key is "img" and featureids is not read, so
	 * these ThemeVOs keep no feature ids.
	 */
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
	
	/**
	 * Parses check-in entries. Each one carries its poster's nickname and only the first picture
	 * url from extdatas.
	 */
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
							// extdatas is a nested object with a picture array. An entry with no
							// extdatas, a non-array picture field, or an empty array gets no
							// setPicUrl call.
							JSONObject picObj = Parser.asJSONObject(strExtdatas);
							if(picObj!=null){
								String strPicture = Parser.getRawString("picture",picObj);
								JSONArray picarray=Parser.asJSONArray(strPicture);
								// Only index 0 is read. Example: an entry with three pictures
								// yields just the first one's url.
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
	
	/**
	 * Same flow as getSignInList but for the user's own check-ins. The avatar comes from
	 * "poiavatar" and the place name from "lname", where getSignInList reads "avatar" and
	 * "nickname".
	 */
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
	
	/**
	 * Parses a comment list. star uses PoiDetailVO.KEY_STAR, the same key setPoiDetail reads for
	 * the rating, so both places stay on one field name.
	 */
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
	 * Builds a profile UserVO from data. Counters such as funs, messages and youhuicount are read
	 * as ints, while subscribes stays as raw text.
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
			// The envelope is parsed with new JSONObject, so a body that is not an object throws
			// JSONException instead of returning null.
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
				vo.setEvent(Parser.getInt("event", jsonObj));
				vo.setBlog(Parser.getInt("blog", jsonObj));
				vo.setPicture(Parser.getInt("picture", jsonObj));
				vo.setCheckin(Parser.getInt("checkin", jsonObj));
				vo.setPoi(Parser.getInt("poi", jsonObj));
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
	 * For requests whose only outcome is success or failure. Returns true only when success is
	 * true. Network errors, unparseable bodies and failure replies all return false, and only the
	 * first and last of these send a message.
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
					// The data field is ignored on success; nothing from the reply besides the
					// flag reaches the caller.
					result = true;
				} else {
					showFaildMessage(handler, data);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Parses the gone/want POI lists with their tags. The items match getPOIList entries but have
	 * no filters, coordinates or flags, and they carry a dateline.
	 */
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
							// taglist is set only when ptags is an array. jsonObj then moves to
							// the tags, so all item fields must be read before this point.
							ArrayList<ObjectVO> taglist=new ArrayList<ObjectVO>();
							//ptags
							String strTag = Parser.getRawString("ptags",jsonObj);
							JSONArray tags=Parser.asJSONArray(strTag);
							if(tags!=null){
								for(int y=0;y<tags.length();y++){
									jsonObj = tags.getJSONObject(y);
									ObjectVO tagvo = new ObjectVO();
									tagvo.setId(Parser.getInt("id",jsonObj));
									tagvo.setName(Parser.getRawString("name",jsonObj));
									taglist.add(tagvo);
								}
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
	
	/**
	 * Loads album pictures. minid and picseq come from the envelope, not from the items, and are
	 * copied onto every PicVO so they can be read from any element.
	 */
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
				// These two values are read before success is checked. On a failure reply they are
				// simply not used.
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

	/**
	 * Loads the special list and its tag list. On success with an array, and when the request had
	 * tagid "0", the raw reply is saved as the special cache. If the result is still null at the
	 * end, getSpecialCache supplies it.
	 */
	public ArrayList<SpecialVO> getSpecialContent(Handler handler,
			String urlstring, HashMap<String, String> params) throws IOException,JSONException,
			NullPointerException {
		Log.d("HttpImpl", "getSpecialContent>>>>>>>>>>>>>>>>>>>>" + urlstring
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
		// Setting list to null here only lets control reach the cache fallback at the end of the
		// method.
		if (CString.isNullOrEmpty(jsonObj)) {
			list = null;
		} else {
			boolean sucState = Parser.getBoolean("success", jsonObj);
			String data = Parser.getRawString("data", jsonObj);
			int count=Parser.getInt("count", jsonObj);
			// Tags are read from the envelope before success is checked, so they are parsed even
			// from a failure reply. Every SpecialVO then shares this one tag list object.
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
			if (sucState) {
				JSONArray array = Parser.asJSONArray(data);
				if (array != null) {
					// only the unfiltered list (tagid 0) is cached
					for (Iterator<String> iterator = params.keySet().iterator(); iterator
							.hasNext();) {
						String key = iterator.next();
						// Keys are compared ignoring case, so "TagId" matches, but the value must
						// equal "0" exactly. A request without a tagid key never writes the cache.
						if (key.equalsIgnoreCase("tagid")) {
							if (params.get(key).equals("0")) {

								// The whole reply is saved, envelope included. getSpecialCache can
								// then read success, data, count and the tag list from it exactly
								// as this method reads them.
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
		
		// Any null outcome falls back to the cache: network error, unparseable body, failure reply
		// or non-array data. After a network error the Handler has already received what=0, even
		// if the cache then supplies a list.
		if(list==null){
			list=getSpecialCache(handler);
		}
		return list;
	}
	/**
	 * Loads a further page of specials. Unlike getSpecialContent it reads no tags, neither writes
	 * nor reads the cache, and returns an empty list on success when data is not an array.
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
				// The list is created before the array check, so a success reply always returns a
				// non-null list from here.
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
	/**
	 * Rebuilds the special list from KEY_SPECIAL_PATH/cache.txt, the file getSpecialContent
	 * writes. The network_error branch is taken only if the file's text is that exact marker.
	 */
	public ArrayList<SpecialVO> getSpecialCache(Handler handler)
			throws IOException, JSONException,
			NullPointerException {
		Log.d("HttpImpl", "getSpecialContent cache>>>>>>>>>>>>>>>>>>>>");
		ArrayList<SpecialVO> list = null;
		JSONObject jsonObj;
		String content = FileUtil.readFileFromJson(
				Constants.KEY_SPECIAL_PATH, "cache.txt");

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
			int count=Parser.getInt("count", jsonObj);
			if (sucState) {
				
				String strTag=Parser.getRawString(SpecialVO.KEY_TAGLIST, jsonObj);
				// a cache without a tag list is outdated and gets dropped
				if (CString.isNullOrEmpty(strTag)) {
					// Deleting the file makes the next cache read find nothing, until
					// getSpecialContent saves a reply that has a tag list again.
					FileUtil.deleteFile(Constants.KEY_SPECIAL_PATH
							+ "cache.txt");
				
					return null;
				}
				// As in getSpecialContent, all SpecialVOs rebuilt from the cache share one tag
				// list object.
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
				// A cached failure envelope is reported through the same path as a live failure
				// reply.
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

		// Loads mood id/name pairs. On success with an array the raw reply is saved under
		// KEY_MOOD_PATH before parsing, and getMoodCache is used whenever the list ends up null.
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
					// The cache is written before the items are parsed. A reply whose items throw
					// during parsing is therefore already saved, and a later read of that cache
					// meets the same items.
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
		// This fallback also runs after a network error, so the caller can receive cached moods
		// together with what=0.
		if(list==null){
			list=getMoodCache(handler);
		}
		return list;
	}

	/**
	 * Reads the mood cache. Returns null for a missing, empty or unparseable file, and an empty
	 * list when the cached success data is not an array.
	 */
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
				// The list exists as soon as the cached reply says success, before its data is
				// checked.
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
		// Loads 美景 entries with the same cache steps as mood: save the raw reply on success when
		// data is an array, and fall back to getMeiJingCeche whenever the list is null.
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
					// Written before parsing, as in getMoodContent, so the saved file matches what
					// this call saw.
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
		// Network errors, failure replies, unparseable bodies and non-array data all end here and
		// try the cache.
		if(list==null){
			list=getMeiJingCeche(handler);
		}
		return list;
	}

	/**
	 * Reads KEY_MEIJING_PATH/cache.txt written by getMeiJingContent. It returns an empty list when
	 * the cached success data is not an array, and null when the file does not parse.
	 */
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
		// Loads hot coupons, with only id and image per item. The cache is written on every
		// success, even when data is not an array, and the empty list that results then stops the
		// fallback.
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
		// A body that does not parse returns null right here and skips the cache fallback at the
		// end, unlike network errors and failure replies.
		if (CString.isNullOrEmpty(jsonObj)) {
			return null;
		}
		boolean sucState = Parser.getBoolean("success", jsonObj);
		String data = Parser.getRawString("data", jsonObj);
		if (sucState) {
			// The cache is saved before data is checked, so a success reply with unusable data
			// replaces an earlier good cache.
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
		// Reached with null after a network error or a failure reply, in which case the cached
		// coupons are returned instead.
		if(list==null){
			list=getCouponCeche(handler);
		}
		return list;
	}

	/**
	 * Reads KEY_COUPON_PATH/cache.txt from getHotCouponList, producing id and image only, the same
	 * fields the live fetch parses.
	 */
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
		// Builds one SpecialVO with its POI list. The name comes from SpecialVO.KEY_TITLE and the
		// content from MeiJingVO.KEY_CONTENT, so a change to either constant affects this reply's
		// parsing.
		Log.d("HttpImpl", "getSpecialDetail>>>>>>>>>>>>>>>>>>>>" + urlString
				+ " params:" + params);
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
				// Only data that parses as an object produces a VO. Any other shape falls through
				// to the final return null without a message.
				jsonObj = Parser.asJSONObject(data);
				if (jsonObj != null) {
					SpecialVO vo = new SpecialVO();
					vo.setName(Parser.getRawString(SpecialVO.KEY_TITLE, jsonObj));
					vo.setContent(Parser.getRawString(MeiJingVO.KEY_CONTENT, jsonObj));
					String strpoi=Parser.getRawString("poilist", jsonObj);
					JSONArray poiarray=Parser.asJSONArray(strpoi);
					ArrayList<PoiVO> list =new ArrayList<PoiVO>();
					// setPoilist is called only when poilist is an array, so a special without
					// POIs has no list set.
					if(poiarray!=null){
						for(int i=0;i<poiarray.length();i++){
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
								poivo.setTags(tagList);
							}
							list.add(poivo);
						}
						vo.setPoilist(list);
					}
					// The VO is returned from inside the success branch. Every other path reaches
					// the final null.
					return vo;
				}
			}else {
					showFaildMessage(handler, data);
				
			}
	       }
		return null;
	}
	/**
	 * Reads a user profile from a provider reply over httpsRequest. That reply has no success
	 * flag: an empty "error" field means success, and the profile fields sit at the top level.
	 */
	public UserVO getSinaUserInfo(Handler handler, String urlString,
			HashMap<String, String> params) throws IOException,JSONException,
			NullPointerException {
		Log.d("HttpImpl", "getSinaUserInfo>>>>>>>>>>>>>>>>>>>>>" + urlString
				+ " params:" + params);
		UserVO vo=null;
		JSONObject jsonObj;
		// This call uses httpsRequest, the only method here that does not go through httpRequest.
		String content = HttpClient
				.httpsRequest(urlString, params);
        if(content.equals("network_error")){
        	Message msg=new Message();
    		msg.what=0;
    		handler.sendMessage(msg);
        }else{
        jsonObj = new JSONObject(content);
		String error = Parser.getRawString("error", jsonObj);
		// A non-empty error string is sent as the failure text and null is returned.
		if (CString.isNullOrEmpty(error)) {
			vo=new UserVO();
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

	/**
	 * Parses a reply string the caller already fetched, with ret 0 meaning success. No request is
	 * made, so there is no network_error check, and a string that is not JSON throws
	 * JSONException.
	 */
	public UserVO getTencentUserInfo(Handler handler, String result)
			throws IOException, JSONException, NullPointerException {
		Log.d("HttpImpl", "getTencentUserInfo>>>>>>>>>>>>>>>>>>>>>");
		UserVO vo = null;
		// 请求返回的json数据
		JSONObject jsonObj = new JSONObject(result);
		// ret and data are read from the top level, and the failure message comes from the same
		// level through msg.
		int ret = Parser.getInt("ret", jsonObj);
		String data = Parser.getRawString("data", jsonObj);
		if (ret == 0) {
			jsonObj = Parser.asJSONObject(data);
			if (jsonObj != null) {
				vo = new UserVO();
				vo.setUid(Parser.getRawString("openid", jsonObj));
				vo.setNickname(Parser.getRawString("nick", jsonObj));
				// The avatar is the head value with "/50" appended. Example: head ".../abc"
				// becomes ".../abc/50".
				vo.setAvatar(Parser.getRawString("head", jsonObj) + "/50");
				vo.setUsername(Parser.getRawString("name", jsonObj));
				int sex = Parser.getInt("sex", jsonObj);
				// This provider's numbering is swapped into the stored one: 1 becomes 2, 2 becomes
				// 1, and anything else 0. This matches the "m"→2 and "f"→1 mapping used for the
				// other provider.
				if (sex == 1) {
					vo.setSex(2);
				} else if (sex == 2) {
					vo.setSex(1);
				} else {
					vo.setSex(0);
				}
			}
		} else {
			// On failure the text shown is the top-level msg, not data.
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
		// Returns an AddressVO holding only cityname and name from data. A failure reply returns
		// null without showing its text, so the only message this method can send is what=0.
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
			// No emptiness check precedes this read, unlike the list methods, so the reply is
			// assumed to be an object.
			boolean sucState = Parser.getBoolean("success", jsonObj);
			if (sucState) {
				String data = Parser.getRawString("data", jsonObj);
				jsonObj = Parser.asJSONObject(data);
				addressVO = new AddressVO();
				addressVO.setCity(Parser.getRawString("cityname", jsonObj));
				addressVO.setName(Parser.getRawString("name", jsonObj));
			} else {
				// The failure path returns without calling showFaildMessage.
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
		// Loads the play list as BlogVOs. On success a list is returned even when data is not an
		// array, and picUrl holds only the first picture from extdatas.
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
			int count = Parser.getInt("count", jsonObj);
			if (sucState) {
				// The array check comes after the list is created, so success always yields a
				// non-null list.
				JSONArray array = Parser.asJSONArray(data);
				JSONObject picObj;
				ArrayList<BlogVO> list = new ArrayList<BlogVO>();
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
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
		// Loads nearby points as AddressVOs, with distance, coordinates and description per item.
		// count is copied onto each item, as in the other paged lists.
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
		// Loads nearby type id/name pairs. Success returns a list, empty if data is not an array;
		// every other path returns null.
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
		// Returns "" rather than null on every path without a version, so callers must test for an
		// empty string.
		String version = "";
		Log.d("HttpImpl", "getNewVersion>>>" + urlString + " params:"
				+ params.toString());
		// Only IOException from the request is caught and logged here. JSONException from parsing
		// still reaches the caller, which the signature declares.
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
					// getString is the plain JSONObject accessor and throws JSONException when
					// verno is missing, so a success reply without a version fails instead of
					// returning "".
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
		// Loads the list of other apps. The link is taken from "url_android", so a reply that only
		// has another platform's link gives AppVOs without a url.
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
						// Only the Android url is read into the VO.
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
		// vo is never assigned a value, so every early return yields null. Only couponVO, built on
		// success, can be non-null.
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
				if (CString.isNullOrEmpty(jsonObj)) {
					return vo;
				}
				// A success reply whose data is not an object returns null above without a
				// message, before this VO is made.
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
		// Loads the user's coupons with price, discount, location and description. Success returns
		// a list, empty if data is not an array, and failure shows its text and returns null.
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
			// count is read from the envelope and copied onto each item.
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
		// Same fields as getMyCouponList plus geodist from CouponDetailVO.KEY_GEODIST, for the
		// general coupon list.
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
		// Builds one CouponFilterVO holding the class and city options. It adds straight to
		// getClasses() and getCitys(), so those getters must return lists that already exist.
		Log.d("HttpImpl", "getCouponFilter" + urlString + " params:" + params);
		// 请求返回的json数据
		String content = HttpClient.httpRequest(urlString, params);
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
				// The filter VO exists only when data is an object. Missing class or city arrays
				// leave the matching list as created.
				filterVO = new CouponFilterVO();
				String strClasses = Parser.getRawString("class", jsonObj);
				String strCitys = Parser.getRawString("city", jsonObj);
				FilterVO vo;
				JSONArray arrayClass = Parser.asJSONArray(strClasses);
				if (arrayClass != null) {
					for (int i = 0; i < arrayClass.length(); i++) {
						jsonObj = arrayClass.getJSONObject(i);
						vo = new FilterVO();
						vo.setId(Parser.getInt("id", jsonObj));
						vo.setName(Parser.getRawString("name", jsonObj));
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
		// Search results use the same fields as getCouponList, including geodist, so both can feed
		// the same list display.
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
	 * Coupons attached to a POI, with price, discount, image and description only. On a network
	 * error control falls past the else to the final return null.
	 */
	public ArrayList<CouponDetailVO> getPoiCouponList(Handler handler,
			String urlString, HashMap<String, String> params)
			throws IOException, JSONException, NullPointerException {

		Log.d("HttpImpl", "getSearchCoupon>>>>" + urlString + " params:"
				+ params);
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

			ArrayList<CouponDetailVO> list = null;

			if (sucState) {
				list = new ArrayList<CouponDetailVO>();
				CouponDetailVO vo = null;
				JSONArray array = Parser.asJSONArray(data);
				if (array != null) {
					for (int j = 0; j < array.length(); j++) {
						jsonObj = array.getJSONObject(j);
						vo = new CouponDetailVO();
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
				showFaildMessage(handler, data);
			}

			// Returns from inside the else: the list on success, or null after a failure reply.
			return list;
		}
		return null;
	}

	/**
	 * Loads travel notes with yid, title, image, dateline and author. The network error path ends
	 * at the final return null after posting what=0.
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

			// list stays null on failure, and on success it is an empty list if data is not an
			// array.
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
	 * Loads feed posts. Each post may carry mention details chosen by mention_type, media lists
	 * from extdatas gated by its flags, and a nested forwarded post.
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

						// invalid is set true on every post this method parses.
						vo.setInvalid(true);
						vo.setIsaudio(Parser.getBoolean("isaudio", jsonObj));
						vo.setIsvideo(Parser.getBoolean("isvideo", jsonObj));
						vo.setIspic(Parser.getBoolean("ispic", jsonObj));
						vo.setMention_type(0);

						// mention_type is first set to 0, then replaced by the reply's value
						// unless that value is -1.
						int mention_type = Parser.getInt("mention_type",
								jsonObj);

						if (mention_type != -1) {
							vo.setMention_type(mention_type);
						}

						// Type 2 reads the comment_* and reply_* fields, and type 3 reads the
						// favorite_* fields. Any other type reads neither group, so those fields
						// keep their defaults.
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

						// data is reused to hold this post's extdatas text. The failure branch
						// further down still sees the envelope's data, because it runs only when
						// success is false, before any reuse.
						data = Parser.getRawString("extdatas", jsonObj);

						if (!CString.isNullOrEmpty(data)) {

							// Both names hold the same text. The picture and video blocks parse it
							// again because the block before may have left jsonObj on a different
							// object.
							String strVideo = data;
							String strPic = data;

							jsonObj = Parser.asJSONObject(data);

							JSONArray jsonArrayObj = null;
							JSONObject json = null;
							int i = 0;

							// Each media block runs only when its flag is true. Example: extdatas
							// holding pictures with ispic false gives a post with no picture list.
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
							// The picture block reads "picture" from the freshly parsed extdatas
							// and keeps type, format, icon, url and desc per entry.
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
							// Video entries also read the "internal" boolean, which audio and
							// picture entries do not have.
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
						// The forwarded post is read from array.getJSONObject(j) again because
						// jsonObj now points at extdatas or a media entry, not the post.
						String TransimitBlog = Parser.getRawString(
								"transimitblog", array.getJSONObject(j));

						// A blank transimitblog means no forwarded post. Otherwise it is parsed
						// into a nested WeiboVO.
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
	 * Builds the nested WeiboVO for a forwarded post and attaches it to pVO. Only pictures are
	 * read from its extdatas; audio and video are not.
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
		// Pictures are set only when extdatas parses to an object with a picture array.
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
	 * Loads comments under a post. Every exception inside is caught and printed, so the method
	 * returns null or a partly filled list instead of throwing, despite its throws clause.
	 */
	public ArrayList<BlogCommentVO> getWeiboCommentList(Handler handler,
			String urlString, HashMap<String, String> params)
			throws IOException, JSONException, NullPointerException {
		ArrayList<BlogCommentVO> listVO = null;
		BlogCommentVO vo = null;
		// The try covers the request too, so an IOException from HttpClient is also swallowed and
		// null is returned.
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

				// listVO is created before success is checked, so a failure reply returns an empty
				// list, not null.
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
			e.printStackTrace();
		}

		return listVO;
	}

	public ArrayList<CouponDetailVO> getDefaultCouponContent(Handler handler,
			String urlString, HashMap<String, String> params)
			throws IOException, JSONException, NullPointerException {
		// Loads the default promotions by name only. On success with an array the raw reply is
		// cached under KEY_DEFAULTCOUPON_PATH before parsing.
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
						// Written before parsing, as in the mood and 美景 methods, so the cache
						// holds exactly what this call received.
						FileUtil.writeFileUseWriter(
								Constants.KEY_DEFAULTCOUPON_PATH,
								"cache.txt", content);
						list = new ArrayList<CouponDetailVO>();
						CouponDetailVO vo = null;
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
		// Fall back to the local cache when nothing could be loaded
		if (list == null) {
			list = getDefaultCouponCache(handler);
		}
		return list;
	}

	/**
	 * 获取系统默认促销的本地缓存
	 */
	public ArrayList<CouponDetailVO> getDefaultCouponCache(Handler handler)
			throws IOException, JSONException, NullPointerException {
		// Reads KEY_DEFAULTCOUPON_PATH/cache.txt and gives null when the file does not parse, or
		// an empty list when its data is not an array.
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
		return list;
	}

	// 用户评论列表
	public ArrayList<PoiVO> getPoiCommentList(Handler handler,
			String urlString, HashMap<String, String> params)
			throws IOException, JSONException, NullPointerException {
		// Parses a POI's user comments with the same fields as getCommentList. Success returns a
		// list, and every other outcome returns null.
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
			int count = Parser.getInt("count", jsonObj);

			// count is copied onto each comment so callers can read the total from any element.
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
						vo.setStar(Parser.getDouble(PoiDetailVO.KEY_STAR,
								jsonObj));

						list.add(vo);
					}
				}

				return list;
			} else {
				showFaildMessage(handler, data);
			}
		}
		return null;
	}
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
		// Builds a travel note detail with its related POIs. The POI entries are parsed like
		// getPOIList items, including tags.
		YouJiDetailVO yjvo = null;
        Log.d("HttpImpl", "getYouJiDetail>>>>>>>>>>>>>>>>>>>" + urlString+" params:"+params);
        String content = HttpClient.httpRequest(urlString,params);
        if (content.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
        }else{
        	// The envelope is parsed with new JSONObject, so a body that is not an object throws
        	// JSONException.
        	JSONObject jsonObj = new JSONObject(content);
			boolean sucState = Parser.getBoolean("success", jsonObj);
			String data = Parser.getRawString("data", jsonObj);
			if(sucState){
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
					    			vo.setTags(tagList);
					    		}
					    		list.add(vo);
					    	}
		        	}
			    	// poilist is set even when empty, so a returned detail always has a non-null
			    	// POI list.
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
		// Loads the options for reporting a coupon error as id/name pairs.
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
				// Created on success before the array check, so success never returns null.
				list = new ArrayList<ObjectVO>();
				
			    if(array!=null){
				    	for(int i=0; i<array.length(); i++) {
					    	jsonObj = array.getJSONObject(i);
					    	ObjectVO vo = new ObjectVO();
					    	// id is read as text and converted with Integer.parseInt. A
					    	// non-numeric id throws NumberFormatException, a runtime exception
					    	// that reaches the caller outside the declared list.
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
		// Builds a 旅游圈 detail with its avatar and catalog lists from the reply's data object.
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
				// data is parsed with new JSONObject, so a success reply whose data is not an
				// object throws JSONException.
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
					// avatarlist is set only when it is an array. downloadLYQ, by contrast, sets
					// an empty list.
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
					// cataloglist is set only when it is an array. Items here carry no detail
					// list; that is read only for downloads.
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
        // Loads the plays under one catalog entry as PlayVOs with title, code, desc, url and
        // targeturl.
        Log.d("HttpImpl", "getSpecialContent>>>>>>>>>>>>>>>>>>>>" + url+" params:"+params);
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
        // Loads a catalog list as PlayVOs using PoiVO key constants, where name comes from
        // KEY_TITLE and isyouhui is a boolean from KEY_IFYOUHUI.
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
					    	vo.setName(Parser.getRawString(PoiVO.KEY_TITLE, jsonObj));
					    	vo.setCode(Parser.getRawString(PoiVO.KEY_CODE, jsonObj));
					    	vo.setDesc(Parser.getRawString(PoiVO.KEY_DESC, jsonObj));
					    	vo.setUrl(Parser.getRawString(PoiVO.KEY_URL, jsonObj));
					    	// KEY_IFYOUHUI is read as a boolean here, while POI lists read
					    	// KEY_ISYOUHUI as an int.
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
        // Downloads one POI with its notes and reviews, then hands it to savePoiToTxt, which
        // merges it into the user's file on another thread and posts 76. Nothing is returned; the
        // Handler is the only signal.
        Log.d("HttpImpl", "downloadPOI>>>>>>>>>>>>>>>>>>>>" + url+" params:"+params);
        String content = HttpClient.httpRequest(url,params);
        if (content.equals("network_error")) {
        	Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
        }else{
        	JSONObject jsonObj = Parser.asJSONObject(content);
        	if(CString.isNullOrEmpty(jsonObj)){
        		// An unparseable body is reported with a fixed failure text rather than silently,
        		// because this method has no return value to signal it.
        		showFaildMessage(handler, "下载失败了哦!");
        	}else{
        		boolean sucState = Parser.getBoolean("success", jsonObj);
        		String data = Parser.getRawString("data", jsonObj);
        		if(sucState){
        			POIDownloadVO vo = new POIDownloadVO();
        			// Both directories are created before any file is written. The write itself
        			// happens later on savePoiToTxt's thread.
        			FileUtil.createSDDir(Constants.KEY_DOWNLOAD_PATH);
        			FileUtil.createSDDir(Constants.KEY_DOWNLOAD_POI_PATH);
        			
        			//poi详细信息
        			jsonObj = Parser.asJSONObject(data);
        			String detail = Parser.getRawString("detail", jsonObj);
        			JSONObject detailObj = Parser.asJSONObject(detail);
        			PoiDetailVO detailVo = new PoiDetailVO();
        			// isHistory is false, so the downloaded detail's seetime is the time of this
        			// download.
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
			    		// Notes and reviews are set only when their fields are arrays.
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
			    	// uid comes from params and names the file. content is passed along, but the
			    	// thread writes the re-serialized list, not this text.
			    	savePoiToTxt(handler, params.get("uid"), content, vo);
        		}else{
					showFaildMessage(handler, data);
				}
        	}
        }
	}
	
	/**
	 * Merges a downloaded POI into the user's file by code and rewrites the whole file. Unlike
	 * saveToHistory it takes no lock, so the read-merge-write steps of two overlapping downloads
	 * are not ordered against each other.
	 */
	private void savePoiToTxt(final Handler handler,final String uid,final String content,final POIDownloadVO vo){
		Runnable r = new Runnable(){
			@Override
			public void run() {
				try {
					Log.d("HttpImpl", "savePoiToTxt>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
					boolean exist = false;
					String fileName = uid+".txt";
							
		        	// The stored list is read on the worker thread, so the merge starts from the
		        	// file as it stands when the thread runs.
		        	ArrayList<POIDownloadVO> list = getDownloadPoiList(handler,uid);
		        	if(list==null){
		        		list = new ArrayList<POIDownloadVO>();
		        	}
		        	for(int i=0;i<list.size();i++){
		        		POIDownloadVO _vo = list.get(i);
		        		// A POI with the same code, ignoring case, is left as stored.
		        		// Re-downloading does not refresh its content, though the file is still
		        		// rewritten and 76 still posted.
		        		if(_vo.getPoiDetailVO().getCode().equalsIgnoreCase(vo.getPoiDetailVO().getCode())){
		        			exist = true;
		        			break;
		        		}
		        	}
		        	if(!exist){//如果 已下载过poi中没这个 直接放到最前面
		        		list.add(0, vo);
		        	}
		        	
		        	JSONArray array = Parser.PoiDownloadToJSONObject(list);
		        	String content =array.toString();
		        	FileUtil.writeFileUseWriter(Constants.KEY_DOWNLOAD_POI_PATH, fileName, content);
		        	// 76 is posted from the worker thread. Handler delivers it on the handler's
		        	// own looper, so the receiver can update views there.
		        	handler.sendEmptyMessage(76);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// The caller returns from downloadPOI before this thread writes.
		new Thread(r).start();
	}
	
	// 获取下载的POI列表
	public ArrayList<POIDownloadVO> getDownloadPoiList(Handler mHandler,String uid) 
			throws IOException, JSONException, NullPointerException {
		
		// 先从本地存取历史数据
		String content ="";
		// Reads the user's downloaded POIs from KEY_DOWNLOAD_POI_PATH/<uid>.txt. Returns null when
		// the file is missing, empty or not an array.
		String fileName ="";
		fileName = uid + ".txt";
		// The existence check avoids reading a file that was never written. content then stays ""
		// and null is returned.
		if(FileUtil.isFileExist(Constants.KEY_DOWNLOAD_POI_PATH+fileName)) {
			Log.d("HttpImpl", "getDownloadPoiList readFileFromJson>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			content = FileUtil.readFileFromJson(Constants.KEY_DOWNLOAD_POI_PATH,fileName);
		}
		
		ArrayList<POIDownloadVO> list = null;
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
					// Downloads are read with isHistory false, so each entry's seetime becomes the
					// time of this read rather than a stored value.
					setPoiDetail(detailVo, detailObj,false);
					vo.setPoiDetailVO(detailVo);
					ArrayList<YouJiVo> yjList = new ArrayList<YouJiVo>();
					String youjilist = Parser.getRawString("youjilist", jsonObj);
					JSONArray array2 = Parser.asJSONArray(youjilist);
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
		// Downloads a 旅游圈 with its catalog, per-catalog play details and coupons, returns the
		// built object, and saves it on another thread through saveLYQToTxt.
		LYQDownloadVO rootvo = null;
		Log.d("HttpImpl", "downloadLYQ>>>>>>>>>>>>>>>>>>>>"+url+" params:"+params);
		final String content = HttpClient.httpRequest(url, params);
		if(content.equals("network_error")) {
			// 连接服务器失败
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			JSONObject jsonObj = Parser.asJSONObject(content);
			// An unparseable body reports a fixed failure text and returns null.
			if(CString.isNullOrEmpty(jsonObj)){
				// 下载失败
				showFaildMessage(handler, "下载失败了哦!");
			} else {
				// 解析返回数据
				boolean sucState = Parser.getBoolean("success", jsonObj);
				String data = Parser.getRawString("data", jsonObj);
				if(sucState) {
					rootvo = new LYQDownloadVO();
					jsonObj = Parser.asJSONObject(data);
					LyqDetailVO vo = new LyqDetailVO();
					// The detail sits under data.lyq and the coupons under data.couponlist, so
					// jsonObj must stay on data while both are read.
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
					// avatarList is set even when empty, unlike getLyqDetail, which sets it only
					// for an array.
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
							
							// Each catalog entry carries its own detail list of plays, parsed with
							// the same keys as getLYQCatalogList.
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
								// detailList is set only when the entry's detail field is an
								// array.
								catalogVO.setDetailList(_list);
							}
							cataloglist.add(catalogVO);
						}
					}
					
					vo.setCataloglist(cataloglist);
					rootvo.setLyqDetailVO(vo);
					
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
					// The save runs on another thread. The returned rootvo is already complete,
					// and the file follows later with 76.
					saveLYQToTxt(handler, params.get("uid"), content, rootvo);
				} else {
					//下载失败
					showFaildMessage(handler, data);
				}
			}
		}
		return rootvo;
	}
	
	// 保存已下载的旅游圈内容成txt
	private void saveLYQToTxt(final Handler handler,final String uid,final String content,final LYQDownloadVO vo) {
		// Merges one 旅游圈 into the user's file on a new thread, then posts 76. Like savePoiToTxt it
		// takes no lock.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					Log.d("HttpImpl", "saveLYQToTxt>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
					// 以uid生成唯一标示字符串作为文件名
					
					String fileName = uid + ".txt" ;
					// The current file is read on the worker thread, so the merge starts from what
					// is stored when the thread runs.
					ArrayList<LYQDownloadVO> list = getDownloadLYQList(handler, uid);
					if(list == null) {
						list = new ArrayList<LYQDownloadVO>();
					}
					for(int i=0;i<list.size();i++) {
						LYQDownloadVO _vo = list.get(i);
						// Unlike POI and coupon saves, an entry with the same id, ignoring case,
						// is removed and the new one goes first. Re-downloading therefore
						// refreshes it and moves it to the top. Example: [A, B, C] and a new B
						// give [B', A, C].
						if(_vo.getLyqDetailVO().getId().equalsIgnoreCase(vo.getLyqDetailVO().getId())) {
							list.remove(i);
							break;
						}
					}
					// Insertion always happens, so the list grows only when the id was new.
					list.add(0, vo);
					JSONArray array = Parser.LYQDownloadToJSONObject(list);
					String content = array.toString();
					
					FileUtil.writeFileUseWriter(Constants.KEY_DOWNLOAD_LYQ_PATH,fileName, content);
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
		
		// Reads the user's downloaded 旅游圈 list from KEY_DOWNLOAD_LYQ_PATH/<uid>.txt, rebuilding
		// the same structure that downloadLYQ parses.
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
					// Here avatarlist is set only when it is an array, so entries read back from
					// the file can lack it even though downloadLYQ sets an empty list.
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
						// cataloglist is set only when the catalog field is an array, which is
						// another difference from downloadLYQ.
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
		// Saves a coupon the caller already holds into the user's download file; no request is
		// made. It runs on a new thread and posts 76 after writing.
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
					// The stored list is read on the worker thread before the match, as in the
					// other download saves.
					for(int i=0;i<list.size();i++){
						CouponDetailVO _vo = list.get(i);
						// Matches by numeric id. An existing coupon is kept unchanged and the new
						// one dropped, but the file is still rewritten.
						if(_vo.getId()==vo.getId()){
							exist = true;
							break;
						}
					}
					
					if(!exist){
						list.add(0, vo);
					}
					
					// Parser.CouponDownloadToJSONObject serializes the merged list, and
					// getDownloadCouponList reads back title, avatar, coupondetail, useinfo, id,
					// code, image and isfavorite.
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
		// Reads the user's downloaded coupons from KEY_DOWNLOAD_COUPON_PATH/<uid>.txt. Returns
		// null when the file is missing, empty or not an array.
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


	public void updateDownloadPoiList(ArrayList<POIDownloadVO> mPoiListSource,String uid)
	{
		// Overwrites the user's whole POI download file with the given list, synchronously on the
		// caller's thread, with no Handler message.
		String fileName = uid+".txt";
		JSONArray array= Parser.PoiDownloadToJSONObject(mPoiListSource);
		String content=array.toString();
		FileUtil.writeFileUseWriter(Constants.KEY_DOWNLOAD_POI_PATH, fileName, content);
	}
	
	public void updateDownloadCouponList(ArrayList<CouponDetailVO> mPoiListSource,String uid)
	{
		// Same as updateDownloadPoiList for the coupon file, using CouponDownloadToJSONObject.
		String fileName = uid+".txt";
		JSONArray array= Parser.CouponDownloadToJSONObject(mPoiListSource);
		String content=array.toString();
		FileUtil.writeFileUseWriter(Constants.KEY_DOWNLOAD_COUPON_PATH, fileName, content);
	}
	
	public void updateDownloadLYQList(ArrayList<LYQDownloadVO> mLYQListSource,String uid)
	{
		// Same full rewrite for the 旅游圈 file, using LYQDownloadToJSONObject.
		String fileName = uid+".txt";
		JSONArray array= Parser.LYQDownloadToJSONObject(mLYQListSource);
		String content=array.toString();
		FileUtil.writeFileUseWriter(Constants.KEY_DOWNLOAD_LYQ_PATH, fileName, content);
	}
	
	//热门城市
	public ArrayList<CityVO> geHotChengshiList(Handler mHandler, String url,
			HashMap<String, String> params) throws IOException,JSONException, NullPointerException
	{
		// Loads hot cities. A failure reply returns null without showing any text, and an
		// unparseable body also returns null silently.
		ArrayList<CityVO> list = null;
		String content = HttpClient.httpRequest(url, params);
		if (content.equals("network_error")) {// 网络错误处理
			Message msg = new Message();
			msg.what = 0;
			mHandler.sendMessage(msg);
		} else {
			JSONObject jsonObj =Parser. asJSONObject(content);
			if (!CString.isNullOrEmpty(jsonObj)) {
			    boolean sucState= Parser.getBoolean("success", jsonObj);
			    // data and count are read only after success is confirmed.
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
			}
		}
		return list;
	}
	
	//全国城市
	public ArrayList<AreaVO> getShengfenAreaList(Handler mHandler, String urlString,
			HashMap<String, String> params) throws IOException,JSONException, NullPointerException
	{
		ArrayList<AreaVO> areaList= null;
		String content = null;
		String cacheName="cache.txt";
		String cacheFile=Constants.KEY_SHENGFEN_PATH+cacheName;
		// While the cache file exists the list is never refreshed from the server, because nothing
		// here deletes or expires it.
		if(FileUtil.isFileExist(cacheFile)){//存在取缓存
		    Log.d("HttpImpl","getShengfenAreaList readFileFromJson>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			content=FileUtil.readFileFromJson(Constants.KEY_SHENGFEN_PATH, cacheName);
		}else{
			// The fetched reply is checked for success before the network_error test below, and it
			// is cached only when that check passes.
			content = HttpClient.httpRequest(urlString, params);
			JSONObject jsonObj =Parser.asJSONObject(content);
			boolean sucState= Parser.getBoolean("success", jsonObj);
			if(sucState)
			FileUtil.writeFileUseWriter(Constants.KEY_SHENGFEN_PATH, cacheName, content);
		}
		// The same check is applied to cached text, so a cache holding the marker would also post
		// what=0.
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
				// A body that does not parse shows a fixed network-error text, while a failure
				// reply returns null silently.
				showFaildMessage(mHandler, "网络出现异常!");
			}
		}
		return areaList;
	}
	
	public ArrayList<CityVO> getCityListByShengfenId(Handler mHandler, String urlString,
			HashMap<String, String> params) throws IOException, JSONException, NullPointerException
	{
		// Loads the cities of one province with the same fields as geHotChengshiList. A failure
		// reply returns null silently, and an unparseable body shows the fixed text.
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

	 public CityDetailVO getCityDetail(Handler mHandler, String urlString,
	            HashMap<String, String> params) throws IOException, JSONException, NullPointerException {
	        // Builds a city detail with its avatar list. Both the envelope and data are parsed
	        // with new JSONObject, so either one being the wrong shape throws JSONException.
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
	            if (sucState) {
	                // data must be an object here. On success no null check protects this step.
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
		// Loads a city's food entries with name, url, intro, POI name and address. A failure reply
		// returns null silently.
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
		// Loads a city's travel guides with yid, title, dateline, author, desc and img.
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
	    // Loads a city's 旅游圈 list as SpecialVOs. On any null outcome it falls back to
	    // getSpecialCache, the same cache the special list uses.
	    Log.d("HttpImpl","getCityLYQList>>>>>>>>>>>>>>>>>>>>"+urlString+" params:"+params);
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
					showFaildMessage(mHandler, data);
				}
			} else {
				list = null;
			}
		}
		// Network errors, failure replies, unparseable bodies and non-array data all take this
		// fallback.
		if(list==null)
		list=getSpecialCache(mHandler);
		return list;
	}
	
	public ArrayList<CouponDetailVO> getHotSellList(Handler mHandler,
            String urlString, HashMap<String, String> params)
            throws IOException, JSONException, NullPointerException {
        // Loads hot-sell coupons with code and image. The cache is written on every success, but
        // this method has no fallback; getHotSellCeche is a separate read.
        String content = HttpClient.httpRequest(urlString, params);
        ArrayList<CouponDetailVO> list = null;
        if (content.equals("network_error")) {// 网络错误处理
            Message msg = new Message();
            msg.what = 0;
            mHandler.sendMessage(msg);
        } else {
            JSONObject jsonObj = Parser.asJSONObject(content);
            if(CString.isNullOrEmpty(jsonObj)){
                return null;
            }
            boolean sucState = Parser.getBoolean("success", jsonObj);
            String data = Parser.getRawString("data", jsonObj);
            if (sucState) {
                // The cache is saved before data is checked, so a success reply with non-array
                // data still replaces the cache and returns null.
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
	
	public ArrayList<CouponDetailVO> getHotSellCeche(Handler mHandler)
            throws IOException, JSONException, NullPointerException {
				// Reads KEY_HOTSELL_PATH/cache.txt. Returns an empty list when the cached success
				// data is not an array, and null when the file does not parse.
				ArrayList<CouponDetailVO> list = null;
				 Log.d("HttpImpl","getHotSellCeche>>>>>>>>>>>>>>>>>>>>");
        String content = FileUtil.readFileFromJson(Constants.KEY_HOTSELL_PATH,"cache.txt");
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
                    list = new ArrayList<CouponDetailVO>();
                    JSONArray array = Parser.asJSONArray(data);
                    if(array!=null)
                    {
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
        }
        return list;
    }


	public ArrayList<CouponDetailVO> getSellList(Handler handler,
			String urlString, HashMap<String, String> pairs)
			throws IOException, org.json.JSONException, NullPointerException {
		// Loads products for sale with price, original price, location, ids and type. The image is
		// taken from "icon", not "image".
		String response = HttpClient.httpRequest(urlString, pairs);
		ArrayList<CouponDetailVO> list = null;
		if (response.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			JSONObject obj = Parser.asJSONObject(response);
			if (CString.isNullOrEmpty(obj)) {
				return null;
			}
			boolean success = Parser.getBoolean("success", obj);
			String data = Parser.getRawString("data", obj);
			int count = Parser.getInt("count", obj);
			if (success) {
				JSONArray array = Parser.asJSONArray(data);
				list = new ArrayList<CouponDetailVO>();
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						obj = array.getJSONObject(i);
						CouponDetailVO vo = new CouponDetailVO();
						vo.setCount(count);
						vo.setLat(Parser.getDouble("lat", obj));
						vo.setPrice(Parser.getDouble("price", obj));
						// originPrice is read with a camel-case key, unlike the lowercase keys
						// around it.
						vo.setOriginPrice(Parser.getDouble("originPrice",
								obj));
						vo.setLng(Parser.getDouble("lng", obj));
						vo.setId(Parser.getInt("id", obj));
						vo.setPid(Parser.getInt("pid", obj));
						vo.setLid(Parser.getInt("lid", obj));
						vo.setCode(Parser.getRawString("code", obj));
						vo.setName(Parser.getRawString("name", obj));
						vo.setType(Parser.getRawString("type", obj));
						// The VO's image field is filled from the reply's icon field.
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

	public ArrayList<CouponFilterVO> getSellFeatruesList(Handler handler,
			String urlString, HashMap<String, String> pairs)
			throws IOException, org.json.JSONException, NullPointerException {
		// Loads the sale feature filters as name/type pairs. list and filterList end up holding
		// the same value, and both early returns give null.
		ArrayList<CouponFilterVO> list = null;
		String response = HttpClient.httpRequest(urlString, pairs);
		ArrayList<CouponFilterVO> filterList = null;
		if (response.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			JSONObject obj = Parser.asJSONObject(response);

			if (CString.isNullOrEmpty(obj)) {
				return  list ;
			}
			boolean success = Parser.getBoolean("success", obj);
			String data = Parser.getRawString("data", obj);
			if (success) {
				JSONArray array = Parser.asJSONArray(data);
				// An empty or non-array data on success returns null rather than an empty list.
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
		// filterList is null unless success produced entries, so list is either null or a
		// non-empty list.
		list = filterList;
		return list;
	}

	public ArrayList<SpecialVO> searchSpecial(Handler handler,
			String urlString, HashMap<String, String> pairs)
			throws IOException, org.json.JSONException, NullPointerException {
		// Searches specials. list is set only for an array, so success with other data still
		// returns null, and there is no cache fallback.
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

	public ArrayList<BookVO> getPoiBookList(Handler handler, String urlString,
			HashMap<String, String> pairs) throws IOException,
			org.json.JSONException, NullPointerException {
		// Loads booking options for a POI. Each entry's infoList is null when info is not an
		// array, because the setter is called either way.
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
							// infoList starts as null and is created only for an info array, so
							// callers must check it before iterating.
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

	public ArrayList<DatePricesVO> getDatePrices(Handler handler,
			String urlString, HashMap<String, String> pairs)
			throws IOException, org.json.JSONException, NullPointerException {
		// Loads per-date prices and stock as text fields. On failure the message is taken from
		// data.msg and trimmed to the part after "desc:".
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
					// The failure data is itself an object with a msg field, unlike most methods,
					// which show data directly.
					JSONObject objError = Parser.asJSONObject(data);
					String msg = Parser.getRawString("msg", objError);
					String tail = "desc:";
					// lastIndexOf keeps only the text after the last "desc:". Example: "code:12
					// desc:no stock" becomes "no stock". Without the marker the whole msg is
					// shown.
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

	public String doBook(Handler handler, String urlString,
			HashMap<String, String> pairs) throws IOException,
			org.json.JSONException, NullPointerException {
		// Places a booking and returns data.serialId. It returns "" on a network error, an
		// unparseable body or a failure reply, so an empty string means no booking id.
		String serialId = "";
		String response = HttpClient.httpRequest(urlString, pairs);
		if (response.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			JSONObject obj = Parser.asJSONObject(response);
			if (!CString.isNullOrEmpty(obj)) {
				boolean success = Parser.getBoolean("success", obj);
				String data = Parser.getRawString("data", obj);
				// On success the id is read from the data object; on failure the same msg trimming
				// as getDatePrices is applied.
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
		// Loads travel service lines with id, avatar, price and name. count is read only after
		// success and copied onto each item.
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

					// count is read inside the success branch, unlike most list methods, which
					// read it beside success and data.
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
		// Builds a travel service line detail. data must be an object to produce a VO, and the
		// failure reply's data is shown as is, without msg trimming.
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
		// Loads nearby photos. The failure message uses the same msg and "desc:" trimming as the
		// booking methods.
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
		// Loads tickets with price, location and city name. Prices are kept as text, while
		// coordinates and geodist are numbers.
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
		// Builds a ticket detail with its ticket types and their info lists. The icon comes from
		// "image".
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
					vo.setIntro(Parser.getRawString("intro", jsonObj));
					vo.setBuynotice(Parser.getRawString("buynotice", jsonObj));
					vo.setLat(Parser.getDouble("lat", jsonObj));
					vo.setLng(Parser.getDouble("lng", jsonObj));
					vo.setCityName(Parser.getRawString("cityname", jsonObj));

					String ticketString = Parser.getRawString("ticketlist", jsonObj);
					JSONArray array = Parser.asJSONArray(ticketString);
					if (array != null) {
						ArrayList<TicketDetailVO> ticketList = new ArrayList<TicketDetailVO>();
						for (int i = 0; i < array.length(); i++) {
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
				// On failure a fixed text is shown in place of the server's msg.
				JSONObject obj = Parser.asJSONObject(data);
				String message = Parser.getRawString("msg", obj);
				int index = message.lastIndexOf("desc:");
				if (index != -1) {
					message = message.substring(index + "desc:".length());
				}
				// The text passed here is the fixed string, not message.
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
		// Loads hotels. geodist is filled from "distance", and prices are the lowest and highest
		// as text.
		ArrayList<TicketVO> list = null;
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
					int count = Parser.getInt("count", jsonObj);
					JSONArray array = Parser.asJSONArray(data);
					if (array != null) {
						list = new ArrayList<TicketVO>();
						for (int i = 0; i < array.length(); i++) {
							jsonObj = array.getJSONObject(i);
							TicketVO vo = new TicketVO();
							vo.setCount(count);
							vo.setId(Parser.getRawString("id", jsonObj));
							vo.setAddress(Parser.getRawString("address", jsonObj));
							// The reply's key is "distance", stored in the same geodist field that
							// ticket lists fill from "geodist".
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
		// Builds a hotel detail with its rooms. intro is a nested object holding both intro and
		// service text.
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

					// When intro is not an object, neither intro nor service is set.
					String strIntro = Parser.getRawString("intro", jsonObj);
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
		// Loads travel notes with city and description. A failure reply shows data.msg untrimmed.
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
							vo.setDateline(Parser.getLong("dateline", jsonObj));
							vo.setDesc(Parser.getRawString("desc", jsonObj));
							vo.setAuthor(Parser.getRawString("author", jsonObj));
							vo.setImage(Parser.getRawString("img", jsonObj));
							list.add(vo);
						}
					}
				} else {
					// data is parsed as an object to reach msg, so the failure reply's data must
					// be an object.
					JSONObject obj = Parser.asJSONObject(data);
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
		// Loads hot images with title, img and code, copying count onto each.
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
		// Loads hot themes with mtid, title, desc, img, issue and name.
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
		// Loads hot seasons with only mtid and img per entry.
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
		// Loads hot POIs with title, code, desc and img, using PoiVO key constants.
		Log.d("HttpImpl", "getHotPOIList>>>>>>>>>>>>>>>>>>>>" + urlString + " params:" + params);
		String content = HttpClient.httpRequest(urlString, params);
		if (content.equals("network_error")) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			JSONObject jsonObj = Parser.asJSONObject(content);
			if (CString.isNullOrEmpty(jsonObj)) {
				return null;
			} else {
				boolean sucState = Parser.getBoolean("success", jsonObj);
				String data = Parser.getRawString("data", jsonObj);
				int count = Parser.getInt("count", jsonObj);

				if (sucState) {
					ArrayList<PoiVO> list = new ArrayList<PoiVO>();
					JSONArray array = Parser.asJSONArray(data);
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							jsonObj = array.getJSONObject(i);
							PoiVO vo = new PoiVO();
							vo.setCount(count);
							vo.setId(Parser.getInt("id", jsonObj));
							vo.setTitle(Parser.getRawString(PoiVO.KEY_TITLE, jsonObj));
							vo.setCode(Parser.getRawString(PoiVO.KEY_CODE, jsonObj));
							vo.setDesc(Parser.getRawString(PoiVO.KEY_DESC, jsonObj));
							vo.setImg(Parser.getRawString(PoiVO.KEY_IMG, jsonObj));
							list.add(vo);
						}
						// Both returns give the same list. Success with non-array data returns it
						// empty, and only failures and network errors reach the final null.
						return list;
					}
					return list;

				} else {
					showFaildMessage(handler, data);
				}

			}
		}
		return null;
	}
}
