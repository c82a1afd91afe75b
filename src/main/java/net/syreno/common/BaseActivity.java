/*
 * Base activity that registers each new instance with the ActivityManager singleton after the
 * framework onCreate, so ActivityManager can later finish it.
 */
package net.syreno.common;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * 所有Activity的基类
 */
public abstract class BaseActivity extends Activity{
	private static final String TAG="BaseActivity";
	@Override
    protected void onCreate(Bundle savedInstanceState) {
       try {
		super.onCreate(savedInstanceState);
        Log.i(TAG, "Base.this: "+BaseActivity.this); 
        ActivityManager.getInstance().addActivity(BaseActivity.this);//添加当前activity到ActivityManager中
		} catch (Exception e) {
			Log.e(TAG, "onCreate----出错", e);
		}
    }
}
