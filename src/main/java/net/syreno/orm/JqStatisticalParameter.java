/*
 * Serializable bag of attendance statistics, with every value stored as a String. It holds filter
 * ids for division, year, class, building, floor and room, a name and a date range, plus counts,
 * percentage rates and a few status flags. It has no logic and only the implicit no-argument
 * constructor, so each field is null until its setter is called.
 */
package net.syreno.orm;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the serialized form depends on the field list.
 */
public class JqStatisticalParameter implements Serializable
{

	//部门
	private String divisionId;
	//学年
	private String yesrId;
	//班级
	private String classId;
	//楼号
	private String hostelId;
	//楼层
	private String floorId;
	//教师名称
	private String strName;
	//考勤起始时间
	private String kqDateStart;
	//考勤结束时间
	private String kqDateEnd;
	//今日应到
	private String yingJiuQin;
	//实到
	private String shiJiuQin;
	//早操
	private String zcJiuQin;
	//迟到未签（总数）
	private String chiDao;
	//请假
	private String qingJia;
	//未归（未返校学生的总数）
	private String weiGui;
	//迟到率(百分率)
	private String chiDaoLv;
	//就寝率(百分率)

	private String jiuQinLv;
	//请假率(百分率)

	private String qingJiaLv;
	//时间
	private String data;
	//类型
	private String type;
	//供水0 停水1
	private String gs;
	//寝室
	private String roomId;
	//状态  ==1
	private String status;

	public String getStrName()
	{
		return strName;
	}

	public void setStrName(String strName)
	{
		this.strName = strName;
	}

	/**
	 * The counts are Strings as well, so adding two of them concatenates unless they are parsed
	 * first: "3" + "4" gives "34", not 7.
	 */
	public String getYingJiuQin()
	{
		return yingJiuQin;
	}

	public void setYingJiuQin(String yingJiuQin)
	{
		this.yingJiuQin = yingJiuQin;
	}

	public String getShiJiuQin()
	{
		return shiJiuQin;
	}

	public void setShiJiuQin(String shiJiuQin)
	{
		this.shiJiuQin = shiJiuQin;
	}

	public String getZcJiuQin()
	{
		return zcJiuQin;
	}

	public void setZcJiuQin(String zcJiuQin)
	{
		this.zcJiuQin = zcJiuQin;
	}

	public String getChiDao()
	{
		return chiDao;
	}

	public void setChiDao(String chiDao)
	{
		this.chiDao = chiDao;
	}

	public String getQingJia()
	{
		return qingJia;
	}

	public void setQingJia(String qingJia)
	{
		this.qingJia = qingJia;
	}

	public String getWeiGui()
	{
		return weiGui;
	}

	public void setWeiGui(String weiGui)
	{
		this.weiGui = weiGui;
	}

	/**
	 * The start and end dates are separate unchecked Strings; nothing here enforces a format or
	 * that the start comes before the end.
	 */
	public String getKqDateStart()
	{
		return kqDateStart;
	}

	public void setKqDateStart(String kqDateStart)
	{
		this.kqDateStart = kqDateStart;
	}

	public String getKqDateEnd()
	{
		return kqDateEnd;
	}

	public void setKqDateEnd(String kqDateEnd)
	{
		this.kqDateEnd = kqDateEnd;
	}

	/**
	 * Rates are kept as text, so a caller must parse them before any arithmetic; nothing here
	 * fixes whether a value carries a percent sign.
	 */
	public String getChiDaoLv()
	{
		return chiDaoLv;
	}

	public void setChiDaoLv(String chiDaoLv)
	{
		this.chiDaoLv = chiDaoLv;
	}

	public String getJiuQinLv()
	{
		return jiuQinLv;
	}

	public void setJiuQinLv(String jiuQinLv)
	{
		this.jiuQinLv = jiuQinLv;
	}

	public String getQingJiaLv()
	{
		return qingJiaLv;
	}

	public void setQingJiaLv(String qingJiaLv)
	{
		this.qingJiaLv = qingJiaLv;
	}

	public String getDivisionId()
	{
		return divisionId;
	}

	public void setDivisionId(String divisionId)
	{
		this.divisionId = divisionId;
	}

	public String getYesrId()
	{
		return yesrId;
	}

	public void setYesrId(String yesrId)
	{
		this.yesrId = yesrId;
	}

	public String getClassId()
	{
		return classId;
	}

	public void setClassId(String classId)
	{
		this.classId = classId;
	}

	public String getHostelId()
	{
		return hostelId;
	}

	public void setHostelId(String hostelId)
	{
		this.hostelId = hostelId;
	}

	public String getFloorId()
	{
		return floorId;
	}

	public void setFloorId(String floorId)
	{
		this.floorId = floorId;
	}

	public String getData()
	{
		return data;
	}

	public void setData(String data)
	{
		this.data = data;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * gs holds its supply code as text, so it is compared with equals.
	 */
	public String getGs()
	{
		return gs;
	}

	public void setGs(String gs)
	{
		this.gs = gs;
	}

	public String getRoomId()
	{
		return roomId;
	}

	public void setRoomId(String roomId)
	{
		this.roomId = roomId;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

}
