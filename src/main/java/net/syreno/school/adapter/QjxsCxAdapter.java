/*
 * Lists StuLeave leave requests, each row with the student's photo and name, an optional date, the
 * duration, the cause and a status label. The constructor and notifyDataSetChanged both sort the
 * caller's list in place with MyComparator, so rows are newest first after construction and after
 * each refresh. getView gets the duration from QjxsDataManager and the status label from the
 * status code, then a recorded xjOperator overrides that label. Views are recycled through a
 * Holder stored in the view's tag.
 */
package net.syreno.school.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.syreno.dataManager.QjxsDataManager;
import net.syreno.leader.R;
import net.syreno.orm.StuLeave;
import net.syreno.util.QwyUtil;
import net.syreno.util.ShowImage;

public class QjxsCxAdapter extends BaseAdapter {

    private final static String TAG = "QjxsCxAdapter";
    private Context context;
    /**
     * Fixed for the adapter's lifetime; when false, the date line is hidden on every row.
     */
    private boolean ifShowAddTime;
    private LayoutInflater inflater;
    class Holder {
        public ImageView ivStu;
        public TextView tvStuName;
        public TextView tvQjTime;
        public TextView tvQjDuration;
        public TextView tvCause;
        public TextView tvSpStatus;
    }
    /**
     * The constructor replaces this with the caller's list, so both sorts reorder the caller's
     * list too.
     */
    private List<StuLeave> list = new ArrayList<StuLeave>();

    public QjxsCxAdapter(Context context, List<StuLeave> data, boolean ifShowAddTime) {
        this.context = context;
        this.list = data;
        this.ifShowAddTime = ifShowAddTime;
        inflater = LayoutInflater.from(context);
        // Sorting here makes the first draw newest first without waiting for a refresh.
        Collections.sort(list, new MyComparator());
    }

    @Override
    public void notifyDataSetChanged() {
        Collections.sort(list, new MyComparator());
        super.notifyDataSetChanged();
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

    /**
     * On any exception the error is logged and the current convertView, or a new empty View if
     * there is none, is returned.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
        Holder holder;
        if (convertView == null) {
            //根据自定义的Item布局加载布局
            convertView = inflater.inflate(R.layout.index_school_qjxs_class_detail_item, null);
            holder = new Holder();
            //头像
            holder.ivStu = (ImageView)convertView.findViewById(R.id.iv_stu_img);
            //姓名
            holder.tvStuName = (TextView)convertView.findViewById(R.id.tv_stu_name);
            //日期
            holder.tvQjTime = (TextView)convertView.findViewById(R.id.tv_qj_time);
            //时长
            holder.tvQjDuration = (TextView)convertView.findViewById(R.id.tv_qj_duration);
            //原因
            holder.tvCause = (TextView)convertView.findViewById(R.id.tv_qj_cause);
            //状态
            holder.tvSpStatus = (TextView)convertView.findViewById(R.id.tv_sp_status);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        StuLeave stuLeave = list.get(position);
        //填充数据
        ShowImage.showServerPicByGlide(context, holder.ivStu, "stu", stuLeave.getStuNo(), "1");
        //姓名
        holder.tvStuName.setText(stuLeave.getName());
        //显示请假日期
        holder.tvQjTime.setText("日期：" + QwyUtil.fmDate.format(stuLeave.getAddTime()));
        // Visibility is set on every bind because a recycled row keeps the state of its previous
        // item.
        if(ifShowAddTime) {
            holder.tvQjTime.setVisibility(View.VISIBLE);
        } else {
            holder.tvQjTime.setVisibility(View.GONE);
        }
        // The duration from QjxsDataManager.getStuleaveDuration is shown followed by 天.
        holder.tvQjDuration.setText("时长：" + QjxsDataManager.getStuleaveDuration(stuLeave) + "天");
        //显示请假原因
        holder.tvCause.setText("原因：" + stuLeave.getCause());

        // Each bind starts gray. Codes 3, 4 and 5 show 已同意 in the agree colour; -1 shows 已拒绝, and
        // 6 or 7 show 已失效, both in the disagree colour; 0 shows 审批中 in gray.
        holder.tvSpStatus.setTextColor(context.getResources().getColor(R.color.gray_b3));
        if("0".equals(stuLeave.getStatus())) {
            holder.tvSpStatus.setText("审批中");
        } else if("3".equals(stuLeave.getStatus())
                || "4".equals(stuLeave.getStatus())
                || "5".equals(stuLeave.getStatus())) {
            holder.tvSpStatus.setTextColor(context.getResources().getColor(R.color.qjxs_agree_color));
            holder.tvSpStatus.setText("已同意");
        } else if("-1".equals(stuLeave.getStatus())
                || "6".equals(stuLeave.getStatus())
                || "7".equals(stuLeave.getStatus())) {
            holder.tvSpStatus.setTextColor(context.getResources().getColor(R.color.qjxs_disagree_color));
            if("-1".equals(stuLeave.getStatus())) {
                holder.tvSpStatus.setText("已拒绝");
            } else {
                holder.tvSpStatus.setText("已失效");
            }
        }

        // A non-empty xjOperator overrides whatever the status code chose, so a request with
        // status 3 and an operator shows 已取消 in the disagree colour.
        if(!QwyUtil.isNullAndEmpty(stuLeave.getXjOperator())) {
            holder.tvSpStatus.setTextColor(context.getResources().getColor(R.color.qjxs_disagree_color));
            holder.tvSpStatus.setText("已取消");
        }
        return convertView;
        } catch (Exception e) {
            Log.e(TAG, "getView----出错", e);
        }
        return convertView != null ? convertView : new View(context);
    }

    /**
     * Newest first: a later addTime sorts earlier. Records without an addTime sort last; any
     * other exception is only logged and the pair counts as equal.
     */
    class MyComparator implements Comparator<StuLeave> {
        public int compare(StuLeave ob1, StuLeave ob2) {
            int flag = 0;
            try {
                Date date1 = ob1.getAddTime();
                Date date2 = ob2.getAddTime();
                if (date1 == null || date2 == null) {
                    // Two null dates are equal because both references are null; if only date1 is
                    // null the result is 1, which places ob1 after ob2.
                    flag = date1 == date2 ? 0 : (date1 == null ? 1 : -1);
                } else if (date1.getTime() > date2.getTime()) {
                    flag = -1;
                } else if (date1.getTime() == date2.getTime()) {
                    flag = 0;
                } else {
                    flag = 1;
                }
            } catch (Exception e) {
                Log.e(TAG, "MyComparator----出错", e);
            }
            return flag;
        }
    }

}
