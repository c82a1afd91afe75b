/*
 * Records microphone audio into a fixed file on external storage while showing the elapsed time,
 * then returns the file path to the calling activity as its result. The start button builds and
 * starts a MediaRecorder and begins a Handler loop that ticks once a second. The end button stops
 * the recorder and returns RESULT_OK with the path only if recording really started, while cancel
 * returns code 1. The recorder, the counting flag and the seconds counter are shared by the click
 * handler, the ticking runnable and the lifecycle callbacks.
 */
package net.syreno.school.dygl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import net.syreno.leader.R;

/**
 * 功能：录音界面
 */
public class MediaActivity extends Activity implements View.OnClickListener{

    //录音按钮
    private Button startBtn ;
    private Button endBtn;
    private Button cancelBtn;
    private int startBtnId=R.id.id_start_btn;
    private int endBtnId=R.id.id_end_btn;
    private int cancelBtnId=R.id.id_cancel_btn;

    //声音录制工具
    private MediaRecorder mediaRecorder;
    private File recordFile;
    private String filePath;

    //计时器
    private TextView timerTv;
    private int timerTvId=R.id.id_timer;
    /**
     * Only freezes the displayed count; the runnable keeps reposting itself whether or not this is
     * set.
     */
    private boolean isStopCount=true; //是否停止计数
    private int timer=0; //计时器的计数（秒）
    /**
     * Set only after prepare and start both succeed; the end button uses it to choose between
     * RESULT_OK and RESULT_CANCELED.
     */
    private boolean recorded; //是否已开始录音

    private String timeStr =""; //录音的持续时间
    private Handler mHandler = new Handler();

    /**
     * 计时器：每秒执行一次
     */
    private Runnable TimerRunnable =new Runnable() {

        @Override
        public void run() {
            // Example: after 65 ticks while counting, timer is 65 and the label shows 00:01:05.
            if(!isStopCount){
                timer++;
                timeStr=getTimeStrBySecond(timer);
                timerTv.setText(timeStr);
            }
            // Reposted on every run, so the chain continues until onDestroy removes it.
            countTimer();
        }

    };

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);  //点击界面其它执行无效
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        initWeight();
        initListener();
        initView();
    }
    private void initWeight(){
        startBtn =(Button)findViewById(startBtnId);
        endBtn =(Button) findViewById(endBtnId);
        cancelBtn=(Button) findViewById(cancelBtnId);
        timerTv=(TextView) findViewById(timerTvId);
    }
    private void initListener(){
        startBtn.setOnClickListener(this);
        endBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @SuppressLint("SdCardPath")
    private void initView(){
        filePath ="/mnt/sdcard/dy_voice.amr";
        recordFile=new File(filePath );//录音文件保存在存储卡
        if(recordFile.exists()){
            recordFile.delete();
        }
    }
    @Override
    public void onClick(View v) {
        int id=v.getId();
        // A single Intent serves every branch; only a successful recording puts the filePath extra
        // into it.
        Intent intent=new Intent();
        if (id==startBtnId) {
            // While recording, mediaRecorder is non-null, so later taps do nothing. Any pending
            // tick is removed before posting, so only one self-reposting chain runs and the timer
            // does not count several seconds per second.
            if(mediaRecorder==null){
                startRecording();
                if(mediaRecorder!=null){
                    mHandler.removeCallbacks(TimerRunnable);
                    isStopCount=false;
                    countTimer();
                }
            }
        }else if(id==endBtnId){
            isStopCount=true;
            stopRecording();
            if(recorded){
                intent.putExtra("filePath", filePath);
                setResult(Activity.RESULT_OK, intent);
            }else{
                setResult(Activity.RESULT_CANCELED, intent);
            }
            finish();
        }else if(id==cancelBtnId){
            isStopCount=true;
            // Code 1 equals Activity.RESULT_FIRST_USER, so the caller can tell an explicit cancel
            // apart from RESULT_CANCELED (0), which the end button returns when nothing was
            // recorded.
            setResult(1, intent);
            finish();
        }
    }

    private void startRecording(){
        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs the source, then the output format, then the encoder and output file
        // set before prepare; reordering these calls makes it throw IllegalStateException.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        Log.i("test123123123",recordFile.getAbsolutePath());
        mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
        // Failures are printed and the recorder is released and cleared, so the start button can
        // retry and the caller does not start the timer.
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            recorded=true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
        } catch (IOException e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private void stopRecording(){
        // The null check lets the end button run even if start was never pressed or failed.
        if (mediaRecorder != null) {
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }
    private void countTimer(){
        mHandler.postDelayed(TimerRunnable,1000);
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Stopping and releasing here also covers leaving through cancel, because finish()
        // leads to onStop.
        if (mediaRecorder != null) {
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the self-reposting tick loop; otherwise the Handler would keep running it after the
        // activity is gone.
        mHandler.removeCallbacks(TimerRunnable);
    }
    /**将时间 秒  换成 时:分:秒 格式的字符串的时间类型 */
    public static String getTimeStrBySecond(int time){
        String timeStr ="00:00:00";
        // Zero or negative input returns 00:00:00 unchanged.
        if(time>0){
            StringBuffer sb =new StringBuffer();
            // Example: 3725 seconds gives hours 1 and leaves 125, then minutes 2 and leaves 5,
            // producing 01:02:05.
            int hours=time/(60*60); //获得时
            if(hours>0){
                time=(time-(hours*60*60));  //计算时 后剩余的秒数
            }
            int minutes=(time/60); //获得分
            if(minutes>0){
                time=(time-(minutes*60)); //计算分 后剩余的秒数
            }
            // From ten hours up only the hour count is returned; for example, 36000 gives 10 with
            // no minutes or seconds.
            if(hours>=10){
                sb.append(hours); //超过10小时只显示小时数
            }else{
                sb.append("0").append(hours);
                if(minutes>=10){
                    sb.append(":").append(minutes);
                }else{
                    sb.append(":").append("0").append(minutes);
                }
                if(time>=10){
                    sb.append(":").append(time);
                }else{
                    sb.append(":").append("0").append(time);
                }
            }
            timeStr=sb.toString();
        }
        return timeStr;
    }
}
