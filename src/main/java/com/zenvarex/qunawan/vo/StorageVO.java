/*
 * Holds app-wide state as public static fields, so a value set in one screen (selected POI,
 * coordinates, city, route, hotel search inputs, Tencent login data) can be read from any other
 * without passing it along. No method guards these fields. Every reader sees whatever the last
 * writer stored, and values last for the life of the process until some code overwrites or clears
 * them. Object fields start as null, strings mostly as empty and numbers as zero, so readers must
 * handle those defaults when no writer has run yet.
 */
package com.zenvarex.qunawan.vo;

import android.content.Intent;

import com.baidu.mapapi.BMapManager;
import com.zenvarex.qunawan.tencent.weibo.oauthv1.OAuthV1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用于类与类之间访问的存取数据
 * 
 */
public class StorageVO implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 百度地图数据
	 */
	public static BMapManager mBMapMan = null;
	public static String type = "";// "own"
											// 作者的旅友圈
	public static String authortype = "usercenter";
	public static String typeId = ""; // TAG的ID
	public static String poicode = "";
	public static String lyqId = ""; // 旅友圈Id
	public static String youhui = "";// 优惠卷
	public static PoiDetailVO poiDetailVO = null;
	public static YouJiDetailVO youJiDetailVO = null;
	public static PoiDetailVO historyPoiDetailVO = null;
	public static ArrayList<PoiDetailVO> historyPoiList = null;

	public static int myAlbumPosition = 0;
	public static ArrayList<PicVO> mAlbumList = null;

	
	/**
	 * These start at 0.0, which is also a valid coordinate, so a reader cannot tell an unset
	 * location from one at zero latitude or longitude by value alone.
	 */
	public static double lat = 0.0;
	public static double lng = 0.0;
	public static double poiLat = 0.0;
	public static double poiLng = 0.0;
	public static String address = null;
	public static String poiName = null;
	public static String nearPoiName = null;

	
	public static String featureid = ""; // 个性标签id

	public static String specialId = "";
	public static SpecialVO specialVO = null;
	public static int wantype = 0;
	/**
	 * 腾讯微博数据
	 */
	public static OAuthV1 tencentAuthorVO = null;
	public static String tencentClientIp = null;
	public static boolean tencentRunning = false;
	public static String tencentFrom="";
	/*--------------------------------------------------------------------------------
	 * 屏幕的宽度以及高度
	 * --------------------------------------------------------------------------------
	 */
	public static int screenWidth = 0;
	/**
	 * Both dimensions stay 0 until some code records them, so any size computed from them before
	 * that comes out as zero.
	 */
	public static int screenHight = 0;
	public static int flux = 0;
	
	public static String poilisttitle="";
	
	public static Intent sendService = null;
	
	public static DraftVo draftVo = null;
	
	public static int feedbacktype = 0;
	
	public static String msgImage;
	public static int msgid;
	

	public static ArrayList<ObjectVO> mListNearType = null;//分类型搜索
	
	/**
	 * Three flags, all true at start. Valid indexes are 0 to 2, and anything else throws
	 * ArrayIndexOutOfBoundsException. The array object itself is shared, so changing one element
	 * is seen by every reader.
	 */
	public static boolean[] targets = new boolean[]{true,true,true};//状态显示
	
	public static CouponDetailVO coupon = null;
	public static ArrayList<ObjectVO> moodList = null;
	public static ArrayList<CouponDetailVO> defautCoupon = null;
	public static int albumIndex = 0;
	public static ArrayList<PtagVO> specialTagList = null; //分类标签
	/*--------------------------------------------------------------------------------
	 * 我的旅游圈参数
	 * --------------------------------------------------------------------------------
	 */
	public static WeiboVO weiboDetail = null;
	public static YouJiVo YouJiVo= null;
	public static String sharefrom = "";
	public static LyqDetailVO lyqDetailVO = null;
	public static CatalogVO lyqCatalogVO = null;
	
	public static int imageIndex = 0;

	//离线下载页面跳转到隐身模式详情页面
	public static boolean fromDownload = false;
	
	//离线下载页面跳转到隐身模式详情页面
	public static LYQDownloadVO lyqDownloadVo = null;
	//离线下载页面跳转到POI景点详情页面
	public static POIDownloadVO poiDownloadVo = null;
	//离线下载页面跳转到优惠卷详情页面
	public static CouponDetailVO couponDwonLoad = null;
	
	/**
	 * 三级搜索子项id
	 */
	public static String shengfenid="19";
	/**
	 * The province id above starts with a non-empty default while this name and the city name
	 * start empty, so a set id does not mean a matching name has been stored.
	 */
	public static String shengfenName="";
	public static String cityName="";
	public static CityVO cityVo = null;
	
	/**
	 * 城市详情页面
	 */
	public static CityDetailVO cityDetailVO = null;
	
	

	public static boolean fromcity = false;
	/**
	 * 图片路径缓存
	 */
	public static HashMap<String, String> imagesCache = new HashMap<String, String>();
	
	
	/********************************* 线路详情页面需要的数据 ******************************************/
	public static BookVO bookVO = null;
	public static BookVO bookid;
	public static ArrayList<DatePricesVO> mDatePricesList = null;
	/**
	 * Kept apart from lat/lng and poiLat/poiLng, so setting this pair leaves the other coordinates
	 * untouched.
	 */
	public static double latSelected = 0d;
	public static double lngSelected = 0d;
	public static String serialId = "";// 价格数据的ID（可能为空）
	/**
	 * 总价格
	 */
	public static String totalprice = "";
	/**
	 * 热卖线路页面传过来的数据
	 */
	public static boolean isFromHotSale=false;
	/**
	 * Starts as "1" rather than empty, so code that reads it before any assignment gets that id
	 * instead of a blank.
	 */
	public static String lineId = "1";
	
	/***************************景点************************************/
	public static boolean isFromLine = false;
	public static LineVO lineVo = null;
	public static String sceneryid = "";
	public static TicketVO ticketVo=null;
	/***************************酒店************************************/
	public static String hotelid = "";
	public static String hotelComeData = "";
	public static String hotelLeaveDate = "";
	public static String hotelKeyWorld = "";
	public static String hotelPrice = "";
	
	public static String season= "";
	public  static String mtid ="";
	public static String issue="";
	
	public static int searchType=0;//搜索类型
}
