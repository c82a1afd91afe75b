/*
 * Displays StuLeaveCount statistics rows, each with a title, a total, an in-approval count and an
 * approved count, and routes taps to detail screens. All three count texts call checkDetail.
 * checkDetail turns a tap code into a status filter and opens QjxsTjClassDetailActivity with the
 * row's date, division, grade and class ids. The separate detail link picks its target by the
 * row's type. Type "0" and "1" rows open QjxsTjDetailActivity, "2" rows open
 * QjxsTjClassDetailActivity, and any other type does nothing. The bundle keys written here, such
 * as "search_date" and "division_id", are the names those activities receive.
 */
package net.syreno.school.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.syreno.leader.R;
import net.syreno.orm.StuLeaveCount;
import net.syreno.school.QjxsTjClassDetailActivity;
import net.syreno.school.QjxsTjDetailActivity;

/**
 * 请假统计列表 相关操作类.
 */
public class QjxsTjAdapter extends BaseAdapter {

    private List<StuLeaveCount> list = new ArrayList<StuLeaveCount>();
    private Context context;
    private LayoutInflater inflater;
    private static final String TAG = "QjxsTjAdapter";

    /**
     * The caller's list is used as given; unlike the approval list, nothing is sorted or
     * deduplicated.
     */
    public QjxsTjAdapter(Context context, List<StuLeaveCount> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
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

    /**
     * Caches the row's text views so findViewById runs only when a row is first inflated.
     */
    class Holder {
        public TextView tvTitle;
        public TextView tvCheckDetail;
        public TextView tvAllSum;
        public TextView tvNotCheckedSum;
        public TextView tvcheckedSum;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            Holder holder = null;
            if (convertView == null) {
                // Inflated with a null parent; the ListView attaches the returned row itself.
                convertView = inflater.inflate(R.layout.index_school_qjxs_tj_item, null);
                holder = new Holder();

                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_partment);
                holder.tvCheckDetail = (TextView) convertView.findViewById(R.id.tv_check_detail);
                holder.tvAllSum = (TextView) convertView.findViewById(R.id.tv_all_sum);
                holder.tvNotCheckedSum = (TextView) convertView.findViewById(R.id.tv_notchecked_sum);
                holder.tvcheckedSum = (TextView) convertView.findViewById(R.id.tv_checked_sum);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Final so the click handlers created below capture this row's record; because
            // handlers are rebound on every call, a recycled row's taps follow its new record.
            final StuLeaveCount item = list.get(position);
            holder.tvTitle.setText(item.getTitle());
            holder.tvAllSum.setText("请假人次 " + item.getAllSum());
            // Each count passes a tap code to checkDetail: "0" for the total, "1" for in-approval,
            // "2" for approved.
            holder.tvAllSum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkDetail(item, "0");
                }
            });
            holder.tvNotCheckedSum.setText("审批中 " + item.getNotCheckedSum());
            holder.tvNotCheckedSum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkDetail(item, "1");
                }
            });
            holder.tvcheckedSum.setText("已审批 " + item.getCheckedSum());
            holder.tvcheckedSum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkDetail(item, "2");
                }
            });
            holder.tvCheckDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String type = item.getType(); //0部门，1年级，2班级
                    // Type "0" rows send only date, division and title; type "1" rows add
                    // grade_id, under the same "department_name" title key.
                    if ("0".equals(type)) {
                        Intent intent = new Intent(context, QjxsTjDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("search_date", item.getSearchDate());
                        bundle.putString("division_id", item.getDivisionId());
                        bundle.putString("department_name", item.getTitle());
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    } else if ("1".equals(type)) {
                        Intent intent = new Intent(context, QjxsTjDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("search_date", item.getSearchDate());
                        bundle.putString("division_id", item.getDivisionId());
                        bundle.putString("grade_id", item.getGradeId());
                        bundle.putString("department_name", item.getTitle());
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    } else if ("2".equals(type)) {
                        // Type "2" rows go to the class screen and send the title under
                        // "class_name" instead of "department_name".
                        Intent intent = new Intent(context, QjxsTjClassDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("search_date", item.getSearchDate());
                        bundle.putString("division_id", item.getDivisionId());
                        bundle.putString("grade_id", item.getGradeId());
                        bundle.putString("class_id", item.getClassId());
                        bundle.putString("class_name", item.getTitle());
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }

                }
            });
            return convertView;
        } catch (Exception e) {
            // On an exception the row is returned as it stood, possibly still showing values and
            // listeners from its previous position.
            Log.e(TAG, "getView----出错", e);
            return convertView;
        }
    }

    //详情跳转到班级，传过去的是如果没选择，这传递null参数，如果选择了，则传递相应的值。
    private void checkDetail(StuLeaveCount item, String status) {
        // Example: tapping the total passes "0", which becomes null, so the bundle carries a null
        // "status"; tapping in-approval passes "1", which becomes "spz". Any other code would pass
        // through unchanged, though the callers here use only these three.
        if ("0".equals(status)) {
            status = null;
        } else if ("1".equals(status)) {
            status = "spz";
        } else if ("2".equals(status)) {
            status = "ysp";
        }

        // Unlike the detail link, this always opens the class detail screen, whatever the row's
        // type, and sends every id the item holds.
        Intent intent = new Intent(context, QjxsTjClassDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("search_date", item.getSearchDate());
        bundle.putString("division_id", item.getDivisionId());
        bundle.putString("grade_id", item.getGradeId());
        bundle.putString("class_id", item.getClassId());
        bundle.putString("class_name", item.getTitle());
        bundle.putString("status", status);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

}
