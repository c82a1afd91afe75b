/*
 * Hosts a web page for recording a student disciplinary entry and bridges it to the camera, a
 * voice recorder and an upload service. onCreate reads the student and query extras and loads a
 * server page whose path depends on type. The WebViewClient turns marker URLs into native actions:
 * toPhoto and toVoice start other activities, and openPhoto and openVoice preview what was
 * captured. onActivityResult stores the file paths and calls the page's showOpen. When the page
 * navigates to the registration-success URL, the JavaScript bridge passes back the new log id and
 * queues runnableUpload on the background HandlerThread, which sends its outcome to mHandler on
 * the main thread.
 */
package net.syreno.school.dygl;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.common.PublicTopActivity;
import net.syreno.leader.R;
import net.syreno.util.QwyUtil;

/**
 * <p>
 * 德育扣分页面
 */
public class DYKFQueryActivity extends PublicTopActivity {

    private final String TAG = "DYKFQueryActivity";

    private WebView mWebView;
    private String stuNo;
    private String queryType;//查询方式
    private String type;
    private String imgPath;
    private String voicePath;

    /**
     * Created and started in the constructor and quit in onDestroy, so the upload thread lives
     * exactly as long as the activity.
     */
    private HandlerThread handlerThread; //定义本地内部线程消息处理器
    private Handler subThreadHandler;
    /**
     * Filled by InJavaScriptLocalObj.getSource from the page's stuEdLogId field just before the
     * upload is queued, and sent with the files so the server can attach them to that entry.
     */
    private String stuEdLogId;//登记后返回

    /**
     * Camera thumbnail kept in memory so openPhoto can show it without reading the saved file
     * back.
     */
    private Bitmap mBitmap;//拍照

    private MediaRecorder mediaRecorder;
    private MediaPlayer mediaPlayer;

    private AlertDialog.Builder builder;
    AlertDialog alertDialog;

    public RelativeLayout indexTopLayout;

    private ProgressDialog mProgressDialog;

    public DYKFQueryActivity() {
        // Started here rather than in onCreate, so getLooper has a running thread to return when
        // subThreadHandler is built on the next statement.
        handlerThread = new HandlerThread(TAG);
        handlerThread.start(); //开启新线程

        /**
         * 子线程的消息处理器对象，与mHandler不同，主要是同其他线程进行消息
         * 处理。
         */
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
    }

    /**
     * Request codes that onActivityResult uses to tell a camera result from a recorder result.
     */
    private static int REQUEST_CAMERA = 1;
    private static int REQUEST_AUDIO = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        txtTopTitle.setText("德育违纪登记");

        Bundle bundle = getIntent().getExtras();
        // The "" + prefix turns a missing extra into the literal text "null" instead of a null
        // reference, so later concatenation and encoding cannot throw.
        stuNo = "" + bundle.getString("stuInfo");
        type = "" + bundle.getString("type");
        queryType = "" + bundle.getString("queryType");
        Log.i(TAG, "扫码学生学号或姓名：" + stuNo);

        initWidget();
        initListener();
        initView();
    }

    /**
     * 设置布局资源Id
     * 
     * @see net.syreno.common.PublicTopActivity#getLayoutResId()
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.index_xsgl_dykf_query;
    }

    public void initWidget() {

        mWebView = (WebView) this.findViewById(R.id.id_web);
        indexTopLayout = (RelativeLayout) this.findViewById(R.id.index_top_layout);

    }

    public void initListener() {

    }

    //Handler
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                Bundle bn = msg.getData();
                // what == -1 comes only from the catch block in runnableUpload; any other message
                // carries the upload result map.
                if (msg.what == -1) {
                    MyToast.showMyToast(DYKFQueryActivity.this, "上传失败");
                } else {
                    String type = bn.getString(MyData.MSG_TYPE);
                    String end = bn.getString("end");
                    //图片上传
                    if ("runnableUpload".equals(type)) {
                        // Clearing the paths and bitmap after a successful upload stops the same
                        // files from being sent again with a later registration.
                        if ("ok".equals(end)) {
                            voicePath = null;
                            imgPath = null;
                            mBitmap = null;
                            Log.i(TAG, "上传成功");
                        } else {
                            Log.i(TAG, "上传失败");
                        }
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "mHandler----出错", e);
            }
        }

    };

    //上传图片和录音
    private Runnable runnableUpload = new Runnable() {
        public void run() {
            try {
                String url = MyData.U_UPLOAD_IMGANDVOICE();//图片和声音
                Map<String, Object> values = new HashMap<String, Object>();// 参数
                List<File> files = new ArrayList<File>();
                // Either file is optional; the request is made only if at least one path is set,
                // so a registration with no photo and no recording sends nothing.
                if (!QwyUtil.isNullAndEmpty(imgPath)) {
                    File imgFile = new File(imgPath);
                    files.add(imgFile);
                }
                if (!QwyUtil.isNullAndEmpty(voicePath)) {
                    File voiceFile = new File(voicePath);
                    files.add(voiceFile);
                }
                if (!QwyUtil.isNullAndEmpty(files)) {
                    values.put("schoolCode", MyData.SCHOOL_CODE);
                    values.put("stuNo", stuNo);
                    values.put("teaId", MyData.stuTeaId);
                    values.put("stuEdLogId", stuEdLogId);

                    Map<String, Object> resultMap = QwyUtil.accessIntentByMultipartPost(url,
                            values, files);
                    String end = "" + resultMap.get("end");
                    // Only a successful result is posted back; a non-ok reply is dropped here, and
                    // only an exception reaches mHandler, as message -1.
                    if ("ok".equals(end)) {
                        //通过mHandler回应上传成功
                        resultMap.put(MyData.MSG_TYPE, "runnableUpload");
                        Message msg = QwyUtil.mapParseToMessage(resultMap);
                        mHandler.sendMessage(msg);
                    }

                } else {
                    Log.i(TAG, "runnableUpload===没有文件上传");
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG, "runnableUploadQrCode异常===" + e);
                mHandler.sendEmptyMessage(-1);
            }

        }
    };

    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
    @SuppressWarnings("deprecation")
    private void initView() {
        final long t1 = System.currentTimeMillis();

        mWebView.getSettings().setJavaScriptEnabled(true);
        // Exposed to page scripts as window.gethtml; the success-page navigation calls its
        // getSource method.
        mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "gethtml");

        final StringBuffer url = new StringBuffer(MyData.CODE_HTTP + "/SchoolUserOnline");
        // type "1" marks a scan-started entry and loads the student-selection page; any other
        // value, including the "null" text from a missing extra, loads the search page.
        if ("1".equals(type)) {
            url.append("/selectStu/toSleStu?");//扫码登记
        } else {
            url.append("/wJRegisterAction/searchStudent?");//首页登记
        }
        url.append("schoolcode=" + MyData.SCHOOL_CODE);
        url.append("&teaId=" + MyData.stuTeaId);
        url.append("&queryType=" + queryType);
        try {
            // The student number is encoded twice, so each percent sign from the first pass
            // becomes %25; a space, for example, goes "+" then "%2B".
            url.append("&stuNo=" + URLEncoder.encode(URLEncoder.encode(stuNo, "utf-8"), "utf-8"));
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        mWebView.loadUrl(url.toString());

        // 不指定的话会打开本地浏览器的
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 如果是要调用拍照功能，在这里处理，其他的都正常处理
                Log.i(TAG, "监听url===" + url);
                // Marker URLs are matched with contains, so the check order decides which action
                // runs if a URL holds more than one marker. Returning true for every branch keeps
                // all navigation inside this WebView.
                if (url.contains("toPhoto")) {// 加载监听的特定URL
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, REQUEST_CAMERA); // 设置开启摄像机的Request code        

                } else if (url.contains("toVoice")) {
                    Intent intent = new Intent(DYKFQueryActivity.this, MediaActivity.class);
                    startActivityForResult(intent, REQUEST_AUDIO);

                } else if (url.contains("openPhoto")) {
                    openPhoto();

                } else if (url.contains("openVoice")) {
                    openVoice();
                } else if (url.contains("/wJRegisterAction/toRegisSuccess")) {

                    // Runs in the page still on screen, so the id is read from the current form
                    // before the success page replaces it, and the upload starts as the success
                    // page loads.
                    view.loadUrl("javascript:window.gethtml.getSource(document.getElementById('stuEdLogId').value)");//调用本地js

                    view.loadUrl(url);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                long t2 = System.currentTimeMillis();
                Log.i(TAG, "启动网页用时：" + (t2 - t1) + "毫秒");

                // On the success page the native title bar is hidden; every other page brings it
                // back.
                if (url.contains("/wJRegisterAction/toRegisSuccess")) {
                    indexTopLayout.setVisibility(View.GONE);
                } else {
                    indexTopLayout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            @SuppressWarnings({ "deprecation", "unused" })
            @SuppressLint("NewApi")
            public WebResourceResponse shouldInterceptRequest(WebView view,
                    String url) {
                WebResourceResponse response = null;
                Log.i("传入的URL", url);
                // The interception hook only exists from API 11. Below that null is returned, so
                // the WebView loads every resource itself.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    response = super.shouldInterceptRequest(view, url);
                    // Requests for the app script are answered from the bundled asset instead of
                    // the network; if the asset cannot be opened, the default response from super
                    // is kept.
                    if (url.contains("/android/app_js")) {
                        Log.i("我的url", url);
                        try {
                            response = new WebResourceResponse("text/javascript", "utf-8",
                                    getBaseContext()
                                            .getAssets().open("app_js/app_js.js"));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return response;
            }

        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                    final JsResult result) {
                // Page alert() calls are shown as native dialogs. The dialog cannot be cancelled,
                // so the page's script stays paused until OK calls result.confirm.
                AlertDialog.Builder b = new AlertDialog.Builder(DYKFQueryActivity.this);
                b.setTitle("提示");
                b.setMessage(message);
                b.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });

                b.setCancelable(false);
                b.create().show();
                return true;
            }
        });

    }

    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void getSource(String html) {
            Log.d("html=", html);
            // Called on a WebView binder thread. The field is written before runnableUpload is
            // posted, so the upload thread reads the new id.
            stuEdLogId = html;
            subThreadHandler.post(runnableUpload);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == REQUEST_CAMERA) {
                if (resultCode == RESULT_OK) {
                    // Without an output Uri the camera returns only a small thumbnail, in the
                    // "data" extra, which is saved to external storage as dyImg.jpg under dyfile.
                    Bundle extras = data.getExtras();
                    mBitmap = (Bitmap) extras.get("data");//获取bitmap
                    String imgUrl = Environment.getExternalStorageDirectory()
                            + File.separator + "dyfile"
                            + File.separator;
                    //保存到本地
                    imgPath = QwyUtil.saveBitmap(mBitmap, imgUrl, "dyImg.jpg");
                    // Tells the page a photo now exists so it can offer a preview; the voice
                    // branch below does the same with 'voice'.
                    mWebView.loadUrl("javascript:showOpen('photo')");//调用本地js
                }
            }
            if (requestCode == REQUEST_AUDIO) {
                if (resultCode == RESULT_OK) {
                    // A missing filePath extra becomes the text "null"; openVoice then finds no
                    // such file and shows its prompt instead of playing.
                    voicePath = ("" + data.getStringExtra("filePath")).toString();
                    mWebView.loadUrl("javascript:showOpen('voice')");//调用本地js
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "拍照录音回调异常===" + e);
        }
    }

    //获取音频文件的真实路径
    private String getAudioFilePathFromUri(Uri uri) {

        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();

        int index = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
        return cursor.getString(index);
    }

    public void openPhoto() {
        Dialog mDialog = new Dialog(this);
        mDialog.setContentView(R.layout.dy_show_image);
        ImageView imageView = (ImageView) mDialog
                .findViewById(R.id.id_dy_showImg);
        // Before any capture mBitmap is null, and after a successful upload it is cleared again,
        // so the dialog opens with an empty image.
        imageView.setImageBitmap(mBitmap);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setTitle("图片");
        mDialog.show();
    }

    public void openVoice() {
        File file = voicePath == null ? null : new File(voicePath);
        // Playback is offered only when the recorded file still exists on disk; otherwise the user
        // is asked to record first.
        if (file != null && file.exists()) {
            final Uri uri = Uri.fromFile(file);//播放

            builder = new AlertDialog.Builder(this);
            builder.setTitle("录音播放");
            builder.setNegativeButton("关闭",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            closeDialog(dialog);
                        }
                    });
            //设置中间按钮
            builder.setNeutralButton("停止",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Stop and Play keep the dialog on screen so the user can stop and
                            // replay; only Close lets it dismiss.
                            keepDialogOpen(dialog);
                            if (mediaPlayer != null) {
                                mediaPlayer.stop();
                            }
                        }
                    });
            //设置确认按钮
            builder.setPositiveButton("播放",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                keepDialogOpen(dialog);
                                // Any earlier player is released before a new one is created, so
                                // repeated Play taps do not pile up players.
                                if (mediaPlayer != null) {
                                    mediaPlayer.release();
                                }
                                mediaPlayer = MediaPlayer.create(DYKFQueryActivity.this, uri);
                                mediaPlayer.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

            alertDialog = builder.create();
            builder.show();

        } else {
            MyToast.showMyToast(this, "请先录音再播放！");
        }

    }

    //dialog不消失
    private void keepDialogOpen(DialogInterface mDialogLongInterface) {
        try {
            // mShowing is looked up on the superclass of the dialog's runtime class, so this
            // depends on that class layout. If the field is not found, the exception is printed
            // and the dialog is left as it was.
            Field field = mDialogLongInterface.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(mDialogLongInterface, false);// true，使之消失；false，使之不消失
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //dialog可消失
    private void closeDialog(DialogInterface mDialogLongInterface) {
        try {
            Field field = mDialogLongInterface.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            // Setting the flag back to true undoes keepDialogOpen, so the dismiss that follows the
            // Close click actually closes the dialog.
            field.set(mDialogLongInterface, true);// true，使之消失；false，使之不消失
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //释放
    @Override
    protected void onStop() {
        try {
            super.onStop();
            // When nothing was played, mediaPlayer is null here; the resulting exception is caught
            // and logged, since super.onStop has already run.
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (Exception e) {
            Log.e(TAG, "onStop----报错", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quits the upload thread's looper. An upload still queued but not yet started does not
        // run after this.
        handlerThread.quit();
    }

    public static void main(String[] args) {
        try {
            String s1 = URLEncoder.encode("李明", "utf-8");
            System.out.println(s1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

}
