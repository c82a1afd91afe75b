/*
 * Shows one day's student leave counts for a division, optionally narrowed to a grade, and loads
 * them off the UI thread. onCreate reads the date, division and grade from the Intent, then posts
 * runnableGetQjCount to a background HandlerThread. That runnable fetches and parses the JSON and
 * sends the rows in a Message to the main-thread handler, whose dealResult fills in the ids on
 * each row and replaces the list behind the adapter. Choosing a new date through
 * ChooseDateActivity, or pulling down to refresh, reruns the same runnable; the thread is started
 * in the instance initializer and quit in onDestroy.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.syreno.choosedate.ChooseDateActivity;
import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.common.PublicTopActivity;
import net.syreno.common.RefreshImage;
import net.syreno.dataManager.QjxsDataManager;
import net.syreno.leader.R;
import net.syreno.orm.StuLeaveCount;
import net.syreno.overwrite.DynamicListView;
import net.syreno.school.adapter.QjxsTjAdapter;
import net.syreno.subject.SubjectUtil;
import net.syreno.util.QwyUtil;

/**
 * 学生请假情况统计下级页面
 */
public class QjxsTjDetailActivity extends PublicTopActivity implements DynamicListView.DynamicListViewListener {

    /**
     * Intent extra keys read in onCreate: the date and division are required, the grade is
     * optional, and the department name becomes the page title.
     */
    public static final String SEARCH_DATE = "search_date";
    public static final String DIVISION_ID = "division_id";
    public static final String GRADE_ID = "grade_id";
    public static final String DEPARTMENT_NAME = "department_name";

    private static final String TAG = "QjxsTjDetailActivity";

    private DynamicListView lvQjCount;
    private TextView tvCurrDate;                                        //显示当前查询的日期
    private ImageView ivSelectDate;                                     //点击后选择日期
    private ImageView imgRefresh;                                       //刷新用的图片
    private RelativeLayout rlRefresh;                                   //刷新用的图布局

    /**
     * The adapter holds this same list object, so it is only ever cleared and refilled on the main
     * thread, never reassigned; the background runnable builds its own list instead.
     */
    private List<StuLeaveCount> list = new ArrayList<StuLeaveCount>();  //存储数据的列表
    private String searchDate;                                          //要查询的日期
    private String divisionId;                                          //要查询的学部ID
    /**
     * Stays null when no grade extra is passed, and is then sent to the query as null.
     */
    private String gradeId;                                             //要查询的年级ID

    private QjxsTjAdapter adapter;
    private HandlerThread handlerThread = new HandlerThread(TAG);
    private Handler subThreadHandler;
    @SuppressLint("HandlerLeak")
    private Handler handler;

    private RefreshImage refresh;

    private int lvQjCountId = R.id.dynamic_listview;
    private int ivSelectDateId = R.id.iv_select_date;
    private int tvCurrDateId = R.id.tv_curr_date;
    private int imgRefreshId = R.id.refresh_img;
    private int rlRefreshId = R.id.refresh_layout;

    {
        // The thread is started at construction so that getLooper, which waits until the looper
        // exists, can be called in the next statement before onCreate posts work.
        handlerThread.start();

        // Only used to run posted Runnables on the background thread; its handleMessage does
        // nothing beyond the base call.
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

        // Created without a Looper, so it binds to the thread constructing the activity, the main
        // thread, which makes dealResult safe to touch views.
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
        initWidget();
        initListener();

        //---用Intent获取数据---
        String initDate = getIntent().getStringExtra(SEARCH_DATE);
        String departmentName = getIntent().getStringExtra(DEPARTMENT_NAME);
        String division_id = getIntent().getStringExtra(DIVISION_ID);
        String grade_id = getIntent().getStringExtra(GRADE_ID);

        // Both the date and the division extras are required; a missing one shows a toast and asks
        // the activity to finish.
        if (QwyUtil.isNullString(initDate)) {
            MyToast.showMyToast(this, "统计日期不能为空");
            finish();
        } else {
            searchDate = initDate;
            tvCurrDate.setText(QwyUtil.dateFormatChinese(searchDate));
        }

        if (QwyUtil.isNullString(division_id)) {
            MyToast.showMyToast(this, "没有指定学部");
            finish();
        }
        divisionId = division_id;

        // An empty grade extra leaves gradeId null instead of storing an empty string.
        if (!QwyUtil.isNullString(grade_id)) {
            gradeId = grade_id;
        }

        //---初始化上级页面数据---
        txtTopTitle.setText(departmentName);

        //---查询数据---
        refresh.startFresh();
        // The loading animation started just before is stopped in dealResult's finally block once
        // the result arrives.
        subThreadHandler.post(runnableGetQjCount);
    }

    private void initWidget() {
        lvQjCount = (DynamicListView) findViewById(lvQjCountId);
        tvCurrDate = (TextView) findViewById(tvCurrDateId);
        ivSelectDate = (ImageView) findViewById(ivSelectDateId);
        imgRefresh = (ImageView) findViewById(imgRefreshId);
        rlRefresh = (RelativeLayout) findViewById(rlRefreshId);
        refresh = new RefreshImage(this, imgRefresh, rlRefresh);

        adapter = new QjxsTjAdapter(this, list);
        lvQjCount.setAdapter(adapter);
    }

    private void initListener() {
        ivSelectDate.setOnClickListener(this);
        lvQjCount.setOnRefreshListener(this);
        // This list never loads more pages when scrolled to the bottom.
        lvQjCount.setDoMoreWhenBottom(false);
        lvQjCount.setOnMoreListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ivSelectDateId) {
            Intent intent = new Intent(this, ChooseDateActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("initDate", searchDate);
            intent.putExtras(bundle);
            // Request code 1; onActivityResult checks only the result code, not this request code.
            startActivityForResult(intent, 1);
        }
        super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String newSelectDate = data.getStringExtra("date");
            // Selecting the same date again, or returning no date, does not trigger a new query.
            if (!QwyUtil.isNullString(newSelectDate) && !searchDate.equals(newSelectDate)) {
                //---日期改变，重新查询---
                searchDate = newSelectDate;
                tvCurrDate.setText(QwyUtil.dateFormatChinese(newSelectDate));

                // Old rows are cleared first so the previous date's counts are not shown while the
                // new query runs.
                list.clear();
                adapter.notifyDataSetChanged();
                refresh.startFresh();
                subThreadHandler.post(runnableGetQjCount);
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.public_head_and_listview_and_date;
    }

    @Override
    protected void onDestroy() {
        // Quitting the looper drops any runnable still waiting in its queue.
        handlerThread.quit();
        super.onDestroy();
    }

    private Runnable runnableGetQjCount = new Runnable() {
        @Override
        public void run() {
            try {
                // The same date is passed as both the start and the end, so the query covers a
                // single day.
                Map<String, Object> map = QjxsDataManager.getQjCount(searchDate, searchDate, divisionId, gradeId);
                map.put(MyData.MSG_TYPE, "runnableGetQjCount");
                List<StuLeaveCount> tempList = new ArrayList<StuLeaveCount>();
                // String concatenation turns a missing key into the text "null", which simply
                // fails the "ok" check instead of throwing.
                String end = "" + map.get("end");
                if ("ok".equals(end)) {
                    String data = "" + map.get("data");
                    List<StuLeaveCount> resultList = QwyUtil.createGson().fromJson(data, new TypeToken<List<StuLeaveCount>>() {
                    }.getType());
                    if (!QwyUtil.isNullAndEmpty(resultList)) {
                        tempList.addAll(resultList);
                    }
                }
                // The map's entries travel in the Message bundle, where dealResult reads the type,
                // end and message; the parsed rows go in obj.
                Message msg = QwyUtil.mapParseToMessage(map);
                msg.obj = tempList;
                handler.sendMessage(msg);
            } catch (Exception e) {
                Log.e(TAG, "runnableGetQjCount---异常", e);
                // what -1 marks a failure so that dealResult shows the generic error toast.
                handler.sendEmptyMessage(-1);
            }
        }
    };

    private void dealResult(Message msg) {
        try {
            Bundle bn = msg.getData();
            if (msg.what == -1) {
                MyToast.showMyToast(this, "查询出现异常，请重新尝试");
            } else {
                String type = bn.getString(MyData.MSG_TYPE);
                String end = bn.getString("end");
                String message = bn.getString("message");
                if ("runnableGetQjCount".equals(type)) {
                    if ("ok".equals(end)) {
                        List<StuLeaveCount> countItems = (List<StuLeaveCount>) msg.obj;
                        // A successful but empty result leaves the current rows in place and shows
                        // no toast; the finally block still closes the refresh.
                        if (!QwyUtil.isNullAndEmpty(countItems)) {
                            for (StuLeaveCount count : countItems) {
                                count.setSearchDate(searchDate);
                                // The type gives the level of each row's departmentId: "0" is a
                                // division, "1" is a grade inside this page's division, "2" is a
                                // class inside this page's division and grade. For example, a type
                                // "1" row with departmentId 7 gets this divisionId and gradeId 7.
                                if ("0".equals(count.getType())) {
                                    count.setDivisionId(count.getDepartmentId());
                                } else if ("1".equals(count.getType())) {
                                    count.setDivisionId(divisionId);
                                    count.setGradeId(count.getDepartmentId());
                                } else if ("2".equals(count.getType())) {
                                    count.setDivisionId(divisionId);
                                    count.setGradeId(gradeId);
                                    count.setClassId(count.getDepartmentId());
                                }
                            }
                            list.clear();
                            list.addAll(countItems);
                            adapter.notifyDataSetChanged();
                            MyToast.showMyToast(this, "刷新成功");
                        }
                    } else {
                        MyToast.showMyToast(this, message);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "dealResult----出错", e);
            MyToast.showMyToast(this, "查询出现异常，请重新尝试");
        } finally {
            // Runs on every path, including the error path, so the loading indicator and the
            // pull-down header are always closed.
            SubjectUtil.closeTheRefresh(refresh, lvQjCount);
        }
    }

    //---下拉刷新数据---所需的变量
    boolean isFresh = false;
    /**
     * Counter handed to SubjectUtil.closeTheRefresh; a fresh one is created whenever the page
     * title differs from runnableLongName.
     */
    AtomicLong runnableLong = new AtomicLong();
    String runnableLongName = "";

    @Override
    public boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh) {
        if (isRefresh) {
            try {
                isFresh = true;
                synchronized (list.toString()) {
                    // The title is compared with the last title stored here, and on a change the
                    // counter is replaced and the new title is recorded.
                    if (!txtTopTitle.getText().equals(runnableLongName)) {
                        runnableLong = new AtomicLong();
                        runnableLongName = txtTopTitle.getText() + "";
                    }
                    // The handler, the runnable and the counter are passed on so that SubjectUtil
                    // can rerun the query and close the refresh views.
                    SubjectUtil.closeTheRefresh(subThreadHandler, runnableGetQjCount, runnableLong, refresh, lvQjCount, this);
                }
            } catch (Exception e) {
                Log.e(TAG, "刷新学生就寝", e);
            }
        } else {
            //该列表不进行加载更多
            refresh.shutdownScheduledExecutorService();
            lvQjCount.doneMore();
        }
        // Every path returns false.
        return false;
    }
}
