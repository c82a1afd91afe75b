/*
 * Records one approval step for a leave: the leave it belongs to by stuleaveId, who approved it
 * and when, the note, the decision and the level. Every property is a plain getter and setter
 * pair.
 */
package net.syreno.orm;

import java.util.Date;

/**
 * 请假审批记录.
 */
public class StuLeaveaprove {

	//请假id
	private String stuleaveId;
	//审批人id
	private String userid;
	//审批人
	private String username;
	//审批时间
	private Date inserttime;
	//审批意见
	private String note;
	//0未审批 1同意 2不同意
	private String isAgree;
	//审批级别
	private Integer level;

	public String getStuleaveId() {
		return stuleaveId;
	}

	public void setStuleaveId(String stuleaveId) {
		this.stuleaveId = stuleaveId;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Date getInserttime() {
		return inserttime;
	}

	public void setInserttime(Date inserttime) {
		this.inserttime = inserttime;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getIsAgree() {
		return isAgree;
	}

	public void setIsAgree(String isAgree) {
		this.isAgree = isAgree;
	}

	/**
	 * level is a boxed Integer, so it is null until set. Unboxing it into an int without a null
	 * check throws NullPointerException.
	 */
	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

}
