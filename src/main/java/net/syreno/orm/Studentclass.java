/*
 * Describes one class row: identity, status, name and code, an orders value, a yesrId, schoolcode,
 * timestamps and an alias. Fields hold values exactly as given. The yesrId link is only a string,
 * so reaching the matching Yesr takes a separate lookup by id.
 */
package net.syreno.orm;

import java.util.Date;

/**
 * 班级. Its fields are the columns of the hand-written table Studentclass (IndexSQLiteHelper), so
 * declare no other field, not even a static one.
 */
public class Studentclass {

	private String id;
	//类型
	private String type;
	//状态：0有效
	private String status;
	//创建时间
	private Date insertTime;
	//备注
	private String note;
	//班级名称
	private String className;
	//班级代码
	private String classCode;
	//排序
	private Integer orders;
	//学年id
	private String yesrId;
	//学校代码
	private String schoolcode;
	//更新时间
	private Date updateTime;
	//别名
	private String alias;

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

	/**
	 * status is text, so test it against the string "0", not the number 0. The class itself never
	 * reads it.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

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

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getClassCode() {
		return classCode;
	}

	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}

	/**
	 * orders is a boxed Integer and stays null until set. Sorting classes by it needs a rule for
	 * null before unboxing, or a NullPointerException follows.
	 */
	public Integer getOrders() {
		return orders;
	}

	public void setOrders(Integer orders) {
		this.orders = orders;
	}

	public String getYesrId() {
		return yesrId;
	}

	public void setYesrId(String yesrId) {
		this.yesrId = yesrId;
	}

	public String getSchoolcode() {
		return schoolcode;
	}

	public void setSchoolcode(String schoolcode) {
		this.schoolcode = schoolcode;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

}
