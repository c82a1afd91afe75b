/*
 * Scans a code from the live camera preview and opens DYKFQueryActivity with the decoded text. The
 * camera opens only once the preview surface exists: directly from onResume when hasSurface is
 * already true, otherwise from surfaceCreated. Frames are requested one at a time with a one-shot
 * callback, which onPreviewFrame re-arms after each failed decode. onPause releases the camera so
 * that onResume can open it again.
 */
package net.syreno.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import net.syreno.common.MyToast;
import net.syreno.school.dygl.DYKFQueryActivity;

/**
 * 扫码查询：在相机预览帧中解码学生的二维码/条码，得到学号后进入德育违纪登记（扫码登记），并关闭本页
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = "CaptureActivity";
	private SurfaceView surfaceView;
	/**
	 * True from surfaceCreated until surfaceDestroyed; onResume reads it to choose between opening
	 * the camera now and waiting for the callback.
	 */
	private boolean hasSurface;
	private Camera camera;
	/**
	 * Reused for every frame and reset after each attempt, so no state carries from one frame into
	 * the next.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		surfaceView = new SurfaceView(this);
		root.addView(surfaceView);
		TextView hint = new TextView(this);
		hint.setText("将二维码/条码放入取景框内，即可自动扫描");
		hint.setTextColor(Color.WHITE);
		root.addView(hint, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(root);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		// While no surface exists, the callback added in onResume is still pending and is dropped
		// here. When a surface exists, the callback stays registered so that surfaceDestroyed can
		// still clear the flag.
		if (!hasSurface) {
			surfaceView.getHolder().removeCallback(this);
		}
	}

	private void initCamera(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setDisplayOrientation(90);
			camera.startPreview();
			// One-shot means only the next frame is delivered. Each decode therefore handles a
			// single frame, and the next request is made only after it.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			Log.e(TAG, "打开相机出错", e);
			MyToast.showMyToast(this, "无法打开相机");
			finish();
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// The whole preview frame is decoded, with crop offset 0,0 and the full size, and it is
		// not mirrored. For example, a 640×480 preview reads the first 640×480 bytes of data as
		// luminance.
		Camera.Size size = cam.getParameters().getPreviewSize();
		Result result = null;
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
					0, 0, size.width, size.height, false);
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 本帧没有可识别的码
		} finally {
			// Reset runs in finally, so it happens whether the frame decoded or threw.
			reader.reset();
		}
		// A null result means ReaderException was thrown, so the next frame is requested and
		// scanning continues.
		if (result == null) {
			cam.setOneShotPreviewCallback(this);
			return;
		}
		Log.i(TAG, "扫码结果：" + result.getText());
		Intent intent = new Intent(this, DYKFQueryActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("stuInfo", result.getText());
		bundle.putString("type", "1");
		bundle.putString("queryType", "scan");
		intent.putExtras(bundle);
		startActivity(intent);
		// Finishing removes the scanner from the back stack, and the onPause that follows releases
		// the camera.
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
