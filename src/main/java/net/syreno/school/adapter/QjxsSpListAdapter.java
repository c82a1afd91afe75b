/*
 * Shows StuLeave leave requests with a student photo, name, add time, cause and duration in days,
 * ordered by add time with the newest first. The constructor sorts the caller's list in place.
 * dataSetChanged first removes records with a duplicate id, keeping the one with the later update
 * time, then re-sorts and invalidates the ListView. dataSetChanged(status) first drops every
 * record whose status differs from the argument, then runs that same dedupe-and-sort pass. All of
 * these changes are made to the list object the caller passed in and still holds.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syreno.dataManager.QjxsDataManager;
import net.syreno.leader.R;
import net.syreno.orm.StuLeave;
import net.syreno.util.QwyUtil;
import net.syreno.util.ShowImage;

/**
 * 审批列表 相关操作类.
 */
public class QjxsSpListAdapter extends BaseAdapter {
    private List<StuLeave> list = new ArrayList<StuLeave>();
    private Context context;
    private LayoutInflater inflater;
    private static final String TAG = "QjxsSpListAdapter";

    public QjxsSpListAdapter(Context context, List<StuLeave> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        //List根据时间排序。
        Collections.sort(this.list, new MyComparator());
    }

    /* 当ListView 数据发生变化时,调用此方法来更新ListView. */
    public void dataSetChanged() {
        this.removeSameStuLeave(this.list);
        //按添加时间倒序排序
        Collections.sort(this.list, new MyComparator());

        // Invalidated rather than changed, so the ListView discards its current state and rebuilds
        // from the deduplicated, re-sorted list.
        notifyDataSetInvalidated();
    }

    public void dataSetChanged(String status) {
        try {
            // Removals are collected first and applied after the loop, because removing from the
            // list inside its own for-each loop would throw ConcurrentModificationException.
            List<StuLeave> removeList = new ArrayList<StuLeave>();
            // A null or empty status, or an empty list, skips filtering, but the list is still
            // deduplicated and re-sorted below.
            if (QwyUtil.isNullAndEmpty(this.list) || QwyUtil.isNullString(status)) {
            } else {
                for (StuLeave stuLeave : this.list) {
                    // Keeps exact matches only: given status s, a record whose status is null or
                    // anything other than s is removed.
                    if (!status.equals(stuLeave.getStatus())) {
                        removeList.add(stuLeave);
                    }
                }
                if (QwyUtil.isNullAndEmpty(removeList)) {
                } else {
                    for (StuLeave stuLeave : removeList) {
                        this.list.remove(stuLeave);
                    }
                }
            }
            // Inside the try, so an exception while filtering also skips the dedupe, re-sort and
            // refresh.
            this.dataSetChanged();
        } catch (Exception e) {
            Log.e(TAG, "removeSameStuLeave----异常", e);
        }
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    class Holder {
        public ImageView ivStu;
        public TextView tvStuName;
        public TextView tvQjTime;
        public TextView tvCause;
        public TextView tvDuration;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            Holder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.index_school_qjxs_listview_item, null);
                holder = new Holder();

                holder.ivStu = (ImageView) convertView.findViewById(R.id.img_stu);
                holder.tvStuName = (TextView) convertView.findViewById(R.id.tv_stu_name);
                holder.tvQjTime = (TextView) convertView.findViewById(R.id.tv_qj_time);
                holder.tvCause = (TextView) convertView.findViewById(R.id.tv_qj_cause);
                holder.tvDuration = (TextView) convertView.findViewById(R.id.tv_qj_duration);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            StuLeave stuLeave = list.get(position);
            //显示图片
            ShowImage.showServerPicByGlide(context, holder.ivStu, "stu", stuLeave.getStuNo(), "1");
            holder.tvStuName.setText(stuLeave.getName());
            holder.tvQjTime.setText(QwyUtil.fmDate.format(stuLeave.getAddTime()));
            holder.tvCause.setText("原因：" + stuLeave.getCause());

            holder.tvDuration.setText("时长：" + QjxsDataManager.getStuleaveDuration(stuLeave) + "天");

            return convertView;
        } catch (Exception e) {
            Log.e(TAG, "getView----出错", e);
            return convertView;
        }
    }

    //当ListView加载更多，如果有重复。也就是对象的主键ID相同，只需保留最新的。
    private void removeSameStuLeave(List<StuLeave> list) {
        try {
            List<StuLeave> removeList = new ArrayList<StuLeave>();
            if (QwyUtil.isNullAndEmpty(list)) {
            } else {
                // For each id seen so far, holds the record currently being kept.
                Map<String, StuLeave> map = new HashMap<String, StuLeave>();
                StuLeave oldStu;
                for (int i = 0; i < list.size(); i++) {
                    StuLeave stu = list.get(i);
                    oldStu = map.get(stu.getId());
                    if (QwyUtil.isNullAndEmpty(oldStu)) { //如果旧的不存在，则将新的放进去
                        map.put(stu.getId(), stu);
                    } else { //当旧的存在的时候，需要进行比较了
                        // A null update time on either duplicate throws here; the catch logs it
                        // before any removal, so the list is left unchanged.
                        Date uNew = stu.getUpDateTime();
                        Date uOld = oldStu.getUpDateTime();
                        // With >=, a tie goes to the later element. Example: [A(id 7, 10:00), B(id
                        // 7, 11:00)] removes A, and equal times would also remove A. With [A(id 7,
                        // 11:00), B(id 7, 10:00)], B is removed.
                        if (uNew.getTime() >= uOld.getTime()) { //如果新的修改时间大于旧的，则移除旧的，保留新的
                            removeList.add(oldStu);
                            map.put(stu.getId(), stu);
                        } else { //如果新的修改时间小于旧的，则移除新的，保留旧的
                            removeList.add(stu); //移除新的
                        }
                    }
                }
                if (QwyUtil.isNullAndEmpty(removeList)) {
                } else {
                    for (StuLeave stuLeave : removeList) {
                        // List.remove(Object) removes the first element equal to the given one.
                        list.remove(stuLeave);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "removeSameStuLeave----异常", e);
        }
    }

    /*Java 实现ArrayList 排序*/
    class MyComparator implements Comparator<StuLeave> {
        /**
         * Descending by add time; for example 11:00 sorts before 9:00. Equal times return 0, so
         * Collections.sort keeps their existing order. Records without an add time sort last.
         */
        public int compare(StuLeave lhs, StuLeave rhs) {
            int flag = 0;
            try {
                Date d1 = lhs.getAddTime();
                Date d2 = rhs.getAddTime();
                if (d1 == null || d2 == null) {
                    flag = d1 == d2 ? 0 : (d1 == null ? 1 : -1);
                } else if (d1.getTime() > d2.getTime()) { //按时间倒序排序。
                    flag = -1;
                } else if (d1.getTime() == d2.getTime()) {
                    flag = 0;
                } else {
                    flag = 1;
                }
            } catch (Exception e) {
                // Any exception leaves flag at 0, so that pair is treated as equal.
                Log.e(TAG, "MyComparator----出错", e);
            }
            return flag;
        }
    }
}
