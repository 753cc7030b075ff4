package com.zenvarex.qunawan.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.DateTime;
import com.zenvarex.qunawan.util.FileUtil;
import com.zenvarex.qunawan.util.Parser;
import com.zenvarex.qunawan.vo.ExtVO;
import com.zenvarex.qunawan.vo.GoogleAddrVO;
import com.zenvarex.qunawan.vo.ImpressVO;
import com.zenvarex.qunawan.vo.ObjectVO;
import com.zenvarex.qunawan.vo.PicVO;
import com.zenvarex.qunawan.vo.PlayVO;
import com.zenvarex.qunawan.vo.PoiDetailVO;
import com.zenvarex.qunawan.vo.PoiVO;
import com.zenvarex.qunawan.vo.PtagVO;
import com.zenvarex.qunawan.vo.UserVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpImpl {

    private static final String TAG = "HttpImpl";

    // Passes a non-blank server failure text to the handler as message 9.
    private void showFaildMessage(Handler mHandler, String data) {
        if (!CString.isNullOrEmpty(data.trim())) {
            Message msg = new Message();
            msg.what = 9;
            msg.obj = data;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Returns a filled UserVO on success. Otherwise it returns null: after a network error the
     * handler gets message 0, and after a server failure it gets message 9 with the data text.
     */
    public UserVO loginVerify(Handler mHandler, String urlString, HashMap<String, String> params)
            throws IOException, JSONException, NullPointerException {
        UserVO mUserVO = null;
        Log.d(TAG, "loginVerify>>>>>>>>>>>>>>>>>>>" + urlString + " params:" + params);
        String jsonStr = HttpClient.httpRequest(urlString, params);
        // HttpClient signals a failed request with this sentinel string instead of an exception.
        if (jsonStr.equals("network_error")) {
            Message msg = new Message();
            msg.what = 0;
            mHandler.sendMessage(msg);
        } else {
            JSONObject jsonObj = new JSONObject(jsonStr);
            boolean sucState = Parser.getBoolean("success", jsonObj);
            String data = Parser.getRawString("data", jsonObj);

            if (sucState) {
                mUserVO = new UserVO();
                // On success data holds an object with token and a nested user object, each parsed
                // in turn.
                jsonObj = Parser.asJSONObject(data);
                mUserVO.setTokenKey(Parser.getRawString("token", jsonObj));

                jsonObj = Parser.asJSONObject(Parser.getRawString("user", jsonObj));
                mUserVO.setAvatar(Parser.getRawString("avatar", jsonObj));
                mUserVO.setSex(Parser.getInt("sex", jsonObj));
                mUserVO.setUid(Parser.getRawString("uid", jsonObj));
                mUserVO.setUsername(Parser.getRawString("username", jsonObj));
                mUserVO.setNickname(Parser.getRawString("nickname", jsonObj));
                // Always true here, since this branch runs only when success is true.
                mUserVO.setLoginState(sucState);
                mUserVO.setDescription(Parser.getRawString("description", jsonObj));
            } else {
                showFaildMessage(mHandler, data);
            }
        }
        return mUserVO;
    }

    /**
     * Returns the token or null. A server failure sends no handler message, unlike the other
     * requests.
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
                return token;
            }
        }
        return null;
    }

    /**
     * Reverse geocoding reply in Google's format. Returns null on a network error or when status
     * is not "OK", and no message is sent to the handler in either case. Fields not found stay as
     * empty strings.
     */
    public GoogleAddrVO getGoogleData(Handler mHandler, String urlString, HashMap<String, String> params)
            throws IOException, JSONException, NullPointerException {
        GoogleAddrVO mGoogleAddrVO = null;

        String address = "", subCity = "", city = "", route = "", streeNumber = "";
        Log.d(TAG, "getGoogleData>>>>" + urlString + " params:" + params);
        String content = HttpClient.httpRequest(urlString, params);
        if (!content.equals("network_error")) {
            JSONObject jsonObj = Parser.asJSONObject(content);
            String status = Parser.getRawString("status", jsonObj);
            if (status.equals("OK")) {
                mGoogleAddrVO = new GoogleAddrVO();
                String results = Parser.getRawString("results", jsonObj);
                if (results != null && !"[]".equals(results)) {
                    JSONArray array = new JSONArray(results);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject _jsonObj = array.getJSONObject(i);
                        content = Parser.getRawString("address_components", _jsonObj);
                        if (!CString.isNullOrEmpty(content)) {
                            array = Parser.asJSONArray(content);
                            if (array != null) {
                                for (int j = 0; j < array.length(); j++) {
                                    _jsonObj = array.getJSONObject(j);
                                    String types = _jsonObj.getString("types");
                                    JSONArray typeObj = Parser.asJSONArray(types);
                                    // A component can carry several types. When more than one
                                    // component matches the same type, the one read last wins.
                                    for (int k = 0; k < typeObj.length(); k++) {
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
     * Returns the place list on success. Otherwise it returns null: after a network error the
     * handler gets message 0, and after a server failure it gets message 9 with the data text.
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
            // An empty or unparsable body returns null with no handler message.
            if (CString.isNullOrEmpty(jsonObj)) {
                return null;
            }
            boolean sucState = Parser.getBoolean("success", jsonObj);
            String data = Parser.getRawString("data", jsonObj);
            int count = Parser.getInt("count", jsonObj);
            if (sucState) {
                String strfilter = Parser.getRawString("filter", jsonObj);
                JSONObject objfilter = Parser.asJSONObject(strfilter);
                ArrayList<ObjectVO> citylist = new ArrayList<ObjectVO>();
                ArrayList<ObjectVO> featurelist = new ArrayList<ObjectVO>();
                if (objfilter != null) {
                    String strcity = Parser.getRawString("city", objfilter);
                    JSONArray cityArray = Parser.asJSONArray(strcity);
                    if (cityArray != null) {
                        for (int i = 0; i < cityArray.length(); i++) {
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
                JSONArray array = Parser.asJSONArray(data);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        jsonObj = array.getJSONObject(i);
                        PoiVO vo = new PoiVO();
                        vo.setCount(count);
                        // Every PoiVO shares the same city and feature list instances and the same
                        // total count taken from the top level of the reply.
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
                        ArrayList<ObjectVO> tagList = new ArrayList<ObjectVO>();
                        String strTag = Parser.getRawString("ptags", jsonObj);
                        JSONArray tags = Parser.asJSONArray(strTag);
                        if (tags != null) {
                            for (int y = 0; y < tags.length(); y++) {
                                // jsonObj is reused here for tag objects. This is harmless only
                                // because the next item reassigns it from array first.
                                jsonObj = tags.getJSONObject(y);
                                ObjectVO tagvo = new ObjectVO();
                                tagvo.setId(Parser.getInt("id", jsonObj));
                                tagvo.setName(Parser.getRawString("name", jsonObj));
                                tagList.add(tagvo);
                            }
                            // Tags are set only when ptags parses as an array; otherwise setTags
                            // is not called for that item.
                            vo.setTags(tagList);
                        }
                        list.add(vo);
                    }
                }
                // A successful reply whose data is not an array still returns an empty list, not
                // null.
                return list;
            } else {
                showFaildMessage(mHandler, data);
            }
        }
        return null;
    }

    /**
     * Returns null on a network error (message 0), a server failure (message 9), or data that is
     * not an object.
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
                jsonObj = Parser.asJSONObject(data);
                if (jsonObj != null) {
                    vo = new PoiDetailVO();
                    setPoiDetail(vo, jsonObj, false);
                    // History is saved only when data parses to an object. The uid is read from
                    // params before the request, and it names the history file.
                    saveToHistory(vo, uid);
                }
            } else {
                showFaildMessage(mHandler, data);
            }
        }
        return vo;
    }

    public ArrayList<PoiDetailVO> getHistoryPoiList(String uid)
            throws IOException, JSONException, NullPointerException {
        String content = "";
        // One history file per uid. Java string concatenation turns a null uid into "null.txt".
        String fileName = uid + ".txt";

        if (FileUtil.isFileExist(Constants.KEY_HISTORY_PATH + fileName)) {
            Log.d(TAG, "getHistoryPoiList readFileFromJson>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            content = FileUtil.readFileFromJson(Constants.KEY_HISTORY_PATH, fileName);
        }

        ArrayList<PoiDetailVO> list = null;
        // Null is returned when there is no file, when the content is empty, or when the content
        // does not parse as an array. An existing but empty array gives an empty list.
        if (!CString.isNullOrEmpty(content)) {
            JSONArray array = Parser.asJSONArray(content);
            if (array != null) {
                list = new ArrayList<PoiDetailVO>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObj = array.getJSONObject(i);
                    PoiDetailVO vo = new PoiDetailVO();
                    // isHistory=true keeps the seetime stored in the file instead of stamping the
                    // current time.
                    setPoiDetail(vo, jsonObj, true);
                    list.add(vo);
                }
            }
        }
        return list;
    }

    private void saveToHistory(final PoiDetailVO vo, final String uid) throws IOException, JSONException,
            NullPointerException {
        // The read, merge and rewrite of the history file run on a new thread, so getPoiDetail
        // returns without waiting for the write. Two close calls can overlap, and the later write
        // wins.
        Runnable r = new Runnable() {
            public void run() {
                try {
                    Log.d(TAG, "saveToHistory>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

                    boolean exist = false;
                    String fileName = uid + ".txt";
                    ArrayList<PoiDetailVO> list = getHistoryPoiList(uid);
                    if (list == null) {
                        list = new ArrayList<PoiDetailVO>();
                    }
                    for (int i = 0; i < list.size(); i++) {
                        PoiDetailVO _vo = list.get(i);
                        // A place already in history is matched by lid. Only its seetime is
                        // refreshed and it keeps its position; the freshly fetched vo is then
                        // discarded.
                        if (_vo.getLid() == vo.getLid()) {
                            _vo.setSeetime(DateTime.getTimeString());
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) {
                        // New places go to the front, so the list runs from most recent to oldest.
                        list.add(0, vo);
                    }
                    // Only one entry is dropped per call, so the cap holds only while the stored
                    // file never has more than 40 entries. With 40 stored plus one new entry at
                    // the front, the size is 41, and removing index 40 drops the oldest, leaving
                    // 40.
                    if (list.size() > 40) {
                        list.remove(40);
                    }
                    JSONArray array = Parser.PoiToJSONObject(list);
                    String content = array.toString();
                    FileUtil.writeFileUseWriter(Constants.KEY_HISTORY_PATH, fileName, content);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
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
     * Fills vo from one place object, used both for server replies and for history entries. Each
     * list setter is called only when its field is non-empty and parses as an array; otherwise the
     * vo keeps whatever list it already held.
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
        // History entries keep their stored time; fresh server data is stamped with the current
        // time.
        if (isHistory) {
            vo.setSeetime(Parser.getRawString("seetime", jsonObj));
        } else {
            vo.setSeetime(DateTime.getTimeString());
        }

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
                    // Entries whose content is blank after trimming are left out, so extList can
                    // be shorter than the array.
                    String content = Parser.getRawString("content", extjsonObj).trim();
                    if (content.length() > 0) {
                        extvo.setContent(content);
                        extList.add(extvo);
                    }
                }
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
            // Unlike the other lists, playList is set whenever the field is non-empty, even if it
            // does not parse. In that case it is set to an empty list.
            vo.setPlayList(playList);
        }
    }
}
