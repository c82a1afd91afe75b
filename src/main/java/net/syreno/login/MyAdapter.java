/*
 * Feeds the account-picker list: each row maps one entry's "stuName", "schoolName" and "url" to
 * text views and shows a cached avatar or a default image. A Holder stored in each view's tag
 * keeps the text views and radio button found once per inflated row, so recycled rows skip the
 * lookups. count and all are only logged.
 */
package net.syreno.login;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import net.syreno.leader.R;
import net.syreno.util.QwyUtil;
import net.syreno.util.ShowImage;

/**
 * 选择账号自定义适配器
 */
public class MyAdapter extends BaseAdapter {
	private static final String TAG = "MyAdapter";
	Context context;
	List<Map<String, Object>> list;
	private LayoutInflater inflater;
	int count = 0;
	int all = 0;

	public MyAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id; entries carry no id of their own.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder = null;
		try {
			// Counts every getView call; count counts only rows with an image. Neither is ever
			// reset.
			all++;
			if (view == null) {
				holder = new Holder();
				view = inflater.inflate(R.layout.login_choose_user, null);
				holder.name = (TextView) view.findViewById(R.id.login_choose_name); // 名称
				holder.itembtn = (RadioButton) view.findViewById(R.id.login_choose_radio); // 单选
				holder.schoolName = (TextView) view.findViewById(R.id.login_choose_schoolname); // 学校名称
				holder.schoolIP = (TextView) view.findViewById(R.id.login_choose_schoolip); // 学校IP
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			// Looked up on every call, for new and recycled rows alike.
			ImageView img = (ImageView) view.findViewById(R.id.login_choose_img);
			Map<String, Object> map = list.get(position);

			// 图片
			Object obj = map.get("stuImg");
			if (!QwyUtil.isNullAndEmpty(obj)) {
				count++;
				Log.i(TAG, "选择账号时__学号: " + QwyUtil.objectToString(map.get("stuNo")));

				String imgSrc = obj.toString();
				// The key runs from the last "/" up to, but not including, the last ".":
				// "x/p/abc.jpg" gives "/abc", slash kept. If no "." follows the last "/",
				// substring throws and the catch below handles it.
				ShowImage.showLocalHeadImg(context, img, imgSrc.substring(imgSrc.lastIndexOf("/"), imgSrc.lastIndexOf(".")));
				Log.i(TAG, "count---------" + count);
			} else {
				// A null or empty "stuImg" shows the default avatar instead.
				img.setImageBitmap(QwyUtil.readBitMap(context, R.drawable.icon_mrtx));
			}
			Log.i(TAG, "all------" + all);
			// 姓名
			holder.name.setText(QwyUtil.objectToString(map.get("stuName")));
			// 学校名称
			holder.schoolName.setText(QwyUtil.objectToString(map.get("schoolName")));
			// 连接地址
			holder.schoolIP.setText(QwyUtil.objectToString(map.get("url")));
		} catch (Exception e) {
			Log.e(TAG, "getView----出错", e);
			// On any error this row returns the view as far as it was filled, or an empty view.
			if (view == null) {
				view = new View(context);
			}
		}
		return view;
	}

	protected class Holder {
		TextView name;
		RadioButton itembtn;
		TextView schoolName;
		TextView schoolIP;
		ImageView img;
	}
}
