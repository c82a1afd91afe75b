/*
 * Binds a list of SchoolNoticeReceiver rows to item views showing a name, a child count and a
 * checkbox, and mirrors each checkbox change into two static maps on
 * SchoolNoticeChooseReceiversActivity. getView takes each row's level from the first non-empty of
 * class, year and school name, and builds the key receiverType#id#level shared by both maps.
 * receiversTempMap keeps the checked flag used to restore rows, while receiversMap keeps only
 * checked keys mapped to the receiver id. Both maps must be assigned, as that activity's onCreate
 * does, before rows are bound.
 */
package net.syreno.xxtz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

import net.syreno.common.MyToast;
import net.syreno.leader.R;
import net.syreno.orm.SchoolNoticeReceiver;
import net.syreno.util.QwyUtil;

/**
 * 下拉列表A，显示学校部年级班级详情adapter
 */
public class SchoolNoticeChooseReceiverDetailAdapterA extends BaseAdapter {
	private Context context;
	private List<SchoolNoticeReceiver> list;
	private LayoutInflater inflater;
	private int resourceId;
	private String receiverType;

	// 学部
	private final String LEVEL_DIVISION = "学部";
	// 年级
	private final String LEVEL_GRADE = "年级";
	// 班级
	private final String LEVEL_CLASS = "班级";

	public SchoolNoticeChooseReceiverDetailAdapterA(Context context,
			List<SchoolNoticeReceiver> list, String receiverType, int resourceId) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.resourceId = resourceId;
		this.receiverType = receiverType;
		this.list = list;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			Holder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(resourceId, null);
				holder = new Holder();
				holder.receiverName = (TextView) convertView
						.findViewById(R.id.id_receiver_name);
				holder.receiverNum = (TextView) convertView
						.findViewById(R.id.id_receiver_num);
				holder.chk = (CheckBox) convertView
						.findViewById(R.id.id_receiver_checkbox);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final SchoolNoticeReceiver snr = list.get(position);

			final String id = snr.getId();
			// If none of the three names is set, the row shows this default and level stays empty,
			// so its key ends with "#".
			String receiverName = "高中部";
			String level = "";
			// Tested in the order class, year, school, so a row with a class name counts as a
			// class even if its other names are filled too.
			if (!QwyUtil.isNullAndEmpty(snr.getClassName())) {
				holder.receiverNum.setText(snr.getSonNum());
				receiverName = snr.getClassName();
				level = LEVEL_CLASS;
			} else if (!QwyUtil.isNullAndEmpty(snr.getYesrName())) {
				holder.receiverNum.setText(snr.getSonNum() + "个班级");
				receiverName = snr.getYesrName();
				level = LEVEL_GRADE;
			} else if (!QwyUtil.isNullAndEmpty(snr.getSchoolName())) {
				holder.receiverNum.setText(snr.getSonNum() + "个年级");
				receiverName = snr.getSchoolName();
				level = LEVEL_DIVISION;
			}

			holder.receiverName.setText(receiverName);

			// 获取选择状态
			final String key = receiverType + "#" + id + "#" + level;
			// Example: receiverType "T", id "7" and a class row give key "T#7#班级"; a key not yet
			// in the map reads as null and shows unchecked.
			Boolean ischecked = SchoolNoticeChooseReceiversActivity.receiversTempMap
					.get(key);
			if (QwyUtil.isNullAndEmpty(ischecked)) {
				ischecked = false;
			}
			// Drops the listener left by the previous row on a recycled view; otherwise setChecked
			// would fire it and write this row's state under the old row's key.
			holder.chk.setOnCheckedChangeListener(null);
			holder.chk.setChecked(ischecked);

			holder.chk
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean isChecked) {
							// 把选择状态放到临时map
							SchoolNoticeChooseReceiversActivity.receiversTempMap
									.put(key, isChecked);

							if (isChecked) {
								SchoolNoticeChooseReceiversActivity.receiversMap
										.put(key, id);
							} else {
								// Removes the id only when one is stored; the temp map still keeps
								// a false entry so the box stays unchecked after scrolling.
								if (!QwyUtil
										.isNullAndEmpty(SchoolNoticeChooseReceiversActivity.receiversMap
												.get(key))) {
									SchoolNoticeChooseReceiversActivity.receiversMap
											.remove(key);
								}

							}
							MyToast.showMyToast(context, isChecked + "");
						}
					});
			return convertView;
		} catch (Exception e) {
			// Any exception is printed and the view is returned as far as it was built.
			e.printStackTrace();
			return convertView;
		}

	}

	class Holder {
		public TextView receiverName;
		public TextView receiverNum;
		public CheckBox chk;
	}
}
