/*
 * Holds one row of leave statistics: a title, three counts as strings, a type marking the row's
 * level, department, division, grade and class ids, and the searchDate the counts belong to.
 * Values are stored and returned as given, and nothing is summed or validated.
 */
package net.syreno.orm;

/**
 * 请假统计的一行.
 */
public class StuLeaveCount {

	//名称
	private String title;
	//总数
	private String allSum;
	//未审批数
	private String notCheckedSum;
	//已审批数
	private String checkedSum;
	//0学部 1年级 2班级
	private String type;
	/**
	 * departmentId carries no label. Nothing here ties it, or any of the level ids, to the value
	 * of type.
	 */
	private String departmentId;
	//学部id
	private String divisionId;
	//年级id
	private String gradeId;
	//班级id
	private String classId;
	//统计日期
	private String searchDate;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * allSum is a field of its own, not computed from notCheckedSum and checkedSum, so the three
	 * counts agree only if the caller sets them that way.
	 */
	public String getAllSum() {
		return allSum;
	}

	public void setAllSum(String allSum) {
		this.allSum = allSum;
	}

	public String getNotCheckedSum() {
		return notCheckedSum;
	}

	public void setNotCheckedSum(String notCheckedSum) {
		this.notCheckedSum = notCheckedSum;
	}

	public String getCheckedSum() {
		return checkedSum;
	}

	public void setCheckedSum(String checkedSum) {
		this.checkedSum = checkedSum;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	public String getDivisionId() {
		return divisionId;
	}

	public void setDivisionId(String divisionId) {
		this.divisionId = divisionId;
	}

	public String getGradeId() {
		return gradeId;
	}

	public void setGradeId(String gradeId) {
		this.gradeId = gradeId;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getSearchDate() {
		return searchDate;
	}

	public void setSearchDate(String searchDate) {
		this.searchDate = searchDate;
	}

}
