/*
 * Abstract base for the 午休 statistics screens, sharing a top bar with three menu entries. onCreate
 * sets the subclass layout, binds the entries and resets them all to the unfocused colour with
 * their icons hidden. A subclass calls VISIBLE with "0", "1" or "2" to highlight its own entry and
 * record it in mSelectMenuId. Clicking another entry highlights it, starts WxXsDormitoryActivity,
 * WxXsFlZjmActivity or WxXsCxActivity, and finishes this screen, so the screens replace one
 * another instead of stacking.
 */
package net.syreno.school;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.syreno.common.MyData;
import net.syreno.common.PublicTopActivity;
import net.syreno.leader.R;

public abstract class WxXsTopActivuty extends PublicTopActivity implements View.OnClickListener{
	private static final String TAG = "WxXsTopActivuty";
	//三个索引顶端查询菜单 rl:菜单//tv:文字标签//iv：图片标签
	//按宿舍查询
	private int rlMenuTjId = R.id.rl_menu_tj;
	private RelativeLayout rlMenuTj;
	private int rlMenuTjTextViewId = R.id.rl_menu_tj_textView;
	private TextView rlMenuTjTextView;
	private int rlMenuTjImageViewId = R.id.rl_menu_tj_imageView;
	private ImageView rlMenuTjImageView;
	//按分类查询
	private int rlMenuFlId = R.id.rl_menu_fl;
	private RelativeLayout rlMenuFl;
	private int rlMenuFlTextViewId = R.id.rl_menu_fl_textView;//rl:relativelayout  tv:textView
	private TextView rlMenuFlTextView;
	private int rlMenuFlImageViewId = R.id.rl_menu_fl_imageView;//iv:imageView
	private ImageView rlMenuFlImageView;
	//高级查询
	private int rlMenuCxId = R.id.rl_menu_cx;
	private RelativeLayout rlMenuCx;
	private int rlMenuCxTextViewId = R.id.rl_menu_cx_textView;
	private TextView rlMenuCxTextView;
	private int rlMenuCxImageViewId = R.id.rl_menu_cx_imageView;
	private ImageView rlMenuCxImageView;
	//当前被选中查询菜单
	private int mSelectMenuId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout comes from the subclass's getLayoutResId and is set before super.onCreate
		// runs; txtTopTitle is used right after.
		setContentView(getLayoutResId());
		super.onCreate(savedInstanceState);
		txtTopTitle.setText("午休统计");
		//绑定控件
		initWidget();
		//根据后台配置决定是否按年级查看
		if("0".equals(MyData.displayConfigMap.get("就寝统计按年级查询"))){
			rlMenuTjTextView.setText("按年级查看");
		}
		//添加监听
		initListener();
		//重置文字颜色和选中图标
		textColorVisibility();
		
	}
	//绑定控件
	private void initWidget(){
		//按宿舍查询
		rlMenuTj = (RelativeLayout) findViewById(rlMenuTjId);
		//按分类查询
		rlMenuFl = (RelativeLayout) findViewById(rlMenuFlId);
		//高级查询
		rlMenuCx = (RelativeLayout) findViewById(rlMenuCxId);
		rlMenuTjTextView = (TextView) findViewById(rlMenuTjTextViewId);
		rlMenuTjImageView = (ImageView) findViewById(rlMenuTjImageViewId);
		rlMenuFlTextView = (TextView) findViewById(rlMenuFlTextViewId);
		rlMenuFlImageView = (ImageView) findViewById(rlMenuFlImageViewId);
		rlMenuCxTextView = (TextView) findViewById(rlMenuCxTextViewId);
		rlMenuCxImageView = (ImageView) findViewById(rlMenuCxImageViewId);
	
	}
	//添加监听
	private void initListener(){
		rlMenuTj.setOnClickListener(this);
		rlMenuCx.setOnClickListener(this);
		rlMenuFl.setOnClickListener(this);
	}
	
	/**
	 * Resets all three entries; every highlight path calls this first, so only one entry ends up
	 * white.
	 */
	private void textColorVisibility(){
		int unfocus_color = getResources().getColor(R.color.qjxs_qjtj_unfocus_color);
		rlMenuTjTextView.setTextColor(unfocus_color);
		rlMenuTjImageView.setVisibility(View.GONE);
		rlMenuFlTextView.setTextColor(unfocus_color);
		rlMenuFlImageView.setVisibility(View.GONE);
		rlMenuCxTextView.setTextColor(unfocus_color);
		rlMenuCxImageView.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		// mSelectMenuId stays 0 until VISIBLE is called, so until then no entry is ignored.
		if(id==mSelectMenuId){//点击当前选中的菜单不做处理
			return;
		}
		int white = getResources().getColor(R.color.white);
		Intent intent;
		if (id==rlMenuTjId) {
			//按宿舍查询
			Log.i(TAG,"---onClick----按宿舍查询");
			textColorVisibility();
			rlMenuTjTextView.setTextColor(white);
			rlMenuTjImageView.setVisibility(View.VISIBLE);
			intent = new Intent(this, WxXsDormitoryActivity.class);
			//置换活动
			startActivity(intent);
			// Finishes this screen so the chosen one replaces it.
			this.finish();
			
		}else if(id==rlMenuFlId){
			//按分类查询
			Log.i(TAG,"---onClick----按分类查询");
			textColorVisibility();
			rlMenuFlTextView.setTextColor(white);
			rlMenuFlImageView.setVisibility(View.VISIBLE);
			//跳转活动
			intent = new Intent(this,WxXsFlZjmActivity.class);
			//置换活动
			startActivity(intent);
			this.finish();
		
		}else if (id==rlMenuCxId) {
			Log.i(TAG,"---onClick----高级查询");
			textColorVisibility();
			rlMenuCxTextView.setTextColor(white);
			rlMenuCxImageView.setVisibility(View.VISIBLE);
			
			intent = new Intent(this,WxXsCxActivity.class);
			//置换活动
			startActivity(intent);
			this.finish();
		}
	}
	
	/**
	 * 根据活动位置设置当前选中的菜单
	 * 
	 * @param VISIBLE "0"、"1"、"2" 分别对应三个菜单
	 */
	protected void VISIBLE(String VISIBLE) {
		//白色
		int white = getResources().getColor(R.color.white);
		// Any other value leaves the entries as they are and keeps the previous mSelectMenuId.
		if ("0".equals(VISIBLE)) {
			Log.i(TAG,"---VISIBLE----按宿舍查询");
			textColorVisibility();
			rlMenuTjTextView.setTextColor(white);
			rlMenuTjImageView.setVisibility(View.VISIBLE);
			mSelectMenuId = rlMenuTjId;
		} else if ("1".equals(VISIBLE)) {
			Log.i(TAG,"---VISIBLE----按分类查询");
			textColorVisibility();
			rlMenuFlTextView.setTextColor(white);
			rlMenuFlImageView.setVisibility(View.VISIBLE);
			mSelectMenuId = rlMenuFlId;
		} else if ("2".equals(VISIBLE)) {
			Log.i(TAG,"---VISIBLE----高级查询");
			textColorVisibility();
			rlMenuCxTextView.setTextColor(white);
			rlMenuCxImageView.setVisibility(View.VISIBLE);
			mSelectMenuId = rlMenuCxId;
		} 
	}
	
	/**
	 * Each subclass supplies the layout, which must contain the three menu views found in
	 * initWidget.
	 */
	@Override
	protected abstract int getLayoutResId();
}
