/*
 * Holds one item of a class attendance list: an id, a name, the type and time fields, the
 * division, yesr and class ids, and a school code. All fields are Strings, and the accessors only
 * read or assign them with no checks.
 */
package net.syreno.orm;

import java.io.Serializable;

/**
 * 班级考勤统计实体类
 *
 */
public class RoomKqTimeFlListViemItem implements Serializable {

	/**
	 * Named with a capital I, unlike the other fields; the accessors still follow the getId and
	 * setId pattern.
	 */
	private String Id;
	private String data;
	private String name;
	private String type;
	private String typeRdTime;
	private String divisionId;
	private String yesrId;
	private String classId;
	private String schoolcode;
	private String typeSk;

	public String getId() {
		return Id;
	}

	/**
	 * The parameter is a lowercase id, so the plain assignment to Id needs no this qualifier;
	 * renaming either one to match the other would make the assignment write the parameter to
	 * itself.
	 */
	public void setId(String id) {
		Id = id;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeRdTime() {
		return typeRdTime;
	}

	public void setTypeRdTime(String typeRdTime) {
		this.typeRdTime = typeRdTime;
	}

	public String getDivisionId() {
		return divisionId;
	}

	public void setDivisionId(String divisionId) {
		this.divisionId = divisionId;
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

	public String getSchoolcode() {
		return schoolcode;
	}

	public void setSchoolcode(String schoolcode) {
		this.schoolcode = schoolcode;
	}

	public String getTypeSk() {
		return typeSk;
	}

	public void setTypeSk(String typeSk) {
		this.typeSk = typeSk;
	}

}
