/*
 * Shows one level of the notice-receiver picker as a list: with no division id it lists the
 * school's divisions, and with one it lists that division's grades, each row carrying a count of
 * its children. onCreateView reads the arguments and wires the views, then initView posts
 * runnableGetDivisionGradeClass to a background HandlerThread. That runnable queries the local
 * SQLite store and sends a Message to the main-thread handler, which calls dealResult to refill
 * dataList and refresh the adapter. Tapping a row or the back label replaces this fragment in the
 * middle layout with a new A or B, built by initFragment from the same argument keys.
 */
package net.syreno.xxtz;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.leader.R;
import net.syreno.orm.SchoolCode;
import net.syreno.orm.SchoolNoticeReceiver;
import net.syreno.orm.Studentclass;
import net.syreno.orm.Yesr;
import net.syreno.overwrite.DynamicListView;
import net.syreno.sqlite.IndexSQLiteServer;
import net.syreno.util.QwyUtil;

/**
 * 选择学校通知接收人的fragment(结构为listview)
 */
@SuppressLint("NewApi")
public class SchoolNoticeChooseReceiversFragmentA extends Fragment implements
		View.OnClickListener {

	private final static String TAG = "SchoolNoticeChooseReceiversFragmentA";
	
	private ProgressDialog progressDialog;
	private View view;
	/**
	 * Each fragment instance owns one worker thread, started in the constructor and quit in
	 * onDestroy.
	 */
	private HandlerThread handlerThread = new HandlerThread("SchoolNoticeChooseReceiversFragment");
	
	/* 列表相关 */
	private int mListViewId = R.id.id_xxtz_fragment_listview;
	private DynamicListView mListView;//listview
	private TextView topTitletv;//顶部标题
	private TextView topBackTv;//顶部返回
	private int topTitletvId = R.id.id_top_title;//顶部标题
	private int topBackTvId = R.id.id_top_back;//顶部返回
	private int ListViewItemId = R.layout.fragment_choose_receiver_item_1;
	private LinearLayout topBackLayout;//顶部条
	private int middleLayout = R.id.id_middle_layout;//fragment切换的布局
	private int topBackLayoutId = R.id.id_fragment_top;//顶部条
	
	/* 数据相关 */
	private IndexSQLiteServer indexSQLiteServer;
	/**
	 * The adapter receives this same list object, so dealResult changes it in place and calls
	 * notifyDataSetChanged rather than assigning a new list; it is only modified in dealResult on
	 * the main thread.
	 */
	private List<SchoolNoticeReceiver> dataList;//所有数据
	private SchoolNoticeChooseReceiverDetailAdapterA adapter;//adapter
	/**
	 * Bound to handlerThread's looper, so runnables posted here run off the main thread.
	 */
	private Handler subThreadHandler;//子线程handler
	private int imgRefreshId;//刷新的imgView的id
	private int rlRefreshId;//刷新的relativeLayout的id
	private String receiverType;//接收人类型(老师、家长、等)
	private String divisionId;//部门id
	private String divisionName;//部门
	private String gradeId;//年级id
	private String gradeName;//年级
	
	public SchoolNoticeChooseReceiversFragmentA() {
		// The thread must be started before getLooper is called, because HandlerThread.getLooper
		// returns null for a thread that has not been started.
		this.handlerThread.start();
		this.dataList = new ArrayList<SchoolNoticeReceiver>();
		this.subThreadHandler = new Handler(this.handlerThread.getLooper()) {
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
				} catch (Exception e) {
					Log.e(TAG, "subThreadHandler----报错" , e);
				}
			}
		};
	}
	
	//runnable
	private Runnable runnableGetDivisionGradeClass = new Runnable() {
		public void run() {
			// Opens the database, picks the query by divisionId, and tags the result Message with
			// MSG_TYPE so dealResult can recognise it; the database is closed on both the success
			// and the exception paths.
			indexSQLiteServer.openDataBase();
			//从本地获取数据
			Map < String, Object > differentData = new HashMap < String, Object > ();
			differentData.put(MyData.MSG_TYPE, "runnableGetDivisionGradeClass");
			Message resultMsg = null;
			try {
				List<SchoolNoticeReceiver> snrList = null;
				if(!QwyUtil.isNullAndEmpty(divisionId)) {
					//学部下的年级列表
					List<Yesr> yesrList = indexSQLiteServer.getGradeList(MyData.SCHOOL_CODE, divisionId);
					// The conversion runs one class-count query per grade on the still-open
					// database, so the closeDataBase call below must stay after it.
					snrList = yesrToSchoolNoticeReceiver(yesrList);
				} else {
					//学校下的所有学部列表
					List<SchoolCode> schoolcodeList = indexSQLiteServer.getSchoolCodeList(MyData.SCHOOL_CODE);
					snrList = divisionToSchoolNoticeReceiver(schoolcodeList);
				}
				indexSQLiteServer.closeDataBase();
				resultMsg = QwyUtil.mapParseToMessage(differentData);
				resultMsg.obj = snrList;//数据
				
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "runnableGetDivisionGradeClass---异常" , e);
				indexSQLiteServer.closeDataBase();
				// what = -1 is the failure signal that dealResult checks before it reads the
				// bundle.
				handler.sendEmptyMessage(-1);
				return;
			}
			//成功
			handler.sendMessage(resultMsg);
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				dealResult(msg);
			} catch (Exception e) {
				Log.e(TAG, "handler----出错" , e);
			}
		}
	};
	
	/**
	 * getArguments must be non-null here; initFragment in both fragment classes sets it before
	 * commit. initWidget has to run first because initListener and initView use the views it
	 * finds.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_choose_receiver_layout, null);
		
		//获取传输过来的数据
		this.receiverType = null;
		this.divisionId = null;
		this.gradeId = null;
		this.receiverType = this.getArguments().getString("receiverType");// 接收方类型
		this.divisionId = this.getArguments().getString("divisionId");//部门
		this.divisionName = this.getArguments().getString("divisionName");//部门
		this.gradeId = this.getArguments().getString("gradeId");//年级
		this.gradeName = this.getArguments().getString("gradeName");//年级
		
		// Shows the received type, division id and grade id as a toast on every view creation.
		MyToast.showMyToast(this.getActivity(), "类型：" + this.receiverType
				+ "，学部：" + this.divisionId + "，年级：" + this.gradeId);
		
		this.initWidget();
		this.initListener();
		this.initView();
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.handlerThread.quit();
	}
	
	/**
	 * 初始化组件
	 */
	private void initWidget() {
		// One database helper per created view, used later from the worker thread.
		this.indexSQLiteServer = new IndexSQLiteServer(this.getActivity());
		this.mListView = (DynamicListView)view.findViewById(this.mListViewId);
		this.topTitletv = (TextView)view.findViewById(this.topTitletvId);
		this.topBackTv = (TextView)view.findViewById(this.topBackTvId);
		this.topBackLayout = (LinearLayout)view.findViewById(this.topBackLayoutId);
	}
	
	/**
	 * 初始化监听器
	 */
	private void initListener() {
		this.topBackTv.setOnClickListener(this);
		this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//position-1:因为是由头部的，所以-1
				SchoolNoticeReceiver snr = dataList.get(position-1);
				refreshFragment(snr);
			}
		});
	}
	
	/**
	 * 初始化View
	 */
	private void initView() {
		// The dialog is shown before the query is posted and is dismissed in dealResult's finally
		// block.
		progressDialog = ProgressDialog.show(this.getActivity(), null, "正在查询，请稍候...");
		
		//按条件，加载数据
		if(!QwyUtil.isNullAndEmpty(this.divisionId)) {
			//有学部id，说明不是第一次查找
			this.topBackLayout.setVisibility(View.VISIBLE);
			// The back bar and title appear only below the top level; at the top level (no
			// divisionId) the layout's default visibility is kept.
			this.topTitletv.setText(this.divisionName);
		}
		
		//适配器
		this.adapter = new SchoolNoticeChooseReceiverDetailAdapterA(this
				.getActivity(), this.dataList,
				this.receiverType, this.ListViewItemId);
		this.mListView.setAdapter(this.adapter);
		// Posted only after the adapter is set, so the result always finds an adapter to notify.
		this.subThreadHandler.post(this.runnableGetDivisionGradeClass);
	}
	
	/**
	 * 处理结果
	 * @param msg
	 */
	private void dealResult(Message msg) {
		try {
			Bundle bn = msg.getData();
			// A failed query shows a retry toast. Otherwise the message type is checked, the old
			// rows are cleared, and the new rows are added. An empty or null result leaves the
			// list cleared and shows "no data".
			if(msg.what == -1) {
				//没成功
				MyToast.showMyToast(this.getActivity(), "查询出现异常，请重新尝试");
			} else {
				String type = bn.getString(MyData.MSG_TYPE);
				if("runnableGetDivisionGradeClass".equals(type)) {
					//获取到所有类型
					this.dataList.clear();//删除之前的
					List<SchoolNoticeReceiver> tempList = (List<SchoolNoticeReceiver>)msg.obj;
					if(!QwyUtil.isNullAndEmpty(tempList)) {
						this.dataList.addAll(tempList);//添加现在的
						this.adapter.notifyDataSetChanged();
					} else {
						MyToast.showMyToast(this.getActivity(), "未查询到数据！");
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "dealResult----出错" , e);
			MyToast.showMyToast(this.getActivity(), "查询出现异常，请重新尝试");
		} finally {
			// Runs on every path, including failure, so the progress dialog never stays up.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}
	
	public void onClick(View view) {
		// Going back rebuilds a top-level A with all ids null, which lists divisions again.
		if(view.getId() == this.topBackTvId) {
			//顶部返回
			this.initFragment(null, null, null, null, FRAGMENT_ONE);
		}
	}
	
	/** 根据点击的数据，切换fragment */
	private void refreshFragment(SchoolNoticeReceiver snr) {
		// Division rows carry a divisionId but no gradeId, while grade rows carry both. A teacher
		// who taps either kind goes to B, which lists grades or classes. A parent or student who
		// taps a division row gets a new A listing its grades; tapping a grade row there opens B
		// with its classes. Any other receiverType does nothing.
		String divisionId = snr.getDivisionId();
		String divisionName = snr.getSchoolName();
		String gradeId = snr.getGradeId();
		String gradeName = snr.getYesrName();
		if("老师".equals(receiverType)) {
			//老师
			if(!QwyUtil.isNullAndEmpty(divisionId)) {
				//有学部、年级id，代表下一级列表的父级，所以初始化fragment为2
				this.initFragment(divisionId, divisionName, gradeId, gradeName, FRAGMENT_TWO);//初始化fragment
			} else {
				//只要学部，不需要年级
				this.initFragment(divisionId, divisionName, gradeId, gradeName, FRAGMENT_ONE);//初始化fragment
			}
		} else if("家长".equals(receiverType)) {
			//家长
			if(!QwyUtil.isNullAndEmpty(gradeId)) {
				//有学部、年级
				this.initFragment(divisionId, divisionName, gradeId, gradeName, FRAGMENT_TWO);//初始化fragment
			} else {
				//只要学部，不需要年级
				this.initFragment(divisionId, divisionName, gradeId, gradeName, FRAGMENT_ONE);//初始化fragment
			}
		} else if("学生".equals(receiverType)) {
			//学生
			if(!QwyUtil.isNullAndEmpty(gradeId)) {
				//有学部、年级
				this.initFragment(divisionId, divisionName, gradeId, gradeName, FRAGMENT_TWO);//初始化fragment
			} else {
				//只要学部，不需要年级
				this.initFragment(divisionId, divisionName, gradeId, gradeName, FRAGMENT_ONE);//初始化fragment
			}
		}
	}
	
	/** 切换fragment的类型标识 */
	private static final String FRAGMENT_ONE = "1";
	/**
	 * Flag values understood by initFragment; "1" builds an A and "2" builds a B.
	 */
	private static final String FRAGMENT_TWO = "2";
	/**
	 * 初始化Fragment<br>
	 * 只有此处是在FragmentA中调用FragmentB类型的fragment，其他为同类型间的跳转
	 * 
	 * @param divisionId
	 *            学部id
	 * @param divisionName
	 *            学部name
	 * @param gradeId
	 *            年级id
	 * @param gradeName
	 *            年级name
	 * @param flag
	 *            "1"为FragmentA，"2"为FragmentB
	 */
	@SuppressLint("NewApi")
	public void initFragment(String divisionId, String divisionName,
			String gradeId, String gradeName, String flag) {
		// receiverType is always carried over from this fragment; the ids come from the caller. An
		// unknown flag commits an empty transaction.
		FragmentManager fragmentManager = this.getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putString("receiverType", this.receiverType);
		bundle.putString("divisionId", divisionId);
		bundle.putString("divisionName", divisionName);
		bundle.putString("gradeId", gradeId);
		bundle.putString("gradeName", gradeName);

		if (FRAGMENT_ONE.equals(flag)) {
			SchoolNoticeChooseReceiversFragmentA fragmentA = new SchoolNoticeChooseReceiversFragmentA();
			fragmentTransaction.replace(this.middleLayout, fragmentA);
			// Arguments are set before commit, and the transaction runs later, so the new fragment
			// sees them in onCreateView.
			fragmentA.setArguments(bundle);
		} else if (FRAGMENT_TWO.equals(flag)) {
			SchoolNoticeChooseReceviersFragmentB fragmentB = new SchoolNoticeChooseReceviersFragmentB();
			fragmentTransaction.replace(this.middleLayout, fragmentB);
			fragmentB.setArguments(bundle);
		}

		fragmentTransaction.commit();
	}
	
	/** 学校下的年级List转SchoolNoticeReceiver */
	public List<SchoolNoticeReceiver> yesrToSchoolNoticeReceiver(List<Yesr> list) {
		// Grade rows use the grade's own id as both id and gradeId. They take schoolName from this
		// fragment's divisionName so the division name travels forward. sonNum is the class count
		// as text; for example, 3 classes gives "3". A null or empty input gives an empty list.
		List<SchoolNoticeReceiver> snrList = new ArrayList<SchoolNoticeReceiver>();
		if(!QwyUtil.isNullAndEmpty(list)) {
			for(Yesr y : list) {
				SchoolNoticeReceiver snr = new SchoolNoticeReceiver();
				snr.setId(y.getId());
				snr.setDivisionId(y.getShoolId());
				snr.setSchoolName(this.divisionName);
				snr.setYesrName(y.getYesrName());
				snr.setGradeId(y.getId());
				List<Studentclass> stuClassList = this.indexSQLiteServer.getClassList(MyData.SCHOOL_CODE, y.getId());
				snr.setSonNum(stuClassList.size() + "");
				snrList.add(snr);
			}
		}
		return snrList;
	}
	
	/** 学校下的学部List转SchoolNoticeReceiver */
	public List<SchoolNoticeReceiver> divisionToSchoolNoticeReceiver(List<SchoolCode> list) {
		// Division rows set divisionId to their own id and leave gradeId unset, which is what
		// refreshFragment uses to tell them from grade rows; sonNum is the grade count as text.
		List<SchoolNoticeReceiver> snrList = new ArrayList<SchoolNoticeReceiver>();
		if(!QwyUtil.isNullAndEmpty(list)) {
			for(SchoolCode s : list) {
				SchoolNoticeReceiver snr = new SchoolNoticeReceiver();
				snr.setId(s.getId());
				snr.setSchoolName(s.getSchoolName());
				snr.setDivisionId(s.getId());
				List<Yesr> gradeList = this.indexSQLiteServer.getGradeList(MyData.SCHOOL_CODE, s.getId());
				snr.setSonNum(gradeList.size() + "");
				snrList.add(snr);
			}
		}
		return snrList;
	}

}
