/*
 * Pairs a time-slot code with its display name, both Strings with plain accessors.
 */
package net.syreno.orm;

/**
 * 考勤时段.
 */
public class RoomKqTime {

	//考勤时段
	private String type;
	//考勤名称
	private String note;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

}
