/*
 * Lets the user write a check-in of up to 140 characters about the place held in
 * StorageVO.poiDetailVO, optionally attach a photo from the camera or gallery, and tick Sina or
 * Tencent sync boxes. init either restores an opened draft or starts from the place's default tag.
 * Sending broadcasts the content and then finishes the activity. Leaving with edited, non-blank
 * text opens the save-to-draft panel. Its buttons save through Tools.saveDrafe, discard, or close
 * the panel. onResume reposts a fixed status-bar notification that reopens this screen.
 */
package com.zenvarex.qunawan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.Multimedia;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.AuthorVO;
import com.zenvarex.qunawan.vo.DraftVo;
import com.zenvarex.qunawan.vo.PoiDetailVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class PoiSigninActivity extends BaseActivity implements View.OnClickListener {

	private Button btnBack, btnSend;
	private TextView poiName;
	private EditText myContent;
	private ImageView avatarImage;
	private CheckBox synSina, synTencent;
	private Multimedia mAction;
	private Bitmap bit;
	private String mPhotoPath = "";
	private final static String TAG = "PoiSigninActivity";
	private final static int CMD_TAKE_PHOTO = 0;
	private final static int CMD_SELECT_GALLERT = 1;
	/**
	 * Index of the last item tapped in the photo-source dialog, 0 for camera and 1 for gallery.
	 * confirmAction reads it to choose the action.
	 */
	private int mCurrentSelect = 0;
	/**
	 * Static so the dialog's item listener, built in createCustmDialog, can dismiss it and clear
	 * it after a choice.
	 */
	private static Dialog alertDialog = null;
	private Context mContext;
	private LinearLayout layoutSaveToDraft;
	private Button btnNoSave,btnSave,btnCancel;
	/**
	 * Identifies the draft being edited. It stays null for a fresh check-in, is deleted on send,
	 * and is passed back to saveDrafe when saving.
	 */
	private String dateLine;
	private SharedPreferences mPreferences;
	/**
	 * Set by the text watcher only. Text put in by init comes before the watcher is attached, so
	 * restored or default text alone does not count as an edit.
	 */
	private boolean isEditor = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateWitustomHeader(savedInstanceState, R.layout.poi_signin);
		mContext = this;
		init();
	}

	private void init() {
		dateLine = null;
		isEditor = false;
		mPreferences=PreferenceManager.getDefaultSharedPreferences(this);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(this);
		avatarImage = (ImageView) findViewById(R.id.avatarImage);
		avatarImage.setOnClickListener(this);
		layoutSaveToDraft=(LinearLayout) findViewById(R.id.layoutSaveToDraft);
		btnNoSave=(Button) findViewById(R.id.btnNoSave);
		btnNoSave.setOnClickListener(this);
		btnSave=(Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		btnCancel=(Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		myContent = (EditText) findViewById(R.id.myContent);
		poiName = (TextView) findViewById(R.id.poiName);
		// A pending draft takes priority. Its string fields lid, lat and lng are parsed back into
		// a new poiDetailVO, so later sends and saves see the same place. draftVo is then cleared
		// so the draft is restored only once.
		if (StorageVO.draftVo!=null) {
			dateLine=String.valueOf(StorageVO.draftVo.getDateLine());
			poiName.setText(StorageVO.draftVo.getPoiName());
			myContent.setText(Html.fromHtml(StorageVO.draftVo.getContent()));
			loadImage(StorageVO.draftVo.getImagePath());
			mPhotoPath=StorageVO.draftVo.getImagePath();
			StorageVO.poiDetailVO=new PoiDetailVO();
			StorageVO.poiDetailVO.setCode(StorageVO.draftVo.getCode());
			StorageVO.poiDetailVO.setName(StorageVO.draftVo.getPoiName());
			StorageVO.poiDetailVO.setLid(Integer.parseInt(StorageVO.draftVo.getLid()));
			StorageVO.poiDetailVO.setLat(Double.parseDouble(StorageVO.draftVo.getLat()));
			StorageVO.poiDetailVO.setLng(Double.parseDouble(StorageVO.draftVo.getLng()));
			StorageVO.draftVo=null;
		}
		else {
			poiName.setText(StorageVO.poiDetailVO.getName());
			String tag=StorageVO.poiDetailVO.getDefaulttag();
			if (!CString.isNullOrEmpty(tag)) {
				myContent.setText(tag);
				myContent.requestFocus();
			}
		}
		myContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				isEditor=true;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		synSina = (CheckBox) findViewById(R.id.synSina);
		synSina.setOnClickListener(this);
		synTencent = (CheckBox) findViewById(R.id.synTencent);
		synTencent.setOnClickListener(this);
		mAction = new Multimedia(this);
	}
	
	/**
	 * Shows a saved image path in the avatar view. It also records the path as the photo to send
	 * and as the view's tag. A path whose file no longer exists still sets mPhotoPath but leaves
	 * the image unchanged.
	 */
	private void loadImage(String imagePath) {
		if (!CString.isNullOrEmpty(imagePath.trim())) {
			mPhotoPath=imagePath;
			avatarImage.setTag(mPhotoPath);
			File file = new File(mPhotoPath);
			if (file.exists())
			{
				// Decode options are derived from the file size, so large files can be decoded
				// with different settings than small ones.
				BitmapFactory.Options opts=Tools.getOpts2(file.length());
				Bitmap bitmap=BitmapFactory.decodeFile(file.getPath(),opts);
				avatarImage.setImageBitmap(bitmap);
				if (bitmap!=null && bitmap.isRecycled())
				{
					bitmap.recycle();
				}
			}
		}
	}

	/**
	 * All clicks are routed here. A NullPointerException in any branch is only printed. Any other
	 * exception is also written to the log file through Tools.writeLog.
	 */
	public void onClick(View v) {
		Intent it = new Intent();
		try {
			switch (v.getId()) {
			case R.id.btnBack:
				hideInput();
				// A back press leads to the draft panel only when the text was edited and is
				// non-blank after trimming. Otherwise the screen closes without saving.
				if (isEditor) {
					if (myContent.getText().toString().trim().length()>0) {
						Log.d("isEditor", "isEditor>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
						layoutSaveToDraft.setVisibility(View.VISIBLE);
						layoutSaveToDraft.startAnimation(Tools.getAnimLeftButtom()[0]);
					}else {
						finish();
					}
				}else {
					finish();
				}
				break;
			case R.id.btnSend:
				hideInput();
				String content = myContent.getText().toString().trim();
				// The check uses the trimmed length, for example "  hi  " counts as 2. Blank text
				// and text over 140 characters are rejected with the same toast.
				if (content.length() ==0 || content.length()>140){
					Tools.showLongToast(mContext,getString(R.string.content_too_mini_long));
				}
				else {
					Tools.showLongToast(mContext,getString(R.string.send_in_service));
					// A draft being sent is removed first, so it does not remain in the draft list
					// after the check-in goes out.
					if(dateLine!=null)
					{
						Tools.deleteDraft(mPreferences, dateLine);
					}
					sendInService(content);
					finish();
				}
				break;
			case R.id.btnCancel:
				layoutSaveToDraft.setVisibility(View.GONE);
				layoutSaveToDraft.startAnimation(Tools.getAnimLeftButtom()[1]);
				break;
			case R.id.synSina:
				if(synSina.isChecked()) {
					AuthorVO authorVO = Tools.getSinaAuthor(mPreferences,getUserVO().getUid());
					if (authorVO == null) {
						synSina.setChecked(false);
						Tools.showLongToast(mContext,
								getString(R.string.not_bind));
						StorageVO.authortype = "";
						it.setClass(mContext, PersonalCenterActivity.class);
						startActivity(it);
					}
					else {
						// remindIn is stored in seconds and multiplied up to milliseconds. Since
						// beginTime is subtracted from currentTimeMillis, it is used as epoch
						// milliseconds. For example, remindIn "86400" gives 86,400,000 ms, so a
						// binding that began more than a day ago is treated as expired. The box is
						// then unticked and the user is sent to PersonalCenterActivity.
						long remindIn = Long.parseLong(authorVO.getSinaRemindIn())* 1000;
						long beginTime = Long.parseLong(authorVO.getSinaBeginTime());
						long currentTime = System.currentTimeMillis();
						long useTime = currentTime - beginTime;
						if (useTime > remindIn) {
							synSina.setChecked(false);
							Tools.showLongToast(mContext,getString(R.string.time_out_bind));
							StorageVO.authortype = "";
							it.setClass(mContext,PersonalCenterActivity.class);
							startActivity(it);
						}
					}
				}
				break;
			case R.id.synTencent:
				if(synTencent.isChecked()){
					// Unlike the Sina branch, only a missing Tencent binding is checked. No expiry
					// time is compared.
					AuthorVO authorVO = Tools.getTencentAuthor(mPreferences,getUserVO().getUid());
					if (authorVO == null) {
						synTencent.setChecked(false);
						Tools.showLongToast(mContext,getString(R.string.not_bind));
						StorageVO.authortype = "";
						it.setClass(mContext,PersonalCenterActivity.class);
						startActivity(it);
					}
				}
				break;
			case R.id.avatarImage:
				// The dialog opens with item 0 checked. Because the cancel action is null, Cancel
				// just closes it.
				alertDialog = createCustmDialog(
						this,
						Constants.mOperation, 
						this.getString(R.string.menuAskType), 
						choiceItemAction, 
						confirmAction,
						null
						);
		          alertDialog.show();
				break;
				
			case R.id.btnNoSave:
				finish();
				break;	
			// Saves with type "1" (the same type sendInService sends), the untrimmed text, the
			// current photo path, and the place fields turned into strings.
			case R.id.btnSave:
				Tools.saveDrafe(mPreferences, 
						getUserVO().getUid(), 
						dateLine,
						"1",
						myContent.getText().toString(),
						mPhotoPath,
						null,
						null,
						StorageVO.poiDetailVO.getName(),
						String.valueOf(StorageVO.poiDetailVO.getLid()),
						String.valueOf(StorageVO.poiDetailVO.getLat()),
						String.valueOf(StorageVO.poiDetailVO.getLng()),
						StorageVO.poiDetailVO.getCode()
						);
				showLongToast(getResources().getString(R.string.draft_have_save_to_draft));
				finish();
				break;
			}
		} catch (NullPointerException e1) {
			e1.printStackTrace();
		} catch (Exception e2) {
			Tools.writeLog("PoiSigninActivity\r\n>>>>>>>>>>>>>>>>Exception:"+e2.getMessage());
			e2.printStackTrace();	
		}
	}
	
	private void sendInService(String content){
		// The upload is not done here. The content, the sync flags and the photo path go out in
		// one broadcast, and the caller finishes right after.
		Intent mIntent = new Intent("com.raodqu.qulvyou.send");
		mIntent.putExtra(DraftVo.KEY_TYPE, "1");
		mIntent.putExtra(DraftVo.KEY_CONTENT, content);
		mIntent.putExtra(DraftVo.KEY_SINACHECK, synSina.isChecked());
		mIntent.putExtra(DraftVo.KEY_TENCENTCHECK, synTencent.isChecked());
		mIntent.putExtra(DraftVo.KEY_MPHOTOPATH, mPhotoPath);
		sendBroadcast(mIntent);
	}

	private void hideInput(){
		// Hiding runs after 100 ms on the Timer's own thread. The timer cancels itself on its
		// first run, so each call fires exactly once. If nothing has focus, nothing is hidden.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				timer.cancel();
				View focus = getCurrentFocus();
				if (focus == null) {
					return;
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);    
			}
		}, 100);
	}
	/**
	 * 自定义对话框
	 */
	public Dialog createCustmDialog(Context ctx, String[] arrayId,String title,final Tools.IExecuteAction choiceItemAction,final Tools.IExecuteAction confirmExceuteAction,final Tools.IExecuteAction cancelExceuteAction) {
		return new AlertDialog.Builder(ctx)
		.setIcon(R.drawable.icon)
		.setTitle(title)
		.setSingleChoiceItems(arrayId, 0, new DialogInterface.OnClickListener() {
					// Tapping an item acts at once, with no OK button. It records the index,
					// launches the matching capture or gallery action, and then dismisses and
					// clears the static dialog. This only happens when a choice action was
					// supplied.
					public void onClick(DialogInterface dialog, int item) {
						if (choiceItemAction != null) {
							choiceItemAction.execute(item);
							confirmExceuteAction.execute(item);
							alertDialog.dismiss();
							alertDialog = null;
						}
					}
				}).setNegativeButton(ctx.getString(R.string.menuCancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								if (cancelExceuteAction != null) {
									cancelExceuteAction.execute(item);
								}
							}
						}).create();
	}

	private final Tools.IExecuteAction choiceItemAction = new Tools.IExecuteAction() {
		public void execute() {
		}

		public void execute(int args) {
			mCurrentSelect = args;
		}
	};
	private final Tools.IExecuteAction confirmAction = new Tools.IExecuteAction() {
		public void execute() {
		}

		public void execute(int args) {
			// Any index other than 0 or 1 falls back to the camera.
			switch (mCurrentSelect) {
			case CMD_TAKE_PHOTO: {
				mAction.onCaputure();
			}
				break;
			case CMD_SELECT_GALLERT: {
				mAction.onGallery();
			}
				break;
			default:
				mAction.onCaputure();
			}
		}
	};

	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "requestCode:"+requestCode+" resultCode:"+resultCode);
		// Resetting the selection means the next photo dialog defaults to the camera, whatever was
		// chosen before.
		mCurrentSelect = CMD_TAKE_PHOTO;
		switch (requestCode)
		{
		// The camera result is read via mAction.getPhotoPath(), the gallery result from the
		// returned Uri.
		case Multimedia.RESULT_CAPTURE_IMAGE:
			if (RESULT_OK == resultCode)
			{
				mPhotoPath=mAction.getPhotoPath();
				Log.d(TAG, "mPhotoPath:" + mPhotoPath);
				if (!CString.isNullOrEmpty(mPhotoPath))
				{
					File file = new File(mPhotoPath);
					// The limit is 5 × 1024 × 1024 = 5,242,880 bytes. A 6,000,000-byte photo
					// clears mPhotoPath, so nothing is attached, and the previous preview stays as
					// it was.
					if (file.length()>5L*1024*1024) {
						mPhotoPath="";
						Tools.showLongToast(mContext, "上传图片不能大于5M!");
						break;
					}
					else if (!file.getName().toLowerCase().endsWith(".png") 
							&& !file.getName().toLowerCase().endsWith(".jpg") 
							&& !file.getName().toLowerCase().endsWith(".icon") 
							&& !file.getName().toLowerCase().endsWith(".jpeg")) {
						mPhotoPath="";
						Tools.showLongToast(mContext, "只支持icon,png,jpg,jpeg格式文件");
						break;
					}
					BitmapFactory.Options opts=Tools.getOpts2(file.length());
					bit = BitmapFactory.decodeFile(file.getPath(),opts);
					avatarImage.setImageBitmap(bit);
				}
			}
			break;
		case Multimedia.RESULT_GALLERT_CODE:
			if (RESULT_OK == resultCode)
			{
				Uri uriGalleryPath = data.getData();
				// Only the first row is used. The file path is taken from its "_data" column, and
				// the cursor is closed in the finally block even when a size or type check breaks
				// out early.
				Cursor cursor = getContentResolver().query(uriGalleryPath, null, null, null, null);
				try {
				if (cursor.moveToNext())
				{
					mPhotoPath = cursor.getString(cursor.getColumnIndex("_data"));
					if (!CString.isNullOrEmpty(mPhotoPath))
					{
						File file = new File(mPhotoPath);
						if (file.length()>5L*1024*1024) {
							mPhotoPath="";
							Tools.showLongToast(mContext, "上传图片不能大于5M!");
							break;
						}
						else if (!file.getName().toLowerCase().endsWith(".png") 
								&& !file.getName().toLowerCase().endsWith(".jpg") 
								&& !file.getName().toLowerCase().endsWith(".icon") 
								&& !file.getName().toLowerCase().endsWith(".jpeg")) {
							mPhotoPath="";
							Tools.showLongToast(mContext, "只支持icon,png,jpg,jpeg格式文件");
							break;
						}
						BitmapFactory.Options opts = Tools.getOpts2(file.length());
						bit = BitmapFactory.decodeFile(file.getPath(),opts);
						avatarImage.setImageBitmap(bit);
					}
				}
				} finally {
					cursor.close();
				}
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		// The notification is posted on every resume. The same tag and id (1002) replace the
		// earlier one rather than adding another. FLAG_NO_CLEAR keeps it from being cleared by
		// clear-all.
		showNotify();
		super.onResume();
		// MobileProbe.onResume here and MobileProbe.onPause in onPause use the same page label, so
		// the two calls match up.
		MobileProbe.onResume(this, "景点签到页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this, "景点签到页面");
	}

	private void showNotify() {
		NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(this, PoiSigninActivity.class);
		// REORDER_TO_FRONT brings an existing instance of this activity forward when the
		// notification is tapped, instead of always stacking a new one.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent appIntent = PendingIntent.getActivity(this, 0,
				notifyIntent, 0);
		Notification myNoti = new Notification();
		myNoti.flags = Notification.FLAG_NO_CLEAR;
		// 指定状态栏的图标,提示信息
		myNoti.icon = R.drawable.icon_title;
		myNoti.tickerText = getString(R.string.app_name);
		myNoti.defaults = Notification.DEFAULT_LIGHTS;
		// 添加信息
		myNoti.setLatestEventInfo(this, getString(R.string.app_name),
				getString(R.string.app_title_desc), appIntent);
		// 发出通知
		notiManager.notify("QuLvYou", 1002, myNoti);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Auto-repeat events with a repeat count above 0 are ignored, so holding Back cannot
		// trigger this more than once. The logic matches the btnBack branch of onClick.
		if (keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0) {
			hideInput();
			if (isEditor) {
				if (myContent.getText().toString().trim().length()>0) {
					Log.d("isEditor", "isEditor>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
					layoutSaveToDraft.setVisibility(View.VISIBLE);
					layoutSaveToDraft.startAnimation(Tools.getAnimLeftButtom()[0]);
				}else {
					finish();
				}
			}else {
				finish();
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
