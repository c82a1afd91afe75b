/*
 * Builds POST requests for dormitory stay statistics and stay-registration details and returns
 * QwyUtil.accessIntentByPost's response map. Each request takes its school code and teacher id
 * from MyData, which saveLoginData and saveOnlyCode fill at login, so these calls belong after
 * login. Filter arguments pass through QwyUtil.objectToString, and each method logs the url and
 * the parameters before sending.
 */
package net.syreno.dataManager;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.syreno.common.MyData;
import net.syreno.util.QwyUtil;

//统计留寝学生
public class LsXsDataManager {
    private static final String TAG = "LsXsDataManager";


    /**
     * Sends only the school code, the teacher id and the two paging values, as Integer objects, to
     * the same statistics endpoint that getLSTJ uses.
     */
    public static Map<String, Object> getLSTJ1(String date, String divisionId, String yesrId, String classId, String buildingId, String buildingFloorId, String type, String tjType, Integer pageSize, Integer currentPage) {
        String url = MyData.U_GET_LSTJ();
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("schoolcode", MyData.SCHOOL_CODE);
        values.put("teacherId", MyData.stuTeaId);
        values.put("pageSize", pageSize);
        values.put("currentPage", currentPage);
        Log.i(TAG, "获取领导端获取统计的留寝数据:url=" + url + ",values" + values);
        return QwyUtil.accessIntentByPost(url, values);
    }

    /**
     * 获取统计数据
     *
     * @param date
     * @param divisionId
     * @param yesrId
     * @param classId
     * @param buildingId
     * @param buildingFloorId
     * @param type
     * @param tjType     统计类型
     */
    public static Map<String, Object> getLSTJ(String date, String divisionId, String yesrId, String classId, String buildingId, String buildingFloorId, String type, String tjType, Integer pageSize, Integer currentPage) {
        String url = MyData.U_GET_LSTJ();
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("schoolcode", MyData.SCHOOL_CODE);
        values.put("teacherId", MyData.stuTeaId);
        // The one date argument fills date, startDate and endDate, so the start and end sent are
        // always equal.
        values.put("date", QwyUtil.objectToString(date));
        values.put("startDate", QwyUtil.objectToString(date));
        values.put("endDate", QwyUtil.objectToString(date));
        values.put("divisionId", QwyUtil.objectToString(divisionId));
        values.put("yesrId", QwyUtil.objectToString(yesrId));
        values.put("classId", QwyUtil.objectToString(classId));
        values.put("buildingId", QwyUtil.objectToString(buildingId));
        values.put("buildingFloorId", QwyUtil.objectToString(buildingFloorId));
        values.put("type", QwyUtil.objectToString(type));
        values.put("tjType", QwyUtil.objectToString(tjType));

        // Paging values go in as Integer objects here, while getLSDetails converts them with
        // objectToString first.
        values.put("pageSize", pageSize);
        values.put("currentPage", currentPage);
        Log.i(TAG, "获取领导端获取统计的留寝数据:url=" + url + ",values" + values);
        return QwyUtil.accessIntentByPost(url, values);
    }

    /**
     * 获取留寝登记详情
     *
     * @param startDate
     * @param endDate
     * @param divisionId
     * @param yesrId
     * @param classId
     * @param buildingId
     * @param buildingFloorId
     * @param roomId
     * @param status
     */
    public static Map<String, Object> getLSDetails(String startDate, String endDate, String divisionId, String yesrId, String classId,
                                                   String buildingId, String buildingFloorId, String roomId, String status, Integer currentPage, Integer pageSize) {
        // The paging arguments come in the order currentPage then pageSize, the reverse of
        // getLSTJ, so callers must not swap them by position.
        String url = MyData.U_GET_LSDetails();
        Map<String, Object> values = new HashMap<String, Object>();

        values.put("startDate", QwyUtil.objectToString(startDate));
        values.put("endDate", QwyUtil.objectToString(endDate));
        values.put("schoolcode", MyData.SCHOOL_CODE);
        values.put("teacherId", MyData.stuTeaId);

        values.put("divisionId", QwyUtil.objectToString(divisionId));
        // The year id is sent under the key gradeId here, while getLSTJ sends the same value as
        // yesrId.
        values.put("gradeId", QwyUtil.objectToString(yesrId));
        values.put("classId", QwyUtil.objectToString(classId));
        values.put("buildingId", QwyUtil.objectToString(buildingId));
        values.put("buildingFloorId", QwyUtil.objectToString(buildingFloorId));
        values.put("roomId", QwyUtil.objectToString(roomId));
        values.put("status", QwyUtil.objectToString(status));
        values.put("pageSize", QwyUtil.objectToString(pageSize));
        values.put("currentPage", QwyUtil.objectToString(currentPage));
        Log.i(TAG, "获取领导端获取就寝详情数据:url=" + url + ",values" + values);
        return QwyUtil.accessIntentByPost(url, values);

    }
}
