/*
 * Shows a paged list of statistics for a query passed in by the previous screen. The query object
 * arrives as a serialized extra; initView starts the refresh indicator and posts a runnable to a
 * background HandlerThread, which calls LsXsDataManager.getLSTJ, parses the JSON rows with Gson
 * and sends a Message to a main-thread Handler. dealResult then appends the rows to the list given
 * to the adapter, or shows a toast for the noData or error outcome, and stops the indicator.
 * Queued fetches are removed in onStop, and the thread is quit in onDestroy.
 */
package net.syreno.school;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.common.PublicTopActivity;
import net.syreno.common.RefreshImage;
import net.syreno.dataManager.LsXsDataManager;
import net.syreno.leader.R;
import net.syreno.orm.LsStatisticalparameter;
import net.syreno.overwrite.DynamicListView;
import net.syreno.school.adapter.LsXsTjAdapter;
import net.syreno.util.QwyUtil;

/**
 * 类名:LsXsTjActivity
 * 功能:留宿学生统计查询
 */
public class LsXsTjActivity extends PublicTopActivity implements DynamicListView.DynamicListViewListener {

    /**
     * Used both as the log tag and as the name of the background thread.
     */
    private static final String TAG = "LsXsTjActivity";

    /*控件*/
    private DynamicListView listView;
    private LsXsTjAdapter adapter;

    private ImageView imgRefresh;
    private RelativeLayout rlRefresh;
    private RefreshImage refresh;
    private LsStatisticalparameter parameter;
    /*数据*/
    private List<LsStatisticalparameter> list = new ArrayList<>();
    /**
     * Sent unchanged with every request. Nothing in this class advances currentPage, so each fetch
     * asks for the first page of 10 rows.
     */
    private Integer pageSize = 10, currentPage = 1;

    //子线程处理器
    private HandlerThread handlerThread = new HandlerThread(TAG);//开启一个子线程，用于执行长时间的任务，类似AsyncTask
    /**
     * Bound to handlerThread's looper, so runnables posted to it run off the main thread.
     */
    private Handler subThreadHandler;
    @SuppressLint("HandlerLeak")
    private Handler handler;
    /**
     * Reads parameter, so it must only be posted after initView has set it.
     */
    private Runnable runnableGetServerLsTj;

    private int listViewId = R. id.dynamic_listview, imgRefreshId = R.id.refresh_img, rlRefreshId = R.id.refresh_layout;


    //构造器
    public LsXsTjActivity() {
        // The thread must be started before getLooper is called below. getLooper waits until the
        // thread's looper exists.
        handlerThread.start();
        //创建一个绑定此Thread的Handler
        subThreadHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {//handleMessage取得消息并按照类型加以处理:
                try {
                    super.handleMessage(msg);
                } catch (Exception e) {
                    Log.e(TAG, "subThreadHandler----出错", e);
                }
            }
        };

        /*获取服务器数据*/
        runnableGetServerLsTj = new Runnable() {
            @Override
            public void run() {
                try {
                    String tjType;

                    // Sets the query scope. When both floor id and hostel id are empty, the
                    // request is made by division; otherwise it is made by building. For example,
                    // a hostel id with an empty floor id gives building.
                    if(QwyUtil.isNullAndEmpty(parameter.getFloorId()) && QwyUtil.isNullAndEmpty(parameter.getHostelId())){
                        tjType = "division";
                    } else {
                        tjType = "building";
                    }

                    Map<String, Object> dataMap = LsXsDataManager.getLSTJ(parameter.getData(), parameter.getDivisionId(), parameter.getYesrId(),parameter.getClassId(),parameter.getHostelId(), parameter.getFloorId(),"2", tjType, pageSize, currentPage); //获取数据
                    List<LsStatisticalparameter> resultList = new ArrayList<>();

                    // dealResult compares against this tag, so the two strings must stay
                    // identical.
                    dataMap.put(MyData.MSG_TYPE, "runnableGetServerJqTj");
                    String end = "" + dataMap.get("end");
                    Gson gson = QwyUtil.createGson();

                    // Rows are parsed only when end is ok. On any other outcome, resultList stays
                    // an empty list and dealResult decides from end alone.
                    if ("ok".equals(end)) {
                        String data = "" + dataMap.get("data");
                        resultList = gson.fromJson(data, new TypeToken<List<LsStatisticalparameter>>() {}.getType());
                    }


                    // dealResult reads end, message and the tag from this message's data bundle,
                    // and reads the parsed rows from obj.
                    Message msg = QwyUtil.mapParseToMessage(dataMap);
                    msg.obj = resultList;

                    handler.sendMessage(msg);

                } catch (Exception e) {
                    Log.e(TAG, "runnableGetServerJqTj---异常", e);
                    // A what of -1 tells dealResult that the fetch failed; this message carries no
                    // bundle values.
                    handler.sendEmptyMessage(-1);
                }
            }
        };

        //创建绑定主线程的Handler
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {//handleMessage取得消息并按照类型加以处理:
                try {
                    super.handleMessage(msg);
                    // Runs on the main thread, where updating the adapter and views is allowed.
                    // Any exception is logged and swallowed.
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

        Log.i(TAG, "留宿统计oncreate.......");

        initWidget();
        initListener();
        initView();
    }
    //初始化界面
    private void initView() {
        //获取上一页面传递的参数
        parameter = (LsStatisticalparameter) getIntent().getExtras().getSerializable("parameter");
        // Without a query object nothing can be fetched, so the screen closes before the adapter
        // is created or a request is posted.
        if (QwyUtil.isNullAndEmpty(parameter)) {
            MyToast.showMyToast(this, "传递参数为空");
            finish();
            return;
        }


        if(!QwyUtil.isNullAndEmpty(parameter.getStrName())){
            txtTopTitle.setText(parameter.getStrName());
        } else
            txtTopTitle.setText("留宿统计");



        // This is the list that dealResult appends to, followed by notifyDataSetChanged.
        adapter = new LsXsTjAdapter(this, list);
        listView.setAdapter(adapter);

        // 显示刷新
        refresh.startFresh();
        // The indicator is started first. dealResult stops it on failure and on each reply tagged
        // by the runnable.
        subThreadHandler.post(runnableGetServerLsTj);
    }

    private void initWidget() {
        listView = (DynamicListView) findViewById(listViewId);
        imgRefresh = (ImageView) findViewById(imgRefreshId);
        rlRefresh = (RelativeLayout) findViewById(rlRefreshId);
        refresh = new RefreshImage(this, imgRefresh, rlRefresh);
    }

    private void initListener() {
        listView.setDoMoreWhenBottom(false);
        listView.setOnMoreListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.index_school_lsxs_tj;
    }

    //处理子线程结果，更新界面
    /*
    *   what:
    *           -1:程序执行异常
    */
    private void dealResult(Message msg){


        Bundle bn = msg.getData();
        if(msg.what == -1){
            MyToast.showMyToast(this, "查询出现异常，请重新尝试");
            refresh.shutdownScheduledExecutorService();
        }else{
            String type = bn.getString(MyData.MSG_TYPE);
            String end = bn.getString("end");
            String message = bn.getString("message");
            if("runnableGetServerJqTj".equals(type)){
                List<LsStatisticalparameter> dataList = (List<LsStatisticalparameter>) msg.obj;

                // An ok reply adds its rows after those already shown. noData shows a different
                // toast depending on whether any rows are shown yet. Any other end shows the
                // server's message.
                if ("ok".equals(end)) {
                    // 填充结果数据

                    if (!QwyUtil.isNullAndEmpty(dataList)) {
                        this.list.addAll(dataList);
                        adapter.notifyDataSetChanged();
                    }
                } else if ("noData".equals(end)) {

                    // 如果列表为空那么说明还没有数据,显示暂无数据.
                    if (QwyUtil.isNullAndEmpty(list)) {
                        MyToast.showMyToast(this, "暂无数据");
                    } else {
                        MyToast.showMyToast(this, "没有更多数据");
                    }
                } else {
                    MyToast.showMyToast(this, message);
                }

                refresh.shutdownScheduledExecutorService();
                listView.doneMore();
            }
            // 如果listview中数据不空,则关闭刷新图标
            if (!QwyUtil.isNullAndEmpty(list)) {
                refresh.shutdownScheduledExecutorService();
            }
        }
    }

    /**
     * 刷新listview
     * isRefresh:true -> 刷新
     */
    public boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh) {
        // 下拉刷新
        if (isRefresh) {
            // Neither pull-down refresh nor load-more fetches anything here. Both only end the
            // list's loading state, and load-more also tells the user there is no more data.
            listView.doneMore();
        }
        // 加载更多
        else {
            synchronized (list.toString()) {
                listView.doneMore();
                MyToast.showMyToast(this, "没用更多数据...");
            }
        }
        return false;
    }

    //停止时移除未执行的任务
    @Override
    protected void onStop() {
        super.onStop();
        // Only drops a fetch still waiting in the queue. A fetch already running finishes and
        // still posts its result.
        subThreadHandler.removeCallbacks(runnableGetServerLsTj);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the background looper; after this, runnables posted to subThreadHandler are not
        // run.
        handlerThread.quit();
    }
}
