/*
 * Wraps a bitmap in a TouchView and places it inside an absolute layout, sized from the dimensions
 * of a supplied LinearLayout. The constructor reads that layout's size, can scale the image to fit
 * while keeping its aspect ratio, and centres it. moveViewToCenter later repeats the fit and
 * centring, using swapped stored screen sizes in landscape or the first recorded layout size
 * otherwise.
 */
package com.zenvarex.qunawan;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.zenvarex.qunawan.vo.StorageVO;

public class ViewScroll extends AbsoluteLayout{
	/**
	 * Static, so every later ViewScroll shares the first nonzero layout size recorded, and
	 * moveViewToCenter reuses it for non-landscape orientation.
	 */
	private	static int  initScreenW = 0;
	private  static int initScreenH = 0;
	
	private int screenW, screenH ;
	private int imgW, imgH;
	
	public Bitmap bitmap;
	public TouchView tv;
	public LinearLayout layoutImage;
	
	public TouchView getTv() {
		return tv;
	}
	
	public ViewScroll(Context context, Bitmap img, LinearLayout layout, boolean _IsAutoScale) {
		super(context);
		bitmap = img;
		layoutImage = layout;
		
		// With no bitmap, tv stays null and nothing is added, so moveViewToCenter returns at once.
		if (bitmap == null) {
			return ;
		}
		
		Log.d("ViewScroll", "ViewScroll>>>>>>>>>>>>>>>>>>>>>>>>");	

		if(initScreenW == 0 ){
			initScreenW = layoutImage.getWidth();
			initScreenH = layoutImage.getHeight();
		}
		
			
		screenW = layoutImage.getWidth();
		screenH = layoutImage.getHeight();

		tv = new TouchView(context, screenW, screenH);
		tv.setImageBitmap(bitmap);

		imgW = bitmap.getWidth();
		imgH = bitmap.getHeight();

		if(_IsAutoScale){
			//地图自适应屏幕
			int new_w = screenW;
			int new_h = screenH;

			int layout_w,layout_h ;
			float wScale = 1.0f, hScale = 1.0f;
			
			hScale = (float)new_h/(float)imgH;
			wScale = (float)new_w/(float)imgW;

			// The smaller ratio is applied to both axes so the whole image fits. Example: a
			// 400x200 image in a 200x300 area gives wScale 0.5 and hScale 1.5, so the view is
			// 200x100 at offset (0,100).
			if(wScale<=hScale){
				layout_w = (int)(imgW*wScale);
				layout_h = (int)(imgH*wScale);
			}else{
				layout_w = (int)(imgW*hScale);
				layout_h = (int)(imgH*hScale);
			}

			//把图片居中显示
			tv.setLayoutParams(new AbsoluteLayout.LayoutParams(layout_w,layout_h,
					(screenW-layout_w)/2, (screenH-layout_h)/2));
			addView(tv);
		}else{
			// Without auto-scale the image keeps its own size, so an image larger than the area
			// gets negative offsets and is clipped on both sides.
			tv.setLayoutParams(new AbsoluteLayout.LayoutParams(imgW,imgH,
					(screenW-imgW)/2, (screenH-imgH)/2));
			addView(tv);
		}
	}
	
	public void moveViewToCenter(int orientation){
		if (tv == null) {
			return ;
		}
		// Landscape takes StorageVO's stored height as width and its width as height.
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			screenW = StorageVO.screenHight;
			screenH = StorageVO.screenWidth;
		}else{
			screenW = initScreenW;
			screenH = initScreenH;
		}
		
		//地图自适应屏幕
		int new_w = screenW;
		int new_h = screenH;

		int layout_w,layout_h ;
		float wScale = 1.0f, hScale = 1.0f;
			
		hScale = (float)new_h/(float)imgH;
		wScale = (float)new_w/(float)imgW;

		if(wScale<=hScale){
			layout_w = (int)(imgW*wScale);
			layout_h = (int)(imgH*wScale);
		}else{
			layout_w = (int)(imgW*hScale);
			layout_h = (int)(imgH*hScale);
		}

		//把图片居中显示
		tv.setLayoutParams(new AbsoluteLayout.LayoutParams(layout_w,layout_h,
					(screenW-layout_w)/2, (screenH-layout_h)/2));
	}
}
