/*
 * Shows attendance statistics for one filter record and one date, both taken from the launching
 * intent. onCreate fills the title and date, shows a progress dialog and posts the query runnable
 * to a background HandlerThread. The runnable calls KqXsDataManager, sorts the first parsed
 * result, stores it in the kqTimeStatistical field and then sends the result map to the
 * main-thread handler. dealResult copies that stored list into the adapter's list. Picking a new
 * date with ChooseDateActivity, or pulling to refresh, reruns the same runnable.
 */
package net.syreno.school;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.syreno.choosedate.ChooseDateActivity;
import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.common.PublicTopActivity;
import net.syreno.common.RefreshImage;
import net.syreno.dataManager.KqXsDataManager;
import net.syreno.leader.R;
import net.syreno.orm.RoomKqTimeStatistical;
import net.syreno.orm.RoomKqTimeStatisticalParameter;
import net.syreno.overwrite.DynamicListView;
import net.syreno.school.adapter.KqXsTjAdapter;
import net.syreno.subject.SubjectUtil;
import net.syreno.util.MyLog;
import net.syreno.util.QwyUtil;

public class KqXsTjActivity extends PublicTopActivity implements DynamicListView.DynamicListViewListener{
	private final static String TAG = "KqXsTjActivity";
	private ProgressDialog progressDialog;
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place on the main
	 * thread, and rows change only after notifyDataSetChanged.
	 */
	List<RoomKqTimeStatisticalParameter> list = new ArrayList<RoomKqTimeStatisticalParameter>();
	private DynamicListView lvKqCount;
	private ImageView imgRefresh,ivSelectDate;
	private RelativeLayout rlRefresh;
	/**
	 * Filter record read from the intent extra "kqtj"; its type decides which ids the query sends
	 * and how the rows are sorted.
	 */
	private RoomKqTimeStatisticalParameter kqtj;
	private String searchDate;
	/**适配器*/
	private KqXsTjAdapter adapter;
	private RefreshImage refresh;
	/** 当前日期*/
	private TextView tvCurrDate;
	/**
	 * One background thread shared by every query; the constructor starts it and onDestroy quits
	 * it.
	 */
	private HandlerThread handlerThread = new HandlerThread(TAG);//公用
	/** 当前日期id*/
	private int tvCurrDateId = R.id.tv_curr_date;
	/** 选择日期图标*/
	private int ivSelectDateId = R.id.iv_select_date;
	private int listViewId = R.id.dynamic_listview;
	private int imgRefreshId = R.id.refresh_img;
	private int rlRefreshId = R.id.refresh_layout;	
	private RoomKqTimeStatistical kqTimeStatistical;
	private Handler subThreadHandler;
	/**
	 * The thread is started before getLooper is called, since getLooper returns null for a thread
	 * that is not running.
	 */
	public KqXsTjActivity() {
		handlerThread.start();
		subThreadHandler = new Handler(handlerThread.getLooper()){
			@Override
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
				} catch (Exception e) {
					Log.e(TAG, "subThreadHandler----\u51fa\u9519", e);
				}				
			}			
		};
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				dealResult(msg);
			} catch (Exception e) {
				Log.e(TAG, "handler----\u51fa\u9519", e);
			}	
		}
	};	

	/**查询考勤统计*/
	private Runnable runnableGetKqTjCount = new Runnable() {

		@Override
		public void run() {	
			try {
				// Every parameter defaults to an empty string; status and stuId stay empty and
				// type stays "0" for every query.
				String divisionId = "",data = searchDate,classId="",typeRdTime="",status="",stuId="",type="0";
				String yesrId = "";

				// Each higher type sends one more id: "0" sends only typeRdTime, "1" adds
				// divisionId, "2" adds yesrId, and any other type also adds classId. For example,
				// type "2" sends typeRdTime, divisionId and yesrId with an empty classId.
				if(!QwyUtil.isNullAndEmpty(kqtj)){
					if("0".equals(kqtj.getType())){
						typeRdTime = QwyUtil.objectToString(kqtj.getTypeRdTime());
					}else if("1".equals(kqtj.getType())){
						typeRdTime = QwyUtil.objectToString(kqtj.getTypeRdTime());
						divisionId = QwyUtil.objectToString(kqtj.getDivisionId());
					}else if("2".equals(kqtj.getType())){
						typeRdTime = QwyUtil.objectToString(kqtj.getTypeRdTime());
						divisionId = QwyUtil.objectToString(kqtj.getDivisionId());
						yesrId = QwyUtil.objectToString(kqtj.getYesrId());
					}else {
						typeRdTime = QwyUtil.objectToString(kqtj.getTypeRdTime());
						divisionId = QwyUtil.objectToString(kqtj.getDivisionId());
						yesrId = QwyUtil.objectToString(kqtj.getYesrId());
						classId = QwyUtil.objectToString(kqtj.getClassId());
					}
				}				
				Map<String, Object> map = KqXsDataManager.getRoomKqTimeTeacherStatisticsList(divisionId, data, yesrId, classId, typeRdTime, status, stuId, type,kqtj.getTypeSk());
				// Tags the map so dealResult can tell which query the message came from.
				map.put(MyData.MSG_TYPE, "runnableGetKqTjCount");
				// The field is replaced only on "ok"; on any other end value it keeps its old
				// content, and dealResult shows only the message.
				if("ok".equals(map.get("end"))){
					List<RoomKqTimeStatistical> countItems = QwyUtil.createGson().fromJson("" + map.get("data"), new TypeToken<List<RoomKqTimeStatistical>>(){}.getType());
					if(!QwyUtil.isNullAndEmpty(countItems)){
						// Only the first element is used; its rows are sorted in place with the
						// filter's type before being stored.
						RoomKqTimeStatistical kqTimeStatistical = countItems.get(0);
						List<RoomKqTimeStatisticalParameter> statisticalParameters = kqTimeStatistical.getList();
						Collections.sort(statisticalParameters, new MyComparator(kqtj.getType()));
						kqTimeStatistical.setList(statisticalParameters);
						// The field is written before the message is sent, so dealResult reads the
						// new result.
						KqXsTjActivity.this.kqTimeStatistical = kqTimeStatistical;
					}else{
						KqXsTjActivity.this.kqTimeStatistical = null;
					}
				}
				handler.sendMessage(QwyUtil.mapParseToMessage(map));	

			} catch (Exception e) {
				Log.e(TAG, "runnableGetKqTjCount---\u5f02\u5e38", e);
				// Any exception sends what = -1, which dealResult turns into a generic error
				// toast.
				handler.sendEmptyMessage(-1);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// kqtj supplies the title, the adapter argument and the initial date; exceptions here
			// are only logged.
			kqtj = (RoomKqTimeStatisticalParameter) this.getIntent().getSerializableExtra("kqtj");
			txtTopTitle.setText(kqtj.getStrName());
			// initWidget must run first, because initListener attaches listeners to the views it
			// looks up.
			initWidget();
			initListener();
			searchDate = kqtj.getData();
			tvCurrDate.setText(kqtj.getData());
			progressDialog = ProgressDialog.show(KqXsTjActivity.this, null, "\u6b63\u5728\u67e5\u8be2\uff0c\u8bf7\u7a0d\u5019...");
			subThreadHandler.post(runnableGetKqTjCount);	
		} catch (Exception e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
		}			
	}
	
	private void initWidget() {	
		lvKqCount = (DynamicListView) this.findViewById(listViewId);
		imgRefresh = (ImageView) this.findViewById(imgRefreshId);
		rlRefresh = (RelativeLayout) this.findViewById(rlRefreshId);
		refresh = new RefreshImage(KqXsTjActivity.this, imgRefresh, rlRefresh);	
		tvCurrDate = (TextView) this.findViewById(tvCurrDateId);
		ivSelectDate = (ImageView) this.findViewById(ivSelectDateId);
		adapter = new KqXsTjAdapter(KqXsTjActivity.this, list,kqtj.getTypeSk());
		lvKqCount.setAdapter(adapter);	
	}

	private void initListener() {
		ivSelectDate.setOnClickListener(this);
		lvKqCount.setOnRefreshListener(this);
		// Load-more at the bottom is off; the more branch of onRefreshOrMore only ends the loading
		// state.
		lvKqCount.setDoMoreWhenBottom(false);
		lvKqCount.setOnMoreListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		// Opens the date picker with request code 1 and passes the current searchDate as
		// "initDate".
		if(id==ivSelectDateId){
			Intent intent = new Intent(KqXsTjActivity.this, ChooseDateActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("initDate", searchDate);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
		}
		super.onClick(v);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			String newSelectDate = data.getStringExtra("date");
			// Reloads only for a non-empty date that differs from searchDate, so picking the same
			// date again does nothing. Any RESULT_OK is handled whatever the request code.
			if(!QwyUtil.isNullString(newSelectDate) && !searchDate.equals(newSelectDate)){
				searchDate = newSelectDate;
				tvCurrDate.setText(QwyUtil.dateFormatChinese(newSelectDate));
				// Old rows are cleared before the query, so the previous date's data is not shown
				// under the new date.
				list.clear();
				adapter.notifyDataSetChanged();
				progressDialog = ProgressDialog.show(KqXsTjActivity.this, null, "\u6b63\u5728\u67e5\u8be2\uff0c\u8bf7\u7a0d\u5019...");
				subThreadHandler.post(runnableGetKqTjCount);	
			}
		}
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.index_school_kqxs_tj;
	}
	
	@Override
	protected void onDestroy() {
		// Quitting the looper drops any query still waiting on the background thread.
		handlerThread.quit();
		super.onDestroy();
	}
	
	/**
	 * A what of -1 shows an error toast; any other message is routed by its MSG_TYPE. The finally
	 * block always dismisses the dialog, stops the refresh animation and ends the pull-to-refresh,
	 * on success or failure.
	 */
	private void dealResult(Message msg){
		try {
			Bundle bn = msg.getData();
			if(msg.what == -1){
				MyToast.showMyToast(KqXsTjActivity.this, "\u67e5\u8be2\u51fa\u73b0\u5f02\u5e38\uff0c\u8bf7\u91cd\u65b0\u5c1d\u8bd5");
			}else{
				String type = bn.getString(MyData.MSG_TYPE);
				String end = bn.getString("end");
				String message = bn.getString("message");
				if("runnableGetKqTjCount".equals(type)){		
					if("ok".equals(end)){
						// When the end value is "ok" but the result is null, the list stays empty
						// and the success toast is still shown.
						list.clear();
						if(kqTimeStatistical != null){
							// The date label is replaced with the date the server returned.
							tvCurrDate.setText(kqTimeStatistical.getData());
							list.addAll(kqTimeStatistical.getList());
						}
						adapter.notifyDataSetChanged();
						MyToast.showMyToast(KqXsTjActivity.this, "\u5237\u65b0\u6210\u529f");
					}else{
						MyToast.showMyToast(KqXsTjActivity.this, message);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "dealResult----\u51fa\u9519", e);
			MyToast.showMyToast(KqXsTjActivity.this, "\u67e5\u8be2\u51fa\u73b0\u5f02\u5e38\uff0c\u8bf7\u91cd\u65b0\u5c1d\u8bd5");
		}finally{
			if(progressDialog != null){
				progressDialog.dismiss();
			}			
			refresh.shutdownScheduledExecutorService();		
			lvKqCount.doneRefresh();
		}		
	}
	
	boolean isFresh = false;
	/**
	 * Counter handed to SubjectUtil.closeTheRefresh; it is replaced by a new one whenever kqtj's
	 * name differs from runnableLongName.
	 */
	AtomicLong runnableLong = new AtomicLong();
	String runnableLongName = "";
	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh) {
		if(isRefresh){
			try {
				isFresh = true;
				synchronized (list.toString()) {
					System.err.println("kqtj.getStrName()=="+kqtj.getStrName());
					System.err.println("runnableLongName=="+runnableLongName);
					if(!kqtj.getStrName().equals(runnableLongName)){
						runnableLong = new AtomicLong();
						runnableLongName = kqtj.getStrName();						
					}
					// The refresh goes through SubjectUtil with the shared background handler, the
					// same query runnable and the current counter.
					SubjectUtil.closeTheRefresh(subThreadHandler, runnableGetKqTjCount, runnableLong, refresh, lvKqCount, this);			
				}	
			} catch (Exception e) {
				Log.e(TAG, "\u5237\u65b0\u5b66\u751f\u8003\u52e4", e);
			}	
		}else{
			refresh.shutdownScheduledExecutorService();	
			lvKqCount.doneMore();	
		}
		return false;
	}
	
	/**
	 * 大小比较器
	 */
	class MyComparator implements Comparator<RoomKqTimeStatisticalParameter> {

		String type;
		/**
		 * Sorts by string comparison. Type "0" sorts by yesrId descending: with lhs "B" and rhs
		 * "A", compareTo is above zero, so it returns -1 and "B" comes first. Type "1" treats all
		 * rows as equal, and Collections.sort is stable, so the server order is kept. Type "2" and
		 * every other type sort by classId ascending, compared as text: "12" sorts before "3".
		 */
		public MyComparator(String type){
			this.type = type;
		}
		
		@Override
		public int compare(RoomKqTimeStatisticalParameter lhs, RoomKqTimeStatisticalParameter rhs) {
			try {
				if("0".equals(type)){
					if(QwyUtil.getString(lhs.getYesrId()).compareTo(QwyUtil.getString(rhs.getYesrId()))>0){
						return -1;
					}else{
						return QwyUtil.getString(lhs.getYesrId()).equals(QwyUtil.getString(rhs.getYesrId()))?0:1;
					}
				}else if("1".equals(type)){
					return 0;
				}else if("2".equals(type)){
					if(QwyUtil.getString(lhs.getClassId()).compareTo(QwyUtil.getString(rhs.getClassId()))>=0){
						return QwyUtil.getString(lhs.getClassId()).equals(QwyUtil.getString(rhs.getClassId()))?0:1;
					}else{
						return -1;
					}
				}else{
					if(QwyUtil.getString(lhs.getClassId()).compareTo(QwyUtil.getString(rhs.getClassId()))>=0){
						return QwyUtil.getString(lhs.getClassId()).equals(QwyUtil.getString(rhs.getClassId()))?0:1;
					}else{
						return -1;
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "MyComparator----\u51fa\u9519", e);
			}	
			return 0;			
		}		
	}
	
}
