/*
 * Holds one dormitory attendance detail row for a student, with name, time, status, class, teacher
 * and division fields. Every setter except setStatus stores its argument as given. setStatus turns
 * a numeric status code into a Chinese label before storing it, so getStatus returns the label,
 * not the code.
 */
package net.syreno.orm;

import java.io.Serializable;

import net.syreno.util.QwyUtil;

public class RoomKqTimeDetails implements Serializable {

	private String id;
	private String name;
	private String rdTime;
	private String status;
	private String type;
	private String note;
	private String stuNo;
	private String yesrId;
	private String classId;
	private String yesr;
	private String class_;
	private String teacherId;
	private String teacherName;
	private String sex;
	/**
	 * Type of going out.
	 */
	private String outType;//出门类型
	/**
	 * Name of the division.
	 */
	private String divisionName;//学部名称

	

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRdTime() {
		return rdTime;
	}

	public void setRdTime(String rdTime) {
		this.rdTime = rdTime;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * The codes "0" to "6" map to normal, late, on leave, not back at bedtime, left early,
	 * reported lost and absent from class. For example, setStatus("1") stores the label for late,
	 * while setStatus("9") stores "9" unchanged. A label passed back in is not a code, so it is
	 * kept unchanged.
	 */
	public void setStatus(String status) {
		
		// Starts as the empty string, so a status for which QwyUtil.isNullAndEmpty returns true is
		// stored as "" and never as null.
		String ds = "";
		if ("0".equals(status)) {
			ds = "正常";
		} else if ("1".equals(status)) {
			ds = "迟到";
		} else if ("2".equals(status)) {
			ds = "请假";
		} else if ("3".equals(status)) {
			ds = "就寝未归";
		}else if ("4".equals(status)) {
			ds = "早退";
		}else if ("5".equals(status)) {
			ds = "挂失";
		}else if ("6".equals(status)) {
			ds = "旷课";
		} else if (!QwyUtil.isNullAndEmpty(status)) {
			ds = status;
		}
		this.status = ds;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getStuNo() {
		return stuNo;
	}

	public void setStuNo(String stuNo) {
		this.stuNo = stuNo;
	}

	public String getYesrId() {
		return yesrId;
	}

	public void setYesrId(String yesrId) {
		this.yesrId = yesrId;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getYesr() {
		return yesr;
	}

	public void setYesr(String yesr) {
		this.yesr = yesr;
	}

	public String getClass_() {
		return class_;
	}

	public void setClass_(String class_) {
		this.class_ = class_;
	}

	public String getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getOutType() {
		return outType;
	}

	public void setOutType(String outType) {
		this.outType = outType;
	}

	public String getDivisionName() {
		return divisionName;
	}

	public void setDivisionName(String divisionName) {
		this.divisionName = divisionName;
	}

	
	
	
	
	
	
	
}
