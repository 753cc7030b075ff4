/*
 * Launches the system camera, the gallery picker, the video recorder and an audio content picker
 * for the Activity given to the constructor, each under its own request code so the Activity's
 * result handler can tell the replies apart. Every launcher first checks that external storage is
 * mounted, and otherwise shows a short toast with the no-SD-card message. Only photo capture
 * records where its output goes, in mPhotoPath, which the caller reads back through getPhotoPath
 * once the result returns.
 */
package com.zenvarex.qunawan.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.zenvarex.qunawan.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 自定义的相机类
 *
 */
public class Multimedia {
	private static final String TAG = "Multimedia"; 
	
	/**
	 * Request codes passed to startActivityForResult; the Activity matches the returned
	 * requestCode against these.
	 */
	public static final int RESULT_CAPTURE_IMAGE = 100;	// 拍照片的ID号
	public static final int REQUEST_CODE_TAKE_VIDEO = 200;	// 拍视频的ID号
	public static final int RESULT_CAPTURE_RECORDER_SOUND = 300;	// 录音的ID号
	public static final int RESULT_GALLERT_CODE = 400;	// 本地图集的ID号
	
	/**
	 * Cast to Activity in each launcher method, so it must be an Activity or those calls throw
	 * ClassCastException.
	 */
	private Context mContext;
	
	private String mPhotoPath = "";// 拍照照片的地址(自定义的)
	private String mVideoPath = "";// 照相机自带的视屏用于保存视频的地址(自定义的)
	private String mRecorderPath = "";// 相机自带录音用于保存录音的地址(自定义的)
	@SuppressWarnings("unused")
	private String mFromGalleryPath = "";// 从图库获取的图片地址(自定义的)
	
	/*
	 * 获得拍照照片的地址
	 */
	public String getPhotoPath(){
		return mPhotoPath;
	}
	/*
	 * 获得照相机自带的视屏用于保存视频的地址
	 */
	public String getVideoPath(){
		return mVideoPath;
	}
	/*
	 * 获得相机自带录音用于保存录音的地址
	 */
	public String getRecorderPath(){
		return mRecorderPath;
	}
	
	/**
	 * 拍照
	 */
	public void onCaputure() {
		if (onCheckSDScardExist()) {
			Intent imageCaptureIntent = new Intent("android.media.action.IMAGE_CAPTURE"); 
			// Holds only the qulvyou folder until the file name is appended below; after that it
			// is the full path of the new photo.
			mPhotoPath = Environment.getExternalStorageDirectory() // 根目录  
					.toString() + "/qulvyou/";
			SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			Date date = new Date(System.currentTimeMillis());
			// The name is 14 digits, from year down to second, followed by .jpg.
			String name = mSimpleDateFormat.format(date) + ".jpg";

			File mkdir = new File(mPhotoPath);
			// Creates the folder, with any missing parents, before the camera is told to write
			// into it.
			if (!mkdir.exists())
				mkdir.mkdirs();

			File f = new File(mPhotoPath, name);			
			mPhotoPath += name;
			// Passed as EXTRA_OUTPUT so the camera saves the full picture at mPhotoPath.
			Uri u = Uri.fromFile(f);
			imageCaptureIntent.putExtra(
			                                    MediaStore.EXTRA_OUTPUT,
			                                    u);
			imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);

			((Activity) mContext).startActivityForResult(imageCaptureIntent,
					RESULT_CAPTURE_IMAGE);
		} else {
			Tools.showShortToast(mContext,
					mContext.getString(R.string.menuNOSDCard));
		}
	}
  
	/**
	 * 从图库获取照片
	 */
	public void onGallery() {
		if (onCheckSDScardExist()) {
			Intent intent;
			intent = new Intent(Intent.ACTION_PICK);
			// Restricts the picker to images on external storage; the choice comes back under
			// RESULT_GALLERT_CODE.
			intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			((Activity) mContext).startActivityForResult(intent,
					RESULT_GALLERT_CODE);
		} else {
			Tools.showShortToast(mContext,
					mContext.getString(R.string.menuNOSDCard));
		}
	}
	

	/**
	 * 相机自带的录像
	 */
	public void onCaptureVideo() {
		if (onCheckSDScardExist()) {
			Intent mIntent = new Intent("android.media.action.VIDEO_CAPTURE");
			mIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			((Activity) mContext).startActivityForResult(mIntent,
					REQUEST_CODE_TAKE_VIDEO);
		} else {
			Tools.showShortToast(mContext,
					mContext.getString(R.string.menuNOSDCard));
		}
	}
	

	/**
	 * 调用自带录音工具
	 */
	public void onRecorder() {
		if (onCheckSDScardExist()) {
			// Asks for an existing AMR audio item through ACTION_GET_CONTENT, and the reply comes
			// back under RESULT_CAPTURE_RECORDER_SOUND.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("audio/amr");
			((Activity) mContext).startActivityForResult(intent,  RESULT_CAPTURE_RECORDER_SOUND);
		}else {
			Tools.showShortToast(mContext,mContext.getString(R.string.menuNOSDCard));

		}
	}
	
	/*
	 * 检测SDCARD卡上是否存在
	 */
	public static boolean onCheckSDScardExist() {

		boolean state = false;

		// True only for MEDIA_MOUNTED, so read-only or absent storage gives false.
		if(Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)){
			state = true;
		}

		return state;
	}
	
	 
	public Multimedia(Context context) {
		mContext = context;
	}
}
