/*
 * Serves as the parent for screens that share a bottom footer menu and application-wide state. A
 * subclass passes its layout to onCreateWitustomHeader, which starts the background send service
 * once, sets the layout and binds the footer views if the layout has them; setFootClickStyle then
 * marks one footer tab as selected. Every startActivity and startActivityForResult adds the
 * transition animation from Tools. The other helpers show toasts and read or write the token,
 * user, address and weibo authorizations held on the QNWApplication object, so all screens see the
 * same values for the life of the process.
 */
package com.zenvarex.qunawan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarex.qunawan.service.SendService;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.AddressVO;
import com.zenvarex.qunawan.vo.AuthorVO;
import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.UserVO;

public class BaseActivity extends Activity {

	protected ImageButton btnPersonal;
	protected ImageButton btnAbout;
	protected ImageButton btnDraft; 
	protected ImageButton btnClearCache;
	
	//底部菜单
	protected ImageView footPersonalIcon;//我的趣我玩
	protected ImageView footThemeIcon;//专题
	protected ImageView footFreeFlayIcon;//自由玩
	protected ImageView footNearIcon;//附近发现
	protected ImageView footCityIcon;//城市指南
	
	protected TextView footPersonalText;
	protected TextView footThemeText;
	protected TextView footFreeFlayText;
	protected TextView footNearText;
	protected TextView footCityText;
	protected LinearLayout layoutFooter;//底部footer
	/**
	 * Footer tab containers; frameThemeType is bound to the frameYouji id.
	 */
	protected FrameLayout frameMore,frameCity,frameFreeFlay,frameThemeType,frameNearFind;

	/**
	 * Subclasses call this from onCreate: super.onCreate runs first, then the layout is set, and
	 * initFooter comes last because findViewById finds nothing before setContentView.
	 */
	protected void onCreateWitustomHeader(Bundle savedInstanceState ,int layoutId) {
		super.onCreate(savedInstanceState);
		// The service Intent kept in the static StorageVO works as a once-per-process guard, so
		// only the first screen created in the process starts the service.
		if (StorageVO.sendService==null){
			Log.d("BaseActivity", "mContext.startService>>>>>>>>>>>>>>>>>>>>>>>>>>");
			StorageVO.sendService = new Intent(this,SendService.class);
			startService(StorageVO.sendService);
		}
        setContentView(layoutId);
        initFooter();
	}

	protected void startAnim(){
		// Index 0 is the enter animation for the incoming screen and index 1 the exit animation
		// for this one, matching the argument order of overridePendingTransition.
		int[] animRes = Tools.getActivityAnim();
		overridePendingTransition(animRes[0], animRes[1]);
	}
	
	/**
	 * Overridden so every navigation from a subclass gets the same transition; the animation is
	 * set right after the start call so that it applies to that start.
	 */
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		startAnim();
	}
	
	 public void startActivityForResult(Intent i, int requestCode) {
		 super.startActivityForResult(i, requestCode);
		 startAnim();
	 };
	 
	protected void showShortToast(String info){
		Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
	}
	
	protected void showLongToast(String info){
		Toast.makeText(this, info, Toast.LENGTH_LONG).show();
	}
	
	
	/**
	 * 设置新浪授权微博
	 * @param sinaAuthor
	 */
	protected void setSinaAuthor(AuthorVO sinaAuthor){
		// The value is stored on the application object, so any screen reads the same one
		// afterwards.
		QNWApplication app = (QNWApplication) getApplication();
		app.setSinaAuthor(sinaAuthor);
	}
	
	/**
	 * 获取新浪授权微博
	 */
	protected void getSinaAuthor(){
		QNWApplication app = (QNWApplication) getApplication();
		app.getSinaAuthor();
	}
	
	/**
	 * 设置腾讯授权微博
	 * @param tencentAuthor
	 */
	protected void setTencentAuthor(AuthorVO tencentAuthor){
		QNWApplication app = (QNWApplication) getApplication();
		app.setTencentAuthor(tencentAuthor);
	}
	
	/**
	 * 获取腾讯授权微博
	 */
	protected void getTencentAuthor(AuthorVO tencentAuthor){
		QNWApplication app = (QNWApplication) getApplication();
		app.getTencentAuthor();
	}
	
	/**
	 * 设置Token
	 * @param token
	 */
	protected void setToken(String token){
		QNWApplication app = (QNWApplication) getApplication();
		app.setToken(token);
	}
	
	/**
	 * 获取Token
	 */
	protected String getToken(){
		QNWApplication app = (QNWApplication) getApplication();
		return app.getToken();
	}
	
	/**
	 * 设置UserVO
	 * @param userVO
	 */
	protected void setUserVO(UserVO userVO){
		QNWApplication app = (QNWApplication) getApplication();
		app.setUserVo(userVO);
	}
	
	/**
	 * 获取UserVO
	 */
	protected  UserVO getUserVO(){
		QNWApplication app = (QNWApplication) getApplication();
		return app.getUserVo();
	}
	
	protected void setAddressVO(AddressVO addr){
		QNWApplication app = (QNWApplication) getApplication();
		app.setAddressVO(addr);
	}
	
	protected AddressVO getAddressVO(){
		QNWApplication app = (QNWApplication) getApplication();
		return app.getAddressVO();
	}
	
	/**
	 * Returns the latitude as text, or an empty string when no AddressVO has been stored; for
	 * example a stored latitude of 31.2 gives "31.2".
	 */
	protected String getLat(){
		QNWApplication app = (QNWApplication) getApplication();
		AddressVO add= app.getAddressVO();
		return add!=null?String.valueOf(add.getLat()):"";
	}
	
	/**
	 * Same as getLat for the longitude, with the same empty-string result when no address exists.
	 */
	protected String getLng(){
		QNWApplication app = (QNWApplication) getApplication();
		AddressVO add= app.getAddressVO();
		return add!=null?String.valueOf(add.getLng()):"";
	}
	
	/**
	 * Does nothing when the layout has no footer; index 0 of the Tools animation pair is used for
	 * showing.
	 */
	protected void showFooter(){
		if(layoutFooter!=null){
			layoutFooter.setVisibility(View.VISIBLE);
			layoutFooter.startAnimation(Tools.getAnimRightButtom()[0]);
		}
	}
	
	protected void hideFooter(){
		if(layoutFooter!=null){
			layoutFooter.setVisibility(View.GONE);
			// Index 1 of the pair is the hide animation, started after the footer has been set to
			// GONE.
			layoutFooter.startAnimation(Tools.getAnimRightButtom()[1]);
		}
	}
	/**
	 * 初始化footer
	 */
	protected void initFooter(){
		View mLayoutFooter = findViewById(R.id.layoutFooter);
		// Layouts without a layoutFooter view leave every footer field null, so setFootClickStyle
		// must only be called on screens whose layout has one.
		if(mLayoutFooter!=null){
			layoutFooter = (LinearLayout)mLayoutFooter;
			
			frameNearFind = (FrameLayout) findViewById(R.id.frameNearFind);
			frameThemeType = (FrameLayout) findViewById(R.id.frameYouji);
			frameFreeFlay = (FrameLayout) findViewById(R.id.frameFreeFlay);
			frameCity = (FrameLayout) findViewById(R.id.frameCity);
			frameMore = (FrameLayout) findViewById(R.id.frameMore);
			
			footNearIcon = (ImageView) findViewById(R.id.footNearIcon);
			footThemeIcon = (ImageView) findViewById(R.id.footDiscoverIcon);
			footFreeFlayIcon = (ImageView) findViewById(R.id.footFreeFlayIcon);
			footCityIcon = (ImageView) findViewById(R.id.footCityIcon);
			footPersonalIcon = (ImageView) findViewById(R.id.footPersonalIcon) ;
			
			footNearText = (TextView) findViewById(R.id.footNearText);
			footThemeText = (TextView) findViewById(R.id.footDiscoverText);
			footFreeFlayText = (TextView) findViewById(R.id.footFreeFlayText);
			footCityText = (TextView) findViewById(R.id.footCityText);
			footPersonalText = (TextView) findViewById(R.id.footPersonalText);
		}
	}
	/**
	 * 设置footer选中和不选中的样式效果
	 * @param whichId
	 */
	protected void setFootClickStyle(int whichId){
		// Every tab is first reset to its normal icon and gray text, so only the tab chosen below
		// ends up highlighted; an unknown id leaves all five in the normal state.
		footNearIcon.setImageResource(R.drawable.foot_nearfind_bg);
		footThemeIcon.setImageResource(R.drawable.foot_youji_nomal);
		footFreeFlayIcon.setImageResource(R.drawable.foot_free_play_bg);
		footCityIcon.setImageResource(R.drawable.foot_city_bg);
		footPersonalIcon.setImageResource(R.drawable.sel_foot_more_bg);
		
		footNearText.setTextColor(getResources().getColor(R.color.gray0));
		footThemeText.setTextColor(getResources().getColor(R.color.gray0));
		footFreeFlayText.setTextColor(getResources().getColor(R.color.gray0));
		footCityText.setTextColor(getResources().getColor(R.color.gray0));
		footPersonalText.setTextColor(getResources().getColor(R.color.gray0));
		
		// Example: R.id.frameCity swaps in the city focus icon and white text while the other four
		// tabs stay gray.
		switch (whichId) {
		case R.id.frameYouji:
			footThemeIcon.setImageResource(R.drawable.foot_youji_focus);
			footThemeText.setTextColor(Color.WHITE);
			break;
		case R.id.frameNearFind:
			footNearIcon.setImageResource(R.drawable.foot_nearfind_bg_focus);
			footNearText.setTextColor(Color.WHITE);
			break;
		case R.id.frameFreeFlay:
			footFreeFlayIcon.setImageResource(R.drawable.foot_free_play_bg_focus);
			footFreeFlayText.setTextColor(Color.WHITE);
			break;
		case R.id.frameCity:
			footCityIcon.setImageResource(R.drawable.foot_city_bg_focus);
			footCityText.setTextColor(Color.WHITE);
			break;
		case R.id.frameMore:
			footPersonalIcon.setImageResource(R.drawable.sel_foot_more_bg_focus);
			footPersonalText.setTextColor(Color.WHITE);
			break;
		default:
			break;
		}
	}
	
}
