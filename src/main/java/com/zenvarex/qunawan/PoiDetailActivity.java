/*
 * Shows the detail screen of one place: a worker thread fetches the detail record, or takes it
 * from an offline download, and the main-thread handler then fills the overview from it. Five menu
 * tabs switch between overview, album, travel notes, posts and ticket packages. Each tab loads on
 * its first visit through its own worker thread and handler codes that build or extend a list
 * adapter. Workers and the UI share the list fields, the paging offsets and the isgetting flag,
 * and data for other screens goes through static StorageVO fields rather than intent extras. The
 * screen also shares the place by SMS, e-mail, blog or Weixin, marks want/gone, starts downloads
 * and posts status-bar notifications.
 */
package com.zenvarex.qunawan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.zenvarex.qunawan.adapter.BookAdapter;
import com.zenvarex.qunawan.adapter.PoiAlbumAdapter;
import com.zenvarex.qunawan.adapter.PoiDongTaiAdapter;
import com.zenvarex.qunawan.adapter.YoujiAdapter;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.pull.lib.PullToRefreshBase;
import com.zenvarex.qunawan.pull.lib.PullToRefreshGridView;
import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;
import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.FileUtil;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.BookVO;
import com.zenvarex.qunawan.vo.ExtVO;
import com.zenvarex.qunawan.vo.ImpressVO;
import com.zenvarex.qunawan.vo.LyqDetailVO;
import com.zenvarex.qunawan.vo.POIDownloadVO;
import com.zenvarex.qunawan.vo.PoiDetailVO;
import com.zenvarex.qunawan.vo.PoiVO;
import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.UserVO;
import com.zenvarex.qunawan.vo.WeiboVO;
import com.zenvarex.qunawan.vo.YouJiVo;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Implements the Weixin event handler so share results come back to onResp, and is itself the
 * click listener for most of the views wired in init.
 */
public class PoiDetailActivity extends BaseActivity implements IWXAPIEventHandler, android.view.View.OnClickListener  {
	/**
	 * Besides logging, this is the notification tag for the download notices. Notifications are
	 * keyed by tag and id together, so those notices stay separate from the one showNotify posts
	 * under "QuLvYou".
	 */
	private static final String TAG = "PoiDetailActivity";
	private Context mContext;
	/**
	 * Cache directory handed to the image loader; callWeixin rebuilds a cached picture's path from
	 * it, so both uses must name the same directory.
	 */
	private String filePath = Constants.KEY_ICON_PATH;
	private LazyImageLoader mLazyImageLoader = new LazyImageLoader(true,filePath);
	private HttpImpl mhttp = null;
	//POI详细信息
	private PoiDetailVO poiDetailVO = null;
	/**
	 * True while the description shows its 30-character preview; openCollipse flips it before
	 * redrawing, so the first tap expands the text.
	 */
	private boolean isCollipse = true;
	private TextView poiTitle,address,desc,openTime,collipseText,telephone,ticket,label,qqNumber;
	private ImageButton btnMore,btnSimilar,btnShare,btnHome,btnSignin,btnDianping,btnWant,btnGone,btnDownload;
	private ImageView poiImpress,collipseImage,starImage;
	private Button btnBack,btnLeft,btnRight;
	/**
	 * Pictures for the header slider; when the detail has none, showImPress builds a one-item list
	 * from the first album picture.
	 */
	private ArrayList<ImpressVO> impressAlbumList = null;
	private ScrollView impressScrollView;
	private LinearLayout layoutweiboBottom,albumLayout,youjiLayout,emptyLayout,layoutCollipse,
	layoutDetailText,layoutImpress,layoutNavigation,progressBar,
	layoutDianping,layoutLabel,layoutMore,layoutPhone,layoutQQ,layoutAdress,layoutOpenTime,layoutNearFood,layoutNearLive,
	layoutNearSignin,layoutMorePopup,layoutShareType;
	private TextView picDesc;
	private Button detailTextCancel;
	private TextView detailText;
	private Button shareBlog,shareWeixin,shareMSG,shareEmail,shareCancel;
	private RelativeLayout menuFirst,menuSecond,menuThird,menuFourth,menuFive;
	private GridView gridView;
	private PullToRefreshGridView pullGridView;
	private PoiAlbumAdapter poiAlbumAdapter;
	/**
	 * First-page list of travel notes, built by the worker; later pages land in mTempYJListSource
	 * and code 67 appends them on the main thread.
	 */
	private ArrayList<YouJiVo> mYJListSource = null;
	private ArrayList<YouJiVo> mTempYJListSource = null;
	/**
	 * Posts use the same split as travel notes: the first page lives here, and further pages pass
	 * through mTempWeiboListList before code 70 appends them.
	 */
	private ArrayList<WeiboVO> mWeiboListSource= null;    
	private ArrayList<WeiboVO> mTempWeiboListList = null; 
	/**
	 * Ticket packages; null means not fetched yet, which is what changeTag(4) tests before
	 * fetching.
	 */
	private ArrayList<BookVO> mBookListSource = null;
	protected YoujiAdapter youjiAdapter;
	private ListView youjiListview,dtListView;
	private FrameLayout frameImpress,frameSignin,frameDianping,frameWant,frameGone,frameQQ,frameTelephone;
	private PullToRefreshListView mYoujiPullRefreshListView;
	private RelativeLayout dongtaiLayout;
	private PullToRefreshListView mDongtaiRefreshListView;
	private RelativeLayout bookLayout;
	private PullToRefreshListView mBookRefreshListView;
	private ListView bookListView; 
	private BookAdapter mBookAdapter;
	/**
	 * Position in impressAlbumList of the picture on show; the arrow buttons keep it between 0 and
	 * maxIndex by wrapping.
	 */
	private int imageIndex = 0;
	/**
	 * Last valid index of impressAlbumList when the detail brought its own impressions; it stays 0
	 * for the one-picture fallback, which fits a one-item list.
	 */
	private int maxIndex = 0;
	/**
	 * Set by code 65 once a non-empty album grid is built, so later visits to the album tab just
	 * show it again.
	 */
	private boolean albumLoaded = false;
	private boolean youjiLoaded = false;
	/**
	 * Set when the first posts request returns a list, even an empty one, so revisiting the tab
	 * shows the result instead of asking again.
	 */
	private boolean dongtaiLoaded = false;
	/**
	 * Offset of the next travel-notes page to request; yjEachpage is the page size. After a first
	 * page of 10 it is 10, and a second non-empty page moves it to 20.
	 */
	private int yjStartPos = 0;
	private int yjEachpage = 10;
	/**
	 * Offset and page size for posts, advanced the same way as the travel-notes pair.
	 */
	private int dtStartPos = 0;
	private int dtEachpage = 10;
	/**
	 * Total taken from the first item of the first page; pulling at the bottom asks for another
	 * page only while yjStartPos is below it.
	 */
	protected int mYoujiCount;
	private   PoiDongTaiAdapter mDongtaiAdapter;
	protected int mDongtaiCount;
	/**
	 * Set by the detail, list and book workers while a request runs and cleared in their finally
	 * blocks; changeTag refuses to switch tabs while it is true.
	 */
	private boolean isgetting = false;
	POIDownloadVO vo = null;
	/**
	 * lyqContext keeps whatever StorageVO.lyqDetailVO held before the impressions screen opened;
	 * impressHolder is the object put there in its place, carrying this place's impressions.
	 */
	private LyqDetailVO lyqContext,impressHolder;
	
	/**
	 * Removes the ongoing notice that showNotify keeps in the status bar (tag "QuLvYou", id 1002),
	 * so the download notices show instead of it.
	 */
	public void delenNotify(){
		Log.d(TAG, "delenNotify>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		NotificationManager mNotificationManager = (NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel("QuLvYou", 1002);  
	}
	
	/**
	 * Clears the ongoing notice, then posts a notice saying the download is being sent. The
	 * pending intent reopens this activity, and REORDER_TO_FRONT brings an existing instance
	 * forward rather than stacking a new one.
	 */
	private void sendingNotify(){
		delenNotify();
        NotificationManager notiManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        
        //点击击通知之后要发送的Intent
        Intent notifyIntent = new Intent(this, PoiDetailActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
        
        //创建一个Notification
        Notification myNoti = new Notification();
        
        //设置statusbar显示的icon
        myNoti.flags = Notification.FLAG_AUTO_CANCEL; 
        myNoti.icon = R.drawable.downloading_icon;
        myNoti.tickerText = getString(R.string.download_begingin_bg);
        myNoti.defaults = Notification.DEFAULT_LIGHTS;
        
        //设置notification的消息面板的显示
        String nickName = "游客";
        // Without a logged-in user the title keeps the default name; otherwise the user's nickname
        // goes in brackets after the app name.
        if(getUserVO() == null){
        	
        }else{
        	nickName = getUserVO().getNickname();
        }
        // The same text doubles as the body; tapping the entry fires appIntent.
        myNoti.setLatestEventInfo(PoiDetailActivity.this,getString(R.string.app_name)+"("+nickName+")",getString(R.string.server_sending),appIntent);
        
        //注册一个Notification，并Push Notification
        notiManager.notify(TAG, 1002, myNoti);
	}
	
	/**
	 * Works like sendingNotify but uses the finish text as both ticker and body and the title
	 * icon. It posts under the same tag and id, so it replaces the sending notice.
	 */
	private void sendSuccessNotify(){
		delenNotify();
        NotificationManager notiManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        
        //点击击通知之后要发送的Intent
        Intent notifyIntent = new Intent(this, PoiDetailActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
        
        //创建一个Notification
        Notification myNoti = new Notification();
        
        //设置statusbar显示的icon
        myNoti.flags = Notification.FLAG_AUTO_CANCEL; 
        myNoti.icon = R.drawable.icon_title;
        String tickertext = getString(R.string.download_finish_bg);
        myNoti.tickerText = tickertext;
        myNoti.defaults = Notification.DEFAULT_LIGHTS;
        
        //设置notification的消息面板的显示
        String nickName = "游客";
        if(getUserVO() == null){
        	
        }else{
        	nickName = getUserVO().getNickname();
        }
        myNoti.setLatestEventInfo(PoiDetailActivity.this,getString(R.string.app_name)+"("+nickName+")", tickertext, appIntent);
        
        //注册一个Notification，并Push Notification
        notiManager.notify(TAG, 1002, myNoti);
	}
	
	/**
	 * Built with the looper of the thread creating the activity, the main thread, so the workers
	 * post numeric codes here instead of touching views. Each case drops further queued copies of
	 * its own code, so a burst of the same code is handled once.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Workers and the arrow buttons send this before slow work; their finally blocks or
			// image callbacks send 7 to hide it again.
			case 6: // show progress
				progressBar.setVisibility(View.VISIBLE);
				removeMessages(6);
				break;
			case 7: // hide progress
				progressBar.setVisibility(View.GONE);
				removeMessages(7);
				break;
			
	    	// Codes 0, 9 and 38 are not sent from this class; the handler is passed into each
	    	// HttpImpl call.
	    	case 0: // network error
	    		showLongToast(getString(R.string.network_error));
	    		removeMessages(0);
				break;
				
	    	case 75: // download started
	    		sendingNotify();
	    		removeMessages(75);
				break;
				
	    	case 76: // download finished
	    		sendSuccessNotify();
	    		removeMessages(76);
				break;
				
	    	// Sent once poiDetailVO is filled, either from the worker or straight from init for
	    	// offline data; the three show methods read it and expect it to be non-null.
	    	case 10: // detail loaded
	    		emptyLayout.setVisibility(View.GONE);
	    		impressScrollView.setVisibility(View.VISIBLE);
	    		showImPress();
	    		showDestinationInfo();
	    		showBookMenu();
	    		removeMessages(10);
				break;
				
	    	case 9: // error text in msg.obj
	    		// msg.obj must be set by the sender, since toString is called on it.
	    		Tools.showLongToast(mContext, msg.obj.toString());
	    		removeMessages(9);
				break;
				
	    	case 38: // detail empty
	    		Tools.showLongToast(mContext, getString(R.string.poi_detail_detail_empty));
	    		removeMessages(38);
				break;
				
	    	case 15: // action posting
	    		Tools.showLongToast(mContext, getString(R.string.setting_posttingdata));
	    		removeMessages(15);
				break;
				
	    	// The worker has already set the want or gone flag on the detail, so setActionDisable
	    	// now highlights the matching button.
	    	case 16: // action done
	    		setActionDisable();
	    		Tools.showLongToast(mContext, getString(R.string.action_success));
	    		removeMessages(16);
				break;
				
			// Reached a second after changeTag(1) through loadImages. Only a non-empty album marks
			// albumLoaded and drops queued copies; an empty one shows the empty view and can be
			// tried again. In both cases code 7 then hides the progress shown before the delay.
			case 65: // album ready
				if(poiDetailVO.getPicList().size() > 0){
					albumLoaded = true;
					albumLayout.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					poiAlbumAdapter = new PoiAlbumAdapter(PoiDetailActivity.this,gridView);
					poiAlbumAdapter.setDataSource(poiDetailVO.getPicList());
					poiAlbumAdapter.notifyDataSetChanged();
					gridView.setAdapter(poiAlbumAdapter);
					removeMessages(65);
				}else{
					albumLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				}
				sendEmptyMessage(7);
				break;
				
	    	case 58: // travel notes loading
	    		// Sent by getMoreYoujiList before its request; code 59 closes the spinner when
	    		// that request ends or when no page is left.
	    		mYoujiPullRefreshListView.setRefreshing(true);
		    	removeMessages(58);
				break;	
				
	    	case 59: // travel notes loaded
	    		mYoujiPullRefreshListView.setRefreshing(false);
	    		mYoujiPullRefreshListView.onRefreshComplete();
				removeMessages(59);
				break;
				
			case 66: // travel notes first page
				// Rebuilds the adapter from the whole list; it runs after the first fetch and
				// again each time the tab is revisited.
				if(mYJListSource.size() > 0){
					// Math.max keeps paging where it was on a revisit. After the first fetch
					// yjStartPos is 0 and becomes 10; after a second page it is already 20 and
					// stays 20.
					yjStartPos = Math.max(yjStartPos, yjEachpage);
					// The total count travels on every item; the first one is read as the value
					// for the whole list.
					mYoujiCount = mYJListSource.get(0).getCount();
					youjiLayout.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					youjiAdapter = new YoujiAdapter(PoiDetailActivity.this,youjiListview);
					youjiAdapter.setDataSource(mYJListSource);
					youjiListview.setAdapter(youjiAdapter);
				}else{
					youjiLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				}
				removeMessages(66);
				break;
				
			case 67: // travel notes next page
				// Appends the page the worker stored; the adapter was given mYJListSource by code
				// 66 and is told that its data changed.
				mYJListSource.addAll(mTempYJListSource);
				youjiAdapter.notifyDataSetChanged();
				removeMessages(67);
				break;
				
			case 68: // posts first page
				if(mWeiboListSource.size() > 0){
					// getPoiDongtai reset dtStartPos to 0 before its request, so this step moves
					// it to 10, the offset of the next page.
					dtStartPos += dtEachpage;
					// Total for posts, compared with dtStartPos when pulling at the bottom.
					mDongtaiCount = mWeiboListSource.get(0).getCount();
					dongtaiLayout.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					mDongtaiAdapter = new PoiDongTaiAdapter(PoiDetailActivity.this,dtListView);
					mDongtaiAdapter.setDataSource(mWeiboListSource);
					dtListView.setAdapter(mDongtaiAdapter);
				}else{
					dongtaiLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				}
				removeMessages(68);
				break;
				
			case 70: // posts next page
				// Adds the page stored by getMorePoiDongtai to the list the adapter was built on,
				// then refreshes the adapter.
				mWeiboListSource.addAll(mTempWeiboListList);
				mDongtaiAdapter.notifyDataSetChanged();
				removeMessages(70);
				break;
				
	    	case 71: // posts loading
	    		// Posted by getMorePoiDongtai before its request; code 72 ends the spinner
	    		// afterwards.
	    		mDongtaiRefreshListView.setRefreshing(true);
	    		removeMessages(71);
				break;	
				
	    	case 72: // posts loaded
	    		mDongtaiRefreshListView.setRefreshing(false);
	    		mDongtaiRefreshListView.onRefreshComplete();
				removeMessages(72);
				break;
				
	    	case 73: // album refresh complete
		    	// The album and package lists have one page only; their pull listeners just toast
		    	// and post this code or 85 to stop the spinner.
		    	pullGridView.setRefreshing(false);
		    	pullGridView.onRefreshComplete();
				removeMessages(73);
				break;
				
	    	case 83: // ticket list first page
				if(mBookListSource.size() > 0){
					bookLayout.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					// The adapter gets the shared listener, so a control inside a row opens
					// booking for the row whose position is in that control's tag.
					mBookAdapter = new BookAdapter(PoiDetailActivity.this,bookListView);
					mBookAdapter.setListener(listener);
					mBookAdapter.setDataSource(mBookListSource);
					bookListView.setAdapter(mBookAdapter);
				}else{
					bookLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				}
				removeMessages(83);
				break;	
				
	    	case 84: // ticket list loading
	    		mBookRefreshListView.setRefreshing(true);
	    		removeMessages(84);
				break;	
				
	    	case 85: // ticket list loaded
	    		mBookRefreshListView.setRefreshing(false);
	    		mBookRefreshListView.onRefreshComplete();
				removeMessages(85);
				break;	
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Handles clicks on controls inside package rows. The tag holds the row position as text and
	 * is parsed to an int; positions past the end of the list do nothing. The chosen package
	 * reaches BookTicketActivity through StorageVO.bookVO.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		
		public void onClick(View v) {
			Log.d(TAG, "onClick>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"+v.getTag());
			int position = Integer.parseInt(v.getTag().toString());
			if(mBookListSource != null && mBookListSource.size() > position){
				Intent it = new Intent();
				StorageVO.bookVO = mBookListSource.get(position);
				it.setClass(mContext, BookTicketActivity.class);
				startActivity(it);
			}
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Sets up the base screen with a custom header and the poi_detail layout; init must come
    	// after it, since every findViewById call needs that layout.
    	super.onCreateWitustomHeader(savedInstanceState, R.layout.poi_detail);
		mContext = this;
		init();
    }

    /**
     * Registers with Weixin, finds and wires the views, then starts the first load. The load comes
     * last because both of its paths end in code 10, whose handler reads views assigned above.
     */
    private void init(){
    	registerWeixin();
    	mhttp = new HttpImpl();
    	poiTitle = (TextView)findViewById(R.id.poiTitle);
    	poiTitle.setOnClickListener(this);
    	btnMore = (ImageButton)findViewById(R.id.btnMore);
    	btnMore.setOnClickListener(this);
    	btnSimilar = (ImageButton)findViewById(R.id.btnSimilar);
    	btnSimilar.setOnClickListener(this);
    	btnShare = (ImageButton)findViewById(R.id.btnShare);
    	btnShare.setOnClickListener(this);
    	layoutMorePopup = (LinearLayout)findViewById(R.id.layoutMorePopup);
    	layoutShareType = (LinearLayout)findViewById(R.id.layoutShareType);
    	shareBlog = (Button)findViewById(R.id.shareBlog);
    	shareBlog.setOnClickListener(this);
    	shareWeixin = (Button)findViewById(R.id.shareWeixin);
    	shareWeixin.setOnClickListener(this);
    	shareMSG = (Button)findViewById(R.id.shareMSG);
    	shareMSG.setOnClickListener(this);
    	shareEmail = (Button)findViewById(R.id.shareEmail);
    	shareEmail.setOnClickListener(this);
    	shareCancel = (Button)findViewById(R.id.shareCancel);
    	shareCancel.setOnClickListener(this);
    	progressBar = (LinearLayout)findViewById(R.id.layoutProgress);
    	layoutNearFood = (LinearLayout)findViewById(R.id.layoutNearFood);
    	layoutNearFood.setOnClickListener(this);
    	layoutNearLive = (LinearLayout)findViewById(R.id.layoutNearLive);
    	layoutNearLive.setOnClickListener(this);
    	layoutNearSignin = (LinearLayout)findViewById(R.id.layoutNearSignin);
    	layoutNearSignin.setOnClickListener(this);
    	btnBack = (Button)findViewById(R.id.btnBack);
    	btnBack.setOnClickListener(this);
    	btnHome = (ImageButton)findViewById(R.id.btnHome);
    	btnHome.setOnClickListener(this);
    	poiImpress = (ImageView)findViewById(R.id.poiImpress);
    	picDesc = (TextView)findViewById(R.id.picDesc);
    	btnLeft = (Button)findViewById(R.id.btnLeft);
    	btnLeft.setOnClickListener(this);
    	btnRight = (Button)findViewById(R.id.btnRight);
    	btnRight.setOnClickListener(this);
    	layoutweiboBottom = (LinearLayout)findViewById(R.id.layoutweiboBottom);
    	starImage = (ImageView)findViewById(R.id.starImage);
    	ticket = (TextView)findViewById(R.id.ticket);
    	label = (TextView)findViewById(R.id.label);
    	label.setOnClickListener(this);
    	qqNumber = (TextView)findViewById(R.id.qqNumber);
    	qqNumber.setOnClickListener(this);
    	telephone = (TextView)findViewById(R.id.telephone);
    	telephone.setOnClickListener(this);
    	frameImpress = (FrameLayout)findViewById(R.id.frameImpress);
    	desc = (TextView)findViewById(R.id.desc);
    	desc.setOnClickListener(this);
    	address = (TextView)findViewById(R.id.address);
    	openTime = (TextView)findViewById(R.id.openTime);
    	collipseText = (TextView)findViewById(R.id.collipseText);
    	collipseImage = (ImageView)findViewById(R.id.collipseImage);
    	
    	pullGridView = (PullToRefreshGridView) findViewById(R.id.gridView);
    	// The album has a single page, so pulling only shows the end toast and stops the spinner
    	// through code 73.
    	pullGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {
				Tools.showLongToast(mContext, "已经到最后一条数据");
				mHandler.sendEmptyMessage(73);
			}
		});
    	gridView = pullGridView.getRefreshableView();
    	// Only the tapped index is handed on, through StorageVO.albumIndex.
    	gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if(poiDetailVO != null && poiDetailVO.getPicList() != null){
					if(poiDetailVO.getPicList().size() > 0){
						Intent it = new Intent();
						StorageVO.albumIndex = position;
						it.setClass(mContext, PoiAlbumActivity.class);
						startActivity(it);
					}
				}
			}
		});
    	menuFirst = (RelativeLayout)findViewById(R.id.menuFirst);
    	menuFirst.setOnClickListener(this);
    	menuSecond = (RelativeLayout)findViewById(R.id.menuSecond);
    	menuSecond.setOnClickListener(this);
    	menuThird = (RelativeLayout)findViewById(R.id.menuThird);
    	menuThird.setOnClickListener(this);
    	menuFourth= (RelativeLayout)findViewById(R.id.menuFourth);
    	menuFourth.setOnClickListener(this);
    	
    	/*********************************套餐start*********************************/
    	menuFive= (RelativeLayout)findViewById(R.id.menuFive);
    	menuFive.setOnClickListener(this);
    	/*********************************套餐end**********************************/
    	
    	impressScrollView = (ScrollView)findViewById(R.id.impressScrollView);
    	albumLayout = (LinearLayout)findViewById(R.id.albumLayout);
    	/*******************************************套餐start******************************************/
    	bookLayout = (RelativeLayout)findViewById(R.id.bookLayout);
    	mBookRefreshListView = (PullToRefreshListView) findViewById(R.id.bookListview);
    	// The package list has a single page as well, so pulling toasts the end and stops the
    	// spinner through code 85.
    	mBookRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {
				Tools.showLongToast(mContext, "已经到最后一条数据");
		    	mHandler.sendEmptyMessage(85);
			}
		});
    	bookListView = mBookRefreshListView.getRefreshableView();
    	// Opens booking for the tapped package through StorageVO.bookVO, as the row-control
    	// listener does.
    	bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if(mBookListSource != null){
					if(mBookListSource.get(position) != null){
						StorageVO.bookVO = mBookListSource.get(position);
						Intent it = new Intent(mContext,BookTicketActivity.class);
				    	startActivity(it);
					}
				}

			}
		});
    	/******************************************套餐end*********************************************/
    	
    	youjiLayout = (LinearLayout)findViewById(R.id.youjiLayout);
    	mYoujiPullRefreshListView = (PullToRefreshListView) findViewById(R.id.youjiListview);
    	// Asks for the next page only while yjStartPos is below the total. With a total of 25,
    	// pages start at 10 and 20; the offset then reaches 30, which is not below 25, so the end
    	// toast shows.
    	mYoujiPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {
				Log.d("PullToRefreshScrollView", "onRefresh>>>>>>>>>>>>>>>>>>>>>>>>>startpos:"+yjStartPos+";mTotalCount:"+mYoujiCount);
				if(yjStartPos < mYoujiCount){
					getMoreYoujiList();
				}else{
					Tools.showLongToast(mContext, "已经到最后一条数据");
					mHandler.sendEmptyMessage(59);
				}
			}
		});
    	youjiListview = mYoujiPullRefreshListView.getRefreshableView();
    	// The tapped travel note reaches the detail screen through StorageVO.YouJiVo.
    	youjiListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if(mYJListSource != null){
					if(mYJListSource.get(position) != null){
						StorageVO.YouJiVo = mYJListSource.get(position);
						Intent it = new Intent(mContext,YouJiDetailActivity.class);
				    	startActivity(it);
					}
				}
			}
		});
    	
    	mDongtaiRefreshListView = (PullToRefreshListView) findViewById(R.id.dongtaiListView);
    	// Pulling down from the top stops the spinner through code 72 and reloads the first page.
    	// Pulling at the bottom fetches the next page while dtStartPos is below mDongtaiCount, and
    	// otherwise toasts the end.
    	mDongtaiRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {
				boolean ispulldown = mDongtaiRefreshListView.isReadyForPullDown();
		    	if(ispulldown){
		    		mHandler.sendEmptyMessage(72);
		    		getPoiDongtai();
		    	}else{
		    		if(dtStartPos < mDongtaiCount){
		    			getMorePoiDongtai();
		    		}else{
		    			Tools.showLongToast(mContext, "已经到最后一条数据");
		    			mHandler.sendEmptyMessage(72);
		    		}
		    	}
			}
		});
    	dtListView = mDongtaiRefreshListView.getRefreshableView();
    	// The tapped post reaches its detail screen through StorageVO.weiboDetail.
    	dtListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if(mWeiboListSource != null){
					if(mWeiboListSource.get(position) != null){
						StorageVO.weiboDetail = mWeiboListSource.get(position);
						Intent it = new Intent(mContext,PoiDongtaiDetailActivity.class);
				    	startActivity(it);
					}
				}
			}
		});
    	
    	dongtaiLayout = (RelativeLayout)findViewById(R.id.dongtaiLayout);
    	emptyLayout = (LinearLayout)findViewById(R.id.emptyLayout);
    	layoutCollipse = (LinearLayout)findViewById(R.id.layoutCollipse);
    	layoutCollipse.setOnClickListener(this);
    	layoutDetailText = (LinearLayout)findViewById(R.id.layoutDetailText);
    	layoutImpress = (LinearLayout)findViewById(R.id.layoutImpress);
    	layoutImpress.setOnClickListener(this);
    	layoutNavigation = (LinearLayout)findViewById(R.id.layoutNavigation);
    	layoutNavigation.setOnClickListener(this);
    	
    	layoutDianping = (LinearLayout)findViewById(R.id.layoutDianping);
    	layoutDianping.setOnClickListener(this);
    	layoutLabel = (LinearLayout)findViewById(R.id.layoutLabel);
    	layoutLabel.setOnClickListener(this);
    	layoutPhone = (LinearLayout)findViewById(R.id.layoutPhone);
    	layoutPhone.setOnClickListener(this);
    	layoutQQ = (LinearLayout)findViewById(R.id.layoutQQ);
    	layoutQQ.setOnClickListener(this);
    	layoutOpenTime = (LinearLayout)findViewById(R.id.layoutOpenTime);
    	layoutOpenTime.setOnClickListener(this);
    	layoutAdress = (LinearLayout)findViewById(R.id.layoutAdress);
    	layoutAdress.setOnClickListener(this);
    	findViewById(R.id.layoutDesc).setOnClickListener(this);
    	findViewById(R.id.layoutPlay).setOnClickListener(this);
    	findViewById(R.id.layoutCoupon).setOnClickListener(this);
    	
    	layoutMore = (LinearLayout)findViewById(R.id.layoutMore);
    	layoutMore.setOnClickListener(this);
    	
    	frameSignin = (FrameLayout)findViewById(R.id.frameSignin);
    	frameSignin.setOnClickListener(this);
    	frameDianping = (FrameLayout)findViewById(R.id.frameDianping);
    	frameDianping.setOnClickListener(this);
    	frameWant= (FrameLayout)findViewById(R.id.frameWant);
    	frameWant.setOnClickListener(this);
    	frameGone= (FrameLayout)findViewById(R.id.frameGone);
    	frameGone.setOnClickListener(this);
    	frameQQ= (FrameLayout)findViewById(R.id.frameQQ);
    	frameQQ.setOnClickListener(this);
    	frameTelephone= (FrameLayout)findViewById(R.id.frameTelephone);
    	frameTelephone.setOnClickListener(this);
    	btnSignin = (ImageButton)findViewById(R.id.btnSignin);
    	btnSignin.setOnClickListener(this);
    	btnDianping = (ImageButton)findViewById(R.id.btnDianping);
    	btnDianping.setOnClickListener(this);
    	btnWant = (ImageButton)findViewById(R.id.btnWant);
    	btnWant.setOnClickListener(this);
    	btnGone = (ImageButton)findViewById(R.id.btnGone);
    	btnGone.setOnClickListener(this);
    	btnDownload = (ImageButton)findViewById(R.id.btnDownload);
    	btnDownload.setOnClickListener(this);
    	detailText = (TextView)findViewById(R.id.detailText);
    	detailTextCancel = (Button)findViewById(R.id.detailTextCancel);
    	detailTextCancel.setOnClickListener(this);
    	
    	// Offline mode takes the detail and its travel notes from the download record and makes no
    	// request. Because mYJListSource is set here, the travel-notes tab shows these notes
    	// without fetching. Otherwise a fresh detail request starts.
    	if(StorageVO.fromDownload){
    		/*******************************离线从下载信息中获取景点信息**********************************/
    		poiDetailVO  = StorageVO.poiDownloadVo.getPoiDetailVO();
    		StorageVO.poiDetailVO  = StorageVO.poiDownloadVo.getPoiDetailVO();
    		mYJListSource = StorageVO.poiDownloadVo.getYoujilist();
    		mHandler.sendEmptyMessage(10);
    	}else{
    		getPoiDetail();
    	}
    }
    
    /**************************套餐方法start*******************************/
    private void showBookMenu(){
    	// Only the exact string "1" shows the package tab; any other value leaves menuFive as the
    	// layout set it.
    	if(poiDetailVO.getIsbook().equals("1")){//此景点提供套餐，可以显示
    		menuFive.setVisibility(View.VISIBLE);
    	}
    }
    
    
    
    /********************************套餐方法end**********************************/
    
    private void showImPress(){
    	frameImpress.setVisibility(View.VISIBLE);
    	impressAlbumList = poiDetailVO.getImpressList();
    	if(impressAlbumList != null && impressAlbumList.size() > 0){
    		maxIndex = impressAlbumList.size() - 1;
    		loadImage(0);
    	}else{
    		if(poiDetailVO.getPicList().size() > 0){
    			impressAlbumList = new ArrayList<ImpressVO>();
    			poiDetailVO.setImpressList(impressAlbumList);
    			ImpressVO vo = new ImpressVO();
    			vo.setName("");
    			// Every "_c" in the album URL becomes "_m", for example "a_c.jpg" becomes
    			// "a_m.jpg"; the pattern has no regex metacharacters, so it matches literally.
    			vo.setUrl(poiDetailVO.getPicList().get(0).getUrl().replaceAll("_c", "_m"));
    			impressAlbumList.add(vo);
    			loadImage(0);
    		}else{
    			frameImpress.setVisibility(View.GONE);
    		}

    	}
    }
    
    /**
     * Shows the caption with its line breaks removed, redraws one dot per picture with the dot at
     * positon highlighted, then loads the picture. positon must lie inside the list, because get
     * throws otherwise.
     */
    private void loadImage(int positon){
    	Log.d(TAG, "loadImage>>>>>>>>>>>>>>>>>>>>>>>>>>>>positon:"+positon);
    	if(impressAlbumList != null &&impressAlbumList.get(positon) != null){
    		ImpressVO impressVO = impressAlbumList.get(positon);
    		picDesc.setText(impressVO.getName().replaceAll("\n", "").replaceAll("\r", ""));
    		layoutweiboBottom.removeAllViews();
    		for(int i=0;i<impressAlbumList.size();i++){
    			ImageView view = new ImageView(mContext);
    			TextView text = new TextView(mContext);
    			// An empty TextView 10 pixels wide is added after each dot as a spacer.
    			text.setWidth(10);
    			if(i == positon){
    				view.setImageResource(R.drawable.point_focus);
    			}else{
    				view.setImageResource(R.drawable.point_nomal);
    			}
    			layoutweiboBottom.addView(view);
    			layoutweiboBottom.addView(text);
    		}
    		loadSyncImage(impressVO.getUrl());
    	}
    	
    }
    
    /**
     * Sizes the header picture to the screen width at a 2:1 ratio and shows it, or the not-found
     * image when nothing was loaded. The finally block always sends 7, so the progress shown by
     * the arrow buttons goes away even after an error.
     */
    private void loadSyncImage(String photoUrl){
    	String url = photoUrl;
    	mLazyImageLoader.loadDrawable(url, false, new LazyImageLoader.LazyImageCallback() {
			
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				try{
					// scale = screenWidth/480, so the width comes out as the screen width and the
					// height as half of it; a width of 720 gives scale 1.5 and a 720 by 360
					// picture.
					double scale = StorageVO.screenWidth/480.0F;
					int width = (int)(480*scale);
					int height = (int)(240*scale);
					ViewGroup.LayoutParams para = poiImpress.getLayoutParams();
					para.height = height;
		    		para.width = width;
					if(imageDrawable != null){
						poiImpress.setImageDrawable(imageDrawable);
					}else{
						poiImpress.setImageResource(R.drawable.image_not_found_b);
					}
					poiImpress.setLayoutParams(para);
				}catch(NullPointerException e){
					e.printStackTrace();
				}catch(OutOfMemoryError e){
					e.printStackTrace();
				}finally{
					mHandler.sendEmptyMessage(7);
				}
			}
    	});
    }
    
    /**
     * 显示景点信息
     */
    private void showDestinationInfo(){
    	String name = "";
    	// Names longer than 7 characters keep the first 7 plus "..."; a 10-character name shows 7
    	// of them and the dots.
    	if(poiDetailVO.getName().length() > 7){
    		name = poiDetailVO.getName().substring(0, 7)+"...";
    	}else{
    		name = poiDetailVO.getName();
    	}
    	poiTitle.setText(name);
    	// The score is halved onto a 0 to 5 scale: a score of 7 gives 3.5.
    	double star = (poiDetailVO.getStar())/2.0;
		// new BigDecimal(double) keeps the exact binary value and HALF_UP rounds halves upward, so
		// 3.5 becomes 4 stars and 4.5 becomes 5.
		star = new BigDecimal(star).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
    	Log.d(TAG, "star>>>>>>>>>>>>>>>>>>>>>>>>>>>>"+star);
    	// A result outside 0 to 5 matches no branch and leaves the star image as the layout set
    	// it.
    	if(star == 0){
    		starImage.setImageDrawable(getResources().getDrawable(R.drawable.star0));
    	}else if(star == 1){
    		starImage.setImageDrawable(getResources().getDrawable(R.drawable.star1));
    	}else if(star == 2){
    		starImage.setImageDrawable(getResources().getDrawable(R.drawable.star2));
    	}else if(star == 3){
    		starImage.setImageDrawable(getResources().getDrawable(R.drawable.star3));
    	}else if(star == 4){
    		starImage.setImageDrawable(getResources().getDrawable(R.drawable.star4));
    	}else if(star == 5){
    		starImage.setImageDrawable(getResources().getDrawable(R.drawable.star5));
    	}
    	// Price codes: -1 shows "收费" (charged, no figure), 0 shows "免费" (free), -2 shows "暂无"; any
    	// other value is printed with the yuan unit.
    	double price = poiDetailVO.getPrice();
    	if(price == -1){
    		ticket.setText("收费");
    	}else if(price == 0){
    		ticket.setText("免费");
    	}else if(price ==  -2){
    		ticket.setText("暂无");
    	}else{
    		ticket.setText(String.valueOf(poiDetailVO.getPrice())+"元");
    	}
    	String srrlabel = "";
    	// Tags are joined with a leading comma before each name, and the first comma is stripped
    	// afterwards. Tags A, B and C give ",A,B,C" and then "A,B,C"; anything over 8 characters
    	// keeps 8 plus "...".
    	for(int i = 0;i<poiDetailVO.getPtagList().size();i++){
    		srrlabel += ","+poiDetailVO.getPtagList().get(i).getName();
    	}
    	if(srrlabel.length() > 0){
    		srrlabel = srrlabel.substring(",".length(), srrlabel.length());
    		if(srrlabel.length() > 8){
    			srrlabel = srrlabel.substring(0,8)+"...";
    		}
    	}else{
    		srrlabel = "暂无标签";
    	}
    	label.setText(srrlabel);
    	String tel = "";
    	// The number is trimmed only for the emptiness test; a non-blank one is shown as stored.
    	if(poiDetailVO.getTelephone().trim().length() == 0){
    		tel = "暂无联系电话";
    	}else{
    		tel = poiDetailVO.getTelephone();
    	}
    	telephone.setText(tel);
    	// The QQ row is hidden first and shown only for a non-empty QQ value.
    	layoutQQ.setVisibility(View.GONE);
    	if(!CString.isNullOrEmpty(poiDetailVO.getQq())){
    		layoutQQ.setVisibility(View.VISIBLE);
    		String qq = "";
    		qq = poiDetailVO.getQq().trim();
    		qqNumber.setText(qq);
    	}
    	
    	String strdesc = "";
    	// A 30-character preview, the same cut openCollipse uses for its collapsed state.
    	if(poiDetailVO.getDescription().length()>30){
    		strdesc =poiDetailVO.getDescription().substring(0, 30) + "...";
    	}else{
    		strdesc = poiDetailVO.getDescription();
    	}
    	if(strdesc.length() == 0){
    		strdesc = "暂无";
    	}
    	desc.setText(strdesc);
    	String strOpentime = "";
    	if(poiDetailVO.getOpentime().length()>12){
    		strOpentime =poiDetailVO.getOpentime().substring(0, 12) + "...";
    	}else{
    		strOpentime = poiDetailVO.getOpentime();
    	}
    	if(strOpentime.length() == 0){
    		strOpentime = "暂无";
    	}
    	openTime.setText(strOpentime);
    	String strHowto = "";
    	if(poiDetailVO.getTraffic().length()>10){
    		strHowto =poiDetailVO.getTraffic().substring(0, 10) + "...";
    	}else{
    		strHowto = poiDetailVO.getTraffic();
    	}
    	if(strHowto.length() == 0){
    		
    	}
    	String strAddress = "";
    	if(poiDetailVO.getAddress().length()>10){
    		strAddress =poiDetailVO.getAddress().substring(0, 10) + "...";
    	}else{
    		strAddress = poiDetailVO.getAddress();
    	}
    	if(strAddress.length() == 0){
    		strAddress = "暂无";
    	}
    	address.setText(strAddress);
    	final LayoutInflater mInflater = LayoutInflater.from(mContext);
    	// Each extra field becomes a row with a 10-character preview, and its tag keeps its index
    	// so a tap shows that entry's full content. Dividers go between rows but not after the
    	// last. Rows are appended to layoutMore, not replacing what it already holds.
    	if(poiDetailVO.getExtList() != null && poiDetailVO.getExtList().size() >0){
    		int size = poiDetailVO.getExtList().size();
        	for(int i=0;i<size;i++){
        		ExtVO vo = poiDetailVO.getExtList().get(i);
        		LinearLayout rowView = (LinearLayout)mInflater.inflate(R.layout.poi_detail_more_row, null);
        		TextView moreName = (TextView)rowView.findViewById(R.id.moreName);
        		moreName.setText(vo.getName()+":");
        		TextView moreText = (TextView)rowView.findViewById(R.id.moreText);
        		moreText.setText(vo.getContent().length()>10?vo.getContent().substring(0, 10)+"...":vo.getContent());
        		layoutMore.addView(rowView);
        		if(i < (poiDetailVO.getExtList().size()-1)){
        			LinearLayout lineView = (LinearLayout)mInflater.inflate(R.layout.poi_detail_more_line, null);
            		layoutMore.addView(lineView);
        		}
        		
        		rowView.setTag(i);
        		rowView.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						String text = poiDetailVO.getExtList().get(Integer.parseInt(v.getTag().toString())).getContent();
						showTextInfo(text);
					}
				});
        	}
    	}else{
    		// With no extra fields, a single gray line saying there is no more information is
    		// added.
    		LinearLayout lineView = new LinearLayout(mContext);
    		TextView text = new TextView(mContext);
    		text.setText("暂无更多资讯");
    		text.setTextColor(getResources().getColor(R.color.gray0));
    		lineView.addView(text);
    		layoutMore.addView(lineView);
    	}
    	// Clears the cached detail, so the next getPoiDetail call goes to the network instead of
    	// reusing it.
    	StorageVO.historyPoiDetailVO = null;
    }
    
    /**
     * Highlights the comment, gone and want buttons whose flags are 1 or more. It never removes a
     * highlight, so it only reflects actions already done.
     */
    private void setActionDisable(){
    	if(poiDetailVO.getIsdianping() >= 1){
    		btnDianping.setBackgroundDrawable(getResources().getDrawable(R.drawable.dianping_focus));
    	}
    	if(poiDetailVO.getIsgone() >= 1){
    		btnGone.setBackgroundDrawable(getResources().getDrawable(R.drawable.quguo_focus));
    	}
    	if(poiDetailVO.getIswant() >= 1){
    		btnWant.setBackgroundDrawable(getResources().getDrawable(R.drawable.want_focus));
    	}
    }
    /**
     * Posted with a one-second delay by changeTag(1); it only sends code 65, which builds the
     * album grid on the main thread.
     */
    class loadImages implements Runnable{
		
		public void run() {
			mHandler.sendEmptyMessage(65);
		}
	}
    
    /*********************get data from net***************************/
    private void getPoiDetail(){
		// Loads the detail on a new thread, sending the text "null" as uid when there is no user.
		// A detail cached in StorageVO.historyPoiDetailVO is used instead of a request. A null
		// result shows nothing more than hiding the progress. Exceptions are only printed, and
		// finally always clears isgetting and posts 7.
		Runnable r = new Runnable() {
			public void run() {
				try{
					isgetting = true;
					String uid = "";
					if(getUserVO() == null){
						uid = "null";
					}else{
						uid = getUserVO().getUid();
					}
					mHandler.sendEmptyMessage(6);
					HashMap<String,String> params = new HashMap<String,String>();
					params.put("token", getToken());
					params.put(PoiVO.KEY_CODE, StorageVO.poicode);
					params.put("uid", uid);
					Log.d(TAG, "getPoiDetail>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
					if(StorageVO.historyPoiDetailVO != null){
						poiDetailVO  = StorageVO.historyPoiDetailVO;
					}else{
						poiDetailVO  = mhttp.getPoiDetail(mHandler, "https://mobileapp.travelguide.example/api/mobile/qunawan/poi/detail", params);
					}
					if(poiDetailVO != null){
						// Also published to StorageVO.poiDetailVO, which the SMS and Weixin share
						// texts read.
						StorageVO.poiDetailVO = poiDetailVO;
						mHandler.sendEmptyMessage(10);
					}
				}catch(NullPointerException e){
					e.printStackTrace();
				}catch(IOException e){
					e.printStackTrace();
				}catch(JSONException e){
					e.printStackTrace();
				}finally{
					isgetting  = false;
					mHandler.sendEmptyMessage(7);
				}
			}
		};
		new Thread(r).start();
    }
    
    /**
     * Posts a want (type 0) or gone (type 1) mark for this place on a new thread. On success it
     * sets the matching flag locally, so repeated taps are skipped, and code 16 highlights the
     * button. Any type other than 0 sets the gone flag on success.
     */
    private void doAction(int type){
    	final int mtype = type;
    	Runnable r = new Runnable() {
			public void run() {
				try{
					mHandler.sendEmptyMessage(15);
					HashMap<String,String> params = new HashMap<String,String>();
					params.put("token", getToken());
					params.put(PoiDetailVO.KEY_LID, String.valueOf(poiDetailVO.getLid()));
					String url = "";
					if(mtype == 0){
						url = "https://mobileapp.travelguide.example/api/mobile/qunawan/poi/want";
					}else if(mtype == 1){
						url = "https://mobileapp.travelguide.example/api/mobile/qunawan/poi/gone";
					}
					boolean sucess = mhttp.doAction(mHandler,url,params);
					if(sucess){
						if(mtype == 0){
							poiDetailVO.setIswant(1);
						}else{
							poiDetailVO.setIsgone(1);
						}
						mHandler.sendEmptyMessage(16);
					}
				}catch(NullPointerException e){
					e.printStackTrace();
				}catch(IOException e){
					e.printStackTrace();
				}catch(JSONException e){
					e.printStackTrace();
				}finally{
					mHandler.sendEmptyMessage(7);
				}
			}
		};
		new Thread(r).start();
    }
    
    /**
     * Opens the full-text overlay. onClick hides it again at the start of every tap, so any other
     * tap closes it too.
     */
    private void showTextInfo(String text){
    	detailText.setText(text);
    	layoutDetailText.setVisibility(View.VISIBLE);
    	layoutDetailText.startAnimation(Tools.getAnimLeftButtom()[0]);
    }
    
    /**
     * Only logged-in users get the share choices; anyone else gets a toast and the login screen.
     * signin, want and gone use the same login gate.
     */
    private void share(){
    	Intent it = new Intent();
    	UserVO userVO = getUserVO();
		if(userVO != null && userVO.isLoginState()){
			layoutShareType.setVisibility(View.VISIBLE);
			layoutShareType.startAnimation(Tools.getAnimLeftButtom()[0]);
		}else{
			Tools.showLongToast(mContext, getString(R.string.menu_not_login));
	    	it.setClass(mContext, LoginActivity.class);
	    	startActivity(it);
		}
    	
    }
    
    /**
     * Sets StorageVO.sharefrom to "0" before opening sign-in, as the blog and e-mail share paths
     * do.
     */
    private void signin(){
    	Intent it = new Intent();
    	UserVO userVO = getUserVO();
		if(userVO != null && userVO.isLoginState()){
			StorageVO.sharefrom = "0";
			it.setClass(mContext, PoiSigninActivity.class);
			startActivity(it);
		}else{
			Tools.showLongToast(mContext, getString(R.string.menu_not_login));
	    	it.setClass(mContext, LoginActivity.class);
	    	startActivity(it);
		}
    }
    
    private void want(){
    	Intent it = new Intent();
    	UserVO userVO = getUserVO();
		if(userVO != null && userVO.isLoginState()){
			doAction(0);
		}else{
			Tools.showLongToast(mContext, getString(R.string.menu_not_login));
	    	it.setClass(mContext, LoginActivity.class);
	    	startActivity(it);
		}
    }
    
    private void gone(){
    	Intent it = new Intent();
    	UserVO userVO = getUserVO();
		if(userVO != null && userVO.isLoginState()){
			doAction(1);
		}else{
			Tools.showLongToast(mContext, getString(R.string.menu_not_login));
	    	it.setClass(mContext, LoginActivity.class);
	    	startActivity(it);
		}
    }
    
    /**
     * Switches between tab 0 overview, 1 album, 2 travel notes, 3 posts and 4 packages. It refuses
     * while isgetting is set; otherwise it hides every panel and clears every tab highlight, so
     * only the chosen tab's panel and highlight can be left showing.
     */
    private void changeTag(int index){
    	if(isgetting){
    		Tools.showLongToast(mContext, "尚有查询未完成,请稍候再试!");
    	}else{
    		emptyLayout.setVisibility(View.GONE);
        	impressScrollView.setVisibility(View.GONE);
        	albumLayout.setVisibility(View.GONE);
        	youjiLayout.setVisibility(View.GONE);
        	dongtaiLayout.setVisibility(View.GONE);
        	bookLayout.setVisibility(View.GONE);
        	menuFirst.setBackgroundDrawable(null);
        	menuSecond.setBackgroundDrawable(null);
        	menuThird.setBackgroundDrawable(null);
        	menuFourth.setBackgroundDrawable(null);
        	menuFive.setBackgroundDrawable(null);
        	
        	if(index == 0){
        		menuFirst.setBackgroundDrawable(getResources().getDrawable(R.drawable.current_menu));
        		// No detail yet: the load is retried, and its code 10 makes the overview visible.
        		if(poiDetailVO == null){
        			getPoiDetail();
        		}else{
        			impressScrollView.setVisibility(View.VISIBLE);
        		}
        	}else if(index == 1){
        		menuSecond.setBackgroundDrawable(getResources().getDrawable(R.drawable.current_menu));
        		if(poiDetailVO != null && poiDetailVO.getPicList().size() > 0){
        			// The first visit shows progress and builds the grid a second later through
        			// loadImages; later visits just show the grid already built.
        			if(!albumLoaded){
        				mHandler.sendEmptyMessage(6);
        				mHandler.postDelayed(new loadImages(), 1000);
        			}else{
        				albumLayout.setVisibility(View.VISIBLE);
        			}
        		}else{
        			emptyLayout.setVisibility(View.VISIBLE);
        		}
        	}else if(index == 2){
        		menuThird.setBackgroundDrawable(getResources().getDrawable(R.drawable.current_menu));
        		if(poiDetailVO != null){
        			// null means never fetched. A list already loaded goes through code 66 again,
        			// which rebuilds the adapter and keeps the paging offset.
        			if(mYJListSource == null){
            			getYoujiList();
            		}else{
            			if(mYJListSource.size() > 0){
            				youjiLayout.setVisibility(View.VISIBLE);
            				mHandler.sendEmptyMessage(66);
            			}else{
            				emptyLayout.setVisibility(View.VISIBLE);
            			}
            		}
        		}
        	}else if(index == 3){
        		menuFourth.setBackgroundDrawable(getResources().getDrawable(R.drawable.current_menu));
        		if(poiDetailVO != null){
        			// Refreshes the button highlights in case a want or gone mark was made since
        			// the detail loaded.
        			setActionDisable();
        			if(!dongtaiLoaded){
                		getPoiDongtai();
                	}else{
                		if(mWeiboListSource != null && mWeiboListSource.size() >0){
                			dongtaiLayout.setVisibility(View.VISIBLE);
                		}else{
                			emptyLayout.setVisibility(View.VISIBLE);
                		}
                	}
        		}
        	}else if(index == 4){
        		// The panel shows at once. The fetch happens only while mBookListSource is null,
        		// so a failed or null fetch is tried again on the next visit.
        		bookLayout.setVisibility(View.VISIBLE);
        		menuFive.setBackgroundDrawable(getResources().getDrawable(R.drawable.current_menu));
        		/********************************获取套餐信息**********************************/
        		if(mBookListSource == null){
            		getBookList();
            	}
        		/********************************获取套餐end**********************************/
        	}
    		
    	}

    }
    /**
     * Fetches ticket packages by the place's code on a new thread; a non-null list goes to code
     * 83, and finally clears isgetting and hides the progress.
     */
    private void getBookList(){
    	Runnable r = new Runnable() {
			public void run() {
				try{
					isgetting = true;
					HashMap<String,String> params = new HashMap<String,String>();
					mHandler.sendEmptyMessage(6);
					/*****************get params**********************/
					params.put("token", getToken());
					params.put(PoiDetailVO.KEY_CODE, String.valueOf(poiDetailVO.getCode()));
					mBookListSource = mhttp.getPoiBookList(mHandler,"https://mobileapp.travelguide.example/api/mobile/qunawan/book/ticketlist",params);
					if(mBookListSource != null){
						mHandler.sendEmptyMessage(83);
					}
				}catch(IOException e){
					e.printStackTrace();
				}catch(JSONException je){
					je.printStackTrace();
				}finally{
					isgetting  = false;
					mHandler.sendEmptyMessage(7);
				}
			}
		};
		new Thread(r).start();
    	
    }
    
    /**
     * Loads the first page of posts; it runs on the first visit and on every pull-down. A non-null
     * result, even an empty one, sets dongtaiLoaded and goes to code 68.
     */
    private void getPoiDongtai(){
    	Runnable r = new Runnable() {
			public void run() {
				try{
					isgetting = true;
					// Reset on the worker before the request, so code 68 can add one page size to
					// reach the next offset.
					dtStartPos = 0;
					HashMap<String,String> params = new HashMap<String,String>();
					mHandler.sendEmptyMessage(6);
					/*****************get params**********************/
					params.put("token", getToken());
					params.put("id", String.valueOf(poiDetailVO.getLid()));
					params.put("startpos", String.valueOf(dtStartPos));
					params.put("eachpage", String.valueOf(dtEachpage));
					mWeiboListSource = mhttp.getWeiboList(mHandler,"https://mobileapp.travelguide.example/api/mobile/area/poibloglist",params);
					if(mWeiboListSource != null){
						dongtaiLoaded = true;
						mHandler.sendEmptyMessage(68);
					}
				}catch(IOException e){
					e.printStackTrace();
				}catch(JSONException je){
					je.printStackTrace();
				}finally{
					isgetting  = false;
					mHandler.sendEmptyMessage(7);
				}
			}
		};
		new Thread(r).start();
		
    }
    
    /**
     * Fetches the page at dtStartPos into the temporary list. Only a non-empty page advances the
     * offset and is appended by code 70, while code 72 always ends the spinner, whether or not the
     * request succeeded.
     */
    private void getMorePoiDongtai(){
    	Runnable r = new Runnable() {
			public void run() {
				try{
					isgetting = true;
					mHandler.sendEmptyMessage(71);
					HashMap<String,String> params = new HashMap<String,String>();
					/*****************get params**********************/
					params.put("token", getToken());
					params.put("id", String.valueOf(poiDetailVO.getLid()));
					params.put("startpos", String.valueOf(dtStartPos));
					params.put("eachpage", String.valueOf(dtEachpage));
					mTempWeiboListList = mhttp.getWeiboList(mHandler,"https://mobileapp.travelguide.example/api/mobile/area/poibloglist",params);
					// An empty or null page leaves dtStartPos unchanged, so the next pull asks for
					// the same offset.
					if(mTempWeiboListList != null && mTempWeiboListList.size() > 0){
						dtStartPos += dtEachpage;
						mHandler.sendEmptyMessage(70);
					}
				}catch(IOException e){
					e.printStackTrace();
				}catch(JSONException je){
					je.printStackTrace();
				}finally{
					isgetting  = false;
					mHandler.sendEmptyMessage(72);
				}
			}
		};
		new Thread(r).start();
	}
    
    /**
     * Loads the first travel-notes page from offset 0 on a new thread; code 66 builds the list and
     * sets the next offset.
     */
    private void getYoujiList(){
    	Runnable r = new Runnable() {
			public void run() {
				try{
					isgetting = true;
					yjStartPos = 0;
					String uid = "";
					if(getUserVO() == null){
						uid = "null";
					}else{
						uid = getUserVO().getUid();
					}
					mHandler.sendEmptyMessage(6);
					HashMap<String,String> params = new HashMap<String,String>();
					params.put("token", getToken());
					params.put(PoiVO.KEY_CODE, poiDetailVO.getCode());
					params.put("uid", uid);
					params.put("startpos", String.valueOf(yjStartPos));
					params.put("eachpage", String.valueOf(yjEachpage));
					mYJListSource = mhttp.getYoujiList(mHandler,"https://mobileapp.travelguide.example/api/mobile/qunawan/poi/youjilist",params);
					// Set after the call whatever it returned, including null.
					youjiLoaded = true;
					if(mYJListSource != null){
						mHandler.sendEmptyMessage(66);
					}
				}catch(NullPointerException e){
					e.printStackTrace();
				}catch(IOException e){
					e.printStackTrace();
				}catch(JSONException e){
					e.printStackTrace();
				}finally{
					isgetting  = false;
					mHandler.sendEmptyMessage(7);
				}
			}
		};
		new Thread(r).start();
    }
    
    /**
     * Fetches the page at yjStartPos into mTempYJListSource; code 59 always ends the spinner in
     * finally.
     */
    private void getMoreYoujiList(){
    	Runnable r = new Runnable() {
			public void run() {
				try{
					isgetting = true;
					String uid = "";
					if(getUserVO() == null){
						uid = "null";
					}else{
						uid = getUserVO().getUid();
					}
					mHandler.sendEmptyMessage(58);
					HashMap<String,String> params = new HashMap<String,String>();
					params.put("token", getToken());
					params.put(PoiVO.KEY_CODE, poiDetailVO.getCode());
					params.put("uid", uid);
					params.put("startpos", String.valueOf(yjStartPos));
					params.put("eachpage", String.valueOf(yjEachpage));
					mTempYJListSource = mhttp.getYoujiList(mHandler,"https://mobileapp.travelguide.example/api/mobile/qunawan/poi/youjilist",params);
					// Only a non-empty page moves the offset on by one page size and is appended
					// through code 67.
					if(mTempYJListSource != null && mTempYJListSource.size() > 0){
						yjStartPos += yjEachpage;
						mHandler.sendEmptyMessage(67);
					}
				}catch(NullPointerException e){
					e.printStackTrace();
				}catch(IOException e){
					e.printStackTrace();
				}catch(JSONException e){
					e.printStackTrace();
				}finally{
					isgetting  = false;
					mHandler.sendEmptyMessage(59);
				}
			}
		};
		new Thread(r).start();
	}
    
    /**
     * Toggles between the 30-character preview and the full description, swapping the toggle's
     * text and arrow; without a detail it does nothing.
     */
    private void openCollipse(){
    	if(poiDetailVO != null){
    		isCollipse = !isCollipse; 
        	if(isCollipse){
        		String descText = "";
            	if(poiDetailVO.getDescription().length()>30){
            		descText =poiDetailVO.getDescription().substring(0, 30) + "...";
            	}else{
            		descText = poiDetailVO.getDescription();
            	}
            	if(descText.length() == 0){
            		descText = "暂无";
            	}
    			desc.setText(descText);
    			collipseText.setText(getResources().getString(R.string.poi_detail_open_collipse));
    			collipseImage.setImageDrawable(getResources().getDrawable(R.drawable.open));
        	}else{
        		desc.setText(poiDetailVO.getDescription());
        		collipseText.setText(getResources().getString(R.string.poi_detail_collipse));
        		collipseImage.setImageDrawable(getResources().getDrawable(R.drawable.close));
        	}
    	}
    	
    }
	/**
	 * Handles clicks for most views. Each tap first closes the text overlay and the share choices.
	 * Most cases need the detail and toast a data-empty message without it. A NullPointerException
	 * is only printed; other exceptions are also written out through Tools.writeLog.
	 */
	public void onClick(View v) {		
		try{
			layoutDetailText.setVisibility(View.GONE);
			layoutShareType.setVisibility(View.GONE);
			Intent it = new Intent();
			switch (v.getId()) {			
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnHome:
				layoutMorePopup.setVisibility(View.GONE);
		    	it.setClass(this, MainActivity.class);
				startActivity(it);
				finish();
				break;
			case R.id.telephone:
				if(poiDetailVO != null){
					Tools.callDial(mContext,poiDetailVO.getTelephone());
				}else{
					Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
				}
				break;
			// The impressions screen reads StorageVO.lyqDetailVO. Whatever it held before is saved
			// in lyqContext and replaced by a holder carrying these impressions, and onRestart
			// puts the earlier value back.
			case R.id.layoutImpress:
				if(poiDetailVO != null){
					// This list may be the one-picture list showImPress built from the album.
					if(poiDetailVO.getImpressList().size() > 0){
						StorageVO.imageIndex = imageIndex;
						lyqContext = StorageVO.lyqDetailVO;
						impressHolder = new LyqDetailVO();
						impressHolder.setAvatarlist(poiDetailVO.getImpressList());
						StorageVO.lyqDetailVO = impressHolder;
						it.setClass(mContext, LYQImpressActivity.class);
						startActivity(it);
					}else{
						Tools.showLongToast(mContext,getString(R.string.poi_detail_no_impress));
					}			
				}else{
					Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
				}
				break;
			case R.id.btnLeft:
				if(poiDetailVO != null){
					// The progress shows until loadSyncImage's callback posts 7.
					mHandler.sendEmptyMessage(6);
					// The arrows wrap around: with maxIndex 2, left from 0 goes to 2, and right
					// from 2 goes back to 0.
					if(imageIndex > 0){
						imageIndex--;
					}else{
						imageIndex = maxIndex;
					}
					loadImage(imageIndex);
				}else{
					Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
				}
				break;
			case R.id.btnRight:
				if(poiDetailVO != null){
					mHandler.sendEmptyMessage(6);
					if(imageIndex < maxIndex){
						imageIndex++;
					}else{
						imageIndex = 0;
					}
					loadImage(imageIndex);
				}else{
					Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
				}
				break;
			case R.id.layoutCollipse:
				openCollipse();
				break;
			case R.id.desc:
				openCollipse();
				break;
			case R.id.layoutNavigation:
				if(poiDetailVO != null){
					it.setClass(mContext, PoiTrafficActivity.class);
					startActivity(it);
				}else{
					Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
				}
				break;	
			// Toggles the more popup, sliding it in with the first animation of the pair and out
			// with the second.
			case R.id.btnMore:
				if(poiDetailVO != null){
					if(layoutMorePopup.getVisibility() == View.VISIBLE){
						layoutMorePopup.setVisibility(View.GONE);
						layoutMorePopup.startAnimation(Tools.getAnimRightTop()[1]);
					}else{
						layoutMorePopup.setVisibility(View.VISIBLE);
						layoutMorePopup.startAnimation(Tools.getAnimRightTop()[0]);
					}
				}else{
					Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
				}
				break;	
			case R.id.shareBlog:
				if(poiDetailVO != null){
					StorageVO.sharefrom = "0";
					it.setClass(mContext, ShareBlogActivity.class);
					startActivity(it);
				}else{
					Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
				}
				break;
			case R.id.shareWeixin:
				if(poiDetailVO != null){
					callWeixin();
				}else{
					Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
				}
				break;
			// Builds the SMS text from StorageVO.poiDetailVO, the copy published with the detail.
			// It holds an intro, the name when not blank, the tags cut to 8 characters as on
			// screen, and the place's web address only when lid is positive. The recipient is left
			// empty.
			case R.id.shareMSG:
				if(poiDetailVO != null){
					StringBuffer sb = new StringBuffer();
					sb.append("我发现一个好玩的地方，推荐给大家看看。");
					if(StorageVO.poiDetailVO.getName().trim().length() > 0){
						sb.append("这个地儿名字叫:"+StorageVO.poiDetailVO.getName()+";");
					}
					String srrlabel = "";
					for(int i = 0;i<StorageVO.poiDetailVO.getPtagList().size();i++){
						srrlabel += ","+StorageVO.poiDetailVO.getPtagList().get(i).getName();
					}
					if(srrlabel.length() > 0){
						srrlabel = srrlabel.substring(",".length(), srrlabel.length());
						if(srrlabel.length() > 8){
							srrlabel = srrlabel.substring(0,8)+"...";
						}
						sb.append("特色是:"+srrlabel+";");
					}
					if(StorageVO.poiDetailVO.getLid() > 0){
						sb.append("网址是:http://www.travelguide.example/poi/"+StorageVO.poiDetailVO.getCode());
					}
					Tools.sendMsg(mContext, "", sb.toString());
				}else{
					Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
				}
				break;
			case R.id.shareEmail:
				if(poiDetailVO != null){
					StorageVO.sharefrom = "0";
					it.setClass(mContext, ShareEmailActivity.class);
					startActivity(it);
				}else{
					Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
				}
				break;
			case R.id.shareCancel:
				if(poiDetailVO != null){
					layoutShareType.setVisibility(View.GONE);
					layoutShareType.startAnimation(Tools.getAnimLeftButtom()[1]);
				}
				break;
			// Shows the QQ value, or a no-information text when it is empty.
			case R.id.frameQQ:
				if(poiDetailVO != null){
					String value = "";
					if(poiDetailVO.getQq().length() > 0){
						value = poiDetailVO.getQq();
					}else{
						value = "暂无相关信息";
					}
					showTextInfo(value);
				}else{
					Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
				}
				break;
			case R.id.frameTelephone:
				if(poiDetailVO != null){
					String value = "";
					if(poiDetailVO.getTelephone().length() > 0){
						value = poiDetailVO.getTelephone();
					}else{
						value = "暂无相关信息";
					}
					showTextInfo(value);
				}else{
					Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
				}
				break;
			case R.id.frameSignin:
				if(poiDetailVO != null){
					signin();
				}else{
					Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
				}				
				break;
			case R.id.btnSignin:
				if(poiDetailVO != null){
					signin();
				}else{
					Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
				}				
				break;
			case R.id.frameDianping:
				if(poiDetailVO != null){
					UserVO userVO = getUserVO();
					// The comment screen opens only while the comment flag is 0; with the flag
					// set, a logged-in user's tap does nothing.
					if(userVO != null && userVO.isLoginState()){
						if(poiDetailVO.getIsdianping() == 0){
							it.setClass(mContext, PoiCommentActivity.class);
							startActivity(it);
						}
					}else{
						Tools.showLongToast(mContext, getString(R.string.menu_not_login));
				    	it.setClass(mContext, LoginActivity.class);
				    	startActivity(it);
					}
				}else{
					Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
				}
				break;
			case R.id.btnDianping:
				if(poiDetailVO != null){
					UserVO userVO = getUserVO();
					if(userVO != null && userVO.isLoginState()){
						if(poiDetailVO.getIsdianping() == 0){
							it.setClass(mContext, PoiCommentActivity.class);
							startActivity(it);
						}
					}else{
						Tools.showLongToast(mContext, getString(R.string.menu_not_login));
				    	it.setClass(mContext, LoginActivity.class);
				    	startActivity(it);
					}
				}else{
					Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
				}				
				break;
			case R.id.frameWant:
				if(poiDetailVO != null){
					// Only places not yet marked start a want request; gone works the same with
					// its own flag.
					if(poiDetailVO.getIswant() == 0){
						want();
					}
				}else{
					Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
				}
				break;	
			case R.id.btnWant:
				if(poiDetailVO != null){
					if(poiDetailVO.getIswant() == 0){
						want();
					}
				}else{
					Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
				}
				break;
			case R.id.frameGone:
				if(poiDetailVO != null){
					if(poiDetailVO.getIsgone() == 0){
						gone();
					}
				}else{
					Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
				}
				break;	
			case R.id.btnGone:
				if(poiDetailVO != null){
					if(poiDetailVO.getIsgone() == 0){
						gone();
					}
				}else{
					Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
				}
				break;
			case R.id.btnShare:
				layoutMorePopup.setVisibility(View.GONE);
				if(poiDetailVO != null){
					share();
				}else{
					Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
				}
				break;
			case R.id.menuFirst:
				changeTag(0);
				break;
			case R.id.menuSecond:
				changeTag(1);
				break;
			case R.id.menuThird:
				changeTag(2);
				break;
			case R.id.layoutPlay:
				if(poiDetailVO != null){
					// The play screen opens only when the detail lists at least one play entry.
					if(poiDetailVO.getPlayList().size() > 0){
						it.setClass(mContext, PoiPlayActivity.class);
						startActivity(it);
					}else{
						Tools.showLongToast(mContext,getString(R.string.poi_detail_no_play));
					}
				}else{
					Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
				}
				break;
				
			case R.id.detailTextCancel:
				if(poiDetailVO != null){
					layoutDetailText.setVisibility(View.GONE);
		        	layoutDetailText.startAnimation(Tools.getAnimLeftButtom()[1]);
				}else{
					Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
				}
				break;
			// Closes the popup, then starts a download for logged-in users; anyone else gets a
			// toast and the login screen.
			case R.id.btnDownload:		
				layoutMorePopup.setVisibility(View.GONE);
				if(poiDetailVO != null){
					UserVO userVO = getUserVO();
					if(userVO != null && userVO.isLoginState()){
						downloadPOI();
					}else{
						Tools.showLongToast(mContext, getString(R.string.menu_not_login));
				    	it.setClass(mContext, LoginActivity.class);
				    	startActivity(it);
					}
				}else{
					Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
				}
				break;
			case R.id.layoutCoupon:
				if(poiDetailVO != null){
					it.setClass(mContext, PoiCouponActivity.class);
					startActivity(it);
				}else{
					Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
				}
				break;
			case R.id.layoutDesc:				
				if(poiDetailVO != null){
					showTextInfo(poiDetailVO.getDescription());
				}else{
					Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
				}
				break;
			case R.id.menuFive:
				changeTag(4);
				break;
			case R.id.menuFourth:
				changeTag(3);
				break;
			case R.id.layoutNearFood:
				if(poiDetailVO != null){
					StorageVO.searchType = 1;
					// searchType 1 here and 0 for layoutNearLive, both with this place's
					// coordinates, choose what the nearby list searches for.
					StorageVO.poiLat = poiDetailVO.getLat();
					StorageVO.poiLng = poiDetailVO.getLng();
					it.setClass(mContext, NearSearchListActivity.class);
					startActivity(it);
				}else{
					Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
				}
				break;
			case R.id.layoutNearLive:
				if(poiDetailVO != null){
					StorageVO.searchType = 0;
					StorageVO.poiLat = poiDetailVO.getLat();
					StorageVO.poiLng = poiDetailVO.getLng();
					it.setClass(mContext, NearSearchListActivity.class);
					startActivity(it);
				}else{
					Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
				}
				break;
			// Opens the place list in "nearfind" mode around this place, under the nearby sign-in
			// title.
			case R.id.layoutNearSignin:	
				layoutMorePopup.setVisibility(View.GONE);
				if(poiDetailVO != null){
					StorageVO.poilisttitle = getString(R.string.poi_detail_near_signin);
					StorageVO.type = "nearfind";
					StorageVO.poiName = poiDetailVO.getName();
					StorageVO.nearPoiName = poiDetailVO.getName();
					StorageVO.poiLat = poiDetailVO.getLat();
					StorageVO.poiLng = poiDetailVO.getLng();
					it.setClass(mContext, PoiListActivity.class);
					startActivity(it);	
				}else{
					Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
				}								
				break;
			case R.id.layoutDianping:				
				// Opens the comment list even before the detail has loaded.
				it.setClass(mContext, PoiCommentListActivity.class);
				startActivity(it);
				break;
			// Shows the tags as built, each preceded by a comma and not cut to length.
			case R.id.layoutLabel:
				if(poiDetailVO != null){
					String srrlabel = "";
					for(int i = 0;i<poiDetailVO.getPtagList().size();i++){
						srrlabel += ","+poiDetailVO.getPtagList().get(i).getName();
					}
					showTextInfo(srrlabel);
				}else{
					Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
				}				
				break;
			case R.id.label:	
				// Unlike layoutLabel, this strips the first comma, and it does nothing when there
				// are no tags.
				if(poiDetailVO != null && poiDetailVO.getPtagList().size() >0){
					String srrlabel = "";
					for(int i = 0;i<poiDetailVO.getPtagList().size();i++){
						srrlabel += ","+poiDetailVO.getPtagList().get(i).getName();
					}
					if(srrlabel.length() > 0){
						srrlabel = srrlabel.substring(",".length(), srrlabel.length());
					}
					showTextInfo(srrlabel);
				}	
				break;
			case R.id.layoutQQ:
				if(poiDetailVO != null){
					showTextInfo(poiDetailVO.getQq());
				}else{
					Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
				}
				break;
			case R.id.layoutOpenTime:
				if(poiDetailVO != null){
					showTextInfo(poiDetailVO.getOpentime());
				}else{
					Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
				}
				break;
			case R.id.layoutAdress:
				if(poiDetailVO != null){
					showTextInfo(poiDetailVO.getAddress());
				}else{
					Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
				}
				break;
			// Lists places that share this place's feature id; the coordinates come from
			// getAddressVO, not from this place.
			case R.id.btnSimilar:	
				layoutMorePopup.setVisibility(View.GONE);
				if(poiDetailVO != null){
					StorageVO.poilisttitle = "类似景点";
					StorageVO.type = "like";
					StorageVO.featureid = String.valueOf(poiDetailVO.getFeatureid());
					// getAddressVO must return a value here; a null would throw and be caught by
					// the handler's catch blocks.
					StorageVO.poiLat = getAddressVO().getLat();
					StorageVO.poiLng = getAddressVO().getLng();
					it.setClass(mContext, PoiListActivity.class);
					startActivity(it);
				}else{
					Tools.showLongToast(mContext,getResources().getString(R.string.data_empty));
				}
				break;
			default:
				break;
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}catch(Exception e){
			Tools.writeLog("PoiDetailActivity\r\n>>>>>>>>>>>>>>>>Exception:"+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends a download request for this place on a new thread after code 75 posts the sending
	 * notice. Code 76, which posts the finished notice, is not sent here; the handler is passed
	 * into HttpImpl.downloadPOI. Exceptions are only printed, and no progress code is posted.
	 */
	private void downloadPOI(){
		Runnable r = new Runnable() {
			public void run() {
				try{
					mHandler.sendEmptyMessage(75);
					String uid = "";
					if(getUserVO() == null){
						uid = "null";
					}else{
						uid = getUserVO().getUid();
					}
					HashMap<String,String> params = new HashMap<String,String>();
					params.put("token", getToken());
			        params.put("uid", uid);
			        params.put(PoiVO.KEY_CODE, poiDetailVO.getCode());
					mhttp.downloadPOI(mHandler,"https://mobileapp.travelguide.example/api/mobile/qunawan/poi/download",params);
				}catch(NullPointerException e){
					e.printStackTrace();
				}catch(IOException e){
					e.printStackTrace();
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		};
		new Thread(r).start();
		 
	}
	
	/**
	 * Created once in registerWeixin during init; onNewIntent and callWeixin rely on it being set.
	 */
	private IWXAPI api;
	 /**
	  * Creates the Weixin API, registers the app id and hands it the launching intent with this
	  * activity as the event handler. A response carried by that intent then reaches onReq or
	  * onResp.
	  */
	 private void registerWeixin(){
		 Log.d(TAG, "registerWeixin>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		 api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
	     api.registerApp("YOUR_WEIXIN_APP_ID");//注册到微信
	     api.handleIntent(getIntent(), this);
	 }
	 
	 @Override  
     protected void onNewIntent(Intent intent) {  
         super.onNewIntent(intent);  
         setIntent(intent);  
         api.handleIntent(intent, this);  
     }  
	 
	 /**
	  * Shares the place to a Weixin chat as an app-data message. The description is built like the
	  * SMS text but with <br> separators, and the thumbnail and file data come from the impression
	  * picture currently shown.
	  */
	 private void callWeixin(){
		 StringBuffer sb = new StringBuffer();
		 sb.append("我发现一个好玩的地方，推荐给大家看看。<br>");
		 if(StorageVO.poiDetailVO.getName().trim().length() > 0){
			 sb.append("这个地儿名字叫:"+StorageVO.poiDetailVO.getName()+"<br>");
		 }
		 String srrlabel = "";
		 for(int i = 0;i<StorageVO.poiDetailVO.getPtagList().size();i++){
			 srrlabel += ","+StorageVO.poiDetailVO.getPtagList().get(i).getName();
		 }
		 if(srrlabel.length() > 0){
			 srrlabel = srrlabel.substring(",".length(), srrlabel.length());
			 if(srrlabel.length() > 8){
				 srrlabel = srrlabel.substring(0,8)+"...";
			 }
			 sb.append("特色是:"+srrlabel+"<br>");
		 }
		 if(StorageVO.poiDetailVO.getLid() > 0){
			 sb.append("网址是:http://www.travelguide.example/poi/"+StorageVO.poiDetailVO.getCode()+"<br>");
		 }
		 // the impression picture on show, as the image loader keeps it on disk
		 String imagePath = impressAlbumList == null || impressAlbumList.isEmpty() ? "" : filePath + FileUtil.getFileName(impressAlbumList.get(imageIndex).getUrl());
		 WXAppExtendObject appdata = new WXAppExtendObject();
		 appdata.fileData = Tools.readFromFile(imagePath, 0, -1);
		 appdata.extInfo = "this is ext info";
		 WXMediaMessage msg = new WXMediaMessage();
		 // The thumbnail is made from the same file at 150 by 150.
		 msg.setThumbImage(Tools.extractThumbNail(imagePath, 150, 150, true));
		 msg.title = "景点分享";
		 msg.description = sb.toString();
		 msg.mediaObject = appdata;
		 SendMessageToWX.Req req = new SendMessageToWX.Req();
		 // The transaction id is "appdata" followed by the current time in milliseconds, so each
		 // request gets its own id.
		 req.transaction = buildTransaction("appdata");
		 req.message = msg;
		 // Session scene sends the message to a chat.
		 req.scene = SendMessageToWX.Req.WXSceneSession;
		 api.sendReq(req);
	}
	 
	/**
	 * A null type gives just the millisecond count as the id.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	 
	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		int result = 0;
		
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}
	 
	 /**
	  * Restores only when StorageVO still holds this activity's own holder, so a value another
	  * screen has put there since is kept.
	  */
	 protected void onRestart() {
		 super.onRestart();
		 // the impressions screen is done with its holder: the travel circle's own detail comes back
		 if(impressHolder != null && StorageVO.lyqDetailVO == impressHolder){
			 StorageVO.lyqDetailVO = lyqContext;
		 }
	 }
	 
	 protected void onResume() {
		 	// The ongoing notice is posted again on every resume, replacing any notice under the
		 	// same tag and id.
		 	showNotify();
	        super.onResume();
	        // MobileProbe records the page by name on resume and on pause, so both calls must use
	        // the same name.
	        MobileProbe.onResume(this, "景点详情页面");
	 }
		
	 protected void onPause() {
	        super.onPause();
	        MobileProbe.onPause(this, "景点详情页面");
	 }
	 
	 /**
	  * Posts an ongoing notice with FLAG_NO_CLEAR, so clearing notifications does not remove it,
	  * under tag "QuLvYou" and id 1002; delenNotify is what removes it.
	  */
	 private void showNotify(){
	        NotificationManager notiManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
	        Intent notifyIntent = new Intent(this, PoiDetailActivity.class);  
	        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);  
	        PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0); 
	        Notification myNoti = new Notification();  
	        myNoti.flags = Notification.FLAG_NO_CLEAR;  
	        myNoti.icon = R.drawable.icon_title;
	        String appName = getString(R.string.app_name);
	        myNoti.tickerText = appName;
	        myNoti.defaults = Notification.DEFAULT_LIGHTS;
	        myNoti.setLatestEventInfo(this, appName,getString(R.string.app_title_desc), appIntent);    
	        notiManager.notify("QuLvYou", 1002, myNoti);  
	 }
	 
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		
			boolean result = true;
			// Only the first back press with no repeat is handled specially; every other key goes
			// to the base class.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)){
				if(layoutMorePopup.getVisibility() == View.VISIBLE){
					layoutMorePopup.startAnimation(Tools.getAnimRightTop()[1]);
					layoutMorePopup.setVisibility(View.GONE);
					// The popup is closed and super is not called, so this press does not go on to
					// the base class's back handling and the screen stays open.
					result = false;
				}else{
					result = super.onKeyDown(keyCode, event);
				}
			}else{
				result = super.onKeyDown(keyCode, event);
			}
			return result;
			
		}
}
