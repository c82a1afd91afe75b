/*
 * Turns a school login response into app-wide session state. The response entity becomes a
 * Teacher, which is stored in the local SQLite database and, in the main process only, used to
 * open the RongManage connection. Its authorization string and ids go into MyData and
 * SharedPreferences. Two class queries then fill the year, class, division and type fields in
 * MyData, and the display-configuration request reads those fields, so saveLoginData must keep its
 * steps in this order. removeLoginData clears the credential part again, and the two static fields
 * hold the connection manager and the key it was built for.
 */
package net.syreno.dataManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syreno.App;
import net.syreno.common.MyData;
import net.syreno.orm.Teacher;
import net.syreno.orm.Teachersubject;
import net.syreno.rong.util.RongManage;
import net.syreno.service.MQTTMessagePushService;
import net.syreno.sqlite.IndexSQLiteServer;
import net.syreno.util.QwyUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginDataManager {
    private static final String TAG = "LoginDataManager";

    /**
     * 融云连接管理类
     */
    public static RongManage rong = null;

    /**
     * 当前融云连接所用的用户名与id
     */
    private static String rongKey = null;


    /**
     * Posts userid and password to the given url only when both are non-empty. The returned map
     * holds the two request fields plus every entry QwyUtil.accessIntentByPost returns, and a
     * returned entry overwrites a request field with the same name. Empty input makes no network
     * call and yields end=error with a message, so callers can test the end key in both cases.
     */
    public static Map<String, Object> goLoginSchool(String userid, String password, String url) {
        Map<String, Object> values = new HashMap<String, Object>();
        if (!QwyUtil.isNullAndEmpty(userid) && !QwyUtil.isNullAndEmpty(password)) {
            values.put("userid", userid);
            values.put("password", password);
            values.putAll(QwyUtil.accessIntentByPost(url, values));
        } else {
            values.put("end", "error");
            values.put("message", "用户名或密码不能为空");
        }
        return values;
    }

    /**
     * Runs only when the map's enty value exists and is not the literal text null. Any exception
     * along the way is logged and swallowed, so a failure part-way leaves the earlier MyData
     * fields and the database row already updated.
     */
    public void saveLoginData(Context context, Map<String, Object> map, IndexSQLiteServer indexsercer, String currentPackageName, SharedPreferences sp) {
        try {
            Log.i("runnableSchoolLogin", "msg1" + MyData.MSG_TYPE);
            Object obj = map.get("enty");
            Log.i("runnableSchoolLogin", "msg2" + MyData.MSG_TYPE);
            if (obj != null && !obj.toString().equalsIgnoreCase("null")) {
                Log.i(TAG, "Teacher对象：" + obj.toString());
                Log.i("runnableSchoolLogin", "msg3" + MyData.MSG_TYPE);
                JSONObject json = new JSONObject(obj.toString());
                Log.i("runnableSchoolLogin", "msg4" + MyData.MSG_TYPE);
                // When parsing fails, fillTeacher yields null and the next line's call throws into
                // the catch below, so no later step runs.
                Teacher teacher = fillTeacher(json);
                MyData.USER_NAME = teacher.getPhone();
                Log.i("runnableSchoolLogin", "msg5" + MyData.MSG_TYPE);

                Log.i("runnableSchoolLogin", "msg6" + MyData.MSG_TYPE);
                saveTeacherToLocal(indexsercer, teacher);
                Log.i("runnableSchoolLogin", "msg7" + MyData.MSG_TYPE);
                // SCHOOL_CODE must be set here, before the class queries and getDisplayConfigMap
                // at the end read it.
                MyData.SCHOOL_CODE = teacher.getSchoolcode();//全局变量学校码初始化
                Log.i("runnableSchoolLogin", "msg8" + MyData.MSG_TYPE);

                // Only the process whose name equals the given package name connects; other
                // processes of the app skip the connection.
                if (currentPackageName.equals(App.getCurProcessName(context))) {
                    Log.i("runnableSchoolLogin", "msg9" + MyData.MSG_TYPE);
                    getConnetRong(teacher.getName(), teacher.getId());
                }
                Log.i("runnableSchoolLogin", "msg10" + MyData.MSG_TYPE);
                MyData.LAST_TIME = "2015-02-09%2016:15:52:000";//新消息获取设置上次接受的时间

                Log.i("runnableSchoolLogin", "msg11" + MyData.MSG_TYPE);
                // Authorization is read from the top level of the response map, not from the
                // entity. A missing key throws here and skips the remaining steps.
                String onlyCode = map.get("Authorization").toString();
                Log.i("runnableSchoolLogin", "msg12" + MyData.MSG_TYPE);
                // saveOnlyCode sets MyData.stuTeaId, which the display-config request at the end
                // sends as userId, and persists the USER_NAME set above.
                saveOnlyCode(onlyCode, teacher.getId(), sp);

                //查询登录老师所教班级
                Log.i("LoginDataManager", "查询教师所教年级班级");
                // The default-class query runs first because checkTeacherAllClass may then
                // overwrite teacher_YearId and teacherType; swapping the calls changes which
                // values remain.
                checkTeacherPreClass(teacher);


                Log.i("runnableSchoolLogin", "msg13" + MyData.MSG_TYPE);
                checkTeacherAllClass(teacher);
                Log.i("runnableSchoolLogin", "msg14" + MyData.MSG_TYPE);

                //修改MqttService参数，使其服务起来
                MQTTMessagePushService.resubscribeRequested.set(true);
                Log.i("runnableSchoolLogin", "msg15" + MyData.MSG_TYPE);

                // Relies on the division, year and class ids that the two class queries just
                // placed in MyData.
                MyData.displayConfigMap = getDisplayConfigMap(MyData.SCHOOL_CODE, MyData.teacher_DivisionId, MyData.teacher_YearId, MyData.teacher_ClassId, MyData.stuTeaId);
            }
        } catch (Exception e) {
            Log.e(TAG, "saveLoginData----出错", e);
        }

    }

    /**
     * Clears the in-memory credential and teacher id and removes three stored keys. The user_name
     * entry written by saveOnlyCode stays in preferences.
     */
    public void removeLoginData(SharedPreferences sp) {
        MyData.AUTHORIZATION = null;
        MyData.stuTeaId = null;
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("schoolUrl");
        editor.remove("Authorization");
        editor.remove("userid");
        editor.commit();

    }

    /**
     * Fills the instance returned by Teacher.getInstance(true) from the entity JSON. getString and
     * getInt throw when a key is absent, so every listed key must be present, or the method logs
     * the error and returns null.
     */
    public Teacher fillTeacher(JSONObject json) {
        Teacher teacher = null;
        try {
            teacher = Teacher.getInstance(true);
            teacher.setType(json.getString("type"));
            teacher.setStatus(json.getString("status"));
            teacher.setNote(json.getString("note"));
            teacher.setName(json.getString("name"));
            teacher.setSex(json.getString("sex"));
            teacher.setDepartment1(json.getString("department1"));
            teacher.setDepartment2(json.getString("department2"));
            teacher.setDepartment3(json.getString("department3"));
            teacher.setDepartmentId1(json.getString("departmentId1"));
            teacher.setDepartmentId2(json.getString("departmentId2"));
            teacher.setDepartmentId3(json.getString("departmentId3"));
            teacher.setHomeTel(json.getString("homeTel"));
            teacher.setPhone(json.getString("phone"));
            teacher.setPost(json.getString("post"));
            teacher.setPolitics(json.getString("politics"));
            teacher.setIdnum(json.getString("idnum"));
            teacher.setPicName(json.getString("picName"));
            teacher.setPostName(json.getString("postName"));
            teacher.setJobNo(json.getString("jobNo"));
            teacher.setCardSnr(json.getString("cardSnr"));
            teacher.setIfkq(json.getInt("ifkq"));
            teacher.setSort(json.getInt("sort"));
            teacher.setSchoolcode(json.getString("schoolcode"));
            teacher.setIntroduce(json.getString("introduce"));
            teacher.setIsShow(json.getString("isShow"));
            teacher.setId(json.getString("id"));
            String insertTime = json.getString("insertTime");
            String birthday = json.getString("birthday");
            String inTime = json.getString("inTime");
            String updateTime = json.getString("updateTime");
            teacher.setTeaUserName(json.getString("teaUserName"));
            // The four date fields arrive as epoch milliseconds in text form. An empty value or
            // the text null leaves the field unset, "86400000" becomes one day after the epoch,
            // and non-numeric text throws NumberFormatException, which makes the result null.
            if (!QwyUtil.isNullAndEmpty(insertTime) && !"null".equals(insertTime)) {
                Date timm1 = new Date();
                timm1.setTime(Long.parseLong(insertTime));
                teacher.setInsertTime(timm1);
            }
            if (!QwyUtil.isNullAndEmpty(birthday) && !"null".equals(birthday)) {
                Date timm2 = new Date();
                timm2.setTime(Long.parseLong(birthday));
                teacher.setBirthday(timm2);
            }
            if (!QwyUtil.isNullAndEmpty(inTime) && !"null".equals(inTime)) {
                Date timm3 = new Date();
                timm3.setTime(Long.parseLong(inTime));
                teacher.setInTime(timm3);
            }
            if (!QwyUtil.isNullAndEmpty(updateTime) && !"null".equals(updateTime)) {
                Date timm4 = new Date();
                timm4.setTime(Long.parseLong(updateTime));
                teacher.setUpdateTime(timm4);
            }

        } catch (Exception e) {
            Log.e(TAG, "fillTeacher----出错", e);
            // The half-filled object is dropped, so callers see either a complete teacher or null.
            teacher = null;
        }
        return teacher;
    }

    /**
     * Opens the database, passes the teacher to isExistsTeacherAndAdd and closes in finally, so
     * the database is closed even when the add throws. Errors are only logged, and the caller
     * cannot tell whether the row was written.
     */
    public void saveTeacherToLocal(IndexSQLiteServer indexsqsercer, Teacher teacher) {
        try {

            indexsqsercer.openDataBase();
            indexsqsercer.isExistsTeacherAndAdd(teacher);
        } catch (Exception e) {
            Log.e(TAG, "saveTeacherToLocal----出错", e);
        } finally {
            indexsqsercer.closeDataBase();
        }
    }

    /**
     * 连接融云服务器
     */
    public boolean getConnetRong(String username, String phone) {
        // The connection manager is rebuilt whenever the name or id differs from the last one,
        // otherwise it is reused. The call site passes the teacher id as the second argument. Returns false only
        // when construction or connet() throws.
        boolean b = true;
        try {
            // For example, name "A" and id "7" give the key "A##7"; a null name contributes the
            // text "null".
            String key = username + "##" + phone;
            if (rong == null || !key.equals(rongKey)) {
                rong = new RongManage(username, phone);
                rongKey = key;
            }
            //连接融云服务器
            rong.connet();
        } catch (Exception e) {
            b = false;
            Log.i(TAG, "融云服务器连接失败", e);
        }
        return b;
    }

    /**
     * 保存用户访问凭证:Authorization
     */
    public void saveOnlyCode(String onlyCode, String teaId, SharedPreferences sp) {
        // Preferences are written only for a non-empty code, while a non-empty teacher id reaches
        // MyData even when the code is empty.
        try {
            if (!QwyUtil.isNullAndEmpty(onlyCode)) {
                SharedPreferences.Editor editor = sp.edit();
                MyData.AUTHORIZATION = onlyCode;
                MyData.stuTeaId = teaId;
                //保存服务器地址
                editor.putString("schoolUrl", MyData.HTTP);
                editor.putString("Authorization", MyData.AUTHORIZATION);
                editor.putString("userid", MyData.userId);
                editor.putString("user_name", MyData.USER_NAME);
                editor.commit();
            }
            if (!QwyUtil.isNullAndEmpty(teaId)) {
                MyData.stuTeaId = teaId;
            }
        } catch (Exception e) {
            Log.e(TAG, "saveOnlyCode----出错", e);
        }
    }


    /**
     * 查询老师所教班级，封装到变量中
     */
    public String checkTeacherPreClass(Teacher teacher) {
        // Always returns null; the results only go to MyData. Failures leave the earlier MyData
        // values in place.
        if (teacher != null) {
            try {
                //查询老师默认带班班级
                Map<String, Object> subValues = TeachersubjectDataManager.SubjectDefaultBJTXL(teacher.getId(), teacher.getSchoolcode());
                // A failed query, or a subjectConfig result of null, leaves the year and class
                // untouched, because the split below then throws into the catch. For example, data
                // with yesrId 5, classId 12 and type 1 gives "5##12##1", which sets year 5, class
                // 12 and type 1.
                if (subValues.get("end").toString().equalsIgnoreCase("ok")) {
                    //返回数据格式为yesrId+##+classId+##+type
                    String gradeAndClassAndType = subjectConfig(subValues.get("data").toString());
                    //存入教师GradeId到全局变量
                    MyData.teacher_YearId = gradeAndClassAndType.split("##")[0];
                    //存入教师ClassId到全局变量
                    MyData.teacher_ClassId = gradeAndClassAndType.split("##")[1];
                    //存入教师Type
                    if (gradeAndClassAndType.split("##").length == 3) {
                        MyData.teacherType = gradeAndClassAndType.split("##")[2];
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "checkTeacherPreClass----出错", e);
            }
        }
        return null;

    }

    /**
     * 查询老师所教班级，封装到变量中
     */
    public String checkTeacherAllClass(Teacher teacher) {
        // Always returns null. Results are written to MyData.subject_list and the teacher fields.
        try {
            if (teacher != null) {
                //查询老师所有带班班级
                Map<String, Object> subValues = TeachersubjectDataManager.ALLSubjectDefaultBJTXL(teacher.getId(), teacher.getSchoolcode());
                if (subValues.get("end").toString().equalsIgnoreCase("ok")) {
                    List<Teachersubject> subjectList = new ArrayList<Teachersubject>();
                    Gson gson = QwyUtil.createGson();
                    JSONArray jsons = new JSONArray(subValues.get("data").toString());
                    // Each element first has its millisecond dates converted to strings by
                    // parseStuLeaveJSONDate, then Gson maps it to Teachersubject.
                    for (int i = 0; i < jsons.length(); i++) {
                        JSONObject json = jsons.getJSONObject(i);
                        parseStuLeaveJSONDate(json);
                        Teachersubject teachersubject = gson.fromJson(json.toString(), Teachersubject.class);
                        subjectList.add(teachersubject);
                    }
                    MyData.subject_list = subjectList;
                    // The division id ends up as the last entry's schoolcodeId. Any type-2 entry
                    // sets the year, the grade name and type 2, and the last such entry wins.
                    for (Teachersubject sub : subjectList) {
                        //存入老师学校id到全局变量
                        MyData.teacher_DivisionId = sub.getSchoolcodeId();
                        if ("2".equals(sub.getType())) {
                            //存入教师GradeId到全局变量
                            MyData.teacher_YearId = sub.getYesrId();
                            //存入教师年级名称到全局变量
                            MyData.teacher_GradeName = sub.getGradeName();
                            MyData.teacherType = "2";
                        }
                    }
                    // Type 0 is set only when no earlier step set teacherType, which includes the
                    // default-class query.
                    if (QwyUtil.isNullAndEmpty(MyData.teacherType)) {
                        MyData.teacherType = "0";
                    }
                }
                // A post name containing 校长 sets type 3 over every result above, and it also
                // applies when the query did not return ok.
                if (Teacher.getInstance().getPostName().contains("校长")) {
                    MyData.teacherType = "3";
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "checkTeacherAllClass----出错", e);
        }
        return null;
    }

    //解析接口返回的日期类型：将毫秒数转换为日期字符串
    public static void parseStuLeaveJSONDate(JSONObject json) {
        try {
            //新增时间
            json.put("insertTime", QwyUtil.parseDateLongToString(json.get("insertTime")));
            //修改时间
            json.put("updateTime", QwyUtil.parseDateLongToString(json.get("updateTime")));
            //老师
            JSONObject teacher = json.getJSONObject("teacher");
            if (!QwyUtil.isNullAndEmpty(teacher)) {
                //新增时间
                teacher.put("insertTime", QwyUtil.parseDateLongToString(teacher.get("insertTime")));
                //修改时间
                teacher.put("updateTime", QwyUtil.parseDateLongToString(teacher.get("updateTime")));
                //生日
                teacher.put("birthday", QwyUtil.parseDateLongToString(teacher.get("birthday")));
                //入职时间
                teacher.put("inTime", QwyUtil.parseDateLongToString(teacher.get("inTime")));

            }
            // The nested object was edited in place, so putting it back leaves json holding the
            // same object.
            json.put("teacher", teacher);
        } catch (JSONException e) {
            Log.e(TAG, "parseStuLeaveJSONDate----出错", e);
        }
    }

    /**
     * 当前登陆老师的学校整理按班级配置
     */
    public String subjectConfig(String json) {
        String subjectConfig = null;
        if (!QwyUtil.isNullAndEmpty(json)) {
            StringBuffer strBuild = new StringBuffer();
            try {
                JSONObject jsonInput = new JSONObject(json);
                if (jsonInput.has("gradeName")) {
                    MyData.teacher_GradeName = jsonInput.getString("gradeName");
                }
                if (jsonInput.has("className")) {
                    MyData.teacher_ClassName = jsonInput.getString("className");
                }

                if (jsonInput.has("yesrId") && jsonInput.has("classId") && jsonInput.has("type")) {
                    strBuild.append(jsonInput.getString("yesrId") + "##");
                    strBuild.append(jsonInput.getString("classId") + "##");
                    strBuild.append(jsonInput.getString("type"));
                    subjectConfig = strBuild.toString();
                }
            } catch (Exception e) {
                Log.e(TAG, "subjectConfig----出错", e);
            }
        }

        return subjectConfig;
    }

    /**
     * 获取用户显示配置
     */
    public Map<String, String> getDisplayConfigMap(String schoolCode, String schoolId, String yesrId, String classId, String userId) {
        Map<String, String> dataMap = new HashMap<String, String>();

        Map<String, Object> value = getDisplayConfigs(schoolCode, schoolId, yesrId, classId, userId);
        if (value.get("end").toString().equalsIgnoreCase("ok")) {
            String data = "" + value.get("data");
            Gson gson = QwyUtil.createGson();
            dataMap = gson.fromJson(data, HashMap.class);
            Log.i(TAG, "获取界面显示配置成功");
        } else {
            Log.i(TAG, "获取界面显示配置失败");
        }
        return dataMap;
    }


    /**
     * Same pattern as goLoginSchool: the returned map holds the five request parameters plus every
     * response entry, and response keys overwrite request keys of the same name.
     */
    public static Map<String, Object> getDisplayConfigs(String schoolCode, String schoolId, String yesrId, String classId, String userId) {
        Map<String, Object> values = new HashMap<String, Object>();
        String url = MyData.U_GET_DisplayConfig();
        values.put("schoolcode", schoolCode);
        values.put("schoolId", schoolId);
        values.put("yesrId", yesrId);
        values.put("classId", classId);
        values.put("userId", userId);
        values.putAll(QwyUtil.accessIntentByPost(url, values));
        return values;
    }
}
