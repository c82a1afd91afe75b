/*
 * Carries one student leave request: the student, grade and class, the begin and end as separate
 * date and time strings, the approval state and the sync times. It implements Serializable, and
 * every field is a String or a java.util.Date, both of which serialize. There is no logic here.
 * Each setter stores its argument as given and each getter hands it back, so any rule about
 * status, isAgree or isAllow lives with the callers.
 */
package net.syreno.orm;

import java.io.Serializable;
import java.util.Date;

/**
 * 学生请假. Kept in the reflected table StuLeave: every declared field is a column (xj_operator and
 * xj_type are also added by upgrade step 5, so they keep those column names).
 */
public class StuLeave implements Serializable {

	/**
	 * Like every other field, id has no default and stays null until setId is called. The class
	 * neither creates nor checks it.
	 */
	private String id;
	//类型
	private String type;
	//状态
	private String status;
	//创建时间
	private Date insertTime;
	//备注
	private String note;
	//学生id
	private String stuId;
	//学生姓名
	private String name;
	//学号
	private String stuNo;
	//卡号
	private String cardSnr;
	//年级id
	private String gradeId;
	//年级
	private String gradeName;
	//班级
	private String className;
	//班级id
	private String classId;
	//请假原因
	private String cause;
	//开始日期 yyyy-MM-dd
	private String beginDate;
	//开始时间 HH:mm
	private String beginTime;
	//结束日期 yyyy-MM-dd
	private String endDate;
	//结束时间 HH:mm
	private String endTime;
	private Date upTime;
	private String bName;
	//是否同步
	private String issyn;
	/**
	 * oldSynTime sits beside synTime but is set on its own, and no method here copies one into the
	 * other.
	 */
	private Date oldSynTime;
	//同步时间
	private Date synTime;
	//审批时间
	private Date discusstime;
	//审批意见
	private String view;
	//是否同意
	private String isAgree;
	//修改时间
	private Date upDateTime;
	//申请时间
	private Date addTime;
	//离校方式
	private String outType;
	private String bRes;
	//学校代码
	private String schoolcode;
	//审批老师id
	private String teaId;
	//0:当前用户不能审批
	private String isAllow;
	//销假人
	private String xj_operator;
	//销假类型
	private String xj_type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Each Date getter returns the stored object itself, so changing the returned Date changes
	 * this leave as well. The same holds for the Date passed to a setter.
	 */
	public Date getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(Date insertTime) {
		this.insertTime = insertTime;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getStuId() {
		return stuId;
	}

	public void setStuId(String stuId) {
		this.stuId = stuId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStuNo() {
		return stuNo;
	}

	public void setStuNo(String stuNo) {
		this.stuNo = stuNo;
	}

	public String getCardSnr() {
		return cardSnr;
	}

	public void setCardSnr(String cardSnr) {
		this.cardSnr = cardSnr;
	}

	public String getGradeId() {
		return gradeId;
	}

	public void setGradeId(String gradeId) {
		this.gradeId = gradeId;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	/**
	 * beginDate and beginTime are kept as separate strings and never parsed here. To compare or
	 * sort leaves, a caller must join the date string and the HH:mm string and parse them into one
	 * instant.
	 */
	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public Date getUpTime() {
		return upTime;
	}

	public void setUpTime(Date upTime) {
		this.upTime = upTime;
	}

	public String getbName() {
		return bName;
	}

	public void setbName(String bName) {
		this.bName = bName;
	}

	public String getIssyn() {
		return issyn;
	}

	public void setIssyn(String issyn) {
		this.issyn = issyn;
	}

	public Date getOldSynTime() {
		return oldSynTime;
	}

	public void setOldSynTime(Date oldSynTime) {
		this.oldSynTime = oldSynTime;
	}

	public Date getSynTime() {
		return synTime;
	}

	public void setSynTime(Date synTime) {
		this.synTime = synTime;
	}

	public Date getDiscusstime() {
		return discusstime;
	}

	public void setDiscusstime(Date discusstime) {
		this.discusstime = discusstime;
	}

	public String getView() {
		return view;
	}

	public void setView(String view) {
		this.view = view;
	}

	public String getIsAgree() {
		return isAgree;
	}

	public void setIsAgree(String isAgree) {
		this.isAgree = isAgree;
	}

	public Date getUpDateTime() {
		return upDateTime;
	}

	public void setUpDateTime(Date upDateTime) {
		this.upDateTime = upDateTime;
	}

	public Date getAddTime() {
		return addTime;
	}

	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}

	public String getOutType() {
		return outType;
	}

	public void setOutType(String outType) {
		this.outType = outType;
	}

	public String getbRes() {
		return bRes;
	}

	public void setbRes(String bRes) {
		this.bRes = bRes;
	}

	public String getSchoolcode() {
		return schoolcode;
	}

	public void setSchoolcode(String schoolcode) {
		this.schoolcode = schoolcode;
	}

	public String getTeaId() {
		return teaId;
	}

	public void setTeaId(String teaId) {
		this.teaId = teaId;
	}

	public String getIsAllow() {
		return isAllow;
	}

	public void setIsAllow(String isAllow) {
		this.isAllow = isAllow;
	}

	/**
	 * The accessors use camel-case names while the field keeps the underscore name xj_operator.
	 * Anything that reads declared fields sees xj_operator, so renaming the field to match its
	 * getter changes what that code sees.
	 */
	public String getXjOperator() {
		return xj_operator;
	}

	public void setXjOperator(String xj_operator) {
		this.xj_operator = xj_operator;
	}

	public String getXjType() {
		return xj_type;
	}

	public void setXjType(String xj_type) {
		this.xj_type = xj_type;
	}

}
