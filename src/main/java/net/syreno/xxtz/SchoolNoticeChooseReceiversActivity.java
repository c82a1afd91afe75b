/*
 * Shows the fixed list of receiver types through SchoolNoticeChooseReceiversAdapter and owns the
 * static maps that the detail adapters write selections into. onCreate takes both maps from the
 * launching Intent's extras, and the completion button hands them back with RESULT_OK before
 * finishing; the custom send layout opens SchoolNoticeChooseReceiverDetailActivity.
 */
package net.syreno.xxtz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syreno.common.PublicTopActivity;
import net.syreno.leader.R;

/**
 * 学校通知-选择接收人
 */
public class SchoolNoticeChooseReceiversActivity extends PublicTopActivity implements View.OnClickListener{
	/**
	 * Static reference to the running instance, set in onCreate.
	 */
	public static SchoolNoticeChooseReceiversActivity mActivity = null;
	private SchoolNoticeChooseReceiversAdapter adapter;
	// listView对象
	private ListView mListView;
	// listView的控件id
	private int mListViewId = R.id.id_receiver_type_listview;
	// listViewItem的资源文件id
	private int mListViewItemId = R.layout.index_school_notice_choose_listview_item;
	// 定制发送界面控件id
	private int customSendLayoutId = R.id.id_custom_send_type_layout;
	// 完成按钮控件id
	private int completeBtnId = R.id.id_complete;

	/**
	 * Fixed row labels handed to SchoolNoticeChooseReceiversAdapter in initView.
	 */
	private static List<String> receiverType = Arrays.asList("所有人可见",
			"所有老师可见", "所有家长可见", "所有学生可见", "专发给特别家长\\老师");

	// 控件
	private LinearLayout customSendLayout;
	private Button completeBtn;

	// 选择的值
	private static final int SELECT_RECEIVERS = 2;
	// 选择的接收人map
	public static Map<String, String> receiversMap;
	// 选择的接收人临时map
	public static Map<String, Boolean> receiversTempMap;

	@SuppressWarnings({ "unchecked" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		receiversTempMap = new HashMap<String, Boolean>();
		receiversMap = new HashMap<String, String>();
		
		Bundle bundle = this.getIntent().getExtras();
		// The launching Intent must carry extras holding both maps under these keys; they replace
		// the empty maps created just above, and the unchecked casts assume String-to-String and
		// String-to-Boolean entries.
		receiversMap = (Map<String, String>) bundle.getSerializable("receiversMap");
		receiversTempMap = (Map<String, Boolean>) bundle.getSerializable("receiversTempMap");
		txtTopTitle.setText("发送对象");
		// Widgets must be found before listeners are attached and the adapter is set, so these
		// three calls keep this order.
		initWidget();
		initListener();
		initView();
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.index_school_notice_choose_receivers;
	}

	/**
	 * 初始化控件
	 */
	private void initWidget() {
		mListView = (ListView) findViewById(mListViewId);
		customSendLayout = (LinearLayout) findViewById(customSendLayoutId);
		completeBtn = (Button) findViewById(completeBtnId);
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		customSendLayout.setOnClickListener(this);
		completeBtn.setOnClickListener(this);
	}

	/**
	 * 初始化listView
	 */
	private void initView() {
		adapter = new SchoolNoticeChooseReceiversAdapter(this, receiverType,
				mListViewItemId);
		mListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (customSendLayoutId == v.getId()) {
			// 定制发送
			Intent intent = new Intent();
			intent.setClass(this, SchoolNoticeChooseReceiverDetailActivity.class);
			// No extras are passed; selections made through the detail adapters reach the static
			// maps directly.
			startActivity(intent);
		}
		if (completeBtnId == v.getId()) {
			// 完成
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The maps go back under the same keys onCreate reads, so a caller can pass them in
			// again on the next launch.
			bundle.putSerializable("receiversTempMap", (Serializable)receiversTempMap);
			bundle.putSerializable("receiversMap", (Serializable)receiversMap);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
