/*
 * Carries one row of per-name attendance statistics, grouping a name, six count fields, a date
 * range, three "Lv" fields and a set of ids and display names. Every field is a String, and each
 * getter and setter only reads or assigns its field with no parsing, checks or defaults. A field
 * that is never set stays null, so callers must be ready for null from any getter.
 */
package net.syreno.orm;

import java.io.Serializable;

/**
 * 考勤统计类
 *
 */
public class LsStatisticalparameter implements Serializable {
	/**
	 * The counts and rates below are Strings, not numbers, so any arithmetic or formatting happens
	 * outside this class and a non-numeric value is accepted as is.
	 */
	private String strName;
	private String yingJiuQin;
	private String shiJiuQin;
	private String zcJiuQin;
	private String chiDao;
	private String qingJia;
	private String weiGui;
	/**
	 * kqDateStart and kqDateEnd are stored as raw text; nothing here checks their format or that
	 * the start comes before the end.
	 */
	private String kqDateStart;
	private String kqDateEnd;
	private String chiDaoLv;
	private String jiuQinLv;
	private String qingJiaLv;
	/**
	 * The ids (division, yesr, class, hostel, floor, room) are independent fields, and the class
	 * does not check that they agree with one another.
	 */
	private String divisionId;
	private String yesrId;
	private String classId;
	private String hostelId;
	private String floorId;
	/**
	 * data, type and gs are untyped Strings with no documented range; no code in this file reads
	 * them.
	 */
	private String data;
	private String type;
	private String gs;
	private String roomId;
	/**
	 * className, yearsName and divisionName are stored beside the matching ids but separately, so
	 * changing an id does not update its name; callers must set both.
	 */
	private String className;
	private String yearsName;
	private String divisionName;
	
	public String getStrName() {
		return strName;
	}
	public void setStrName(String strName) {
		this.strName = strName;
	}
	public String getYingJiuQin() {
		return yingJiuQin;
	}
	public void setYingJiuQin(String yingJiuQin) {
		this.yingJiuQin = yingJiuQin;
	}
	public String getShiJiuQin() {
		return shiJiuQin;
	}
	public void setShiJiuQin(String shiJiuQin) {
		this.shiJiuQin = shiJiuQin;
	}
	public String getZcJiuQin() {
		return zcJiuQin;
	}
	public void setZcJiuQin(String zcJiuQin) {
		this.zcJiuQin = zcJiuQin;
	}
	public String getChiDao() {
		return chiDao;
	}
	public void setChiDao(String chiDao) {
		this.chiDao = chiDao;
	}
	public String getQingJia() {
		return qingJia;
	}
	public void setQingJia(String qingJia) {
		this.qingJia = qingJia;
	}
	public String getWeiGui() {
		return weiGui;
	}
	public void setWeiGui(String weiGui) {
		this.weiGui = weiGui;
	}
	public String getKqDateStart() {
		return kqDateStart;
	}
	public void setKqDateStart(String kqDateStart) {
		this.kqDateStart = kqDateStart;
	}
	public String getKqDateEnd() {
		return kqDateEnd;
	}
	public void setKqDateEnd(String kqDateEnd) {
		this.kqDateEnd = kqDateEnd;
	}
	public String getChiDaoLv() {
		return chiDaoLv;
	}
	public void setChiDaoLv(String chiDaoLv) {
		this.chiDaoLv = chiDaoLv;
	}
	public String getJiuQinLv() {
		return jiuQinLv;
	}
	public void setJiuQinLv(String jiuQinLv) {
		this.jiuQinLv = jiuQinLv;
	}
	public String getQingJiaLv() {
		return qingJiaLv;
	}
	public void setQingJiaLv(String qingJiaLv) {
		this.qingJiaLv = qingJiaLv;
	}
	public String getDivisionId() {
		return divisionId;
	}
	public void setDivisionId(String divisionId) {
		this.divisionId = divisionId;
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
	public String getHostelId() {
		return hostelId;
	}
	public void setHostelId(String hostelId) {
		this.hostelId = hostelId;
	}
	public String getFloorId() {
		return floorId;
	}
	public void setFloorId(String floorId) {
		this.floorId = floorId;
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
	public String getGs() {
		return gs;
	}
	public void setGs(String gs) {
		this.gs = gs;
	}
	public String getRoomId() {
		return roomId;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getYearsName() {
		return yearsName;
	}
	public void setYearsName(String yearsName) {
		this.yearsName = yearsName;
	}
	public String getDivisionName() {
		return divisionName;
	}
	public void setDivisionName(String divisionName) {
		this.divisionName = divisionName;
	}
	
	
	
}
