/*
 * Lets a user record the outcome of a check on a student who has not come back to the dormitory,
 * and sends that note to the server. The caller supplies a JqDetails record, an optional earlier
 * note and a comeFromFlag through the intent. The spinner fills the note field with a preset
 * result, and the commit button posts runnableCommitCgNote to a background thread. That task calls
 * JqXsDataManager.commitJqCgNote and hands its end/message pair to the UI-side handler, and
 * dealResult then either returns the signed note to the caller or shows the server message.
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

/**
 * 未归查岗
 * 
 *
 */
public class JqXsKqActivity extends PublicTopActivity implements View.OnClickListener{

	private static final String TAG = "JqXsKqActivity";
	/**
	 * Intent extra key under which the signed note is returned with RESULT_OK.
	 */
	public static final String NOTE="note";
	private HandlerThread mHandlerThread = new HandlerThread("JqXsKqActivity");
	private Handler mHandler;
	private Runnable runnableCommitCgNote;
	
	@SuppressLint("HandlerLeak")//抑制Handler内存泄漏警告
	private Handler handler;
	private ProgressDialog progressDialog;
	
	private Spinner cgResultSpinner;//处理结果
	private EditText cgResultEditText;
	private Button commitButton;
	private Button cancelButton;
	
	private int cgResultSpinnerId=R.id.spinner_cg_result;
	private int cgResultEditTextId=R.id.cg_result_note;
	private int commitButtonId=R.id.cg_result_commit;
	private int cancelButtonId=R.id.cg_result_cancel;
	
	/**
	 * Index 0 is a prompt, not a result; only indexes 1 and 2 are copied into the note field.
	 */
	private static String[] resultData={"未归情况核实,请选择:","确认该生已就寝","确认该生没有就寝"};
	private JqDetails timeDetails;
	private ArrayAdapter<String> adapter;
	/**
	 * Written on the background thread and read back in dealResult, where it is trimmed and
	 * returned as the result.
	 */
	private String newNote;
	private String comeFromFlag;//标识从哪里进入的
	
	public JqXsKqActivity(){
		mHandlerThread.start();
		mHandler= new Handler(mHandlerThread.getLooper());
		// Appends a signature made from the current teacher's name and phone to the typed note.
		// The second argument to commitJqCgNote is "ls" when the screen was opened with
		// comeFromFlag "ls", and "jq" otherwise.
		runnableCommitCgNote=new Runnable() {
			
			@Override
			public void run() {
				try {
				String id=timeDetails.getId();
				String name=QwyUtil.objectToString(Teacher.getInstance().getName());
				String phone=QwyUtil.objectToString(Teacher.getInstance().getPhone());
				String note=cgResultEditText.getText().toString();
				newNote=note+"--查寝人:"+name+"(电话:"+phone+")";
					Map<String,Object> map=null;
					if("ls".equals(comeFromFlag))
						map=JqXsDataManager.commitJqCgNote(id,newNote,"领导","ls");//确认后领导直接确认
					else 
						map=JqXsDataManager.commitJqCgNote(id,newNote,"领导","jq");//确认后领导直接确认
					// The reply is packed as a two-string array [end, message]. A missing key
					// becomes the text "null" through string concatenation, and a null map throws,
					// so the catch block sends message -1.
					Message msg=new Message();
					String[] str=new String[] { map.get("end") + "",
							map.get("message") + "" };
					msg.obj=str;
					handler.sendMessage(msg);
				} catch (Exception e) {
					Log.e(TAG, "runnableCommitCgNote----出错",e);
					// An empty message has a null obj, which dealResult reports as a failed
					// submission.
					handler.sendEmptyMessage(-1);
				}
				
			}
		};
		
		this.handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				try{
					super.handleMessage(msg);
					dealResult(msg);
				}catch(Exception e){
					Log.e(TAG, "handler----出错", e);
				}finally{
					// Dismissing in finally closes the progress dialog whether dealResult succeeds
					// or throws.
					if(progressDialog!=null)
						progressDialog.dismiss();
				}
			}
		};

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initWidget();
		// The spinner listener is attached before initView calls setSelection(0), and position 0
		// writes nothing, so the earlier note loaded from the intent is kept.
		initListener();
		initView();
	}
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_jq_xs_kq;
	}
	private void initView(){
		comeFromFlag=(String) getIntent().getSerializableExtra("comeFromFlag");
		Log.i(TAG, "comeFromFlag========"+comeFromFlag);
		timeDetails=(JqDetails) getIntent().getSerializableExtra(JqXsDetailActivity.TO_JQXSKQACTIVITY);
		String note=getIntent().getStringExtra("JqCgNote");
		// Keeps the text before the last "--查寝人:" signature; for example "abc--查寝人:x" becomes "abc".
		if(!QwyUtil.isNullAndEmpty(note)&&note.contains("--查寝人:")){
			note=note.substring(0,note.lastIndexOf("--查寝人:"));
		}
		// Adding "" turns a null note into the text "null" rather than throwing.
		cgResultEditText.setText(note+"");
		Log.i(TAG, "备注========"+note);
		if(!QwyUtil.isNullAndEmpty(timeDetails)){
			txtTopTitle.setText(timeDetails.getName()+"--未归查岗");
		}else{
			txtTopTitle.setText("未归查岗");
		}
		adapter = new ArrayAdapter<>(this,
		
				android.R.layout.simple_spinner_item, resultData);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cgResultSpinner.setAdapter(adapter);
		
		cgResultSpinner.setSelection(0);
	}
	/**
	 * 初始化组件
	 */
	private void initWidget() {
		cgResultSpinner=(Spinner) findViewById(cgResultSpinnerId);
		cgResultEditText=(EditText) findViewById(cgResultEditTextId);
		commitButton=(Button) findViewById(commitButtonId);
		cancelButton=(Button) findViewById(cancelButtonId);
	}
	/**
	 * 初始化监听器
	 */
	private void initListener() {
		commitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		cgResultSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
				// Choosing a preset replaces the whole note field with that preset text.
				if(0!=position){
					cgResultEditText.setText(resultData[position]);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		/**
		 * 监视备注输入情况
		 */
		cgResultEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(70)});//最大字数为70
		// Whenever the text changes, it is passed through QwyUtil.stringFilter, and if the filter
		// changed anything, the field is rewritten with the cursor at the end. The 70-character
		// LengthFilter blocks further input silently, so the toast fires only when the length
		// reaches exactly 70.
		cgResultEditText.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				String contents = cgResultEditText.getText().toString();//开始输入时的数值
				String str=QwyUtil.stringFilter(contents.toString());//过滤非法value
				if(!contents.equals(str)){
					cgResultEditText.setText(str);
					cgResultEditText.setSelection(str.length());
				}
				//EditText设定最大字数，超过自动不能输入，但没给出提示
				int length = contents.length();
				if (length == 70){
					MyToast.showMyToast(JqXsKqActivity.this, "字数已到达上限！");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				//输入之前
				
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
			
		});
	}
	
	/**
	 * 处理提交的结果
	 * @param msg
	 */
	private void dealResult(Message msg){
		String[] strArg=(String[]) msg.obj;
		if(strArg==null){
			MyToast.showMyToast(this, "提交失败，请稍后重试！");
			return;
		}
		// Only "ok" counts as success. Any other end value leaves the screen open and shows the
		// server's message.
		if(strArg[0].equals("ok")){
			Intent intent=new Intent();   
			intent.putExtra(NOTE,newNote.trim());
			setResult(RESULT_OK,intent);        
			MyToast.showMyToast(this, strArg[1]);   
			finish();
		}else
			MyToast.showMyToast(this, strArg[1]);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId()==R.id.cg_result_commit){
			progressDialog = ProgressDialog.show(JqXsKqActivity.this, null, "正在提交，请稍候...");
			mHandler.post(runnableCommitCgNote);
		}if(v.getId()==R.id.cg_result_cancel){
			finish();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Removes only a commit that has not started yet. A submission that is already running
		// still completes and posts its result.
		mHandler.removeCallbacks(runnableCommitCgNote);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Quitting the looper after super.onDestroy drops any task still queued on mHandler.
		mHandlerThread.quit();
	}
}
