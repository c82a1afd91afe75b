/*
 * Shows a spinning loading icon: startFresh makes the layout and image visible and starts a
 * background timer that advances a frame counter every 100 ms and posts a message, and the handler
 * draws the matching frame on the thread that created it. shutdownScheduledExecutorService hides
 * both views and stops the timer.
 */
package net.syreno.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.syreno.leader.R;
import net.syreno.util.QwyUtil;

/**
 * 加载数据的的时候转动图标
 * 
 */
public class RefreshImage {
	Context context;
	ImageView imgView;
	RelativeLayout layout;
	private static final String TAG = "RefreshImage";

	public RefreshImage(Context context, ImageView imgView,
			RelativeLayout layout) {
		this.context = context;
		this.imgView = imgView;
		this.layout = layout;
	}

	// 刷新图标图标
	volatile int i = 0;

	ScheduledExecutorService scheduledExecutorService;

	/**
	 * 开始刷新
	 */
	public void startFresh() {
		// 刷新动画
		try {
			i = 0;
			layout.setVisibility(View.VISIBLE);

			imgView.setVisibility(View.VISIBLE);
			// Stops any timer left from an earlier start, so only one timer keeps advancing the
			// counter.
			if (scheduledExecutorService != null) {
				scheduledExecutorService.shutdown();
			}
			scheduledExecutorService = Executors
					.newSingleThreadScheduledExecutor();
			// The first tick comes after 1 ms, then every 100 ms on the executor thread; i is
			// volatile because it is written there and read on the handler's thread.
			scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					try {

						i = (i + 1) % 8;
						// The counter runs 1..7, then wraps to 0, giving eight frame offsets.
						// 288 equals 0x120, the case the handler draws on.
						handler.sendEmptyMessage(288);
					} catch (Exception e) {
						Log.e(TAG, "startFresh--1--出错", e);
					}
				}
			}, 1, 100, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			Log.e(TAG, "startFresh--2--出错", e);
		}

	}

	/**
	 * 关闭刷新
	 */
	public void shutdownScheduledExecutorService() {
		try {
			i = 0;
			imgView.setVisibility(View.GONE);
			layout.setVisibility(View.GONE);

			if (scheduledExecutorService != null) {
				scheduledExecutorService.shutdown();
			}
		} catch (Exception e) {
			Log.e(TAG, "shutdownScheduledExecutorService----出错", e);
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				switch (msg.what) {

				case 0x120: // 刷新图片
					// Relies on the eight frame drawables having consecutive resource ids starting
					// at ic_spinner1; with i at 3 it draws ic_spinner1 + 3.
					int img = R.drawable.ic_spinner1 + i;
					imgView.setImageBitmap(QwyUtil.readBitMap(context, img));
					break;
				}
			} catch (Exception e) {
				Log.e(TAG, "handler----出错", e);
			}
		}

	};
}
