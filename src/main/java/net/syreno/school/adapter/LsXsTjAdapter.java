/*
 * Binds a list of LsStatisticalparameter records to the rows of a statistics list and turns taps
 * on a row into navigation. A row shows a date header only where the date changes from the row
 * above, then the record name and six count cells. A tap on a count cell goes through the static
 * jqxtTjDetail, which maps the cell's label to a status code and opens LsXsTjClassDetailActivity.
 * A tap on the detail text goes through the instance jqxtTjDetail instead, which picks the target
 * screen by whether the record has a room id, a class id, or neither. Row views are recycled
 * through a Holder kept in the view's tag, so each bind sets visibility, text and listeners again.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.syreno.common.MyToast;
import net.syreno.leader.R;
import net.syreno.orm.LsStatisticalparameter;
import net.syreno.school.LsXsTjActivity;
import net.syreno.school.LsXsTjClassDetailActivity;
import net.syreno.util.QwyUtil;

public class LsXsTjAdapter extends BaseAdapter {

    private final static String TAG = "LsXsTjAdapter";
    /**
     * Used to inflate rows, to start activities from the click handlers and to build the empty
     * fallback view.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated; the
     * LinearLayout fields are the tap targets that wrap each count.
     */
    class Holder {
        public TextView nameTextView;	//名称
        public TextView jqxtTjDetail;	//详情
        public TextView lsxsTimeTextView;	//时间
        public TextView jqxsYjqTextView;	//应就寝
        public TextView jqxsSTextView;		//实就寝
        public TextView jqxsZcTextView;		//正常就寝
        public TextView jqxsCdTextView;		//迟到/请假/挂失
        public TextView jqxsWgTextView;		//未归
        public TextView jqxsJqlTextView;	//就寝率
        public TextView jqxsJqlNameTextView;//用于设置就寝率的内容

        public LinearLayout jqxsYjqLinearLayout;
        public LinearLayout jqxsSLinearLayout;
        public LinearLayout jqxsZcLinearLayout;
        public LinearLayout jqxsCdLinearLayout;
        public LinearLayout jqxsWgLinearLayout;
        public LinearLayout jqxsJqlLinearLayout;
    }
    /**
     * The constructor replaces this with its argument, so the adapter reads the caller's own list
     * rather than a copy.
     */
    List<LsStatisticalparameter> list = new ArrayList<LsStatisticalparameter>();

    public LsXsTjAdapter(Context context, List<LsStatisticalparameter> data) {
        this.context = context;
        this.list = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Ids are plain positions, so they are not stable when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * If any step throws, the error is logged and the partly bound view, or a fresh empty View, is
     * returned so the list never receives null.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
        Holder holder;
        if (convertView == null) {
            //根据自定义的Item布局加载布局
            convertView = inflater.inflate(R.layout.index_school_lsxs_tj_listviem_item, null);
            holder = new Holder();

            holder.lsxsTimeTextView = (TextView)convertView.findViewById(R.id.lsxs_tj_kq_time);
            holder.nameTextView = (TextView)convertView.findViewById(R.id.jqxs_tj_item_name);
            holder.jqxtTjDetail = (TextView)convertView.findViewById(R.id.jqxs_tj_item_detail);
            holder.jqxsYjqTextView = (TextView)convertView.findViewById(R.id.jqxs_tj_item_yjq);
            holder.jqxsSTextView = (TextView)convertView.findViewById(R.id.jqxs_tj_item_s);
            holder.jqxsZcTextView = (TextView)convertView.findViewById(R.id.jqxs_tj_item_zc);
            holder.jqxsCdTextView = (TextView)convertView.findViewById(R.id.jqxs_tj_item_cd);
            holder.jqxsWgTextView = (TextView)convertView.findViewById(R.id.jqxs_tj_item_wg);
            holder.jqxsJqlTextView = (TextView)convertView.findViewById(R.id.jqxs_tj_item_jql);
            holder.jqxsJqlNameTextView = (TextView)convertView.findViewById(R.id.jqxs_tj_item_jql_name);

            holder.jqxsYjqLinearLayout = (LinearLayout)convertView.findViewById(R.id.jqxs_tj_item_yjq_linearLayout);
            holder.jqxsSLinearLayout = (LinearLayout)convertView.findViewById(R.id.jqxs_tj_item_s_linearLayout);
            holder.jqxsZcLinearLayout = (LinearLayout)convertView.findViewById(R.id.jqxs_tj_item_zc_linearLayout);
            holder.jqxsCdLinearLayout = (LinearLayout)convertView.findViewById(R.id.jqxs_tj_item_cd_linearLayout);
            holder.jqxsWgLinearLayout = (LinearLayout)convertView.findViewById(R.id.jqxs_tj_item_wg_linearLayout);
            holder.jqxsJqlLinearLayout = (LinearLayout)convertView.findViewById(R.id.jqxs_tj_item_jql_linearLayout);

            // The holder travels with the recycled view and is read back in the else branch.
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final LsStatisticalparameter item = list.get(position);
        // The header shows on the first row and wherever this row's date differs from the previous
        // row's, compared null-safely. For dates A, A, B it appears on rows 0 and 2 only, so
        // grouping depends on the list being ordered by date.
        if(position != 0) {
            if(item.getData() == null ? list.get(position - 1).getData() != null : !item.getData().equals(list.get(position - 1).getData()))
                holder.lsxsTimeTextView.setVisibility(View.VISIBLE);
            else
                holder.lsxsTimeTextView.setVisibility(View.GONE);
        } else {
            holder.lsxsTimeTextView.setVisibility(View.VISIBLE);
        }
        final String nameStr = item.getStrName();
        holder.nameTextView.setText(nameStr);
        // The text is set even when the header is hidden, so visibility alone decides whether it
        // shows.
        holder.lsxsTimeTextView.setText(QwyUtil.dateFormatChinese(item.getData()));
        // The summary row named 全部情况 gets no 查看详情 suffix, and the listener below ignores taps on
        // it.
        if("全部情况".equals(nameStr)) {
            holder.jqxtTjDetail.setText("登记留宿" + item.getYingJiuQin() +"人");
        }else {
            holder.jqxtTjDetail.setText("登记留宿" + item.getYingJiuQin() + "人--查看详情");
        }
        // A new listener is attached on every bind and replaces the one left by the row's previous
        // item, so the captured item and nameStr match the row being shown.
        holder.jqxtTjDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!"全部情况".equals(nameStr)) {
                    jqxtTjDetail(context, item, "");
                }
            }
        });
        //应就寝人数
        holder.jqxsYjqTextView.setText(item.getYingJiuQin());
        // Each count cell passes its own label to the static jqxtTjDetail, which turns it into a
        // status code, and shows the same label as a toast.
        holder.jqxsYjqLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jqxtTjDetail(context, item, nameStr, "应就寝人数");
                MyToast.showMyToast(context, "应就寝人数");
            }
        });
        //实就寝人数
        holder.jqxsSTextView.setText(item.getShiJiuQin());
        holder.jqxsSLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jqxtTjDetail(context, item, nameStr, "实就寝人数");
                MyToast.showMyToast(context, "实就寝人数");
            }
        });
        //正常就寝人数
        holder.jqxsZcTextView.setText(item.getZcJiuQin());
        holder.jqxsZcLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jqxtTjDetail(context, item, nameStr, "正常就寝人数");
                MyToast.showMyToast(context, "正常就寝人数");
            }
        });
        //迟到/请假/挂失
        holder.jqxsCdTextView.setText(item.getChiDao());
        holder.jqxsCdLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jqxtTjDetail(context, item, nameStr, "迟到/请假/挂失");
                MyToast.showMyToast(context, "迟到/请假/挂失");
            }
        });
        //未归人数
        holder.jqxsWgTextView.setText(item.getWeiGui());
        holder.jqxsWgLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jqxtTjDetail(context, item, nameStr, "未归人数");
                MyToast.showMyToast(context, "未归人数");
            }
        });
        //就寝率
        holder.jqxsJqlNameTextView.setText("就寝率");
        holder.jqxsJqlTextView.setText(item.getJiuQinLv());
        holder.jqxsJqlLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String typeName = "就寝率";
                jqxtTjDetail(context, item, nameStr, typeName);
                MyToast.showMyToast(context, typeName);
            }
        });
        return convertView;
        } catch (Exception e) {
            Log.e(TAG, "getView----出错", e);
        }
        return convertView != null ? convertView : new View(context);
    }

    /**
     * Builds the title as nameStr, "--" and the label, and maps the label to a status string. With
     * nameStr X and label 未归人数 the extras are title "X--未归人数" and status "weigui". A label that
     * matches no branch leaves status empty. The whole record goes in as a Serializable under
     * "parameter".
     */
    public static void jqxtTjDetail(Context context, LsStatisticalparameter item, String nameStr, String name) {
        Intent intent = new Intent(context, LsXsTjClassDetailActivity.class);
        Bundle bn = new Bundle();

        String title = nameStr + "--" + name;
        bn.putSerializable("parameter", item);
        String status = "";
        if("应就寝人数".equals(name)) {
            status = "yingjiuqin";
        } else if("实就寝人数".equals(name)) {
            status = "shijiuqin";
        } else if("正常就寝人数".equals(name)) {
            status = "zhengchangjiuqin";
        } else if("迟到/请假/挂失".equals(name)) {
            status = "chidao";
        } else if("未归人数".equals(name)) {
            status = "weigui";
        } else if("挂失".equals(name)) {
            status = "guashi";
        } else if("就寝率".equals(name)) {
            status = "jiuqinlv";
        }
        bn.putString("title", title);
        bn.putString("status", status);
        intent.putExtras(bn);
        context.startActivity(intent);
    }

    /**
     * Chooses the target by the first non-empty id: a room id is checked before a class id, and
     * both open LsXsTjClassDetailActivity titled with the record name. With neither id,
     * LsXsTjActivity opens with the record only and no title. showType is used only in the log
     * lines.
     */
    public void jqxtTjDetail(Context context, LsStatisticalparameter item, String showType) {
        //根据roomId和classId分辨进入是统计查询还是宿舍楼层详情查询
        if(!QwyUtil.isNullAndEmpty(item.getRoomId())) {
            Log.i(TAG, "showType=" + showType + ",进入宿舍楼层详情查询=" + item);
            //跳转到新的页面显示详细信息
            Intent intent = new Intent(context, LsXsTjClassDetailActivity.class);
            Bundle bn = new Bundle();
            bn.putSerializable("parameter", item);
            String title = item.getStrName();
            bn.putString("title", title);
            intent.putExtras(bn);
            context.startActivity(intent);
        } else if(!QwyUtil.isNullAndEmpty(item.getClassId())){
            Log.i(TAG, "showType=" + showType + ",进入班级详情查询=" + item);
            //跳转到新的页面显示班级详细信息
            Intent intent = new Intent(context, LsXsTjClassDetailActivity.class);
            Bundle bn = new Bundle();
            bn.putSerializable("parameter", item);
            String title = item.getStrName();
            bn.putString("title", title);
            intent.putExtras(bn);
            context.startActivity(intent);
        } else {
            Log.i(TAG, "showType=" + showType + ",进入统计查询=" + item);
            //统计查询
            Intent intent = new Intent(context, LsXsTjActivity.class);
            Bundle bn = new Bundle();
            bn.putSerializable("parameter", item);
            intent.putExtras(bn);
            context.startActivity(intent);
        }
    }
}
