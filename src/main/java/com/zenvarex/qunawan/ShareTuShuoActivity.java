/*
 * Composes a post of up to 140 characters with an optional image and location, then sends it as a
 * broadcast with a fixed action string for a receiver elsewhere to deliver. The location starts
 * from getAddressVO() and can be replaced by the result of PoiListSelectActivity. The image comes
 * from the gallery, from the camera through Multimedia, or from a cached avatar when
 * StorageVO.isFromLine is set, and every route passes through setAvator, which keeps mPhotoPath
 * only for accepted files. The Sina and Tencent checkboxes look up stored authorization and send
 * the user to PersonalCenterActivity when it is missing. sendInService also replaces the shared
 * StorageVO.poiDetailVO.
 */
package com.zenvarex.qunawan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.FileUtil;
import com.zenvarex.qunawan.util.Multimedia;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.AddressVO;
import com.zenvarex.qunawan.vo.AuthorVO;
import com.zenvarex.qunawan.vo.DraftVo;
import com.zenvarex.qunawan.vo.PoiDetailVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class ShareTuShuoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ShareTuShuoActivity";
    
    /**
     * This value must differ from Multimedia.RESULT_CAPTURE_IMAGE and RESULT_GALLERT_CODE, because
     * onActivityResult switches on all three, and duplicate case labels would not compile.
     */
    private final static int ACTIVITY_REQUEST_CODE_NEARMAIN = 99;
    
    
    private Context mContext;
    private Button btnBack;
    private Button btnSend;
    
    private Button btnIamge;
    private Button btnPhoto;
    
    private LinearLayout layoutAddrees;
    
    private TextView myAddress;
    
    private EditText myContent;
    private FrameLayout frameImage;
    private ImageView avatarImage;
    
    private Multimedia mAction;
    
    private Button btnDel;
    private CheckBox synSina;
    private CheckBox synTencent;
    
    private SharedPreferences mPreferences;
    
    /**
     * This is the directory prefix joined with a cached file name to find the avatar image when
     * the screen is opened from a line.
     */
    private String filePath = Constants.KEY_ICON_PATH;
    /**
     * An empty string means no image, and this exact value is what sendInService puts into the
     * broadcast.
     */
    private String mPhotoPath = "";
    
    /**
     * Coordinates are overwritten in init() and again by the address picker. lid keeps its default
     * 0 unless a picked address supplies one.
     */
    private double lng = 0.0;
    private double lat = 0.0;
    private int lid;
    
    /**
     * This holds the most recently decoded bitmap shown in avatarImage. Deleting the image only
     * hides the frame and does not clear this field.
     */
    private Bitmap bit;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreateWitustomHeader(savedInstanceState, R.layout.share_tushuo);
        mContext = this;
        init();
    }
    
    private void init(){
        lng = getAddressVO().getLng();
        lat = getAddressVO().getLat();
        
        mAction = new Multimedia(this);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);
        
        myContent = (EditText) findViewById(R.id.myContent);
        
        btnIamge = (Button) findViewById(R.id.btnIamge);
        btnIamge.setOnClickListener(this);
        btnPhoto = (Button) findViewById(R.id.btnPhoto);
        btnPhoto.setOnClickListener(this);
        
        frameImage = (FrameLayout) findViewById(R.id.frameImage);
        avatarImage = (ImageView) findViewById(R.id.avatarImage);
        
        // The flag is reset right away so that only this one opening gets the prefilled text and
        // image; later openings start empty.
        if(StorageVO.isFromLine){
        	StorageVO.isFromLine = false;        	
        	myContent.setText("我发现这个活动不错哦!你也看看吧："+StorageVO.lineVo.getWeburl());
        	
        	// The path is only a candidate; setAvator shows it and stores it in mPhotoPath only if
        	// it passes the size and extension checks.
        	mPhotoPath =  filePath + FileUtil.getFileName(Tools.replacePicUrl_C(StorageVO.lineVo.getAvatar()));
        	setAvator(mPhotoPath);
        }
        this.btnDel = (Button) findViewById(R.id.btnDel);
        this.btnDel.setOnClickListener(this);
        
        layoutAddrees = (LinearLayout) findViewById(R.id.layoutAddrees);
        layoutAddrees.setOnClickListener(this);
        myAddress = (TextView) findViewById(R.id.myAddress);
        
        String address = getAddressVO().getAddress();
        if (!CString.isNullOrEmpty(address)) {
            // This truncation affects only the label. For example, a 14-character address shows
            // its first 10 characters plus "...", while lat and lng keep their full values.
            if(address.length()>10){
                address = address.substring(0, 10)+"...";
            }
            this.myAddress.setText(address);
        }else{
            myAddress.setText(getResources().getString(R.string.sel_address));
        }
        
        this.synSina = (CheckBox) findViewById(R.id.synSina);
        this.synSina.setOnClickListener(this);
        this.synTencent = (CheckBox) findViewById(R.id.synTencent);
        this.synTencent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        
        try {
            // One Intent is shared by every branch that navigates; each branch sets its own target
            // class.
            Intent it = new Intent();
            
            switch (v.getId()) {
                case R.id.btnBack:
                    //隐藏输入键盘
                    hideInput();
                    finish();
                    break;
                case R.id.btnSend:
                    //隐藏输入键盘
                    hideInput();
                    
                    // The text is trimmed before the length check, and that trimmed text is
                    // what gets sent.
                    String content = myContent.getText().toString().trim();
                    
                    // The allowed length is 1 to 140 characters after trimming. For example, 141
                    // characters is rejected and no broadcast is sent.
                    if(content.length()==0||content.length()>140){
                        Tools.showLongToast(mContext, getString(R.string.content_too_mini_long));
                        return;
                    }
                    Tools.showLongToast(mContext, getString(R.string.send_in_service));
                    
                    // The screen finishes as soon as the broadcast is sent. Whatever receives it
                    // does the sending afterwards, so no send result is waited for here.
                    sendInService(content);
                    
                    finish();
                    break;
                case R.id.synSina:
                    // The authorization check runs only when the box becomes checked; unchecking
                    // it does nothing else.
                    if(this.synSina.isChecked()){
                        AuthorVO authorVO = Tools.getSinaAuthor(mPreferences,
                                getUserVO().getUid());
                        Log.d(TAG,"authorVO>>>>>>>>>>>>>>>>>>>"+authorVO);
                        if(authorVO==null){
                            synSina.setChecked(false);
                            Tools.showLongToast(mContext, getString(R.string.not_bind));
                            StorageVO.authortype = "";
                            it.setClass(mContext, PersonalCenterActivity.class);
                            startActivity(it);
                            return ;
                        }
                        //判断新浪绑定的是否有效
                        long remindIn = Long.parseLong(authorVO.getSinaRemindIn())*1000;
                        long beginTime = Long.parseLong(authorVO.getSinaBeginTime());
                        long currentTime = System.currentTimeMillis();
                        long useTime = currentTime-beginTime;
                        
                        Log.d(TAG,"useTime>>>>>>>>>>>>>>>>>>>>>"+useTime+"remindIn>>>>>>>>>>>>>>"+remindIn+";beginTime>>>>>>>>>>>>>>>>"+beginTime+";currentTime>>>>>>>>>>>>>>"+currentTime);
                        if(useTime>remindIn){
                            synSina.setChecked(false);
                            Tools.showLongToast(mContext, getString(R.string.time_out_bind));
                            // authortype is cleared before opening PersonalCenterActivity, just as
                            // in the not-bound case above.
                            StorageVO.authortype = "";
                            it.setClass(mContext, PersonalCenterActivity.class);
                            startActivity(it);
                        }
                    }
                    break;
                case R.id.synTencent:
                    if(this.synTencent.isChecked()){
                    	// The Tencent branch checks only that an authorization exists; it has no
                    	// expiry check like the Sina branch.
                    	AuthorVO authorVO = Tools.getTencentAuthor(mPreferences,
                                getUserVO().getUid());
                        if(authorVO==null){
                            synTencent.setChecked(false);
                            Tools.showLongToast(mContext, getString(R.string.not_bind));
                            StorageVO.authortype = "";
                            it.setClass(mContext, PersonalCenterActivity.class);
                            startActivity(it);
                            return ;
                        }
                    }
                    break;
                    
                case R.id.btnIamge:
                    
                    // Both the gallery and camera results come back through onActivityResult under
                    // Multimedia's request codes.
                    mAction.onGallery();
                    
                    break;
                case R.id.btnPhoto:
                    mAction.onCaputure();
                    break;
                
                case R.id.btnDel:
                    // Clearing mPhotoPath is what drops the image from the broadcast; hiding the
                    // frame only changes the screen.
                    mPhotoPath = "";
                    this.frameImage.setVisibility(View.GONE);
                    break;
                case R.id.layoutAddrees:
                    it.setClass(mContext, PoiListSelectActivity.class);
                    // startAnim runs after the picker is launched, and the chosen address comes
                    // back under ACTIVITY_REQUEST_CODE_NEARMAIN.
                    startActivityForResult(it, ACTIVITY_REQUEST_CODE_NEARMAIN);
                    startAnim();
                    break;
                default:
                    break;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>Exception:" + e.getMessage());
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case ACTIVITY_REQUEST_CODE_NEARMAIN:
            if (RESULT_OK == resultCode) {
                // When the result is OK, data is expected to be non-null and to carry an AddressVO
                // under "addr".
                AddressVO addressVo = (AddressVO) data.getSerializableExtra("addr");
                String address = addressVo.getName(); 
                
                if (!CString.isNullOrEmpty(address)) {
                    if (address.length() > 10) {
                        address = address.substring(0, 10) + "...";
                    }
                    this.myAddress.setText(address);
                }

                // The coordinates and lid are updated even when the name is empty, and in that
                // case the label keeps its previous text.
                lat = addressVo.getLat();
                lng = addressVo.getLng();
                lid = addressVo.getLid();
                
            }
            break;
        // For the camera result the path is taken from mAction.getPhotoPath(), not from the
        // returned intent.
        case Multimedia.RESULT_CAPTURE_IMAGE:
            if (RESULT_OK == resultCode) {
                setAvator(mAction.getPhotoPath());
            }
            break;
        // For the gallery result the returned content URI is resolved to a file path through the
        // DATA column. Only the first row is used, and an empty result changes nothing.
        case Multimedia.RESULT_GALLERT_CODE:
            if (RESULT_OK == resultCode) {
                // 根据返回的URI获取数据
                Uri uriGalleryPath = data.getData();
                Cursor cursor = this.getContentResolver().query(uriGalleryPath,
                        null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        setAvator(cursor.getString(cursor
                                .getColumnIndex(MediaStore.MediaColumns.DATA)));
                    }
                    cursor.close();
                }
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * The parameter shadows the field, which is assigned only when the image is accepted.
     */
    private void setAvator(String mPhotoPath) {
        if (!CString.isNullOrEmpty(mPhotoPath)) {
            File file = new File(mPhotoPath);
            
            // Integer division rounds the size down to whole megabytes, so a 5.9 MB file gives 5
            // and passes; only files of 6 MB or more are rejected.
            long filesize = file.length() / (1024 * 1024);
            
            if (filesize > 5) {
                Tools.showLongToast(mContext, "上传图片不能大于5M!");
            }else if(file.getName().toLowerCase().endsWith(".png")||file.getName().toLowerCase().endsWith(".jpg")
                    ||file.getName().toLowerCase().endsWith(".icon")
                    ||file.getName().toLowerCase().endsWith(".jpeg")){
                
                // The decoding options are derived from the file's byte size through
                // Tools.getOpts2.
                BitmapFactory.Options opts = Tools.getOpts2(file.length());
                
                // Assigning the field only here ensures that a rejected file leaves the previously
                // accepted path in place.
                this.mPhotoPath = mPhotoPath;
                bit = BitmapFactory.decodeFile(file.getPath(),opts);
                avatarImage.setImageBitmap(bit);
        
                frameImage.setVisibility(View.VISIBLE);
            }else{
                Tools.showLongToast(mContext, "只支持icon,png,jpg,jpeg格式文件");
            }
        }
    }
    
    private void sendInService(String content){
        //构造地址信息
        PoiDetailVO poiDetailVO = new PoiDetailVO();
        poiDetailVO.setLat(lat);
        poiDetailVO.setLng(lng);
        poiDetailVO.setLid(lid);
        poiDetailVO.setCityname(StorageVO.cityName);
        // This replaces the shared StorageVO.poiDetailVO with a PoiDetailVO that holds only the
        // location and city, which other screens reading it will see.
        StorageVO.poiDetailVO = poiDetailVO;
        
        Intent mIntent = new Intent("com.raodqu.qulvyou.send");
        // The broadcast carries the type "0", the trimmed text, both sync flags and the image
        // path, which may be empty, under DraftVo's keys.
        mIntent.putExtra(DraftVo.KEY_TYPE, "0");
        mIntent.putExtra(DraftVo.KEY_CONTENT, content);
        mIntent.putExtra(DraftVo.KEY_SINACHECK, synSina.isChecked());
        mIntent.putExtra(DraftVo.KEY_TENCENTCHECK, synTencent.isChecked());
        mIntent.putExtra(DraftVo.KEY_MPHOTOPATH, mPhotoPath);
        
        sendBroadcast(mIntent);
    }
    
    /**
     * 隐藏输入键盘
     */
    private void hideInput() {
        // The keyboard is hidden after a 100 ms delay on a one-shot Timer, the same way as in
        // ShareEmailActivity.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                InputMethodManager imm = (InputMethodManager) ShareTuShuoActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                View focus = ShareTuShuoActivity.this.getCurrentFocus();
                if (focus != null) {
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }, 100);
    }
    
    @Override
    protected void onResume() {
        // showNotify runs before super.onResume on every resume, so the notification is reposted
        // each time the screen comes back.
        showNotify();
        super.onResume();
        MobileProbe.onResume(this, "分享到微博页面");
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobileProbe.onPause(this, "分享到微博页面");
    }
    
    /**
     * The tag and id match ShareEmailActivity, so whichever screen resumed last owns the single
     * ongoing notification, and tapping it reorders that screen to the front.
     */
    private void showNotify() {
        NotificationManager notiManager = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
        Intent notifyIntent = new Intent(this, ShareTuShuoActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
        Notification myNoti = new Notification();
        myNoti.flags = Notification.FLAG_NO_CLEAR;
        myNoti.icon = R.drawable.icon_title;
        myNoti.tickerText = getString(R.string.app_name);
        myNoti.defaults = Notification.DEFAULT_LIGHTS;
        myNoti.setLatestEventInfo(this, getString(R.string.app_name),getString(R.string.app_title_desc), appIntent);
        notiManager.notify("QuLvYou",1002, myNoti);
    }
}
