/*
 * Shows the approval steps of a leave request as rows, each with the approver's photo, name, time,
 * note and a coloured verdict. Rows are ordered by each StuLeaveaprove's level, lowest first, but
 * only once notifyDataSetChanged is called: that override sorts the shared list in place through
 * MyComparator before refreshing, while the constructor keeps the given order. Views are recycled
 * through a Holder stored in the view's tag.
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
import java.util.List;

import net.syreno.leader.R;
import net.syreno.orm.StuLeaveaprove;
import net.syreno.util.QwyUtil;
import net.syreno.util.ShowImage;

public class QjxsApprovalAdapter extends BaseAdapter {

    private final static String TAG = "QjxsApprovalAdapter";
    private Context context;
    private LayoutInflater inflater;
    class Holder {
        public ImageView ivTea;
        public TextView tvTeaName;
        public TextView tvTeaAdviceTime;
        public TextView tvTeaAdvice;
        public TextView tvSpStatus;
    }
    /**
     * The constructor stores the caller's list itself, so the sort in notifyDataSetChanged
     * reorders the caller's list as well.
     */
    private List<StuLeaveaprove> list = new ArrayList<StuLeaveaprove>();

    public QjxsApprovalAdapter(Context context, List<StuLeaveaprove> data) {
        this.context = context;
        this.list = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void notifyDataSetChanged() {
        // Sorting comes first so the refresh that super triggers reads the sorted order.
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
     * On any exception the error is logged and whatever convertView holds at that point is
     * returned.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
        Holder holder;
        if (convertView == null) {
            //根据自定义的Item布局加载布局
            convertView = inflater.inflate(R.layout.index_school_qjxs_approval_detail_item, null);
            holder = new Holder();
            //头像
            holder.ivTea = (ImageView)convertView.findViewById(R.id.iv_tea_img);
            //姓名
            holder.tvTeaName = (TextView)convertView.findViewById(R.id.tv_tea_name);
            //时间
            holder.tvTeaAdviceTime = (TextView)convertView.findViewById(R.id.tv_tea_advice_time);
            //意见
            holder.tvTeaAdvice = (TextView)convertView.findViewById(R.id.tv_tea_advice);
            //状态
            holder.tvSpStatus = (TextView)convertView.findViewById(R.id.tv_sp_status);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        StuLeaveaprove stuLeaveaprove = list.get(position);
        //填充数据
        if(!QwyUtil.isNullString(stuLeaveaprove.getStuleaveId())
                && !QwyUtil.isNullAndEmpty(stuLeaveaprove.getUserid())) {
            ShowImage.showServerPicByGlide(context, holder.ivTea, "tel", stuLeaveaprove.getUserid(), "1");
        } else {
            ShowImage.displayByGlide(context, holder.ivTea, "111");
        }
        //姓名
        holder.tvTeaName.setText(stuLeaveaprove.getUsername());
        // An empty inserttime leaves the row reading 时间： with nothing after it.
        String insertTime = "";
        if(!QwyUtil.isNullAndEmpty(stuLeaveaprove.getInserttime())) {
            insertTime = QwyUtil.fmDateTime.format(stuLeaveaprove.getInserttime());
        }
        holder.tvTeaAdviceTime.setText("时间：" + insertTime);
        // Without a note the row reads 意见：未给予意见.
        if(!QwyUtil.isNullString(stuLeaveaprove.getNote())) {
            holder.tvTeaAdvice.setText("意见：" + stuLeaveaprove.getNote());
        } else {
            holder.tvTeaAdvice.setText("意见：未给予意见");
        }
        // Colour and text are reset first because the view may be recycled from another row; an
        // isAgree other than 0, 1 or 2 therefore shows an empty, gray status.
        holder.tvSpStatus.setTextColor(context.getResources().getColor(R.color.gray_b3));
        holder.tvSpStatus.setText("");
        if("0".equals(stuLeaveaprove.getIsAgree())) {
            holder.tvSpStatus.setText("未审批");
        } else if("1".equals(stuLeaveaprove.getIsAgree())) {
            holder.tvSpStatus.setTextColor(context.getResources().getColor(R.color.qjxs_agree_color));
            holder.tvSpStatus.setText("已同意");
        } else if("2".equals(stuLeaveaprove.getIsAgree())) {
            holder.tvSpStatus.setTextColor(context.getResources().getColor(R.color.qjxs_disagree_color));
            holder.tvSpStatus.setText("已拒绝");
        }
        return convertView;
        } catch (Exception e) {
            Log.e(TAG, "getView----出错", e);
        }
        return convertView;
    }

    /**
     * Orders by ascending level, so level 1 sorts before level 2. If reading a level throws, the
     * error is logged and the pair counts as equal.
     */
    class MyComparator implements Comparator<StuLeaveaprove> {
        public int compare(StuLeaveaprove ob1, StuLeaveaprove ob2) {
            int flag = 0;
            try {
                int level1 = ob1.getLevel();
                int level2 = ob2.getLevel();
                if (level1 > level2) {
                    flag = 1;
                } else if (level1 == level2) {
                    flag = 0;
                } else {
                    flag = -1;
                }
            } catch (Exception e) {
                Log.e(TAG, "MyComparator----出错", e);
            }
            return flag;
        }
    }

}
