/*
 * Shows a school's notices in a pull-to-refresh list and fetches them off the main thread. Three
 * Runnables do the network work on subThreadHandler, whose looper belongs to a private
 * HandlerThread. runnableGetBJGG loads the first page on every onStart, runnableGetNewestBJGG
 * fetches new items on pull-down, and runnableGetServicesBJGG loads more on scroll. Each Runnable
 * parses the JSON result into SchoolNotice objects, packs them with a type tag into a Message and
 * sends it to handler, so dealResult updates listSchoolNotice, the adapter and the status views on
 * the main thread. The time cursors endTime and updateTimeBJGG are written on the worker thread
 * and read by later requests.
 */
package net.syreno.xxtz;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.syreno.common.ActivityManager;
import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.common.PublicTopActivity;
import net.syreno.common.RefreshImage;
import net.syreno.dataManager.SchoolNoticeDataManager;
import net.syreno.leader.R;
import net.syreno.orm.SchoolNotice;
import net.syreno.orm.Teacher;
import net.syreno.overwrite.DynamicListView;
import net.syreno.school.adapter.SchoolNoticeBaseAdapter;
import net.syreno.subject.SubjectUtil;
import net.syreno.util.QwyUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学校通知
 */
public class SchoolNoticeActivity extends PublicTopActivity implements DynamicListView.DynamicListViewListener {
    protected String TAG = "SchoolNoticeActivity";
    public DynamicListView listView;
    /**
     * Static, so this refresh throttle is shared by every instance of the screen; it holds the
     * epoch milliseconds of the last pull-down fetch that was let through, starting at 0.
     */
    public static AtomicLong runnableGetTop1BJGGAtomicLong = new AtomicLong();
    /**
     * Backing list for the adapter; in this class it is changed only in dealResult on the main
     * thread, and results are appended with addAll, never inserted or removed.
     */
    private List<SchoolNotice> listSchoolNotice = new ArrayList<SchoolNotice>();
    /**
     * Worker thread for all network requests; the initializer block below starts it and onDestroy
     * quits it.
     */
    private HandlerThread handlerThread = new HandlerThread(TAG);

    {
        // 子线程必须先启动，subThreadHandler 才能拿到它的 Looper
        handlerThread.start();
    }

    /**
     * Number of notices asked for per request; every request asks for page 1, so paging goes by
     * the time cursors rather than page numbers.
     */
    private int pageSize = 5;
    private int listViewId = R.id.life_bjgg_listview;
    private int layoutListviewItem = R.layout.index_school_school_notice_listview_item;
    private int imgRefreshId = R.id.life_refresh_img;
    private ImageView imgRefresh;
    private int rlRefreshId = R.id.life_refresh_layout;
    private RelativeLayout rlRefresh;
    private int txtRefreshTipId = R.id.index_refresh_tip;
    private TextView txtRefreshTip;
    private int txtNoDataId = R.id.index_bjgg_nodata;
    private TextView txtNoData;
    /**
     * Loading animation started in onCreate and again in onStart while the list is empty;
     * dealResult stops it only for a result that sets its local isFresh.
     */
    private RefreshImage refresh;
    private String endTime;//加载更多的 时间
    private String updateTimeBJGG;//下拉的更新时间
    private Teacher teacher = Teacher.getInstance();
    private SchoolNoticeBaseAdapter adapter;
    private IntentFilter intentFilter;
    /**
     * Listens for the "BJGGActivity" action registered in onCreate and shows the refresh tip,
     * which dealResult hides again after a first-page or pull-down result.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Log.i(TAG, "-----消费记录----接收到广播----");
                txtRefreshTip.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Log.e(TAG, "broadcastReceiver----报错", e);
            }
        }
    };
    /**
     * Runnables posted here run on the worker thread; this field must stay below the initializer
     * block, because initializers run in textual order and HandlerThread.getLooper() returns null
     * for a thread that has not started yet.
     */
    private Handler subThreadHandler = new Handler(handlerThread.getLooper()) {
        public void handleMessage(android.os.Message msg) {
            try {
                super.handleMessage(msg);
            } catch (Exception e) {
                Log.e(TAG, "subThreadHandler----报错", e);
            }
        }
    };
    /**
     * Built without a looper, so it binds to the thread that constructs the activity, the main
     * thread; every result Message from the Runnables arrives in dealResult here, which lets it
     * touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                super.handleMessage(msg);
                dealResult(msg);
            } catch (Exception e) {
                Log.e(TAG, "handler----报错", e);
            }
        }
    };
    boolean isFresh = false;

    /**
     * Order matters: initWidget must find the views before initListener, the adapter and
     * RefreshImage use them, and the receiver is registered last so onDestroy has one to
     * unregister.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            initWidget();
            initListener();
            txtTopTitle.setText("学校通知");
            imgTopRight.setVisibility(View.VISIBLE);
            imgTopRight.setImageResource(R.drawable.icon_life_bjgg_bj);
            //添加activity到 ActivityManager
            ActivityManager.getInstance().addActivity(this);
            adapter = new SchoolNoticeBaseAdapter(this, listSchoolNotice, layoutListviewItem);
            listView.setAdapter(adapter);
            refresh = new RefreshImage(this, imgRefresh, rlRefresh);
            refresh.startFresh();
            //注册广播
            intentFilter = new IntentFilter();
            intentFilter.addAction("BJGGActivity");
            registerReceiver(broadcastReceiver, intentFilter);
        } catch (Exception e) {
            Log.e(TAG, "onCreate----报错", e);
        }

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.index_school_notice;
    }

    /**
     * 初始化控件
     */
    private void initWidget() {
        Log.i(TAG, "listViewId==" + listViewId);
        listView = (DynamicListView) findViewById(listViewId);
        imgRefresh = (ImageView) findViewById(imgRefreshId);
        rlRefresh = (RelativeLayout) findViewById(rlRefreshId);
        txtRefreshTip = (TextView) findViewById(txtRefreshTipId);
        txtNoData = (TextView) findViewById(txtNoDataId);
    }

    private void initListener() {
        try {
            listView.setDoMoreWhenBottom(false);//设置滑动到底部，不加载更多
            listView.setOnRefreshListener(this);
            listView.setOnMoreListener(this);
            imgTopRight.setOnClickListener(this);
        } catch (Exception e) {
            Log.e(TAG, "initListener----报错", e);
        }
    }

    /**
     * Quitting the HandlerThread drops Runnables still waiting in its queue; a request already
     * running finishes and can still send its result to handler.
     */
    @Override
    protected void onDestroy() {
        Glide.get(this).clearMemory();
        super.onDestroy();
        handlerThread.quit();
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "onDestroy----报错", e);
            // The IllegalArgumentException is swallowed only when QwyUtil.isNullAndEmpty judges
            // its message empty or the message says the receiver was not registered, as after an
            // exception in onCreate skipped registerReceiver; any other message is rethrown.
            if (!QwyUtil.isNullAndEmpty(e.getMessage()) && !e.getMessage().contains("Receiver not registered")) {
                throw e;
            }
        }


    }

    /**
     * Runs on every return to the screen: it hides the no-data label, restarts the spinner only
     * while the list is still empty, and queues a first-page load on the worker thread.
     */
    @Override
    protected void onStart() {
        try {
            super.onStart();
            txtNoData.setVisibility(View.GONE);
            if (listSchoolNotice != null && listSchoolNotice.size() == 0) {
                refresh.startFresh();
            }
            subThreadHandler.post(runnableGetBJGG);
        } catch (Exception e) {
            Log.e(TAG, "onStart----报错", e);
        }
    }

    /**
     * removeCallbacks only cancels a first-page load still waiting in the queue; one already
     * running completes and posts its result, and pull-down or load-more Runnables are not
     * removed.
     */
    @Override
    protected void onStop() {
        Glide.get(this).clearMemory();
        try {
            super.onStop();
            subThreadHandler.removeCallbacks(runnableGetBJGG);
        } catch (Exception e) {
            Log.e(TAG, "onStop----报错", e);
        }
    }

    /**
     * 处理结果
     */
    private void dealResult(Message msg) {
        // The Runnables put a MSG_TYPE string in the Bundle, and it picks the branch below. The
        // trailing empty Message that the first two Runnables send has no type, so it skips every
        // branch and only updates the no-data label.
        if (msg != null) {
            // Decided per message: it controls whether the adapter is notified and the spinner
            // stopped. For example, a noLogin first-page result leaves it false, so the toast
            // appears but the spinner keeps running.
            boolean isFresh = false;
            try {
                Bundle bn = msg.getData();
                String type = bn.getString(MyData.MSG_TYPE);
                String end = bn.getString("end");
                String message = "";
                if ("runnableGetBJGG".equals(type)) {
                    if ("ok".equalsIgnoreCase(end)) {
                        isFresh = true;
                        // msg.obj is the ArrayList the Runnable attached; it is empty rather than
                        // null when nothing was parsed.
                        List<SchoolNotice> tempList = (List<SchoolNotice>) msg.obj;
                        if (tempList != null && tempList.size() > 0) {
                            listSchoolNotice.addAll(tempList);
                        }
                    } else if ("noLogin".equalsIgnoreCase(end)) {//没有登录
                        message = "登录无效,请重新登录";
                    } else {
                        // Any end other than ok and noLogin, such as noData or an error, still
                        // counts as handled, so the spinner stops and the toast shows the text
                        // runnableGetBJGG chose.
                        isFresh = true;
                        message = bn.getString("message");
                    }
                    listView.doneMore();
                    txtRefreshTip.setVisibility(View.GONE);
                } else if ("runnableGetNewestBJGG".equals(type)) {
                    // This branch does not check end: it ends the list's refresh state, always
                    // sets isFresh, appends whatever arrived, and toasts the stored message,
                    // including the throttle warning.
                    listView.doneRefresh();
                    isFresh = true;
                    List<SchoolNotice> tempList = (List<SchoolNotice>) msg.obj;
                    if (tempList != null && tempList.size() > 0) {
                        listSchoolNotice.addAll(tempList);
                    }
                    txtRefreshTip.setVisibility(View.GONE);
                    message = bn.getString("message");
                } else if ("runnableGetServicesBJGG".equals(type)) {
                    if ("ok".equalsIgnoreCase(end)) {
                        isFresh = true;
                        List<SchoolNotice> tempList = (List<SchoolNotice>) msg.obj;
                        if (tempList != null && tempList.size() > 0) {
                            listSchoolNotice.addAll(tempList);
                        }
                    } else if ("noLogin".equalsIgnoreCase(end)) {//没有登录
                        message = "登录无效,请重新登录";
                    } else {
                        // Unlike the first-page branch, a failed load-more leaves isFresh false,
                        // so the adapter is not notified and the spinner is left as it is.
                        message = bn.getString("message");
                    }
                    listView.doneMore();
                }
                if (!"".equals(message)) {
                    Log.e(TAG, "----message----" + message);
                    MyToast.showMyToast(this, message);
                }
                if (isFresh) {
                    adapter.notifyDataSetChanged();
                    refresh.shutdownScheduledExecutorService();
                }
                // Checked after every message, including the empty trailing one, so the label
                // follows the final list size.
                if (listSchoolNotice.size() == 0) {
                    txtNoData.setVisibility(View.VISIBLE);
                } else {
                    txtNoData.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.e(TAG, "dealResult----报错", e);
            }
        }
    }

    @Override
    public boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh) {
        try {
            if (isRefresh) {
                isFresh = true;
                synchronized (listSchoolNotice.toString()) {
                    subThreadHandler.post(runnableGetNewestBJGG);
                }
            } else {
                isFresh = false;
                synchronized (listSchoolNotice.toString()) {
                    subThreadHandler.post(runnableGetServicesBJGG);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "onRefreshOrMore----报错", e);
        }
        return false;
    }


    /**
     * 初始化数据
     */
    private Runnable runnableGetBJGG = new Runnable() {
        // Runs on the worker thread and fetches the first page with no time filter.
        public void run() {
            try {
                // The system config is fetched first only while MyData.bjggImg is still empty, so
                // later starts skip that call.
                if (QwyUtil.isNullAndEmpty(MyData.bjggImg)) {
                    SubjectUtil subjectUtil = new SubjectUtil();
                    subjectUtil.getSystemconfig(SchoolNoticeActivity.this, teacher, teacher.getSchoolcode());
                }
                // Asks for page 1 of pageSize items with no direction or time argument, for the
                // teacher's school code; the code then reads end, message and data from the
                // returned map.
                Map<String, Object> values = SchoolNoticeDataManager.getDefaultXXTZJL(1, pageSize, null, null, teacher.getSchoolcode(), "0");
                values.put(MyData.MSG_TYPE, "runnableGetBJGG");
                // The pull-down time advances only on ok or noData, the same as on the refresh path.
                String message = (String) values.get("message");
                String end = (String) values.get("end");

                // Created before the outcome is known, so the Message carries a list even on
                // failure.
                List<SchoolNotice> tempList = new ArrayList<SchoolNotice>();
                if ("ok".equalsIgnoreCase(end)) {
                    Object object = values.get("data");
                    // If the map has no data entry, toString throws and the outer catch logs it,
                    // so this load sends no result Message, only the trailing empty one.
                    String data = object.toString();
                    try {
                        Gson gson = QwyUtil.createGson();
                        // Each array element is parsed again by Gson into a SchoolNotice; a
                        // malformed element ends the loop there, and the notices already added are
                        // kept.
                        JSONArray jsons = new JSONArray(data.toString());
                        for (int i = 0; i < jsons.length(); i++) {
                            JSONObject json = jsons.getJSONObject(i);
                            SchoolNotice schoolNotice = gson.fromJson(json.toString(), SchoolNotice.class);
                            tempList.add(schoolNotice);
                            // With three notices, endTime becomes the insertTime of index 2,
                            // formatted by fmDateTime; runnableGetServicesBJGG sends it as its
                            // time cursor.
                            if (i == (jsons.length() - 1)) {//获得最后一个，保存下 时间
                                endTime = QwyUtil.fmDateTime.format(schoolNotice.getInsertTime());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    modifyUpdateTime();
                } else if ("noData".equalsIgnoreCase(end)) {
                    message = "没有最新记录";
                    modifyUpdateTime();
                } else if ("parameterError".equalsIgnoreCase(end)) {
                    message = "参数类型有误";
                } else if ("error".equalsIgnoreCase(end)) {
                    message = "访问异常";
                } else {
                    message = "访问错误";
                }
                // On ok the server's own message is put back unchanged; every other end value
                // replaces it with a fixed local text.
                values.put("message", message);
                // dealResult reads the type, end and message back from this Message's Bundle and
                // the parsed list from obj.
                Message msg = QwyUtil.mapParseToMessage(values);
                msg.obj = tempList;
                handler.sendMessage(msg);
            } catch (Exception e) {
                Log.e(TAG, "runnableGetBJGG----报错", e);
            }
            // Sent after the result and also when the try block failed; it carries no data, so
            // dealResult only updates the no-data label for it.
            handler.obtainMessage().sendToTarget();
        }
    };

    /**
     * 检查更新
     */
    private Runnable runnableGetNewestBJGG = new Runnable() {
        // Fetches items newer than updateTimeBJGG, passing "dy", but at most once per
        // MyData.urlTime milliseconds across all instances.
        public void run() {
            try {
                Log.i(TAG, "runnableGetTop1BJGGAtomicLong:" + runnableGetTop1BJGGAtomicLong.longValue());
                Log.i(TAG, "runnableGetTop1BJGGAtomicLong-:" + (new Date().getTime() - runnableGetTop1BJGGAtomicLong.longValue()));
                // At start the stamp is 0, so the elapsed time equals the current epoch
                // milliseconds and the first pull-down passes; a second pull-down within urlTime
                // of the stamp gets the too-fast message instead.
                if ((new Date().getTime() - runnableGetTop1BJGGAtomicLong.longValue()) > MyData.urlTime) {
                    // compareAndSet with the value just read claims the slot; if another thread
                    // moved the stamp in between, this run sends no result and only the trailing
                    // empty Message follows.
                    if (runnableGetTop1BJGGAtomicLong.compareAndSet(runnableGetTop1BJGGAtomicLong.longValue(), new Date().getTime())) {
                        Log.i(TAG, "runnableGetTop1BJGGAtomicLong线程开始执行");
                        Map<String, Object> values = SchoolNoticeDataManager.getDefaultXXTZJL(1, pageSize, "dy", updateTimeBJGG, teacher.getSchoolcode(), "0");
                        values.put(MyData.MSG_TYPE, "runnableGetNewestBJGG");
                        String end = (String) values.get("end");
                        List<SchoolNotice> tempList = new ArrayList<SchoolNotice>();
                        if ("ok".equalsIgnoreCase(end)) {
                            // The pull-down time moves before parsing, so it still advances when
                            // the data fails to parse.
                            modifyUpdateTime();
                            Object object = values.get("data");
                            String data = object.toString();
                            try {
                                Gson gson = QwyUtil.createGson();
                                JSONArray jsons = new JSONArray(data.toString());
                                for (int i = 0; i < jsons.length(); i++) {
                                    JSONObject json = jsons.getJSONObject(i);
                                    SchoolNotice schoolNotice = gson.fromJson(json.toString(), SchoolNotice.class);
                                    tempList.add(schoolNotice);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Any end other than ok and noData, including noLogin, gets the
                            // generic refresh-failure text.
                            if ("noData".equals(end)) {
                                modifyUpdateTime();
                                values.put("message", "当前已是最新数据。");
                            } else {
                                values.put("message", "刷新失败。");
                            }
                        }
                        Message msg = QwyUtil.mapParseToMessage(values);
                        msg.obj = tempList;
                        handler.sendMessage(msg);
                    }
                } else {
                    // The throttled path still sends a pull-down result, so dealResult ends the
                    // list's refresh state and shows the warning.
                    Map<String, Object> values = new HashMap<String, Object>();
                    values.put(MyData.MSG_TYPE, "runnableGetNewestBJGG");
                    values.put("message", "操作太快了！请稍后在试。");
                    handler.sendMessage(QwyUtil.mapParseToMessage(values));
                }
            } catch (Exception e) {
                Log.e(TAG, "runnableGetNewestBJGG----报错", e);
            }
            handler.obtainMessage().sendToTarget();
        }
    };

    /**
     * 加载更多
     */
    private Runnable runnableGetServicesBJGG = new Runnable() {
        // Loads the next page using endTime as the time cursor; while endTime is still null, the
        // request carries no time argument. No trailing empty Message is sent from here.
        public void run() {
            try {
                Map<String, Object> values = SchoolNoticeDataManager.getDefaultXXTZJL(1, pageSize, null, endTime, teacher.getSchoolcode(), "0");
                values.put(MyData.MSG_TYPE, "runnableGetServicesBJGG");
                String end = (String) values.get("end");
                List<SchoolNotice> tempList = new ArrayList<SchoolNotice>();
                if ("ok".equalsIgnoreCase(end)) {
                    Object object = values.get("data");
                    String data = object.toString();
                    try {
                        Gson gson = QwyUtil.createGson();
                        JSONArray jsons = new JSONArray(data.toString());
                        // Same parsing as the first-page load; the last element moves endTime
                        // forward, so the next load-more continues from there.
                        for (int i = 0; i < jsons.length(); i++) {
                            JSONObject json = jsons.getJSONObject(i);
                            SchoolNotice schoolNotice = gson.fromJson(json.toString(), SchoolNotice.class);
                            tempList.add(schoolNotice);
                            if (i == (jsons.length() - 1)) {//获得最后一个，保存下 时间
                                endTime = QwyUtil.fmDateTime.format(schoolNotice.getInsertTime());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if ("noData".equalsIgnoreCase(end)) {
                    // Only noData gets a local text; other failures keep the server's message, and
                    // dealResult shows that message if it is not empty.
                    values.put("message", "没有更多的记录");
                }
                Message msg = QwyUtil.mapParseToMessage(values);
                msg.obj = tempList;
                handler.sendMessage(msg);
            } catch (Exception e) {
                Log.e(TAG, "runnableGetServicesBJGG----报错", e);
            }
        }
    };


    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            if (imgTopLeftId == id) {
                finish();
            } else if (imgTopRightId == id) {
                Intent it = new Intent(this, SchoolNoticePublish.class);
                startActivity(it);
            }
        } catch (Exception e) {
            Log.e(TAG, "onClick----报错", e);
        }
    }

    private SharedPreferences sp;

    /**
     * 更新最新时间
     */
    public void modifyUpdateTime() {
        // Runs on the worker thread. It stamps the current time into updateTimeBJGG, which the
        // next pull-down sends as its time argument, and saves the same text in the private
        // "times" preferences under the teacher id plus "#updateTimeBJGG", so id 42 gives key
        // 42#updateTimeBJGG. commit writes synchronously, which does not block the UI here.
        try {
            updateTimeBJGG = QwyUtil.fmDateTime.format(new Date());
            sp = getSharedPreferences("times", 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(Teacher.getInstance().getId() + "#updateTimeBJGG", updateTimeBJGG);
            editor.commit();
        } catch (Exception e) {
            Log.e(TAG, "modifyUpdateTime----报错", e);
        }
    }
}
