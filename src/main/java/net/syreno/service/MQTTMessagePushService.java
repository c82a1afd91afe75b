/*
 * Runs as a background Android service that holds an MQTT connection, turns incoming JSON pushes
 * into broadcasts, notifications and saved notice rows, and reports receipt back to a server.
 * onCreate reads broker settings and builds the client, and onStartCommand starts a 10-second loop
 * that connects and subscribes whenever the client is down. Arriving payloads flow through
 * pushMessage, which fans out to pushBroadcast, pushNotification and database saves posted to a
 * private handler thread. Items marked for feedback are sent by FeedbackRunnbale, whose reply
 * comes back as a Message to dealResult, which keeps the static failBackMap of retry counts that a
 * periodic task resends.
 */
package net.syreno.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.syreno.MainFragmentActivity;
import net.syreno.common.MyData;
import net.syreno.leader.R;
import net.syreno.orm.NoticeMsg;
import net.syreno.orm.NoticeMsgDateCache;
import net.syreno.orm.Teacher;
import net.syreno.school.QjxsDetailActivity;
import net.syreno.school.dygl.DYGLMainActivity;
import net.syreno.sqlite.IndexSQLiteServer;
import net.syreno.util.MyLog;
import net.syreno.util.QwyUtil;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MQTT消息推送服务
 */
public class MQTTMessagePushService extends Service {

	private static final String TAG = "MQTTMessagePushService";
	/**
	 * Starts true, so the first reconnect tick treats the connection as needing a fresh subscribe;
	 * setting it to true again makes the next tick drop any live connection, reconnect and
	 * resubscribe.
	 */
	public static AtomicBoolean resubscribeRequested =new AtomicBoolean(true);
	private static int counter = 0;
	private MQTTMessagePushService service = this;
	/**
	 * Period of the scheduled resend of failed feedback; overwritten from the config bundle in
	 * onCreate when present.
	 */
	private static int feedBackSeconds = 60;//反馈的间隔（秒）
	/**
	 * A key whose stored failure count has reached this value is dropped on its next failed report
	 * instead of being counted again.
	 */
	private static int feedBackNumber = 5;//反馈最多的次数
	private static int updateDataSeconds = 30;//自动加载数据的间隔（秒）
	public static String myTopic = "test1111";
	/**
	 * Maps "type,id" keys to their count of failed feedback attempts; the scheduled
	 * FeedbackRunnbale resends whatever it holds, and dealResult adds, increments and removes
	 * entries.
	 */
	private static ConcurrentHashMap<String, Integer> failBackMap = new ConcurrentHashMap<String, Integer>();
	/**
	 * Holds the "type,id" keys from the latest payload that asked for feedback; cleared per
	 * payload and trimmed by dealResult once the server confirms them.
	 */
	private static Map<String, Object> backMap = new ConcurrentHashMap<String,Object>();
	/**
	 * Output is digits only, so it parses as an int notification id; for example 3:07:45.218
	 * formats to 30745218, and the largest possible value, 125959999, still fits in an int.
	 */
	public static SimpleDateFormat fmhmmssSSS= new SimpleDateFormat("hmmssSSS");//时分秒毫秒
	ScheduledExecutorService scheduledExecutorService;
	private ScheduledExecutorService scheduler;
	private ScheduledFuture<?> reconnectFuture;
	private SharedPreferences sp;
	private String updateTimeJQTZ ="";//进群通知
	private String updateTimeKQTZ ="";//考勤通知
	/**
	 * Types seen on Wi-Fi during the current payload; cleared at the start of pushMessage so first
	 * occurrences are detected per message.
	 */
	private ArrayList<String> existsType = new ArrayList<String>();//存储已经保存了的某种数据
	private MqttClient client;
	private MqttConnectOptions options;
	/**
	 * Default broker, replaced by mqttHost from the config bundle when that key is readable.
	 */
	private String host = "tcp://mqtt.example:61613";
	private String userName;
	private String passWord;

	private IndexSQLiteServer indexSQLiteServer;

	/**
	 * Its looper runs the handler below, so feedback results, database saves and push-path
	 * feedback run one at a time off the main thread.
	 */
	private HandlerThread handlerThread = new HandlerThread("MQTTMessagePushService");
	private Handler handler;
	
	/**
	 * Starts the worker thread at construction so the handler exists before onCreate or any MQTT
	 * callback posts to it.
	 */
	public MQTTMessagePushService() {
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper()) {  //运行在后台线程的Handler
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					// Failures while handling a result are logged and kept from propagating out of
					// the looper thread.
					dealResult(msg);
				} catch (Exception e) {
					e.getLocalizedMessage();
					Log.e(TAG, e.getMessage(), e);
					MyLog.e(TAG, e.getMessage(), e);
				}
			}
		};
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service; returning null refuses binding.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "--------onCreate--------");

		// Times are stored per teacher by prefixing the key with the teacher id; when nothing is
		// stored yet, the current time is the default.
		sp = getSharedPreferences("times",MODE_PRIVATE);
		updateTimeJQTZ = sp.getString(Teacher.getInstance().getId()+"#"+"updateTimeJQTZ",QwyUtil.fmDateTime.format(new Date()));
		updateTimeKQTZ = sp.getString(Teacher.getInstance().getId()+"#"+"updateTimeKQTZ",QwyUtil.fmDateTime.format(new Date()));
		indexSQLiteServer = new IndexSQLiteServer(MQTTMessagePushService.this);
		// Keys are read in order, so a missing or non-numeric key leaves it and every later
		// setting at its previous value while the ones before it keep what was read.
		try {//读取配置文件
			ResourceBundle rb = ResourceBundle.getBundle("config");
			host = rb.getString("mqttHost");//代理地址
			userName = rb.getString("mqttUserName");
			passWord = rb.getString("mqttPassword");
			feedBackSeconds = Integer.parseInt(rb.getString("feedBackSeconds"));
			feedBackNumber = Integer.parseInt(rb.getString("feedBackNumber"));
			updateDataSeconds = Integer.parseInt(rb.getString("updateDataSeconds"));
		} catch (Exception e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
		}
		// connect only builds the client and options; the actual connection is made by the
		// reconnect loop started from onStartCommand.
		connect();
		scheduledExecutorService = Executors.newScheduledThreadPool(2);//线程池大小为2
		// Resends failedBack entries every feedBackSeconds after a 15-second delay; this runs on
		// an executor thread, so its result reaches dealResult through the handler.
		scheduledExecutorService.scheduleAtFixedRate(new FeedbackRunnbale(failBackMap,"线程自动"),15, feedBackSeconds, TimeUnit.SECONDS);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "--------onStartCommand--------");
		// Repeated start commands do not stack loops, because startReconnect returns while an
		// earlier loop is still scheduled.
		startReconnect();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		try {
			Log.i(TAG, "--------onDestroy--------");
			if(scheduledExecutorService !=null){
				// shutdownNow returns tasks that never started; each is also removed from the
				// handler queue before the client is closed and the worker thread quit.
				List<Runnable> listRunnable =scheduledExecutorService.shutdownNow();
				if(!QwyUtil.isNullAndEmpty(listRunnable)){
					Log.i(TAG, "服务里面的线程数: "+listRunnable.size());
					for(Runnable runnable:listRunnable){
						handler.removeCallbacks(runnable);
					}
				}
				scheduledExecutorService.shutdown();	
			}
			if (client != null) {
				try {
					if (client.isConnected()) {
						// Disconnecting first only when connected, because Paho's close expects a
						// client that is not connected.
						client.disconnect();
					}
					client.close();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
			handlerThread.quit();
			super.onDestroy();
		} catch (Exception e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
		}
	}
	
	@Override
	public boolean stopService(Intent name) {
		Log.i(TAG, "--------stopService--------");
		if(scheduledExecutorService !=null){
		// Only stops the executor from accepting new tasks; running tasks and the MQTT client are
		// left for onDestroy.
		scheduledExecutorService.shutdown();
		}
		return super.stopService(name);
	}

	/** 连接 */
	public void connect() {
		try {
			// 生成设备标识作为clientId
			final String clientId= getDeviceClientId();
			// In-memory persistence keeps no in-flight message state across a process restart.
			client = new MqttClient(host, clientId, new MemoryPersistence());
			// Clean session makes the broker forget subscriptions on every disconnect, which is
			// why connectIn subscribes again after each connect.
			options = new MqttConnectOptions();
			// 设置超时时间，单位：秒
			options.setCleanSession(true);
			options.setUserName(userName);
			options.setPassword(passWord.toCharArray());
			// Connect calls give up after 10 seconds, and a keep-alive ping is due every 20
			// seconds.
			options.setConnectionTimeout(10);
			options.setKeepAliveInterval(20);
			client.setCallback(new MqttCallback() {
				@Override
				public void connectionLost(Throwable cause) {
					// Only logged; recovery comes from the reconnect loop seeing isConnected false
					// on its next tick.
					Log.i(TAG, "----------connectionLost----------");
				}

				@Override
				public void deliveryComplete(IMqttDeliveryToken token) {
					Log.i(TAG, "----------deliveryComplete---------"+ token.isComplete());
				}

				@Override
				public void messageArrived(String topicName, MqttMessage message)throws Exception {
					Log.i(TAG, "==========================MQTT【有】消息要通知推送===========================");
					Log.i(TAG, "================str================" + clientId);
					// The payload is URL-encoded text; decoding yields the JSON array that
					// pushMessage parses.
					String msg = URLDecoder.decode(message.toString(), "UTF-8");  //解码 
					// 推送
					pushMessage(msg,clientId);
				}
			});
		} catch (IllegalArgumentException e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
		} catch (MqttException e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
		}catch(Exception e){
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	/** 用于保持连接，若有断线，则重新连接 */
	public void startReconnect() {
		// Keeps a single polling loop; a finished or cancelled future lets a new one be scheduled.
		// Needs scheduledExecutorService, which onCreate creates before any start command arrives.
		if (reconnectFuture != null && !reconnectFuture.isDone()) {
			return;
		}
		// First run is immediate, then every 10 seconds; if connect left client null, each tick
		// throws, logs and tries again next time.
		reconnectFuture = scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
			public void run() {
				Log.i("startReconnect", "client是否连接？");
				try {
					// Only one tick consumes a pending request, since the swap from true to false
					// succeeds once; a live connection is then dropped so the block below
					// reconnects with current topics.
					if(resubscribeRequested.get() && resubscribeRequested.compareAndSet(resubscribeRequested.get(),false)){
						if(client.isConnected()){
							client.disconnect();
						}
					}
					if (!client.isConnected()) {
						Log.i("startReconnect", "进入连接");
						client.connect(options);
						// Subscribing runs on its own thread so the polling tick returns right
						// after connecting.
						connectIn();
					}
				} catch (Exception e) {
					Log.e(TAG, "startReconnect异常", e);
				}
			}
		}, 0 * 1000, 10 * 1000, TimeUnit.MILLISECONDS);
	}

	private void connectIn() {
		new Thread(new Runnable() {
			public void run() {
				try {
					Log.i("connectIn", "抓起监听");
					Teacher teacher=Teacher.getInstance();
					String[] topics = null;
					// Needs both a school code and a user name for the school topic set; otherwise
					// only the personal topic is subscribed, and with no user name nothing is. For
					// school code S01, user u1, teacherType "2" and year 7 the topics are S01@TEL,
					// S01@TEL@7, S01@TEL@GradeLeader@7 and u1.
					if(teacher != null && !QwyUtil.isNullAndEmpty(teacher.getSchoolcode())
							&& !QwyUtil.isNullAndEmpty(MyData.USER_NAME)){
						topics = new String[] { teacher.getSchoolcode()+"@TEL", MyData.USER_NAME };
						if("2".equals(MyData.teacherType)){//年级组长
							Log.i("connectIn", "这个老师是年级组长！");
							topics = new String[] { teacher.getSchoolcode()+"@TEL",teacher.getSchoolcode()+"@TEL@"+MyData.teacher_YearId,
									teacher.getSchoolcode()+"@TEL@GradeLeader@"+MyData.teacher_YearId, MyData.USER_NAME };
						}else if("3".equals(MyData.teacherType)){//校长
							Log.i("connectIn", "这个老师是校长！");
							topics = new String[] { teacher.getSchoolcode()+"@TEL",teacher.getSchoolcode()+"@TEL@SchoolMaster@", MyData.USER_NAME };
						}
						System.out.println("--------------tan-sb-----------"+String.valueOf(Arrays.asList(topics)));
						Log.i("zwq", ""+String.valueOf(Arrays.asList(topics)));
						client.subscribe(topics);
					}else if(!QwyUtil.isNullAndEmpty(MyData.USER_NAME)){
						// Fallback subscribes only the personal topic, at QoS 1.
						client.subscribe(MyData.USER_NAME,1);
					}
				} catch (Exception e) {
					Log.e(TAG, "connectIn异常", e);
				}
			}
		}).start();
	}

	/**
	 * Returns "TEL" plus the telephony device id, or "TEL" plus ANDROID_ID when that id is null;
	 * the UUID built from the hash codes is only logged. Reading the device id needs the
	 * phone-state permission.
	 */
	private String getDeviceClientId() {
        TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);   
        String tmDevice = "TEL"+tm.getDeviceId();    
        String tmSerial = "" + tm.getSimSerialNumber();    
        String androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), 
                      android.provider.Settings.Secure.ANDROID_ID);        
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());    
        String uniqueId = deviceUuid.toString();
        // Checked after tmDevice was built because "TEL" + null yields the literal text TELnull,
        // which this replaces.
        if (tm.getDeviceId() == null) {
            tmDevice = "TEL" + androidId;
        }
        Log.d("debug", "uuid=" + uniqueId);
        System.out.println("tmDevice=++++++++++++"+tmDevice);
        return tmDevice;   
	}

	/**推送消息：发送广播、通知，保存消息*/
	public void pushMessage(String dataJSON,String clientId) {
		try {
			existsType.clear();
			// Expects an array of objects with a type and a subData array whose items carry id,
			// subType, isBack, outline, outId and stuMessageId; a missing field throws and
			// abandons the rest of the payload, its feedback post included.
			JSONArray josnArray = new JSONArray(dataJSON.toString());//通知类型的集合
			if(!QwyUtil.isNullAndEmpty(josnArray)&&josnArray.length()>0){
				// Cleared per payload so the feedback posted below covers only this payload's
				// items.
				backMap.clear();//备份推送数据，用于返回
				for(int i=0;i<josnArray.length();i++){
					Object subValues = josnArray.get(i);//一项集合
					JSONObject subJSON = new JSONObject(subValues.toString());
					String type = subJSON.getString("type");//获取它的type
					autoGetDataWithWifi(type);//自动加载数据 
					// Two broadcasts per type entry: a general message action and one whose action
					// is the type itself.
					pushBroadcast("TEL#message");//发送广播
					pushBroadcast(type);	//发送广播
					JSONArray subJosnArray = new JSONArray(subJSON.get("subData").toString());
					for(int j=0;j<subJosnArray.length();j++){
						final int notifyId= Integer.parseInt(fmhmmssSSS.format(new Date()));
						int notifyIdTemp = notifyId;//通知的Id号
						if("xtl".equals(type)){//不用通知多次
							// A fixed id makes each new xtl notification replace the previous one
							// instead of stacking.
							notifyIdTemp = 5990687;
						}
						Object subData = subJosnArray.get(j);
						JSONObject json = new JSONObject(subData.toString());
						String id = json.getString("id");//数据的Id号
						String subType = json.getString("subType");//通知类型
						String isBack = json.getString("isBack");//是否返回
						String outline = json.getString("outline");//提示内容
						String outId = json.getString("outId");//跳入模块id
						String stuMessageId = json.getString("stuMessageId");//通知中间id,没有通知的id
						Log.i("mqttMessage","教师端接收到推送，客户端id："+clientId+"，类型："+subType+"，内容："+outline);
						// stu items get no notification but can still be acknowledged and saved.
						if(!"stu".equals(subType)){
							pushNotification(subType,outline,subType,outline,notifyIdTemp,outId);//推送新通知
						}
						if("1".equals(isBack)){//需要反馈
							// FeedbackRunnbale splits this key on the comma; type xtl with id 42
							// becomes {"type":"xtl","id":"42"}.
							backMap.put(type+","+id,id);//添加数据，用于返回
						}

						if("请假通知".equals(subType) || "就寝通知".equals(subType) || "考勤通知".equals(subType) || "德育通知".equals(subType)){//插入没有通知到的消息
							Teacher tea = Teacher.getInstance();
							NoticeMsg msg = new NoticeMsg(subType,stuMessageId, "0", subType,  outId, new Date(), tea.getSchoolcode(),
									tea.getId(), "", tea.getJobNo(), tea.getPhone(), outline, null, null, new Date(),
									"", "", null, null, 1);
							// The save runs on the handler thread, so database work is serialized
							// with feedback handling.
							handler.post(new RunnableSaveNoticeMsg(msg));
						}
					}
				}
				// Posts a copy so later clears of backMap do not change what is sent; an empty
				// copy only logs in FeedbackRunnbale.
				handler.post(new FeedbackRunnbale(new HashMap<String, Object>(backMap),"推送"));
			}
		} catch (Exception e) {
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	public void pushBroadcast(String type){//发送广播
		Intent it = new Intent();
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.setAction(type);//设置广播的type
		// Setting the package limits delivery to receivers inside this app.
		it.setPackage(getPackageName());
		sendBroadcast(it);
		Log.i(TAG, "有数据----开始发送广播----"+type);
	}

	//推送通知
	  public void pushNotification(String notificationSubType, String outline, String title,String content,int notifyId,String outId){ 
		int icon = R.drawable.ic_launcher;
		NotificationCompat.Builder builder=new NotificationCompat.Builder(MQTTMessagePushService.this);
		builder.setTicker(outline);
		builder.setContentTitle(title);
		builder.setContentText(content);
		builder.setSmallIcon(icon);
		builder.setAutoCancel(true);
		builder.setDefaults(Notification.DEFAULT_ALL);	
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Bundle bundle = new Bundle();
		bundle.putString("clean", "ok");

		intent.putExtras(bundle);
		// Called again here, so on Wi-Fi the subtype is recorded in existsType besides the type
		// pushMessage recorded.
		autoGetDataWithWifi(notificationSubType);//自动加载数据 
		if("请假通知".equals(notificationSubType)){
			pushBroadcast("QjxsDetailActivity");
			intent.setClass(MQTTMessagePushService.this, QjxsDetailActivity.class);
			intent.putExtra("stuLeaveId", outId);
			// Using notifyId as request code keeps each PendingIntent separate, so
			// FLAG_UPDATE_CURRENT does not overwrite another notification's stuLeaveId.
			PendingIntent pendingIntent2 = PendingIntent.getActivity(MQTTMessagePushService.this,notifyId,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);//把通知封装在意图中		  
			builder.setContentIntent(pendingIntent2);
		}else if("学校通知".equals(notificationSubType)){
			// School notices get no content intent; they are saved with a random message id and
			// still shown.
			Teacher tea = Teacher.getInstance();
			NoticeMsg msg = new NoticeMsg(notificationSubType, java.util.UUID.randomUUID().toString(), "0", notificationSubType,  "", new Date(), tea.getSchoolcode(),
					tea.getId(), "", tea.getJobNo(), tea.getPhone(), content, null, null, new Date(),
					"", "", null, null, 1);
			handler.post(new RunnableSaveNoticeMsg(msg));
		}else if("德育通知".equals(notificationSubType)){
			Log.e("twx", "进入德育通知，"+notificationSubType);
			pushBroadcast("DYGLMainActivity");
			intent.setClass(MQTTMessagePushService.this, DYGLMainActivity.class);
			intent.putExtra("enterType","tuisong");
			intent.putExtra("stuNo", outId);
			PendingIntent pendingIntent2 = PendingIntent.getActivity(MQTTMessagePushService.this,notifyId,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);//把通知封装在意图中		  
			builder.setContentIntent(pendingIntent2);
		}else{
			// Any other subtype while the app is in the foreground only vibrates (off 100 ms, on
			// 500, off 100, on 500, no repeat) and returns without a notification.
			if(!MainFragmentActivity.isBackground){//在前台时，不显示通知
				Vibrator vib = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
				vib.vibrate(new long[]{100,500,100,500}, -1);
				return;
			}
			intent.setClass(MQTTMessagePushService.this, MainFragmentActivity.class);
			// Request code 0 means every notification from this branch shares one PendingIntent.
			PendingIntent pendingIntent2 = PendingIntent.getActivity(MQTTMessagePushService.this,0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);//把通知封装在意图中		  
			builder.setContentIntent(pendingIntent2);
		}
		NotificationManager manager= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification=builder.build();
		// Assigning flags replaces whatever flags the builder set with auto-cancel alone.
		notification.flags=Notification.FLAG_AUTO_CANCEL;
		// Reusing an id replaces the shown notification that has it.
		manager.notify(notifyId, notification);
	  }  

	  public void autoGetDataWithWifi(String notificationSubType){//wifi环境下记录已处理的类型
			// Off Wi-Fi nothing is recorded; on Wi-Fi only the first TEL#message of a payload
			// logs, and the type is appended on every call, duplicates included.
			if(QwyUtil.isConnectionWifi(MQTTMessagePushService.this)){
				if(!existsType.contains(notificationSubType)){
					if("TEL#message".equals(notificationSubType)){

						Log.i(TAG, "wifi状态下---------自动加载【通知信息数据】到本机sqlite");
					}
				}
				existsType.add(notificationSubType);
			}
		}

	//进群通知
	public void modifyUpdateTimeJQTZ(){
		// Saves now as the last update time under the teacher-prefixed key onCreate reads; commit
		// writes synchronously.
		updateTimeJQTZ=QwyUtil.fmDateTime.format(new Date());
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(Teacher.getInstance().getId()+"#"+"updateTimeJQTZ",updateTimeJQTZ);
		editor.commit();
	}
	//考勤通知
	public void modifyUpdateTimeKQTZ(){
		// Same as the group-notice variant, for attendance notices.
		updateTimeKQTZ= QwyUtil.fmDateTime.format(new Date());
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(Teacher.getInstance().getId()+"#"+"updateTimeKQTZ",updateTimeKQTZ);
		editor.commit();
	}

	/**内部类线程，反馈已收到数据*/
	class FeedbackRunnbale implements Runnable{
		/**
		 * Only keys are used, so both a type,id to id copy of backMap and the type,id to count
		 * failBackMap can be passed.
		 */
		Map<String, ?> myFeedBackMap;
		String myType;
		public FeedbackRunnbale(Map<String, ?> map,String type){
			myFeedBackMap = map;
			myType = type;
		}
		@Override
		public void run() {
			try {
				Log.i(TAG, "FeedbackRunnbale---"+myType);
				String url = MyData.U_MessageBack();
				if(!QwyUtil.isNullAndEmpty(myFeedBackMap)){
					Set<String> keys=myFeedBackMap.keySet();
					JSONArray jsonArray = new JSONArray();
					for (String s:keys){//组装数据
						String[] strs =s.split(",");
						try {
							JSONObject json = new JSONObject();
							json.put("type", strs[0]);
							json.put("id", strs[1]);
							jsonArray.put(json);
						} catch (JSONException e) {
							e.getLocalizedMessage();
							Log.e(TAG, e.getMessage(), e);
							MyLog.e(TAG, e.getMessage(), e);
						}
					}
					Map<String, Object> values = new HashMap<String, Object>();
					values.put("data", jsonArray);
					Log.i(TAG, "反馈线程的接口-----: jsonArray: "+jsonArray);
					// The reply is tagged feedbackRunnbale and turned into a Message whose obj is
					// the sent map, so dealResult knows which keys it covers.
					Map<String, Object> map = QwyUtil.accessIntentByPost(url , values);
					map.put(MyData.MSG_TYPE,"feedbackRunnbale");
					Message msg = QwyUtil.mapParseToMessage(map);
					msg.obj = myFeedBackMap;
					handler.sendMessage(msg);
				}else{
					Log.i(TAG, "没有数据需要反馈....");
				}
			} catch (Exception e) {
				Log.e(TAG, "FeedbackRunnbale异常", e);
			}
		}
	}


	class RunnableSaveNoticeMsg implements Runnable {
		private NoticeMsg msg = null;

		public RunnableSaveNoticeMsg(NoticeMsg msg) {
			this.msg = msg;
		}

		@Override
		public void run() {
			try {
				// Each save opens the database and closes it in finally, even when an insert
				// fails.
				indexSQLiteServer.openDataBase();
				//已经存在，不添加
				indexSQLiteServer.isExistsNoticeMsgAndAdd(msg);
				// Records the insert day in a date cache row for the current teacher, added only
				// if absent.
				String dateTime = QwyUtil.fmDate.format(msg.getInsertTime());
				NoticeMsgDateCache msgCache=new NoticeMsgDateCache(dateTime,1,Teacher.getInstance().getId());
				indexSQLiteServer.isExistsNoticeMsgDateCacheAndAdd(msgCache);
			} catch (Exception e) {
				Log.e(TAG, "RunnableSaveNoticeMsg异常", e);
			}finally{
				indexSQLiteServer.closeDataBase();
			}
		}
	}

	/**处理结果*/
	private void dealResult(Message msg) throws JSONException {
		// Only messages tagged feedbackRunnbale are handled; end is ok, error, or anything else,
		// which only logs the server message.
		if(msg !=null){
			Bundle bn= msg.getData();
			String msgType = bn.getString(MyData.MSG_TYPE);
			String end= bn.getString("end");
			if("feedbackRunnbale".equals(msgType)){//后台备份反馈的数据
				if("ok".equals(end)){//成功了
					// obj is the map that was sent, so its keys are the ones the server confirmed.
					@SuppressWarnings("unchecked")
					Map<String, ?> myFeedBackMap = (Map<String, ?>) msg.obj;
					if(!QwyUtil.isNullAndEmpty(failBackMap)&&!QwyUtil.isNullAndEmpty(myFeedBackMap)){
						Set<String> keys=myFeedBackMap.keySet();
						for (String key:keys){//移除已反馈成功的数据
							try{
								failBackMap.remove(key);
							}catch(Exception e){
								e.getLocalizedMessage();
								Log.e(TAG, e.getMessage(), e);
								MyLog.e(TAG, e.getMessage(), e);
							}
						}
					}
					// Confirmed keys are also removed from backMap, which may still hold them from
					// the latest push.
					backMap.keySet().removeAll(myFeedBackMap.keySet());
				}else if("error".equals(end)){//错误
					try {
						// On error the server lists the failed items, and each gets a retry count
						// in failBackMap.
						String data = bn.getString("data");
						JSONArray jsonArray = new JSONArray(data);
						if(!QwyUtil.isNullAndEmpty(jsonArray)){
							for(int i=0;i<jsonArray.length();i++){
								JSONObject json = jsonArray.getJSONObject(i);
								String tp = json.getString("type");
								String id = json.getString("id");
								String key = tp+","+id;
								// With feedBackNumber 5, a key is stored as 1, 2, 3, 4, 5 over
								// five failures and removed at the sixth, so the scheduled task
								// stops resending it.
								Object num = failBackMap.get(key);
								int num2 =1;
								if(!QwyUtil.isNullAndEmpty(num)){
									num2 = Integer.parseInt(num.toString());
									if(num2 >= feedBackNumber){//防止一项一直反馈,过了几次后不要
										failBackMap.remove(key);
										continue;
									}
									num2 = num2+1;
								}
								failBackMap.put(key, num2);
							}
						}
						Log.i(TAG, "反馈线程的接口-----结果: data: "+data);
					} catch (JSONException e) {
						e.getLocalizedMessage();
						Log.e(TAG, e.getMessage(), e);
						MyLog.e(TAG, e.getMessage(), e);
					}
				}else {//异常
					Log.i(TAG, "反馈线程的接口-----结果: message: "+bn.getString("message"));
				}
			}
		}
	}
}
