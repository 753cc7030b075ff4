/*
 * Lets the user edit their profile (nickname, gender, description and avatar) and posts the
 * changes to the server. onCreate fills the form from getUserVO(). Tapping the avatar row opens a
 * single-choice dialog whose confirm button starts capture or gallery selection through
 * Multimedia. onActivityResult checks the picked file, shows a preview and writes a downsampled
 * JPEG copy whose path replaces mPhotoPath. The save button queues CMD_POST_USER_DATA on a worker
 * HandlerThread created in onResume and quit in onPause. postData then uploads from a further
 * thread and reports back through mHandler, which runs the progress dialog and toasts on the main
 * thread.
 */
package com.zenvarex.qunawan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.http.HttpClient;
import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.FileUtil;
import com.zenvarex.qunawan.util.FormFile;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.util.Multimedia;
import com.zenvarex.qunawan.util.Parser;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.UserVO;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PersonalUpdateActivity extends BaseActivity implements
		OnClickListener {

	private static final String TAG = "UserPofileUpdateActivity";

	/**
	 * Indexes of the two entries in the avatar dialog, compared against mCurrentSelect; the gender
	 * values are sent as the "sex" parameter.
	 */
	private static final int CMD_TAKE_PHOTO = 0;
	private static final int CMD_SELECT_GALLERT = 1;
	private static final int GENDER_FEMALE = 1;
	private static final int GENDER_MALE = 2;
	
	/**
	 * What codes for mHandler, except CMD_POST_USER_DATA, which is only sent to the worker
	 * handler.
	 */
	private static final int CMD_POST_USER_DATA = 100;
	private static final int CMD_SHOW_PROGRESS_DIALOG = 101;
	private static final int CMD_CLOSE_PROGRESS_DIALOG = 102;
	private static final int CMD_SEND_DATA_ERROR = 103;
	private static final int CMD_SEND_DATA_SUC = 104;
	public static final int CMD_SHOW_SINGLE_CHOICE = 100;

	/**
	 * Empty means no avatar is uploaded; after a valid pick it ends up holding the path written by
	 * saveBitmap.
	 */
	private String mPhotoPath = "";
	
	private String filePath = Constants.KEY_ICON_PATH;
	
	/**
	 * Downsampled copy of the picked photo, recycled before the next one is decoded.
	 */
	private Bitmap mBitmap;

	/**
	 * Bound to mWorkingThread's looper, so postData runs off the main thread; it is null until the
	 * first onResume.
	 */
	private Handler mWokringHandler;

	private HandlerThread mWorkingThread;

	private Context mContext;
	private LazyImageLoader mLazyImageLoader = new LazyImageLoader(true,filePath);
	private EditText txtNickName;
	private CheckBox rbMale;
	private CheckBox rbFemale;
	private EditText desc;
	private Button btnBack;
	private Button btnSave;
	private LinearLayout layoutAvater;
	/**
	 * Item index last tapped in the avatar dialog; 0 (take photo) until changed.
	 */
	private int mCurrentSelect = 0;
	private Multimedia mAction;
	private ImageView imageUser;
	private Bitmap bit;
	private int sex = GENDER_FEMALE;

	/**
	 * Created during construction on the main thread, so every case here runs on the UI thread
	 * even when the message comes from the upload thread. Code 0 shows the network error, and code
	 * 9 shows the server text carried in msg.obj.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showLongToast(getString(R.string.network_error));
				removeMessages(0);
				break;
			case 9:
				Tools.showLongToast(mContext, msg.obj.toString());
				removeMessages(9);
				break;
			case CMD_SHOW_PROGRESS_DIALOG:
				showProgressDialog();
				break;
			case CMD_CLOSE_PROGRESS_DIALOG:
				closeProgressDialog();
				break;
			case CMD_SEND_DATA_ERROR:
				// Closing is queued rather than done inline, so the dialog goes away on the next
				// loop pass after the toast is shown.
				mHandler.sendEmptyMessage(CMD_CLOSE_PROGRESS_DIALOG);
				showShortToast(getString(R.string.setting_senderror));
				break;
			case CMD_SEND_DATA_SUC:
				mHandler.sendEmptyMessage(CMD_CLOSE_PROGRESS_DIALOG);
				showShortToast(getString(R.string.action_success));
				finish();
				break;

			}
		}
	};
	
	private ProgressDialog mDialog;

	private void showProgressDialog() {
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.setting_posttingdata));
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.show();
	}

	/**
	 * Setting mDialog to null makes a second close request a no-op.
	 */
	private void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.cancel();
			mDialog.dismiss();
			mDialog = null;
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		MobileProbe.onResume(this,"\u7f16\u8f91\u4e2a\u4eba\u8d44\u6599\u9875\u9762");
		
        // A fresh thread is made on each resume, because onPause quits the previous one and a quit
        // HandlerThread cannot be started again.
        mWorkingThread = new HandlerThread("WorkingThread"); 
        if ( mWorkingThread != null ) 
        { 
        	
			mWorkingThread.start(); 
			mWokringHandler = new Handler(mWorkingThread.getLooper())
			{
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case CMD_POST_USER_DATA:
						Log.d(TAG, " CMD_POST_USER_DATA");
						postData();
						// Drops any further save requests that were queued while postData ran, so
						// repeated taps don't post twice.
						removeMessages(CMD_POST_USER_DATA);
						break;

					}
				};
			};
        } 
        
        // Re-posted on every resume; the fixed tag and id make it replace the existing
        // notification rather than add one.
        showNotify();
	}
	
	@Override 
    protected void onPause() 
    { 
        super.onPause(); 
        MobileProbe.onPause(this,"\u7f16\u8f91\u4e2a\u4eba\u8d44\u6599\u9875\u9762");
        // Quitting discards any pending save request, so a save queued just before the pause is
        // lost.
        if (mWorkingThread != null) {
        	mWorkingThread.quit();
        }

    } 

	public void onCreate(Bundle savedInstanceState) {
		super.onCreateWitustomHeader(savedInstanceState,R.layout.personal_update);
		// Keeps the keyboard closed when the page opens, even though it starts with text fields.
		this.getWindow().setSoftInputMode(
		        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mContext = this;
		
		init();
	}
	
	/**
	 * Fills the form from the cached user. A stored sex of 1 selects female, and any other value
	 * selects male.
	 */
	private void init(){
		
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		
		layoutAvater = (LinearLayout) findViewById(R.id.layoutAvater);
		layoutAvater.setOnClickListener(this);
		
		txtNickName = (EditText) findViewById(R.id.txtNickName);
		txtNickName.setText(getUserVO().getNickname());
		
		desc = (EditText) findViewById(R.id.desc);
		desc.setText(getUserVO().getDescription());
		
		rbFemale = (CheckBox) findViewById(R.id.rbFemale);
		rbFemale.setOnClickListener(this);
		
		rbMale = (CheckBox) findViewById(R.id.rbMale);
		rbMale.setOnClickListener(this);
		
		mAction = new Multimedia(this);
		
		imageUser = (ImageView) findViewById(R.id.imageUserProfile);
		loadSyncImage(imageUser,getUserVO().getAvatar());
		if(getUserVO().getSex() == 1){
			setFemale();
		}else{
			setMale();
		}
		
	}
	
	/**
	 * The two checkboxes are kept as an exclusive pair by hand, and sex follows the visible
	 * choice.
	 */
	private void setFemale(){
		rbFemale.setChecked(false);
		rbMale.setChecked(false);
		rbFemale.setChecked(true);
		rbMale.setChecked(false);
		sex = GENDER_FEMALE;
	}
	
	private void setMale(){
		rbFemale.setChecked(false);
		rbMale.setChecked(false);
		
		rbFemale.setChecked(false);
		rbMale.setChecked(true);
		sex = GENDER_MALE;
	}
	
	
	/**
	 * Shows the loading drawable first. The callback only replaces it when a drawable arrives, so
	 * a failed load leaves the placeholder.
	 */
	private void loadSyncImage(final ImageView whichImage, String photoUrl) {
		whichImage.setTag(photoUrl);
		whichImage.setImageResource(R.drawable.loading);
		mLazyImageLoader.loadDrawable(photoUrl, true,
				new LazyImageLoader.LazyImageCallback() {

					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						if (imageDrawable != null) {
							whichImage.setImageDrawable(imageDrawable);
						}
					}
				});
	}
	
	/**
	 * Save only queues work on the worker handler. Exceptions from any branch are caught and
	 * logged so a click never ends the activity.
	 */
	public void onClick(View v) {
		
		try {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.layoutAvater:
				// The dialog preselects item 0. The choice callback records the tapped index, and
				// confirm acts on it.
				Dialog d = createCustmDialog(this, Constants.mOperation, getString(R.string.menuAskType), choiceItemAction, confirmAction, null);
				d.show();
				break;
			case R.id.rbMale:
				setMale();
				break;
			case R.id.rbFemale:
				setFemale();
				break;
			case R.id.btnSave:
				mWokringHandler.sendEmptyMessage(CMD_POST_USER_DATA);
				break;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Tools.writeLog(TAG + "\r\n" + ">>>>>>>>>>>>>>>>Exception:"
					+ e.getMessage());
			e.printStackTrace();
		}
	}
	private final Tools.IExecuteAction choiceItemAction = new Tools.IExecuteAction() {

		@Override
		public void execute() {

		}

		@Override
		public void execute(int item) {
			mCurrentSelect = item;
		}

	};
	
	/**
	 * Ignores the button id it receives and uses mCurrentSelect; any value other than
	 * CMD_SELECT_GALLERT starts the camera.
	 */
	private final Tools.IExecuteAction confirmAction = new Tools.IExecuteAction() {
		@Override
		public void execute() {

		}

		@Override
		public void execute(int item) {
			switch (mCurrentSelect) {
			case CMD_TAKE_PHOTO:// 照相
				mAction.onCaputure();
				break;
			case CMD_SELECT_GALLERT:// 图库
				mAction.onGallery();
				break;
			default:
				mAction.onCaputure();
				break;
			}
		}

	};
	/**
	 * Builds an AlertDialog with a single-choice list preselected at index 0. Each callback is
	 * skipped when null, so passing null for cancel just lets the button dismiss the dialog.
	 */
	public Dialog createCustmDialog(Context ctx,String[] arrayId, String title,
			final Tools.IExecuteAction choiceItemAction,
			final Tools.IExecuteAction confirmExceuteAction,
			final Tools.IExecuteAction cancelExceuteAction){
		
		Dialog mDlg = new AlertDialog.Builder(ctx).setIcon(R.drawable.icon)
				.setTitle(title).setSingleChoiceItems(
				arrayId, 0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						if(choiceItemAction!=null)
						{
							choiceItemAction.execute(item);
						}
					}
				}).setPositiveButton(ctx.getString(R.string.menuConfirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						if(confirmExceuteAction!=null)
						{
							confirmExceuteAction.execute(item);
						}
					}
				}).setNegativeButton(ctx.getString(R.string.menuCancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						if(cancelExceuteAction!=null)
						{
							cancelExceuteAction.execute(item);
						}
					}
				}).create();
		
		return mDlg;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "requestCode:" + requestCode + " resultCode:" + resultCode);
		// Resets the choice to match the dialog's default of item 0 the next time it opens.
		mCurrentSelect = 0;
		switch (requestCode) {
			// 取得拍照地址
		case Multimedia.RESULT_CAPTURE_IMAGE:
			if (Activity.RESULT_OK == resultCode) {
				mPhotoPath = mAction.getPhotoPath();
				Log.d(TAG, "mPhotoPath:" + mPhotoPath);
				if (!CString.isNullOrEmpty(mPhotoPath)) {
					File file = new File(mPhotoPath);

					long length = file.length();
					// 5L * 1048576 = 5,242,880 bytes. For example, a 6 MB photo is rejected and
					// mPhotoPath is cleared, so no avatar is uploaded.
					if (length > 5L * 1048576) {
						mPhotoPath = "";
						Tools.showLongToast(mContext,
								"\u4e0a\u4f20\u56fe\u7247\u4e0d\u80fd\u5927\u4e8e5M!");
						return;
					}
					// The comparison is case-insensitive, so "IMG.JPG" and "a.jpeg" pass while
					// "a.png" is rejected.
					if (!file.getName().toLowerCase().endsWith(".jpg")
							&& !file.getName().toLowerCase().endsWith(".jpeg")) {
						mPhotoPath = "";
						Tools.showLongToast(mContext,
								"\u53ea\u652f\u6301jpg\u683c\u5f0f\u6587\u4ef6");
						return;
					}
					// The preview is decoded from the original file with options chosen by
					// Tools.getOpts2 from its byte length.
					BitmapFactory.Options opts = Tools.getOpts2(file.length());
					bit = BitmapFactory.decodeFile(file.getPath(), opts);
					
					imageUser.setImageBitmap(bit);
					
					// Writes the resized copy and points mPhotoPath at it, so the upload sends
					// that copy rather than the original.
					fitSizeImg(mPhotoPath);
					
				}
			}
			break;
		case Multimedia.RESULT_GALLERT_CODE:
			if (Activity.RESULT_OK == resultCode) {
				// Resolves the returned content Uri through the content resolver and reads its
				// DATA column as a file path; the finally block closes the cursor even on the
				// early returns.
				Uri uriGalleryPath = data.getData();
				Cursor cursor = getContentResolver().query(uriGalleryPath,
						null, null, null, null);
				try {
				// Only the first row is used.
				if (cursor.moveToNext()) {
					mPhotoPath = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
					if (!CString.isNullOrEmpty(mPhotoPath)) {
						File file = new File(mPhotoPath);
						long length = file.length();
						if (length > 5L * 1048576) {
							mPhotoPath = "";
							Tools.showLongToast(mContext,
									"\u4e0a\u4f20\u56fe\u7247\u4e0d\u80fd\u5927\u4e8e5M!");
							return;
						}
						if (!file.getName().toLowerCase().endsWith(".jpg")
								&& !file.getName().toLowerCase()
										.endsWith(".jpeg")) {
							mPhotoPath = "";
							Tools.showLongToast(mContext,
									"\u53ea\u652f\u6301jpg\u683c\u5f0f\u6587\u4ef6");
							return;
						}

						BitmapFactory.Options opts = Tools.getOpts2(file
								.length());
						bit = BitmapFactory.decodeFile(file.getPath(), opts);
						
						imageUser.setImageBitmap(bit);
						
						fitSizeImg(mPhotoPath);
					}
				}
				} finally {
					cursor.close();
				}
			}
			break;

		}

	}
	/**
	 * Runs on the worker thread. The trimmed nickname must be 2 to 16 characters long, so "a" is
	 * rejected and "ab" passes, but the untrimmed text is what gets sent.
	 */
	private void postData() {
		hideInput();
		String nickName = txtNickName.getText().toString();
		if(nickName.trim().length()<2||nickName.trim().length()>16){
			showShortToast(getString(R.string.setting_nicklengh));
			return;
		}
		
		
		final HashMap<String, String> params = new HashMap<String, String>();
		// When there is no token, nothing is sent and no progress dialog appears.
		if (getToken() != null) {
			params.put("token", getToken());
			params.put("sex", String.valueOf(sex));
			params.put("nickname", nickName);
			params.put("desc", desc.getText().toString());
			
			mHandler.sendEmptyMessage(CMD_SHOW_PROGRESS_DIALOG);
			
			// The HTTP call runs on its own thread, so the worker handler is free again as soon as
			// postData returns.
			Runnable r = new Runnable()
			{
				public void run(){
					 //上传的文件   
					 ArrayList<FormFile> listFileContant = new ArrayList<FormFile>();
					 // The avatar part is added only when a valid picture was picked; otherwise an
					 // empty FormFile array is passed.
					 if(!CString.isNullOrEmpty(mPhotoPath)){
						 listFileContant.add(new FormFile(mPhotoPath,"avatar"));
					 }
					
					int iLength = listFileContant.size();
					FormFile[] listFile = new FormFile[iLength];
					if(iLength!=0){
						for(int j=0;j<iLength;j++){
							listFile[j] = listFileContant.get(j);
						}
					}
					Log.d(TAG,"iLength:"+iLength);
					String s = HttpClient.postData(mHandler,
							"https://mobileapp.travelapp.example/api/mobile/account/setting",params,listFile);
					Log.d(TAG,"content>>>:"+s);
					JSONObject json = Parser.asJSONObject(s);
					Log.d(TAG,"content:"+json);
					boolean result;
					try {
						// On success the cached UserVO is updated from the values that were sent,
						// with sex parsed back to an int. The cached avatar file is then deleted
						// so the next load fetches the new one.
						result = Parser.getBoolean("success", json);
						if(result){
							UserVO uservo = getUserVO();
							uservo.setNickname(params.get("nickname"));
							uservo.setSex(Integer.parseInt(params.get("sex")));
							uservo.setDescription(params.get("desc"));
							mHandler.sendEmptyMessage(CMD_SEND_DATA_SUC);
							deleteCacheImage();
						}else{
							mHandler.sendEmptyMessage(CMD_CLOSE_PROGRESS_DIALOG);
							// On failure the server's "data" text is relayed as message 9 and
							// shown as a toast.
							String data = Parser.getRawString("data", json);
							Message msg = new Message();
							msg.what = 9;
							msg.obj = data;
							mHandler.sendMessage(msg);
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (Exception e) {
						mHandler.sendEmptyMessage(CMD_SEND_DATA_ERROR);
					}
				}
			};
			
			new Thread(r).start();
		}
	}
	/**
	 * Takes the last segment of the avatar URL, so ".../u/12.jpg" gives KEY_ICON_PATH + "/12.jpg".
	 * That is the directory given to mLazyImageLoader.
	 */
	private void deleteCacheImage(){
		String path[] = getUserVO().getAvatar().split("\\/");
		String fileName = Constants.KEY_ICON_PATH + "/" + path[path.length-1];
		FileUtil.deleteFile(fileName);
	}
	/**
	 * Two-pass decode. The first pass reads only the bounds, Tools.computeSampleSize turns them
	 * and the 800*800 (640,000) figure into inSampleSize, and the second pass decodes the reduced
	 * bitmap.
	 */
	public void fitSizeImg(String path) {
		if(mBitmap!=null){
			mBitmap.recycle();
		}

		File file = new File(path);
		if (file.exists() && file.isFile()) {
			BitmapFactory.Options opts = new BitmapFactory.Options();

			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			opts.inSampleSize = Tools.computeSampleSize(opts, -1, 800*800);
			opts.inJustDecodeBounds = false;
			try {

				mBitmap = BitmapFactory.decodeFile(file.getPath(), opts);
				saveBitmap();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Every pick overwrites the same file, qulvyou_snap.jpg, on external storage, written as JPEG
	 * at quality 85. It returns true only when the write completes.
	 */
	private boolean saveBitmap() {
		mPhotoPath = Environment.getExternalStorageDirectory().toString()
				+ "/QuLvYou/";
		String fileName = "qulvyou_snap.jpg";
		mPhotoPath += fileName;
		File f = new File(mPhotoPath);
		BufferedOutputStream os = null;
		try {
			os = new BufferedOutputStream(
					new FileOutputStream(f));
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
			os.flush();
			os.close();

			return true;
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Also closes the stream when writing failed partway through.
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
	/**
	 * Hides the keyboard 100 ms later on a Timer thread. The timer cancels itself on its first
	 * run, so its thread ends, and nothing is hidden when no view has focus.
	 */
	private void hideInput(){
		final Timer timer = new Timer();  
        timer.schedule(new TimerTask() {  
            @Override  
            public void run() {  
                timer.cancel();
                InputMethodManager imm = (InputMethodManager) getSystemService(  
                        INPUT_METHOD_SERVICE);  
                View focus = getCurrentFocus();
                if (focus != null) {
                    imm.hideSoftInputFromWindow(focus.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }  
        }, 100); 
	}
	
	/**
	 * Posts a notification that can't be swiped away. Tapping it brings the existing instance of
	 * this activity to the front instead of starting a new one.
	 */
	private void showNotify(){
		NotificationManager notiManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
        Intent notifyIntent = new Intent(this, PersonalUpdateActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
        Notification myNoti = new Notification();
        myNoti.flags = Notification.FLAG_NO_CLEAR;
        //指定状态欄的图標
        myNoti.icon = R.drawable.icon_title;
        //出現在通知狀態欄上的提示信息
        myNoti.tickerText = getString(R.string.app_name);	
        //通知發出時使用預設燈光
        myNoti.defaults = Notification.DEFAULT_LIGHTS;      
        //點擊後通知狀態欄頂端出現訊息內容
        myNoti.setLatestEventInfo(this, getString(R.string.app_name), getString(R.string.app_title_desc), appIntent);
        //在通知狀態欄上顯示
        notiManager.notify("QuLvYou",1002, myNoti);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		// The first back press (repeat count 0) finishes the activity directly; held-key repeats
		// and other keys go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)){
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
