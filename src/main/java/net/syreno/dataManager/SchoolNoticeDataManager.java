/*
 * Builds the POST requests for school notices: fetching a page of notices, publishing a new notice
 * with attachments, and reading the school's system configuration. Each public method picks its
 * URL from MyData and hands a parameter map to QwyUtil, which returns the result map to the
 * caller. Publishing uses the multipart variant so that files travel in the same request as the
 * fields.
 */
package net.syreno.dataManager;

import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;
import net.syreno.common.MyData;
import net.syreno.util.QwyUtil;

public class SchoolNoticeDataManager {

	private static final String TAG = "SchoolNoticeDataManager";

	/**
	 * Delegates to getXXTZJL with the notice URL; every other argument passes through unchanged.
	 */
	public static Map<String, Object> getDefaultXXTZJL(int currentPage,
			int pageSize, String fx, String insertTime, String schoolCode, String type) {
		String url = MyData.U_GET_SCHOOL_NOTICE();
		return getXXTZJL(url, currentPage, pageSize, fx, insertTime,
				schoolCode, type);
	}

	private static Map<String, Object> getXXTZJL(String url, int currentPage,
			int pageSize, String fx, String insertTime, String schoolCode, String type) {
		Log.i(TAG, "pageSize=" + pageSize + ",fx=" + fx + ",insertTime="
				+ insertTime + ",schoolCode=" + schoolCode);

		// fx and insertTime are sent only when QwyUtil.isNullAndEmpty returns false for them,
		// while currentPage, pageSize, schoolCode and type are always put, even when null.
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("currentPage", currentPage);
		values.put("pageSize", pageSize);
		values.put("schoolCode", schoolCode);

		if (!QwyUtil.isNullAndEmpty(fx)) {
			values.put("fx", fx);
		}
		if (!QwyUtil.isNullAndEmpty(insertTime)) {
			values.put("insertTime", insertTime);
		}
		values.put("type", type);

		return QwyUtil.accessIntentByPost(url, values);
	}

	/**
	 * 发布新的通知
	 */
	public static Map<String, Object> addXXTZ(String schoolCode, String type,
			String sendTarget, String title, String details, String status,
			String outId, String ifSendSms, String imagesId, List<File> fileList,
			Map<String, String> teaSelectedClass,
			Map<String, String> jzSelectedClass,
			Map<String, String> stuSelectedClass,
			Map<String, String> teaSelectedGrade,
			Map<String, String> jzSelectedGrade,
			Map<String, String> stuSelectedGrade,
			Map<String, String> teaSelectedDivision,
			Map<String, String> jzSelectedDivision,
			Map<String, String> stuSelectedDivision) {

		String url = MyData.U_PUBLISH_SCHOOL_NOTICE();

		Map<String, Object> values = new HashMap<String, Object>();
		values.put("schoolcodeId", schoolCode);
		values.put("type", "0");
		values.put("title", title);
		values.put("details", details);
		values.put("status", status);
		values.put("outId", outId);
		values.put("ifSendSms", ifSendSms);

		// Each target-selection map is serialized with json-lib's JSONObject.fromObject, so the
		// server receives nine JSON objects covering teacher, jz and student recipients at class,
		// grade and division level.
		values.put("teaSelectedClass", JSONObject.fromObject(teaSelectedClass));
		values.put("jzSelectedClass", JSONObject.fromObject(jzSelectedClass));
		values.put("stuSelectedClass", JSONObject.fromObject(stuSelectedClass));
		values.put("teaSelectedGrade", JSONObject.fromObject(teaSelectedGrade));
		values.put("jzSelectedGrade", JSONObject.fromObject(jzSelectedGrade));
		values.put("stuSelectedGrade", JSONObject.fromObject(stuSelectedGrade));

		values.put("teaSelectedDivision", JSONObject.fromObject(teaSelectedDivision));
		values.put("jzSelectedDivision", JSONObject.fromObject(jzSelectedDivision));
		values.put("stuSelectedDivision",
				JSONObject.fromObject(stuSelectedDivision));

		values.put("sendTarget", sendTarget);
		// imagesId is optional and is skipped when null or empty.
		if (!QwyUtil.isNullAndEmpty(imagesId)) {
			values.put("imagesId", imagesId);
		}

		// The files in fileList are sent with these fields in one multipart request.
		return QwyUtil.accessIntentByMultipartPost(url, values, fileList);

	}

	/**
	 * The public overload supplies the URL; this one only posts the school code.
	 */
	private static Map<String, Object> getSystemconfig(String url, String schoolCode) {

		Map<String, Object> values = new HashMap<String, Object>();
		values.put("schoolCode", schoolCode);

		return QwyUtil.accessIntentByPost(url, values);
	}

	/**
	 * 获取学校系统配置
	 */
	public static Map<String, Object> getSystemconfig(String schoolCode) {
		String url = MyData.U_GET_Systemconfig();
		return getSystemconfig(url, schoolCode);
	}

}
