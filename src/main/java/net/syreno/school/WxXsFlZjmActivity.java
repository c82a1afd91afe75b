/*
 * Shows a screen titled "午休统计" with three fixed query levels (学部, 年级, 班级) and opens
 * WxFlDetailActivity for the tapped level. The constructor starts a background HandlerThread and
 * builds two handlers. onCreate posts runnableGetJqFlCount to the background handler; it builds
 * the items and sends them in a Message to the main-thread handler. That handler passes the
 * message to dealResult, which copies the items into listKqFl, the list the adapter displays.
 * initWidget must run before the post, because dealResult uses the adapter, list view and refresh
 * helper it creates.
 */
package net.syreno.school;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.common.RefreshImage;
import net.syreno.leader.R;
import net.syreno.orm.RoomKqTimeFlListViemItem;
import net.syreno.overwrite.DynamicListView;
import net.syreno.school.adapter.KqXsFlAdapter;
import net.syreno.util.QwyUtil;

/**********************************************************************************
 * 类名：WxXsFlZjmActivity
 * 功能：午休统计 -- 选择级别查询
 ************************************************************************************/

public class WxXsFlZjmActivity extends WxXsTopActivuty implements View.OnClickListener {

    /**日志用的**/
    private static final String TAG = "WxXsFlZjmActivity";
    /**列表显示的数据**/
    List<RoomKqTimeFlListViemItem> listKqFl = new ArrayList<RoomKqTimeFlListViemItem>();

    /**自定义的Adapter**/
    private KqXsFlAdapter adapterKqFl;
    /**子线程子线程的handlerThread**/
    private HandlerThread handlerThread = new HandlerThread(TAG);
    /**子线程的handler**/
    private Handler subThreadHandler;
    /**主线程的handler**/
    @SuppressLint("HandlerLeak")
    private Handler handler;
    /**等待进度条**/
    private ProgressDialog progressDialog;
    /**一键自动刷新图片**/
    private ImageView imgRefresh;
    /**一键自动刷新图片的ID**/
    private int imgRefreshId = R.id.refresh_img;
    /**一键自动刷新图片的Rl**/
    private RelativeLayout rlRefresh;
    /**一键自动刷新图片的RlId**/
    private int rlRefreshId = R.id.refresh_layout;
    /**一键刷新的工具类**/
    private RefreshImage refresh;

    /**自定义listView**/
    private DynamicListView lvKqCount;
    /**listView的ID**/
    private int listViewId = R.id.dynamic_listview;

    /**级别查询的Tv**/
    private TextView rlFlCxTextView;
    /**级别查询的TvId**/
    private int rlFlCxTextViewId = R.id.rl_fl_cx_textView;

    /**
     * 用来刷新主界面的子线程
     */
    private Runnable runnableGetJqFlCount = new Runnable() {
        @Override
        public void run() {
            try {
                // The worker sends no network request; it builds the items locally and reports
                // success through the same message path a real query would use.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("end", "ok");
                map.put("message", "获取成功");
                map.put(MyData.MSG_TYPE, "runnableGetJqFlCount");
                List<RoomKqTimeFlListViemItem> countItems = new ArrayList<RoomKqTimeFlListViemItem>();
                // countItems was created empty on the line above, so this check sees an empty list
                // each time; when it passes, the three fixed levels are added.
                if(QwyUtil.isNullAndEmpty(countItems)){
                    RoomKqTimeFlListViemItem rkq1 = new RoomKqTimeFlListViemItem();
                    rkq1.setId("学部");
                    rkq1.setName("按学部查询");
                    // Each item is stamped with the current date, formatted by the shared
                    // QwyUtil.fmDate.
                    rkq1.setData(QwyUtil.fmDate.format(new Date()));
                    rkq1.setType("2");
                    rkq1.setSchoolcode(MyData.SCHOOL_CODE);
                    countItems.add(rkq1);

                    RoomKqTimeFlListViemItem rkq2 = new RoomKqTimeFlListViemItem();
                    rkq2.setId("年级");
                    rkq2.setName("按年级查询");
                    rkq2.setData(QwyUtil.fmDate.format(new Date()));
                    rkq2.setType("2");
                    rkq2.setSchoolcode(MyData.SCHOOL_CODE);
                    countItems.add(rkq2);

                    RoomKqTimeFlListViemItem rkq3 = new RoomKqTimeFlListViemItem();
                    rkq3.setId("班级");
                    rkq3.setName("按班级查询");
                    rkq3.setData(QwyUtil.fmDate.format(new Date()));
                    rkq3.setType("2");
                    rkq3.setYesrId("yesrIdTan");
                    rkq3.setSchoolcode(MyData.SCHOOL_CODE);
                    countItems.add(rkq3);
                }
                // The map's "end", "message" and MSG_TYPE entries are what dealResult reads back
                // from the Message's Bundle; the item list travels separately in msg.obj.
                Message msg = QwyUtil.mapParseToMessage(map);
                msg.obj = countItems;
                // handler belongs to the main thread, so the list is handed over there before any
                // view is touched.
                handler.sendMessage(msg);
            }catch (Exception e) {
                Log.e(TAG, "runnableGetKqFlCount---异常", e);
                // what == -1 is the error code that dealResult checks first; it carries no Bundle
                // or obj.
                handler.sendEmptyMessage(-1);
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.index_school_wxxs_flzjm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent's onCreate runs first; it is expected to set the layout from getLayoutResId
        // and create txtTopTitle, both used below.
        super.onCreate(savedInstanceState);
        txtTopTitle.setText("午休统计");
        VISIBLE("1");
        initWidget();
        initListener();
        // rlFlCxTextView is only assigned inside initWidget, so this line must stay after that
        // call.
        rlFlCxTextView.setText("选择级别查询");
        // The dialog is created before the post so it is not null when dealResult's finally block
        // dismisses it.
        progressDialog = ProgressDialog.show(WxXsFlZjmActivity.this, null, "正在查询，请稍候...");
        subThreadHandler.post(runnableGetJqFlCount);
    }

    /**
     * 功能：初始化控件，并获取控件的值
     */
    private void initWidget() {
        lvKqCount = (DynamicListView) findViewById(listViewId);
        lvKqCount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is looked up by the id argument, not by position, and the chosen item is
                // passed to the detail screen as a Serializable under the key "rkqFl".
                RoomKqTimeFlListViemItem rkqFl = listKqFl.get((int) id);
                Log.i(TAG, "点击id=="+rkqFl.getId()+",id="+id);
                Intent intent = new Intent(WxXsFlZjmActivity.this,WxFlDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("rkqFl" ,rkqFl);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        imgRefresh = (ImageView) findViewById(imgRefreshId);
        rlRefresh = (RelativeLayout) findViewById(rlRefreshId);
        refresh = new RefreshImage(this, imgRefresh, rlRefresh);
        rlFlCxTextView = (TextView) findViewById(rlFlCxTextViewId);
        // The adapter wraps listKqFl itself, so dealResult refreshes the screen by changing that
        // list in place and calling notifyDataSetChanged.
        adapterKqFl = new KqXsFlAdapter(WxXsFlZjmActivity.this, listKqFl);
        lvKqCount.setAdapter(adapterKqFl);
    }

    /**
     * 功能:初始化监听，并为部分控件设置监听
     */
    private void initListener() {
        // Loading more at the bottom is turned off because the list always holds just these fixed
        // levels.
        lvKqCount.setDoMoreWhenBottom(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quitting the looper stops the background thread; any task still queued on
        // subThreadHandler is discarded.
        handlerThread.quit();
    }

    public WxXsFlZjmActivity() {
        // The thread is started here because getLooper below waits until the thread has started
        // its looper.
        handlerThread.start();
        // 建立子线程的handler
        subThreadHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only Handler's default handling runs here; work reaches this thread through
                // post, so nothing is sent as a message.
                try {
                    super.handleMessage(msg);
                }catch (Exception e) {
                    Log.e(TAG, "subThreadHandler----出错", e);
                }
            }
        };
        // 建立UI线程的handler
        handler = new Handler() {
            // A Handler built without a Looper binds to the thread that creates the activity,
            // which is the main thread, so dealResult runs where UI changes are allowed.
            public void handleMessage(Message msg) {
                try {
                    super.handleMessage(msg);
                    dealResult(msg);
                }catch (Exception e) {
                    Log.e(TAG, "handler----出错", e);
                }
            }
        };// end Handler
    }

    /**
     * 功能:处理消息的方法，UI线程的handler处理
     *
     * @param msg
     */
    private void dealResult(Message msg) {
        try {
            Bundle bn = msg.getData();
            // An error message has no Bundle data, so it is handled before any key is read.
            if (msg.what == -1) {
                MyToast.showMyToast(WxXsFlZjmActivity.this, "查询出现异常，请重新尝试");
            }else {
                String type = bn.getString(MyData.MSG_TYPE);
                String end = bn.getString("end");
                String message = bn.getString("message");
                // Only messages tagged "runnableGetJqFlCount" update the list; other types fall
                // through, and the dialog is still dismissed.
                if ("runnableGetJqFlCount".equals(type)) {
                    if ("ok".equals(end)) {
                        @SuppressWarnings("unchecked")
                        List<RoomKqTimeFlListViemItem> countItems = (List<RoomKqTimeFlListViemItem>) msg.obj;
                        // An empty or null result leaves the rows already shown instead of
                        // clearing them.
                        if (!QwyUtil.isNullAndEmpty(countItems)) {
                            listKqFl.clear();
                            listKqFl.addAll(countItems);
                            adapterKqFl.notifyDataSetChanged();
                        }
                    }else {
                        MyToast.showMyToast(WxXsFlZjmActivity.this, message);
                    }
                    // The list footer and the auto-refresh timer are reset on both success and
                    // failure for this message type.
                    lvKqCount.doneMore();//重置刷新View
                    refresh.shutdownScheduledExecutorService();
                }
            }
        }catch (Exception e) {
            Log.e(TAG, "dealResult----出错", e);
            MyToast.showMyToast(WxXsFlZjmActivity.this, "查询出现异常，请重新尝试");
        }finally {
            // Dismissing in finally closes the wait dialog on each path, including the -1 error
            // and any exception inside this method.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }
}
