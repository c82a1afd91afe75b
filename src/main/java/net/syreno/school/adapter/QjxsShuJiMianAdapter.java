/*
 * Binds a list of QjXs summary records to rows that each show three counters, a progress bar per
 * counter, and four tappable areas. getView reuses the row's Holder through the view tag. It then
 * calls showNumber or hideNumber, depending on whether QwyUtil.isNullAndEmpty flags the record, to
 * switch between the counters and the progress bars. Each tap area starts an activity from the
 * adapter's context: one opens QjxsTjActivity, and three open QjxsSpListActivity, each with a
 * different SP_STATUS extra. The adapter keeps the caller's list reference rather than a copy, so
 * the caller's changes appear after notifyDataSetChanged.
 */
package net.syreno.school.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.syreno.leader.R;
import net.syreno.orm.QjXs;
import net.syreno.school.QjxsSpListActivity;
import net.syreno.school.QjxsTjActivity;
import net.syreno.util.QwyUtil;

/**
 * 请假学生 首界面列表适配器.
 */
public class QjxsShuJiMianAdapter extends BaseAdapter {
    /**
     * The empty list is always replaced in the constructor; getCount and getItem read whichever
     * list was passed in.
     */
    private List<QjXs> list = new ArrayList<QjXs>();
    /**
     * Used both to inflate rows and to start activities from the click handlers.
     */
    private Context context;
    private LayoutInflater inflater;
    private static final String TAG = "QjxsShuJiMianAdapter";

    public QjxsShuJiMianAdapter(Context context, List<QjXs> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);

    }

    public void notifyDataSetChanged() {

        super.notifyDataSetChanged();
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
     * Caches the row's child views so findViewById runs only when a row is first inflated, not on
     * every rebind.
     */
    class Holder {
        private RelativeLayout rlQjtj;
        private RelativeLayout rlDnsp;
        private RelativeLayout rlNyty;
        private RelativeLayout rlNyjj;

        private TextView tvWspSum;
        private TextView tvYtySum;
        private TextView tvYjjSum;

        private ProgressBar pbLoading1;
        private ProgressBar pbLoading2;
        private ProgressBar pbLoading3;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            Holder holder = null;
            if (convertView == null) {
                // Inflated with a null parent, so the row is not attached here; the ListView
                // attaches the returned view itself.
                convertView = inflater.inflate(R.layout.index_school_qjxs_shujiemian_listview_item, null);
                holder = new Holder();

                holder.rlQjtj = (RelativeLayout) convertView.findViewById(R.id.rl_qjxs_qjtj);
                holder.rlDnsp = (RelativeLayout) convertView.findViewById(R.id.rl_qjxs_dnsp);
                holder.rlNyty = (RelativeLayout) convertView.findViewById(R.id.rl_qjxs_nyty);
                holder.rlNyjj = (RelativeLayout) convertView.findViewById(R.id.rl_qjxs_nyjj);

                holder.tvWspSum = (TextView) convertView.findViewById(R.id.tv_wsp_sum);
                holder.tvYtySum = (TextView) convertView.findViewById(R.id.tv_yty_sum);
                holder.tvYjjSum = (TextView) convertView.findViewById(R.id.tv_yjj_sum);

                holder.pbLoading1 = (ProgressBar) convertView.findViewById(R.id.pb_loading1);
                holder.pbLoading2 = (ProgressBar) convertView.findViewById(R.id.pb_loading2);
                holder.pbLoading3 = (ProgressBar) convertView.findViewById(R.id.pb_loading3);

                // The tag carries the Holder to later calls that receive this view as convertView.
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final QjXs qjXs = list.get(position);
            // When the record is flagged empty, the counters are hidden and the progress bars
            // shown, so a row whose numbers have not arrived looks as if it is loading.
            if (QwyUtil.isNullAndEmpty(qjXs)) {
                hideNumber(holder);
            } else {
                showNumber(holder);
                // Texts are set only on this branch; on the empty branch a recycled row keeps its
                // old texts, but they stay invisible.
                holder.tvWspSum.setText(qjXs.getWspSum());
                holder.tvYtySum.setText(qjXs.getYtySum());
                holder.tvYjjSum.setText(qjXs.getYjjSum());
            }

            //点击请假统计,跳转到请假统计页面
            holder.rlQjtj.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(context, QjxsTjActivity.class);
                    context.startActivity(intent);
                }
            });
            // Listeners are set again on every bind, replacing those left from the view's previous
            // position; none of the handlers use the row's record, so every row opens the same
            // screens.
            holder.rlDnsp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(context, QjxsSpListActivity.class);
                    // The SP_STATUS value is the only difference between this handler and the next
                    // two: SP_NOT here, SP_AGREE and SP_DISAGREE below.
                    intent.putExtra(QjxsSpListActivity.SP_STATUS, QjxsSpListActivity.SP_NOT);
                    context.startActivity(intent);
                }
            });
            holder.rlNyty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(context, QjxsSpListActivity.class);
                    intent.putExtra(QjxsSpListActivity.SP_STATUS, QjxsSpListActivity.SP_AGREE);
                    context.startActivity(intent);
                }
            });
            holder.rlNyjj.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(context, QjxsSpListActivity.class);
                    intent.putExtra(QjxsSpListActivity.SP_STATUS, QjxsSpListActivity.SP_DISAGREE);
                    context.startActivity(intent);
                }
            });
            return convertView;
        } catch (Exception e) {
            // On an exception the row is returned as it stood when the error occurred, so parts of
            // it may still show its previous position's values.
            Log.e(TAG, "getView----出错", e);
            return convertView;
        }
    }
    //显示数据,隐藏进度条
    private void showNumber(Holder holder) {
        // INVISIBLE rather than GONE keeps each hidden widget's space, so the row layout does not
        // shift when switching between loading and loaded.
        holder.pbLoading1.setVisibility(View.INVISIBLE);
        holder.pbLoading2.setVisibility(View.INVISIBLE);
        holder.pbLoading3.setVisibility(View.INVISIBLE);

        holder.tvWspSum.setVisibility(View.VISIBLE);
        holder.tvYtySum.setVisibility(View.VISIBLE);
        holder.tvYjjSum.setVisibility(View.VISIBLE);
    }
    //显示进度条,隐藏数据
    private void hideNumber(Holder holder) {
        holder.pbLoading1.setVisibility(View.VISIBLE);
        holder.pbLoading2.setVisibility(View.VISIBLE);
        holder.pbLoading3.setVisibility(View.VISIBLE);

        holder.tvWspSum.setVisibility(View.INVISIBLE);
        holder.tvYtySum.setVisibility(View.INVISIBLE);
        holder.tvYjjSum.setVisibility(View.INVISIBLE);
    }
}
