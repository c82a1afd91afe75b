/*
 * A splash screen: it shows the background layout, warns with a dialog when there is no network,
 * and after a 1.5 second delay opens LoginActivity and finishes itself. The warning dialog does
 * not stop the timer.
 */
package net.syreno.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import net.syreno.common.BaseActivity;
import net.syreno.leader.R;
import net.syreno.tools.NetWorkTools;

public class BackGroundActivity extends BaseActivity{
	private static final String TAG = "BackGroundActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.tlogin_background);
			initWidget();
			initListener();
			
			// This check does not block anything. The login screen still opens after the delay
			// whether or not a network is connected.
			boolean flag = NetWorkTools.isNetWorkConnect(this);
			if(!flag){
				new AlertDialog.Builder(this).setTitle("网络提示").setMessage("网络未连接,请确认您的网络连接后,再登录!").setPositiveButton("确定", null).setNegativeButton("取消", null).show();
			}
			final Timer timer = new Timer();
		    TimerTask task = new TimerTask(){
		        public void run() {
		        	// The task cancels its own Timer so the Timer's thread ends after this one
		        	// run. The task runs on that thread, not on the UI thread.
		        	timer.cancel();
		        	try{
		        		Intent it = new Intent(BackGroundActivity.this,LoginActivity.class);
			        	BackGroundActivity.this.startActivity(it);
			        	BackGroundActivity.this.finish();
		        	}catch(Exception e){
		        		Log.e(TAG, "onCreate----报错",e);
		        	}
		        }
		    };
		    // A single delay of 1500 ms with no period, so the task runs once.
		    timer.schedule(task, 1500);
		}catch(Exception e){
			Log.e(TAG, "onCreate----出错",e);
		}
	}
	
	private void initWidget(){
		
	}
	private void initListener(){
		
	}
}
