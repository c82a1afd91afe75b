/*
 * Serializable bean for one record, with every value stored as a String: student, class, year,
 * teacher, room and machine details, plus a date and a building id. Its fields repeat those of
 * JqDetails and add putUpId, putUpRegisterId, kqDate and hostelId. The two classes share no type,
 * so a change to one is not carried over to the other. Unlike JqDetails it has only the implicit
 * no-argument constructor, so it is filled through setters and any field left unset stays null.
 */
package net.syreno.orm;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the serialized form follows the field list.
 */
public class LsDetails implements Serializable
{
	private String id;
	/**
	 * putUpId and putUpRegisterId are plain id strings; nothing here links them to other objects.
	 */
	private String putUpId;
	private String putUpRegisterId;
	private String name;
	private String rdTime;
	private String status;
	private String roomNote;
	private String stuNo;
	private String yesrId;
	private String classId;
	private String yesr;
	private String class_;
	private String teacherId;
	private String teacherName;
	private String sex;
	private String outType;
	private String divisionName;
	private String isIn;
	private String machineNum;
	private String note;
	/**
	 * kqDate is a String kept apart from rdTime, and neither is parsed or checked here.
	 */
	private String kqDate;
	private String hostelId;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getPutUpId()
	{
		return putUpId;
	}

	public void setPutUpId(String putUpId)
	{
		this.putUpId = putUpId;
	}

	public String getPutUpRegisterId()
	{
		return putUpRegisterId;
	}

	public void setPutUpRegisterId(String putUpRegisterId)
	{
		this.putUpRegisterId = putUpRegisterId;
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

	/**
	 * Like every getter here, it returns the value exactly as stored, with no default for a
	 * missing one.
	 */
	public String getNote()
	{
		return note;
	}

	public void setNote(String note)
	{
		this.note = note;
	}

	public String getKqDate()
	{
		return kqDate;
	}

	public void setKqDate(String kqDate)
	{
		this.kqDate = kqDate;
	}

	public String getHostelId()
	{
		return hostelId;
	}

	public void setHostelId(String hostelId)
	{
		this.hostelId = hostelId;
	}

}
