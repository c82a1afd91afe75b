/*
 * Holds one teacher's profile, and through its static getInstance methods it also holds the
 * logged-in teacher. getInstance(true) replaces the current teacher with a blank object and
 * returns it, and callers then fill it in through the setters; getInstance() only reads it. Both
 * methods are static synchronized, so they share Teacher's class lock, but the setters on the
 * returned object are not synchronized.
 */
package net.syreno.orm;

import java.util.Date;

/**
 * 老师. Kept in the reflected table Teacher: every declared field is a column.
 */
public class Teacher {

	private String id;
	//类型
	private String type;
	//状态
	private String status;
	//备注
	private String note;
	//姓名
	private String name;
	//性别
	private String sex;
	//部门
	private String department1;
	/**
	 * department1 to department3 and departmentId1 to departmentId3 form three parallel name and
	 * id slots. Nothing here keeps each name slot in step with its id slot or requires the later
	 * slots to be filled.
	 */
	private String department2;
	private String department3;
	//部门id
	private String departmentId1;
	private String departmentId2;
	private String departmentId3;
	//家庭电话
	private String homeTel;
	//电话
	private String phone;
	//职务
	private String post;
	//政治面貌
	private String politics;
	//身份证号
	private String idnum;
	//照片
	private String picName;
	//职务名称
	private String postName;
	//工号
	private String jobNo;
	//卡号
	private String cardSnr;
	//是否考勤
	private int ifkq;
	//排序
	private int sort;
	//学校代码
	private String schoolcode;
	//简介
	private String introduce;
	//是否显示
	private String isShow;
	//创建时间
	private Date insertTime;
	//生日
	private Date birthday;
	//入职时间
	private Date inTime;
	//更新时间
	private Date updateTime;
	//用户名
	private String teaUserName;

	/**
	 * Leaves every field at its Java default: null for objects, 0 for ifkq and sort.
	 * getInstance(true) relies on this to produce its blank teacher.
	 */
	public Teacher() {
	}

	/** Holds the logged-in teacher outside Teacher's own fields, so it is no column of the reflected table. */
	private static class Current {
		/**
		 * Starts null and is assigned only inside getInstance(true). Both getInstance methods
		 * touch it while holding Teacher's class lock.
		 */
		static Teacher teacher;
	}

	/**
	 * 当前登录的老师; null before login or restore.
	 */
	public static synchronized Teacher getInstance() {
		// Only reads the holder and never creates a teacher. A caller that needs a non-null result
		// must have gone through getInstance(true) first.
		return Current.teacher;
	}

	/**
	 * @param renew true: replace the current teacher by a new, empty one (为了清空以前的信息)
	 */
	public static synchronized Teacher getInstance(boolean renew) {
		// With renew false this behaves like getInstance(). With true, any reference obtained
		// earlier still points at the old object and keeps its data, but later calls no longer
		// return it.
		if (renew) {
			Current.teacher = new Teacher();
		}
		return Current.teacher;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getDepartment1() {
		return department1;
	}

	public void setDepartment1(String department1) {
		this.department1 = department1;
	}

	public String getDepartment2() {
		return department2;
	}

	public void setDepartment2(String department2) {
		this.department2 = department2;
	}

	public String getDepartment3() {
		return department3;
	}

	public void setDepartment3(String department3) {
		this.department3 = department3;
	}

	public String getDepartmentId1() {
		return departmentId1;
	}

	public void setDepartmentId1(String departmentId1) {
		this.departmentId1 = departmentId1;
	}

	public String getDepartmentId2() {
		return departmentId2;
	}

	public void setDepartmentId2(String departmentId2) {
		this.departmentId2 = departmentId2;
	}

	public String getDepartmentId3() {
		return departmentId3;
	}

	public void setDepartmentId3(String departmentId3) {
		this.departmentId3 = departmentId3;
	}

	public String getHomeTel() {
		return homeTel;
	}

	public void setHomeTel(String homeTel) {
		this.homeTel = homeTel;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public String getPolitics() {
		return politics;
	}

	public void setPolitics(String politics) {
		this.politics = politics;
	}

	public String getIdnum() {
		return idnum;
	}

	public void setIdnum(String idnum) {
		this.idnum = idnum;
	}

	public String getPicName() {
		return picName;
	}

	public void setPicName(String picName) {
		this.picName = picName;
	}

	public String getPostName() {
		return postName;
	}

	public void setPostName(String postName) {
		this.postName = postName;
	}

	public String getJobNo() {
		return jobNo;
	}

	public void setJobNo(String jobNo) {
		this.jobNo = jobNo;
	}

	public String getCardSnr() {
		return cardSnr;
	}

	public void setCardSnr(String cardSnr) {
		this.cardSnr = cardSnr;
	}

	/**
	 * ifkq and sort are primitive ints, so a blank teacher reports 0 for them while its String and
	 * Date fields are null.
	 */
	public int getIfkq() {
		return ifkq;
	}

	public void setIfkq(int ifkq) {
		this.ifkq = ifkq;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getSchoolcode() {
		return schoolcode;
	}

	public void setSchoolcode(String schoolcode) {
		this.schoolcode = schoolcode;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getIsShow() {
		return isShow;
	}

	public void setIsShow(String isShow) {
		this.isShow = isShow;
	}

	public Date getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(Date insertTime) {
		this.insertTime = insertTime;
	}

	/**
	 * The Date getters return the stored object itself, so editing the returned Date changes this
	 * teacher too.
	 */
	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public Date getInTime() {
		return inTime;
	}

	public void setInTime(Date inTime) {
		this.inTime = inTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public String getTeaUserName() {
		return teaUserName;
	}

	public void setTeaUserName(String teaUserName) {
		this.teaUserName = teaUserName;
	}

}
