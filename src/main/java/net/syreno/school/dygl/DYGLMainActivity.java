/*
 * Shows a screen with four bottom image buttons that each swap the fragment in
 * R.id.index_frameLayout, and a top back button that closes the activity. onCreate looks up the
 * views, registers this activity as click listener for all five, and then shows a first
 * DYWebFragment whose URL depends on the "enterType" intent extra. The shared valueMap carries the
 * "url" (and for pushed entries "stuNo") to each DYWebFragment, while changeBoutomBackground swaps
 * drawables so the tapped button looks selected.
 */
package net.syreno.school.dygl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import net.syreno.common.MyData;
import net.syreno.leader.R;
import net.syreno.util.QwyUtil;

/**
 * 德育管理
 */
public class DYGLMainActivity extends FragmentActivity implements View.OnClickListener{
	private static final String TAG = "DYGLMainActivity";
	/**
	 * Every other URL is this base plus a path, except DYKF_URL, which is the base itself.
	 */
	public static final String DYGL_URL=MyData.CODE_HTTP+"/SchoolUserOnline";
	//班班互助的地址
	public static final String BBHZ_URL=DYGL_URL+"/leaderMange/mangeInfo";
	//德育考分
	public static final String DYKF_URL=DYGL_URL;
	//德育信息
	public static final String DYXX_URL=DYGL_URL+"/MoralManageTeaStuClassesAction/stuMoralList";
	//考分查询
	public static final String KFCX_URL=DYGL_URL+"/schoolManagement/jumpToMoralCollectPoints";
	//班主任学生管理下的考分查询
	public static final String STU_KFCX_URL=DYGL_URL+"/leaderMange/getMangeDetail";
	
	/**
	 * Filled by initWidget and null before it runs.
	 */
	private ImageView imgBbhz,imgDykf,imgDyxx,imgKfcx;
	private TextView txtTopTitle;
	private ImageView imgTopBack;
	public RelativeLayout indexTopLayout;
	
	/**
	 * Kept in fields so onClick can match v.getId() against the same ids used to find the views.
	 */
	private int imgBbhzId = R.id.index_bottom_xxzx;
	private int imgDykfId = R.id.index_bottom_jzhd;
	private int imgDyxxId = R.id.index_bottom_xsgl;
	private int imgKfcxId = R.id.index_bottom_jgxx;
	private int txtTopTitleId = R.id.public_title;
	private int imgTopBackId = R.id.public_img_back;
	private int indexTopLayoutId = R.id.index_top_layout;

	/**
	 * One map is reused for every fragment switch; each put replaces "url", so the latest tap or
	 * entry decides the page, and keys not overwritten stay in it.
	 */
	Map<String,Object> valueMap= new HashMap<String, Object>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_school_dygl_dyglmain);
		
		// Order matters: the listener setup and initView both use the view fields that initWidget
		// fills.
		initWidget();
		initOnClickListener();
		initView();
	}
	
	private void initWidget(){
		imgBbhz = (ImageView)findViewById(imgBbhzId);
		imgDykf = (ImageView)findViewById(imgDykfId);
		imgDyxx = (ImageView)findViewById(imgDyxxId);
		imgKfcx = (ImageView)findViewById(imgKfcxId);
		txtTopTitle = (TextView)findViewById(txtTopTitleId);
		imgTopBack = (ImageView)findViewById(imgTopBackId);
		indexTopLayout = (RelativeLayout)findViewById(indexTopLayoutId);
	}
	
	private void initOnClickListener(){
		imgBbhz.setOnClickListener(this);
		imgDykf.setOnClickListener(this);
		imgDyxx.setOnClickListener(this);
		imgKfcx.setOnClickListener(this);
		imgTopBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any exception while switching is logged and swallowed, so a failed tap leaves the
		// current fragment in place instead of crashing.
		try{
			int id = v.getId();
			if(id==imgBbhzId){//班班互助
				changeBoutomBackground(1);
				valueMap.put("url", BBHZ_URL);
				changeFragmentView(new DYWebFragment(), valueMap);
			}else if(id==imgDykfId){//德育考分
				changeBoutomBackground(2);
				// Only this tab uses a native fragment, and it gets no arguments.
				changeFragmentView(new DYKFFragment(), null);
			}else if(id==imgDyxxId){//德育信息
				changeBoutomBackground(3);
				valueMap.put("url", DYXX_URL);
				changeFragmentView(new DYWebFragment(), valueMap);
			}else if(id==imgKfcxId){//考分查询
				changeBoutomBackground(4);
				valueMap.put("url", KFCX_URL);
				changeFragmentView(new DYWebFragment(), valueMap);
			}else if(id==imgTopBackId){
				finish();
			}
		}catch(Exception e){
			Log.e(TAG, "onClick----出错！", e);
		}
	}
	
	private void initView(){
		txtTopTitle.setText(QwyUtil.objectToString(MyData.teacher_GradeName)+QwyUtil.objectToString(MyData.teacher_ClassName));
		//用于区分该activity是由哪里进来的；
		//如果是“推送”，则显示该学生的考分详情，否则显示“班班互助”；
		String enterType=new StringBuilder().append(getIntent().getStringExtra("enterType")).toString();
		String stuNo=new StringBuilder().append(getIntent().getStringExtra("stuNo")).toString();
		// StringBuilder.append(null) gives the text "null", so a missing extra takes the else
		// branch instead of throwing.
		if("tuisong".equals(enterType)){
			valueMap.put("url", STU_KFCX_URL);
			valueMap.put("stuNo", stuNo);
		}else{
			valueMap.put("url", BBHZ_URL);
		}
		changeFragmentView(new DYWebFragment(), valueMap);
	}
	
	/**
	 * 改变底部按钮样式
	 * @param position
	 */
	public void changeBoutomBackground(int position){
		// The ids start at 0, so a position outside 1 to 4 passes 0 for all four buttons; for
		// position 3, only the third button gets its "2" drawable.
		int imgXxzxResId = 0;
		int imgJzhdResId = 0;
		int imgXsglResId = 0;
		int imgJgxxResId = 0;
		if(position==1){
			imgXxzxResId = R.drawable.dygl_bottom_bbhz2;
			imgJzhdResId = R.drawable.dygl_bottom_dykf;
			imgXsglResId = R.drawable.dygl_bottom_xsxx;
			imgJgxxResId = R.drawable.dygl_bottom_kfcx;
		}else if(position==2){
			imgXxzxResId = R.drawable.dygl_bottom_bbhz;
			imgJzhdResId = R.drawable.dygl_bottom_dykf2;
			imgXsglResId = R.drawable.dygl_bottom_xsxx;
			imgJgxxResId = R.drawable.dygl_bottom_kfcx;
		}else if(position==3){
			imgXxzxResId = R.drawable.dygl_bottom_bbhz;
			imgJzhdResId = R.drawable.dygl_bottom_dykf;
			imgXsglResId = R.drawable.dygl_bottom_xsxx2;
			imgJgxxResId = R.drawable.dygl_bottom_kfcx;
		}else if(position==4){
			imgXxzxResId = R.drawable.dygl_bottom_bbhz;
			imgJzhdResId = R.drawable.dygl_bottom_dykf;
			imgXsglResId = R.drawable.dygl_bottom_xsxx;
			imgJgxxResId = R.drawable.dygl_bottom_kfcx2;
		}
		
		// Button order matches the tab positions 1 to 4 used by onClick.
		QwyUtil.setImageViewBitmap(this, imgBbhz, imgXxzxResId);
		QwyUtil.setImageViewBitmap(this, imgDykf, imgJzhdResId);
		QwyUtil.setImageViewBitmap(this, imgDyxx, imgXsglResId);
		QwyUtil.setImageViewBitmap(this, imgKfcx, imgJgxxResId);
	}
	
	/**
	 * 改变中间显示区域的fragment
	 * @param fragment
	 * @param valueMap
	 */
	public void changeFragmentView(Fragment fragment, Map<String, Object> valueMap){
		QwyUtil.changeFragmentView(DYGLMainActivity.this, fragment,R.id.index_frameLayout, valueMap, true);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity at once and returns true to mark the key as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		// Only Back is consumed here; other keys get their default handling.
		return super.onKeyDown(keyCode, event);
	}
	
}
