package net.syreno.util;

import android.util.Log;

/**
 * 异常日志
 */
public class MyLog {
	public static void e(String tag, String msg, Throwable tr) {
		try {
			Log.e(tag, msg == null ? "" : msg, tr);
		} catch (Throwable t) {
			// 记录日志时不再抛出
		}
	}
}
