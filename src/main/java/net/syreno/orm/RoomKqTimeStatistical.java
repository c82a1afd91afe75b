/*
 * Groups a date string with its list of statistics entries. The list is held by reference and is
 * null until it is set.
 */
package net.syreno.orm;

import java.util.List;

/**
 * 考勤统计.
 */
public class RoomKqTimeStatistical {

	//日期
	private String data;
	//各项统计
	private List<RoomKqTimeStatisticalParameter> list;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public List<RoomKqTimeStatisticalParameter> getList() {
		return list;
	}

	public void setList(List<RoomKqTimeStatisticalParameter> list) {
		this.list = list;
	}

}
