/*
 * Lets the user pick which group a school notice goes to, using teacher, parent and student tabs.
 * Each tap recolors the tabs through topClick and swaps a new SchoolNoticeChooseReceiversFragmentA
 * into the middle layout, with the group label as its receiverType argument; the complete button
 * closes the screen.
 */
package net.syreno.xxtz;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.syreno.common.PublicTopActivity;
import net.syreno.leader.R;

/**
 * 学校通知发布：选择发送对象（老师、家长、学生）
 */
public class SchoolNoticeChooseReceiverDetailActivity extends PublicTopActivity {


    private TextView teacherTv;
    private TextView parentTv;
    private TextView studentTv;

    private int teacherTvId = R.id.id_xxtz_jsr_teacher;
    private int parentTvId = R.id.id_xxtz_jsr_parent;
    private int studentTvId = R.id.id_xxtz_jsr_student;

    private TextView teacherUnderline;
    private TextView parentUnderline;
    private TextView studentUnderline;

    private int teacherUnderlineId = R.id.id_xxtz_jsr_teacher_line;
    private int parentUnderlineId = R.id.id_xxtz_jsr_parent_line;
    private int studentUnderlineId = R.id.id_xxtz_jsr_student_line;

    private int middleLayout = R.id.id_middle_layout;
    private int selectCompleteBtnId = R.id.id_select_receiver_complete;
    private Button selectCompleteBtn;

    /**
     * BLACK is a color value, but BLUE is a resource id, so topClick resolves BLUE with
     * getResources().getColor before setTextColor; passed directly, the id would be read as an
     * ARGB value.
     */
    private int BLACK = Color.BLACK;
    private int BLUE = R.color.blue_0194dd;


    /**
     * The widgets must be looked up before initListener and initView use them; the teacher list is
     * loaded first, and the tab colors stay as the layout sets them until a tab is tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        txtTopTitle.setText("选择发送对象");
        initWidget();
        initListener();
        initView();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.index_school_notice_choose_receiver_detail;
    }

    private void initWidget() {
        teacherTv = (TextView) findViewById(teacherTvId);
        parentTv = (TextView) findViewById(parentTvId);
        studentTv = (TextView) findViewById(studentTvId);

        teacherUnderline = (TextView) findViewById(teacherUnderlineId);
        parentUnderline = (TextView) findViewById(parentUnderlineId);
        studentUnderline = (TextView) findViewById(studentUnderlineId);

        selectCompleteBtn = (Button) findViewById(selectCompleteBtnId);
    }

    private void initListener() {
        teacherTv.setOnClickListener(this);
        parentTv.setOnClickListener(this);
        studentTv.setOnClickListener(this);

        selectCompleteBtn.setOnClickListener(this);
    }

    private void initView() {
        initFragment("老师");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == teacherTvId) {
            topClick(1);
            initFragment("老师");
        }
        if (v.getId() == parentTvId) {
            topClick(2);
            initFragment("家长");
        }
        if (v.getId() == studentTvId) {
            topClick(3);
            initFragment("学生");
        }
        if (v.getId() == selectCompleteBtnId) {
            finish();
        }
        super.onClick(v);
    }

    /**
     * Resets all three tabs first so only one is highlighted; 1, 2 and 3 select teacher, parent
     * and student, and any other value leaves all three black with no underline.
     */
    public void topClick(int i) {
        resetColor();
        switch (i) {
            case 1:
                teacherTv.setTextColor(getResources().getColor(BLUE));
                teacherUnderline.setVisibility(View.VISIBLE);
                break;
            case 2:
                parentTv.setTextColor(getResources().getColor(BLUE));
                parentUnderline.setVisibility(View.VISIBLE);
                break;
            case 3:
                studentTv.setTextColor(getResources().getColor(BLUE));
                studentUnderline.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void resetColor() {
        try {
            teacherTv.setTextColor(BLACK);
            teacherUnderline.setVisibility(View.GONE);

            parentTv.setTextColor(BLACK);
            parentUnderline.setVisibility(View.GONE);

            studentTv.setTextColor(BLACK);
            studentUnderline.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e(TAG, "Color----出错", e);
        }
    }

    /**
     * Every call builds a new fragment, and replace removes the previous one with its state. The
     * transaction is not added to the back stack, so Back leaves the screen instead of returning
     * to the previous tab, and commit applies the change asynchronously.
     */
    @SuppressLint("NewApi")
    public void initFragment(String receiverType) {
        //1.获取FragmentManager对象
        FragmentManager fragmentManager = getFragmentManager();
        //2.获取FragmentTransaction事务对象
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        //3.创建FragmentA碎片对象
        SchoolNoticeChooseReceiversFragmentA fragmentA = new SchoolNoticeChooseReceiversFragmentA();
        Bundle bundle = new Bundle();
        // The group label goes in as a fragment argument, so the fragment still has it when the
        // system recreates it.
        bundle.putString("receiverType", receiverType);
        fragmentA.setArguments(bundle);
        // 4.使用replace方法替代当前中部布局
        fragmentTransaction.replace(middleLayout, fragmentA);
        //5.提交事务
        fragmentTransaction.commit();
    }
}
