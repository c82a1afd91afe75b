package net.syreno.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 按名称取得同一把锁
 */
public class LockHolder {
	private static final ConcurrentHashMap<String, String> locks = new ConcurrentHashMap<String, String>();

	public static String getLockString(String key) {
		String lock = locks.get(key);
		if (lock == null) {
			locks.putIfAbsent(key, new String("LockHolder#" + key));
			lock = locks.get(key);
		}
		return lock;
	}
}
