/*
 * Requests the divisions, grades and classes changed since a given time for this school and
 * teacher, then merges the reply into the local database. The save step reads three JSON lists
 * from the reply map, under dataList, dataListYesr and dataListStudentclass, and handles them in
 * that order with the same rule. A status other than "0" deletes the matching row; otherwise the
 * row is added, or replaced by a delete and then a save. The database stays open across all three
 * sections and is closed in finally.
 */
package net.syreno.dataManager;

import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syreno.common.MyData;
import net.syreno.orm.SchoolCode;
import net.syreno.orm.Studentclass;
import net.syreno.orm.Yesr;
import net.syreno.sqlite.SQLiteDao;
import net.syreno.util.MyLog;
import net.syreno.util.QwyUtil;

/**
 * 学部、年级、班级
 * 
 */
public class DivisionGradeClassManager {

    private static final String TAG = "DivisionGradeClassManager";

    /**
     * 获取
     * 
     * @param updateTime
     */
    public static Map<String, Object> updateDivisionGradeClassList(String updateTime) {
	String url = MyData.U_updateDivisionGradeClassList();
	Map<String, Object> values = new HashMap<String, Object>();
	values.put("updateTime", updateTime);
	values.put("schoolcode", MyData.SCHOOL_CODE);
	// Unlike the contact request, this request also sends the current teacher id from MyData.
	values.put("teacherId", MyData.stuTeaId);
	Log.i(TAG,"获取领导端学部、年级、班级更新到app:url="+url+",values"+ values);
	return QwyUtil.accessIntentByPost(url, values);
    }

    /**
     * 保存对应的数据到本地
     * 
     * @param sqLiteDao
     * @param values
     */
    @SuppressWarnings("unchecked")
    public static boolean saveDivisionGradeClassList(SQLiteDao sqLiteDao, Map<String, Object> values) {
	try {
	    sqLiteDao.openDataBase();
	    // 1-解析数据-学部
	    String dataListStr = values.get("dataList") + "";//SchoolCode
	    if (!QwyUtil.isNullAndEmpty(dataListStr)) {
		List<SchoolCode> dataList = QwyUtil.createGson().fromJson(dataListStr, new TypeToken<List<SchoolCode>>() {
		}.getType());
		// 2-保存数据到本地-学部
		for (SchoolCode schoolCode : dataList) {
		    Map<String, Object> map = new HashMap<>();
		    // Divisions are matched by id alone.
		    map.put("id", schoolCode.getId());
		    // 操作删除，只保存status=0的
		    boolean isSuccess;
		    if (!"0".equals(schoolCode.getStatus())) {
			isSuccess = sqLiteDao.delete(new SchoolCode(), map);
		    } else {
			// 判断是否存在，不存在添加，存在则更新
			List<SchoolCode> divisions = (List<SchoolCode>) sqLiteDao.findlist(new SchoolCode(), 1, 10, map);
			// Only whether any rows come back matters here, so the page size of 10 does not limit
			// the check.
			if (QwyUtil.isNullAndEmpty(divisions)) {
			    // 没有数据，直接保存
			    sqLiteDao.save(schoolCode);
			} else {
			    // 有数据，也要更新最新数据
			    isSuccess = sqLiteDao.delete(new SchoolCode(), map);
			    // If the delete reports failure, the newer division is not saved.
			    if (isSuccess) {
				sqLiteDao.save(schoolCode);
			    }
			}
		    }
		}
	    }
	    // 1-解析数据-年级
	    String dataListYesrStr = values.get("dataListYesr") + "";
	    if (!QwyUtil.isNullAndEmpty(dataListYesrStr)) {
		Log.i(TAG,"dataListYesrStr==="+dataListYesrStr);
		List<Yesr> dataListYesr = QwyUtil.createGson().fromJson(dataListYesrStr, new TypeToken<List<Yesr>>() {
		}.getType());
		Log.i(TAG,"dataListYesr==="+dataListYesr);
		// 2-保存数据到本地-年级
		for (Yesr yesr : dataListYesr) {
		    Map<String, Object> map = new HashMap<>();
		    // Grades, like the classes below, are matched by both id and school code.
		    map.put("id", yesr.getId());
		    map.put("schoolcode", yesr.getSchoolcode());
		    // 操作删除，只保存status=0的
		    boolean isSuccess;
		    if (!"0".equals(yesr.getStatus())) {
			isSuccess = sqLiteDao.delete(new Yesr(), map);
		    } else {
			// 判断是否存在，不存在添加，存在则更新
			List<Yesr> yesrs = (List<Yesr>) sqLiteDao.findlist(new Yesr(), 1, 10, map);
			if (QwyUtil.isNullAndEmpty(yesrs)) {
			    // 没有数据，直接保存
			    sqLiteDao.save(yesr);
			} else {
			    // 有数据，也要更新最新数据
			    isSuccess = sqLiteDao.delete(new Yesr(), map);
			    if (isSuccess) {
				sqLiteDao.save(yesr);
			    }
			}
		    }
		}
	    }
	    // 1-解析数据-班级
	    String dataListStudentclassStr = values.get("dataListStudentclass") + "";//Studentclass
	    if (!QwyUtil.isNullAndEmpty(dataListStudentclassStr)) {
		List<Studentclass> dataListStudentclass = QwyUtil.createGson().fromJson(dataListStudentclassStr, new TypeToken<List<Studentclass>>() {
		}.getType());
		// 2-保存数据到本地-班级
		for (Studentclass studentclass : dataListStudentclass) {
		    Map<String, Object> map = new HashMap<>();
		    map.put("id", studentclass.getId());
		    map.put("schoolcode", studentclass.getSchoolcode());
		    // 操作删除，只保存status=0的
		    boolean isSuccess;
		    if (!"0".equals(studentclass.getStatus())) {
			isSuccess = sqLiteDao.delete(new Studentclass(), map);
		    } else {
			// 判断是否存在，不存在添加，存在则更新
			List<Studentclass> studentclasses = (List<Studentclass>) sqLiteDao.findlist(new Studentclass(), 1, 10, map);
			if (QwyUtil.isNullAndEmpty(studentclasses)) {
			    // 没有数据，直接保存
			    sqLiteDao.save(studentclass);
			} else {
			    // 有数据，也要更新最新数据
			    isSuccess = sqLiteDao.delete(new Studentclass(), map);
			    if (isSuccess) {
				sqLiteDao.save(studentclass);
			    }
			}
		    }
		}
	    }
	    // Returns true only after all three sections finish. An exception in one of them, for
	    // example while parsing, skips the sections after it, leaves rows already written in
	    // place, and returns false.
	    return true;
	} catch (Exception e) {
	    e.getLocalizedMessage();
	    Log.e(TAG, e.getMessage(), e);
	    MyLog.e(TAG, e.getMessage(), e);
	    Log.e(TAG, "saveDivisionGradeClassList----出错", e);
	} finally {
	    sqLiteDao.closeDataBase();
	}
	return false;
    }

}
