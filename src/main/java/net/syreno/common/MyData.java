/*
 * Process-wide static store shared across the app: server base addresses, the logged-in teacher's
 * session and class data, update-dialog fields, the school module table and builders for every
 * request URL. Core-server URLs are fixed at class load from the config resource bundle.
 * School-server URLs are rebuilt from HTTP on each call, so they are valid only after login has
 * set HTTP, and until then they concatenate as "null/SchoolUserOnline/...". clearData resets the
 * session fields and the persisted login preferences on logout.
 */
package net.syreno.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import net.syreno.leader.R;
import net.syreno.orm.Teachersubject;

/**
 * 全局数据：服务器地址、登录信息、学校管理模块
 */
public class MyData {
	/** Handler消息类型的key */
	public static String MSG_TYPE = "msgType";

	/** 核心服务器地址，读取config.properties的coreServer */
	public static final String CODE_HTTP = ResourceBundle.getBundle("config").getString("coreServer");
	/** 核心服务器图片等资源的前缀 */
	public static final String CORE_SERVICE_PROJECT = CODE_HTTP;
	/** 学校项目资源的前缀 */
	public static final String SCHOOL_USER_ONLINE_PROJECT = CODE_HTTP + "/SchoolUserOnline";
	/** 版本更新文件LeaderApplicationUpdate.xml所在地址 */
	public static final String AppUpdate = CODE_HTTP;

	/** 学校服务器地址（登录时选择的账号的url） */
	public static String HTTP;
	/** 学校代码 */
	public static String SCHOOL_CODE;
	/** 登录凭证 */
	public static String AUTHORIZATION;
	/** 账号id */
	public static String userId;
	/** 老师id */
	public static String stuTeaId;
	/**
	 * USER_NAME, PASSWORD, wx_openId and LAST_TIME are not touched by clearData, so they survive a
	 * logout in this process.
	 */
	public static String USER_NAME;
	public static String PASSWORD;
	public static String wx_openId;
	public static String LAST_TIME;

	/**
	 * Filled per login; clearData nulls all of these together with teacherType and subject_list.
	 */
	public static String teacher_YearId;
	public static String teacher_ClassId;
	public static String teacher_DivisionId;
	public static String teacher_GradeName;
	public static String teacher_ClassName;
	/** 0普通老师，2年级组长，3校长 */
	public static String teacherType;
	public static List<Teachersubject> subject_list;

	/**
	 * The three collections are final in practice: clearData empties them in place instead of
	 * reassigning, so references held elsewhere see the empty state.
	 */
	public static Map<String, String> displayConfigMap = new HashMap<String, String>();
	public static List<Map<String, Object>> ACCOUNT_LIST_MAP = new ArrayList<Map<String, Object>>();
	public static Map<String, Fragment> fragmentMap = new HashMap<String, Fragment>();
	/** 班级公告图片地址 */
	public static String bjggImg;
	/** 两次刷新的最小间隔（毫秒） */
	public static long urlTime = 3000;

	/** 版本更新信息 */
	public static String forcedUpdatingStr;
	/**
	 * versionNameStr is the version text shown by UpdateApk.checkUpdate in both of its dialog
	 * variants.
	 */
	public static String versionNameStr;
	public static String versionNameStr1;
	public static String descriptionStr;
	public static String sizeStr;
	public static boolean hasNewVersion;

	/** 学校管理模块名称 */
	public static String[] MODULE_SCHOOL = { "学校通知", "学生考勤", "学生就寝", "请假学生", "留言", "教工考勤", "学校微博",
			"学校微信", "学校网站", "校园新闻", "上课考勤", "留宿考勤", "午休考勤", "德育管理" };
	/** 模块图片 */
	public static int[] MODULE_SCHOOL_RESOURCE_ID = { R.drawable.icon_school_xxtz, R.drawable.icon_school_xskq,
			R.drawable.icon_school_xsjq, R.drawable.icon_school_qjxs, R.drawable.icon_school_ly,
			R.drawable.icon_school_jgkq, R.drawable.icon_school_xxwb, R.drawable.icon_school_xxwx,
			R.drawable.icon_school_xxwz, R.drawable.icon_school_xyxw, R.drawable.icon_school_skkq,
			R.drawable.icon_school_lsgl, R.drawable.icon_school_wxgl, R.drawable.icon_school_deyu };
	/** 模块取消时图片 */
	public static int[] MODULE_SCHOOL_RESOURCE_ID_NO = { R.drawable.icon_set_xxtz, R.drawable.icon_set_xskq,
			R.drawable.icon_set_xsjq, R.drawable.icon_set_qjxs, R.drawable.icon_set_ly, R.drawable.icon_set_jgkq,
			R.drawable.icon_set_xxwb, R.drawable.icon_set_xxwx, R.drawable.icon_set_xxwz, R.drawable.icon_set_xyxw,
			R.drawable.icon_set_skkq, R.drawable.icon_set_lsgl, R.drawable.icon_set_wxgl, R.drawable.icon_school_deyu };
	/** 跳转方式：0打开页面，1打开网址，空不跳转 */
	public static String[] MODULE_SCHOOL_GO_TYPE = { "0", "0", "0", "0", "0", "", "", "", "", "", "0", "0", "0", "0" };
	/** 跳转位置 */
	public static String[] MODULE_SCHOOL_URI = { "net.syreno.xxtz.SchoolNoticeActivity",
			"net.syreno.school.KqXsActivity", "net.syreno.school.JqXsDormitoryActivity",
			"net.syreno.school.QjxsActivity", "net.syreno.school.LiuyanActivity", "", "", "", "", "",
			"net.syreno.school.SkKqXsActivity", "net.syreno.school.LsXsFlZjmActivity",
			"net.syreno.school.WxXsDormitoryActivity", "net.syreno.school.dygl.DYGLMainActivity" };
	/** 0已经显示，1取消显示 */
	public static String[] MODULE_SCHOOL_IS_SHOW = { "0", "0", "0", "0", "0", "1", "1", "1", "1", "1", "0", "0", "0",
			"0" };

	/** 退出登录：清空登录信息，flag为true时同时忘记用户名 */
	public static void clearData(Context context, boolean flag) {
		// Clears the in-memory session first; these static fields would otherwise outlive the
		// logout for as long as the process lives.
		HTTP = null;
		SCHOOL_CODE = null;
		AUTHORIZATION = null;
		userId = null;
		stuTeaId = null;
		teacher_YearId = null;
		teacher_ClassId = null;
		teacher_DivisionId = null;
		teacher_GradeName = null;
		teacher_ClassName = null;
		teacherType = null;
		subject_list = null;
		bjggImg = null;
		displayConfigMap.clear();
		ACCOUNT_LIST_MAP.clear();
		fragmentMap.clear();
		// Removes only the three session keys from userRemember and leaves other entries. With
		// flag true user_name also goes, e.g. clearData(ctx, false) keeps the remembered user name
		// for the next login.
		SharedPreferences.Editor editor = context.getSharedPreferences("userRemember", Context.MODE_PRIVATE).edit();
		editor.remove("schoolUrl");
		editor.remove("Authorization");
		editor.remove("userid");
		if (flag) {
			editor.remove("user_name");
		}
		// commit writes synchronously, so the keys are gone before the next step runs.
		editor.commit();
		// Unlike userRemember, myDataRemember is wiped completely; mode 0 is MODE_PRIVATE.
		context.getSharedPreferences("myDataRemember", 0).edit().clear().commit();
	}

	// ---------------- 核心服务器 ----------------
	public static String U_CODE_SERVICE_LOGIN() { return CODE_HTTP + "/CODE_SERVICE_LOGIN"; }
	/**
	 * Core endpoints hang directly off CODE_HTTP and therefore work before login.
	 */
	public static String U_CODE_WX_BIND() { return CODE_HTTP + "/CODE_WX_BIND"; }
	public static String U_SEND_VALIDATE_CODE() { return CODE_HTTP + "/SEND_VALIDATE_CODE"; }
	public static String U_CHECK_CODE() { return CODE_HTTP + "/CHECK_CODE"; }
	public static String U_MODIFY_PASSWORD() { return CODE_HTTP + "/MODIFY_PASSWORD"; }

	// ---------------- 学校服务器 ----------------
	private static String school(String name) { return HTTP + "/SchoolUserOnline/" + name; }

	/**
	 * Teacher login uses its own deeper path; the other school endpoints go through school(name),
	 * e.g. with HTTP set to H, U_GET_JQTJ() returns H + "/SchoolUserOnline/GET_JQTJ".
	 */
	public static String U_SCHOOL_LOGIN() { return HTTP + "/SchoolUserOnline/schoolUserOnline/teacherLogin"; }
	/**
	 * Each method below rebuilds its string on every call, so a new HTTP after switching account
	 * takes effect at once.
	 */
	public static String U_ChangeUserPass() { return school("ChangeUserPass"); }
	public static String U_GET_DisplayConfig() { return school("GET_DisplayConfig"); }
	public static String U_GET_ALL_SUBJECT_CONTACT() { return school("GET_ALL_SUBJECT_CONTACT"); }
	public static String U_GET_SUBJECT_CONTACT() { return school("GET_SUBJECT_CONTACT"); }
	public static String U_GET_LEADER_CONTACTS() { return school("GET_LEADER_CONTACTS"); }
	public static String U_updateDivisionGradeClassList() { return school("updateDivisionGradeClassList"); }
	public static String U_GET_HostelInfo() { return school("GET_HostelInfo"); }
	public static String U_GET_JQTJ() { return school("GET_JQTJ"); }
	public static String U_GET_JQDetails() { return school("GET_JQDetails"); }
	public static String U_COMMIT_JQCGNote() { return school("COMMIT_JQCGNote"); }
	public static String U_getWxCount() { return school("getWxCount"); }
	public static String U_getWxDetail() { return school("getWxDetail"); }
	public static String U_GET_KQTJ() { return school("GET_KQTJ"); }
	public static String U_GET_KQDetails() { return school("GET_KQDetails"); }
	public static String U_GET_RoomKqTimeGROUPByType() { return school("GET_RoomKqTimeGROUPByType"); }
	public static String U_GET_LSTJ() { return school("GET_LSTJ"); }
	public static String U_GET_LSDetails() { return school("GET_LSDetails"); }
	public static String U_GET_NEWEST_QJ_COUNT() { return school("GET_NEWEST_QJ_COUNT"); }
	public static String U_QJXS_GAIN() { return school("QJXS_GAIN"); }
	public static String U_QJXS_SEARCH() { return school("QJXS_SEARCH"); }
	public static String U_QJXS_SHQJ() { return school("QJXS_SHQJ"); }
	public static String U_QJXS_GET_QJ_COUNT() { return school("QJXS_GET_QJ_COUNT"); }
	public static String U_QJXS_CXQJ() { return school("QJXS_CXQJ"); }
	public static String U_GET_SCHOOL_NOTICE() { return school("GET_SCHOOL_NOTICE"); }
	public static String U_PUBLISH_SCHOOL_NOTICE() { return school("PUBLISH_SCHOOL_NOTICE"); }
	public static String U_GET_Systemconfig() { return school("GET_Systemconfig"); }
	public static String U_MessageBack() { return school("MessageBack"); }
	public static String U_GET_STUINFO() { return school("GET_STUINFO"); }
	public static String U_UPLOAD_IMGANDVOICE() { return school("UPLOAD_IMGANDVOICE"); }
}
