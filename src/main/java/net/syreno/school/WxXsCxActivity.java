/*
 * Shows a paged list of sleep attendance records (JqDetails) and narrows it with four drop-down
 * tabs: grade/class, date range, dormitory and status. Picking a value in a tab sets the matching
 * filter field and calls refreshData. refreshData clears the list, bumps queryVersion and posts
 * runnableGetServerJqxs to a background HandlerThread. That runnable fetches one page from
 * WxXsDataManager, parses it, and sends the rows with the version to the main-thread handler,
 * where dealResult drops stale replies and appends the rest. The cascading menu levels are loaded
 * by blocking on Futures from a two-thread pool, and scrolling to the bottom advances the page and
 * posts the same fetch.
 */
package net.syreno.school;

import android.annotation.SuppressLint;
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
import net.syreno.common.RefreshImage;
import net.syreno.dataManager.GetDormitoryCallable;
import net.syreno.dataManager.GetGradeAndClassCallable;
import net.syreno.dataManager.WxXsDataManager;
import net.syreno.expandtabview.ExpandTabView;
import net.syreno.expandtabview.MultiMenuItem;
import net.syreno.expandtabview.ViewLeft;
import net.syreno.expandtabview.ViewMiddle;
import net.syreno.leader.R;
import net.syreno.orm.JqDetails;
import net.syreno.overwrite.DynamicListView;
import net.syreno.school.adapter.WxXsClassDetailAdapter;
import net.syreno.sqlite.IndexSQLiteServer;
import net.syreno.util.MyLog;
import net.syreno.util.QwyUtil;

public class WxXsCxActivity extends WxXsTopActivuty implements ViewMiddle.LoadGradeClassListener, DynamicListView.DynamicListViewListener {
    private static final String TAG = "WxXsCxActivity";

    /**
     * Order matters: index i here is the tab index used by getPositon and setTitle, and it matches
     * the titles added in initWidget.
     */
    private ArrayList<View> mViewArray = new ArrayList<View>();//顶部菜单布局

    private RelativeLayout rlMenuTj;// 切换布局统计
    private RelativeLayout rlMenuCx; // 切换布局查询
    private DynamicListView lvSearchRecords;
    private List<JqDetails> jqDetailList = new ArrayList<JqDetails>();
    private WxXsClassDetailAdapter cxAdapter;
    private RelativeLayout rlRefresh;
    private ImageView imgRefresh;// 刷新
    private RefreshImage refresh;
    private TextView tvRecordSum;  // 显示总数

    private IndexSQLiteServer indexSQLiteServer;

    private int rlMenuTjId = R.id.rl_menu_tj;
    private int rlMenuCxId = R.id.rl_menu_cx;
    private int expandTabViewId = R.id.expandtab_view;
    private int lvSearchRecordsId = R.id.dynamic_listview;
    private int imgRefreshId = R.id.refresh_img;
    private int rlRefreshId = R.id.refresh_layout;
    private int tvRecordSumId = R.id.tv_record_sum;

    /**
     * A menu reports the chosen index as a string; for example, picking "1周以内" yields "2", which
     * the date listener turns into a 7-day window.
     */
    private static final String[] itemsDate = {"不限", "1天以内", "1周以内", "1月以内", "3月以内", "1年以内"};
    /**
     * Index order must match the codes assigned in the status listener, where "4" selects
     * "chidao".
     */
    private static final String[] itemsStatus = {"不限", "应就寝", "实就寝", "正常就寝", "迟到", "未归", "挂失"};
    private ExpandTabView expandTabView;
    private ViewLeft dateSingleMenu;//日期
    private ViewMiddle multiMenuGrade;// 年级班级
    private ViewMiddle multiMenuDormitory;//宿舍
    private ViewLeft statusSingleMenu;//状态


    private String mStartTime;//查询起始时间
    private String mEndTime;//查询结束时间
    private String mDivisionId;//部门Id
    private String mGradeId;//年级Id
    private String mClassId;//班级Id
    private String mBuildingId;//楼栋Id
    private String mFloorId;//楼层Id
    private String mRoomId;//房间号Id
    private String mJqStatus;//就寝状态
    private final static String CHOOSE_RECORD = "JqDetails";

    /**
     * Starts at 1. refreshData resets it, each bottom-of-list load adds 1, and a failed load takes
     * 1 back.
     */
    private int servicesCurrentPage;// 与服务器交互使用当前页数
    private int pageSize;// 与服务器交互使用每页显示条数
    /**
     * Bumped by refreshData on the main thread and read by the fetch on the handler thread;
     * volatile makes the new value visible there. A reply whose arg1 differs from it is discarded.
     */
    private volatile int queryVersion;


    /**
     * Created in onCreate, so none of the menu loaders that submit to it may run before then; it
     * is shut down in onDestroy.
     */
    private ExecutorService pool;

    private HandlerThread handlerThread = new HandlerThread(TAG);

    /**
     * The dormitory menu reuses the grade/class listener interface, but fills its two lower levels
     * with GetDormitoryCallable results for the chosen building and then the chosen floor.
     */
    private ViewMiddle.LoadGradeClassListener loadDormitoryListener;//宿舍菜单数据加载

    private Handler subThreadHandler;//子线程
    @SuppressLint("HandlerLeak")
    private Handler handler;

    /**
     * Wires up threads, loaders and handlers at construction. The handler thread is started first
     * because getLooper returns null for a thread that has not started.
     */
    public WxXsCxActivity() {
        handlerThread.start();
        servicesCurrentPage = 1;
        pageSize = 10;
        loadDormitoryListener = new ViewMiddle.LoadGradeClassListener() {
            @Override
            public LinkedList<MultiMenuItem> getGradesByDivision(String division) {
                // Blocks the caller until the callable finishes. An interruption or a failure
                // inside the callable is logged and yields null.
                Future future = pool.submit(new GetDormitoryCallable(division, null, indexSQLiteServer));
                try {
                    return (LinkedList<MultiMenuItem>) future.get();
                } catch (InterruptedException e) {
                    e.getLocalizedMessage();
                    Log.e(TAG, e.getMessage(), e);
                    MyLog.e(TAG, e.getMessage(), e);
                } catch (ExecutionException e) {
                    e.getLocalizedMessage();
                    Log.e(TAG, e.getMessage(), e);
                    MyLog.e(TAG, e.getMessage(), e);
                }
                return null;
            }

            @Override
            public LinkedList<MultiMenuItem> getClasssByDivisionAndGrade(String division, String grade) {
                // Next level down: passes both selected ids to GetDormitoryCallable and blocks in
                // the same way, returning null on failure.
                Future future = pool.submit(new GetDormitoryCallable(division, grade, indexSQLiteServer));
                try {
                    return (LinkedList<MultiMenuItem>) future.get();
                } catch (InterruptedException e) {
                    e.getLocalizedMessage();
                    Log.e(TAG, e.getMessage(), e);
                    MyLog.e(TAG, e.getMessage(), e);
                } catch (ExecutionException e) {
                    e.getLocalizedMessage();
                    Log.e(TAG, e.getMessage(), e);
                    MyLog.e(TAG, e.getMessage(), e);
                }
                return null;
            }
        };
        //子线程
        subThreadHandler = new Handler(handlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                try {
                    super.handleMessage(msg);
                } catch (Exception e) {
                    Log.e(TAG, "subThreadHandler----出错", e);
                }
            }

        };
        //UI
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    super.handleMessage(msg);

                    dealResult(msg);
                } catch (Exception e) {
                    Log.e(TAG, "handler----出错", e);
                }
            }
        };

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        txtTopTitle.setText("午休统计");
        // The two workers serve the blocking menu-data lookups. The pool must exist before
        // initWidget, which loads the top-level menu data through it.
        pool = Executors.newFixedThreadPool(2);
        initWidget();
        initListener();
        //首次进入 显示总体信息
        VISIBLE("2");
        tvRecordSum.setText("共0条");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.index_school_wxxs_cx;
    }

    private void initWidget() {
        rlMenuTj = (RelativeLayout) findViewById(rlMenuTjId);
        rlMenuCx = (RelativeLayout) findViewById(rlMenuCxId);
        lvSearchRecords = (DynamicListView) findViewById(lvSearchRecordsId);
        imgRefresh = (ImageView) findViewById(imgRefreshId);
        rlRefresh = (RelativeLayout) findViewById(rlRefreshId);
        refresh = new RefreshImage(this, imgRefresh, rlRefresh);
        tvRecordSum = (TextView) findViewById(tvRecordSumId);
        // Created before the menus below because every callable submitted while building them
        // reads from it.
        indexSQLiteServer = new IndexSQLiteServer(this);
        cxAdapter = new WxXsClassDetailAdapter(this, jqDetailList, "0");
        lvSearchRecords.setAdapter(cxAdapter);
        expandTabView = (ExpandTabView) findViewById(expandTabViewId);
        dateSingleMenu = new ViewLeft(this, itemsDate);
        // Top-level lists are fetched synchronously on the main thread. A null or empty result
        // leaves the menu without entries instead of failing.
        List<MultiMenuItem> divisionList = new ArrayList<MultiMenuItem>();
        List<MultiMenuItem> searchDivisionList = getDivisionList();
        if (!QwyUtil.isNullAndEmpty(searchDivisionList)) {
            divisionList.addAll(searchDivisionList);
        }
        multiMenuGrade = new ViewMiddle(this, divisionList, this);
        List<MultiMenuItem> buildingList = new ArrayList<MultiMenuItem>();
        List<MultiMenuItem> searchList = getBuildingList();
        if (!QwyUtil.isNullAndEmpty(searchList)) {
            buildingList.addAll(searchList);
        }
        multiMenuDormitory = new ViewMiddle(this, buildingList, loadDormitoryListener);
        statusSingleMenu = new ViewLeft(this, itemsStatus);
        // Tab order is category, date, dormitory, status, and the titles below follow the same
        // order.
        mViewArray.add(multiMenuGrade);
        mViewArray.add(dateSingleMenu);
        mViewArray.add(multiMenuDormitory);
        mViewArray.add(statusSingleMenu);
        ArrayList<String> mTextArray = new ArrayList<String>();
        mTextArray.add("分类");
        mTextArray.add("日期");
        mTextArray.add("宿舍");
        mTextArray.add("状态");
        expandTabView.setValue(mTextArray, mViewArray);

    }

    /**
     * 获取所有年级班级
     *
     * @return
     */
    private List<MultiMenuItem> getDivisionList() {
        // Null division and grade request the top level. The call blocks until loaded, and any
        // failure yields null with only a printed stack trace.
        Future future = pool.submit(new GetGradeAndClassCallable(null, null, indexSQLiteServer));
        try {
            return (LinkedList<MultiMenuItem>) future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取所有楼栋
     * @return
     */
    private List<MultiMenuItem> getBuildingList() {
        // Null building and floor request the list of buildings, with the same blocking and
        // null-on-failure behaviour.
        Future future = pool.submit(new GetDormitoryCallable(null, null, indexSQLiteServer));
        try {
            return (LinkedList<MultiMenuItem>) future.get();
        } catch (InterruptedException e) {
            e.getLocalizedMessage();
            Log.e(TAG, e.getMessage(), e);
            MyLog.e(TAG, e.getMessage(), e);
        } catch (ExecutionException e) {
            e.getLocalizedMessage();
            Log.e(TAG, e.getMessage(), e);
            MyLog.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    private void initListener() {
        rlMenuTj.setOnClickListener(this);
        rlMenuCx.setOnClickListener(this);

        lvSearchRecords.setDoMoreWhenBottom(false);
        lvSearchRecords.setOnMoreListener(this);
        //设置item点击监听事件
        lvSearchRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // Uses the row id, not the position, as the index into jqDetailList, and sends
                // that index along with the record under request code 1.
                JqDetails clickRecord = jqDetailList.get((int) arg3);
                Intent intent = new Intent(WxXsCxActivity.this, WxXsDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("item", (int) arg3);
                bundle.putSerializable(CHOOSE_RECORD, clickRecord);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        });
        //分类
        multiMenuGrade.setOnSelectListener(new ViewMiddle.OnSelectListener() {

            @Override
            public void getValue(String firstId, String secondId, String thirdId) {
                // Closes the menu without changing its tab title, unlike onRefresh, which the
                // single-choice menus use.
                expandTabView.onPressBack();
                mDivisionId = firstId;
                mGradeId = secondId;
                mClassId = thirdId;
                refreshData();
            }
        });
        //日期
        dateSingleMenu.setOnSelectListener(new ViewLeft.OnSelectListener() {

            @Override
            public void getValue(String distance, String showText) {
                // Closes the menu and shows the chosen text as the tab title before the filter is
                // applied.
                onRefresh(dateSingleMenu, distance, showText);
                // Each window ends now and starts 1, 7, 30, 90 or 365 days back. "0" clears both
                // bounds, and an unknown index keeps the previous bounds.
                if ("0".equals(distance)) {
                    mStartTime = null;
                    mEndTime = null;

                } else if ("1".equals(distance)) {

                    mStartTime = QwyUtil.fmDateTime.format(QwyUtil.getTimeAddDay(new Date(), -1l));
                    mEndTime = QwyUtil.fmDateTime.format(new Date());
                } else if ("2".equals(distance)) {
                    mStartTime = QwyUtil.fmDateTime.format(QwyUtil.getTimeAddDay(new Date(), -7l));
                    mEndTime = QwyUtil.fmDateTime.format(new Date());
                } else if ("3".equals(distance)) {
                    mStartTime = QwyUtil.fmDateTime.format(QwyUtil.getTimeAddDay(new Date(), -30l));
                    mEndTime = QwyUtil.fmDateTime.format(new Date());
                } else if ("4".equals(distance)) {
                    mStartTime = QwyUtil.fmDateTime.format(QwyUtil.getTimeAddDay(new Date(), -90l));
                    mEndTime = QwyUtil.fmDateTime.format(new Date());
                } else if ("5".equals(distance)) {
                    mStartTime = QwyUtil.fmDateTime.format(QwyUtil.getTimeAddDay(new Date(), -365l));
                    mEndTime = QwyUtil.fmDateTime.format(new Date());
                }
                refreshData();

            }
        });
        //宿舍楼
        multiMenuDormitory.setOnSelectListener(new ViewMiddle.OnSelectListener() {

            @Override
            public void getValue(String building, String floor, String room) {
                expandTabView.onPressBack();
                mBuildingId = building;
                mFloorId = floor;
                mRoomId = room;
                refreshData();
            }
        });
        //状态
        statusSingleMenu.setOnSelectListener(new ViewLeft.OnSelectListener() {

            @Override
            public void getValue(String param, String showText) {
                onRefresh(statusSingleMenu, param, showText);
                // "0" removes the status filter. The other indexes map to server status codes in
                // itemsStatus order, and an unknown index keeps the previous code.
                if ("0".equals(param)) {
                    mJqStatus = null;

                } else if ("1".equals(param)) {
                    mJqStatus = "yingjiuqin";
                } else if ("2".equals(param)) {
                    mJqStatus = "shijiuqin";
                } else if ("3".equals(param)) {
                    mJqStatus = "zhengchangjiuqin";
                } else if ("4".equals(param)) {
                    mJqStatus = "chidao";
                } else if ("5".equals(param)) {
                    mJqStatus = "weigui";
                } else if ("6".equals(param)) {
                    mJqStatus = "guashi";
                }
                refreshData();
            }
        });
    }

    /**
     * 属性查询，数据刷新
     */
    private void refreshData() {
        // Starts a new query from page 1. The shown list is emptied first so the new results are
        // not appended to the old ones.
        tvRecordSum.setText("共0条");
        jqDetailList.clear();
        cxAdapter.notifyDataSetChanged();
        servicesCurrentPage = 1;
        // Invalidates any fetch already running, whose reply dealResult will then ignore.
        queryVersion++;
        // Drops a fetch still waiting in the queue, so only one request for the new filters is
        // sent.
        subThreadHandler.removeCallbacks(runnableGetServerJqxs);
        refresh.startFresh();
        // The fetch reads the filter fields when it runs, so it uses the values just set.
        subThreadHandler.post(runnableGetServerJqxs);
    }

    /**
     * 关闭菜单，并更新对应菜单的标题
     *
     * @param view
     * @param param
     * @param showText
     */
    private void onRefresh(View view, String param, String showText) {
        expandTabView.onPressBack();
        int position = getPositon(view);
        // The title is rewritten only when it differs. A view not in mViewArray gives -1 and is
        // left alone.
        if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
            expandTabView.setTitle(showText, position);
        }
    }

    /**
     * Matches by identity, so it finds only the exact menu instances added in initWidget.
     */
    private int getPositon(View tView) {
        for (int i = 0; i < mViewArray.size(); i++) {
            if (mViewArray.get(i) == tView) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBackPressed() {
        // A Back press first closes an open menu; the activity finishes only when
        // expandTabView.onPressBack() returns false.
        if (!expandTabView.onPressBack()) {
            finish();
        }
    }

    /**
     * Grade level of the category menu: loads the grades for the chosen division, blocking the
     * caller, and returns null on interruption or failure.
     */
    @Override
    public LinkedList<MultiMenuItem> getGradesByDivision(String division) {
        Future future = pool.submit(new GetGradeAndClassCallable(division, null, indexSQLiteServer));
        try {
            return (LinkedList<MultiMenuItem>) future.get();
        } catch (InterruptedException e) {
            e.getLocalizedMessage();
            Log.e(TAG, e.getMessage(), e);
            MyLog.e(TAG, e.getMessage(), e);
        } catch (ExecutionException e) {
            e.getLocalizedMessage();
            Log.e(TAG, e.getMessage(), e);
            MyLog.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    @Override
    public LinkedList<MultiMenuItem> getClasssByDivisionAndGrade(String division, String grade) {
        // Class level of the category menu: loads the classes for the chosen division and grade,
        // with the same blocking and null-on-failure behaviour.
        Future future = pool.submit(new GetGradeAndClassCallable(division, grade, indexSQLiteServer));
        try {
            return (LinkedList<MultiMenuItem>) future.get();
        } catch (InterruptedException e) {
            e.getLocalizedMessage();
            Log.e(TAG, e.getMessage(), e);
            MyLog.e(TAG, e.getMessage(), e);
        } catch (ExecutionException e) {
            e.getLocalizedMessage();
            Log.e(TAG, e.getMessage(), e);
            MyLog.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    @Override
    public boolean onRefreshOrMore(DynamicListView listView, boolean isRefresh) {
        //此处加载更多
        if (!isRefresh) {
            synchronized (jqDetailList.toString()) {
                servicesCurrentPage++;
                Log.i("zwq", "获取服务器数据,servicesCurrentPage:" + servicesCurrentPage);
                subThreadHandler.post(runnableGetServerJqxs);//获取下一页数据
            }
        }
        return false;
    }


    //================================**************************以下子线程************************============================
    /**
     * 获取查询数据
     */
    private Runnable runnableGetServerJqxs = new Runnable() {
        @Override
        public void run() {
            // Captured at the start, so the reply carries the query it was made for even if
            // refreshData runs in the meantime.
            final int version = queryVersion;
            try {
                // A blocking server call on the handler thread, made with the current filter
                // fields and page number.
                Map<String, Object> resultMap = WxXsDataManager
                        .getWxDetail(mStartTime, mEndTime, mDivisionId, mGradeId, mClassId, mBuildingId, mFloorId, mRoomId, mJqStatus, "2", servicesCurrentPage, pageSize, "4");
                // Tags the reply so dealResult, which reads the type back from the message data,
                // will handle it.
                resultMap.put(MyData.MSG_TYPE, "runnableGetServerJqxs");
                List<JqDetails> tempList = new ArrayList<JqDetails>();
                // Concatenation turns a missing "end" into the text "null", so such a reply takes
                // the non-ok path with an empty list.
                String end=""+resultMap.get("end");
                if("ok".equals(end))
                {
                    String strResult = ""+resultMap.get("data");

                    // Parses the data as a JSON array of records; a null or empty result leaves
                    // tempList empty.
                    List<JqDetails> resultList = QwyUtil.createGson().fromJson(strResult, new TypeToken<List<JqDetails>>() {
                    }.getType());
                    if(!QwyUtil.isNullAndEmpty(resultList)) {
                        tempList.addAll(resultList);
                    }
                }
                Message msg = QwyUtil.mapParseToMessage(resultMap);
                // The parsed rows travel in obj and the query version in arg1, overwriting
                // whatever mapParseToMessage set in those fields.
                msg.obj = tempList;
                msg.arg1 = version;
                handler.sendMessage(msg);
            } catch (Exception e) {
                Log.e(TAG, "runnableGetServerJqxs----出错", e);
                // Any failure, including a parse error, becomes a message with what = -1 that
                // carries the version, so the UI can stop its loading state.
                handler.obtainMessage(-1, version, 0).sendToTarget();
            }
        }
    };

    private void dealResult(Message msg) {
        try {
            Bundle bn = msg.getData();
            // Stale reply from a superseded query. For example, a fetch starts at version 3, the
            // user changes a filter and makes it 4, and the reply is discarded with the list
            // untouched.
            if (msg.arg1 != queryVersion) {
                return;
            }
            // On a failed request the list stays as it was, the more-loading state and the
            // refresh animation are stopped, and an advanced page is stepped back.
            if (msg.what == -1) {
                MyToast.showMyToast(this, "查询出现异常，请重新尝试");
                // Stepping back lets the next load-more retry the same page: a failure on page 3
                // sets it to 2, and the next bottom load asks for 3 again.
                if (servicesCurrentPage > 1) {
                    servicesCurrentPage--;
                }
                lvSearchRecords.doneMore();
                refresh.shutdownScheduledExecutorService();
            } else {
                String type = bn.getString(MyData.MSG_TYPE);
                String end = bn.getString("end");
                String message = bn.getString("message");
                // Only replies tagged by the fetch runnable are handled; any other type is ignored
                // and the loading state is left as is.
                if ("runnableGetServerJqxs".equals(type)) {
                    if ("ok".equals(end)) {
                        List<JqDetails> tempList = (List<JqDetails>) msg.obj;
                        // Pages are appended in arrival order. Because fetches run one at a time
                        // on the handler thread, they arrive in request order.
                        if (!QwyUtil.isNullAndEmpty(tempList)) {
                            jqDetailList.addAll(tempList);
                            cxAdapter.notifyDataSetChanged();
                        }
                        // The total comes from the server reply, not from the number of rows
                        // shown.
                        String allSum = bn.getString("allSum");
                        tvRecordSum.setText("共" + allSum + "条");
                    } else if ("noData".equals(end)) {
                        // An empty list means the first page had nothing; otherwise the end of the
                        // records was reached.
                        if (QwyUtil.isNullAndEmpty(jqDetailList)) {
                            MyToast.showMyToast(this, "暂无数据");
                        } else {
                            MyToast.showMyToast(this, "没有更多的记录");
                        }
                    } else {
                        // Any other end value shows the server's own message.
                        MyToast.showMyToast(this, message);
                    }
                    lvSearchRecords.doneMore();
                    refresh.shutdownScheduledExecutorService();
                }
            }
        } catch (Exception e) {
            // A failure while handling the reply shows the generic error and stops the refresh
            // animation.
            Log.e(TAG, "dealResult----出错", e);
            MyToast.showMyToast(this, "查询出现异常，请重新尝试");
            refresh.shutdownScheduledExecutorService();
        }
    }


    @Override
    protected void onDestroy() {
        // shutdown lets running menu lookups finish but accepts no new ones, and quit stops the
        // handler thread's looper, so queued fetches do not run.
        super.onDestroy();
        if (pool != null) {
            pool.shutdown();
        }
        handlerThread.quit();
    }

}
