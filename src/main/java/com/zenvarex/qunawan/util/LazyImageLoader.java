/*
 * Loads images for display, taking each one from a local cache directory when a file with the
 * URL's file name already exists there, and otherwise downloading it over HTTP and optionally
 * saving it. The two loadDrawable methods start a background thread that calls loadImageFromUrl.
 * They post the resulting Drawable, or null on failure, through a Handler back to the caller's
 * thread, where the callback receives it together with the requested URL. The cache directory and
 * the save flag are static, so the most recent constructor call sets them for every instance and
 * for the static methods. readStream and downloadFile are standalone stream helpers.
 */
package com.zenvarex.qunawan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenvarex.qunawan.vo.StorageVO;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

public class LazyImageLoader {
	
	private static final String TAG="LazyImageLoader";
	private static boolean isLocalSave=true;
	private static String filePath="";

	/**
	 * Writes the static fields, so the last constructed loader decides the cache folder and save
	 * behaviour for all loaders and for loadImageFromUrl.
	 */
	public LazyImageLoader( boolean isSave, String fPath ){
		isLocalSave = isSave;
		filePath = fPath;
	}
	
	/**
	 * 
	 * @param imageUrl
	 * @param opts 读取图片可以设置option来获得图片大小，不必每次读取
	 * @param imageCallback
	 * @return
	 */
	public Drawable loadDrawable(final String imageUrl,final boolean opts, final LazyImageCallback imageCallback) {	    
	    System.gc();
	    // A Handler built without a Looper binds to the calling thread's Looper, so this must be
	    // called on a thread that has one, such as the UI thread; imageLoaded then runs there.
	    final Handler handler = new Handler() {           
	        @Override
	        public void handleMessage(Message message) {              
	        	imageCallback.imageLoaded((Drawable) message.obj, imageUrl);                    
	        }
	    };
	    new Thread() {  
	        @Override  
	        public void run() {
	            Drawable drawable = loadImageFromUrl(imageUrl,opts);
	            Message message = handler.obtainMessage(0, drawable);
	            handler.sendMessage(message);
	        }
	    }.start();
	    // Always null here; the image arrives only through imageCallback.
	    return null;
	}
	
	/**
	 * 根据流量设置和图片类型自动选择大图片或者小图片
	 * @param imageUrl
	 * @param opts 读取图片可以设置option来获得图片大小，不必每次读取
	 * @param imageCallback
	 * @return
	 */
	public Drawable loadDrawableWithFlux( final String type, final String imageUrl,final boolean opts, final LazyImageCallback imageCallback) {	    
	    System.gc();
	    // The callback is given the imageUrl that was passed in, even when the thread below
	    // fetched a rewritten M or SM URL.
	    final Handler handler = new Handler() {           
	        @Override
	        public void handleMessage(Message message) {              
	        		imageCallback.imageLoaded((Drawable) message.obj, imageUrl);                    
	        }
	    };
	    new Thread() {  
	        @Override  
	        public void run() {
	        	String tempUrl = imageUrl;
	        	// With StorageVO.flux at 0, types other than special and poiimpress keep the
	        	// original URL if its file is cached and otherwise use the M variant, while
	        	// special and poiimpress use M if cached and otherwise SM. With any other flux
	        	// value, those two types always use M and the rest keep the original. Type
	        	// comparison ignores case.
	        	if ( StorageVO.flux == 0 ){
	        		if( !type.equalsIgnoreCase("special")
	        				&& !type.equalsIgnoreCase("poiimpress")	){
	        			// 其他类型，原图没有缓存时取M图
	        			if( !FileUtil.isFileExist
	        				( filePath + FileUtil.getFileName(tempUrl) ) ){
	        				tempUrl = Tools.replacePicUrl_M(imageUrl);
	        			}
	        		} else {
	        			// 指定类型先取M图，如果M图没缓存则取SM图
	        			tempUrl = Tools.replacePicUrl_M(imageUrl);
	        			if ( !FileUtil.isFileExist
		        		( filePath + FileUtil.getFileName(tempUrl) ) ){
	        				tempUrl = Tools.replacePicUrl_SM(imageUrl);
	        			}
	        		}
	        	} else if( type.equalsIgnoreCase("special")
	        			|| type.equalsIgnoreCase("poiimpress")	){
	        		tempUrl = Tools.replacePicUrl_M(imageUrl);
	        	}
	            // loadImageFromUrl checks the cache again for the chosen URL, so a cached variant
	            // is read from disk rather than downloaded.
	            Drawable drawable = loadImageFromUrl(tempUrl,opts);
	            Message message = handler.obtainMessage(0, drawable);
	            handler.sendMessage(message);
	        }
	    }.start();
	    return null;
	}
	 
	public interface LazyImageCallback {
	    public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
	
	/**
	 * Copies the stream into memory in 1 KB chunks and closes both streams; on an IOException
	 * while reading it returns the bytes read up to that point.
	 */
	public static byte[] readStream(InputStream inStream) {
		// 得到的输出流s  也可以是 ByteArrayOutputStream 
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		try {
			// 新建一个缓冲数组
			byte[] buffer = new byte[1024];
			// 用于返回 read 内容长度
			int len = -1;
			// 开始读取流
			while ((len = inStream.read(buffer)) != -1) {
				//向所要输出的流中写入
				outStream.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// 关闭输出流
			try {
				outStream.close();
				inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// 得到所读区的内容
		return outStream.toByteArray();
	}
	
	/**
	 * Returns null for a blank URL, or when any exception or OutOfMemoryError is caught; these are
	 * only printed.
	 */
	public static Drawable loadImageFromUrl(String imageUrl, boolean isUseOpts) {
		System.gc();
		InputStream tempStream = null;
		boolean tempFlag = false;
		InputStream is=null;
		Drawable tempImage = null;		
		Bitmap map = null;
		try {
			Boolean isNoLocalCache = false;			//是否没有局部缓存
			URL m = null;
			if(!imageUrl.trim().equals("") ) {

				// 查看本地图片是否存在，如果不存在就下载保存，存在直接显示
				if (!FileUtil.isFileExist(filePath+FileUtil.getFileName(imageUrl))){	//如果图片不存在  
					Log.d(TAG, "loadImageFromURL>>>>>>>>>>>>>>>>>>>>>>>"+imageUrl);
					m = new URL(imageUrl);
					HttpURLConnection conn = (HttpURLConnection)m 
					.openConnection(); 
					conn.setRequestMethod("GET");
					conn.setDoInput(true); 
					conn.connect();
					is = (InputStream) conn.getContent();
					
					if(is!=null){
						isNoLocalCache = true;
						// The first response is read through only to count its bytes, then the URL
						// content is requested a second time for decoding. For example, 25600
						// bytes give i = 25, the size in KB that is passed to Tools.getOpts when
						// isUseOpts is set.
						int lenth = 0;
						byte[] buffer = new byte[1024*10];
						int nread = 0;
						while ((nread=is.read(buffer))!=-1) {
						  lenth += nread;
						}
						is.close();
						int i = lenth/1024;
						
						tempStream = (InputStream) m.getContent();
						tempFlag = true;
						if(isUseOpts){						
							map = BitmapFactory.decodeStream(tempStream,null,Tools.getOpts(i));	
						}else{
							map = BitmapFactory.decodeStream(tempStream,null,null);
						}
						tempImage = new BitmapDrawable(map);
					}
				}else{
					// Cached branch: isNoLocalCache stays false and m stays null, which keeps the
					// save step below from running.
					Log.d(TAG, "loadImageFromSDCard>>>>>>>>>>>>>>>>>>>>>>>"+FileUtil.getFileName(imageUrl));
					tempImage = new BitmapDrawable(
									Tools.decodeFromPath
									( FileUtil.getFileName(imageUrl), isUseOpts )
								);
				}
				
				// Only a fresh download is saved. The content is fetched from the URL once more
				// and written to filePath under the URL's file name, provided external storage is
				// ready and saving is enabled.
				if(FileUtil.isSDCardReady() && isLocalSave && isNoLocalCache){//如果有sd卡且需要保存本地且图片是刚下载的
					is = (InputStream) m.getContent();
					if(FileUtil.isSDCardReady() && isLocalSave){
						FileUtil.writeFileToSDCard(filePath,FileUtil.getFileName(imageUrl),is);
					}
				}
			}		
		} catch (SocketTimeoutException e){
			e.printStackTrace();  
		} catch (OutOfMemoryError e){
			e.printStackTrace();
		} catch (UnknownHostException e){
			e.printStackTrace();  
		} catch (FileNotFoundException e){
			e.printStackTrace(); 
		} catch (NullPointerException e){
			e.printStackTrace(); 
		} catch(MalformedURLException e){
			e.printStackTrace();  
		} catch(SocketException e){
			e.printStackTrace();
		} catch(IOException e){
			e.printStackTrace();  
		} catch(Exception e){
			e.printStackTrace();  
		}finally{
			try{
				if(map!=null&&map.isRecycled()){
					map.recycle();
				}
				// tempFlag is set only once tempStream has been opened, so a null stream is never
				// closed.
				if (tempFlag) {
					tempStream.close();
				}

				if(is!=null){
					is.close();
				}		
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
		return tempImage;
		
	}
	 

	/**
	 * Returns 0 when the server answers 200 and the body reads to the end without an IOException,
	 * and 1 for any other status or IOException. The body is collected line by line into sb, with
	 * line breaks dropped.
	 */
	public static int downloadFile(HttpURLConnection conn, File outputFile) {
		int result = 0;// 0成功
		// 将返回的输入流转换成字符串
		InputStream inputStream = null;
		StringBuffer sb = new StringBuffer();

		try {
			if (conn.getResponseCode() == 200) {
				inputStream = conn.getInputStream();

				BufferedReader bf = new BufferedReader(new InputStreamReader(
						inputStream));
				String line;
				while ((line = bf.readLine()) != null) {
					sb.append(line);
				}	

			} else {
				result = 1;
			}
		}catch (FileNotFoundException e) {
			result = 1;
		}catch (IOException e) {
			result = 1;
		}finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}
	
}
