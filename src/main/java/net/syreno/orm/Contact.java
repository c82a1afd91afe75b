/*
 * Plain data holder with eighteen String fields, each with a getter and a setter. There is no
 * logic, validation or default value, so every field is null until it is set.
 */
package net.syreno.orm;

/**
 * 课程联系人. Kept in the reflected table Contact: every declared field is a column.
 */
public class Contact {

	private String id;
	//姓名
	private String name;
	//电话1
	private String phone1;
	//电话2
	private String phone2;
	/**
	 * qq and email are free text; no format is checked here.
	 */
	private String qq;
	private String email;
	//微信
	private String webCat;
	//类别：学生/教师
	private String type;
	//头像
	private String imgSrc;
	//备注
	private String note;
	//是否显示
	private String isShow;
	//联系人(学生/教师)id
	private String stuId;
	//所属用户id
	private String useId;
	//学校代码
	private String schoolcode;
	//年级id
	private String gradeId;
	//班级id
	private String classId;
	//状态：0有效
	private String status;
	//拼音首字母，列表排序用
	private String sortLetters;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Setting name does not update sortLetters, so the caller must keep the two in step.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getPhone1() {
		return phone1;
	}

	public void setPhone1(String phone1) {
		this.phone1 = phone1;
	}

	public String getPhone2() {
		return phone2;
	}

	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWebCat() {
		return webCat;
	}

	public void setWebCat(String webCat) {
		this.webCat = webCat;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getImgSrc() {
		return imgSrc;
	}

	public void setImgSrc(String imgSrc) {
		this.imgSrc = imgSrc;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * isShow and status are Strings, so callers compare text such as "0", not numbers.
	 */
	public String getIsShow() {
		return isShow;
	}

	public void setIsShow(String isShow) {
		this.isShow = isShow;
	}

	public String getStuId() {
		return stuId;
	}

	public void setStuId(String stuId) {
		this.stuId = stuId;
	}

	public String getUseId() {
		return useId;
	}

	public void setUseId(String useId) {
		this.useId = useId;
	}

	public String getSchoolcode() {
		return schoolcode;
	}

	public void setSchoolcode(String schoolcode) {
		this.schoolcode = schoolcode;
	}

	public String getGradeId() {
		return gradeId;
	}

	public void setGradeId(String gradeId) {
		this.gradeId = gradeId;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Returns the letters as stored; nothing here derives them from name, so they must be set
	 * before a list is sorted on them.
	 */
	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

}
