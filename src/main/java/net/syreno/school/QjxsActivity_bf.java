/*
 * Leave home screen that shows three counts in fixed TextViews and opens a statistics screen or an
 * approval list from four tiles. Counts load on a worker HandlerThread through
 * QjxsDataManager.getNewestCount. Successful values are written to SharedPreferences under keys
 * prefixed with MyData.stuTeaId, so the next launch shows them before the fresh fetch finishes.
 * Results return to a main-thread Handler, whose dealResult swaps the progress bars for the
 * numbers. onCreate's initWidget must run before onStart, because hideNumber and the worker's
 * writes use the views and mPref it sets.
 */
package net.syreno.school;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.common.PublicTopActivity;
import net.syreno.dataManager.QjxsDataManager;
import net.syreno.leader.R;
import net.syreno.util.QwyUtil;

public class QjxsActivity_bf extends PublicTopActivity implements View.OnClickListener {
	private HandlerThread handlerThread = new HandlerThread("QjxsActivity");
	private Handler subThreadHandler;
	@SuppressLint("HandlerLeak")
	private Handler handler;
	private int rlQjtjId = R.id.rl_qjxs_qjtj;
	private int rlDnspId = R.id.rl_qjxs_dnsp;
	private int rlNytyId = R.id.rl_qjxs_nyty;
	private int rlNyjjId = R.id.rl_qjxs_nyjj;
	private int tvWspSumId = R.id.tv_wsp_sum;
	private int tvYtySumId = R.id.tv_yty_sum;
	private int tvYjjSumId = R.id.tv_yjj_sum;
	private int pbLoading1Id = R.id.pb_loading1;
	private int pbLoading2Id = R.id.pb_loading2;
	private int pbLoading3Id = R.id.pb_loading3;
	private RelativeLayout rlQjtj;
	private RelativeLayout rlDnsp;
	private RelativeLayout rlNyty;
	private RelativeLayout rlNyjj;
	private TextView tvWspSum;
	private TextView tvYtySum;
	private TextView tvYjjSum;
	private ProgressBar pbLoading1;
	private ProgressBar pbLoading2;
	private ProgressBar pbLoading3;
	private Runnable runnableGetNewestCount;
	/**
	 * Assigned in initWidget on the main thread and written by runnableGetNewestCount on the
	 * worker thread.
	 */
	private SharedPreferences mPref;
	public QjxsActivity_bf()
	{
		handlerThread.start();//开启子线程
		subThreadHandler = new Handler(handlerThread.getLooper()){
			@Override
			public void handleMessage(Message msg) {
				try{
					super.handleMessage(msg);
				
				}catch(Exception e)
				{
					Log.e(TAG,"subThreadHandler----出错",e);
				}
			}
		};
		
		// A Handler built without a Looper binds to the constructing main thread, so dealResult
		// can change views directly.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				
				try{
					super.handleMessage(msg);
					dealResult(msg);
				}catch(Exception e)
				{
					Log.e(TAG,"handler----出错",e);
				}
			}
		};
		
		runnableGetNewestCount = new Runnable(){
			@Override
			public void run() {
				try{
					// Runs on the worker thread from onStart. Each successful result overwrites
					// the cached counts before the UI is told.
					Map<String, Object> map = QjxsDataManager.getNewestCount();
					map.put(MyData.MSG_TYPE, "runnableGetNewestCount");
					if("ok".equals(map.get("end")))
					{
						String notCheckedSum  = ""+map.get("notCheckedSum");
						String agreeSum  = ""+map.get("agreeSum");
						String disagreeSum  = ""+map.get("disagreeSum");
						// Example key: for stuTeaId "T1" this is "T1#notCheckedSum". Each commit()
						// writes synchronously, which here blocks only the worker thread.
						mPref.edit().putString(MyData.stuTeaId+"#notCheckedSum", notCheckedSum).commit();
						mPref.edit().putString(MyData.stuTeaId+"#agreeSum", agreeSum).commit();
						mPref.edit().putString(MyData.stuTeaId+"#disagreeSum", disagreeSum).commit();
						
					}
					
					// The message is sent whether or not end is "ok". dealResult decides between
					// updating the numbers and showing the message.
					handler.sendMessage(QwyUtil.mapParseToMessage(map));
				}catch(Exception e)
				{
					Log.e(TAG,"runnableGetNewestCount---异常",e);
					handler.sendEmptyMessage(-1);
				}
			}
					
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		txtTopTitle.setText("请假学生");
		initWidget();
		initListener();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The numbers stay hidden behind the progress bars until a result arrives.
		// On an error the cached numbers are shown again.
		hideNumber();
		subThreadHandler.post(runnableGetNewestCount);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handlerThread.quit();
	}

	/** 初始化控件*/
	private void initWidget() {
		rlQjtj = (RelativeLayout) findViewById(rlQjtjId);
		rlDnsp = (RelativeLayout) findViewById(rlDnspId);
		rlNyty = (RelativeLayout) findViewById(rlNytyId);
		rlNyjj = (RelativeLayout) findViewById(rlNyjjId);
		tvWspSum = (TextView) findViewById(tvWspSumId);
		tvYtySum = (TextView) findViewById(tvYtySumId);
		tvYjjSum = (TextView) findViewById(tvYjjSumId);
		pbLoading1 = (ProgressBar) findViewById(pbLoading1Id);
		pbLoading2 = (ProgressBar) findViewById(pbLoading2Id);
		pbLoading3 = (ProgressBar) findViewById(pbLoading3Id);
		// Mode 0 is private to the app. The cached values default to "0" until a first successful
		// fetch stores real ones.
		mPref = getSharedPreferences("stuleave_tj", 0);
		String notCheckedSum = mPref.getString(MyData.stuTeaId+"#notCheckedSum", "0");
		String agreeSum = mPref.getString(MyData.stuTeaId+"#agreeSum", "0");
		String disagreeSum = mPref.getString(MyData.stuTeaId+"#disagreeSum", "0");
		
		tvWspSum.setText(notCheckedSum);
		tvYtySum.setText(agreeSum);
		tvYjjSum.setText(disagreeSum);
	}

	/** 初始化监听事件*/
	private void initListener() {
		rlQjtj.setOnClickListener(this);
		rlDnsp.setOnClickListener(this);
		rlNyty.setOnClickListener(this);
		rlNyjj.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Every click goes to PublicTopActivity first, then is matched against the four tile ids.
		// Other ids open nothing here.
		super.onClick(v);
		Intent intent;
		int id=v.getId();
		if(id==rlQjtjId)
		{
			//请假统计
			intent = new Intent(this, QjxsTjActivity.class);
			startActivity(intent);
		}else
			if(id==rlDnspId)
			{
				//待审批
				intent = new Intent(this, QjxsSpListActivity.class);
				// The three approval tiles open the same screen and differ only in this extra. The
				// value here includes its single quotes and is passed unchanged.
				intent.putExtra("sp_status", "'0'");
				startActivity(intent);
				
			}else
				if(id==rlNytyId)
				{
					//已同意
					intent = new Intent(this, QjxsSpListActivity.class);
					intent.putExtra("sp_status", "agree");
					startActivity(intent);
					
				}else
					if(id==rlNyjjId)
					{
						//已拒绝
						intent = new Intent(this, QjxsSpListActivity.class);
						intent.putExtra("sp_status", "disagree");
						startActivity(intent);
					}
	}
	@Override
	protected int getLayoutResId() {
		return R.layout.index_school_qjxs;
	}
	
	/**
	 * Each branch that does not throw calls showNumber. Only the "ok" branch replaces the text, so
	 * on an error the values already shown, cached or from an earlier fetch, remain.
	 */
	private void dealResult(Message msg)
	{
		try {
			Bundle bn = msg.getData();
			String end,message;
			if(msg.what==-1)//通信异常 
			{
				showNumber();
				MyToast.showMyToast(QjxsActivity_bf.this, "查询出现异常，请重新尝试");
			}else
			{
				message = bn.getString("message");
				end = bn.getString("end");
				if("ok".equals(end))
				{
					showNumber();
					// These are the same keys the worker read from the result map.
					tvWspSum.setText(bn.getString("notCheckedSum"));
					tvYtySum.setText(bn.getString("agreeSum"));
					tvYjjSum.setText(bn.getString("disagreeSum"));
				
				}else
				{
					showNumber();
					MyToast.showMyToast(QjxsActivity_bf.this, message);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "dealResult----出错", e);
			MyToast.showMyToast(this, "查询出现异常，请重新尝试");
		}
	}
	
	/** 显示数字*/
	private void showNumber()
	{
		// INVISIBLE rather than GONE keeps each view's space, so swapping progress bars and
		// numbers does not shift the layout.
		pbLoading1.setVisibility(View.INVISIBLE);
		pbLoading2.setVisibility(View.INVISIBLE);
		pbLoading3.setVisibility(View.INVISIBLE);
		tvWspSum.setVisibility(View.VISIBLE);
		tvYtySum.setVisibility(View.VISIBLE);
		tvYjjSum.setVisibility(View.VISIBLE);
	}
	
	
	/** 隐藏数字*/
	private void hideNumber()
	{
		// Mirrors showNumber, putting a progress bar in place of each count while a fetch is
		// pending.
		pbLoading1.setVisibility(View.VISIBLE);
		pbLoading2.setVisibility(View.VISIBLE);
		pbLoading3.setVisibility(View.VISIBLE);
		tvWspSum.setVisibility(View.INVISIBLE);
		tvYtySum.setVisibility(View.INVISIBLE);
		tvYjjSum.setVisibility(View.INVISIBLE);
	}

}
