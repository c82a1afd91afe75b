/*
 * Pairs an image path with a thumbnail that getSmallBitmap decodes on first use and that is then
 * kept.
 */
package net.syreno.multiimageselector;

import android.graphics.Bitmap;

import net.syreno.util.PictureUtil;

/**
 * 一张选中的图片：文件路径，缩小后的图在第一次取用时解码并保留
 */
public class ImageItem {
	private String imagePath;
	private Bitmap bitmap;

	public ImageItem(String imagePath) {
		this.imagePath = imagePath;
	}

	public Bitmap getBitmap() {
		// If decoding returns null, the next call tries again.
		if (bitmap == null) {
			bitmap = PictureUtil.getSmallBitmap(imagePath);
		}
		return bitmap;
	}
}
