/*
 * Lets the user record or edit the result of checking a student who has not come back (未归查岗) and
 * submits it. initView fills the form from the Intent, showing the previous note without its
 * signature. The user can type up to 70 filtered characters or pick a preset answer from the
 * spinner. Commit posts runnableCommitCgNote to a background HandlerThread, which signs the note,
 * calls JqXsDataManager.commitJqCgNote and sends a two-string result to the main-thread handler.
 * newNote is shared: the worker writes it, and dealResult returns it to the caller under NOTE with
 * RESULT_OK when the server answers "ok".
 */
package net.syreno.school;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Map;

import net.syreno.common.MyToast;
import net.syreno.common.PublicTopActivity;
import net.syreno.dataManager.JqXsDataManager;
import net.syreno.leader.R;
import net.syreno.orm.JqDetails;
import net.syreno.orm.Teacher;
import net.syreno.util.QwyUtil;

/************************************************************************************
 * 类名：WxXsKqActivity
 * 功能：学生考勤
 ***********************************************************************************/

public class WxXsKqActivity extends PublicTopActivity implements View.OnClickListener {

    //--------------------------------变-----量------------------------------------
    /**
     * 日志用的
     **/
    private static final String TAG = "WxXsKqActivity";
    /**
     * 用来返回去的新的note
     **/
    public static final String NOTE = "note";
    /**
     * 具体的查寝详情
     ***/
    private JqDetails timeDetails;

    /**
     * 子线程的HandlerThread
     */
    private HandlerThread mHandlerThread = new HandlerThread(TAG);

    /**
     * 主线程的handler类
     */
    @SuppressLint("HandlerLeak")
    private Handler handler;

    /**
     * 子线程的handler类
     */
    private Handler mHandler;

    /**
     * 查寝结果的Spinner
     ****/
    private Spinner cgResultSpinner;

    /**
     * 查寝结果的Spinner的Id
     ****/
    private int cgResultSpinnerId = R.id.spinner_cg_result;

    /**
     * 查寝结果的 数据
     ****/
    private static String[] resultData = {"未归情况核实,请选择:", "确认该生已就寝", "确认该生没有就寝"};

    /**
     * 查寝结果的adapter
     ****/
    private ArrayAdapter<String> adapter;

    /**
     * 要给后台的查寝结果
     ***/
    private String newNote;

    /**
     * 查寝结果的EditText
     **/
    private EditText cgResultEditText;

    /**
     * 查寝结果的EditText的Id
     **/
    private int cgResultEditTextId = R.id.cg_result_note;

    /**
     * 查寝结果的提交的按钮
     **/
    private Button commitButton;

    /**
     * 查寝结果的提交的按钮的Id
     **/
    private int commitButtonId = R.id.cg_result_commit;

    /**
     * 等待进度条
     ***/
    private ProgressDialog progressDialog;

    /**
     * 取消
     **/
    private Button cancelButton;

    /**
     * 取消按钮的Id
     **/
    private int cancelButtonId = R.id.cg_result_cancel;

    /**
     * 来源标识
     **/
    private String comeFromFlag;

    /**
     * 提交查寝结果的子线程
     */
    private Runnable runnableCommitCgNote = new Runnable() {
        @Override
        public void run() {
            // timeDetails comes from initView, so the runnable can only be posted after onCreate,
            // when the commit button exists.
            String id = timeDetails.getId();
            String name = QwyUtil.objectToString(Teacher.getInstance().getName());
            String phone = QwyUtil.objectToString(Teacher.getInstance().getPhone());
            String note = cgResultEditText.getText().toString();
            // For a note "已就寝" and teacher name N with phone P, this gives "已就寝--查寝人:N(电话:P)";
            // initView strips that same "--查寝人:" suffix when the note is opened again.
            newNote = note + "--查寝人:" + name + "(电话:" + phone + ")";
            try {
                // The role "领导" and source "wx" are passed as fixed values with every commit from
                // this screen.
                Map<String, Object> map = JqXsDataManager.commitJqCgNote(id, newNote, "领导", "wx");
                Message msg = new Message();
                // Concatenating with "" turns a missing entry into the text "null", so a reply
                // without "end" fails the "ok" check in dealResult instead of throwing.
                String[] arg = new String[]{map.get("end") + "", map.get("message") + ""};
                msg.obj = arg;
                handler.sendMessage(msg);
            } catch (Exception e) {
                Log.e(TAG, "runnableCommitCgNote----出错", e);
                // An empty message leaves msg.obj null, which dealResult shows as a generic
                // failure toast.
                handler.sendEmptyMessage(-1);
            }
        }

    };

    @SuppressWarnings("deprecation")
    public WxXsKqActivity() {
        // The thread must be started before getLooper is called, or no looper would exist for
        // mHandler.
        mHandlerThread.start();
        // 建立子线程的Handler
        mHandler = new Handler(mHandlerThread.getLooper());
        // 建立主线程的Handler
        handler = new Handler() {
            public void handleMessage(Message msg) {
                try {
                    super.handleMessage(msg);
                    dealResult(msg);
                } catch (Exception e) {
                    Log.e(TAG, "handler----出错", e);
                } finally {
                    // The wait dialog is closed after every reply, whether it is success, failure
                    // or an exception in dealResult.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }

        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initWidget finds the views that initListener and initView then use.
        super.onCreate(savedInstanceState);
        initWidget();
        initListener();
        initView();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_jq_xs_kq;
    }

    /**
     * 功能：初始化数据
     */
    private void initView() {
        // comeFromFlag is read and logged, but nothing else on this screen uses it.
        comeFromFlag = (String) getIntent().getSerializableExtra("comeFromFlag");
        Log.i(TAG, "comeFromFlag========"+comeFromFlag);
        timeDetails = (JqDetails) getIntent().getSerializableExtra(WxXsDetailActivity.TO_WXXSKQACTIVITY);
        String note = getIntent().getStringExtra("JqCgNote");//note为学生的原始查寝情况
        // Keeps only the text before the last "--查寝人:" signature, so "已就寝--查寝人:A" becomes "已就寝".
        // A note without it is kept whole.
        if (!QwyUtil.isNullAndEmpty(note) && note.contains("--查寝人:")) {
            note = note.substring(0, note.lastIndexOf("--查寝人:"));
        }
        cgResultEditText.setText(note + "");
        Log.i(TAG, "备注========"+note);
        // Without JqDetails in the Intent, the title falls back to the plain text with no student
        // name.
        if (!QwyUtil.isNullAndEmpty(timeDetails)) {
            txtTopTitle.setText(timeDetails.getName() + "--未归查岗");
        } else {
            txtTopTitle.setText("未归查岗");
        }
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, resultData);
        // 指定下拉列表的样式
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 绑定adapter到控件
        cgResultSpinner.setAdapter(adapter);
        // Index 0 is the prompt text, and the selection listener ignores index 0, so this initial
        // selection does not overwrite the loaded note.
        cgResultSpinner.setSelection(0);
    }


    /**
     * 功能：初始化控件
     */
    private void initWidget() {
        cgResultSpinner = (Spinner) findViewById(cgResultSpinnerId);
        cgResultEditText = (EditText) findViewById(cgResultEditTextId);
        commitButton = (Button) findViewById(commitButtonId);
        cancelButton = (Button) findViewById(cancelButtonId);
    }

    /**
     * 功能:初始化监听
     */
    private void initListener() {
        commitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        cgResultSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    // Picking one of the two preset answers replaces whatever is in the box with
                    // that answer's text.
                    cgResultEditText.setText(resultData[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //设置EidtText的长度
        cgResultEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(70)});
        cgResultEditText.addTextChangedListener(new TextWatcher() {//对查寝结果的输入进行过滤
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering here makes the watcher fire again through setText; that second pass
                // sees the filtered text unchanged and stops.
                String editable = cgResultEditText.getText().toString();
                String str = QwyUtil.stringFilter(editable.toString());
                if (!editable.equals(str)) {
                    cgResultEditText.setText(str);
                    // The cursor is moved to the end because setText would otherwise leave it at
                    // the start.
                    cgResultEditText.setSelection(str.length());
                }
                // LengthFilter already caps input at 70, so this toast warns the user whenever the
                // text sits at that cap.
                if (editable.length() == 70) {
                    MyToast.showMyToast(WxXsKqActivity.this, "字数已到达上限！");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable e) {
            }
        });
    }

    /**
     * 功能:处理消息的方法，UI线程的handler处理
     *
     * @param msg
     */
    private void dealResult(Message msg) {
        String[] strArg = (String[]) msg.obj;
        if (strArg == null) {
            MyToast.showMyToast(this, "提交失败，请稍后重试！");
            return;
        }
        // strArg[0] is the server's "end" value and strArg[1] its message, which is shown in both
        // branches.
        if (strArg[0].equals("ok")) {
            Intent intent = new Intent();
            // The signed note, not just the typed text, is returned so the caller can show exactly
            // what was stored.
            intent.putExtra(NOTE, newNote.trim());
            setResult(RESULT_OK, intent);
            MyToast.showMyToast(this, strArg[1]);
            finish();
        } else {
            MyToast.showMyToast(this, strArg[1]);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == commitButtonId) {
            // The dialog is shown before posting so the main handler's finally block has something
            // to dismiss when the reply arrives.
            progressDialog = ProgressDialog.show(WxXsKqActivity.this, null, "正在提交，请稍候...");
            mHandler.post(runnableCommitCgNote);
        }
        if (v.getId() == cancelButtonId) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This only removes a commit that has not started yet; a submission already running on the
        // background thread still finishes and replies.
        mHandler.removeCallbacks(runnableCommitCgNote);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quitting the looper ends the background thread; a commit still waiting in its queue is
        // dropped.
        mHandlerThread.quit();
    }
}
