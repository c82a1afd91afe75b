/*
 * Fetches teacher contact lists by subject. The two public methods differ only in the MyData URL
 * they use; both post the same teaId and schoolcode pair through getSubjectBJTXL and return
 * QwyUtil's result map.
 */
package net.syreno.dataManager;

import java.util.HashMap;
import java.util.Map;

import net.syreno.common.MyData;
import net.syreno.util.QwyUtil;

public class TeachersubjectDataManager {

	/** 获取默认科目教师通讯录 */
	public static Map<String, Object> SubjectDefaultBJTXL(String teaId,
			String schoolcode) {
		String url = MyData.U_GET_SUBJECT_CONTACT();
		return getSubjectBJTXL(url, teaId, schoolcode);
	}

	/**
	 * 获取全部科目教师通讯录
	 */
	public static Map<String, Object> ALLSubjectDefaultBJTXL(String teaId,
			String schoolcode) {
		String url = MyData.U_GET_ALL_SUBJECT_CONTACT();
		return getSubjectBJTXL(url, teaId, schoolcode);
	}

	/** 向服务器请求获取班级通讯录信息的数据 */
	private static Map<String, Object> getSubjectBJTXL(String url,
			String theTeaId, String schoolcode) {

		// Both values are put as given, null included.
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("teaId", theTeaId);
		values.put("schoolcode", schoolcode);

		return QwyUtil.accessIntentByPost(url, values);

	}

}
