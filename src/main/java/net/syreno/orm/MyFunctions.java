/*
 * Plain data holder for one menu entry: id, category, name, two drawable resource ints (normal and
 * unclicked), a show flag, a url, a go type, an unread count held as text, and insert and update
 * times as Strings. It has an empty constructor and a second one that sets all eleven fields in
 * declaration order.
 */
package net.syreno.orm;

/**
 * 常用功能. Its fields are the columns of the hand-written table MyFunctions (IndexSQLiteHelper), so
 * declare no other field, not even a static one.
 */
public class MyFunctions {

	private String id;
	//功能类别
	private String type;
	//功能
	private String name;
	//图片
	private int imgResourceId;
	//无点击时图片
	private int imgResourceIdNo;
	//是否显示
	private String isShow;
	//请求地址
	private String url;
	//页面跳转类型
	private String goType;
	//未读消息的个数
	private String wdNum;
	//插入时间
	private String insertTime;
	//更新时间
	private String updateTime;

	/**
	 * Leaves every String null and both image ids at 0.
	 */
	public MyFunctions() {
	}

	/**
	 * Arguments follow field order, so the two image ints sit between name and isShow. Swapping
	 * them still compiles but swaps the normal and unclicked icons.
	 */
	public MyFunctions(String id, String type, String name, int imgResourceId, int imgResourceIdNo, String isShow, String url, String goType, String wdNum, String insertTime, String updateTime) {
		this.id = id;
		this.type = type;
		this.name = name;
		this.imgResourceId = imgResourceId;
		this.imgResourceIdNo = imgResourceIdNo;
		this.isShow = isShow;
		this.url = url;
		this.goType = goType;
		this.wdNum = wdNum;
		this.insertTime = insertTime;
		this.updateTime = updateTime;
	}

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * An Android resource int, read directly as a drawable id.
	 */
	public int getImgResourceId() {
		return imgResourceId;
	}

	public void setImgResourceId(int imgResourceId) {
		this.imgResourceId = imgResourceId;
	}

	public int getImgResourceIdNo() {
		return imgResourceIdNo;
	}

	public void setImgResourceIdNo(int imgResourceIdNo) {
		this.imgResourceIdNo = imgResourceIdNo;
	}

	public String getIsShow() {
		return isShow;
	}

	public void setIsShow(String isShow) {
		this.isShow = isShow;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getGoType() {
		return goType;
	}

	public void setGoType(String goType) {
		this.goType = goType;
	}

	/**
	 * wdNum is text, so a caller must parse it before doing any arithmetic.
	 */
	public String getWdNum() {
		return wdNum;
	}

	public void setWdNum(String wdNum) {
		this.wdNum = wdNum;
	}

	public String getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(String insertTime) {
		this.insertTime = insertTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

}
