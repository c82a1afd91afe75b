/*
 * Sends sleep-check requests for the leader view and syncs dormitory data into the local database.
 * Each request method fills a map of POST parameters and returns the map that
 * QwyUtil.accessIntentByPost gives back. The school code and teacher id come from the shared
 * MyData fields. commitJqCgNote does not read them. saveHostelInfo takes a map holding JSON lists
 * of buildings, floors and rooms and writes them through SQLiteDao, between one openDataBase call
 * and one closeDataBase call.
 */
package net.syreno.dataManager;

import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syreno.common.MyData;
import net.syreno.orm.Hostel;
import net.syreno.orm.HostelFloor;
import net.syreno.orm.HostelRoom;
import net.syreno.sqlite.SQLiteDao;
import net.syreno.util.MyLog;
import net.syreno.util.QwyUtil;

/**
 * 就寝巡视
 * 
 */
public class JqXsDataManager {

	/**
	 * Log tag used by every Log call in this class.
	 */
	private static final String TAG = "JqXsDataManager";

	/**
	 * 领导端获取就寝统计的就寝数
	 * 
	 * @param data         时间，同时作为开始时间和结束时间
	 * @param divisionId   部系别
	 * @param yesrId       年级
	 * @param classId      班级
	 * @param buildingId   楼栋
	 * @param buildingFloorId     楼层
	 * @param type         (D多系部、J多年级、I多班级、B多楼栋、O多楼层、R多寝室、*单个寝室)此参数必填
	 * @param tjType       (0按系部、1按年级、2按班级、3按寝室)此参数必填
	 * @return 服务器返回的就寝统计数据
	 */
	public static Map<String, Object> getJQTJ(String data, String divisionId,
			String yesrId, String classId, String buildingId,
			String buildingFloorId, String type, String tjType) {
		String url = MyData.U_GET_JQTJ();
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("schoolcode", MyData.SCHOOL_CODE);// 学校编号
		values.put("teacherId", MyData.stuTeaId);// 老师id
		// The one date fills both startDate and endDate, so the statistics cover a single day.
		values.put("startDate", QwyUtil.objectToString(data));// 开始时间:yyyy-MM-dd
		values.put("endDate", QwyUtil.objectToString(data));// 结束时间:yyyy-MM-dd
		values.put("divisionId", QwyUtil.objectToString(divisionId));//部系别
		values.put("gradeId", QwyUtil.objectToString(yesrId));//年级
		values.put("classId", QwyUtil.objectToString(classId));//班级
		values.put("buildingId", QwyUtil.objectToString(buildingId));//楼栋
		values.put("buildingFloorId", QwyUtil.objectToString(buildingFloorId));//楼层
		// type chooses how many units are compared, and tjType chooses the grouping level of the
		// counts.
		values.put("type", QwyUtil.objectToString(type));//(D多系部、J多年级、I多班级、B多楼栋、O多楼层、R多寝室、*单个寝室)此参数必填
		values.put("tjType", QwyUtil.objectToString(tjType));//(0按系部、1按年级、2按班级、3按寝室)此参数必填
		Log.i(TAG, "获取领导端获取统计的就寝数据:url=" + url + ",values" + values);
		return QwyUtil.accessIntentByPost(url, values);
	}
	
	/**
	 * 领导端获取就寝详情数据
	 * 
	 * @return 服务器返回的就寝详情数据
	 */
	public static Map<String, Object> getJQDetails(String startDate,String endDate,
			String divisionId, String yesrId, String classId,
			String buildingId, String buildingFloorId,String roomId,String status,String type, Integer currentPage,Integer  pageSize) {
		String url = MyData.U_GET_JQDetails();
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("startDate", QwyUtil.objectToString(startDate));// 开始时间:yyyy-MM-dd
		values.put("endDate", QwyUtil.objectToString(endDate));// 结束时间:yyyy-MM-dd
		values.put("schoolcode", MyData.SCHOOL_CODE);// 学校编号
		values.put("teacherId", MyData.stuTeaId);// 老师id
		values.put("divisionId", QwyUtil.objectToString(divisionId));//部系别
		values.put("gradeId", QwyUtil.objectToString(yesrId));//年级
		values.put("classId", QwyUtil.objectToString(classId));//班级
		values.put("buildingId", QwyUtil.objectToString(buildingId));//楼栋
		values.put("buildingFloorId", QwyUtil.objectToString(buildingFloorId));//楼层
		values.put("roomId", QwyUtil.objectToString(roomId));//寝室号
		values.put("status", QwyUtil.objectToString(status));//0代表未就寝、1代表就寝
		values.put("type", QwyUtil.objectToString(type));//(D多系部、J多年级、I多班级、B多楼栋、O多楼层、R多寝室、*单个寝室)此参数必填
		// pageSize and currentPage arrive as Integer and are sent as strings through
		// objectToString, like the other filter values.
		values.put("pageSize", QwyUtil.objectToString(pageSize));//条数
		values.put("currentPage", QwyUtil.objectToString(currentPage));//页码
		Log.i(TAG, "获取领导端获取就寝详情数据:url=" + url + ",values" + values);
		return QwyUtil.accessIntentByPost(url, values);
	}
	
	/**
	 * 领导端获取宿舍楼、楼层、宿舍信息更新到app
	 * 
	 * @param updateTime
	 *            宿舍楼、楼层、宿舍更新时间
	 * @return
	 */
	public static Map<String, Object> updateHostelInfo(String updateTime) {
		String url = MyData.U_GET_HostelInfo();
		Map<String, Object> values = new HashMap<String, Object>();
		// updateTime is put in as given, without objectToString, unlike the filters in getJQTJ and
		// getJQDetails.
		values.put("updateTime", updateTime);// 宿舍楼、楼层、宿舍更新时间
		values.put("schoolcode", MyData.SCHOOL_CODE);// 学校编号
		values.put("teacherId", MyData.stuTeaId);// 老师id
		Log.i(TAG, "领导端获取宿舍楼、楼层、宿舍信息更新到app:url=" + url + ",values" + values);
		return QwyUtil.accessIntentByPost(url, values);
	}
	
	/**
	 * 领导端提交就寝查岗备注
	 * 
	 * @param   id 记录ID
	 * @param   note 备注
	 * @param   flag true标记，false取消标记
	 * @param   lsOrJq 0就寝、1流水
	 * @return
	 */
	public static Map<String, Object> commitJqCgNote(String id, String  note, String flag, String lsOrJq) {
		// The four arguments are placed in the map unchanged, and no school code or teacher id is
		// added.
		String url = MyData.U_COMMIT_JQCGNote();
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("id", id);// 记录ID
		values.put("note", note);//备注
		values.put("flag", flag);//flag true标记，false取消标记
		values.put("lsOrJq", lsOrJq);//0就寝、1流水
		Log.i(TAG, "领导端提交就寝查岗备注:url=" + url + ",values" + values);
		return QwyUtil.accessIntentByPost(url, values);
	}
	
	/***
	 * 宿舍楼、楼层、宿舍存入app
	 * 
	 * @param sqLiteDao        数据库dao
	 * @param values         回调的信息中提取到的信息
	 * @return
	 */
	public static boolean saveHostelInfo(SQLiteDao sqLiteDao,
			Map<String, Object> values) {
		try {
			// The database is opened before any dao call; the finally block closes it on both the
			// success path and the failure path.
			sqLiteDao.openDataBase();// 打开数据库
			// 宿舍楼
			String hostelListStr = values.get("hostelList")+"";
			if (!QwyUtil.isNullAndEmpty(hostelListStr)) {
				// A TypeToken carries the generic List<Hostel> type, which a plain class literal
				// cannot express because of type erasure.
				List<Hostel> hostelList = QwyUtil.createGson().fromJson(hostelListStr, new TypeToken<List<Hostel>>() {
				}.getType());
				for ( Hostel hostel : hostelList) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id",  hostel.getId());
					map.put("schoolcode",  hostel.getSchoolcode());
					// 状态不为0的记录从本地删除
					if (!"0".equals(hostel.getStatus())) {
						sqLiteDao.delete(new Hostel(), map);
						continue;
					}
					// This lookup, first page of 10 rows filtered by id and school code, only
					// serves to test whether the row already exists.
					List<Hostel> records = (List<Hostel>) sqLiteDao.findlist(new Hostel(), 1, 10, map);
					if (QwyUtil.isNullAndEmpty(records)) {
						 sqLiteDao.save(hostel);
					} else {
						// An existing row is replaced by a delete followed by a save. If the
						// delete returns false, the new data is not saved and the old row stays.
						if (sqLiteDao.delete(new Hostel(), map)) {
							 sqLiteDao.save(hostel);
						} 
					}
				}
			}
			
			// 宿舍楼层
			String hostelFloorListStr = values.get("hostelFloorList")+"";
			// Floors follow the same delete, insert or replace rules as buildings, keyed on id and
			// school code.
			if (!QwyUtil.isNullAndEmpty(hostelFloorListStr)) {
				List<HostelFloor> hostelFloorList = QwyUtil.createGson().fromJson(hostelFloorListStr, new TypeToken<List<HostelFloor>>() {
				}.getType());
				for ( HostelFloor hostelFloor : hostelFloorList) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id",  hostelFloor.getId());
					map.put("schoolcode",  hostelFloor.getSchoolcode());
					if (!"0".equals(hostelFloor.getStatus())) {
						sqLiteDao.delete(new HostelFloor(), map);
						continue;
					}
					List<HostelFloor> records = (List<HostelFloor>) sqLiteDao.findlist(new HostelFloor(), 1, 10, map);
					if (QwyUtil.isNullAndEmpty(records)) {
						 sqLiteDao.save(hostelFloor);
					} else {
						if (sqLiteDao.delete(new HostelFloor(), map)) {
							 sqLiteDao.save(hostelFloor);
						} 
					}
				}
			}
			
			// 宿舍
			String hostelRoomListStr = values.get("hostelRoomList")+"";
			// Rooms follow the same rules again, and they are handled after buildings and floors
			// within the same open database session.
			if (!QwyUtil.isNullAndEmpty(hostelRoomListStr)) {
				List<HostelRoom> hostelRoomList = QwyUtil.createGson().fromJson(hostelRoomListStr, new TypeToken<List<HostelRoom>>() {
				}.getType());
				for ( HostelRoom hostelRoom : hostelRoomList) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id",  hostelRoom.getId());
					map.put("schoolcode",  hostelRoom.getSchoolcode());
					if (!"0".equals(hostelRoom.getStatus())) {
						sqLiteDao.delete(new HostelRoom(), map);
						continue;
					}
					List<HostelRoom> records = (List<HostelRoom>) sqLiteDao.findlist(new HostelRoom(), 1, 10, map);
					if (QwyUtil.isNullAndEmpty(records)) {
						 sqLiteDao.save(hostelRoom);
					} else {
						if (sqLiteDao.delete(new HostelRoom(), map)) {
							 sqLiteDao.save(hostelRoom);
						} 
					}
				}
			}
			// True is reached only when all three lists have been processed without an exception.
			return true;
		} catch (Exception e) {
			// Any exception, such as malformed JSON, ends the whole sync and returns false. This
			// method does no rollback itself, so rows written before the failure remain.
			e.getLocalizedMessage();
			Log.e(TAG, e.getMessage(), e);
			MyLog.e(TAG, e.getMessage(), e);
			Log.e(TAG, "saveHostelInfo----出错", e);
			return false;
		} finally {
			// Closing here runs after both return statements, so each call that opened the
			// database also closes it.
			sqLiteDao.closeDataBase();// 关闭数据库
		}
	}

}
