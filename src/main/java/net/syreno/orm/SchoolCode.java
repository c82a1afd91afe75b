/*
 * Plain data holder for one division record: type, status, a creation Date, a note, a name, a
 * code, an Integer order and a school code. It has plain accessors and no logic.
 */
package net.syreno.orm;

import java.util.Date;

/**
 * 学部. Kept in the reflected table SchoolCode: every declared field is a column.
 */
public class SchoolCode {

	private String id;
	//类型
	private String type;
	//状态：0有效
	private String status;
	//创建时间
	private Date insertTime;
	//备注
	private String note;
	//学部名称
	private String schoolName;
	//学部编码
	private String xuebuCode;
	//排序
	private Integer orders;
	//学校代码
	private String schoolcode;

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

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	/**
	 * xuebuCode and schoolcode are separate fields; setting one does not change the other.
	 */
	public String getXuebuCode() {
		return xuebuCode;
	}

	public void setXuebuCode(String xuebuCode) {
		this.xuebuCode = xuebuCode;
	}

	/**
	 * orders can be null; check it before unboxing.
	 */
	public Integer getOrders() {
		return orders;
	}

	public void setOrders(Integer orders) {
		this.orders = orders;
	}

	public String getSchoolcode() {
		return schoolcode;
	}

	public void setSchoolcode(String schoolcode) {
		this.schoolcode = schoolcode;
	}

}
