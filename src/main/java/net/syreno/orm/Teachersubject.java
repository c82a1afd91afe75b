/*
 * Pairs a teacher's assignment with where it applies: schoolcodeId and yesrId, the grade name, the
 * class by id and name, a subject name and a type. It is a plain holder, and no field is derived
 * from another.
 */
package net.syreno.orm;

/**
 * 老师所教的班级与科目.
 */
public class Teachersubject {

	//学部id
	private String schoolcodeId;
	//2:班主任
	private String type;
	//学年id
	private String yesrId;
	//年级
	private String gradeName;
	//班级id
	private String classId;
	//班级
	private String className;
	//科目
	private String subjectName;

	public String getSchoolcodeId() {
		return schoolcodeId;
	}

	public void setSchoolcodeId(String schoolcodeId) {
		this.schoolcodeId = schoolcodeId;
	}

	/**
	 * type is text, and the only labelled value is "2", so compare it with equals("2") rather than
	 * as a number.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getYesrId() {
		return yesrId;
	}

	public void setYesrId(String yesrId) {
		this.yesrId = yesrId;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

}
