/*
 * Describes one yesr row: identity, status, its name and code, an orders value, schoolcode,
 * timestamps, a session value and shoolId, the id of the division it belongs to. The link to that
 * division is held only as an id string, so reaching it takes a lookup by shoolId.
 */
package net.syreno.orm;

import java.util.Date;

/**
 * 学年(年级). Its fields are the columns of the hand-written table Yesr (IndexSQLiteHelper), so
 * declare no other field, not even a static one.
 */
public class Yesr {

	private String id;
	//类型
	private String type;
	//状态：0有效
	private String status;
	//创建时间
	private Date insertTime;
	//备注
	private String note;
	//学年(年级)名称
	private String yesrName;
	//学年编码
	private String yesrCode;
	//排序
	private Integer orders;
	//学校代码
	private String schoolcode;
	//更新时间
	private Date updateTime;
	//届
	private String session;
	//所属学部id
	private String shoolId;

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

	public String getYesrName() {
		return yesrName;
	}

	public void setYesrName(String yesrName) {
		this.yesrName = yesrName;
	}

	public String getYesrCode() {
		return yesrCode;
	}

	public void setYesrCode(String yesrCode) {
		this.yesrCode = yesrCode;
	}

	/**
	 * orders is a boxed Integer and stays null until set. Unboxing it, for example in a
	 * comparator, throws NullPointerException when it was never given.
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

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * session is held as a plain String and is not parsed or checked here.
	 */
	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public String getShoolId() {
		return shoolId;
	}

	public void setShoolId(String shoolId) {
		this.shoolId = shoolId;
	}

}
