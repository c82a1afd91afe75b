/*
 * Binds SchoolNoticeReceiver rows to views holding only a name and a checkbox, with no child
 * count, and records checkbox changes in the static maps of SchoolNoticeChooseReceiversActivity.
 * The level comes from the first non-empty of class, year and school name, and
 * receiverType#id#level keys both maps: receiversTempMap keeps the checked flag used to restore
 * rows, receiversMap keeps checked keys mapped to ids. Those static maps must be assigned before
 * any row is bound.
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
 * 下拉列表B，显示学校部年级班级详情adapter
 */
public class SchoolNoticeChooseReceiverDetailAdapterB extends BaseAdapter {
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

	public SchoolNoticeChooseReceiverDetailAdapterB(Context context,
			List<SchoolNoticeReceiver> list, String receiverType, int resourceId) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.resourceId = resourceId;
		this.list = list;
		this.receiverType = receiverType;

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
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			Holder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(resourceId, null);
				holder = new Holder();
				holder.receiverName = (TextView) convertView
						.findViewById(R.id.id_receiver_name);
				holder.chk = (CheckBox) convertView
						.findViewById(R.id.id_receiver_checkbox);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final SchoolNoticeReceiver snr = list.get(position);

			final String id = snr.getId();
			// With no name set, this default is shown and level stays empty, so the key ends with
			// "#".
			String receiverName = "高中部";
			String level = "";
			// Class is tested before year and school, so the most specific non-empty name decides
			// the level.
			if (!QwyUtil.isNullAndEmpty(snr.getClassName())) {
				receiverName = snr.getClassName();
				level = LEVEL_CLASS;
			} else if (!QwyUtil.isNullAndEmpty(snr.getYesrName())) {
				receiverName = snr.getYesrName();
				level = LEVEL_GRADE;
			} else if (!QwyUtil.isNullAndEmpty(snr.getSchoolName())) {
				receiverName = snr.getSchoolName();
				level = LEVEL_DIVISION;
			}

			holder.receiverName.setText(receiverName);

			// 获取选择状态
			final String key = receiverType + "#" + snr.getId() + "#" + level;
			// For example, receiverType "T", id "7" and a year row give "T#7#年级"; an absent key
			// reads as null and the box starts unchecked.
			Boolean ischecked = SchoolNoticeChooseReceiversActivity.receiversTempMap
					.get(key);
			if (QwyUtil.isNullAndEmpty(ischecked)) {
				ischecked = false;
			}
			// A recycled view still carries the previous row's listener, which setChecked would
			// otherwise fire under that row's key.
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
								// Only a stored id is removed; the false flag stays in the temp
								// map so the row restores unchecked.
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
			// Exceptions are printed and whatever view exists is returned.
			e.printStackTrace();
			return convertView;
		}

	}

	class Holder {
		public TextView receiverName;
		public CheckBox chk;
	}
}
