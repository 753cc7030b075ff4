/*
 * Shows a two-tab grid of theme categories and opens the POI list for whichever category is
 * tapped, with a footer bar that switches to sibling screens. init wires the views and calls
 * getThemeList, which fetches the catalogue on a background thread into mListSource[0]. It then
 * posts numeric codes to mHandler, which runs on the UI thread and toggles the progress bar, binds
 * adapters and ends pull-to-refresh. Selections and footer choices are handed to the next screen
 * through static StorageVO fields, not Intent extras. The static startpos and mTotalCount record
 * how many items were loaded and decide whether a pull ends at once.
 */
package com.zenvarex.qunawan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvarex.qunawan.adapter.ThemeListAdapter;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.pull.lib.PullToRefreshBase;
import com.zenvarex.qunawan.pull.lib.PullToRefreshGridView;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.ThemeVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class ThemeListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    
    private Context mContext;
    
    private Button btnBack; 
    private LinearLayout progressBar;
    private TextView emptyText;
    private LinearLayout layoutType;
    
    private Button btnLiefallow;
    private Button btnOutdoors;
       
    private PullToRefreshGridView mPullRefreshGridViewOutdoors;
    private GridView gridOutdoors;
    private PullToRefreshGridView mPullRefreshGridViewLiefallow;
    private GridView gridLiefallow;
    
    private HttpImpl mhttp = null;
    /**
     * Slot 0 backs the outdoors grid and slot 1 backs the liefallow grid; slot 0 is written on the
     * worker thread and read on the UI thread once code 8 arrives.
     */
    private ArrayList<ThemeVO>[] mListSource = new ArrayList[2];
    private ThemeListAdapter mAdapterOutdoor = null;
    private ThemeListAdapter mAdapterLiefallow = null;
    
    /**
     * These three fields are static, so their values are shared by every instance of this screen
     * and survive it being recreated.
     */
    public static int startpos = 0;
    public static  int eachpage = 50;
    public static int mTotalCount;
    
    private static final String TAG = "ThemeListActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base-class call with the theme_type layout runs before any findViewById in init,
        // because the views are looked up from that layout.
        super.onCreateWitustomHeader(savedInstanceState, R.layout.theme_type);        
        mContext = this;
        init();
    }  
    
    @Override
    protected void onResume() {
        super.onResume();
        // Listeners and the highlighted footer item (frameYouji) are set again on every resume,
        // and the notification is posted again as well.
        bindFootOnClick();
        setFootClickStyle(R.id.frameYouji);
        showNotify();
    }
    
    private void bindFootOnClick() {
        // frameThemeType is registered here, but onClick has no case for it, so a tap on it falls
        // through to default and does nothing.
        frameNearFind.setOnClickListener(this);
        frameThemeType.setOnClickListener(this);
        frameFreeFlay.setOnClickListener(this);
        frameCity.setOnClickListener(this);
        frameMore.setOnClickListener(this);
    }
    
    private void init() {
        mhttp = new HttpImpl();
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        
        progressBar = (LinearLayout) findViewById(R.id.layoutProgress);
        emptyText = (TextView) findViewById(R.id.emptyText);
        layoutType = (LinearLayout) findViewById(R.id.layoutType);
        btnOutdoors = (Button) findViewById(R.id.btnOutdoors);
        btnOutdoors.setOnClickListener(this);
        btnLiefallow = (Button) findViewById(R.id.btnLiefallow);
        btnLiefallow.setOnClickListener(this);
        
        mPullRefreshGridViewOutdoors = (PullToRefreshGridView) findViewById(R.id.gridOutdoors);
        mPullRefreshGridViewOutdoors.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                Log.d("PullToRefreshScrollView", "onRefresh>>>>>>>>>>>>>>>>>>>>>>>>>startpos:"+startpos+";mTotalCount:"+mTotalCount);
                // The pull only ends here when everything loaded has been counted. For example,
                // after 12 themes load, startpos and mTotalCount are both 12, so a pull shows the
                // toast and code 59 clears both refresh indicators. If startpos is below
                // mTotalCount, this listener leaves the refresh running.
                if (startpos >= mTotalCount) {
                    Tools.showLongToast(mContext, "已经到最后一条数据");
                    mHandler.sendEmptyMessage(59);
                }
            }
            
        });
        gridOutdoors = mPullRefreshGridViewOutdoors.getRefreshableView();
        gridOutdoors.setOnItemClickListener(this);
        
        mPullRefreshGridViewLiefallow = (PullToRefreshGridView) findViewById(R.id.gridLiefallow);
        mPullRefreshGridViewLiefallow.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                Log.d("PullToRefreshScrollView", "onRefresh>>>>>>>>>>>>>>>>>>>>>>>>>startpos:"+startpos+";mTotalCount:"+mTotalCount);
                if (startpos >= mTotalCount) {
                    Tools.showLongToast(mContext, "已经到最后一条数据");
                    mHandler.sendEmptyMessage(59);
                }
            }
            
        });
        gridLiefallow = mPullRefreshGridViewLiefallow.getRefreshableView();
        gridLiefallow.setOnItemClickListener(this);
        // The fetch starts only after both grids and their listeners exist, since code 8 writes to
        // both grids.
        getThemeList();
    }
    
    private void getThemeList() {
        // The network call runs off the UI thread. Every view change is posted back through
        // mHandler as a numeric code rather than made directly.
        Runnable r = new Runnable() {
            public void run() {
                try {
                    // The position is reset before the request, so a failed load leaves startpos
                    // at 0.
                    startpos = 0;
                    // Code 6 shows the progress bar, and the finally block always sends code 7 to
                    // hide it, even if the request throws.
                    mHandler.sendEmptyMessage(6);
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("token", getToken());
                    Log.d(TAG, "getThemeList>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                    // mHandler is passed to the HTTP layer along with the token from getToken as
                    // the only request parameter.
                    mListSource[0] = mhttp.getThemeList(mHandler, "https://mobileapp.tripguide.example/api/mobile/qunawan/poi/catalog", params);
                    // A null result sends no code 8, so the grids stay as they were and only the
                    // progress bar is hidden.
                    if (mListSource[0] != null) {
                        mHandler.sendEmptyMessage(8);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    mHandler.sendEmptyMessage(7);
                }
               
            }
        };
        new Thread(r).start();
    }
    
    @Override
    public void onClick(View v) {
        try {
             // One Intent is built per click and filled in only by the branches that navigate.
             Intent it = new Intent();
             switch (v.getId()) {
             case R.id.btnBack:
                 finish();
                 break;
             case R.id.frameNearFind:
                 setFootClickStyle(R.id.frameNearFind);
                 // The target screens read these StorageVO fields, so they must be set before
                 // startActivity.
                 StorageVO.poilisttitle = getString(R.string.poi_detail_near_signin);
                 StorageVO.type = "nearfind";
                 StorageVO.poiLat = getAddressVO().getLat();
                 StorageVO.poiLng = getAddressVO().getLng();
                 it.setClass(mContext, PoiNearListActivity.class);
                 startActivity(it);
                 break;
             case R.id.frameFreeFlay:
                 setFootClickStyle(R.id.frameFreeFlay);
                 StorageVO.type = "freepaly";
                 it.setClass(mContext, MainActivity.class);
                 startActivity(it);
                 break;
             case R.id.frameCity:
                 setFootClickStyle(R.id.frameCity);
                 StorageVO.type = "citycicerone";
                 it.setClass(mContext, CityTravelActivity.class);
                 startActivity(it);
                 break;
             case R.id.frameMore:
                 setFootClickStyle(R.id.frameMore);
                 it.setClass(mContext, MoreActivity.class);
                 startActivity(it);
                 break;
             case R.id.btnLiefallow:
                 // mListSource is created when the field is declared and never reassigned, so this
                 // check always passes. The tab styles switch even when the list for that tab is
                 // still null.
                 if (mListSource != null) {
                     btnLiefallow.setTextColor(getResources().getColor(R.color.greenfocus));
                     btnOutdoors.setTextColor(getResources().getColor(R.color.greennomal));
                     btnLiefallow.setBackgroundResource(R.drawable.them_type_focus);
                     btnOutdoors.setBackgroundResource(R.drawable.them_type_nomal);
                     gridOutdoors.setVisibility(View.GONE);
                     // The empty text shows only when the list exists and has no items. A null
                     // list still makes the grid visible, even though it has no adapter.
                     if (mListSource[1] != null && mListSource[1].size() == 0) {
                         gridLiefallow.setVisibility(View.GONE);
                         emptyText.setVisibility(View.VISIBLE);
                     } else {
                         gridLiefallow.setVisibility(View.VISIBLE);
                         emptyText.setVisibility(View.GONE);
                     }
                     
                 }
                 
                 break;
             case R.id.btnOutdoors:
                 if (mListSource != null) {
                     btnOutdoors.setTextColor(getResources().getColor(R.color.greenfocus));
                     btnLiefallow.setTextColor(getResources().getColor(R.color.greennomal));
                     btnOutdoors.setBackgroundResource(R.drawable.them_type_focus);
                     btnLiefallow.setBackgroundResource(R.drawable.them_type_nomal);
                     gridLiefallow.setVisibility(View.GONE);
                     if (mListSource[0] != null && mListSource[0].size() == 0) {
                         gridOutdoors.setVisibility(View.GONE);
                         emptyText.setVisibility(View.VISIBLE);
                     } else {
                         gridOutdoors.setVisibility(View.VISIBLE);
                         emptyText.setVisibility(View.GONE);
                     }
                 }
                 break;
             default:
                 break;
             }
         } catch (Exception e) {
             Tools.writeLog("ThemeListActivity\r\n>>>>>>>>>>>>>>>>Exception:"+e.getMessage());
             e.printStackTrace();
         }
    }

    /**
     * A Handler built with no Looper binds to the thread that creates it, which is the UI thread
     * here, because activity fields are set up on that thread. Codes 0 and 9 are never sent by
     * this class's own code.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                showLongToast(getString(R.string.network_error));
                // Each case removes any queued messages with the same code, so a burst of
                // duplicates is handled only once.
                removeMessages(0);
                break;
            case 6:
                progressBar.setVisibility(View.VISIBLE);
                removeMessages(6);
                break;
            case 7:
                progressBar.setVisibility(View.GONE);
                removeMessages(7);
                break;
            case 8:
                // For an empty result, the empty text is shown and startpos and mTotalCount keep
                // their old values. A non-empty list sets both counters to its size and gets a new
                // adapter each time.
                if (mListSource[0] != null && mListSource[0].size() == 0) {
                    gridOutdoors.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    startpos = mListSource[0].size();
                    mTotalCount = mListSource[0].size();
                    gridOutdoors.setVisibility(View.VISIBLE);
                    gridLiefallow.setVisibility(View.GONE);
                    mAdapterOutdoor = new ThemeListAdapter(ThemeListActivity.this, gridOutdoors);
                    mAdapterOutdoor.setDataSource(mListSource[0]);
                    mAdapterOutdoor.notifyDataSetChanged();
                    gridOutdoors.setAdapter(mAdapterOutdoor);
                }
                
                // When slot 1 has items, it takes over the view and the tab bar appears: the
                // outdoors grid is hidden again even though it was just bound.
                if (mListSource[1] != null && mListSource[1].size() > 0) {
                    layoutType.setVisibility(View.VISIBLE);
                    gridOutdoors.setVisibility(View.GONE);
                    gridLiefallow.setVisibility(View.VISIBLE);
                    mAdapterLiefallow = new ThemeListAdapter(ThemeListActivity.this, gridLiefallow);
                    mAdapterLiefallow.setDataSource(mListSource[1]);
                    mAdapterLiefallow.notifyDataSetChanged();
                    gridLiefallow.setAdapter(mAdapterLiefallow);
                }
                removeMessages(8);
                break;
            case 9:
                // msg.obj must be non-null here, or toString throws on the UI thread.
                Tools.showLongToast(mContext, msg.obj.toString());
                removeMessages(9);
                break;
            case 58:
                mPullRefreshGridViewOutdoors.setRefreshing(true);
                mPullRefreshGridViewLiefallow.setRefreshing(true);
                removeMessages(58);
                break;
            case 59:
                mPullRefreshGridViewOutdoors.setRefreshing(false);
                mPullRefreshGridViewOutdoors.onRefreshComplete();
                mPullRefreshGridViewLiefallow.setRefreshing(false);
                mPullRefreshGridViewLiefallow.onRefreshComplete();
                removeMessages(59);
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The same position is checked against whichever grid is visible. The size check
            // guards against a click landing after the list has shrunk or before it has loaded.
            if (gridOutdoors.getVisibility() == View.VISIBLE && mListSource[0] != null && mListSource[0].size() > position) {
                StorageVO.type = "theme";
                StorageVO.poilisttitle = mListSource[0].get(position).getTitle();
                // The theme's mtid is passed as a string in StorageVO.typeId, and the location
                // comes from the current address so the POI list can search near it.
                StorageVO.typeId = String.valueOf(mListSource[0].get(position).getMtid());
                StorageVO.poiLat = getAddressVO().getLat();
                StorageVO.poiLng = getAddressVO().getLng();  
                Intent it = new Intent();
                it.setClass(mContext, PoiListActivity.class);
                startActivity(it);
            }
            if (gridLiefallow.getVisibility() == View.VISIBLE && mListSource[1] != null && mListSource[1].size() > position) {
                StorageVO.type = "theme";
                StorageVO.poilisttitle = mListSource[1].get(position).getTitle();
                StorageVO.typeId = String.valueOf(mListSource[1].get(position).getMtid());
                StorageVO.poiLat = getAddressVO().getLat();
                StorageVO.poiLng = getAddressVO().getLng();
                Intent it = new Intent();
                it.setClass(mContext, PoiListActivity.class);
                startActivity(it);
            }
            
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Tools.writeLog("ThemeListActivity\r\n>>>>>>>>>>>>>>>>Exception:"+e.getMessage());
            e.printStackTrace();
        }
       
    }
    
    /**
     * Shows a persistent notification that brings this screen back to the front.
     */
    private void showNotify() {
        NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // REORDER_TO_FRONT brings an existing instance of this activity forward instead of
        // stacking a new one when the notification is tapped.
        Intent notifyIntent = new Intent(this, ThemeListActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
        
        Notification myNoti = new Notification();
        // FLAG_NO_CLEAR keeps the notification in place when the user clears all notifications.
        myNoti.flags = Notification.FLAG_NO_CLEAR;
        myNoti.icon = R.drawable.icon_title;
        myNoti.tickerText = getString(R.string.app_name);
        myNoti.defaults = Notification.DEFAULT_LIGHTS;
        myNoti.setLatestEventInfo(this, getString(R.string.app_name), 
                getString(R.string.app_title_desc), appIntent);
        
        // The tag and id are fixed, so the call on each resume replaces the same notification
        // instead of adding another.
        notiManager.notify("QuLvYou", 1002, myNoti);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press is handled here; auto-repeat events and other keys go to the
        // superclass. The activity finishes, and false is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
}
