/*
 * Base for the bedtime statistics screens that share a three-tab menu: by dormitory, by category
 * and advanced query. onCreate installs the subclass layout, sets the title, binds the tabs and
 * shows all of them as unselected. A subclass then calls VISIBLE with "0", "1" or "2" to highlight
 * its own tab and record it in mSelectMenuId. Clicking any other tab highlights it, opens that
 * tab's activity and finishes this one; clicking the recorded tab does nothing.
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

public abstract class JqXsTopActivuty extends PublicTopActivity implements View.OnClickListener {

	private static final String TAG = "JqXsTopActivuty";
	/**
	 * The subclass layout must contain every rl_menu_* view id looked up in initWidget.
	 */
	@Override
	protected abstract int getLayoutResId();

	private RelativeLayout rlMenuTj;
	private int rlMenuTjId = R.id.rl_menu_tj;
	private RelativeLayout rlMenuFl;
	private int rlMenuFlId = R.id.rl_menu_fl;
	private RelativeLayout rlMenuCx;
	private int rlMenuCxId = R.id.rl_menu_cx;

	private TextView rlMenuTjTextView;
	private int rlMenuTjTextViewId = R.id.rl_menu_tj_textView;
	private TextView rlMenuFlTextView;
	private int rlMenuFlTextViewId = R.id.rl_menu_fl_textView;
	private TextView rlMenuCxTextView;
	private int rlMenuCxTextViewId = R.id.rl_menu_cx_textView;

	private ImageView rlMenuTjImageView;
	private int rlMenuTjImageViewId = R.id.rl_menu_tj_imageView;
	private ImageView rlMenuFlImageView;
	private int rlMenuFlImageViewId = R.id.rl_menu_fl_imageView;
	private ImageView rlMenuCxImageView;
	private int rlMenuCxImageViewId = R.id.rl_menu_cx_imageView;

	/**
	 * Stays 0 until VISIBLE is called, so before that every tab click navigates.
	 */
	private int mSelectMenuId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 重新布置布局
		setContentView(getLayoutResId());

		super.onCreate(savedInstanceState);

		this.txtTopTitle.setText("就寝统计");
		// 绑定这些控件
		initWidget();
		// 如果没有按宿舍查看，修改为按年级查看
		if ("0".equals(MyData.displayConfigMap.get("就寝统计按年级查询"))) {
			this.rlMenuTjTextView.setText("按年级查看");
		}
		// 初始化监听
		initListener();
		// 字体颜色都还原为未选中颜色,模拟显示形式
		textColorVisibility();

	}

	private void initWidget() {
		rlMenuTj = (RelativeLayout) this.findViewById(rlMenuTjId);
		rlMenuFl = (RelativeLayout) this.findViewById(rlMenuFlId);
		rlMenuCx = (RelativeLayout) this.findViewById(rlMenuCxId);

		rlMenuTjTextView = (TextView) this.findViewById(rlMenuTjTextViewId);
		rlMenuTjImageView = (ImageView) this.findViewById(rlMenuTjImageViewId);
		rlMenuFlTextView = (TextView) this.findViewById(rlMenuFlTextViewId);
		rlMenuFlImageView = (ImageView) this.findViewById(rlMenuFlImageViewId);
		rlMenuCxTextView = (TextView) this.findViewById(rlMenuCxTextViewId);
		rlMenuCxImageView = (ImageView) this.findViewById(rlMenuCxImageViewId);

	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		rlMenuTj.setOnClickListener(this);
		rlMenuCx.setOnClickListener(this);
		rlMenuFl.setOnClickListener(this);

	}

	/**
	 * 还原这些文本的颜色 和logo展示
	 */
	private void textColorVisibility() {
		// Resets all three tabs to the unselected colour with the marker hidden; callers then
		// highlight one tab.
		int unfocus_color = this.getResources().getColor(R.color.qjxs_qjtj_unfocus_color);
		rlMenuTjTextView.setTextColor(unfocus_color);
		rlMenuTjImageView.setVisibility(View.GONE);

		rlMenuFlTextView.setTextColor(unfocus_color);
		rlMenuFlImageView.setVisibility(View.GONE);

		rlMenuCxTextView.setTextColor(unfocus_color);
		rlMenuCxImageView.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first, for every view.
		super.onClick(v);
		int id = v.getId();
		// 判断跳转不同页面
		if (id != mSelectMenuId) {
			int white = this.getResources().getColor(R.color.white);
			if (id == rlMenuTjId) {
				Log.i(TAG, "---onClick----按宿舍查询");
				this.textColorVisibility();
				rlMenuTjTextView.setTextColor(white);
				rlMenuTjImageView.setVisibility(View.VISIBLE);

				Intent intent = new Intent(this, JqXsDormitoryActivity.class);
				startActivity(intent);
				// This screen is finished after switching, so tabs replace one another instead of
				// stacking.
				finish();
			} else if (id == rlMenuFlId) {
				Log.i(TAG, "---onClick----按分类查询");
				this.textColorVisibility();
				rlMenuFlTextView.setTextColor(white);
				rlMenuFlImageView.setVisibility(View.VISIBLE);
				// 转移页面
				Intent intent = new Intent(this, JqXsFlZjmActivity.class);
				startActivity(intent);
				finish();
			} else if (id == rlMenuCxId) {
				Log.i(TAG, "---onClick----高级查询");
				this.textColorVisibility();
				rlMenuCxTextView.setTextColor(white);
				rlMenuCxImageView.setVisibility(View.VISIBLE);
				// 高级查询界面
				Intent intent = new Intent(this, JqxsCxActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * Maps "0", "1" and "2" to the dormitory, category and advanced-query tabs. Any other value
	 * changes neither the colours nor mSelectMenuId.
	 */
	protected void VISIBLE(String VISIBLE) {
		int white = this.getResources().getColor(R.color.white);
		if ("0".equals(VISIBLE)) {
			Log.i(TAG, "---VISIBLE----按宿舍查询");
			this.textColorVisibility();
			rlMenuTjTextView.setTextColor(white);
			rlMenuTjImageView.setVisibility(View.VISIBLE);
			mSelectMenuId = rlMenuTjId;
		} else if ("1".equals(VISIBLE)) {
			Log.i(TAG, "---VISIBLE----按分类查询");
			this.textColorVisibility();
			rlMenuFlTextView.setTextColor(white);
			rlMenuFlImageView.setVisibility(View.VISIBLE);
			mSelectMenuId = rlMenuFlId;
		} else if ("2".equals(VISIBLE)) {
			Log.i(TAG, "---VISIBLE----高级查询");
			this.textColorVisibility();
			rlMenuCxTextView.setTextColor(white);
			rlMenuCxImageView.setVisibility(View.VISIBLE);
			mSelectMenuId = rlMenuCxId;
		}
	}

}
