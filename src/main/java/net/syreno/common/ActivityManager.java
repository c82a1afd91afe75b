/*
 * Keeps a process-wide list of open activities so they can be finished together and the process
 * ended. getInstance lazily creates the single instance, and its constructor puts an empty list in
 * the static activitysList. addActivity drops entries that are finishing or destroyed before it
 * adds the new one. cleanAllActivity finishes every listed activity and then empties the list.
 */
package net.syreno.common;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class ActivityManager {
	 public static ArrayList<Activity> activitysList=null;
   private static final String TAG="ActivityManager";
   /**
    * 用于管理activity
    */
    private static ActivityManager base;

    private ActivityManager() {
    	activitysList=new ArrayList<Activity>();
	}
    /**
     * 单例实例化   
     * @return
     */
        public static ActivityManager getInstance() {
                if (base == null){
                        base = new ActivityManager();
                }
                return base;
        }
        /**
         * 添加Activity到容器中
         * @param activity 传进来一个activity
         */
        public void addActivity(Activity activity) {
        	try {
        		// When the list is empty there is nothing to prune, so the activity is added
        		// directly.
        		if (activitysList!=null && activitysList.size() >0) {
                        // Activities that are finishing or already destroyed are dropped from the list.
                        Iterator<Activity> it = activitysList.iterator();
                        while (it.hasNext()) {
                                Activity a = it.next();
                                // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older
                                // devices prune by isFinishing alone.
                                if (a.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && a.isDestroyed())) {
                                        it.remove();
                                }
                        }
                        // Keeps an activity that registers again from being listed twice.
                        if (!activitysList.contains(activity)) {
                                activitysList.add(activity);
                        }
                }else{
                        activitysList.add(activity);
                }
			} catch (Exception e) {
				Log.e(TAG,"addActivity----添加Activity到容器中出错",e);
			}
        }
        /**
         * 遍历所有Activity并finish，然后退出程序
         */
        public void exit(){
        	try {
        		// cleanAllActivity catches its own exceptions, so the process still ends even if
        		// finishing an activity fails.
        		cleanAllActivity();
                 //杀进程
                 System.exit(0);
			} catch (Exception e) {
				Log.e(TAG,"exit----退出程序出错",e);
			}
            
        }
        /**
         * 遍历所有Activity并finish
         */
        public void cleanAllActivity() {
        	try {
        		if (activitysList!=null && activitysList.size() >0) {
        			for(Activity activity :activitysList){
                        activity.finish();
                }
                        activitysList.clear();
                }
			} catch (Exception e) {
				Log.e(TAG,"cleanAllActivity----出错",e);
			}
		}
        
}
