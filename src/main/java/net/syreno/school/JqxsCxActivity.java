/*
 * Shows a paged, filterable list of JqDetails records fetched from a server. Four filter tabs set
 * the query fields: two cascading menus are filled by local database lookups run on a two-thread
 * pool, and two are single-choice menus. Each selection clears the list and posts a fetch onto a
 * background HandlerThread. The fetch runnable calls JqXsDataManager, parses the JSON payload with
 * Gson and sends the result to a main-thread handler, which appends it in dealResult. A version
 * counter stamped on every reply lets stale replies be dropped, and reaching the list bottom
 * advances the page and posts the same runnable again.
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
import net.syreno.dataManager.JqXsDataManager;
import net.syreno.expandtabview.ExpandTabView;
import net.syreno.expandtabview.MultiMenuItem;
import net.syreno.expandtabview.ViewLeft;
import net.syreno.expandtabview.ViewMiddle;
import net.syreno.leader.R;
import net.syreno.orm.JqDetails;
import net.syreno.overwrite.DynamicListView;
import net.syreno.school.adapter.JqXsClassDetailAdapter;
import net.syreno.sqlite.IndexSQLiteServer;
import net.syreno.util.MyLog;
import net.syreno.util.QwyUtil;

public class JqxsCxActivity extends JqXsTopActivuty implements ViewMiddle.LoadGradeClassListener, DynamicListView.DynamicListViewListener {

    private static final String TAG = "QjxsCxActivity";
    /**
     * The date listener below handles the distance values "0" through "5", the same count as these
     * six labels.
     */
    private static final String[] itemsDate = {"不限", "1天以内", "1周以内", "1月以内", "3月以内", "1年以内"};
    /**
     * The status listener below handles distance values "0" through "6", matching these seven
     * labels.
     */
    private static final String[] itemsStatus = {"不限", "应就寝", "实就寝", "正常就寝", "迟到", "未归", "挂失"};
    /**
     * Extras key under which the clicked record is handed to JqXsDetailActivity.
     */
    private final static String CHOOSE_RECORD = "JqDetails";//传递一条数据时使用
    private ArrayList<View> mViewArray = new ArrayList<View>();//布局文件list
    private TextView tvRecordSum;//查询记录总数
    private DynamicListView lvSearchRecords;//显示查询数据的ListView
    private JqXsClassDetailAdapter cxAdapter;//查询日志的适配器
    private List<JqDetails> jqDetailList = new ArrayList<JqDetails>();//查询的记录
    private ExpandTabView expandTabView;//筛选tabview
    private ViewLeft dateSingleMenu, statusSingleMenu;
    private ViewMiddle multiMenuDormitory,multiMenuGrade;
    /**
     * Started in the constructor so that its Looper exists when subThreadHandler is built there;
     * quit in onDestroy.
     */
    private HandlerThread handlerThread = new HandlerThread("QjxsActivity");
    private IndexSQLiteServer indexSQLiteServer;
    /**
     * Assigned in onCreate before initWidget runs; every menu lookup submits a callable here and
     * then blocks on the Future until it completes.
     */
    private ExecutorService pool; // 线程池
    private RefreshImage refresh;
    private ImageView imgRefresh;
    private int rlMenuTjId = R.id.rl_menu_tj;
    private int rlMenuCxId = R.id.rl_menu_cx;
    private int expandTabViewId = R.id.expandtab_view;
    private int lvSearchRecordsId = R.id.dynamic_listview;
    private int imgRefreshId = R.id.refresh_img;
    private int rlRefreshId = R.id.refresh_layout;
    private int tvRecordSumId = R.id.tv_record_sum;
    private RelativeLayout rlMenuTj, rlMenuCx, rlRefresh;

    private String mDivisionId;
    private String mGradeId;
    private String mClassId;
    private String mBuildingId;
    private String mFloorId;
    private String mRoomId;
    private String mStartTime;
    private String mEndTime;
    private String mJqStatus;
    /**
     * Page number sent with each query, starting at 1; refreshData resets it, load-more raises it,
     * and a failed fetch steps it back.
     */
    private int servicesCurrentPage;
    private int pageSize;
    /**
     * Incremented on the UI thread by refreshData and read on the fetch thread, so volatile makes
     * the newest value visible to the runnable.
     */
    private volatile int queryVersion;

    /**
     * Runs queued fetches one at a time on handlerThread, so two page requests never execute at
     * once.
     */
    private Handler subThreadHandler;//调用subHandlerThread的Handler
    private ViewMiddle.LoadGradeClassListener loadDormitoryListener;

    /**
     * Page size 10 together with page 1 means the first reply requests the first ten records.
     */
    public JqxsCxActivity() {
        handlerThread.start();
        servicesCurrentPage = 1;
        pageSize = 10;//默认设置为每次获取10条
        /*点击下拉框取得宿舍数据的接口回调*/
        loadDormitoryListener = new ViewMiddle.LoadGradeClassListener() {
            // The dormitory menu's lookups submit GetDormitoryCallable with the chosen building
            // (and floor) and wait for it; on interruption or a failed query they log and return
            // null. They rely on pool, which exists only after onCreate.
            @Override
            public LinkedList<MultiMenuItem> getGradesByDivision(String buildingId) {
                /*根据父标签parentId获取childerList*/
                Future<LinkedList<MultiMenuItem>> future = pool.submit(new GetDormitoryCallable(buildingId, null, indexSQLiteServer));
                try {
                    return future.get();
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
            public LinkedList<MultiMenuItem> getClasssByDivisionAndGrade(String buildingId, String floorId) {
                Future<LinkedList<MultiMenuItem>> future = pool.submit(new GetDormitoryCallable(buildingId, floorId, indexSQLiteServer));
                try {
                    return future.get();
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
        // Bound to handlerThread's Looper, so posted runnables execute off the UI thread.
        subThreadHandler = new Handler(handlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                try {
                    super.handleMessage(msg);
                } catch (Exception e) {
                    Log.e(TAG,"subThreadHandler----出错",e);
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        txtTopTitle.setText("就寝统计");
        // Must precede initWidget, because initWidget loads the top menu levels through this pool.
        pool = Executors.newFixedThreadPool(2);
        initWidget();
        initListener();
        VISIBLE("2");
        // Starts the count text at zero until the first reply sets the server total.
        tvRecordSum.setText("共0条");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.index_school_jqxs_cx;
    }

    /**
     * Builds the list, adapter and four filter views; the adapter shares jqDetailList, so changing
     * that list and calling notifyDataSetChanged is how rows appear.
     */
    private void initWidget() {
        rlMenuTj = (RelativeLayout) findViewById(rlMenuTjId);
        rlMenuCx = (RelativeLayout) findViewById(rlMenuCxId);
        lvSearchRecords = (DynamicListView) findViewById(lvSearchRecordsId);
        imgRefresh = (ImageView) findViewById(imgRefreshId);
        rlRefresh = (RelativeLayout) findViewById(rlRefreshId);
        refresh = new RefreshImage(this, imgRefresh, rlRefresh);
        tvRecordSum = (TextView) findViewById(tvRecordSumId);// 记录条数
        // Created before getDivisionList and getBuildingList because their callables receive this
        // object.
        indexSQLiteServer = new IndexSQLiteServer(this);//访问数据库对象
        cxAdapter = new JqXsClassDetailAdapter(this, jqDetailList, "0");
        lvSearchRecords.setAdapter(cxAdapter);
        expandTabView = (ExpandTabView) findViewById(expandTabViewId);
        dateSingleMenu = new ViewLeft(this, itemsDate);
        List<MultiMenuItem> divisionList = new ArrayList<MultiMenuItem>();
        List<MultiMenuItem> searchDivisionList = getDivisionList();
        // A null or empty lookup result leaves the menu with an empty top level instead of
        // failing.
        if (!QwyUtil.isNullAndEmpty(searchDivisionList)) {
            divisionList.addAll(searchDivisionList);
        }
        /*初始化多级菜单*/
        multiMenuGrade = new ViewMiddle(this, divisionList, this);
        List<MultiMenuItem> buildingList = new ArrayList<MultiMenuItem>();
        List<MultiMenuItem> searchList = getBuildingList();
        if (!QwyUtil.isNullAndEmpty(searchList)) {
            buildingList.addAll(searchList);
        }
        multiMenuDormitory = new ViewMiddle(this, buildingList, loadDormitoryListener);
        statusSingleMenu = new ViewLeft(this, itemsStatus);
        // The insertion order here must match the titles added below; getPositon relies on it when
        // renaming a tab.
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
     * Null division and grade ask GetGradeAndClassCallable for the top level; the call blocks
     * until done and returns null on failure.
     */
    private List<MultiMenuItem> getDivisionList() {
        Future<LinkedList<MultiMenuItem>> future = pool.submit(new GetGradeAndClassCallable(null, null, indexSQLiteServer));
        try {
            return future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null building and floor request the top level of the dormitory menu; returns null if the
     * query is interrupted or fails.
     */
    private List<MultiMenuItem> getBuildingList() {
        Future<LinkedList<MultiMenuItem>> future = pool.submit(new GetDormitoryCallable(null, null, indexSQLiteServer));
        try {
            return future.get();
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
        lvSearchRecords.setDoMoreWhenBottom(false);//设置手机屏幕滑动结束或按钮点击时是否刷新列表
        lvSearchRecords.setOnMoreListener(this);
        lvSearchRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {//查询记录项的点击事件监听
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // 取得点击项的id,取得list中对应条数据
                JqDetails clickRecord = jqDetailList.get((int)arg3);

                Intent intent = new Intent(JqxsCxActivity.this, JqXsDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("item", (int) arg3);
                bundle.putSerializable(CHOOSE_RECORD, clickRecord);// 传递record数据
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        });

        // Stores the three selected ids, which the next fetch sends as division, grade and class
        // filters, then restarts from page 1.
        multiMenuGrade.setOnSelectListener(new ViewMiddle.OnSelectListener() {
            @Override
            public void getValue(String firstId, String secondId, String thirdId) {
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
                // The popup is closed and the tab title updated before the filter fields change
                // and the query restarts.
                onRefresh(dateSingleMenu, distance, showText);
                // Example: distance "2" sets start to now minus 7 days and end to now, both
                // formatted with QwyUtil.fmDateTime; "0" clears both so no date range is sent. Any
                // other value keeps the previous range.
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

        // Same as the grade menu, but the three ids fill building, floor and room filters.
        multiMenuDormitory.setOnSelectListener(new ViewMiddle.OnSelectListener() {
            @Override
            public void getValue(String firstId, String secondId, String thirdId) {
                expandTabView.onPressBack();
                mBuildingId = firstId;
                mFloorId = secondId;
                mRoomId = thirdId;
                refreshData();
            }
        });

        statusSingleMenu.setOnSelectListener(new ViewLeft.OnSelectListener() {
            @Override
            public void getValue(String distance, String showText) {
                onRefresh(statusSingleMenu, distance, showText);
                // Each distance maps to one status code sent as mJqStatus; "0" sends null, and an
                // unlisted value keeps the previous code.
                if ("0".equals(distance)) {
                    mJqStatus = null;
                } else if ("1".equals(distance)) {
                    mJqStatus = "yingjiuqin";
                } else if ("2".equals(distance)) {
                    mJqStatus = "shijiuqin";
                } else if ("3".equals(distance)) {
                    mJqStatus = "zhengchangjiuqin";
                } else if ("4".equals(distance)) {
                    mJqStatus = "chidao";
                } else if ("5".equals(distance)) {
                    mJqStatus = "weigui";
                } else if ("6".equals(distance)) {
                    mJqStatus = "guashi";
                }
                refreshData();
            }
        });
    }

    /**
     * Restarts the query: clears the rows and count, resets to page 1 and bumps queryVersion so
     * replies from earlier queries are ignored.
     */
    private void refreshData() {
        tvRecordSum.setText("共0条");
        jqDetailList.clear();
        cxAdapter.notifyDataSetChanged();
        servicesCurrentPage = 1;//重置为第一页
        queryVersion++;
        // Drops a fetch still waiting in the queue; a fetch already running still replies, but
        // with an older version that dealResult discards.
        subThreadHandler.removeCallbacks(runnableGetServerJqxs);
        refresh.startFresh();//开始刷新数据
        // The runnable reads queryVersion when it starts, so the increment above must happen
        // before this post.
        subThreadHandler.post(runnableGetServerJqxs);//获取服务器数据
    }

    /**
     * The title is set only when it differs from the chosen text, and only when the view is one of
     * the tabs (position not -1).
     */
    private void onRefresh(View view, String distance, String showText) {
        expandTabView.onPressBack();
        int position = getPositon(view);
        if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
            expandTabView.setTitle(showText, position);
        }
    }

    /**
     * Compares by identity, so only the exact view instances stored in mViewArray are found.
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
        // A false result from onPressBack means there was no open popup to close, and only then
        // does the activity finish.
        if (!expandTabView.onPressBack()) {
            finish();
        }
    }

    /**
     * Lookup for the grade menu's second level: runs GetGradeAndClassCallable for the division on
     * the pool and waits, returning null on failure.
     */
    @Override
    public LinkedList<MultiMenuItem> getGradesByDivision(String divisionId) {
        /*根据父标签parentId获取childerList*/
        Future<LinkedList<MultiMenuItem>> future = pool.submit(new GetGradeAndClassCallable(divisionId, null, indexSQLiteServer));
        try {
            return future.get();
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

    /**
     * Third-level lookup for the grade menu, filtered by both division and grade; same blocking
     * and null-on-failure handling.
     */
    @Override
    public LinkedList<MultiMenuItem> getClasssByDivisionAndGrade(String divisionId, String gradeId) {
        Future<LinkedList<MultiMenuItem>> future = pool.submit(new GetGradeAndClassCallable(divisionId, gradeId, indexSQLiteServer));
        try {
            return future.get();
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

    /**
     * Only the load-more case acts: it advances the page and queues the same runnable with the
     * unchanged filters. A refresh request does nothing here, and the method always returns false.
     */
    @Override
    public boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh) {
        if(!isRefresh){
            synchronized (jqDetailList.toString()){
                /*获取服务器数据下一页*/
                servicesCurrentPage++;
                Log.i("zwq","获取服务器数据,servicesCurrentPage:"+servicesCurrentPage);
                subThreadHandler.post(runnableGetServerJqxs);
            }
        }
        return false;
    }

    /**
     * Runs on the main thread for every reply from runnableGetServerJqxs, whether the fetch
     * succeeded or threw.
     */
    private void dealResult(Message msg){
        try {
            Bundle bn = msg.getData();
            // Example: a reply fetched under version 3 arrives after a new filter raised
            // queryVersion to 4, so it is dropped and nothing in the list changes.
            if (msg.arg1 != queryVersion) {
                return;
            }
            // -1 is sent only when the background fetch threw. The spinner and the list's
            // more-loading state are stopped, and an advanced page is stepped back.
            if(msg.what == -1){
                MyToast.showMyToast(this,"查询出现异常，请重新尝试");
                if (servicesCurrentPage > 1) {
                    servicesCurrentPage--;
                }
                lvSearchRecords.doneMore();
                refresh.shutdownScheduledExecutorService();
            }else{
                // The reply Bundle carries the type tag, the end status, a server message and, on
                // success, the total count.
                String type = bn.getString(MyData.MSG_TYPE);
                String end = bn.getString("end");
                String message = bn.getString("message");
                if("runnableGetServerJqxs".equals(type)){
                    // "ok" appends the page to the shared list, and the total from the reply
                    // replaces the count text.
                    if("ok".equals(end)){
                        //数据处理
                        List<JqDetails> tempList = (List<JqDetails>) msg.obj;
                        if(!QwyUtil.isNullAndEmpty(tempList)){
                            jqDetailList.addAll(tempList);
                            cxAdapter.notifyDataSetChanged();
                        }
                        String allSum = bn.getString("allSum");
                        tvRecordSum.setText("共" + allSum + "条");
                    }else if("noData".equals(end)){
                        // An empty list means the first page had nothing; otherwise the later
                        // pages have run out.
                        if(QwyUtil.isNullAndEmpty(jqDetailList)){
                            MyToast.showMyToast(this,"暂无数据");
                        }else{
                            MyToast.showMyToast(this,"没有更多的记录");
                        }
                    }else{
                        MyToast.showMyToast(JqxsCxActivity.this,message);
                    }
                    // Reached for every reply of this type, so the load-more footer and the
                    // spinner stop whatever the outcome.
                    lvSearchRecords.doneMore();
                    refresh.shutdownScheduledExecutorService();
                }
            }
        }catch(Exception e){
            // A failure while handling the reply still stops the spinner so the screen does not
            // keep spinning.
            Log.e(TAG,"dealResult----出错",e);
            MyToast.showMyToast(this,"查询出现异常，请重新尝试");
            refresh.shutdownScheduledExecutorService();
        }
    }
    
    /**
     * Fetches one page with the current filter fields and the fixed "2" argument, then reports the
     * result to the main-thread handler.
     */
    private Runnable runnableGetServerJqxs = new Runnable() {
        @Override
        public void run() {
            // Captured at the start of the run so the reply is tagged with the query it actually
            // served.
            final int version = queryVersion;
            try{
                Map<String,Object> values =  JqXsDataManager.getJQDetails(mStartTime, mEndTime,
                        mDivisionId, mGradeId, mClassId, mBuildingId, mFloorId, mRoomId,
                        mJqStatus, "2", servicesCurrentPage,pageSize);
                values.put(MyData.MSG_TYPE,"runnableGetServerJqxs");
                List<JqDetails> tempList = new ArrayList<JqDetails>();
                // Concatenating with "" turns a missing value into the text "null", which never
                // equals "ok", so the parse is skipped.
                String end = "" + values.get("end");
                if ("ok".equals(end)) {
                    String data = "" + values.get("data");
                    // Gson reads the "data" JSON into a list of JqDetails; a null or empty result
                    // leaves tempList empty but still sends it.
                    List<JqDetails> resultList = QwyUtil.createGson().fromJson(data,
                            new TypeToken<List<JqDetails>>() {
                            }.getType());
                    if (!QwyUtil.isNullAndEmpty(resultList)) {
                        tempList.addAll(resultList);
                    }
                }
                // Turns the result map into a Message whose Bundle holds the keys dealResult
                // reads; the parsed rows and the version ride in obj and arg1.
                Message msg = QwyUtil.mapParseToMessage(values);
                msg.obj = tempList;
                msg.arg1 = version;
                handler.sendMessage(msg);
            }catch(Exception e){
                Log.e(TAG,"runnableGetServerJqxs----出错",e);
                // what -1 with the captured version lets dealResult tell a failed fetch apart
                // while still discarding it if a newer query started.
                handler.obtainMessage(-1, version, 0).sendToTarget();
            }
        }
    };
    
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg){
            try {
                super.handleMessage(msg);
                dealResult(msg);
            }catch(Exception e){
                Log.e(TAG,"handler----出错",e);
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown stops the pool from accepting new lookups while letting submitted ones finish.
        if(pool != null){
            pool.shutdown();
        }
        // Quitting the Looper discards fetches still queued on handlerThread.
        handlerThread.quit();
    }
}
