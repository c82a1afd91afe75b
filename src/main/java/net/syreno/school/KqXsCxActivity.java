/*
 * Shows a paged, filterable list of student attendance records fetched from a server. Four
 * dropdown tabs in an ExpandTabView (division/grade/class, date range, duration type, status) set
 * the query fields; each selection calls refreshData, which posts runnableGetKqCxCount to a
 * background HandlerThread. Each runnable packs its server result into a Message for the
 * main-thread handler, whose dealResult appends the page, updates the count and dismisses the
 * progress dialog. queryGeneration stamps every list request so that replies from before a filter
 * change are dropped, and servicesCurrentPage drives load-more paging. Grade and class lists come
 * from a local database through a two-thread pool, and callers block on the result.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.common.PublicTopActivity;
import net.syreno.common.RefreshImage;
import net.syreno.dataManager.GetGradeAndClassCallable;
import net.syreno.dataManager.KqXsDataManager;
import net.syreno.expandtabview.ExpandTabView;
import net.syreno.expandtabview.MultiMenuItem;
import net.syreno.expandtabview.ViewLeft;
import net.syreno.expandtabview.ViewMiddle;
import net.syreno.leader.R;
import net.syreno.orm.RoomKqTime;
import net.syreno.orm.RoomKqTimeDetails;
import net.syreno.overwrite.DynamicListView;
import net.syreno.school.adapter.KqXsClassDetailAdapter;
import net.syreno.sqlite.IndexSQLiteServer;
import net.syreno.util.MyLog;
import net.syreno.util.QwyUtil;

/**
 * 学生考勤查询
 */
public class KqXsCxActivity extends PublicTopActivity implements ViewMiddle.LoadGradeClassListener, DynamicListView.DynamicListViewListener {

    private static final String TAG = "KqXsCxActivity";

    /**
     * Each query replaces it with a new dialog, and dealResult dismisses
     * whichever dialog is current when a result arrives.
     */
    private ProgressDialog progressDialog;

    /**
     * Positions 0 to 5 of these labels arrive as the strings "0" to "5" in the date listener,
     * which turns each into a start and end date.
     */
    private static final String[] itemsDate =
            new String[]{"不限", "1天以内", "1周以内", "1月以内", "3月以内", "1年以内"};
    /**
     * Starts with only the "不限" entry; runnableGetRoomKqTimeGROUPByTypeCount replaces it with "不限"
     * plus one label per RoomKqTime, and dealResult then rebuilds the duration menu from it.
     */
    private String[] itemsDuration = new String[]{"不限"};
    /**
     * Positions 0 to 6 are mapped by the status listener to the status code sent to the server;
     * position 0 clears the filter.
     */
    private static final String[] itemsStatus =
            new String[]{"不限", "出勤", "迟到", "早退", "旷课", "请假", "挂失"};
    /**
     * Created in initWidget and handed to every GetGradeAndClassCallable for the grade and class
     * lookups.
     */
    private IndexSQLiteServer indexSQLiteServer;

    private KqXsClassDetailAdapter adapter;

    //顶部布局
    private TextView tvRecordSum;
    //主体布局
    private ImageView imgRefresh;//刷新按钮
    private RelativeLayout rlRefresh;//刷新按钮layout

    /**
     * Rows index into list; load-more requests reach onRefreshOrMore through the listener set in
     * initListener.
     */
    private DynamicListView lvKqCount;//考勤数据列表
    //底部布局

    List<RoomKqTimeDetails> list = new ArrayList<RoomKqTimeDetails>();//考勤数据集合


    private RelativeLayout rlMenuTj;//底部统计布局按钮
    private RelativeLayout rlMenuFl;//底部分类布局按钮
    private RelativeLayout rlMenuCx;//底部查询布局按钮
    private TextView rlMenuTjTextView;
    private ImageView rlMenuTjImageView;
    private TextView rlMenuFlTextView;
    private ImageView rlMenuFlImageView;
    private TextView rlMenuCxTextView;
    private ImageView rlMenuCxImageView;
    private LinearLayout kqCxLinearLayout;//考勤查询布局
    private ExpandTabView expandTabView;
    /**
     * Its order fixes the tab indexes: 0 multiMenu, 1 date, 2 duration, 3 status. getPositon and
     * the updateView(2, ...) call in dealResult depend on it.
     */
    private ArrayList<View> mViewArray = new ArrayList<View>();
    private ViewMiddle multiMenu;
    private ViewLeft dateSingleMenu;
    private ViewLeft durationSingleMenu;
    private ViewLeft statusSingleMenu;
    /**
     * refreshData resets it to 1, onRefreshOrMore increments it, and dealResult moves it back one
     * when a load-more request for the current generation fails.
     */
    private int servicesCurrentPage = 1;//服务器分页,默认为1
    /**
     * Sent with servicesCurrentPage, so page n asks the server for records (n-1)*10+1 to n*10.
     */
    private int pageSize = 10;	//每页10条
    // Raised by refreshData; list results from an earlier value are not shown.
    private volatile int queryGeneration;
    private HandlerThread handlerThread = new HandlerThread("KqXsTjActivity");
    {
        // Must run before subThreadHandler's initializer below, which takes
        // handlerThread.getLooper(). Java runs instance initializers in textual order, so the
        // thread is already started when that line runs.
        handlerThread.start();
    }

    //查询条件
    private String mDivisionId;
    private String mGradeId;
    private String mClassId;

    /**
     * Formatted with QwyUtil.fmDate by the date listener; while null or empty,
     * runnableGetKqCxCount uses today's date for both ends.
     */
    private String mStartTime;
    private String mEndTime;
    /**
     * The type of the RoomKqTime chosen in the duration menu, or null for the "不限" entry.
     */
    private String mDuration;
    /**
     * The server status code chosen in the status menu, or "" for "不限".
     */
    private String mSpStatus;
    /**
     * Read from the intent; "1" selects SkKqXsActivity for the statistics tab, and the value is
     * also sent with every list query and passed on to KqXsFlActivity.
     */
    private String typeSk;

    /**
     * Two threads; getDivisionList, getGradesByDivision and getClasssByDivisionAndGrade submit to
     * it and then block on get(), so the lookups run off the calling thread while the caller still
     * waits for them.
     */
    private ExecutorService pool;

    //拉动刷新
    private RefreshImage refresh;
    /**
     * Runs posted runnables one at a time on handlerThread, so the type request and the list
     * requests never run at the same time. Its handleMessage only logs failures.
     */
    private Handler subThreadHandler = new Handler(handlerThread.getLooper()) {

        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
            } catch (Exception e) {
                Log.e(TAG, "subThreadHandler----出错",e);
            }
        }
    };
    /**
     * 控件ID
     */
    private int tvRecordSumId = R.id.tv_record_sum;

    private int expandTabViewId = R.id.expandtab_view;
    /**
     * The ids are kept in fields so that onClick can compare v.getId() against them.
     */
    private int rlMenuTjId = R.id.rl_menu_tj;
    private int rlMenuFlId = R.id.rl_menu_fl;
    private int rlMenuCxId = R.id.rl_menu_cx;
    private int listViewId = R.id.dynamic_listview;

    private int rlMenuTjTextViewId = R.id.rl_menu_tj_textView;
    private int rlMenuFlTextViewId = R.id.rl_menu_fl_textView;
    private int rlMenuCxTextViewId = R.id.rl_menu_cx_textView;
    private int rlMenuTjImageViewId = R.id.rl_menu_tj_imageView;
    private int rlMenuFlImageViewId = R.id.rl_menu_fl_imageView;
    private int rlMenuCxImageViewId = R.id.rl_menu_cx_imageView;

    private int kqCxLinearLayoutId = R.id.rl_cx_linearLayout;

    //拉动刷新图标
    private int imgRefreshId = R.id.refresh_img;
    private int rlRefreshId = R.id.refresh_layout;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                dealResult(msg);    //统一处理结果
            } catch (Exception e) {
                Log.e(TAG, "handler----出错",e);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeSk = QwyUtil.objectToString(getIntent().getStringExtra("typeSk"));

        progressDialog = ProgressDialog.show(KqXsCxActivity.this, null, "正在查询，请稍候...");
        txtTopTitle.setText("考勤统计");

        // Must be created before initWidget, because getDivisionList submits to this pool while
        // the menus are being built.
        pool = Executors.newFixedThreadPool(2);

        initWidget();
        // Comes after initWidget because it attaches listeners to the menus and list view created
        // there.
        initListener();
        // Resets all three bottom tabs, then the next lines highlight only the query tab and show
        // its layout.
        textColorVisibility();
        tvRecordSum.setText("共0条");
        int white = getResources().getColor(R.color.white);
        rlMenuCxTextView.setTextColor(white);
        rlMenuCxImageView.setVisibility(View.VISIBLE);
        kqCxLinearLayout.setVisibility(View.VISIBLE);
        // Loads the attendance types for the duration menu; its reply dismisses the dialog shown
        // above. onCreate posts no list request, so the list stays at "共0条" until a filter is
        // chosen or more rows are requested.
        subThreadHandler.post(runnableGetRoomKqTimeGROUPByTypeCount);
    }

    /**
     * 控件初始化
     */
    private void initWidget() {
        indexSQLiteServer = new IndexSQLiteServer(this);
        //顶部
        tvRecordSum = (TextView) findViewById(tvRecordSumId);

        //底部考勤统计按钮
        rlMenuTj = (RelativeLayout) findViewById(rlMenuTjId);
        //底部分类按钮
        rlMenuFl = (RelativeLayout) findViewById(rlMenuFlId);
        //底部查询按钮
        rlMenuCx = (RelativeLayout) findViewById(rlMenuCxId);
        //拉动刷新按钮
        imgRefresh = (ImageView) findViewById(imgRefreshId);
        rlRefresh = (RelativeLayout) findViewById(rlRefreshId);
        refresh = new RefreshImage(KqXsCxActivity.this, imgRefresh, rlRefresh);

        //中部列表ListView
        lvKqCount = (DynamicListView) findViewById(listViewId);
        lvKqCount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Uses the row id as an index into list, so this relies on the adapter's item ids
                // matching list positions.
                RoomKqTimeDetails item = list.get((int) id);
                Log.i(TAG, "点击id==" + item.getId() + ",id=" + id);
                Intent intent = new Intent(KqXsCxActivity.this, KqXsDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("RoomKqTimeDetails", item);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });


        rlMenuTjTextView = (TextView) findViewById(rlMenuTjTextViewId);
        rlMenuTjImageView = (ImageView) findViewById(rlMenuTjImageViewId);
        rlMenuFlTextView = (TextView) findViewById(rlMenuFlTextViewId);
        rlMenuFlImageView = (ImageView) findViewById(rlMenuFlImageViewId);
        rlMenuCxTextView = (TextView) findViewById(rlMenuCxTextViewId);
        rlMenuCxImageView = (ImageView) findViewById(rlMenuCxImageViewId);
        kqCxLinearLayout = (LinearLayout) findViewById(kqCxLinearLayoutId);

        expandTabView = (ExpandTabView) findViewById(expandTabViewId);

        dateSingleMenu = new ViewLeft(this, itemsDate);

        List<MultiMenuItem> items = new ArrayList<MultiMenuItem>();

        // Blocks until the database lookup ends; a failed lookup gives null, and the menu is then
        // built with no items.
        List<MultiMenuItem> searchList = getDivisionList();
        if (!QwyUtil.isNullAndEmpty(searchList)) {
            items.addAll(searchList);
        }
        // Passing this as the LoadGradeClassListener lets the menu fetch grades and classes on
        // demand through getGradesByDivision and getClasssByDivisionAndGrade.
        multiMenu = new ViewMiddle(this, items, this);

        // Built from the one-entry itemsDuration; dealResult swaps in a new menu at tab 2 once the
        // types arrive.
        durationSingleMenu = new ViewLeft(this, itemsDuration);
        statusSingleMenu = new ViewLeft(this, itemsStatus);

        mViewArray.add(multiMenu);
        mViewArray.add(dateSingleMenu);
        mViewArray.add(durationSingleMenu);
        mViewArray.add(statusSingleMenu);
        ArrayList<String> mTextArray = new ArrayList<String>();
        mTextArray.add("分类");
        mTextArray.add("日期");
        mTextArray.add("时间");
        mTextArray.add("状态");

        expandTabView.setValue(mTextArray, mViewArray);

        // The adapter shares the list instance, so changes made in refreshData and dealResult
        // appear after notifyDataSetChanged.
        adapter = new KqXsClassDetailAdapter(this, list);
        lvKqCount.setAdapter(adapter);


    }

    private List<MultiMenuItem> getDivisionList() {
        List<MultiMenuItem> result = null;
        // Null division and grade ask GetGradeAndClassCallable for the top-level entries; the
        // result is null if the task is interrupted or throws.
        Future<LinkedList<MultiMenuItem>> classF = pool.submit(new GetGradeAndClassCallable(null, null, indexSQLiteServer));
        try {
            result = classF.get();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } catch (ExecutionException e1) {
            e1.printStackTrace();
        }
        return result;
    }

    /**
     * 恢复颜色
     */
    private void textColorVisibility() {
        // Dims all three bottom tabs, hides their indicators and the query layout; callers then
        // highlight the tab they need.
        int unfocus_color = getResources().getColor(R.color.qjxs_qjtj_unfocus_color);
        rlMenuTjTextView.setTextColor(unfocus_color);
        rlMenuTjImageView.setVisibility(View.GONE);
        rlMenuFlTextView.setTextColor(unfocus_color);
        rlMenuFlImageView.setVisibility(View.GONE);
        rlMenuCxTextView.setTextColor(unfocus_color);
        rlMenuCxImageView.setVisibility(View.GONE);
        kqCxLinearLayout.setVisibility(View.GONE);
    }

    /**
     * 初始点击监听
     */
    private void initListener() {
        rlMenuTj.setOnClickListener(this);
        rlMenuCx.setOnClickListener(this);
        rlMenuFl.setOnClickListener(this);

        lvKqCount.setDoMoreWhenBottom(false);
        // Lets the list call onRefreshOrMore when the user pulls or reaches the bottom.
        lvKqCount.setOnMoreListener(KqXsCxActivity.this);


        multiMenu.setOnSelectListener(new ViewMiddle.OnSelectListener() {

            @Override
            public void getValue(String firstId, String secondId, String thirdId) {
                // Closes the dropdown first, then stores all three ids together, so the query
                // never mixes a new division with an older grade or class.
                expandTabView.onPressBack();
                mDivisionId = firstId;
                mGradeId = secondId;
                mClassId = thirdId;
                refreshData();
            }
        });

        dateSingleMenu.setOnSelectListener(new ViewLeft.OnSelectListener() {

            @Override
            public void getValue(String distance, String showText) {
                onRefresh(dateSingleMenu, distance, showText);
                // Each position sets the start date that many days back and the end date to today;
                // for example "2" gives start = today minus 7 days and end = today. An unknown
                // value keeps the previous dates.
                if ("0".equals(distance)) {
                    mStartTime = QwyUtil.fmDate.format(new Date());
                    mEndTime = QwyUtil.fmDate.format(new Date());
                } else if ("1".equals(distance)) {
                    mStartTime = QwyUtil.fmDate.format(QwyUtil.getTimeAddDay(new Date(), -1L));
                    mEndTime = QwyUtil.fmDate.format(new Date());
                } else if ("2".equals(distance)) {
                    mStartTime = QwyUtil.fmDate.format(QwyUtil.getTimeAddDay(new Date(), -7L));
                    mEndTime = QwyUtil.fmDate.format(new Date());
                } else if ("3".equals(distance)) {
                    mStartTime = QwyUtil.fmDate.format(QwyUtil.getTimeAddDay(new Date(), -30L));
                    mEndTime = QwyUtil.fmDate.format(new Date());
                } else if ("4".equals(distance)) {
                    mStartTime = QwyUtil.fmDate.format(QwyUtil.getTimeAddDay(new Date(), -90L));
                    mEndTime = QwyUtil.fmDate.format(new Date());
                } else if ("5".equals(distance)) {
                    mStartTime = QwyUtil.fmDate.format(QwyUtil.getTimeAddDay(new Date(), -365L));
                    mEndTime = QwyUtil.fmDate.format(new Date());
                }
                refreshData();
            }


        });

        statusSingleMenu.setOnSelectListener(new ViewLeft.OnSelectListener() {

            @Override
            public void getValue(String distance, String showText) {

                onRefresh(statusSingleMenu, distance, showText);
                // Maps menu position to server code; for example position 3 sends "4" and position
                // 5 sends "2". Any other value leaves the previous mSpStatus.
                if ("0".equals(distance)) {					//空表示不限
                    mSpStatus = "";
                } else if ("1".equals(distance)) {
                    mSpStatus = "0";
                } else if ("2".equals(distance)) {
                    mSpStatus = "1";
                } else if ("3".equals(distance)) {
                    mSpStatus = "4";
                } else if ("4".equals(distance)) {
                    mSpStatus = "6";
                } else if ("5".equals(distance)) {
                    mSpStatus = "2";
                } else if ("6".equals(distance)) {
                    mSpStatus = "5";
                }
                refreshData();
            }

        });

    }

    /**
     * Closes the open dropdown and, when the view is one of the tabs, sets that tab's title to the
     * chosen text if it differs.
     */
    private void onRefresh(View view, String distance, String showText) {
        expandTabView.onPressBack();
        int position = getPositon(view);
        if (position >= 0 && !expandTabView.getTitle(position).equals(
                showText)) {
            expandTabView.setTitle(showText, position);
        }
    }

    /**
     * Compares by reference, so only the exact view object stored in mViewArray matches; otherwise
     * -1 is returned.
     */
    private int getPositon(View tView) {
        for (int i = 0; i < mViewArray.size(); i++) {
            if (mViewArray.get(i) == tView) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 响应条件选择后数据刷新
     */
    private void refreshData() {
        // Clears shown rows and restarts at page 1. Raising queryGeneration makes dealResult drop
        // replies from requests already running, and removeCallbacks drops a query that is queued
        // but not yet started, so only the newest filter set is loaded.
        list.clear();
        adapter.notifyDataSetChanged();
        servicesCurrentPage = 1;
        queryGeneration++;
        subThreadHandler.removeCallbacks(runnableGetKqCxCount);
        progressDialog = ProgressDialog.show(KqXsCxActivity.this, null, "正在查询，请稍候...");
        subThreadHandler.post(runnableGetKqCxCount);
    }

    /**
     * 底部导航栏监听事件
     */
    @Override
    public void onClick(View v) {
        getResources().getColor(R.color.white);
        int id = v.getId();
        // Switches to the statistics screen chosen by typeSk and finishes this one, so back does
        // not return here.
        if (id == rlMenuTjId) {
            Log.i(TAG, "---onClick----按统计查询");
            textColorVisibility();
            Intent intent = new Intent(this, "1".equals(typeSk) ? SkKqXsActivity.class : KqXsActivity.class);
            startActivityForResult(intent, 1);
            finish();
        } else if (id == rlMenuFlId) {
            Log.i(TAG, "---onClick----按分类查询");
            textColorVisibility();
            Intent intent1 = new Intent(this, KqXsFlActivity.class);
            intent1.putExtra("typeSk", typeSk);
            startActivityForResult(intent1, 1);
            finish();
        }
        // Every click is passed on to PublicTopActivity, including the two handled above.
        super.onClick(v);
    }

    /**
     * 按学部获得年级
     */
    @Override
    public LinkedList<MultiMenuItem> getGradesByDivision(String divisionId) {
        // Called by ViewMiddle when a division is chosen; blocks until the grade list is loaded
        // and returns null if the task is interrupted or fails.
        Future<LinkedList<MultiMenuItem>> gradeF = pool.submit(new GetGradeAndClassCallable(divisionId, null, indexSQLiteServer));
        try {
            return gradeF.get();
        } catch (InterruptedException e1) {
            e1.getLocalizedMessage();
            Log.e(TAG, e1.getMessage(), e1);
            MyLog.e(TAG, e1.getMessage(), e1);
        } catch (ExecutionException e1) {
            e1.getLocalizedMessage();
            Log.e(TAG, e1.getMessage(), e1);
            MyLog.e(TAG, e1.getMessage(), e1);

        }
        return null;
    }

    /**
     * 按学部和年级获得班级
     */
    @Override
    public LinkedList<MultiMenuItem> getClasssByDivisionAndGrade(String divisionId, String gradeId) {
        // Same pattern as getGradesByDivision, filtered by both division and grade; null on
        // failure.
        Future<LinkedList<MultiMenuItem>> classF = pool.submit(new GetGradeAndClassCallable(divisionId, gradeId, indexSQLiteServer));
        try {
            return classF.get();
        } catch (InterruptedException e1) {
            e1.getLocalizedMessage();
            Log.e(TAG, e1.getMessage(), e1);
            MyLog.e(TAG, e1.getMessage(), e1);
        } catch (ExecutionException e1) {
            e1.getLocalizedMessage();
            Log.e(TAG, e1.getMessage(), e1);
            MyLog.e(TAG, e1.getMessage(), e1);

        }
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.index_school_kqxs2;
    }


    /**
     * Holds the types in the order of itemsDuration minus its leading "不限", so menu position p
     * maps to index p-1.
     */
    List<RoomKqTime> listRoomKqTime = new ArrayList<RoomKqTime>();
    //得到考勤统计类型
    private Runnable runnableGetRoomKqTimeGROUPByTypeCount = new Runnable() {

        @Override
        public void run() {
            Map<String, Object> result = null;
            try {
                // Runs on handlerThread. MSG_TYPE tags the reply so dealResult can tell it from a
                // list reply.
                result = KqXsDataManager.U_GET_RoomKqTimeGROUPByType();
                result.put(MyData.MSG_TYPE, "runnableGetRoomKqTimeGROUPByTypeCount");
                String end = result.get("end") + "";

                if ("ok".equals(end)) {
                    // The "data" entry is a JSON array of RoomKqTime; each note plus "考勤" becomes
                    // a duration label after the leading "不限".
                    String dataSize = result.get("data") + "";
                    Log.i(TAG, "runnableGetRoomKqTimeGROUPByTypeCount===" + dataSize);
                    List<RoomKqTime> items = QwyUtil.createGson().fromJson(dataSize,
                            new TypeToken<List<RoomKqTime>>() {
                            }.getType());
                    List<Object> objects = new ArrayList<Object>();
                    objects.add("不限");
                    for (RoomKqTime room : items) {
                        objects.add(room.getNote() + "考勤");
                    }
                    itemsDuration.clone();
                    // Replaced before the message below is sent, so dealResult builds the new menu
                    // from the full array.
                    itemsDuration = objects.toArray(new String[objects.size()]);
                    Log.i(TAG, "itemsDuration===" + itemsDuration.length);
                    listRoomKqTime.clear();
                    listRoomKqTime.addAll(items);
                }
                // Sent whether or not end is "ok"; dealResult shows the server message in the
                // failure case.
                handler.sendMessage(QwyUtil.mapParseToMessage(result));

            } catch (Exception e) {
                Log.e(TAG, "runnableGetRoomKqTimeGROUPByTypeCount---异常",e);
                // what -1 with arg2 0 makes dealResult show the error toast without touching
                // paging.
                handler.sendEmptyMessage(-1);
            }
        }
    };

    //获得考勤查询
    private Runnable runnableGetKqCxCount = new Runnable() {

        @Override
        public void run() {
            Map<String, Object> result = null;
            // Captured before the request, so the reply carries the generation it was made for
            // even if refreshData runs meanwhile.
            int generation = queryGeneration;
            try {
                String stuId = "";
                String divisionId = QwyUtil.objectToString(mDivisionId);
                String group = "0";
                String beginTime = QwyUtil.objectToString(mStartTime);
                // An empty start or end date becomes today, so with no date filter the query
                // covers the current day only.
                if (QwyUtil.isNullAndEmpty(beginTime)) {
                    //默认为今天
                    beginTime = QwyUtil.fmDate.format(new Date());
                }
                String endTime=QwyUtil.objectToString(mEndTime);
                if (QwyUtil.isNullAndEmpty(endTime)) {
                    //默认为今天
                    endTime = QwyUtil.fmDate.format(new Date());
                }

                String yesrId = QwyUtil.objectToString(mGradeId);
                String classId = QwyUtil.objectToString(mClassId);
                String typeRdTime = QwyUtil.objectToString(mDuration);
                String status = QwyUtil.objectToString(mSpStatus);

                // Sends an empty student id and group "0", with the current page, page size and
                // typeSk.
                result = KqXsDataManager.getRoomKqTimeTeacherDetailsList(divisionId, beginTime, yesrId, classId, typeRdTime, status, stuId, group, servicesCurrentPage, pageSize, endTime, typeSk);
                List<RoomKqTimeDetails> pageItems = null;
                if ("ok".equals(result.get("end"))) {
                    List<RoomKqTimeDetails> items = QwyUtil.createGson().fromJson(result.get("data") + "",
                            new TypeToken<List<RoomKqTimeDetails>>() {
                            }.getType());
                    if (!QwyUtil.isNullAndEmpty(items)) {
                        // Appended in dealResult, on the main thread (rather than replaced), so
                        // load-more pages accumulate until refreshData clears the list.
                        pageItems = items;
                    }
                }
                result.put(MyData.MSG_TYPE, "runnableGetKqCxCount");
                Message msg = QwyUtil.mapParseToMessage(result);
                // obj carries the parsed page, or null when the reply is not "ok" or holds no
                // items; arg1 holds the generation.
                msg.obj = pageItems;
                msg.arg1 = generation;

                handler.sendMessage(msg);
            } catch (Exception e) {
                Log.e(TAG, "runnableGetKqCxCount---异常",e);
                // arg2 1 marks a failed list request, so dealResult can roll back the page number
                // if the generation still matches.
                handler.sendMessage(handler.obtainMessage(-1, generation, 1));
            }
        }
    };

    /**
     * Runs on the main thread for every reply. The finally block dismisses the current progress
     * dialog even after the early return for a stale list reply.
     */
    private void dealResult(Message msg) {
        try {
            //刷新统计数据数量
            String dataSize = "0";
            Bundle bn = msg.getData();
            if (msg.what == -1) {
                MyToast.showMyToast(KqXsCxActivity.this, "查询出现异常，请重新尝试");
                // Rolls back only for the current generation: if loading page 3 fails, the page
                // returns to 2 so the next load-more asks for page 3 again. A failure on page 1
                // leaves it at 1.
                if (msg.arg2 == 1 && msg.arg1 == queryGeneration) {
                    if (servicesCurrentPage > 1) {
                        servicesCurrentPage--;
                    }
                    lvKqCount.doneMore();
                }
            } else {
                String type = bn.getString(MyData.MSG_TYPE);

                String end = bn.getString("end");
                String message = bn.getString("message");
                if ("runnableGetKqCxCount".equals(type)) {
                    if (msg.arg1 != queryGeneration) {
                        return;
                    }
                    if ("ok".equals(end)) {
                        // The count shown comes from the reply's "dataSize" entry, not from the
                        // number of rows held in list.
                        dataSize = bn.getString("dataSize");
                        if (msg.obj != null) {
                            // Appends rather than replaces, so load-more pages add up until
                            // refreshData clears the list.
                            list.addAll((List<RoomKqTimeDetails>) msg.obj);
                        }
                    } else {
                        MyToast.showMyToast(KqXsCxActivity.this, message);
                        dataSize = "0";
                    }
                    tvRecordSum.setText("共" + dataSize + "条");
                    adapter.notifyDataSetChanged();
                    lvKqCount.doneMore();
                    refresh.shutdownScheduledExecutorService();
                } else if ("runnableGetRoomKqTimeGROUPByTypeCount".equals(type)) {
                    if ("ok".equals(end)) {
                        // Builds a new duration menu from the loaded labels and puts it at tab
                        // index 2.
                        durationSingleMenu = new ViewLeft(KqXsCxActivity.this, itemsDuration);
                        expandTabView.updateView(2, durationSingleMenu);
                        durationSingleMenu.setOnSelectListener(new ViewLeft.OnSelectListener() {

                            @Override
                            public void getValue(String distance, String showText) {
                                onRefresh(durationSingleMenu, distance, showText);
                                if ("0".equals(distance)) {
                                    mDuration = null;
                                } else {
                                    // Subtracts one because position 0 is "不限"; for example
                                    // position 2 selects listRoomKqTime.get(1), and its type
                                    // becomes mDuration.
                                    RoomKqTime item = listRoomKqTime.get(Integer.parseInt(distance) - 1);
                                    mDuration = item.getType();
                                }
                                refreshData();
                            }
                        });
                    } else {
                        MyToast.showMyToast(KqXsCxActivity.this, message);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "dealResult----出错",e);
            MyToast.showMyToast(KqXsCxActivity.this, "查询出现异常，请重新尝试");
        } finally {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

    }

    @Override
    public boolean onRefreshOrMore(DynamicListView dynamicListView,
                                   boolean isRefresh) {
        // Only load-more acts: it moves to the next page and queues a query with the current
        // filters. Pull-to-refresh does nothing here, and the method returns false in both cases.
        if(!isRefresh){
            synchronized (list.toString()) {
                servicesCurrentPage++;
                Log.i("twx", "获取服务器数据,servicesCurrentPage:" + servicesCurrentPage);
                subThreadHandler.post(runnableGetKqCxCount);
            }
        }
        return false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pool != null) {
            // Stops the lookup pool; quitting handlerThread drops any queued runnables that have
            // not started.
            pool.shutdown();
        }
        handlerThread.quit();
    }

}
