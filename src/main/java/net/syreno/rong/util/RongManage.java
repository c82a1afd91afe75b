/*
 * Fetches a chat token from the HTTP API for a phone and name, connects the IM kit with it, and
 * registers location and message listeners once connected. connet starts a background thread that
 * gets the token, parses it from JSON with Gson, stores it in token and then calls connetDo.
 * connet sends the fields set by the two-argument constructor, which stay null after the
 * no-argument one. The location callback passed in by LocationProvider is kept in a field for
 * later retrieval. Two static helpers format times: one describes the gap between two times, the
 * other gives a short label for a message time.
 */
package net.syreno.rong.util;

import android.util.Log;

import com.google.gson.Gson;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.syreno.rong.ApiHttpClient;
import net.syreno.rong.models.FormatType;
import net.syreno.rong.models.SdkHttpResult;
import net.syreno.util.MyLog;
import net.syreno.util.QwyUtil;

public class RongManage {
	
	
	private static final String TAG = "RongManage";
	String token=null;
	String key="YOUR_APP_KEY";
	String secret="YOUR_APP_SECRET";
	private String phone;
	private String username;
	/**
	 * result, info and token are written by the background thread in connet and are unset until it
	 * finishes.
	 */
	SdkHttpResult result=null;
	String info=null;
	private RongIM.LocationProvider.LocationCallback mLastLocationCallback;
	
	
	 public RongManage() {
		
	}
	
	   public RongManage(String name, String phone) {
		this.phone=phone;
		this.username=name;
	}

      //注册融云用户
	public  void isRongUserReigster(final String phonereg, final String usernamereg) {
		try {
			// The request runs on its own thread and its result is only printed, so the method
			// returns at once and the caller never learns whether it worked.
			Thread thread1 = new Thread() {  
		        public void run() {
		        	try {
		        		
		   				SdkHttpResult regresult = ApiHttpClient.getToken(key, secret, phonereg, usernamereg, "http://portrait.example/a.png",
		   								FormatType.json);
		   				System.out.println("gettoken============================="+regresult);
		   				regresult.getResult(); 			
		   				
		   			} catch (Exception e) {
		   				Log.e("注册融云用户失败", e.getMessage(), e);
		   				e.getLocalizedMessage();
		   				Log.e(TAG,e.getMessage(),e);
		   		      MyLog.e(TAG,e.getMessage(),e);
		   		    Log.e(TAG,e.getMessage());
		   			}
		        }  
		            };
			thread1.start();
	    } catch (Exception e) {
		Log.e("注册融云用户失败", e.getMessage(), e);
	}
		}
         //连接融云用户
		public boolean connet() {
		       Thread thread=new Thread(){
					public void run() {
						try {

							result=ApiHttpClient.getToken(key,secret,phone,username,"http://portrait.example/a.png",FormatType.json);
	                        info=result.getResult();
	                        System.out.println("result.getResult()============================="+info);
	                        Gson gson=new Gson();
	                        // The JSON body is mapped onto User and only its token is kept. A
	                        // missing body or token field fails here or in connect and is only
	                        // logged.
	                        User user=	gson.fromJson(info, User.class);
	                        System.out.println(user.getToken());
	                        token=user.getToken();
	                        System.out.println("token============================="+token);

						    connetDo(token);  

						} catch (Exception e) {
							e.getMessage();
							e.getLocalizedMessage();
							Log.e(TAG,e.getMessage(),e);
				      MyLog.e(TAG,e.getMessage(),e);
							Log.e("错误",e.getMessage(),e);
						}				
					}
		        };
		        thread.start();
		 // This returns true as soon as the thread starts, before the token or the connection is
		 // known.
		 return true;
		      
		}

		public void connetDo(String token) {
		
			
			
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				
				@Override
				public void onError(RongIMClient.ErrorCode arg0) {
					
					Log.i("RongManage", "连接融云服务器失败！ ");
					System.out.println("连接融云服务器失败！ ");
				}
				
				// The location provider and the receive listener are registered only after a
				// successful connect, so an error or a bad token leaves neither one set.
				@Override
				public void onSuccess(String arg0) {
					Log.i("RongManage", "连接融云服务器成功 ！");
					System.out.println("连接融云服务器成功 ！ ");
					
					//地理位置定位。
					RongIM.setLocationProvider( new LocationProvider(RongManage.this) );
					//接收消息，写入留言会话列表
					RongIM.setOnReceiveMessageListener(new ReceiveMessageListener());
				}
				
				@Override
				public void onTokenIncorrect() {
					Log.i("RongManage", "连接融云服务器状态：onTokenIncorrect()！");
					System.out.println("连接融云服务器状态：onTokenIncorrect()");
				}
			});		

		
		}


		public RongIM.LocationProvider.LocationCallback getLastLocationCallback() {
			return mLastLocationCallback;
		}

		public void setLastLocationCallback(RongIM.LocationProvider.LocationCallback lastLocationCallback) {this.mLastLocationCallback=lastLocationCallback;
		}


		
		//两个时间之间的间隔描述，出错时返回null
		public static String getDistanceTime(String str1, String str2) {
			SimpleDateFormat df=QwyUtil.fmDateTime;
		    long day = 0;
		    long hour = 0;
		    long min = 0;
		    long sec = 0;
		    String reTime="";
		    String description="";
		    StringBuffer sb=new StringBuffer();
		    try {

		      Date one;
		      Date two;
			
		        one = df.parse(str1);
		        two = df.parse(str2);
		      long time1 = one.getTime();
		      long time2 = two.getTime();
		      long diff ;
		      // The absolute gap is used, so the order of the two arguments does not change the
		      // result.
		      if(time1<time2) {
		        diff = time2 - time1;
		      } else {
		        diff = time1 - time2;
		      }
		      // Each unit is what remains after the larger units are removed. For example, diff
		      // 90061000 ms gives day 1, hour 25-24=1, min 1501-1440-60=1 and sec
		      // 90061-86400-3600-60=1.
		      day = diff / (24 * 60 * 60 * 1000);
		      hour = (diff / (60 * 60 * 1000) - day * 24);
		      min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
		      sec = (diff/1000-day*24*60*60-hour*60*60-min*60);
		    } catch (Exception e) {
		    	e.getMessage();
		    	e.getLocalizedMessage();
		    	Log.e(TAG,e.getMessage(),e);
		      MyLog.e(TAG,e.getMessage(),e);
		      return null;
		    }
		    
		    try {
		    // Only a gap of 1 to 6 whole days is described in days; hours and smaller units are
		    // dropped.
		    if(day>0 && day<7){
		    	sb.append(day+"天前");
		    	description=sb.toString();
		    }
		    else if( day>=7){
		    	// A gap of 7 days or more shows the first ten characters of str2, whichever
		    	// argument is later. If str2 is shorter than that, the exception is caught and
		    	// null is returned.
		    	String sendTime=str2.substring(0, 10);
		    	sb.append(sendTime);
		    	description=sb.toString();
		    }
		    else{
		      // Below one day, only the nonzero units are joined, so two equal times give an empty
		      // description rather than null.
		      if(hour>0){
		    	  reTime=reTime+hour+"小时";
		    	  }
		      if(min>0){
		    	  reTime=reTime+min+"分";
		    	  }
		      if(sec>0){
		    	  reTime=reTime+sec+"秒";
		    	  }
		      if(!reTime.equals("")){
		      sb.append(reTime); 
		    	  sb.append("前");
		    	  }
		      System.out.println(day+"天"+hour+"小时"+min+"分"+sec+"秒");
		      description=sb.toString();
		    }
		    return description; 
		    } catch (Exception e) {
		    	e.getMessage();
		    	e.getLocalizedMessage();
		    	Log.e(TAG,e.getMessage(),e);
		      MyLog.e(TAG,e.getMessage(),e);
		    	return null;
		    }
		  }
		 
		/**
		 * Returns "" for null or empty input, and also when parsing fails, because the exception
		 * is only logged. Today and yesterday are matched by a prefix test of the raw string
		 * against fmDate output, where yesterday means exactly 24 hours before now. Today's
		 * messages show fmHourMin time, yesterday's a fixed word, and older ones the fmDate date.
		 */
		public static String showMsgTime(String msgTime) {
			String msgTimeString = "";
			try {
				if (QwyUtil.isNullAndEmpty(msgTime)) {
					return "";
				}
				Date msgTimeDate = QwyUtil.fmDateTime.parse(msgTime);
				Date nowTime = new Date();// 现在时间
				Date lastDateTime = new Date(nowTime.getTime() - (24 * 60 * 60 * 1000));// 昨天=现在时间减一天
				String nowString = QwyUtil.fmDate.format(nowTime);
				String lastTimeString = QwyUtil.fmDate.format(lastDateTime);
				if (msgTime.startsWith(nowString)) {// 今天
					msgTimeString = QwyUtil.fmHourMin.format(msgTimeDate);
				} else if (msgTime.startsWith(lastTimeString)) {// 昨天
					msgTimeString = "昨天";
				} else {// more
					msgTimeString = QwyUtil.fmDate.format(msgTimeDate);
				}
			} catch (Exception e) {
				Log.e(TAG, "RongManage---showMsgTime----出错", e);
			}
			return msgTimeString;
		}
		
		
}
