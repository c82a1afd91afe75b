/*
 * Holds one notice receiver as plain String properties: a division id and school name, a yesrName,
 * grade and class ids, a class name and a sonNum. Nothing is computed or checked, so each getter
 * returns exactly what its setter last stored, or null if it was never set.
 */
package net.syreno.orm;

/**
 * 公告接收者(学部/年级/班级), kept in memory only.
 */
public class SchoolNoticeReceiver {

	private String id;
	//学部id
	private String divisionId;
	//学部名称
	private String schoolName;
	//学年名称
	private String yesrName;
	//年级id
	private String gradeId;
	//班级名称
	private String className;
	//班级id
	private String classId;
	//下级数目
	private String sonNum;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDivisionId() {
		return divisionId;
	}

	public void setDivisionId(String divisionId) {
		this.divisionId = divisionId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getYesrName() {
		return yesrName;
	}

	public void setYesrName(String yesrName) {
		this.yesrName = yesrName;
	}

	public String getGradeId() {
		return gradeId;
	}

	public void setGradeId(String gradeId) {
		this.gradeId = gradeId;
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

	/**
	 * sonNum is kept as a String, not a number, so a caller that needs the count must parse it.
	 * Nothing here checks that it holds digits.
	 */
	public String getSonNum() {
		return sonNum;
	}

	public void setSonNum(String sonNum) {
		this.sonNum = sonNum;
	}

}
