/*
 * Abstract base for the second-level screens of the 留宿统计 section. It sets the subclass's layout,
 * titles the top bar, and routes three menu tabs and a back button to one click handler. A tap on
 * a tab other than the current one highlights that tab, opens its screen and finishes this one, so
 * moving between tabs replaces the screen rather than stacking it.
 */
package net.syreno.school;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.syreno.leader.R;

/**
 *      留宿统计--二级页面顶部
 */
public abstract class LsXsTopActivity extends JqXsTopActivuty {
	private static final String TAG = "JqXsTopActivuty";
	
	/**
	 * Resource ids are kept in fields so that initWidget can look views up with them and onClick
	 * can compare v.getId() against the same values.
	 */
	private int imgTopLeftId = R.id.public_img_back;
	private int rlMenuTjId = R.id.rl_menu_tj;
	private int rlMenuFlId = R.id.rl_menu_fl;
	private int rlMenuCxId = R.id.rl_menu_cx;
	private int rlMenuTjTextViewId = R.id.rl_menu_tj_textView;
	private int rlMenuFlTextViewId = R.id.rl_menu_fl_textView;
	private int rlMenuCxTextViewId = R.id.rl_menu_cx_textView;
	private int rlMenuTjImageViewId = R.id.rl_menu_tj_imageView;
	private int rlMenuFlImageViewId = R.id.rl_menu_fl_imageView;
	private int rlMenuCxImageViewId = R.id.rl_menu_cx_imageView;
	private RelativeLayout rlMenuTj;
	private RelativeLayout rlMenuFl;
	private RelativeLayout rlMenuCx;
	
	private TextView rlMenuTjTextView;
	private TextView rlMenuFlTextView;
	private TextView rlMenuCxTextView;
	private ImageView rlMenuTjImageView;
	private ImageView rlMenuFlImageView;
	private ImageView rlMenuCxImageView;
	
	/** 主界面顶部导航左侧button---返回*/
	private ImageView imgBack;
	
	/**
	 * Holds the id of the tab for the screen being shown, and taps on that id are ignored. It is
	 * set only when the runtime class is exactly LsXsFlZjmActivity, so for other subclasses it
	 * stays 0 and every tab tap navigates.
	 */
	private int mSelectMenuId;//记录当前菜单
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout comes from the subclass through getLayoutResId and is set before
		// super.onCreate runs. txtTopTitle is used right after that call, so the views must
		// already exist.
		setContentView(getLayoutResId());
		super.onCreate(savedInstanceState);
		txtTopTitle.setText("留宿统计");
		// initWidget must run before initListener, because initListener calls methods on the views
		// that initWidget finds.
		initWidget();
		initListener();
		// equals on the Class object is an exact match, so a subclass of LsXsFlZjmActivity would
		// not get the tab preset.
		if (getClass().equals(LsXsFlZjmActivity.class)) {
			mSelectMenuId = rlMenuFlId;
		}
	}
	
	/** 初始化控件*/
	private void initWidget() {
		rlMenuTj =(RelativeLayout) findViewById(rlMenuTjId);
		rlMenuFl =(RelativeLayout) findViewById(rlMenuFlId);
		rlMenuCx =(RelativeLayout) findViewById(rlMenuCxId);
		
		rlMenuTjTextView = (TextView) findViewById(rlMenuTjTextViewId);
		rlMenuTjImageView = (ImageView) findViewById(rlMenuTjImageViewId);
		rlMenuFlTextView = (TextView) findViewById(rlMenuFlTextViewId);
		rlMenuFlImageView = (ImageView) findViewById(rlMenuFlImageViewId);
		rlMenuCxTextView = (TextView) findViewById(rlMenuCxTextViewId);
		rlMenuCxImageView = (ImageView) findViewById(rlMenuCxImageViewId);
		
		imgBack = (ImageView) findViewById(imgTopLeftId);

	}
	
	/** 初始化监听事件*/
	private void initListener() {
		rlMenuTj.setOnClickListener(this);
		rlMenuCx.setOnClickListener(this);
		rlMenuFl.setOnClickListener(this);
		imgBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		// The back id matches none of the tab ids, so after finish() the branches below do nothing
		// for it.
		if(id==imgTopLeftId)
		{
			finish();
		}
		
		if (id != mSelectMenuId)
		{
			Intent intent;
			int white = getResources().getColor(R.color.white);
			 // Each branch colours its tab's text, shows its marker image, starts the tab's screen
			 // and then finishes this one.
			 if(id==rlMenuTjId)
			{
				Log.i(TAG,"---onClick----按宿舍查询");
				rlMenuTjTextView.setTextColor(white);
				rlMenuTjImageView.setVisibility(View.VISIBLE);
				intent = new Intent(this, LsXsDormitoryTjActivity.class);
				startActivity(intent);
				finish();
			}
			else if(id==rlMenuFlId)
			{
				Log.i(TAG,"---onClick----按分类查询");
				rlMenuFlTextView.setTextColor(white);
				rlMenuFlImageView.setVisibility(View.VISIBLE);
				intent = new Intent(this, LsXsFlZjmActivity.class);
				startActivity(intent);
				finish();
			}
			else if(id==rlMenuCxId)
			{
				Log.i(TAG,"---onClick----高级查询");
				rlMenuCxTextView.setTextColor(white);
				rlMenuCxImageView.setVisibility(View.VISIBLE);
				intent = new Intent(this, JqxsCxActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}


}
