/*
 * Holds app-wide values that change rarely: the last update time, saved in the "updateDate"
 * SharedPreferences file under the key "upDate"; the server update URL, which starts as
 * MyData.AppUpdate; and an insertion-ordered map of parsed XML items. getUpdate reads and parses
 * the stored time and falls back to 2000-01-01 00:00:00 when nothing has been saved. setUpdate
 * formats the time, writes it back and caches it. getMyArrayList copies the map's values into a
 * list in insertion order.
 */
package net.syreno.AppAutoupdate;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.syreno.common.MyData;

/**
 * 全局的Application，用于保存不经常更新的东西
 */
public class Schoolapplication extends Application {
	private static final String TAG="Schoolapplication";
	// 上次更新时间
	private Date Update;

	// 用来存放XML所有的Item转换成的HashMap放到一个链表里面
	private LinkedHashMap<String, HashMap<String, String>> mylist = new LinkedHashMap<String, HashMap<String, String>>();

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	// 服务器更新路径
	private String url = MyData.AppUpdate;

	// 获得上次更新时间的方法
	public Date getUpdate() {
		SharedPreferences update = this.getSharedPreferences("updateDate", 0);
		try {
			// If parsing fails, Update keeps its previous value, which is null until a read or a
			// set has succeeded on this instance.
			Update = sd.parse(update.getString("upDate", "2000-01-01 00:00:00"));
		} catch (ParseException e) {
			Log.e(TAG, "getUpdate----出错！", e);
		}
		return Update;
	}

	// 设置最新的更新时间
	public void setUpdate(Date updateIN) {
		SharedPreferences update = this.getSharedPreferences("updateDate", 0);
		// commit() writes synchronously, so a later getUpdate reads the new value from the
		// preferences file.
		update.edit().putString("upDate", sd.format(updateIN)).commit();
		this.Update = updateIN;
	}

	// 获得升级路径
	public String getUrl() {
		return url;
	}

	// 设置升级路径
	public void setUrl(String url) {
		this.url = url;
	}

	// 获得 mylist 链表
	public LinkedHashMap<String, HashMap<String, String>> getMylist() {
		return mylist;
	}

	// 更新 mylist 链表
	public void setMylist(LinkedHashMap<String, HashMap<String, String>> mylist) {
		this.mylist = mylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * 将链表转换成ArrayList
	 * @return ArrayList<HashMap<String, String>>
	 */
	public ArrayList<HashMap<String, String>> getMyArrayList() {
		Iterator<Map.Entry<String, HashMap<String, String>>> it = mylist
				.entrySet().iterator();

		ArrayList<HashMap<String, String>> al = new ArrayList<HashMap<String, String>>();
		while (it.hasNext()) {
			Map.Entry<String, HashMap<String, String>> entry = it.next();
			HashMap<String, String> value = entry.getValue();
			al.add(value);
		}
		return al;

	}

}
