/*
 * Lets the user find students by typing a name, by scanning, or by a condition query. Each
 * non-empty text change posts runnableGetStuInfo to a background HandlerThread. That runnable
 * sends the school code and typed name to the server, parses the returned "data" JSON into a list
 * of strings, and passes it to mHandler on the thread that created the fragment, which rebuilds
 * the auto-complete adapter. The three buttons open DYKFQueryActivity or CaptureActivity. The
 * worker thread starts when the fragment is constructed, pending lookups are removed in onStop,
 * and the thread is quit in onDestroy.
 */
package net.syreno.school.dygl;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.leader.R;
import net.syreno.util.QwyUtil;
import net.syreno.zxing.activity.CaptureActivity;

/**
 * 德育管理下的德育考分
 */
public class DYKFFragment extends Fragment implements View.OnClickListener{
	private static final String TAG="DYKFFragment";
	/**
	 * Inflated root from onCreateView; initWidget looks up its children through it.
	 */
	private View view;
	private Button queryByNameBtn,scanBtn,tjcxBtn;
	private AutoCompleteTextView stuNameAutoText;
	
	private FilterAdapter mFilterAdapter;
	
	private int queryByNameBtnId=R.id.id_dykf_name_query,
			scanBtnId=R.id.id_scan_btn,
			stuNameEtId=R.id.id_dykf_name_et,
			tjcxBtnId=R.id.id_tjcx_btn;
	/**
	 * Backing list for the suggestion adapter, cleared and refilled on each successful lookup.
	 */
	List<String> stuInfos=new ArrayList<String>();
	//子线程回调的Handler
	private HandlerThread handlerThread=new HandlerThread("DYKFFragment");
	private Handler subThreadHandler;
	{
		// Runs at construction, so getLooper returns the running worker's looper and every
		// runnable posted to subThreadHandler runs off the main thread.
		handlerThread.start();
		subThreadHandler=new Handler(handlerThread.getLooper()){
			@Override
			public void handleMessage(Message msg) {
				try{
					super.handleMessage(msg);
				}catch(Exception e){
					Log.e(TAG, "subThreadHandler----出错", e);
				}
			}
		};
	}
	/**
	 * 主线程Handler，处理学生信息查询结果
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){
		// This Handler is bound to the looper of the thread that constructs the fragment; messages
		// arrive either as what == -1 from a failed lookup or as a result bundle tagged with
		// MSG_TYPE.
		@Override
		public void handleMessage(Message msg) {
			try{
				super.handleMessage(msg);
				Bundle bn=msg.getData();
				if(msg.what==-1){
					MyToast.showMyToast(DYKFFragment.this.getActivity(), "查询出现异常，请重新尝试");
				}else{
					// Both keys come from the result map that mapParseToMessage turned into the
					// message data, with MSG_TYPE added by the runnable.
					String type=bn.getString(MyData.MSG_TYPE);
					String end=bn.getString("end");
					if("runnableGetStuInfo".equals(type)){//获取学生信息
						if("ok".equals(end)){
							// The parsed suggestion list attached as msg.obj by
							// runnableGetStuInfo.
							List<String> stuInfoList=(List<String>)msg.obj;
							//完成
							stuInfos.clear();
							stuInfos.addAll(stuInfoList);
							// A new adapter is built on every result instead of updating the old
							// one.
							mFilterAdapter=new FilterAdapter(DYKFFragment.this.getActivity(), R.layout.filter_text, stuInfos);
							stuNameAutoText.setAdapter(mFilterAdapter);
							mFilterAdapter.notifyDataSetChanged();
						}else{
							Log.e(TAG, "mHandler---返回失败");
						}
					}
				}
			}catch(Exception e){
				Log.e(TAG, "mHandler----出错", e);
			}

		}
	};
	
	/**
	 * 获取学生信息的Runnable
	 */
	private Runnable runnableGetStuInfo=new Runnable() {
		
		@Override
		public void run() {
			try{
				// Reads the field's current text on the worker thread, so the lookup uses the text
				// at run time rather than the text when the lookup was posted.
				String url=MyData.U_GET_STUINFO();
				Map<String,Object> values=new HashMap<String,Object>();
				String stuName=stuNameAutoText.getText().toString().trim();
				values.put("schoolCode", MyData.SCHOOL_CODE);
				values.put("stuName", stuName);
				Map<String,Object> resultMap=QwyUtil.accessIntentByPost(url, values);//向服务器端查询
				// Concatenating with "" turns a missing key into "null", which fails the "ok" test
				// instead of throwing.
				String end=""+resultMap.get("end");
				if("ok".equals(end)){//已查询到结果，根据结果展示查询列表
					String data=""+resultMap.get("data");
					// The "data" value must be a JSON array of strings, or the parse throws and
					// the catch reports -1.
					List<String> stuInfos=QwyUtil.createGson().fromJson(data, new TypeToken<List<String>>(){}.getType());
					resultMap.put(MyData.MSG_TYPE, "runnableGetStuInfo");
					Message msg=QwyUtil.mapParseToMessage(resultMap);
					msg.obj=stuInfos;
					mHandler.sendMessage(msg);
				}else{//未查询到学生
					// No message is sent, so the previous suggestions stay on screen.
					Log.i(TAG, "未查询到学生");
				}
			}catch(Exception e){
				e.printStackTrace();
				Log.i(TAG, "runnableGetStuInfo异常==="+e);
				// A network or parse failure reaches the UI only as what == -1, which shows a
				// toast.
				mHandler.sendEmptyMessage(-1);
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.index_dygl_dykf_fragment, container, false);
		initWidget();
		initListener();
		initView();
		return view;
	}
	
	private void initView(){
		// Suggestions may drop down after a single typed character.
		stuNameAutoText.setThreshold(1);
		stuNameAutoText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				Log.i(TAG, "onTextChanged=="+"学生信息："+s);
				// Empty text does nothing, and every other change queues one more lookup, which
				// runs in posting order on the single worker thread.
				if(QwyUtil.isNullAndEmpty(s.toString())){
				}else{
					subThreadHandler.post(runnableGetStuInfo);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}
	
	public void initWidget(){
		queryByNameBtn=(Button)view.findViewById(queryByNameBtnId);
		scanBtn=(Button)view.findViewById(scanBtnId);
		tjcxBtn=(Button)view.findViewById(tjcxBtnId);
		stuNameAutoText=(AutoCompleteTextView)view.findViewById(stuNameEtId);
	}
	
	public void initListener(){
		queryByNameBtn.setOnClickListener(this);
		scanBtn.setOnClickListener(this);
		tjcxBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int id=view.getId();
		Intent intent=null;
		Bundle bundle=new Bundle();
		if(id==queryByNameBtnId){//按姓名查询
			// Passed on under "stuInfo", with a null or empty name sent as "".
			String stuName=stuNameAutoText.getText().toString();
			intent=new Intent(DYKFFragment.this.getActivity(),DYKFQueryActivity.class);
			if(QwyUtil.isNullAndEmpty(stuName)){
				stuName="";
			}
			bundle.putString("stuInfo", stuName);
			intent.putExtras(bundle);
		}else if(id==scanBtnId){//扫码查询
			intent=new Intent(DYKFFragment.this.getActivity(),CaptureActivity.class);
		}else if(id==tjcxBtnId){//条件查询
			intent=new Intent(DYKFFragment.this.getActivity(),DYKFQueryActivity.class);
			// Same target as the name query, but carries type "1" instead of stuInfo.
			bundle.putString("type", "1");
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
	
	@Override
	public void onStop() {
		try{
			super.onStop();
			// Drops lookups still waiting in the queue; one already running still finishes and
			// posts its result.
			subThreadHandler.removeCallbacks(runnableGetStuInfo);
		}catch(Exception e){
			Log.e(TAG, "onStop----出错", e);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the worker looper, and any queued runnables are discarded.
		handlerThread.quit();
	}

}
