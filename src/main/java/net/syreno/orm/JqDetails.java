/*
 * Serializable holder for one attendance record, with every value stored as a String: student
 * identity, class and year, teacher, room, time, and coded status, method and in-school fields.
 * The only constructor takes all 18 values, so there is no no-argument constructor and every
 * instance is built through it. The setters then change single fields.
 */
package net.syreno.orm;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the serialized form depends on the field list.
 */
public class JqDetails implements Serializable
{
	//ID
	private String id;
	private String name;
	/**
	 * rdTime is a String, so no date parsing or validation happens here.
	 */
	private String rdTime;
	//（签到）早0 ;（晨点）早1 ;（迟到）晚0 ;签退晚1  状态
	private String status;
	//班级／楼区/楼号/寝室
	private String roomNote;
	//学号
	private String stuNo;
	//学年id
	private String yesrId;
	//班级id
	private String classId;
	//学年
	private String yesr;
	//班级
	private String class_;
	//老师
	private String teacherId;
	//老师名称
	private String teacherName;
	//性别
	private String sex;
	//方式 ：签到0 ；晨点1  ；迟到2；签退3
	private String outType;
	//部门名称
	private String divisionName;
	//在校/离校0 离校1
	private String isIn;
	//打卡机编号
	private String machineNum;
	//0默认 
	private String note;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getRdTime()
	{
		return rdTime;
	}

	public void setRdTime(String rdTime)
	{
		this.rdTime = rdTime;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getRoomNote()
	{
		return roomNote;
	}

	public void setRoomNote(String roomNote)
	{
		this.roomNote = roomNote;
	}

	public String getStuNo()
	{
		return stuNo;
	}

	public void setStuNo(String stuNo)
	{
		this.stuNo = stuNo;
	}

	public String getYesrId()
	{
		return yesrId;
	}

	public void setYesrId(String yesrId)
	{
		this.yesrId = yesrId;
	}

	public String getClassId()
	{
		return classId;
	}

	public void setClassId(String classId)
	{
		this.classId = classId;
	}

	public String getYesr()
	{
		return yesr;
	}

	public void setYesr(String yesr)
	{
		this.yesr = yesr;
	}

	public String getClass_()
	{
		return class_;
	}

	public void setClass_(String class_)
	{
		this.class_ = class_;
	}

	public String getTeacherId()
	{
		return teacherId;
	}

	public void setTeacherId(String teacherId)
	{
		this.teacherId = teacherId;
	}

	public String getTeacherName()
	{
		return teacherName;
	}

	public void setTeacherName(String teacherName)
	{
		this.teacherName = teacherName;
	}

	public String getSex()
	{
		return sex;
	}

	public void setSex(String sex)
	{
		this.sex = sex;
	}

	/**
	 * outType and status hold their codes as text, so callers compare them with equals, e.g.
	 * "0".equals(getOutType()), not with ==.
	 */
	public String getOutType()
	{
		return outType;
	}

	public void setOutType(String outType)
	{
		this.outType = outType;
	}

	public String getDivisionName()
	{
		return divisionName;
	}

	public void setDivisionName(String divisionName)
	{
		this.divisionName = divisionName;
	}

	/**
	 * isIn is also a text code, and nothing here checks it against the values listed on its field.
	 */
	public String getIsIn()
	{
		return isIn;
	}

	public void setIsIn(String isIn)
	{
		this.isIn = isIn;
	}

	public String getMachineNum()
	{
		return machineNum;
	}

	public void setMachineNum(String machineNum)
	{
		this.machineNum = machineNum;
	}

	public String getNote()
	{
		return note;
	}

	public void setNote(String note)
	{
		this.note = note;
	}

	/**
	 * The parameters follow field order exactly. Because all of them are String, swapping two
	 * arguments still compiles and stores the values in the wrong fields. For example, passing
	 * stuNo before roomNote would put the student number into roomNote.
	 */
	public JqDetails(String id, String name, String rdTime, String status,
			String roomNote, String stuNo, String yesrId, String classId,
			String yesr, String class_, String teacherId, String teacherName,
			String sex, String outType, String divisionName, String isIn,
			String machineNum, String note)
	{
		super();
		this.id = id;
		this.name = name;
		this.rdTime = rdTime;
		this.status = status;
		this.roomNote = roomNote;
		this.stuNo = stuNo;
		this.yesrId = yesrId;
		this.classId = classId;
		this.yesr = yesr;
		this.class_ = class_;
		this.teacherId = teacherId;
		this.teacherName = teacherName;
		this.sex = sex;
		this.outType = outType;
		this.divisionName = divisionName;
		this.isIn = isIn;
		this.machineNum = machineNum;
		this.note = note;
	}

	
}
