/*
 * Application subclass that stores itself in the static instance field at startup and then reloads
 * the saved login through SubjectUtil. It also offers a helper that finds this process's name by
 * matching its pid in the running-process list.
 */
package net.syreno;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import net.syreno.subject.SubjectUtil;

/**
 * 应用程序类
 */
public class App extends Application {
	public static App instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 进程重启后恢复登录信息
		SubjectUtil.getSharedPreferences();
	}

	/** 当前进程名 */
	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null && am.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		// Null when the activity service or its process list is unavailable, or when no entry has
		// this pid.
		return null;
	}
}
