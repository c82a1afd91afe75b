/*
 * Gives each subclass screen a shared title bar: onCreate sets the subclass layout, looks up the
 * back image, title, right image and right text by id, and makes the activity their click
 * listener, and a click on the back image closes the screen. onStart records the screen width and
 * stores this screen's content root in a static field that all instances share; onDestroy clears
 * that field only while it still belongs to this screen. The current date and time are captured
 * once, when the instance is built.
 */
package net.syreno.common;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

import net.syreno.leader.R;
import net.syreno.util.MyLog;

/**
 * Base for screens with a shared title bar. The subclass layout from getLayoutResId must contain
 * the back image, right image and right text views with the ids below. Without them, registering
 * the click listeners in onCreate fails.
 */
public abstract class PublicTopActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Replaced by the subclass's simple name in onCreate, so only log lines written before that
     * point use this default.
     */
    protected String TAG = "PublicTopActivity";
    protected ImageView imgTopLeft, imgTopRight;
    protected TextView txtTopTitle, txtTopRight;
    /**
     * Read in initWidget and onClick; a subclass may assign other ids in its own field
     * initializers, which run before onCreate.
     */
    protected int imgTopLeftId = R.id.public_img_back, txtTopTitleId = R.id.public_title, imgTopRightId = R.id.public_right_img, txtTopRightId = R.id.public_right_text;

    // 布局资源ID
    protected int layoutResId;

    // 当前可见的内容布局
    protected static View mainLayout;
    private LinearLayout.LayoutParams mainParams;
    private RelativeLayout.LayoutParams relativeParams;
    // 滚动显示和隐藏menu时，手指滑动需要达到的速度。
    public static final int SNAP_VELOCITY = 200;
    // 屏幕的宽度
    private int screenWidth;
    // menu滚动时，手指按下的X坐标
    private float xDown;
    // menu滚动时，手指当前的X坐标
    private float xMove;
    // menu滚动时，手指抬起时的X坐标
    private float xUp;
    // velocityTracker 用于判断甩动手势
    private VelocityTracker mVelocityTracker;

    {
	// Runs when the instance is constructed, so these values give the construction time and are
	// not refreshed later. The fields below have no initializers, so they keep what this block
	// sets; adding an initializer to them would overwrite it.
	Calendar ca = Calendar.getInstance();
	// 获取年月日时分秒
	myYear = ca.get(Calendar.YEAR);
	myMonth = ca.get(Calendar.MONTH);// 获取月份，0表示1月份
	myDay = ca.get(Calendar.DAY_OF_MONTH);
	myHour = ca.get(Calendar.HOUR_OF_DAY);
	myMinute = ca.get(Calendar.MINUTE);
	mySecond = ca.get(Calendar.SECOND);
    }

    // 当前日期
    protected int myYear;
    protected int myMonth;
    protected int myDay;
    protected int myHour;
    protected int myMinute;
    protected int mySecond;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	// The layout must be in place before initWidget, because findViewById only finds views in
	// content that has already been set.
	setContentView(getLayoutResId());
	super.onCreate(savedInstanceState);
	initWidget();
	// 点击监听
	initOnClickListener();

	TAG = this.getClass().getSimpleName();
	Log.i(TAG, "初始化头部控件完成!");
	Log.i(TAG, "Base.this__: " + this);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
	return super.onCreateView(name, context, attrs);
    }

    /**
     * 初始化页面控件
     */
    private void initWidget() {
	// 获取组件
	imgTopLeft = (ImageView) findViewById(imgTopLeftId);
	imgTopRight = (ImageView) findViewById(imgTopRightId);
	txtTopTitle = (TextView) findViewById(txtTopTitleId);
	txtTopRight = (TextView) findViewById(txtTopRightId);

    }

    /**
     * 点击监听
     */
    private void initOnClickListener() {
	// 点击监听
	imgTopLeft.setOnClickListener(this);
	// The title view gets no listener; the right image and right text are registered, but onClick
	// takes no action for them here.
	imgTopRight.setOnClickListener(this);
	txtTopRight.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
	super.onStart();
	WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	// Taken on every start; the content root then overwrites the static mainLayout, so it points
	// at the screen that started most recently.
	screenWidth = window.getDefaultDisplay().getWidth();
	// 获取内容布局
	mainLayout = findViewById(android.R.id.content);
    }

    @Override
    protected void onDestroy() {
	// Because all instances share mainLayout, it is cleared only when it still holds this screen's
	// content root; if another screen has started since, its reference is left in place.
	if (mainLayout != null && mainLayout == findViewById(android.R.id.content)) {
	    mainLayout = null;
	}
	super.onDestroy();
    }

    @Override
    public void onClick(View v) {
	try {
	    // Only the back image is handled; a click on any other view falls through without effect.
	    if (imgTopLeftId == v.getId()) {
		this.finish();
	    }
	} catch (Exception e) {
	    e.getLocalizedMessage();
	    Log.e(TAG, e.getMessage(), e);
	    MyLog.e(TAG, e.getMessage(), e);
	    Log.e("err", e.getMessage());
	}
    }

    /**
     * 是否应该滚动显示menu页。当手指抬起时，根据滑动距离、速度和按下位置来判断。
     * 
     * @return 如果右划距离大于屏幕1/4，手指移动速度大于SNAP_VELOCITY，
     *         且按下位置在屏幕左侧1/4以内，返回true，否则返回false。
     */
    private boolean shouldScrollToMenu() {
	return xUp - xDown > screenWidth / 4 && getScrollVelocity() > SNAP_VELOCITY && xDown < screenWidth / 4;
    }

    /**
     * 创建VelocityTracker对象，并将触摸content界面的滑动事件加入到VelocityTracker当中。
     * 
     * @param event
     *            content界面的滑动事件
     */
    private void createVelocityTracker(MotionEvent event) {
	if (mVelocityTracker == null) {
	    mVelocityTracker = VelocityTracker.obtain();
	}
	mVelocityTracker.addMovement(event);
    }

    /**
     * 回收VelocityTracker对象。
     */
    private void recycleVelocityTracker() {
	mVelocityTracker.recycle();
	mVelocityTracker = null;
    }

    /**
     * 获取手指在content界面滑动的速度。
     * 
     * @return 滑动速度，以每秒钟移动了多少像素值为单位。
     */
    private int getScrollVelocity() {
	mVelocityTracker.computeCurrentVelocity(1000);
	int velocity = (int) mVelocityTracker.getXVelocity();
	return Math.abs(velocity);
    }

    /**
     * 设置布局资源ID
     * 
     * @return 资源ID
     */
    protected abstract int getLayoutResId();

}
