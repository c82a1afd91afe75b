/*
 * Plain data holder for one building record: code, name, school code, type, status, a note, an
 * Integer sort order and four Date timestamps, two of them school-side. It has only getters and
 * setters, and no field is initialized.
 */
package net.syreno.orm;

import java.util.Date;

/**
 * 宿舍楼. Kept in the reflected table Hostel: every declared field is a column.
 */
public class Hostel {

	private String id;
	//类型
	private String type;
	//状态：0有效
	private String status;
	//学校创建时间
	private Date schoolInsertTime;
	//学校更新时间
	private Date schoolUpdateTime;
	//更新时间
	private Date update_time;
	//创建时间
	private Date insert_time;
	//楼号编码
	private String hostelCode;
	//楼号名称
	private String hostelName;
	//学校编码
	private String schoolcode;
	//简介
	private String note;
	//排序
	private Integer orders;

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
	 * Dates are stored and returned by reference, not copied.
	 */
	public Date getSchoolInsertTime() {
		return schoolInsertTime;
	}

	public void setSchoolInsertTime(Date schoolInsertTime) {
		this.schoolInsertTime = schoolInsertTime;
	}

	public Date getSchoolUpdateTime() {
		return schoolUpdateTime;
	}

	public void setSchoolUpdateTime(Date schoolUpdateTime) {
		this.schoolUpdateTime = schoolUpdateTime;
	}

	/**
	 * The accessors keep the snake_case spelling of update_time and insert_time, unlike the
	 * camel-case schoolInsertTime.
	 */
	public Date getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(Date update_time) {
		this.update_time = update_time;
	}

	public Date getInsert_time() {
		return insert_time;
	}

	public void setInsert_time(Date insert_time) {
		this.insert_time = insert_time;
	}

	public String getHostelCode() {
		return hostelCode;
	}

	public void setHostelCode(String hostelCode) {
		this.hostelCode = hostelCode;
	}

	public String getHostelName() {
		return hostelName;
	}

	public void setHostelName(String hostelName) {
		this.hostelName = hostelName;
	}

	public String getSchoolcode() {
		return schoolcode;
	}

	public void setSchoolcode(String schoolcode) {
		this.schoolcode = schoolcode;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * orders is an Integer and may be null, so a sort that unboxes it must handle null first.
	 */
	public Integer getOrders() {
		return orders;
	}

	public void setOrders(Integer orders) {
		this.orders = orders;
	}

}
