/*
 * Toast helper that can be called from any thread: it ignores null or empty input and posts the
 * toast to the main looper with the application context.
 */
package net.syreno.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示信息；可在子线程中调用
 */
public class MyToast {
	/**
	 * A single static main-looper handler, so the toast is shown on the UI thread whatever the
	 * caller's thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void showMyToast(Context context, String msg) {
		showMyToast(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showMyToast(Context context, final String msg, final int duration) {
		if (context == null || msg == null || msg.length() == 0) {
			return;
		}
		// The application context keeps the posted runnable from holding an activity that may
		// finish before it runs.
		final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(app, msg, duration).show();
			}
		});
	}
}
