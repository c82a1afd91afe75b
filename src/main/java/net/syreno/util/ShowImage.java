/*
 * Loads head images over HTTP or from the app's cache directory, crops them to a fixed square,
 * caches them, and shows them in ImageViews. There are two paths. One is a lazily created
 * singleton whose shared static fields (context, target view, URL, cache flag) are read by tasks
 * on a background HandlerThread, which post results to a static Handler that runs dealResult. The
 * other is a set of static helpers: AsyncTask loaders and Glide wrappers. getHttpBitmap is the
 * shared network fetch, backed by a process-wide synchronized map keyed by URL. Local files live
 * under cacheDir/headImg/, named by the last URL path segment, and bare names get ".jpg" appended.
 */
package net.syreno.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.syreno.common.MyData;
import net.syreno.leader.R;
import net.syreno.overwrite.GlideRoundTransform;

public class ShowImage{
	private static final String TAG = "ShowImage";
	private static Context context;
	private static ImageView imageView;
	public static final String HEAD_IMG_DIRECTORY = "headImg";
	private static String imgUrl;
	private static Map<String,Bitmap> mapBitmap = Collections.synchronizedMap(new HashMap<String,Bitmap>());
	/**
	 * Crop rectangle used by both cropping paths: columns 0..239 and rows 20..259, so a source
	 * must be at least 240 wide and 260 tall, or Bitmap.createBitmap throws
	 * IllegalArgumentException, which the surrounding catch logs.
	 */
	private static int cutWidth = 240;
	private static int cutHeight = 240;
	private static int cutX = 0;
	private static int cutY = 20;
	private static ShowImage instance = null;
	private static boolean isCache; 
	private ShowImage(){
		// A HandlerThread can only be started once, so this depends on the constructor running a
		// single time, as getInstance arranges; getLooper then blocks until the thread's looper
		// exists.
		myThread.start();
		subThread = new Handler(myThread.getLooper()){
		};
		runnableGetInternetImage  =  new Runnable(){
			@Override
			public void run() {
				try {
					Bitmap bit = null;
					// The true branch checks the headImg file cache first (and writes misses
					// there). The false branch uses the in-memory map and the network, and never
					// touches disk.
					if(isCache){
						bit = getLocalHeadImgBitmap(imgUrl,HEAD_IMG_DIRECTORY);
					}else{
						bit = getHttpBitmap(imgUrl);
					}
					// The tag passed here must equal a string dealResult compares against, or the
					// message is dispatched to no branch.
					Map<String,Object> map = QwyUtil.createMapByMsgType("getInternetImage");
					Message message = QwyUtil.mapParseToMessage(map);
					message.obj = bit;
					handler.sendMessage(message);
				} catch (Exception e) {
	    			e.getLocalizedMessage();
					Log.e(TAG, e.getMessage(), e);
					MyLog.e(TAG, e.getMessage(), e);
				}
			}
		};
		runnableCutImage = new Runnable(){
			public void run() {
				try {
					// imgUrl is read when the task runs, not when it was posted, so the image
					// fetched is the URL from the latest getInstance call.
					Bitmap bit = getHttpBitmap(imgUrl);
					if(bit == null){
						return;
					}
					bit = Bitmap.createBitmap(bit,cutX, cutY, cutWidth, cutHeight);
					Map<String,Object> map = QwyUtil.createMapByMsgType("cutImage");
					Message message = QwyUtil.mapParseToMessage(map);
					message.obj = bit;
					handler.sendMessage(message);
				} catch (Exception e) {
	    			e.getLocalizedMessage();
					Log.e(TAG, e.getMessage(), e);
					MyLog.e(TAG, e.getMessage(), e);
					Log.e(TAG, e.getMessage());
				}
			}
		};
	}


	/**
	 * Every call overwrites the shared context, target view and URL, even when the instance
	 * already exists. A second call made before a queued task runs redirects that task's result to
	 * the new view and URL.
	 */
	public static ShowImage getInstance(Context context, ImageView tagetImageView, String url) {
		if (instance == null) {
			instance = new ShowImage();
		}
		ShowImage.context = context;
		ShowImage.imageView = tagetImageView;
		imgUrl = url;
		return instance;
	}

	public void getInternetImage(boolean isCache) {
		// Stored statically because the posted runnable has no parameters; it sees the value
		// current when it executes.
		ShowImage.isCache = isCache;
		subThread.post(runnableGetInternetImage);
	}

	private Handler subThread;

	private Runnable runnableGetInternetImage;

	// 自由启停的子线程1
	static HandlerThread myThread = new HandlerThread("ShowImageSubThread");

	private Runnable runnableCutImage;

	/**
	 * Created without an explicit Looper, so it binds to the looper of the thread that initializes
	 * this class; dealResult, and its ImageView update, run on that thread.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			dealResult(msg);
		}
	};
	
	public static void saveInternetImageToLocal(final Context context,
			final String imgUrl, final String serviceType){
		// The lock covers only assigning the context and starting the worker thread; the download,
		// crop and save run afterwards outside it.
		synchronized (LockHolder.getLockString("saveInternetImageToLocal")) {
		ShowImage.context = context;
		try {
			new Thread(new Runnable(){

				@Override
				public void run() {
					try {
						// The file is named from imgUrl alone, without the project prefix, so
						// getLocalHeadImgBitmap(context, name) can find it later by that name.
						String urlName = getUrlName(imgUrl);
						String cacheUrl = getCacheUrl(context,HEAD_IMG_DIRECTORY);
						String project = null;
						// serviceType "1" selects CORE_SERVICE_PROJECT and "2" selects
						// SCHOOL_USER_ONLINE_PROJECT; the chosen prefix is prepended to imgUrl to
						// form the download URL.
						if("1".equals(serviceType)){
							project = MyData.CORE_SERVICE_PROJECT;
						}else if("2".equals(serviceType)){
							project = MyData.SCHOOL_USER_ONLINE_PROJECT;
						}
						Bitmap bit = getHttpBitmap(project + imgUrl);
						if(bit == null){
							return;
						}
						bit = Bitmap.createBitmap(bit,cutX, cutY, cutWidth, cutHeight);
						if(bit != null){
							saveBitmapToLocal(bit,cacheUrl,urlName);
						}
					} catch (Exception e) {
		    			e.getLocalizedMessage();
						Log.e(TAG, e.getMessage(), e);
						MyLog.e(TAG, e.getMessage(), e);
						Log.e(TAG, e.getMessage());
					}
				}
			}).start();
		} catch (Exception e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
		}
		}
	}
	
	/**
	 * Returns the cached bitmap for url when present; otherwise it downloads and decodes the image
	 * and stores the result under url. The map has no eviction here, so every distinct URL keeps
	 * its bitmap in memory.
	 */
	public static Bitmap getHttpBitmap(String url){
		// 先从内存缓存mapBitmap中取
		Bitmap bitmap = mapBitmap.get(url); 
		if(QwyUtil.isNullAndEmpty(bitmap)){
			URL myFileUrl = null;
			InputStream is = null;
			try {
				myFileUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
				// Only the connect timeout (6 s) is set; reading the stream has no timeout here.
				conn.setConnectTimeout(6000);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				is = conn.getInputStream();
				BitmapFactory.Options bfOptions=new BitmapFactory.Options();
				bfOptions.inDither=false;
				bfOptions.inPurgeable=true;
				// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, so a 240x240 image
				// takes 115,200 bytes rather than 230,400, at the cost of alpha.
				bfOptions.inPreferredConfig=Bitmap.Config.RGB_565;
				// Decode scratch buffer of 102,400 bytes, allocated for each download.
				bfOptions.inTempStorage = new byte[100*1024];
				bfOptions.inInputShareable=true;
				
				//如果提示OOM，则需要看一下下面这行的执行后次数
				bitmap = BitmapFactory.decodeStream(is,null,bfOptions);
				// 放入内存缓存mapBitmap
				mapBitmap.put(url, bitmap);
			} catch (Exception e) {
    			e.getLocalizedMessage();
				// On a malformed URL, connection or decode error, nothing is cached and the method
				// returns null.
				Log.e(TAG, e.getMessage(), e);
				MyLog.e(TAG, e.getMessage(), e);
			} finally{
				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
	    			e.getLocalizedMessage();
					Log.e(TAG, e.getMessage(), e);
					MyLog.e(TAG, e.getMessage(), e);
				}
			}
		}
		return bitmap;
	}
	
	public void showHeadImage(){
		cutImage();
	}
	
	//优先读取本地缓存，否则通过网络获取图片资源生成Bitmap并缓存
    public static Bitmap getLocalHeadImgBitmap(String url,String headImgDirectory){  
        URL myFileUrl = null;
        Bitmap bitmap = null;
        String urlName = getUrlName(url);
        // Reads the static context, so getInstance or saveInternetImageToLocal must have set it
        // first, or getCacheUrl dereferences null.
        String cachePath = getCacheUrl(context,headImgDirectory);
		String localUrl = cachePath + urlName;
		File file = new File(localUrl);

		// A file hit is decoded at full size without consulting the in-memory map.
		if(file.exists()){
			bitmap = BitmapFactory.decodeFile(localUrl);
		}else{
	        InputStream is = null;
	        try {  
	            myFileUrl = new URL(url);  
	            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();  
	            conn.setConnectTimeout(6000);  
	            conn.setDoInput(true);  
	            conn.setUseCaches(false);
	            is = conn.getInputStream();  
	            // Decoded with default options, then saved uncropped; a null decode result is
	            // skipped by saveBitmapToLocal.
	            bitmap = BitmapFactory.decodeStream(is);  
	            saveBitmapToLocal(bitmap,cachePath,urlName);
	        } catch (Exception e) {  
    			e.getLocalizedMessage();
				Log.e(TAG, e.getMessage(), e);
				MyLog.e(TAG, e.getMessage(), e);
	        } finally{
	        	try {
	        		if (is != null) {
	        			is.close();
	        		}
	        	} catch (Exception e) {
    				e.getLocalizedMessage();
					Log.e(TAG, e.getMessage(), e);
					MyLog.e(TAG, e.getMessage(), e);
				}
	        }
		}
        return bitmap;
    }  
    
    /**
     * Example: with cacheDir /data/data/app/cache and "headImg" this gives
     * /data/data/app/cache/headImg/; the trailing slash lets callers append a file name directly.
     */
    public static String getCacheUrl(Context context,String headImgDirectory) {
    	String cachePath = context.getCacheDir().toString();
    	StringBuilder sbSavePath = new StringBuilder();
		sbSavePath.append(cachePath).append("/").append(headImgDirectory).append("/");
		return sbSavePath.toString();
	}
    
	/**
	 * A null bitmap is ignored. A path on external storage is written only while it reports
	 * MEDIA_MOUNTED; otherwise nothing is saved and no error is raised.
	 */
	public static void saveBitmapToLocal(Bitmap bit, String savePath,String urlName) {
		if(bit == null){
			return;
		}
		try {
			String string = Environment.getExternalStorageState();
			System.out.println("环境状态: "+ string); 
			boolean isSdCardExist = string.equals(Environment.MEDIA_MOUNTED);
			// Paths from getCacheUrl are under internal storage, so they pass this test whatever
			// the external state is.
			if (isSdCardExist || !savePath.startsWith(Environment.getExternalStorageDirectory().getPath())) {
				File file = new File(savePath);
				// 创建缓存目录
				file.mkdirs();
				OutputStream os = new FileOutputStream(savePath + urlName);
				try {
					// JPEG at quality 70 is lossy, so a bitmap read back from this file is not
					// identical to the one saved.
					bit.compress(Bitmap.CompressFormat.JPEG, 70, os);
					os.flush();
				} finally {
					os.close();
				}
			}
		} catch (FileNotFoundException e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
		} catch (IOException e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	
	//从地址中切割出图片文件名
	public static  String getUrlName(String url){
		// A null or empty url throws NullPointerException rather than returning a name.
		if(QwyUtil.isNullAndEmpty(url)){
			throw new NullPointerException("The url is NULL ");
		}
		int num  = url.lastIndexOf("/");
		if(num == -1){
			return url;
		}else{
			return url.substring(num+1);
		}
	}
	
	private static void dealResult(Message msg) {
		Bundle bn = msg.getData();
		if(bn != null){
			String type = bn.getString(MyData.MSG_TYPE);
			// The cropped bitmap is shown in the shared target view and saved to the headImg cache
			// under the name taken from the current imgUrl.
			if("cutImage".equals(type)){
				Bitmap bm = (Bitmap) msg.obj;
				imageView.setImageBitmap(bm);
				String savePath = getCacheUrl(context, HEAD_IMG_DIRECTORY);
				String urlName = getUrlName(imgUrl);
				saveBitmapToLocal(bm, savePath, urlName);
			}else  if("getInternetImage".equals(type)){
				final Bitmap obj = (Bitmap) msg.obj;
				handler.post(new Runnable(){

					@Override
					public void run() {
					}
				});
			}
		}
	}

	/**
	 * Starts at 1 and is incremented before each load in showServerPicByGlide; access is guarded
	 * by that method's lock.
	 */
	static int showCount = 1;

	public void cutImage() {
		// The cropped image goes to the view and URL held in the statics at run time; a null
		// download ends the task silently.
		subThread.post(runnableCutImage);
	}

	public static Bitmap getLocalHeadImgBitmap(Context context,String picName) {
		Bitmap bitmap = null;
		if(!QwyUtil.isNullAndEmpty(picName)){
			// Example: "abc" becomes "abc.jpg"; "abc.jpg" is kept as is.
			if(!picName.endsWith(".jpg")){
				picName =  picName +".jpg";
			}
			BitmapFactory.Options bfOptions=new BitmapFactory.Options();
			bfOptions.inDither=false;
			bfOptions.inPurgeable=true;
			bfOptions.inPreferredConfig=Bitmap.Config.RGB_565;
			bfOptions.inTempStorage = new byte[100*1024];
			bfOptions.inInputShareable=true;
			// Halves each dimension: a saved 240x240 file decodes to 120x120, a quarter of the
			// pixels.
			bfOptions.inSampleSize = 2 ;
			  
			String cacheUrl = ShowImage.getCacheUrl(context, HEAD_IMG_DIRECTORY);
			String url = cacheUrl+picName;
			File file = new File(url);
			if(file.exists()){
				try {
					FileInputStream fis = new FileInputStream(file);
					if (fis != null) {
						FileDescriptor fd = fis.getFD();
						// Returns null if the name is null or empty, the file is absent, or
						// decoding fails.
						bitmap = BitmapFactory.decodeFileDescriptor(fd,null,bfOptions);
						fis.close();
					}
				} catch (Exception e) {
	    			e.getLocalizedMessage();
					Log.e(TAG, e.getMessage(), e);
					MyLog.e(TAG, e.getMessage(), e);
				}
			}
		}
		return bitmap;
	}

	/**
	 * Builds the path only and does not check that the file exists. Example: "p" gives
	 * cacheDir/headImg/p.jpg.
	 */
	public static String getPicPath(Context context,String picName) {
		String cacheUrl = ShowImage.getCacheUrl(context, HEAD_IMG_DIRECTORY);
		if(!picName.endsWith(".jpg")){
			picName =  picName +".jpg";
		}
		String url = cacheUrl+picName;
		return url;
	}

	/**
	 * Example: user "u1" and picName "p" give project + "/pictures/" + SCHOOL_CODE + "/u1/p.jpg".
	 * Here "1" maps to SCHOOL_USER_ONLINE_PROJECT, "2" to CORE_SERVICE_PROJECT, and any other
	 * value gives an empty prefix.
	 */
	public static String getPicPathOnServer(String user,String picName, String serviceType) {
		if(!picName.endsWith(".jpg")){
			picName =  picName +".jpg";
		}
		String project = "";
		if("1".equals(serviceType)){
			project = MyData.SCHOOL_USER_ONLINE_PROJECT;
		}else if("2".equals(serviceType)){
			project = MyData.CORE_SERVICE_PROJECT;
		}
		String url = project+"/pictures/"+MyData.SCHOOL_CODE+"/"+user+"/"+picName;
		return url;
	}

	/**
	 * Loads the local headImg file with a rounded transform; a missing file falls through to the
	 * icon_mrtx error drawable.
	 */
	public static void displayByGlide(Context context,ImageView picImage,String picName) {
		String path = ShowImage.getPicPath(context,picName);
		Glide.with(context)
		.load(path)
		.placeholder(R.drawable.icon_mrtx)
		.error(R.drawable.icon_mrtx)
		.transform(new GlideRoundTransform(context))
		.into(picImage);
	}

	public static void showServerPicByGlide(Context context, ImageView picImage,
			String url) {
		Glide.with(context)
		.load(url)
		.placeholder(R.drawable.icon_mrtx)
		.error(R.drawable.icon_mrtx)
		.transform(new GlideRoundTransform(context))
		.into(picImage);
	}
	
	public static void showServerPicByGlide(Context context,ImageView picImage,String user,String picName, String serviceType) {
		synchronized (LockHolder.getLockString("showServerPicByGlide")) {
			try {
		// Tracing the counter: the first call raises it to 2, and it reaches 100 on the 99th call,
		// which clears Glide's memory cache and resets it to 1, so clearing repeats every 99
		// calls.
		showCount++;
		System.err.println("showServerPicByGlide:i=" + showCount);
		String picPathOnServer = getPicPathOnServer(user,picName, serviceType);
		Glide.with(context)
		.load(picPathOnServer)
		.placeholder(R.drawable.picture_loading)
		.error(R.drawable.icon_mrtx)
		.into(picImage);
		// 每加载100次清理一次Glide内存缓存
		if(100 == showCount){
			Glide.get(context).clearMemory();
			showCount = 1;
		}
				
			} catch (Exception e) {
				Log.e("ShowImage", "showServerPicByGlide", e);
				MyLog.e("ShowImage", "showServerPicByGlide", e);
			}
		}
	}
	
	public static void showNetworkPicByGlide(Context context,String picPathOnServer,ImageView picImage) {
		// DiskCacheStrategy.ALL keeps both the source and the transformed result on disk.
		// thumbnail(0.6F) shows a 60%-size version first while the full image loads.
		Glide.with(context)
		.load(picPathOnServer)
		.asBitmap()
		.placeholder(R.drawable.picture_loading)
		.error(R.drawable.load_error)
		.diskCacheStrategy(DiskCacheStrategy.ALL)
		.thumbnail(0.6F)
		.into(picImage);
	}

	/**
	 * Binding Glide to the Fragment ties the request to that fragment's lifecycle instead of the
	 * whole Context.
	 */
	public static void showNetworkPicByGlide(Fragment context,String picPathOnServer,ImageView picImage) {
		Glide.with(context)
		.load(picPathOnServer)
		.placeholder(R.drawable.empty_photo)
		.error(R.drawable.empty_photo)
		.into(picImage);
	}

	/**
	 * Uses the static context, so it needs a prior getInstance or saveInternetImageToLocal. The
	 * result is a file Uri when the cached file exists and null otherwise.
	 */
	public static Uri getImage(String picName) throws Exception {
		Uri uri = null;
		//如果图片存在的话uri可用否则为空
		if(!QwyUtil.isNullAndEmpty(picName)){
			if(!picName.endsWith(".jpg")){
				picName =  picName +".jpg";
			}
			String cacheUrl = ShowImage.getCacheUrl(context, HEAD_IMG_DIRECTORY);
			File localFile = new File(cacheUrl, picName);
			if(localFile.exists()){
				uri = Uri.fromFile(localFile);
			}
		}
		return uri;
	}
	public static void showLocalHeadImg(Context context,ImageView imageView , String picName) {
		if(!QwyUtil.isNullAndEmpty(imageView)){
			Log.i(TAG, "登录选择帐号时,imageview不为null,imageView: "+imageView);
			// ".jpg" is appended here, and getLocalHeadImgBitmap adds nothing more since the name
			// already ends in ".jpg"; the decoded image is half-size on each side.
			Bitmap bitmap = ShowImage.getLocalHeadImgBitmap(context,picName+".jpg");
			Log.i(TAG, "登录选择帐号时,bitmap: "+bitmap);
			if(!QwyUtil.isNullAndEmpty(bitmap)){
				imageView.setImageBitmap(bitmap);
			}
		}else{
			Log.i(TAG, "登录选择帐号时,imageview为null");
		}
	}
	
	
	//==================异步加载图片-start===========================//
	public static void asyncImageLoad(ImageView imageView, String picName, Context context){
		// A new task per call; each runs the file decode off the UI thread and sets the view on
		// it.
		AsyncImageTask asyncImageTask = new AsyncImageTask(imageView,context);
		asyncImageTask.execute(picName);
	}

	public static void asyncUrlImageLoad(ImageView imageView, String url, Context context){
		AsyncUrlImageTask asyncImageTask = new AsyncUrlImageTask(imageView,context);
		asyncImageTask.execute(url);
	}
	
	/**
	 * Holds its own view and context, so it does not depend on the singleton's shared statics.
	 */
	private final static class AsyncImageTask extends AsyncTask<String, Integer, Bitmap> {

		private ImageView imageView;
		private Context context;

		public AsyncImageTask(ImageView imageView, Context context){
			this.imageView = imageView;
			this.context = context;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try {
				String picName = params[0];
				bitmap = getLocalHeadImgBitmap(context, picName);
			} catch (Exception e) {
				e.getLocalizedMessage();
				Log.e(TAG, e.getMessage(), e);
				MyLog.e(TAG, e.getMessage(), e);
			}
			return bitmap;
		}
		
		/**
		 * A missing or undecodable image shows the icon_mrtx default instead of leaving the
		 * previous bitmap.
		 */
		@Override
		protected void onPostExecute(Bitmap result) {
			if(imageView != null){
				if(result != null){
					imageView.setImageBitmap(result);
				}else{
					imageView.setImageResource(R.drawable.icon_mrtx);
				}
			}
		}
	}
	
	/**
	 * Uses getHttpBitmap, so repeated URLs are served from the shared in-memory map.
	 */
	private final static class AsyncUrlImageTask extends AsyncTask<String, Integer, Bitmap> {

		private ImageView imageView;
		private Context context;

		public AsyncUrlImageTask(ImageView imageView, Context context){
			this.imageView = imageView;
			this.context = context;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try {
				String url = params[0];
				bitmap = getHttpBitmap(url);
			} catch (Exception e) {
				e.getLocalizedMessage();
				Log.e(TAG, e.getMessage(), e);
				MyLog.e(TAG, e.getMessage(), e);
			}
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			if(imageView != null){
				if(result != null){
					imageView.setImageBitmap(result);
				}else{
					imageView.setImageResource(R.drawable.icon_mrtx);
				}
			}
		}
	}

	//==================异步加载图片-end===========================//

	
}
