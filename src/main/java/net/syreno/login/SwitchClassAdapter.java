/*
 * Builds one list row per Teachersubject, showing the teacher name, the grade joined to the class,
 * and the subject. getView inflates R.layout.choose_class only when no view is recycled, and keeps
 * the looked-up widgets in a Holder stored as the view's tag so reused rows skip findViewById. Any
 * exception while binding is logged, and the view is returned as far as it was filled.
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

import net.syreno.leader.R;
import net.syreno.orm.Teacher;
import net.syreno.orm.Teachersubject;
import net.syreno.util.QwyUtil;

public class SwitchClassAdapter extends BaseAdapter {
	Context context;
	List<Teachersubject> list;
	private LayoutInflater inflater ;
	public SwitchClassAdapter(Context context,List<Teachersubject> list)
	{
		this.context=context;
		this.list=list;		
		this.inflater=LayoutInflater.from(context);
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
		// The row position doubles as the id, so ids follow list order rather than any field of
		// the item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)  {
		try{		
			Holder holder;
			if (convertView == null){
				holder = new Holder();					
				convertView = inflater.inflate(R.layout.choose_class,	null);
				holder.teacherName = (TextView) convertView.findViewById(R.id.choose_class_name);
				holder.className = (TextView) convertView.findViewById(R.id.choose_class_class);
				holder.subjectName = (TextView) convertView.findViewById(R.id.choose_class_subjectname);
				holder.itembtn=(RadioButton)convertView.findViewById(R.id.choose_class_radio);				
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			// The icon is looked up on every call instead of through the holder, and it always
			// gets the same R.drawable.icon_mrtx bitmap.
			ImageView img = (ImageView) convertView.findViewById(R.id.choose_class_img);
			Teachersubject teachersubject=list.get(position);		
			img.setImageBitmap(QwyUtil.readBitMap(context, R.drawable.icon_mrtx));
			
			// The name comes from the Teacher singleton, not from the row item, so every row shows
			// the same teacher name.
			holder.teacherName.setText(QwyUtil.objectToString(Teacher.getInstance().getName()));
			// Grade and class are joined with no separator; grade "A" and class "2" give "A2".
			holder.className.setText(QwyUtil.objectToString(teachersubject.getGradeName())+QwyUtil.objectToString(teachersubject.getClassName()));
			holder.subjectName.setText(QwyUtil.objectToString(teachersubject.getSubjectName()));
			// Type "1" replaces the subject text just set with 班主任.
			if("1".equals(teachersubject.getType())){
				holder.subjectName.setText("班主任");
			}
		}catch(Exception e){
			Log.e("SwitchClassAdapter", "getView----出错", e);
		}
		return convertView;
	}
	protected class Holder {
		TextView teacherName;
		TextView className;
		TextView subjectName;
		RadioButton itembtn;
		ImageView img;
	}
}
