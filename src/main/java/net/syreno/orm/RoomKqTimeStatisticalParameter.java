/*
 * Carries one row of dormitory attendance statistics: a name, seven int counters, a cql text value
 * and the filter fields (yesr, class, division, type and time). The counters are primitive ints,
 * so unlike the String fields they read 0 rather than null when never set. Setters store their
 * values directly, with no checks.
 */
package net.syreno.orm;

import java.io.Serializable;

/**
 * 宿舍考勤统计类
 * 
 *
 */
public class RoomKqTimeStatisticalParameter implements Serializable {
	private String strName;
	/**
	 * The seven counters accept any int, including negatives, and nothing here keeps them
	 * consistent with one another.
	 */
	private int yd;
	private int sd;
	private int qx;
	private int cd;
	private int zt;
	private int qj;
	private int gs;
	/**
	 * A String stored separately from the counters; this class never computes it from them, so a
	 * caller that changes a counter must update it as well.
	 */
	private String cql;
	private String yesrId;
	private String classId;
	/**
	 * These String filter fields use the same names as fields in RoomKqTimeFlListViemItem, and
	 * like them they stay null until set.
	 */
	private String typeRdTime;
	private String data;
	private String type;
	private String divisionId;
	private String typeSk;

	public String getStrName() {
		return strName;
	}

	public void setStrName(String strName) {
		this.strName = strName;
	}

	public int getYd() {
		return yd;
	}

	public void setYd(int yd) {
		this.yd = yd;
	}

	public int getSd() {
		return sd;
	}

	public void setSd(int sd) {
		this.sd = sd;
	}

	public int getQx() {
		return qx;
	}

	public void setQx(int qx) {
		this.qx = qx;
	}

	public int getCd() {
		return cd;
	}

	public void setCd(int cd) {
		this.cd = cd;
	}

	public int getZt() {
		return zt;
	}

	public void setZt(int zt) {
		this.zt = zt;
	}

	public int getQj() {
		return qj;
	}

	public void setQj(int qj) {
		this.qj = qj;
	}

	public int getGs() {
		return gs;
	}

	public void setGs(int gs) {
		this.gs = gs;
	}

	public String getCql() {
		return cql;
	}

	public void setCql(String cql) {
		this.cql = cql;
	}

	public String getYesrId() {
		return yesrId;
	}

	public void setYesrId(String yesrId) {
		this.yesrId = yesrId;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getTypeRdTime() {
		return typeRdTime;
	}

	public void setTypeRdTime(String typeRdTime) {
		this.typeRdTime = typeRdTime;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDivisionId() {
		return divisionId;
	}

	public void setDivisionId(String divisionId) {
		this.divisionId = divisionId;
	}

	public String getTypeSk() {
		return typeSk;
	}

	public void setTypeSk(String typeSk) {
		this.typeSk = typeSk;
	}
}
