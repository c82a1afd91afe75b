/*
 * Keeps the session's global state in MyData and the Teacher instance in step with a private
 * preferences file named myDataRemember. setSharedPreferences writes the current values, with the
 * Teacher, subject list and account list stored as Gson JSON. getSharedPreferences reads them back
 * and rebuilds the Teacher through fillStudent. delSharedPreferences blanks every key. It also
 * throttles refresh requests with a shared timestamp, and loads the class-notice image base path
 * into MyData.bjggImg.
 */
package net.syreno.subject;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.syreno.App;
import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.common.RefreshImage;
import net.syreno.dataManager.SchoolNoticeDataManager;
import net.syreno.orm.Teacher;
import net.syreno.orm.Teachersubject;
import net.syreno.overwrite.DynamicListView;
import net.syreno.util.QwyUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubjectUtil {
	static String TAG = "SubjectUtil";
	/**
	 * Ends a refresh cycle by stopping the RefreshImage's scheduled executor and marking the list
	 * refresh as done. The throttling overload calls it whenever it refuses a request.
	 */
	public static void closeTheRefresh(RefreshImage refreshImore,DynamicListView post_lv) {
		refreshImore.shutdownScheduledExecutorService();
		post_lv.doneRefresh();
	}
	/**
	 * runnableSubjectBaseLong holds the millisecond time of the last accepted request and is
	 * shared between calls. A request is accepted only when more than MyData.urlTime milliseconds
	 * have passed. For example, with urlTime 3000 and a stamp of 10000, a request at 12500 is
	 * refused (2500 is not greater) and one at 13500 is accepted. Refused requests leave the stamp
	 * alone, so they do not lengthen the wait.
	 */
	public static void closeTheRefresh(Handler subThreadHandler,Runnable runnableSubjectBase,AtomicLong runnableSubjectBaseLong,RefreshImage refreshImore,DynamicListView post_lv,Context mContext) {
		//如果两次操作间隔大于MyData.urlTime，则可以操作
		if (((new Date()).getTime() - runnableSubjectBaseLong.longValue()) > MyData.urlTime) {
			// The swap compares against a fresh read, so it fails only if another thread changed
			// the stamp in between. The stamp is written before the work is posted, so a second
			// caller inside the window is refused.
			if(runnableSubjectBaseLong.compareAndSet(runnableSubjectBaseLong.longValue(), (new Date()).getTime())){
				subThreadHandler.post(runnableSubjectBase);
			}else{
				// A refused request shows a "too frequent, try later" toast and closes the refresh
				// UI so the list does not stay in its loading state.
				MyToast.showMyToast(mContext, "操作频繁，请稍后再试！"); 
				SubjectUtil.closeTheRefresh(refreshImore, post_lv);
			}
		} else {
			MyToast.showMyToast(mContext, "操作频繁，请稍后再试！");
			SubjectUtil.closeTheRefresh(refreshImore, post_lv);
		}
	}
	/**
	 * Writes every key in one editor and saves with commit, which writes synchronously on the
	 * calling thread.
	 */
	public static void setSharedPreferences(Context context){
		Gson gson =QwyUtil.createGson();
		SharedPreferences sp = context.getSharedPreferences("myDataRemember", 0);//PRIVATE; 
		SharedPreferences.Editor e = sp.edit();//获取编辑器
		String json = gson.toJson(Teacher.getInstance());
		e.putString("teacher", json);
		
		e.putString("teacher_YearId", MyData.teacher_YearId);
		e.putString("teacher_ClassId", MyData.teacher_ClassId);
		e.putString("teacher_GradeName", MyData.teacher_GradeName);
		e.putString("teacher_ClassName", MyData.teacher_ClassName);
		e.putString("teacherType", MyData.teacherType);
		e.putString("userId", MyData.userId);
		
		json = gson.toJson(MyData.subject_list);
		e.putString("subject_list", json);
		e.putString("forcedUpdatingStr", MyData.forcedUpdatingStr);
		e.putString("versionNameStr", MyData.versionNameStr);
		e.putString("versionNameStr1", MyData.versionNameStr1);
		e.putString("descriptionStr", MyData.descriptionStr);
		e.putString("sizeStr", MyData.sizeStr);
		
		e.putString("MSG_TYPE", MyData.MSG_TYPE);
		json = gson.toJson(MyData.ACCOUNT_LIST_MAP);
		e.putString("ACCOUNT_LIST_MAP", json);
		e.putString("AUTHORIZATION", MyData.AUTHORIZATION);
		e.putString("stuTeaId", MyData.stuTeaId);
		e.putString("USER_NAME", MyData.USER_NAME);
		// PASSWORD is removed rather than written, so after a save getSharedPreferences sets
		// MyData.PASSWORD to the empty string.
		e.remove("PASSWORD");//密码不存本地
		e.putString("SCHOOL_CODE", MyData.SCHOOL_CODE);
		
        e.commit();//提交修改
	}
	/**
	 * Reads through App.instance rather than a passed Context. Any exception is printed and ends
	 * the restore at that point, which leaves the later fields unchanged.
	 */
	public static void getSharedPreferences(){
		try {
			Gson gson =QwyUtil.createGson();
			SharedPreferences sp_share = App.instance.getSharedPreferences("myDataRemember",0);// 得到共享信息
		    MyData.teacher_YearId = sp_share.getString("teacher_YearId", "");
		    MyData.teacher_ClassId = sp_share.getString("teacher_ClassId", "");
		    MyData.teacher_GradeName = sp_share.getString("teacher_GradeName", "");
		    MyData.teacher_ClassName = sp_share.getString("teacher_ClassName", "");
		    MyData.teacherType = sp_share.getString("teacherType", "");
		    MyData.userId = sp_share.getString("userId", "");
			String subject_list = sp_share.getString("subject_list", "");
			// The list is replaced only when the stored text is non-empty. After
			// delSharedPreferences the key holds "", so the in-memory MyData.subject_list is kept.
			if(!QwyUtil.isNullAndEmpty(subject_list)){
				MyData.subject_list= gson.fromJson(subject_list,  new TypeToken<List<Teachersubject>>(){}.getType());
			}
			
			MyData.forcedUpdatingStr = sp_share.getString("forcedUpdatingStr", "");
			MyData.versionNameStr = sp_share.getString("versionNameStr", "");
			MyData.versionNameStr1 = sp_share.getString("versionNameStr1", "");
			MyData.descriptionStr = sp_share.getString("descriptionStr", "");
			MyData.sizeStr = sp_share.getString("sizeStr", "");
			
			// The "msgType" default applies only when the key is absent. delSharedPreferences
			// writes "" here, so after a delete MSG_TYPE restores as the empty string.
			MyData.MSG_TYPE = sp_share.getString("MSG_TYPE", "msgType");
			String ACCOUNT_LIST_MAP = sp_share.getString("ACCOUNT_LIST_MAP", "");
			if(!QwyUtil.isNullAndEmpty(ACCOUNT_LIST_MAP)){
				MyData.ACCOUNT_LIST_MAP= gson.fromJson(ACCOUNT_LIST_MAP,  new TypeToken<List<Map<String,Object>>>(){}.getType());
			}
			MyData.AUTHORIZATION = sp_share.getString("AUTHORIZATION", "");
			MyData.stuTeaId = sp_share.getString("stuTeaId", "");
			MyData.USER_NAME = sp_share.getString("USER_NAME", "");
			MyData.PASSWORD = sp_share.getString("PASSWORD", "");
			MyData.SCHOOL_CODE = sp_share.getString("SCHOOL_CODE", "");
			
			String teacherStr = sp_share.getString("teacher", "");
			// The Gson-written Teacher JSON is parsed with org.json and copied by fillStudent. Its
			// return value is dropped, so a failed parse is only logged.
			if(!QwyUtil.isNullAndEmpty(teacherStr)){
				fillStudent(new JSONObject(teacherStr));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	  }
	/**
	 * Writes "" to each key instead of removing it, including keys setSharedPreferences never
	 * writes (RoomKqStartTime, RoomKqEndTime, bjggImg, TEA_USER_NAME). Later reads therefore get
	 * "" rather than their defaults, and MyData in memory is not changed.
	 */
	public static void delSharedPreferences(Context context){
		SharedPreferences sp = context.getSharedPreferences("myDataRemember", 0);//PRIVATE; 
		SharedPreferences.Editor e = sp.edit();
		e.putString("teacher", "");
		
		e.putString("teacher_YearId", "");
		e.putString("teacher_ClassId", "");
		e.putString("teacher_GradeName", "");
		e.putString("teacher_ClassName", "");
		e.putString("teacherType", "");
		e.putString("RoomKqStartTime", "");
		e.putString("RoomKqEndTime", "");
		e.putString("bjggImg", "");
		e.putString("userId", "");
		e.putString("subject_list", "");
		
		e.putString("forcedUpdatingStr", "");
		e.putString("versionNameStr", "");
		e.putString("versionNameStr1", "");
		e.putString("descriptionStr", "");
		e.putString("sizeStr", "");
		
		e.putString("MSG_TYPE", "");
		e.putString("ACCOUNT_LIST_MAP", "");
		e.putString("AUTHORIZATION", "");
		e.putString("stuTeaId", "");
		e.putString("USER_NAME", "");
		e.putString("TEA_USER_NAME", "");
		e.putString("PASSWORD", "");
		e.putString("SCHOOL_CODE", "");
		
        e.commit();//提交修改
	}
	/**
	 * Fills the instance returned by Teacher.getInstance(true). getString and getInt throw when a
	 * key is absent, so every listed field must be present. A JSON null arrives as the text
	 * "null". On any exception it logs and returns null, though fields set before the failure stay
	 * on that instance.
	 */
	public static Teacher fillStudent(JSONObject jsonobject) {
		Teacher acct = null;
		try {
			acct = Teacher.getInstance(true);//为了清空以前的信息
			acct.setType(jsonobject.getString("type"));
			acct.setStatus(jsonobject.getString("status"));
			acct.setNote(jsonobject.getString("note"));
			
			acct.setName(jsonobject.getString("name"));
			acct.setSex(jsonobject.getString("sex"));
			acct.setDepartment1(jsonobject.getString("department1"));
			acct.setDepartment2(jsonobject.getString("department2"));
			acct.setDepartment3(jsonobject.getString("department3"));
			acct.setDepartmentId1(jsonobject.getString("departmentId1"));
			acct.setDepartmentId2(jsonobject.getString("departmentId2"));
			acct.setDepartmentId3(jsonobject.getString("departmentId3"));
			acct.setHomeTel(jsonobject.getString("homeTel"));
			acct.setPhone(jsonobject.getString("phone"));
			acct.setPost(jsonobject.getString("post"));
			acct.setPolitics(jsonobject.getString("politics"));
			acct.setIdnum(jsonobject.getString("idnum"));
			acct.setPicName(jsonobject.getString("picName"));
			acct.setPostName(jsonobject.getString("postName"));
			acct.setJobNo(jsonobject.getString("jobNo"));
			acct.setCardSnr(jsonobject.getString("cardSnr"));
			acct.setIfkq(jsonobject.getInt("ifkq"));
			acct.setSort(jsonobject.getInt("sort"));
			acct.setSchoolcode( jsonobject.getString("schoolcode"));
			acct.setIntroduce(jsonobject.getString("introduce"));
			acct.setIsShow(jsonobject.getString("isShow"));
			acct.setId(jsonobject.getString("id"));
			String insertTime = jsonobject.getString("insertTime");
			String birthday = jsonobject.getString("birthday");
			String inTime = jsonobject.getString("inTime");
			String updateTime = jsonobject.getString("updateTime");
			acct.setTeaUserName( jsonobject.getString("teaUserName"));
			// Timestamps are epoch milliseconds held as text. Empty or "null" leaves the field
			// unset, and "1500000000000" becomes a Date at that instant. A non-numeric value makes
			// Long.parseLong throw, and the method then returns null.
			if ((!QwyUtil.isNullAndEmpty(insertTime))&&(!"null".equals(insertTime))) {
				Date timm = new Date();
				timm.setTime(Long.parseLong(insertTime));
				acct.setInsertTime(timm);
			}
			if ((!QwyUtil.isNullAndEmpty(birthday))&&(!"null".equals(birthday))) {
				Date timm = new Date();
				timm.setTime(Long.parseLong(birthday));
				acct.setBirthday(timm);
			}
			if ((!QwyUtil.isNullAndEmpty(inTime))&&(!"null".equals(inTime))) {
				Date timm = new Date();
				timm.setTime(Long.parseLong(inTime));
				acct.setInTime(timm);
			}
			if ((!QwyUtil.isNullAndEmpty(updateTime))&&(!"null".equals(updateTime))) {
				Date timm = new Date();
				timm.setTime(Long.parseLong(updateTime));
				acct.setUpdateTime(timm);
			}
		} catch (Exception e) {
			Log.e(TAG, "fillStudent----出错", e);
			acct = null;
		}
		return acct;
	}
	/**  读取学校系统配置，设置班级公告图片地址（MyData.bjggImg）
	 */
	public String getSystemconfig(Context mContext, Teacher teaBean, String schoolCode) {
		// This is an instance method. Nothing happens unless teaBean is non-null and "end" equals
		// "ok" ignoring case. A missing "end" or "data" key throws, is logged, and ends the
		// method.
		try {
			if (teaBean != null) {
				Map<String, Object> _map = SchoolNoticeDataManager.getSystemconfig(schoolCode);
				if (_map.get("end").toString().equalsIgnoreCase("ok")) {
					String data=_map.get("data").toString();
					JSONArray jsons = new JSONArray(data.toString());
					for (int i = 0; i < jsons.length(); i++) {
						JSONObject json = jsons.getJSONObject(i);
						// The first non-empty bjgg_img wins, and a value already in MyData.bjggImg
						// before the call is never replaced. An item without bjgg_img throws,
						// which also skips the fallback below.
						if(QwyUtil.isNullAndEmpty(MyData.bjggImg)){
							MyData.bjggImg = json.getString("bjgg_img");
						}
					}
					if(QwyUtil.isNullAndEmpty(MyData.bjggImg)){
						// This fallback path under MyData.HTTP is used when the array is empty or
						// gave only empty values.
						MyData.bjggImg = MyData.HTTP+"/SchoolUserOnline/bjgg_img/";
					}
					_map.get("modifyFreeTime").toString();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getRoomKqTime----报错", e);
		}
		// Returns null on every path; the result is delivered only through MyData.bjggImg.
		return null;
	  }
}
