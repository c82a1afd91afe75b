/*
 * Builds ready-made AlertDialogs for several screens: a text or image prompt, an update check,
 * cache cleaning, an about page, and a leave-approval form with an opinion picker. Each builder
 * first calls createAlertDialog(title) to get a fresh dialog with a styled title. It then inflates
 * a layout, fills its views from the arguments, wires the buttons, sets the view as the dialog
 * content and returns the dialog without showing it. Cancel buttons close the dialog they were
 * built with, while confirm buttons get the caller's listener unchanged. The returned dialogs are
 * new objects built from myContext, not this MyDialog instance.
 */
package net.syreno.overwrite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.syreno.common.MyColor;
import net.syreno.leader.R;
import net.syreno.util.MyLog;
import net.syreno.util.QwyUtil;

/**
 * 对话框
 */
public class MyDialog extends AlertDialog {
	/**
	 * Context kept from whichever constructor ran; every builder uses it for inflation, resources
	 * and dp sizing, so it must be set before any builder is called.
	 */
	Context myContext;
	String TAG="MyDialog";

	public MyDialog(Context context) {
		super(context);
		myContext = context;
	}

	public MyDialog(Context context, int themeResId) {
		super(context, themeResId);
		myContext = context;
	}

	public MyDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		myContext = context;
	}

	/**
	 * Image and text views are touched only when their argument passes the check, so a null or
	 * empty argument leaves that view as the layout defines it. The sure listener is attached as
	 * given, so it does not close the dialog by itself.
	 */
	public AlertDialog createAlertDialog(String title, String content,
			Bitmap headImg, String sureButtonText,
			android.view.View.OnClickListener sureButtonClick) {
		final AlertDialog alert = createAlertDialog(title);
		View li = LayoutInflater.from(myContext).inflate(
				R.layout.dialog_text_content, null);
		ImageView imgHead = (ImageView) li.findViewById(R.id.dialog_headImg);
		TextView txtContent = (TextView) li.findViewById(R.id.dialog_content);
		if (!QwyUtil.isNullAndEmpty(headImg)) {
			imgHead.setVisibility(View.VISIBLE);
			imgHead.setImageBitmap(headImg);
		}
		if (!QwyUtil.isNullAndEmpty(content)) {
			txtContent.setVisibility(View.VISIBLE);
			txtContent.setText(content);
		}
		Button btnCancel = (Button) li.findViewById(R.id.dialog_cancel);
		// The listener captures this call's own alert, so each dialog's cancel closes only itself;
		// any exception is logged and swallowed so the click never throws.
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
				alert.dismiss();
				alert.cancel();
				}catch(Exception e){
					e.getLocalizedMessage();
					Log.e(TAG, e.getMessage(),e);
					MyLog.e(TAG, e.getMessage(),e);
					Log.e("err",e.getMessage());
				}
			}
		});

		Button btnSure = (Button) li.findViewById(R.id.dialog_sure);
		btnSure.setText(sureButtonText);
		btnSure.setOnClickListener(sureButtonClick);
		alert.setView(li);
		return alert;
	}

	/**
	 * Passes a null image, so only the text view can be made visible.
	 */
	public AlertDialog getDialogWithTitle(String title, String content,
			String sureButtonText, android.view.View.OnClickListener l) {
		return createAlertDialog(title, content, null, sureButtonText, l);
	}

	/**
	 * Passes null content, so only the image view can be made visible.
	 */
	public AlertDialog getDialogWithTitle(String title, Bitmap headImg,
			String sureButtonText, android.view.View.OnClickListener l) {
		return createAlertDialog(title, null, headImg, sureButtonText, l);
	}

	/**
	 * 对话框-检查升级
	 * 
	 * @param title
	 * @param version
	 * @param updateContents
	 * @param updateSize
	 * @param l
	 * @return
	 */
	public AlertDialog checkUpdate(String title, String version,
			String[] updateContents, double updateSize,
			android.view.View.OnClickListener l) {
		// Builds the update prompt from an array: one padded 14sp row per entry, plus the size in
		// megabytes; the update button only forwards clicks to the caller's listener.
		final AlertDialog alert = createAlertDialog(title);
		View li = LayoutInflater.from(myContext).inflate(
				R.layout.setting_version, null);

		TextView txtContent = (TextView) li.findViewById(R.id.jcgx_version);
		// The version is inserted between the brackets of the prompt text, e.g. "2.1" gives
		// "…【2.1】…".
		txtContent.setText("掌上校园有新版本【" + version + "】是否更新？");

		LinearLayout ly = (LinearLayout) li
				.findViewById(R.id.jcgx_updateItems_linearLayout);
		// One params object is reused for every row, so all rows share the same width and height
		// settings.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (!QwyUtil.isNullAndEmpty(updateContents)) {
			TextView txtItem;
			for (String string : updateContents) {
				txtItem = new TextView(myContext);
				txtItem.setText(string);
				txtItem.setTextSize(14);
				txtItem.setLayoutParams(lp);
				// 5dp on each side, converted with the screen density via dip2px.
				txtItem.setPadding(dip2px(5), dip2px(5), dip2px(5), dip2px(5));
				ly.addView(txtItem);
			}
		}

		TextView txtUpdateSize = (TextView) li.findViewById(R.id.jcgx_size);
		// The double is concatenated directly, so 3.5 shows "大小：3.5M" and 3 shows "大小：3.0M".
		txtUpdateSize.setText("大小：" + updateSize + "M");

		Button btnCancel = (Button) li.findViewById(R.id.jcgx_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
				alert.dismiss();
				alert.cancel();
				}catch(Exception e){
					e.getLocalizedMessage();
					Log.e(TAG, e.getMessage(),e);
					MyLog.e(TAG, e.getMessage(),e);
					Log.e("err",e.getMessage());
				}
			}
		});

		Button btnSure = (Button) li.findViewById(R.id.jcgx_update);
		btnSure.setOnClickListener(l);
		alert.setView(li);
		return alert;
	}

	/**
	 * 对话框-清理缓存
	 * 
	 * @param wlhcSize
	 *            网络缓存
	 * @param wjhcSize
	 *            文件缓存
	 * @param l
	 *            事件
	 * @return
	 */
	public AlertDialog cleanCache(double wlhcSize, double wjhcSize,
			android.view.View.OnClickListener l) {
		// Builds the cache dialog: two size labels, two rows that toggle their own tick icon, and
		// a clean button that forwards to the caller's listener.
		final AlertDialog alert = createAlertDialog("请选择");
		View li = LayoutInflater.from(myContext).inflate(R.layout.setting_qlhc,
				null);
		TextView txtWlhc = (TextView) li.findViewById(R.id.qlhc_size_wlhc);
		// Sizes are shown as doubles, e.g. 12.5 gives "(12.5M)".
		txtWlhc.setText("(" + wlhcSize + "M)");

		TextView txtWjhc = (TextView) li.findViewById(R.id.qlhc_size_wjhc);
		txtWjhc.setText("(" + wjhcSize + "M)");

		RelativeLayout lyWlhc = (RelativeLayout) li.findViewById(R.id.qlhc_qlwlhc);
		ImageView imgWlhc = (ImageView) li.findViewById(R.id.qlhc_img_wlhc);
		// Each row gets its own listener bound to its icon; which rows are selected lives only in
		// those icon images and is not passed to the listener l.
		lyWlhc.setOnClickListener(new QlhcOclickListener(imgWlhc));

		RelativeLayout lyWjhc = (RelativeLayout) li.findViewById(R.id.qlhc_qlwjhc);

		ImageView imgWjhc = (ImageView) li.findViewById(R.id.qlhc_img_wjhc);
		lyWjhc.setOnClickListener(new QlhcOclickListener(imgWjhc));

		Button btnCancel = (Button) li.findViewById(R.id.qlhc_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
				alert.dismiss();
				alert.cancel();
				}catch(Exception e){
					e.getLocalizedMessage();
					Log.e(TAG, e.getMessage(),e);
					MyLog.e(TAG, e.getMessage(),e);
					Log.e("err",e.getMessage());
				}
			}
		});

		Button btnSure = (Button) li.findViewById(R.id.qlhc_clean);
		btnSure.setOnClickListener(l);
		alert.setView(li);
		return alert;
	}

	/**
	 * 关于我们
	 * 
	 * @param title
	 * @param companyImg
	 *            LOGO
	 * @param version
	 * @param provider
	 * @param copyright
	 * @return
	 */
	public AlertDialog getAboutUs(String title, Bitmap companyImg,
			String version, String provider, String copyright) {
		// No buttons are wired here, and each field is set only when its argument passes the
		// check; otherwise the layout's own content stays.
		AlertDialog alert = createAlertDialog(title);
		View li = LayoutInflater.from(myContext).inflate(
				R.layout.setting_about_us, null);
		if (!QwyUtil.isNullAndEmpty(companyImg)) {
			ImageView img = (ImageView) li.findViewById(R.id.aboutUs_img);
			img.setImageBitmap(companyImg);
		}
		if (!QwyUtil.isNullAndEmpty(version)) {
			TextView txtVersion = (TextView) li
					.findViewById(R.id.aboutUs_version);
			txtVersion.setText(version);
		}
		if (!QwyUtil.isNullAndEmpty(provider)) {
			TextView txtProvider = (TextView) li
					.findViewById(R.id.aboutUs_provider);
			txtProvider.setText(provider);
		}
		if (!QwyUtil.isNullAndEmpty(copyright)) {
			TextView txtCopyright = (TextView) li
					.findViewById(R.id.aboutUs_copyright);
			txtCopyright.setText(copyright);
		}
		alert.setView(li);
		return alert;
	}

	/**
	 * 显示选择请假审要意见
	 * 
	 * @param onCheckedChangeListener
	 * @return
	 */
	public AlertDialog showQJSY(
			android.widget.RadioGroup.OnCheckedChangeListener onCheckedChangeListener) {
		// Fills a radio group from the string array qjxs_advices; for each entry a radio button is
		// added and then a 1dp divider, so the group's children alternate button, divider.
		AlertDialog alert = createAlertDialog("选择审批意见");
		View li = LayoutInflater.from(myContext).inflate(
				R.layout.index_school_qjxs_advice, null);
		RadioGroup group = (RadioGroup) li
				.findViewById(R.id.dxsqj_rdo_qjsy_group);

		Resources resources = myContext.getResources();
		String[] qjsys = resources.getStringArray(R.array.qjxs_advices);
		if (!QwyUtil.isNullAndEmpty(qjsys)) {
			RadioButton rdo;
			RelativeLayout.LayoutParams lp;
			View vi;
			for (int j = 0; j < qjsys.length; j++) {
				rdo = new RadioButton(myContext);
				lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				rdo.setLayoutParams(lp);
				@SuppressWarnings("deprecation")
				Drawable drawable = resources
						.getDrawable(android.R.drawable.btn_radio);

				@SuppressWarnings("deprecation")
				Drawable drawable_none = resources
						.getDrawable(android.R.color.transparent);
				// The standard indicator is replaced by a transparent drawable and the radio image
				// is drawn on the right of the text instead.
				rdo.setButtonDrawable(drawable_none);//设置原有样式为透明色
				rdo.setCompoundDrawablesWithIntrinsicBounds(null, null,
						drawable, null);// 设置右侧图片
				rdo.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				// Ids run from radio_qjxs_rdo_select upward, e.g. three entries get base, base+1
				// and base+2; showIsAgreeQJ finds the checked button again by this id.
				rdo.setId(R.id.radio_qjxs_rdo_select + j);
				rdo.setPadding(QwyUtil.dip2px(myContext, 25),
						QwyUtil.dip2px(myContext, 10),
						QwyUtil.dip2px(myContext, 5),
						QwyUtil.dip2px(myContext, 10));
				rdo.setTextColor(resources.getColor(R.color.gray_343434));
				rdo.setTextSize(19);
				rdo.setText(qjsys[j]);
				group.addView(rdo);

				vi = new View(myContext);
				lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						QwyUtil.dip2px(myContext, 1));
				vi.setLayoutParams(lp);
				vi.setBackgroundColor(resources.getColor(R.color.gray_cccccc));

				group.addView(vi);
			}
		}
		// The caller's listener receives the group and the checked id on each change.
		group.setOnCheckedChangeListener(onCheckedChangeListener);
		alert.setView(li);
		return alert;
	}

	/**
	 * Holds the opinion picker opened from showIsAgreeQJ; it is shared by every dialog this
	 * instance builds, so only one picker is tracked at a time.
	 */
	private AlertDialog alertDialog = null;

	/**
	 * 请假审要意见(同意与不同意)
	 * 
	 * @param title
	 * @param agreeListener
	 * @param disagreeListener
	 * @return
	 */
	public AlertDialog showIsAgreeQJ(String title,
			android.view.View.OnClickListener agreeListener,
			android.view.View.OnClickListener disagreeListener) {
		// Builds the approval form: agree and disagree buttons forward to the given listeners, and
		// tapping the select text opens a picker whose choice is copied into the opinion field.
		AlertDialog alert = createAlertDialog(title);
		View li = LayoutInflater.from(myContext).inflate(
				R.layout.index_school_qjxs_qjyj, null);
		Button btnCancel = (Button) li.findViewById(R.id.dialog_disagree);
		Button btnSure = (Button) li.findViewById(R.id.dialog_agree);

		TextView tvClickSelect = (TextView) li.findViewById(R.id.tv_click_select);
		final EditText edtContent = (EditText) li.findViewById(R.id.qjtz_qjyj);
		tvClickSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new picker is built only when none exists or the last one is no longer
				// showing, so repeated taps while it is open do not stack pickers.
				if(alertDialog==null||!alertDialog.isShowing()){
					alertDialog=showQJSY(new RadioGroup.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							System.out.println("单选按钮方法被调用~");
							// The group's parent is the picker's inflated layout, where the
							// checked id is looked up to read the chosen button's text.
							View vi=((View) group.getParent());
							RadioButton rdoBtn2 = (RadioButton) vi.findViewById(checkedId);
							String text = rdoBtn2.getText().toString();
							edtContent.setText(text);
							// Places the cursor after the copied text, then closes the picker; the
							// approval dialog stays open.
							edtContent.setSelection(edtContent.length());
							alertDialog.dismiss();
						}
					});
					alertDialog.show();
				}
			}
		});
		// These buttons close nothing here; dismissing the form is left to the given listeners.
		btnCancel.setOnClickListener(disagreeListener);
		btnSure.setOnClickListener(agreeListener);
		alert.setView(li);
		return alert;
	}

	/**
	 * Creates a plain dialog from a builder on myContext and replaces its title with the styled
	 * TextView; every other builder starts from here.
	 */
	public AlertDialog createAlertDialog(String title) {
		AlertDialog.Builder dia = new Builder(myContext);
		AlertDialog alert = dia.create();
		TextView txt = getTitleTextView(title);
		alert.setCustomTitle(txt);
		return alert;
	}

	/**
	 * 获取标题样式
	 * 
	 * @param title
	 * @return
	 */
	private TextView getTitleTextView(String title) {
		// The title is 21sp, blue, horizontally centred, with 7dp padding above and below.
		android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		TextView txt = new TextView(myContext);
		txt.setText(title);
		txt.setTextSize(21);
		txt.setTextColor(MyColor.BLUE_0194DD);
		txt.setGravity(Gravity.CENTER_HORIZONTAL);
		txt.setLayoutParams(lp);
		txt.setPadding(0, dip2px(7), 0, dip2px(7));
		return txt;
	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * Toggles a cache row between two states by comparing its icon with icon_set_xsmm: if it
	 * matches, it switches to icon_set_xsmm2 with background style_qlhc_xz, otherwise it switches
	 * back with style_qlhc_wxz.
	 */
	class QlhcOclickListener implements View.OnClickListener {
		private ImageView imgCheck;

		public QlhcOclickListener(ImageView img) {
			imgCheck = img;
		}

		@Override
		public void onClick(View v) {
			try{
			int resId;
			if (QwyUtil
					.isSameImageResource(MyDialog.this.getContext(), imgCheck,
							R.drawable.icon_set_xsmm)) {
				resId = R.drawable.icon_set_xsmm2;
				v.setBackgroundResource(R.drawable.style_qlhc_xz);
			} else {
				resId = R.drawable.icon_set_xsmm;
				v.setBackgroundResource(R.drawable.style_qlhc_wxz);
			}
			imgCheck.setImageResource(resId);
			}catch(Exception e){
				e.getLocalizedMessage();
				Log.e(TAG, e.getMessage(),e);
				MyLog.e(TAG, e.getMessage(),e);
				Log.e("err",e.getMessage());
			}
		}
	}

	/**
	 * Converts dp to pixels with myContext's display density.
	 */
	private int dip2px(double dp) {
		return QwyUtil.dip2px(myContext, dp);
	}

	/**
	 * 对话框-检查升级
	 * 
	 * @param title
	 * @param version
	 * @param updateContents
	 * @param updateSize
	 * @param l
	 * @return
	 */
	public AlertDialog checkUpdate(String title, String version,
			String updateContents, String updateSize,
			android.view.View.OnClickListener l) {
		// Shows either an update offer or a current-version notice, depending on whether
		// updateContents is empty.
		final AlertDialog alert = createAlertDialog(title);
		View li = LayoutInflater.from(myContext).inflate(
				R.layout.setting_version, null);

		TextView txtContent = (TextView) li.findViewById(R.id.jcgx_version);
		txtContent.setText("掌上校园有新版本【" + version + "】是否更新？");

		LinearLayout ly = (LinearLayout) li
				.findViewById(R.id.jcgx_updateItems_linearLayout);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		TextView txtItem;
		if (!QwyUtil.isNullAndEmpty(updateContents)) {
			txtItem = new TextView(myContext);
			txtItem.setText(updateContents);
			txtItem.setTextSize(14);
			txtItem.setLayoutParams(lp);
			txtItem.setPadding(dip2px(5), dip2px(5), dip2px(5), dip2px(5));
			ly.addView(txtItem);
		} else {
			txtContent.setText("掌上校园当前版本为【" + version + "】");
			txtItem = new TextView(myContext);
			txtItem.setText(R.string.soft_update_no);
			txtItem.setTextSize(14);
			txtItem.setLayoutParams(lp);
			txtItem.setPadding(dip2px(5), dip2px(5), dip2px(5), dip2px(5));
			ly.addView(txtItem);
		}

		Button btnSure = (Button) li.findViewById(R.id.jcgx_update);
		btnSure.setOnClickListener(l);

		TextView txtUpdateSize = (TextView) li.findViewById(R.id.jcgx_size);
		// This check is independent of the contents check: with an empty size the size text is
		// cleared and the update button hidden, leaving only cancel, while contents empty but a
		// size given still shows the button.
		if (!QwyUtil.isNullAndEmpty(updateSize)) {
			txtUpdateSize.setText("大小：" + updateSize + "M");
		} else {
			txtUpdateSize.setText("");
			btnSure.setVisibility(View.GONE);
		}

		Button btnCancel = (Button) li.findViewById(R.id.jcgx_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					alert.dismiss();
					alert.cancel();
				}catch(Exception e){
					e.getLocalizedMessage();
					Log.e(TAG, e.getMessage(),e);
					MyLog.e(TAG, e.getMessage(),e);
					Log.e("err",e.getMessage());
				}
			}
		});
		alert.setView(li);
		return alert;
	}
}
