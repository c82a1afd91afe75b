/*
 * Wraps the leave-record requests made to the server and the local SQLite copy of those records.
 * Most remote methods pick a URL from MyData and either delegate to getQjxs or build their own
 * parameter map, then return whatever map QwyUtil.accessIntentByPost yields, so callers read
 * results from that map. Server records pass through parseStuLeaveJSONDate before Gson turns them
 * into StuLeave, both when a whole array is saved locally by saveStuleavesToLocal and when one
 * string is converted by jsonToStuLeave. Local reads and writes each create an IndexSQLiteServer,
 * open it, use it and close it within the same call.
 */
package net.syreno.dataManager;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syreno.common.MyData;
import net.syreno.orm.StuLeave;
import net.syreno.sqlite.IndexSQLiteServer;
import net.syreno.util.QwyUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QjxsDataManager {
	private static final String TAG = "QjxsDataManager";

	// 获取最新的请假条数
	public static Map<String, Object> getNewestCount() {

		String url = MyData.U_GET_NEWEST_QJ_COUNT();

		// Only the school code from MyData is sent; the result is the map returned by the POST.
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("schoolcode", MyData.SCHOOL_CODE);

		return QwyUtil.accessIntentByPost(url, values);

	}

	/**
	 * 从本地数据库里面获取请假信息
	 * 
	 * @throws InterruptedException
	 **/
	public static List<StuLeave> getLocalQjxs(Context context,
			int currentPage, int pageSize, String gradeId,
			String classId, String schoolcode, String status, String teaId)
			throws InterruptedException {

		// A new database helper is created per call. The first two query arguments are always null
		// here, while the paging and filter values pass through unchanged.
		IndexSQLiteServer indexSQLiteServer = new IndexSQLiteServer(context);
		indexSQLiteServer.openDataBase();
		List<StuLeave> stuLeavelist = indexSQLiteServer.getStuLeave(null, null,
				currentPage, pageSize, gradeId, classId, schoolcode,
				status, teaId);
		indexSQLiteServer.closeDataBase();

		return stuLeavelist;
	}

	/**
	 * 获取默认的请假信息
	 **/
	public static Map<String, Object> getDefaultQjxs(int currentPage,
			int pageSize, String divisionId, String gradeId, String classId,
			String status) {
		// The default, newest and history fetches share this URL and differ only in which time
		// filter they fill: none here, updateTime in getNewestQjxs, addTime in
		// getServerHistoryQjxs.
		String url = MyData.U_QJXS_GAIN();
		return getQjxs(url, currentPage, pageSize, null, null, null, null,
				divisionId, gradeId, classId, status, null,null);
	}

	/**
	 * 获取最新的请假信息
	 * 
	 * @param status
	 *            (待审核、同意、不同意、通过)
	 ***/
	public static Map<String, Object> getNewestQjxs(int currentPage,
			int pageSize, String updateTime, String divisionId,
			String gradeId, String classId, String status) {

		String url = MyData.U_QJXS_GAIN();
		return getQjxs(url, currentPage, pageSize, null, null, updateTime,
				null, divisionId, gradeId, classId, status, null,null);
	}

	/**
	 * 根据日期获取请假信息
	 * 
	 * @param status
	 *            (待审核、同意、不同意、通过)
	 ***/
	public static Map<String, Object> getNewestQjxsByDate(int currentPage,
			int pageSize, String divisionId, String gradeId, String classId,
			String searchDate, String status,String isAllLevel) {

		String url = MyData.U_QJXS_SEARCH();

		// Builds a one-day window: a searchDate D becomes startTime "D 00:00:00" and endTime "D
		// 23:59:59". This goes to the search URL rather than the plain fetch URL, together with
		// isAllLevel.
		String startTime = searchDate + " 00:00:00";
		String endTime = searchDate + " 23:59:59";
		return getQjxs(url, currentPage, pageSize, startTime, endTime, null,
				null, divisionId, gradeId, classId, status, null,isAllLevel);
	}

	/**
	 * 获取服务器请假信息(历史请假数据)
	 * 
	 * @param addTime
	 *            最新的录入时间
	 * @param status
	 *            (待审核、同意、不同意、通过)
	 **/

	public static Map<String, Object> getServerHistoryQjxs(int currentPage,
			int pageSize, String addTime, String divisionId, String gradeId,
			String classId, String status) {

		String url = MyData.U_QJXS_GAIN();

		// addTime fills the seventh argument, the addTime slot; updateTime stays null.
		return getQjxs(url, currentPage, pageSize, null, null, null, addTime,
				divisionId, gradeId, classId, status, null, null);
	}

	/**
	 * 向服务器请求请假信息,空参数不传
	 * 
	 * @param url
	 * @param currentPage
	 * @param pageSize
	 * @param startTime
	 * @param endTime
	 * @param updateTime
	 * @param addTime
	 * @param status
	 *            请假条状态
	 * @param duration
	 *            待审核时长
	 ***/
	public static Map<String, Object> getQjxs(String url, int currentPage,
			int pageSize, String startTime, String endTime, String updateTime,
			String addTime, String divisionId, String gradeId,
			String classId, String status, String duration, String isAllLevel) {

		// Each optional filter is added only when QwyUtil.isNullAndEmpty returns false for it, so
		// an empty filter is left out of the request instead of being sent as an empty value.
		Map<String, Object> values = new HashMap<String, Object>();

		// The page number goes out under the key pageCount, not currentPage.
		values.put("pageCount", currentPage);
		values.put("pageSize", pageSize);

		if (!QwyUtil.isNullAndEmpty(startTime)) {
			values.put("startTime", startTime);
		}
		if (!QwyUtil.isNullAndEmpty(endTime)) {
			values.put("endTime", endTime);
		}

		if (!QwyUtil.isNullAndEmpty(updateTime)) {
			values.put("updateTime", updateTime);
		}
		if (!QwyUtil.isNullAndEmpty(addTime)) {
			values.put("addTime", addTime);
		}

		if (!QwyUtil.isNullAndEmpty(status)) {
			values.put("status", status);
		}

		if (!QwyUtil.isNullAndEmpty(divisionId)) {
			values.put("divisionId", divisionId);
		}


		if (!QwyUtil.isNullAndEmpty(gradeId)) {
			values.put("gradeId", gradeId);
		}

		if (!QwyUtil.isNullAndEmpty(classId)) {
			values.put("classId", classId);
		}

		if (!QwyUtil.isNullAndEmpty(duration)) {
			values.put("duration", duration);
		}
		if (!QwyUtil.isNullAndEmpty(isAllLevel)) {
			values.put("isAllLevel", isAllLevel);
		}
		
		// School code and teacher id come from MyData, not from the arguments, and are put on
		// every request.
		values.put("schoolcode", MyData.SCHOOL_CODE);
		values.put("theTeaid", MyData.stuTeaId);

		return QwyUtil.accessIntentByPost(url, values);
	}

	/**
	 * 领导审批
	 * 
	 * @param stuLeaveId
	 *            请假条Id
	 * @param bName
	 *            领导名称
	 * @param bTime
	 *            批准时间
	 * @param bRes
	 *            批准意见
	 * @param note
	 *            备注
	 ***/
	public static Map<String, Object> checkByLeader(String stuLeaveId,
			String bName, String bTime, String bRes, String note) {

		Map<String, Object> values = new HashMap<String, Object>();
		values.put("id", stuLeaveId);
		values.put("bName", bName);
		values.put("bTime", bTime);
		values.put("bRes", bRes);
		// A null note becomes an empty string, so the note key always carries a value; the other
		// four values are put as given.
		values.put("note", note == null ? "" : note);

		String url = MyData.U_QJXS_SHQJ();

		return QwyUtil.accessIntentByPost(url, values);
	}

	/**
	 * 获取请假数量
	 * 
	 * @param dateStart
	 *            开始日期
	 * @param dateEnd
	 *            结束日期
	 ** */
	public static Map<String, Object> getQjCount(String dateStart,
			String dateEnd, String divisionId, String gradeId) {
		String url = MyData.U_QJXS_GET_QJ_COUNT();

		Map<String, Object> values = new HashMap<String, Object>();
		values.put("schoolcode", MyData.SCHOOL_CODE);
		// The date range is always put, even when null; only division and grade are optional.
		values.put("dateStart", dateStart);
		values.put("dateEnd", dateEnd);
		if (!QwyUtil.isNullAndEmpty(divisionId)) {
			values.put("divisionId", divisionId);
		}
		if (!QwyUtil.isNullAndEmpty(gradeId)) {
			values.put("gradeId", gradeId);
		}
		return QwyUtil.accessIntentByPost(url, values);
	}

	/**
	 * 保存请假条到本地数据库里面
	 ***/
	public static List<StuLeave> saveStuleavesToLocal(
			Context mContext, String data) {
		IndexSQLiteServer indexSQLiteServer = new IndexSQLiteServer(mContext);
		try {
			List<StuLeave> stuLeavelist = new ArrayList<StuLeave>();

			Gson gson = QwyUtil.createGson();
			// A JSONException from this parse or from reading an element lands in the catch below,
			// and the method then returns null instead of the list.
			JSONArray jsons = new JSONArray(data.toString());

			indexSQLiteServer.openDataBase();
			for (int i = 0; i < jsons.length(); i++) {
				JSONObject json = jsons.getJSONObject(i);
				// Timestamps are rewritten in place before Gson reads the object, so StuLeave
				// receives the converted strings.
				parseStuLeaveJSONDate(json);// 对时间格式进行转换

				StuLeave stuLeave = gson.fromJson(json.toString(),
						StuLeave.class);
				stuLeavelist.add(stuLeave);

				// Each record is written as soon as it is parsed, so when a later element fails,
				// the earlier ones are already stored even though null is returned.
				indexSQLiteServer.isExistsStuLeaveAndAdd(stuLeave);// 把获取到的请假条保存到本地数据库
			}

			return stuLeavelist;
		} catch (JSONException e) {
			Log.e(TAG, "saveStuleavesToLocal---异常", e);
		} finally {
			// Runs on both the normal return and the exception path.
			indexSQLiteServer.closeDataBase();
		}

		return null;
	}

	/**
	 * 解析请假信息时间格式
	 * 
	 * @param json
	 ***/
	public static void parseStuLeaveJSONDate(JSONObject json) {
		// Twelve timestamp fields are converted in this fixed order. JSONObject.get throws when a
		// key is absent, so one missing field stops the conversion there: the fields before it are
		// already converted, the rest stay as received, and the error is only logged.
		try {
			json.put("insertTime", QwyUtil.parseDateLongToString(json
					.get("insertTime")));
			json.put("addTime",
					QwyUtil.parseDateLongToString(json.get("addTime")));
			json.put("upTime",
					QwyUtil.parseDateLongToString(json.get("upTime")));
			json.put("bTime",
					QwyUtil.parseDateLongToString(json.get("bTime")));
			json.put("dTime",
					QwyUtil.parseDateLongToString(json.get("dTime")));
			json.put("gTime",
					QwyUtil.parseDateLongToString(json.get("gTime")));
			json.put("bETime",
					QwyUtil.parseDateLongToString(json.get("bETime")));
			json.put("sbackTime",
					QwyUtil.parseDateLongToString(json.get("sbackTime")));
			json.put("upDateTime",
					QwyUtil.parseDateLongToString(json.get("upDateTime")));
			json.put("oldSynTime",
					QwyUtil.parseDateLongToString(json.get("oldSynTime")));
			json.put("synTime",
					QwyUtil.parseDateLongToString(json.get("synTime")));
			json.put("discusstime",
					QwyUtil.parseDateLongToString(json.get("discusstime")));
		} catch (JSONException e) {
			Log.e(TAG, "parseStuLeaveJSONDate----出错", e);
		}
	}

	/***
	 * 把json字符串转换成StuLeave
	 * @param jsonStuLeave
	 * @return
	 */
	public static StuLeave jsonToStuLeave(String jsonStuLeave) {
		// Stays null when parsing or conversion throws; every exception is caught and logged, so
		// callers must check for null.
		StuLeave stuLeave = null;
		try {
			
			JSONObject json = new JSONObject(jsonStuLeave);
			parseStuLeaveJSONDate(json);// 对时间格式进行转换
			Gson gson = QwyUtil.createGson();
			stuLeave = gson.fromJson(json.toString(), StuLeave.class);
		} catch (Exception e) {
			Log.e(TAG, "jsonToStuLeave----出错", e);
		}
		return stuLeave;
	}
	
	public static Map<String, Object> getStuLeaveById(String stuId, String schoolcode, String stuLeaveId){

		Map<String, Object> values = new HashMap<String, Object>();
		// All three values come from the arguments, not from MyData; the leave id goes under the
		// key stuleaveId.
		values.put("stuId", stuId);
		values.put("schoolcode", schoolcode);
		values.put("stuleaveId", stuLeaveId);

		String url = MyData.U_QJXS_CXQJ();

		return QwyUtil.accessIntentByPost(url, values);
	}
	
	/**
	 * 获取请假时长
	 **/
	public static int getStuleaveDuration(StuLeave stuLeave) {
		// Stays 0 when either timestamp fails to parse; otherwise it is whatever
		// QwyUtil.getDayDistance returns for begin and end.
		int duration = 0;
		Date stuLeaveBeginTime;
		try {
			// Date and time are joined with a seconds suffix, e.g. beginDate D and beginTime 08:30
			// give "D 08:30:00", which is parsed with QwyUtil.fmDateTime; the end time is built
			// the same way.
			stuLeaveBeginTime = QwyUtil.fmDateTime.parse((stuLeave.getBeginDate()+" "+stuLeave.getBeginTime()+":00"));
			Date stuLeaveEndTime = QwyUtil.fmDateTime.parse((stuLeave.getEndDate()+" "+stuLeave.getEndTime()+":00"));
			duration = QwyUtil.getDayDistance(stuLeaveBeginTime, stuLeaveEndTime);
		} catch (ParseException e) {
			Log.e(TAG, "getStuleaveDuration----出错", e);
		}
		
		return duration;
		
	}

}
