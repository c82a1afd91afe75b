/*
 * Message tab that loads no data: initView returns a bare TextView in small text saying the
 * feature is under development.
 */
package net.syreno.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.syreno.common.BaseFragment;

/**
 * 消息
 * 
 */
public class MessageFragment extends BaseFragment {

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	@Override
	public View initView(LayoutInflater inflater) {
		
		TextView textView=new TextView(context);
		textView.setTextSize(8);
		textView.setText("正在努力开发中，敬请期待...");
		
		return textView;
	}
		
	
}
