package net.syreno.school;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import net.syreno.common.BaseFragment;
import net.syreno.common.GridSimpleAdapter;
import net.syreno.leader.R;
import net.syreno.more.GNGLActivity;
import net.syreno.orm.MyFunctions;
import net.syreno.sqlite.IndexSQLiteServer;

/**
 * 学校管理：显示的模块（本地表MyFunctions），点击图标打开模块
 */
public class SchoolFragment extends BaseFragment {
	private static final String TAG = "SchoolFragment";
	private GridView gridView;
	private GridSimpleAdapter adapter;
	private List<MyFunctions> listMyFunctions = new ArrayList<MyFunctions>();

	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.index_school_fragment, null);
		gridView = (GridView) view.findViewById(R.id.index_school_gridView);
		adapter = new GridSimpleAdapter(getActivity(), listMyFunctions, R.layout.index_gridview_item);
		gridView.setAdapter(adapter);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		new Thread(runnableInitMyFunctions).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 功能设置改动了学校管理的模块时重新加载
		if (GNGLActivity.isChangeSchool) {
			GNGLActivity.isChangeSchool = false;
			new Thread(runnableInitMyFunctions).start();
		}
	}

	private Runnable runnableInitMyFunctions = new Runnable() {
		@Override
		public void run() {
			try {
				IndexSQLiteServer server = new IndexSQLiteServer(context);
				server.openDataBase();
				List<MyFunctions> list = server.getMyFunctions("'0'", "'学校管理'");
				server.closeDataBase();
				handler.sendMessage(handler.obtainMessage(0, list));
			} catch (Exception e) {
				Log.e(TAG, "runnableInitMyFunctions----出错", e);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			listMyFunctions.clear();
			listMyFunctions.addAll((List<MyFunctions>) msg.obj);
			adapter.notifyDataSetChanged();
		}
	};
}
