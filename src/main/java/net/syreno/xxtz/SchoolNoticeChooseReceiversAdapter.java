package net.syreno.xxtz;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.syreno.common.MyData;
import net.syreno.leader.R;
import net.syreno.orm.SchoolCode;
import net.syreno.sqlite.IndexSQLiteServer;

/**
 * 发送对象：所有人/所有老师/所有家长/所有学生可见，或专发给特别家长\老师。
 * "所有X可见" 选中的是每个学部的X（键 "X#学部id#学部"，与定制发送的键相同），"所有人可见" 为三类都选；
 * "专发给特别家长\老师" 打开定制发送，显示为选中表示还有不属于整类的选择，取消则去掉这些选择。
 * 选择写入 SchoolNoticeChooseReceiversActivity 的 receiversMap / receiversTempMap。
 */
public class SchoolNoticeChooseReceiversAdapter extends BaseAdapter {
	private static final String[] TYPES = { "老师", "家长", "学生" };
	private static final String LEVEL_DIVISION = "学部";

	private Context context;
	private List<String> list;
	private LayoutInflater inflater;
	private int resourceId;
	private List<String> divisionIds;

	public SchoolNoticeChooseReceiversAdapter(Context context, List<String> list, int resourceId) {
		this.context = context;
		this.list = list;
		this.resourceId = resourceId;
		this.inflater = LayoutInflater.from(context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(resourceId, null);
			holder = new Holder();
			holder.receiverName = (TextView) convertView.findViewById(R.id.id_receiver_name);
			holder.chk = (CheckBox) convertView.findViewById(R.id.id_receiver_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final String name = list.get(position);
		holder.receiverName.setText(name);
		// 先去掉旧的监听，复用的行设置选中状态时才不会改到上一行的选择
		holder.chk.setOnCheckedChangeListener(null);
		holder.chk.setChecked(typesOf(name) == null ? hasCustom() : isAllChosen(typesOf(name)));
		holder.chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String[] types = typesOf(name);
				if (types != null) {
					for (String type : types) {
						for (String divisionId : divisionIds()) {
							choose(type + "#" + divisionId + "#" + LEVEL_DIVISION, divisionId, isChecked);
						}
					}
				} else if (isChecked) {
					context.startActivity(new Intent(context, SchoolNoticeChooseReceiverDetailActivity.class));
				} else {
					for (String key : customKeys()) {
						choose(key, null, false);
					}
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/** "所有X可见" 的接收人类型（"所有人可见" 为三类）；其他行为null */
	private String[] typesOf(String name) {
		if (!name.startsWith("所有")) {
			return null;
		}
		List<String> types = new ArrayList<String>();
		for (String type : TYPES) {
			if (name.contains(type)) {
				types.add(type);
			}
		}
		return types.isEmpty() ? TYPES : types.toArray(new String[types.size()]);
	}

	private void choose(String key, String id, boolean checked) {
		SchoolNoticeChooseReceiversActivity.receiversTempMap.put(key, checked);
		if (checked) {
			SchoolNoticeChooseReceiversActivity.receiversMap.put(key, id);
		} else {
			SchoolNoticeChooseReceiversActivity.receiversMap.remove(key);
		}
	}

	private boolean isAllChosen(String[] types) {
		if (divisionIds().isEmpty()) {
			return false;
		}
		for (String type : types) {
			for (String divisionId : divisionIds()) {
				if (!SchoolNoticeChooseReceiversActivity.receiversMap.containsKey(type + "#" + divisionId + "#" + LEVEL_DIVISION)) {
					return false;
				}
			}
		}
		return true;
	}

	private boolean hasCustom() {
		return !customKeys().isEmpty();
	}

	/** 不属于某个整类（所有X可见）的选择 */
	private List<String> customKeys() {
		List<String> keys = new ArrayList<String>();
		for (String key : SchoolNoticeChooseReceiversActivity.receiversMap.keySet()) {
			String type = key.split("#")[0];
			if (!key.endsWith("#" + LEVEL_DIVISION) || !isAllChosen(new String[] { type })) {
				keys.add(key);
			}
		}
		return keys;
	}

	/** 本校的学部（本地数据库） */
	private List<String> divisionIds() {
		if (divisionIds == null) {
			divisionIds = new ArrayList<String>();
			IndexSQLiteServer server = new IndexSQLiteServer(context);
			server.openDataBase();
			List<SchoolCode> divisions = server.getSchoolCodeList(MyData.SCHOOL_CODE);
			server.closeDataBase();
			if (divisions != null) {
				for (SchoolCode s : divisions) {
					divisionIds.add(s.getId());
				}
			}
		}
		return divisionIds;
	}

	class Holder {
		public TextView receiverName;
		public CheckBox chk;
	}
}
