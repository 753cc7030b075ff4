/*
 * Shows an image from StorageVO.msgImage, sized to the screen, and closes the activity when the
 * image is tapped. onCreate binds the views and then calls loadImage. loadImage posts message 6 to
 * show the progress layout, works out a scaled size and asks the lazy loader for the drawable. The
 * callback sets the drawable and size, and each callback posts message 7 to hide the progress
 * layout, whether or not a drawable arrived.
 */
package com.zenvarex.qunawan;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.vo.StorageVO;

public class MessageActivity extends BaseActivity
{
    private ImageView imageMessage;
    private LinearLayout layoutProgress;
    private String filePath = Constants.KEY_ICON_PATH;
    private LazyImageLoader mLazyImageLoader = new LazyImageLoader(true, this.filePath);
    private int defaultWidth = 400;
    private int defaultHeight = 667;
    
	/**
	 * Message 6 shows the progress layout and 7 hides it. removeMessages drops any queued copies
	 * of the same code so a stale duplicate cannot toggle the layout again.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 6:
				removeMessages(6);
				layoutProgress.setVisibility(View.VISIBLE);
				break;
			case 7:
				removeMessages(7);
				layoutProgress.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message);
		
        imageMessage = (ImageView) findViewById(R.id.imageMessage);
        imageMessage.setOnClickListener(new View.OnClickListener()
        {
			
			public void onClick(View v)
			{
				MessageActivity.this.finish();
			}
		});
        layoutProgress = (LinearLayout) findViewById(R.id.layoutProgress);
        
        // Runs after both views are bound, because the loader callback uses both of them.
        loadImage();
    }
    
    private void loadImage()
    {
    	mHandler.sendEmptyMessage(6);
    	float scaleX = StorageVO.screenWidth / 480F;
    	float scaleY = StorageVO.screenHight / 800F;
    	// Scales against a 480x800 reference and takes the smaller factor so the aspect ratio
    	// holds. On a 720x1280 screen, scaleX is 1.5 and scaleY is 1.6, so the image becomes
    	// 600x1000.
    	float scale = scaleX < scaleY ? scaleX : scaleY;
    	final int realWidth = (int)(defaultWidth * scale);
    	final int realHeight = (int)(defaultHeight * scale);
    	mLazyImageLoader.loadDrawable(StorageVO.msgImage, false, new LazyImageLoader.LazyImageCallback()
        {
			
			public void imageLoaded(Drawable imageDrawable, String imageUrl) 
			{
				if (null == imageDrawable)
				{
					mHandler.sendEmptyMessage(7);
					return;
				}
				
				try 
				{
					imageMessage.setImageDrawable(imageDrawable);
					ViewGroup.LayoutParams lp = imageMessage.getLayoutParams();
					lp.width = realWidth;
					lp.height = realHeight;
					imageMessage.setLayoutParams(lp);
				}
				catch (NullPointerException e) 
				{
					e.printStackTrace();
				}
				catch (OutOfMemoryError e) 
				{
					e.printStackTrace();
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				finally
				{
					// Hides the progress layout even when setting the image throws.
					mHandler.sendEmptyMessage(7);
				}
			}
		});
    }
}
