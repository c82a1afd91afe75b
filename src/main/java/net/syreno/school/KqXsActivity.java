/*
 * Shows a daily attendance statistics screen. onCreate sets today's date and posts a query
 * runnable to a background HandlerThread. The runnable calls KqXsDataManager, parses the JSON
 * "data" into a RoomKqTimeStatistical and forwards the result map as a Message to the main-thread
 * handler. dealResult then refills listKqTj for the adapter, updates the date label, and dismisses
 * the progress dialog and closes the refresh animation in its finally block. The statistics tab,
 * the date picker result and pull-to-refresh all feed the same runnable, while the classification
 * and advanced-query tabs pass typeSk to other activities and finish this one.
 */
package net.syreno.school;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.syreno.choosedate.ChooseDateActivity;
import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.common.PublicTopActivity;
import net.syreno.common.RefreshImage;
import net.syreno.dataManager.KqXsDataManager;
import net.syreno.expandtabview.ExpandTabView;
import net.syreno.leader.R;
import net.syreno.orm.RoomKqTimeStatistical;
import net.syreno.orm.RoomKqTimeStatisticalParameter;
import net.syreno.overwrite.DynamicListView;
import net.syreno.school.adapter.KqXsTjAdapter;
import net.syreno.subject.SubjectUtil;
import net.syreno.util.QwyUtil;

public class KqXsActivity extends PublicTopActivity implements
                                                     DynamicListView.DynamicListViewListener{
    private static final String TAG = "KqXsActivity";

    /**
     * Owned by this instance. Each query stores the dialog it opens here, and dealResult
     * dismisses whichever one was stored last.
     */
    private ProgressDialog progressDialog;
    private TextView tvCurrDate;
    private ImageView ivSelectDate;//选择日期

    private ExpandTabView expandTabView;//菜单

    private RelativeLayout rlMenuTj;//统计切换菜单
    private RelativeLayout rlMenuFl;//分类切换菜单
    private RelativeLayout rlMenuCx;//查询切换菜单

    private TextView rlMenuTjTextView;//切换菜单
    private TextView rlMenuFlTextView;//切换菜单
    private TextView rlMenuCxTextView;//切换菜单

    private ImageView rlMenuTjImageView;//切换菜单
    private ImageView rlMenuFlImageView;//切换菜单
    private ImageView rlMenuCxImageView;//切换菜单

    private View kqxsTjListviem;//隐藏控制列表的可见与否

    private LinearLayout kqFlLinearLayout;//分类切换菜单

    /**
     * Written on the worker thread before the result message is sent, and read in dealResult only
     * when that message reports "ok".
     */
    RoomKqTimeStatistical kqTimeStatistical;//日统计

    /**视图控件开始*/
    private DynamicListView lvKqCount;//考勤统计列表
    private KqXsTjAdapter adapterKqTj;//考勤统计适配器
    private ImageView imgRefresh;//刷新界面
    private RelativeLayout rlRefresh;//刷新界面整个图片
    private RefreshImage refresh;//刷新动画控制
    /**视图控件结束*/

    private HandlerThread handlerThread=new HandlerThread("KqXsTjActivity");

    private String searchDate;//查询日期

    /**
     * Sent as the last query argument, given to every adapter created here and passed to both
     * other query screens under the key "typeSk"; nothing in this class changes it from "0".
     */
    private String typeSk="0";

    /** 考勤统计列表*/
    List<RoomKqTimeStatisticalParameter> listKqTj=new  ArrayList<RoomKqTimeStatisticalParameter>();

    /**
     * Resource ids are cached in fields so onClick can compare a clicked view's id against them in
     * a single if-chain.
     */
    private int expandTabViewId= R.id.expandtab_view;
    private int kqxsTjListviemId= R.id.kqxs_tj_listviem;
    private int rlMenuTjId= R.id.rl_menu_tj;
    private int rlMenuFlId= R.id.rl_menu_fl;
    private int rlMenuCxId= R.id.rl_menu_cx;
    private int listViewId= R.id.dynamic_listview;
    private int tvCurrDateId= R.id.tv_curr_date;
    private int ivSelectDateId= R.id.iv_select_date;
    private int rlMenuTjTextViewId= R.id.rl_menu_tj_textView;
    private int rlMenuFlTextViewId= R.id.rl_menu_fl_textView;
    private int rlMenuCxTextViewId= R.id.rl_menu_cx_textView;
    private int rlMenuTjImageViewId= R.id.rl_menu_tj_imageView;
    private int rlMenuFlImageViewId= R.id.rl_menu_fl_imageView;
    private int rlMenuCxImageViewId= R.id.rl_menu_cx_imageView;
    private int kqFlLinearLayoutId= R.id.rl_fl_cx_linearLayout;
    private int imgRefreshId= R.id.refresh_img;
    private int rlRefreshId= R.id.refresh_layout;


    /**
     * Wires both threads before onCreate runs: subThreadHandler executes posted runnables on
     * handlerThread, and handler, created on the thread building the activity, routes each message
     * to dealResult; both log exceptions instead of letting them escape handleMessage.
     */
    public KqXsActivity(){
        handlerThread.start();
        subThreadHandler=new Handler(handlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                try {
                    super.handleMessage(msg);
                }catch (Exception e){
                    Log.e(TAG,"subThreadHandler----出错",e);
                }
            }
        };
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                try {
                    super.handleMessage(msg);
                    dealResult(msg);
                }catch (Exception e){
                    Log.e(TAG,"handler----出错",e);
                }
            }
        };
        runnableGetKqTjCount=new Runnable() {//流水统计
            @Override
            public void run() {
                try {
                    // Only searchDate and typeSk vary between calls; all other arguments are
                    // fixed, with "0" in the eighth position.
                    Map<String, Object> map = KqXsDataManager.getRoomKqTimeTeacherStatisticsList(
                            "",
                            searchDate, "",
                            "", "", "",
                            "", "0", typeSk);//教师考勤

                    // Tags the result so dealResult can tell which request the message answers.
                    map.put(MyData.MSG_TYPE, "runnableGetKqTjCount");
                    String end = "" + map.get("end");
                    if ("ok".equals(end)) {//成功
                        String data = "" + map.get("data");
                        Gson gson = QwyUtil.createGson();
                        // The "data" string is a JSON array and only its first element is kept, so
                        // an empty array throws here and is reported through the -1 message
                        // instead.
                        List<RoomKqTimeStatistical> countItems=gson.fromJson(data,
                                new TypeToken<List<RoomKqTimeStatistical>>() {
                                }.getType());
                        kqTimeStatistical=countItems.get(0);
                    }
                    // 向上台发送信息
                    handler.sendMessage(QwyUtil.mapParseToMessage(map));
                }catch (Exception ex){
                    Log.e(TAG,"runnableGetKqTjCount---异常",ex);
                    // dealResult treats what == -1 as a failure and shows a retry toast without
                    // reading the bundle.
                    handler.sendEmptyMessage(-1);
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        txtTopTitle.setText("考勤统计");

        initWidget();
        initListener();

        //设置默认文本颜色
        textColorVisibility();
        // After textColorVisibility resets all three tabs, the statistics tab is highlighted and
        // its list shown, making it the default tab.
        int color = getResources().getColor( R.color.white);//选择后文本颜色
        rlMenuTjTextView.setTextColor(color);
        rlMenuTjImageView.setVisibility(View.VISIBLE);
        kqxsTjListviem.setVisibility(View.VISIBLE);

        // fmDate feeds the query and the comparison in onActivityResult, while fmDate1 only
        // formats the label; dealResult later replaces the label with the date returned in the
        // record.
        searchDate=QwyUtil.fmDate.format(new Date());//设置当前日期
        tvCurrDate.setText(QwyUtil.fmDate1.format(new Date()));//设置当前日期描述

        // Both paths of the runnable, success and exception, end by sending a message, so the
        // dialog shown here is dismissed by the resulting dealResult call.
        progressDialog= ProgressDialog.show(this,null,"正在查询，请稍候...");
        subThreadHandler.post(runnableGetKqTjCount);
    }

    @Override
    protected void onDestroy() {
        // Quitting the looper discards queued runnables that have not yet started.
        handlerThread.quit();
        super.onDestroy();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.index_school_kqxs;
    }

    /**
     * 设置控件样式
     */
    private void initWidget(){
        expandTabView		=(ExpandTabView) findViewById(expandTabViewId);
        kqxsTjListviem    	=findViewById(kqxsTjListviemId);
        rlMenuTj	    	=(RelativeLayout) findViewById(rlMenuTjId);
        rlMenuFl	    	=(RelativeLayout) findViewById(rlMenuFlId);
        rlMenuCx	    	=(RelativeLayout) findViewById(rlMenuCxId);
        lvKqCount	    	=(DynamicListView) findViewById(listViewId);
        imgRefresh    	    =(ImageView) findViewById(imgRefreshId);
        rlRefresh   	    =(RelativeLayout) findViewById(rlRefreshId);
        // RefreshImage ties the refresh icon to its layout; dealResult closes it through
        // SubjectUtil.closeTheRefresh.
        refresh=new RefreshImage(this,imgRefresh,rlRefresh);

        tvCurrDate	    	=(TextView) findViewById(tvCurrDateId);
        ivSelectDate	    =(ImageView) findViewById(ivSelectDateId);

        rlMenuTjTextView    =(TextView) findViewById(rlMenuTjTextViewId);
        rlMenuTjImageView   =(ImageView) findViewById(rlMenuTjImageViewId);

        rlMenuFlTextView    =(TextView) findViewById(rlMenuFlTextViewId);
        rlMenuFlImageView   =(ImageView) findViewById(rlMenuFlImageViewId);

        rlMenuCxTextView    =(TextView) findViewById(rlMenuCxTextViewId);
        rlMenuCxImageView   =(ImageView) findViewById(rlMenuCxImageViewId);

        kqFlLinearLayout    =(LinearLayout) findViewById(kqFlLinearLayoutId);

        /**创建适配器*/
        adapterKqTj =new KqXsTjAdapter(this,listKqTj,typeSk);
        /**列表设置适配器*/
        lvKqCount.setAdapter(adapterKqTj);

    }

    /**
     * 设置显示文本颜色
     */
    private void textColorVisibility(){
        // Resets all three tabs to unselected and hides each tab's panel; callers then highlight
        // one tab, or leave all reset before switching to another activity.
        int color = getResources().getColor( R.color.qjxs_qjtj_unfocus_color);//未选择文本颜色

        rlMenuTjTextView.setTextColor(color);//设置为默认文本色
        rlMenuTjImageView.setVisibility(View.GONE);//设置向上的箭头为隐藏
        kqxsTjListviem.setVisibility(View.GONE);//设置子界面子控件（列表）为隐藏

        rlMenuFlTextView.setTextColor(color);//设置为默认文本色
        rlMenuFlImageView.setVisibility(View.GONE);//设置向上的箭头为隐藏
        kqFlLinearLayout.setVisibility(View.GONE);

        rlMenuCxTextView.setTextColor(color);//设置为默认文本色
        rlMenuCxImageView.setVisibility(View.GONE);//设置向上的箭头为隐藏
        expandTabView.setVisibility(View.GONE);
    }

    /**
     * 设置监听器
     */
    private void initListener(){
        // The activity itself is the click, refresh and load-more listener; loading more at the
        // bottom is turned off because the query returns the whole list at once.
        rlMenuTj.setOnClickListener(this);
        rlMenuCx.setOnClickListener(this);
        rlMenuFl.setOnClickListener(this);
        ivSelectDate.setOnClickListener(this);//选择天

        lvKqCount.setOnRefreshListener(this);
        lvKqCount.setDoMoreWhenBottom(false);
        lvKqCount.setOnMoreListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Reruns the query for the current searchDate with a fresh adapter over the same listKqTj,
        // without resetting the other tabs' styles.
        if (id==rlMenuTjId){

            Log.i(TAG,"---onClick----按统计查询");
            progressDialog= ProgressDialog.show(this,null,"正在查询，请稍候...");
            adapterKqTj =new KqXsTjAdapter(this,listKqTj,typeSk);
            /**列表设置适配器*/
            lvKqCount.setAdapter(adapterKqTj);
            subThreadHandler.post(runnableGetKqTjCount);

        }else if (id==rlMenuFlId){

            Log.i(TAG,"---onClick----按分类查询");
            textColorVisibility();//设置默认文本颜色
            // typeSk travels as a Serializable in a Bundle here but through putExtra in the
            // advanced branch; both land under the key "typeSk", and finish() removes this screen
            // from the back stack.
            Intent intent=new Intent(this,KqXsFlActivity.class);
            Bundle bn = new Bundle();
            bn.putSerializable("typeSk",typeSk);
            intent.putExtras(bn);
            startActivityForResult(intent, 1);
            finish();

        }else if (id==rlMenuCxId){

            Log.i(TAG,"---onClick----高级查询");
            textColorVisibility();//设置默认文本颜色
            Intent intent=new Intent(this,KqXsCxActivity.class);
            intent.putExtra("typeSk", typeSk);
            startActivityForResult(intent, 1);
            finish();

        }else if (id==ivSelectDateId){

            // Passes the current searchDate as "initDate" so the picker opens on it; its reply
            // arrives in onActivityResult.
            Intent intent=new Intent(this,ChooseDateActivity.class);
            Bundle bundle=new Bundle();
            bundle.putString("initDate",searchDate);
            intent.putExtras(bundle);
            startActivityForResult(intent,1);
        }
        // super.onClick runs after every branch, so the base class still handles its own views.
        super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply carrying a non-empty date that differs from searchDate triggers a
        // new query; picking the same date again changes nothing.
        if (resultCode==Activity.RESULT_OK){
            String newSelectDate=data.getStringExtra("date");
            if (!QwyUtil.isNullString(newSelectDate)&&!searchDate.equals(newSelectDate)){
                searchDate=newSelectDate;
                tvCurrDate.setText(QwyUtil.dateFormatChinese(newSelectDate));
                // 清空原有的统计数据
                listKqTj.clear();
                // Notifying right away makes the old rows disappear while the dialog waits for the
                // new result.
                adapterKqTj.notifyDataSetChanged();
                progressDialog = ProgressDialog.show(this, null, "正在查询，请稍候...");
                subThreadHandler.post(runnableGetKqTjCount);
            }
        }
    }


    private Handler subThreadHandler;//服务线程
    @SuppressLint("HandlerLeak")
    private Handler handler;
    /**
     * Runs on the main thread for each message sent by the runnable, choosing the branch first by
     * what and then by the MSG_TYPE and "end" strings in the bundle.
     */
    private void dealResult(Message msg) {
        try {
            Bundle bn = msg.getData();
            if (msg.what==-1) {
                MyToast.showMyToast(this, "查询出现异常，请重新尝试");
            } else {
                String type = bn.getString(MyData.MSG_TYPE);
                String end = bn.getString("end");
                String message = bn.getString("message");

                if ("runnableGetKqTjCount".equals(type)) {
                    if ("ok".equals(end)) {
                        Log.i(TAG, "dealResult--1---runnableGetKqTjCount");
                        kqxsTjListviem.setVisibility(View.VISIBLE);

                        // The label switches to the date string carried by the returned record,
                        // replacing the locally formatted one.
                        tvCurrDate.setText(kqTimeStatistical.getData());
                        listKqTj.clear();
                        listKqTj.addAll(kqTimeStatistical.getList());
                        adapterKqTj.notifyDataSetChanged();
                        MyToast.showMyToast(this, "刷新成功");
                    } else {
                        // On a non-"ok" reply the server's "message" text is shown and the current
                        // list is left unchanged.
                        MyToast.showMyToast(this,message);
                    }
                }
            }
        }catch (Exception e){
            Log.e(TAG,"dealResult----出错",e);
            MyToast.showMyToast(this, "查询出现异常，请重新尝试");
        }finally {
            // The finally block runs for every message, including -1 and unknown types, so the
            // dialog and refresh state are cleared on each path.
            if(progressDialog!=null) {
                progressDialog.dismiss();
            }
            SubjectUtil.closeTheRefresh(refresh,lvKqCount);
        }
    }

    /**
     * Set to true on each pull-down refresh; nothing in this class reads it.
     */
    boolean isFresh=false;
    private Runnable runnableGetKqTjCount;//获取考勤流水统计
    
    @Override
    public boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh) {
        if (isRefresh) {
            try {
                isFresh=true;
                synchronized (listKqTj.toString()) {
                    // A pull-down hands the worker handler, the query runnable, the runnableLong
                    // counter, the refresh animation and the list to SubjectUtil.closeTheRefresh.
                    SubjectUtil.closeTheRefresh(subThreadHandler,runnableGetKqTjCount,runnableLong,refresh,lvKqCount,this);
                }
            }catch (Exception ex){
                Log.e(TAG,"刷新学生考勤",ex);
            }
        } else {//此初将不再使用，目前已经是全部显示
            // A load-more request only shuts down RefreshImage's scheduled executor and ends the
            // footer, since loading more is disabled and the full list is already shown.
            refresh.shutdownScheduledExecutorService();
            lvKqCount.doneMore();
        }
        return false;
    }

    /**
     * Counter shared with SubjectUtil on every pull-down refresh; AtomicLong lets it be updated
     * from other threads.
     */
    AtomicLong runnableLong=new AtomicLong();
}
