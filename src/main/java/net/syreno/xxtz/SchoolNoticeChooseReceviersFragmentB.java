/*
 * Shows the lower level of the receiver picker: with a gradeId it lists that grade's classes,
 * otherwise with a divisionId it lists the division's grades. It uses the same worker-thread
 * query, main-thread handler and dealResult refill as FragmentA. Rows here get no click listener.
 * The back label is the only navigation, and it always replaces this fragment with a FragmentA: a
 * teacher goes back to the top-level division list, and a parent or student goes to an A built
 * from this fragment's ids.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.leader.R;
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
public class SchoolNoticeChooseReceviersFragmentB extends Fragment implements
		View.OnClickListener {

	private final static String TAG = "SchoolNoticeChooseReceviersFragmentB";
	
	/**
	 * Receiver types compared against receiverType; onClick checks only TEACHER, and every other
	 * value takes the parent/student branch.
	 */
	private final static String TEACHER = "老师";
	private final static String PARENT = "家长";
	private final static String STUDENT = "学生";
	
	private ProgressDialog progressDialog;
	private View view;
	/**
	 * Each instance starts this thread in its constructor and quits it in onDestroy.
	 */
	private HandlerThread handlerThread = new HandlerThread("SchoolNoticeChooseReceiversFragment");
	
	/* 列表相关 */
	private int mListViewId = R.id.id_xxtz_fragment_listview;
	private DynamicListView mListView;//listview
	private TextView topTitletv;//顶部标题
	private TextView topBackTv;//顶部返回
	private int topTitletvId = R.id.id_top_title;//顶部标题
	private int topBackTvId = R.id.id_top_back;//顶部返回
	private int ListViewItemId = R.layout.fragment_choose_receiver_item_2;
	private LinearLayout topBackLayout;//顶部条
	private int middleLayout = R.id.id_middle_layout;//fragment切换的布局
	private int topBackLayoutId = R.id.id_fragment_top;//顶部条
	
	/* 数据相关 */
	private IndexSQLiteServer indexSQLiteServer;
	/**
	 * Shared by reference with the adapter and changed only in dealResult on the main thread.
	 */
	private List<SchoolNoticeReceiver> dataList;//所有数据
	private SchoolNoticeChooseReceiverDetailAdapterB adapter;//adapter
	private Handler subThreadHandler;//子线程handler
	private int imgRefreshId;//刷新的imgView的id
	private int rlRefreshId;//刷新的relativeLayout的id
	private String receiverType;//接收人类型(老师、家长、等)
	private String divisionId;//部门id
	private String divisionName;//部门
	private String gradeId;//年级id
	private String gradeName;//年级
	
	public SchoolNoticeChooseReceviersFragmentB() {
		// The thread must be started before getLooper, which returns null otherwise.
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
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.handlerThread.quit();
	}
	
	//runnable
	private Runnable runnableGetDivisionGradeClass = new Runnable() {
		public void run() {
			// Stays null when neither id is set, so dealResult receives a null obj and shows the
			// "no data" toast.
			List<SchoolNoticeReceiver> snrList = null;
			indexSQLiteServer.openDataBase();
			//从本地获取数据
			Map < String, Object > differentData = new HashMap < String, Object > ();
			differentData.put(MyData.MSG_TYPE, "runnableGetDivisionGradeClass");
			Message resultMsg = null;
			try {
				// gradeId takes precedence: when both ids are present, classes are listed rather
				// than grades.
				if(!QwyUtil.isNullAndEmpty(gradeId)) {
					//有年级id时
					List<Studentclass> classList = indexSQLiteServer
							.getClassList(MyData.SCHOOL_CODE, gradeId);
					snrList = stuClassToSchoolNoticeReceiver(classList);
				} else {
					if(!QwyUtil.isNullAndEmpty(divisionId)) {
						//有学部id时
						List<Yesr> yesrList = indexSQLiteServer.getGradeList(MyData.SCHOOL_CODE, divisionId);
						snrList = yesrToSchoolNoticeReceiver(yesrList);
					}
				}
				// Closed only after the conversion, because yesrToSchoolNoticeReceiver runs a
				// class-count query per grade on the open database.
				indexSQLiteServer.closeDataBase();
				resultMsg = QwyUtil.mapParseToMessage(differentData);
				resultMsg.obj = snrList;//数据
				
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "runnableGetDivisionGradeClass---异常" , e);
				indexSQLiteServer.closeDataBase();
				// what = -1 tells dealResult that the query failed.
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
	 * Requires non-null arguments; FragmentA.initFragment always sets them before commit.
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
		
		MyToast.showMyToast(this.getActivity(), "类型：" + this.receiverType
				+ "，学部：" + this.divisionId + "，年级：" + this.gradeId);
		
		this.initWidget();
		this.initListener();
		this.initView();
		
		return view;
	}
	
	/**
	 * 初始化组件
	 */
	private void initWidget() {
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
		// Only the back label is wired; list rows here are not clickable into further levels.
		this.topBackTv.setOnClickListener(this);
	}
	
	/**
	 * 初始化View
	 */
	private void initView() {
		// The dialog is dismissed in dealResult's finally block on every path.
		progressDialog = ProgressDialog.show(this.getActivity(), null, "正在查询，请稍候...");
		
		//按条件，加载数据
		if(!QwyUtil.isNullAndEmpty(this.gradeId)) {
			//有年级id，说明不是第一次查找
			this.topBackLayout.setVisibility(View.VISIBLE);
			// The title shows the deepest known level: the grade name if a gradeId is present,
			// otherwise the division name.
			this.topTitletv.setText(this.gradeName);
		} else {
			if(!QwyUtil.isNullAndEmpty(this.divisionId)) {
				//有学部id，说明不是第一次查找
				this.topBackLayout.setVisibility(View.VISIBLE);
				this.topTitletv.setText(this.divisionName);
			}
		}
		
		//适配器
		this.adapter = new SchoolNoticeChooseReceiverDetailAdapterB(this
				.getActivity(), this.dataList,
				this.receiverType, this.ListViewItemId);
		this.mListView.setAdapter(this.adapter);
		// Posted after the adapter is attached so the result can notify it.
		this.subThreadHandler.post(this.runnableGetDivisionGradeClass);
	}
	
	/**
	 * 处理结果
	 * @param msg
	 */
	private void dealResult(Message msg) {
		try {
			Bundle bn = msg.getData();
			// On failure a retry toast is shown. Otherwise the list is cleared and refilled, and
			// an empty or null result shows "no data". The finally block always dismisses the
			// dialog.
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
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}
	
	public void onClick(View view) {
		if(view.getId() == this.topBackTvId) {
			//顶部返回
			if(TEACHER.equals(receiverType)) {
				//老师，返回学部列表
				this.initFragment(null, null, null, this.gradeName);
			} else {
				//家长、学生，有学部和年级id，需要传递给父fragment
				this.initFragment(this.divisionId, this.divisionName, this.gradeId, this.gradeName);
			}
		}
	}
	
	/**
	 * 初始化Fragment<br>
	 * 只有此处是在FragmentB中调用FragmentA类型的fragment，其他为同类型间的跳转
	 * 
	 * @param divisionId
	 *            学部id
	 * @param divisionName
	 *            学部name
	 * @param gradeId
	 *            年级id
	 * @param gradeName
	 *            年级name
	 */
	@SuppressLint("NewApi")
	public void initFragment(String divisionId, String divisionName,
			String gradeId, String gradeName) {
		FragmentManager fragmentManager = this.getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// Always builds a FragmentA; the arguments are set before commit so its onCreateView can
		// read them.
		SchoolNoticeChooseReceiversFragmentA fragmentA = new SchoolNoticeChooseReceiversFragmentA();
		Bundle bundle = new Bundle();
		bundle.putString("receiverType", this.receiverType);
		bundle.putString("divisionId", divisionId);
		bundle.putString("divisionName", divisionName);
		bundle.putString("gradeId", gradeId);
		bundle.putString("gradeName", gradeName);
		fragmentA.setArguments(bundle);
		
		fragmentTransaction.replace(this.middleLayout, fragmentA);
		fragmentTransaction.commit();
	}
	
	/** 班级List转SchoolNoticeReceiver */
	public List<SchoolNoticeReceiver> stuClassToSchoolNoticeReceiver(List<Studentclass> list) {
		List<SchoolNoticeReceiver> snrList = new ArrayList<SchoolNoticeReceiver>();
		if(!QwyUtil.isNullAndEmpty(list)) {
			for(Studentclass s : list) {
				SchoolNoticeReceiver snr = new SchoolNoticeReceiver();
				snr.setId(s.getId());
				snr.setClassName(s.getClassName());
				snr.setClassId(s.getId());
				snrList.add(snr);
			}
		}
		return snrList;
	}
	
	/** 学校下的年级List转SchoolNoticeReceiver */
	public List<SchoolNoticeReceiver> yesrToSchoolNoticeReceiver(List<Yesr> list) {
		// Same mapping as in FragmentA except that schoolName is not set; sonNum is the number of
		// classes in the grade as text, for example "4" for 4 classes.
		List<SchoolNoticeReceiver> snrList = new ArrayList<SchoolNoticeReceiver>();
		if(!QwyUtil.isNullAndEmpty(list)) {
			for(Yesr y : list) {
				SchoolNoticeReceiver snr = new SchoolNoticeReceiver();
				snr.setId(y.getId());
				snr.setDivisionId(y.getShoolId());
				snr.setYesrName(y.getYesrName());
				snr.setGradeId(y.getId());
				List<Studentclass> stuClassList = this.indexSQLiteServer.getClassList(MyData.SCHOOL_CODE, y.getId());
				snr.setSonNum(stuClassList.size() + "");
				snrList.add(snr);
			}
		}
		return snrList;
	}
}
