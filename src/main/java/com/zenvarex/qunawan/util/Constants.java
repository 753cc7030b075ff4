package com.zenvarex.qunawan.util;

import android.os.Environment;

/**
 * Storage paths and fixed choices shared by the screens. Every path ends with "/", so a file name
 * is appended directly.
 */
public class Constants {

	/** 存储卡根目录 */
	public static final String KEY_SDCARD_PATH = Environment.getExternalStorageDirectory().getPath() + "/";
	/** 应用目录 */
	public static final String KEY_APP_PATH = KEY_SDCARD_PATH + "QuLvYou/";
	/** 图片缓存 */
	public static final String KEY_ICON_PATH = KEY_APP_PATH + "icon/";
	/** 浏览历史 */
	public static final String KEY_HISTORY_PATH = KEY_APP_PATH + "history/";
	/** 接口数据缓存 */
	public static final String KEY_SPECIAL_PATH = KEY_APP_PATH + "special/";
	public static final String KEY_MOOD_PATH = KEY_APP_PATH + "mood/";
	public static final String KEY_MEIJING_PATH = KEY_APP_PATH + "meijing/";
	public static final String KEY_COUPON_PATH = KEY_APP_PATH + "coupon/";
	public static final String KEY_DEFAULTCOUPON_PATH = KEY_APP_PATH + "defaultcoupon/";
	public static final String KEY_SHENGFEN_PATH = KEY_APP_PATH + "shengfen/";
	public static final String KEY_HOTSELL_PATH = KEY_APP_PATH + "hotsell/";
	/** 离线下载 */
	public static final String KEY_DOWNLOAD_PATH = KEY_APP_PATH + "download/";
	public static final String KEY_DOWNLOAD_POI_PATH = KEY_DOWNLOAD_PATH + "poi/";
	public static final String KEY_DOWNLOAD_LYQ_PATH = KEY_DOWNLOAD_PATH + "lyq/";
	public static final String KEY_DOWNLOAD_COUPON_PATH = KEY_DOWNLOAD_PATH + "coupon/";
	/** 保存的优惠券截图 */
	public static final String KEY_COUPONTICKET_PATH = KEY_APP_PATH + "couponticket/";

	/**
	 * Choices of the photo dialog: index 0 takes a photo, index 1 picks one from the gallery.
	 */
	public static final String[] mOperation = new String[] { "拍照", "从相册选择" };
}
