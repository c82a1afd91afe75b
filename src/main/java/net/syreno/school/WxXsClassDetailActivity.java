/*
 * Shows a paged list of detail records for one date, filtered by the parameter object passed in
 * the launching Intent. Fetching runs on a background HandlerThread. A shared Runnable reads
 * mSearchDate, status, servicesCurrentPage and pageSize, calls the data manager and parses the
 * JSON "data" into records. It then posts a Message to the main-thread handler, whose dealResult
 * appends to jqxsList and stops the loading indicators. Scrolling to the bottom bumps the page and
 * reposts the same Runnable, while picking a new date resets the list and page before refetching.
 */
package net.syreno.school;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.syreno.choosedate.ChooseDateActivity;
import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.common.PublicTopActivity;
import net.syreno.common.RefreshImage;
import net.syreno.dataManager.WxXsDataManager;
import net.syreno.leader.R;
import net.syreno.orm.JqDetails;
import net.syreno.orm.JqStatisticalParameter;
import net.syreno.overwrite.DynamicListView;
import net.syreno.school.adapter.WxXsClassDetailAdapter;
import net.syreno.util.QwyUtil;

/**
 * Registered as the list's load-more listener, and as the date button's click listener through the
 * overridden onClick.
 */
public class WxXsClassDetailActivity extends PublicTopActivity implements DynamicListView.DynamicListViewListener {
    private static final String TAG = "WxXsClassDetailActivity";
    // 点击查看记录
    private static final String CHOOSE_RECORD="JqDetails";
    // 跳转到本Activity指定显示传入的参数，和显示的类型
    public final static String PARAMETER = "parameter", SHOW_TYPE = "showType", STATUS = "status";

    // 跳转参数和显示类型
    private JqStatisticalParameter parameter;
    /**
     * Handed unchanged to the adapter; onCreate finishes the screen when it is missing.
     */
    private String showType;
    //---传过来的值
    private String status;

    // 搜索日期
    private String mSearchDate;

    // 记录列表数据和适配器
    private WxXsClassDetailAdapter adapter;
    /**
     * The adapter holds this same list, so every append, clear or note edit must be followed by
     * notifyDataSetChanged. Indexes into it are passed to the detail screen and come back in
     * onActivityResult.
     */
    private List<JqDetails> jqxsList = new ArrayList<JqDetails>();

    // 数据加载相关参数
    private int servicesCurrentPage = 1, pageSize = 10;

    private DynamicListView listView;
    private ImageView imgRefresh;
    private RelativeLayout rlRefresh;
    private TextView tvCurrDate;
    private ImageView ivSelectDate;
    private RefreshImage refresh;


    // 子线程
    private HandlerThread handlerThread = new HandlerThread(TAG);
    private Handler subThreadHandler;

    // 主线程
    @SuppressLint("HandlerLeak")
    private Handler handler;

    // 获取服务器最新记录
    private Runnable runnableGetServerNewestJqxs;


    /**
     * Ids are kept in fields so onClick can compare the clicked view against ivSelectDateId.
     */
    private int listViewId=R.id.dynamic_listview;
    private int imgRefreshId=R.id.refresh_img;
    private int rlRefreshId=R.id.refresh_layout;
    private int tvCurrDateId=R.id.tv_curr_date;
    private int ivSelectDateId=R.id.iv_select_date;

    {
        // The thread must be started before getLooper is called below; getLooper waits until the
        // thread's Looper exists.
        handlerThread.start();

        // 初始化子线程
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

        // 初始化主线程
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    super.handleMessage(msg);
                    // The no-argument Handler binds to the Looper of the thread creating the
                    // activity, the main thread, so dealResult may touch views.
                    dealResult(msg);
                } catch (Exception e) {
                    Log.e(TAG, "handler----出错", e);
                }
            }
        };


        // 从服务器获取最新记录
        runnableGetServerNewestJqxs = new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "进入runnableGetServerNewestJqxs线程");
                try {
                    // The date is captured once so the query and the "searchDate" tag on the reply
                    // agree even if the user picks another date mid-request. dealResult drops
                    // replies whose tag differs from the current mSearchDate.
                    String date = mSearchDate;
                    // The same date is passed as start and end, so one day is queried. The page
                    // number is read when the Runnable runs, so onRefreshOrMore must increment it
                    // before posting.
                    Map<String, Object> values = WxXsDataManager.getWxDetail(date, date,
                            parameter.getDivisionId(), parameter.getYesrId(), parameter.getClassId(),
                            parameter.getHostelId(), parameter.getFloorId(), parameter.getRoomId(),
                            status, "2", servicesCurrentPage, pageSize,"4");
                    // dealResult only acts on messages carrying this type tag.
                    values.put(MyData.MSG_TYPE, "runnableGetServerNewestJqxs");

                    List<JqDetails> tempList = new ArrayList<JqDetails>();
                    // Concatenation turns a missing key into the text "null", so only an exact
                    // "ok" leads to parsing.
                    String end = values.get("end") + "";
                    if ("ok".equals(end)) {
                        String data = values.get("data") + "";
                        List<JqDetails> resultList = QwyUtil.createGson().fromJson(
                                data, new TypeToken<List<JqDetails>>() {
                                }.getType());
                        // A null or empty parse leaves tempList empty, but the message is still
                        // sent so the loading state ends.
                        if (!QwyUtil.isNullAndEmpty(resultList)) {
                            tempList.addAll(resultList);
                        }
                    }
                    // The map's entries, including "end" and "message", become the Message's
                    // Bundle that dealResult reads.
                    Message msg = QwyUtil.mapParseToMessage(values);
                    msg.obj = tempList;
                    msg.getData().putString("searchDate", date);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Log.e(TAG, "runnableGetServerNewestJqxs----出错", e);
                    // The what value -1 with no Bundle content selects dealResult's failure
                    // branch.
                    handler.sendEmptyMessage(-1);
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWidget();
        initListener();
        Bundle bundle = getIntent().getExtras();
        parameter = (JqStatisticalParameter) bundle.getSerializable(PARAMETER) ;
        showType = bundle.getString(SHOW_TYPE);
        status = bundle.getString(STATUS) ;
        String title = bundle.getString("title");
        // Each check finishes and returns before any fetch, so later code relies on parameter,
        // showType and mSearchDate being set.
        if (QwyUtil.isNullAndEmpty(parameter)) {
            MyToast.showMyToast(this, "传递参数为空");
            finish();
            return;
        }
        // The title extra overwrites strName; when it is empty the fixed fallback title is used
        // below.
        parameter.setStrName(title);
        if (QwyUtil.isNullAndEmpty(showType)) {
            MyToast.showMyToast(this, "显示类型为空");
            finish();
            return;
        }
        if (QwyUtil.isNullString(parameter.getData())) {
            MyToast.showMyToast(this, "统计日期为空");
            finish();
            return;
        } else {
            mSearchDate = parameter.getData();
        }
        // The adapter is built only after validation because it needs showType.
        adapter = new WxXsClassDetailAdapter(this, jqxsList, showType);
        listView.setAdapter(adapter);
        if (!QwyUtil.isNullString(parameter.getStrName())) {
            txtTopTitle.setText(parameter.getStrName());
        } else {
            txtTopTitle.setText("午休记录");
        }
        tvCurrDate .setText(QwyUtil.dateFormatChinese(mSearchDate));
        // The animation starts before the first page request and is stopped in dealResult.
        refresh.startFresh();
        subThreadHandler.post(runnableGetServerNewestJqxs);


    }

    // 初始化控件
    private void initWidget() {
        listView = (DynamicListView) findViewById(listViewId) ;
        imgRefresh = (ImageView) findViewById(imgRefreshId);
        rlRefresh = (RelativeLayout) findViewById(rlRefreshId);
        tvCurrDate = (TextView) findViewById(tvCurrDateId);
        ivSelectDate = (ImageView) findViewById(ivSelectDateId);
        refresh = new RefreshImage(this, imgRefresh, rlRefresh);
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        ivSelectDate.setOnClickListener(this);

        listView.setDoMoreWhenBottom(false);
        listView.setOnMoreListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView,
                                    View view, int position, long id) {

                // The same index is sent as "item" and returned under request 1 to locate the
                // record whose note changed.
                JqDetails clickRecord = jqxsList.get((int) id);
                Intent intent = new Intent(WxXsClassDetailActivity.this, WxXsDetailActivity.class);

                Bundle bundle = new Bundle();
                bundle.putSerializable("item", (int)id) ;
                bundle.putSerializable(CHOOSE_RECORD, clickRecord);
                Log.i("ys","position=============================="+position);
                intent.putExtras(bundle);
                // Request code 1 is matched in onActivityResult for the edited note.
                startActivityForResult(intent,1);
            }
        });
    }

    /**
     * 加载更多时请求下一页数据
     */
    @Override
    public boolean onRefreshOrMore(DynamicListView listView, boolean isRefresh) {
        // Only the load-more direction fetches; a refresh gesture does nothing, and false is
        // returned either way.
        if (!isRefresh) {
            synchronized (jqxsList.toString()) {
                // The page advances before posting so the Runnable asks for the next page. On
                // failure dealResult steps it back: a failed request for page 3 returns it to 2,
                // and the next scroll asks for 3 again.
                servicesCurrentPage++;
                Log.i("zwq", "获取服务器数据,servicesCurrentPage:" + servicesCurrentPage);
                subThreadHandler.post(runnableGetServerNewestJqxs);
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            if (id == ivSelectDateId) {
                // 选择日期
                Intent intent = new Intent(this, ChooseDateActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("initDate", mSearchDate);
                intent.putExtras(bundle);
                // Request code 2 is matched in onActivityResult for the chosen date.
                startActivityForResult(intent, 2);
            }
            // The parent's click handling still runs for every click, including the date button.
            super.onClick(v);
        } catch (Exception e) {
            Log.e(TAG, "onClick---异常", e);
        }
    }

    // 获得结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches act only on RESULT_OK and read extras from data.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                // 选择日期成功
                String newSelectDate = data.getStringExtra("date");
                // Choosing the date already shown changes nothing; mSearchDate is non-null here
                // because onCreate required it.
                if (!QwyUtil.isNullString(newSelectDate)
                        && !mSearchDate.equals(newSelectDate)) {
                    // 日期发生变化，更新记录
                    mSearchDate = newSelectDate;
                    tvCurrDate.setText(QwyUtil
                            .dateFormatChinese(newSelectDate));
                    // 清空数据列表
                    jqxsList.clear();
                    // The list is cleared and the page reset before the post, so the new date
                    // starts at page 1. Any reply still arriving for the old date is dropped by
                    // the searchDate check.
                    servicesCurrentPage = 1;
                    adapter.notifyDataSetChanged();
                    refresh.startFresh();
                    subThreadHandler.post(runnableGetServerNewestJqxs);
                }
            }
            if (requestCode == 1) {
                // 在详情里修改其中的备注
                String note = data.getStringExtra("to_jqXsClassDetailActivity_note");
                // A missing extra falls back to index 0.
                int item = data.getIntExtra("to_jqXsClassDetailActivity_item", 0);
                Log.i(TAG,"item======"+item);
                Log.i(TAG,"note======"+note);
                jqxsList.get(item).setNote(note);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected int getLayoutResId() {

        // This layout must contain every id looked up in initWidget.
        return R.layout.public_head_and_listview_and_date;
    }

    /**
     * 处理服务器数据获取结果
     */
    private void dealResult(Message msg) {
        try {
            Bundle bn = msg.getData();
            // This message comes from the catch block in runnableGetServerNewestJqxs. It carries
            // no type, so the toast is shown and the loading state is reset.
            if (msg.what == -1) {
                MyToast.showMyToast(this, "查询出现异常，请重新尝试");
                // The page never drops below 1, and only the page whose request failed is undone.
                if (servicesCurrentPage > 1) {
                    servicesCurrentPage--;
                }
                refresh.shutdownScheduledExecutorService();
                listView.doneMore();
            } else {
                String type = bn.getString(MyData.MSG_TYPE);
                String end = bn.getString("end");
                String message = bn.getString("message");
                // A reply for an earlier date skips this whole block, so it neither changes the
                // list nor stops the indicators.
                if ("runnableGetServerNewestJqxs".equals(type)
                        && TextUtils.equals(mSearchDate, bn.getString("searchDate"))) {
                    if ("ok".equals(end)) {
                        List<JqDetails> jqdetailList = (List<JqDetails>) msg.obj;
                        if (!QwyUtil.isNullAndEmpty(jqdetailList)) {
                            jqxsList.addAll(jqdetailList);
                            adapter.notifyDataSetChanged();
                        }
                    } else if ("noData".equals(end)) {
                        // "noData" with an empty list shows a generic toast. With items already
                        // present, such as at the end of paging, the server's message is shown
                        // instead.
                        if (QwyUtil.isNullAndEmpty(jqxsList)) {
                            MyToast.showMyToast(this, "暂无数据");
                        } else {
                            MyToast.showMyToast(this, message);
                        }
                    } else {
                        MyToast.showMyToast(this, message);
                    }
                    // Stopping the animation and the load-more footer here lets the next scroll
                    // request another page.
                    refresh.shutdownScheduledExecutorService();
                    listView.doneMore();
                }
                // 已有数据时停止刷新动画
                if (!QwyUtil.isNullAndEmpty(jqxsList)) {
                    refresh.shutdownScheduledExecutorService();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "dealResult----出错", e);
            MyToast.showMyToast(this, "查询出现异常，请重新尝试");
            // The load-more footer is left as is here; only the animation is stopped.
            refresh.shutdownScheduledExecutorService();
        }
    }

 @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Removes fetches that are queued but not started; one already running still posts its
        // result.
        subThreadHandler.removeCallbacks(runnableGetServerNewestJqxs);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quitting ends the worker Looper and discards anything still queued on it.
        handlerThread.quit();
    }

}
