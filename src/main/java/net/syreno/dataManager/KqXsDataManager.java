package net.syreno.dataManager;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.syreno.common.MyData;
import net.syreno.util.QwyUtil;

/**
 * 考勤巡视
 * 
 */
public class KqXsDataManager {
	
	private static final String TAG = "KqXsDataManager";
	/**
	 * 领导端获取统计的考勤数据 
	 * 
	 * @param divisionId  部系别
	 * @param data       时间:yyyy-MM-dd
	 * @param yesrId     年级
	 * @param classId    班级
	 * @param typeRdTime 时间分段类型
	 * @param status     考勤状态：1 上课，2下课,3 早操
	 * @param stuId      班主任老师ID
	 * @param type       type (D多系部、J多年级、I多班级、*单个班级)此参数必填
	 * @param typeSk     区分主校区分校区
	 * @return
	 */
	public static Map<String, Object> getRoomKqTimeTeacherStatisticsList(String divisionId,String data,
			String yesrId, String classId, String typeRdTime, String status,
			String stuId, String type, String typeSk) {
		// Arguments are put exactly as given, without the objectToString conversion the bedtime
		// requests apply.
		String url = MyData.U_GET_KQTJ();
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("schoolcode", MyData.SCHOOL_CODE);// 学校编号
		values.put("teacherId", MyData.stuTeaId);// 老师id
		values.put("divisionId", divisionId);// 部系别
		values.put("data", data);// 时间:yyyy-MM-dd
		// This endpoint takes the keys data and yesrId. The bedtime requests send the same values
		// as startDate/endDate and gradeId.
		values.put("yesrId", yesrId);// 年级
		values.put("classId", classId);// 班级
		values.put("typeRdTime", typeRdTime);// 时间分段类型
		values.put("status", status);// 考勤状态：1 上课，2下课,3 早操
		values.put("stuId", stuId);// 班主任老师ID
		values.put("type", type);// type (D多系部、J多年级、I多班级、*单个班级)此参数必填
		values.put("typeSk", typeSk);// 区分主校区分校区
		Log.i(TAG, "获取领导端获取统计的考勤数据:url=" + url + ",values" + values);
		return QwyUtil.accessIntentByPost(url, values);
	}

	/**
	 * 领导端获取考勤详情数据
	 * 
	 * @param divisionId  部系别
	 * @param data         时间:yyyy-MM-dd
	 * @param yesrId       年级
	 * @param classId      班级
	 * @param typeRdTime   时间段类型
	 * @param status       考勤状态
	 * @param stuId        班主任老师
	 * @param type    D多系部、J多年级、I多班级、*单个班级
	 * @param currentPage  分页页码
	 * @param pageSize     分页每页数
	 * @param dataEnd      结束日期:yyyy-MM-dd
	 * @param typeSk     区分主校区分校区
	 * @return
	 */
	public static Map<String, Object> getRoomKqTimeTeacherDetailsList(
			String divisionId, String data, String yesrId, String classId,
			String typeRdTime, String status, String stuId, String type,
			Integer currentPage, Integer pageSize, String dataEnd, String typeSk) {
		// data is the start date and dataEnd the end date, so details can span a range. The
		// statistics request takes only one date.
		String url = MyData.U_GET_KQDetails();
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("schoolcode", MyData.SCHOOL_CODE);// 学校编号
		values.put("teacherId", MyData.stuTeaId);// 老师id
		values.put("divisionId", divisionId);// 部系别
		values.put("data", data);// 时间:yyyy-MM-dd
		values.put("dataEnd", dataEnd);// 结束时间:yyyy-MM-dd
		values.put("yesrId", yesrId);// 年级
		values.put("classId", classId);// 班级
		values.put("typeRdTime", typeRdTime);// 时间分段类型
		values.put("status", status);// 考勤状态：1 上课，2下课,3 早操
		values.put("stuId", stuId);// 班主任老师ID
		values.put("type", type);// type (D多系部、J多年级、I多班级、*单个班级)此参数必填
		// pageSize and currentPage go in as Integer objects, not as strings as in the bedtime
		// details request.
		values.put("pageSize", pageSize);// 条数
		values.put("currentPage", currentPage);// 页码
		values.put("typeSk", typeSk);// 区分主校区分校区
		Log.i(TAG, "获取领导端获取考勤详情数据:url=" + url + ",values" + values);
		return QwyUtil.accessIntentByPost(url, values);
	}
	

	/**
	 * 领导端获取考勤类型分组数据
	 * 
	 * @return 服务器返回的考勤类型分组数据
	 */
	public static Map<String, Object> U_GET_RoomKqTimeGROUPByType() {
		// Only the school code and teacher id are sent, so the grouping takes no filter
		// parameters.
		String url = MyData.U_GET_RoomKqTimeGROUPByType();
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("schoolcode", MyData.SCHOOL_CODE);// 学校编号
		values.put("teacherId", MyData.stuTeaId);// 老师id
		Log.i(TAG, "领导端获取考勤类型分组数据:url=" + url + ",values" + values);
		return QwyUtil.accessIntentByPost(url, values);
	}
	
	
}
