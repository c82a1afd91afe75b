/*
 * Redraws each loaded bitmap as a copy with rounded corners, painting the source through a shader
 * with a radius fixed in dp.
 */
package net.syreno.overwrite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide加载图片时切成圆角
 */
public class GlideRoundTransform extends BitmapTransformation {
	// 圆角半径，单位dp
	private static final int RADIUS_DP = 5;
	private float radius;

	public GlideRoundTransform(Context context) {
		super(context);
		// Converts dp to pixels; for example, density 2.0 gives a radius of 10 px.
		radius = context.getResources().getDisplayMetrics().density * RADIUS_DP;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		int width = toTransform.getWidth(), height = toTransform.getHeight();
		// Takes a pooled bitmap of the source's size before allocating a new one. outWidth and
		// outHeight are not used, so the result keeps the source's dimensions.
		Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
		new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
		return result;
	}

	@Override
	public String getId() {
		// The id includes the rounded pixel radius, so results made at different densities are
		// kept apart.
		return getClass().getName() + Math.round(radius);
	}
}
