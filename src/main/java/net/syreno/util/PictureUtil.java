/*
 * Loads, shrinks and stores photos with BitmapFactory. calculateInSampleSize turns the bounds read
 * in a first, bounds-only decode into a sampling factor, which getSmallBitmap and
 * decodeSampledBitmapFromFileDescriptor apply in a second decode. saveSmallAndReturnPath chains
 * that reduced decode with JPEG compression into an uploadImages folder on external storage. The
 * other helpers delete files, ask the media scanner to index a file, and create that folder.
 */
package net.syreno.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureUtil { //图片的工具类
	
	private final static String TAG = "PictureUtil";
	
	/**
	 * options must already hold outWidth and outHeight. The result is the smaller of the rounded
	 * height and width ratios, and landscape images swap the requested sides. For a 4000x3000
	 * photo with 480x800 requested, the target becomes 800x480, the ratios are round(3000/480)=6
	 * and round(4000/800)=5, and the result is 5. Images within bounds give 1. A 1000x100 image
	 * gives round(100/480)=0.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int temp;
		int inSampleSize = 1;
		// 横向图片时交换要求的宽高
		if (width > height) {//横向比较 宽>高
			temp = reqWidth;
			reqWidth = reqHeight;
			reqHeight = temp;
		} 

		if (height > reqHeight || width > reqWidth) {//分辩宽、高大于指定的宽高
			
			// Calculate ratios of height and width to requested height and
			// width图片按比例计算出宽、高的缩放比例，Math.round四舍五入
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee a final image with both dimensions larger than or equal
			// to the requested height and width.选择最小的比例因子进行相应图片的缩放
			if(heightRatio < widthRatio) {
				inSampleSize = heightRatio;
			} else {
				inSampleSize = widthRatio;
			}
		}
		Log.i("inSampleSize","inSampleSize-->"+inSampleSize);
		return inSampleSize;
	}
	
	/**
	 * Two-pass decode of a file scaled toward 480x800, with the sides swapped for landscape
	 * images. Returns null when the file cannot be decoded.
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		// 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// 调用上面定义的方法计算inSampleSize值
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		// 使用获取到的inSampleSize值再次解析图片
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		return bitmap;
	}
	
/**
 * 按给定分辩率从文件描述符解码缩小后的图片
 */
	public static Bitmap decodeSampledBitmapFromFileDescriptor(FileDescriptor fd,
			int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;//true:返回一个空的bitmap对象并计算out*等参数
		BitmapFactory.decodeFileDescriptor(fd, null, options);//null->outpad;返回空的bitmap对象

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);//宽高属性已获取

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;//false:返回bitmap-object
		// RGB_565 uses two bytes per pixel instead of four and drops alpha. inTempStorage is a 100
		// KB scratch buffer for the decoder.
		options.inDither = false;
		options.inPurgeable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inTempStorage = new byte[100 * 1024];
		options.inInputShareable=true;
		return BitmapFactory.decodeFileDescriptor(fd, null, options);
	}
	
	/**
	 * Takes a path, opens the file and decodes it at full size through its descriptor with no
	 * sampling. A missing file or read error is logged and gives null, and an opened stream is
	 * always closed.
	 */
	public static Bitmap decodeFromFileDescriptor(String imageUrl) {
		Bitmap mBitmap = null;
		BitmapFactory.Options bfOptions=new BitmapFactory.Options();  
		bfOptions.inDither=false;  
		bfOptions.inPurgeable=true;  
		bfOptions.inTempStorage=new byte[12 * 1024];  

		FileInputStream fs = null;  
		File imageFile = new File(imageUrl);
		try {
			fs = new FileInputStream(imageFile);
		} catch (FileNotFoundException e) {
			e.getLocalizedMessage();
			 Log.e(TAG,e.getMessage(),e);
			MyLog.e(TAG,e.getMessage(),e);
		}  
		if (fs != null) {  
			try {  
				mBitmap=BitmapFactory.decodeFileDescriptor(fs.getFD(), null, bfOptions);  
			} catch (IOException e) {  
				e.getLocalizedMessage();
				 Log.e(TAG,e.getMessage(),e);
				MyLog.e(TAG,e.getMessage(),e);
			}finally{  
				if(fs!=null) {  
					try {  
						fs.close();  
					} catch (IOException e) {  
						e.getLocalizedMessage();
						 Log.e(TAG,e.getMessage(),e);
						MyLog.e(TAG,e.getMessage(),e);
					}  
				}  
			}  
		}  
		return mBitmap;  
	}
	
	public static void deleteTempFile(String path) {//删除缓存文件，以免占用空间
		File file = new File(path);
		if (file.exists()) {//若存在则删除
			file.delete();
		}
	}
	
	public static void galleryAddPic(Context ctx, String photoPath) {//添加到相册
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(photoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        ctx.sendBroadcast(mediaScanIntent);
	}

	public static String getAlbumName() {//取相册名字中的（文件夹）名字
		return "uploadImages";
	}
	
	/**
	 * Returns <external storage root>/uploadImages and creates it with any parents when absent.
	 * The same File is returned whether or not mkdirs succeeds.
	 */
	public static File getAlbumDir() {//新建相册大的文件夹
		File dir = new File (
				Environment.getExternalStorageDirectory(),
				getAlbumName()
			);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
	
	//从大图得到缩略图
	public static String saveSmallAndReturnPath(String oriPath, int quality) {//压缩后存到相册文件夹，返回新路径
		// Quality outside 1..100 becomes 100, so both 0 and 150 give 100.
		if (quality <= 0 || quality > 100) {
			quality = 100;
		}
		String smallPath = null;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		Bitmap bitmap = null;
		// A null path returns null. The output goes to uploadImages/small_<source name>, so
		// sources with the same name share one output file.
		if (oriPath != null) {
			try {
				File oriFile = new File(oriPath);
				fis = new FileInputStream(new File(oriPath));// 获取源文件
				bitmap = decodeSampledBitmapFromFileDescriptor(fis.getFD(), 480, 800); // 480, 800 原文件缩略到480, 800
				smallPath = getAlbumDir() + "/small_" + oriFile.getName();
				fos = new FileOutputStream(
						new File(smallPath)); // 目标文件
				
				// An undecodable source leaves bitmap null, so this line throws. The catch then
				// deletes the partial output and returns null.
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos); // 按quality压缩为JPEG
				// Closed here so the file is complete before the path is returned. The finally
				// block closes it again, which FileOutputStream allows.
				fos.close();
			} catch (Exception e) {
				Log.e(TAG, "PictureUtil---saveSmallAndReturnPath--报错", e);
				if (smallPath != null) {
					deleteTempFile(smallPath);
				}
				smallPath = null;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						Log.e(TAG,e.getMessage(),e);
					}
				}
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.getLocalizedMessage();
						 Log.e(TAG,e.getMessage(),e);
						MyLog.e(TAG,e.getMessage(),e);
					}
				}
				// The bitmap was needed only for writing, so it is recycled to free its pixels.
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
		return smallPath;
	}
}
