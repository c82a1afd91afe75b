/*
 * Base for the tab fragments: it caches the host activity in onCreate and splits setup into two
 * subclass hooks. initView builds the layout from onCreateView, and initData runs from
 * onActivityCreated, after the view exists.
 */
package net.syreno.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 所有Fragment的基类（首页各标签页）
 */
public abstract class BaseFragment extends Fragment {
	protected Context context;
	protected FragmentActivity frgActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate, so subclasses can rely on context and frgActivity inside initView and
		// initData, which both run later.
		frgActivity = getActivity();
		context = frgActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData(savedInstanceState);
	}

	/** 初始化视图 */
	public abstract View initView(LayoutInflater inflater);

	/** 初始化数据 */
	public abstract void initData(Bundle savedInstanceState);
}
