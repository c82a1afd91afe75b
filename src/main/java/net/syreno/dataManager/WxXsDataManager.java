/*
 * Sends the statistics and detail requests for the Wx counts to the server. Both methods add the
 * school code and teacher id from MyData to the caller's filters, pass most values through
 * QwyUtil.objectToString, log the URL and the map, and return the result of
 * QwyUtil.accessIntentByPost.
 */
package net.syreno.dataManager;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.syreno.common.MyData;
import net.syreno.util.QwyUtil;

/***
 * 
 * getWxCount 获取统计
 * getWxDetail 获取统计详情
 * 
 ***/
public class WxXsDataManager {

	private static final String TAG = "WxXsDataManager";

	/** 获取统计数据 
	 * @return */
	
	public static Map<String, Object> getWxCount(String data,
			String divisionId, String yesrId, String classId,
			String buildingId, String buildingFloorId, 
			String type, String tjType, String typeSk) {
		String url = MyData.U_getWxCount();

		Map<String, Object> values = new HashMap<String, Object>();
		values.put("schoolcode", MyData.SCHOOL_CODE);
		values.put("teacherId", MyData.stuTeaId);
		
		/**统计日期,开始与结束为同一天 */
		values.put("startDate", QwyUtil.objectToString(data));
		values.put("endDate", QwyUtil.objectToString(data));
		
		//年级班级
		values.put("divisionId", QwyUtil.objectToString(divisionId));
		// The yesrId argument is sent under the key gradeId.
		values.put("gradeId", QwyUtil.objectToString(yesrId));
		values.put("classId", QwyUtil.objectToString(classId));
		//楼号楼层
		values.put("buildingId", QwyUtil.objectToString(buildingId));
		values.put("buildingFloorId", QwyUtil.objectToString(buildingFloorId));
		//类型
		values.put("type", QwyUtil.objectToString(type));
		values.put("tjType", QwyUtil.objectToString(tjType));
		// typeSk is put as given, without objectToString, unlike the other filters.
		values.put("typeSk", typeSk);
		
		Log.i(TAG, "获取午休统计数据:url=" + url + ",values" + values);
		return QwyUtil.accessIntentByPost(url, values);
	}

	/**
	 * 获取午休详情
	 **/
	public static Map<String, Object> getWxDetail(String startDate,
			String endDate, String divisionId, String yesrId, String classId,
			String buildingId, String buildingFloorId, 
			String roomId, String status, String type, Integer currentPage, Integer pageSize, String typeSk) {
		
		String url = MyData.U_getWxDetail();
		
		Map<String, Object> values = new HashMap<String, Object>();
		//时间参数
		values.put("startDate", QwyUtil.objectToString(startDate));
		values.put("endDate", QwyUtil.objectToString(endDate));
		
		//学校,教师
		values.put("schoolcode", MyData.SCHOOL_CODE);
		values.put("teacherId", MyData.stuTeaId);
		
		//年级班级
		values.put("divisionId", QwyUtil.objectToString(divisionId));
		// As in getWxCount, yesrId goes out under the key gradeId.
		values.put("gradeId", QwyUtil.objectToString(yesrId));
		values.put("classId", QwyUtil.objectToString(classId));
		//楼号楼层
		values.put("buildingId", QwyUtil.objectToString(buildingId));
		values.put("buildingFloorId", QwyUtil.objectToString(buildingFloorId));
		//房间
		values.put("roomId", QwyUtil.objectToString(roomId));
		//状态
		values.put("status", QwyUtil.objectToString(status));
		//类型
		values.put("type", QwyUtil.objectToString(type));
		//分页参数
		values.put("pageSize", QwyUtil.objectToString(pageSize));
		values.put("currentPage", QwyUtil.objectToString(currentPage));
		// As in getWxCount, typeSk is the one value put without conversion.
		values.put("typeSk", typeSk);

		Log.i(TAG, "获取午休详情数据:url=" + url + ",values" + values);
		return QwyUtil.accessIntentByPost(url, values);
	}

}
