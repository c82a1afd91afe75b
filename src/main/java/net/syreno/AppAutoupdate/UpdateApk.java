/*
 * Shows an update dialog built from the version fields in MyData and, once the user confirms,
 * downloads the installer on a worker thread and hands it to the system package installer.
 * checkUpdate is the entry point. downloadApk first reads the update XML under MyData.AppUpdate to
 * learn the package url, then streams that package into the cache directory. It then posts back
 * through the handler to close the progress dialog and either start installation or show a failure
 * toast. The handler is created with this object, so it must be constructed on a thread with a
 * Looper, normally the main thread.
 */
package net.syreno.AppAutoupdate;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.overwrite.MyDialog;

/**
 * 版本更新：提示新版本（MyData里UpdateLoadApk读到的信息），下载安装包（更新文件的url）并打开安装
 */
public class UpdateApk {
	private static final String TAG = "UpdateApk";
	private Context mContext;
	private AlertDialog alert;
	private ProgressDialog progress;
	/**
	 * Bound to the Looper of the constructing thread; the worker thread uses it to reach the
	 * dialogs again.
	 */
	private Handler handler = new Handler();

	public UpdateApk(Context context) {
		this.mContext = context;
	}

	/**
	 * @param isUp "true"：有新版本，提示更新；否则显示当前版本
	 */
	public void checkUpdate(String isUp) {
		MyDialog myDialog = new MyDialog(mContext);
		// Any value other than the exact string "true", including null, shows the plain
		// current-version dialog, which has no download action.
		if ("true".equals(isUp)) {
			alert = myDialog.checkUpdate("版本更新", MyData.versionNameStr, MyData.descriptionStr, MyData.sizeStr,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alert.dismiss();
							downloadApk();
						}
					});
			// forcedUpdating "1"为不强制（UpdateLoadApk为空时默认为"1"），其他值不能取消
			alert.setCancelable("1".equals(MyData.forcedUpdatingStr));
		} else {
			alert = myDialog.checkUpdate("检查更新", MyData.versionNameStr, "", "", null);
		}
		alert.show();
	}

	private void downloadApk() {
		progress = new ProgressDialog(mContext);
		progress.setMessage("正在下载...");
		progress.setCancelable(false);
		progress.show();
		new Thread() {
			public void run() {
				// Fixed name in the cache directory, so each download overwrites the previous
				// file.
				final File file = new File(mContext.getCacheDir(), "leader.apk");
				boolean ok = false;
				try {
					InputStream xml = open(MyData.AppUpdate + "/LeaderApplicationUpdate.xml");
					String url;
					try {
						// When the XML has no "url" element this yields null, new URL(null)
						// throws, and the catch below reports the download as failed.
						url = new ParseXmlService().parseXml(xml).get("url");
					} finally {
						xml.close();
					}
					InputStream in = open(url);
					try {
						FileOutputStream out = new FileOutputStream(file);
						try {
							byte[] buf = new byte[8192];
							int n;
							while ((n = in.read(buf)) != -1) {
								out.write(buf, 0, n);
							}
						} finally {
							out.close();
						}
					} finally {
						in.close();
					}
					// Reached only after the whole body is written and both streams are closed;
					// any exception on the way leaves it false.
					ok = true;
				} catch (Exception e) {
					Log.e(TAG, "downloadApk----出错", e);
				}
				// Final copy so the UI-thread Runnable can read the outcome.
				final boolean done = ok;
				handler.post(new Runnable() {
					public void run() {
						progress.dismiss();
						if (done) {
							installApk(file);
						} else {
							MyToast.showMyToast(mContext, "下载失败");
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Read timeout of 5000 ms between received data; the caller owns the returned stream and
	 * closes it.
	 */
	private static InputStream open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setReadTimeout(5000);
		return conn.getInputStream();
	}

	private void installApk(File file) {
		// The file sits in this app's private cache, so it is made readable by everyone for the
		// installer, which runs as another app, to open it.
		file.setReadable(true, false);
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Required because mContext need not be an Activity.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(it);
	}
}
