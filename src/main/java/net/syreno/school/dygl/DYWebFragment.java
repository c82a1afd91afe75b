/*
 * Shows one server page in a WebView inside DYGLMainActivity and keeps that activity's chrome in
 * step with it. The base URL and student number come from the fragment arguments, and the
 * teacher's school, year, class and user fields from MyData are appended as query parameters. A
 * progress dialog covers each page load. When a load finishes, the URL path chooses which bottom
 * tab the activity highlights and whether its top bar shows.
 */
package net.syreno.school.dygl;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.syreno.common.MyData;
import net.syreno.leader.R;

/**
 * <p>
 * 首页网页界面fragment
 */
public class DYWebFragment extends Fragment {

    private static final String TAG = "DYWebFragment";

    private WebView mWebView;

    private View view;

    public DYWebFragment() {
    }

    //重写onCreateView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.index_dygl_web_fragment, container, false);

        initWidget();
        initListener();
        initView();

        return view;
    }

    private ProgressDialog mProgressDialog;

    private void initView() {
        final long t1 = System.currentTimeMillis();

        //网页地址
        String url = (String) getArguments().get("url");
        //网页参数
        String stuNo = (String) getArguments().get("stuNo");

        url += "?schoolcode=" + MyData.SCHOOL_CODE;

        // A division id of "1" leaves the shoolId parameter out entirely; any other value is sent.
        if (!"1".equals(MyData.teacher_DivisionId)) {
            url += "&shoolId=" + MyData.teacher_DivisionId;
        }
        url += "&yesrId=" + MyData.teacher_YearId;
        url += "&classId=" + MyData.teacher_ClassId;
        url += "&teaId=" + MyData.stuTeaId;
        url += "&teacherType=" + MyData.teacherType;
        url += "&userId=" + MyData.userId;
        // Appended without URL encoding, unlike the activity's stuNo handling, so it goes to the
        // server as given.
        url += "&stuNo=" + stuNo;
        url += "&type=" + "leader";
        Log.i(TAG, "网页地址：" + url);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(url.toString());
        mWebView.setWebViewClient(new WebViewClient() {
            // 不指定的话会打开本地浏览器的
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Closes any dialog still open from a previous load, so a redirect chain never
                // stacks progress dialogs.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = new ProgressDialog(getActivity());
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCanceledOnTouchOutside(false);//点击其它地方不消失，但是按back键消失
                mProgressDialog.setMessage("正在加载，请稍后...");
                mProgressDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //取消dialog
                mProgressDialog.dismiss();
                long t2 = System.currentTimeMillis();
                Log.i("DYKFQueryActivity", "启动网页用时：" + (t2 - t1) + "毫秒");

                // The cast requires this fragment to be hosted by DYGLMainActivity.
                DYGLMainActivity mDyGLMainActivity = (DYGLMainActivity)getActivity();
                Log.i(TAG, "url===" + url);
                // The two management-detail paths both map to tab 3; a URL matching none of the
                // paths leaves the highlighted tab unchanged.
                if (url.contains("/schoolManagement/jumpToMoralCollectPoints")) {//量化扣分
                    mDyGLMainActivity.changeBoutomBackground(4);
                } else if (url.contains("/leaderMange/mangeInfo")) {//安全管理
                    mDyGLMainActivity.changeBoutomBackground(1);
                } else if (url.contains("/MoralManageTeaStuClassesAction/stuMoralList")) { ///日常考核
                    mDyGLMainActivity.changeBoutomBackground(3);
                } else if (url.contains("/leaderMange/getMangeDetail")) { ///违纪登记详情
                    mDyGLMainActivity.changeBoutomBackground(3);
                }
                // The detail page hides the activity's top bar; every other page shows it again.
                if (url.contains("/leaderMange/getMangeDetail")) {
                    mDyGLMainActivity.indexTopLayout.setVisibility(View.GONE);
                } else {
                    mDyGLMainActivity.indexTopLayout.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    public void initWidget() {

        mWebView = (WebView) view.findViewById(R.id.id_dygl_web);

    }

    public void initListener() {

    }

}
