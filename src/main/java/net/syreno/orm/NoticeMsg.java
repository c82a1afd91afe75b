/*
 * Plain data holder for one system message: category, id, state, title, note, author and authorId,
 * student-related ids and phone, content, four Date timestamps, and Integer like, reply and read
 * values. Its only constructor takes all twenty fields in declaration order, so no instance exists
 * without passing every value. Getters and setters follow with no logic.
 */
package net.syreno.orm;

import java.util.Date;

/**
 * 系统消息. Its fields are the columns of the hand-written table NoticeMsg (IndexSQLiteHelper), so
 * declare no other field, not even a static one.
 */
public class NoticeMsg {

	//信息类别
	private String type;
	private String id;
	//信息状态
	private String sturts;
	//信息标题
	private String title;
	//备注
	private String note;
	//插入数据时间
	private Date insertTime;
	//学校代码
	private String schoolcode;
	//用户id
	private String stuId;
	//图片uri
	private String imgSrc;
	//编号
	private String stuNo;
	//电话
	private String phone;
	//发送内容
	private String conmont;
	//发送时间
	private Date sentTime;
	//查看时间
	private Date seeTime;
	//修改时间
	private Date updateTime;
	//发送者
	private String author;
	//发送者id
	private String authorId;
	//点赞数目
	private Integer likeCount;
	//回复数目
	private Integer replyCount;
	//是否已读
	private Integer isRead;

	/**
	 * Neighbouring parameters share types: sentTime, seeTime and updateTime are all Date, and
	 * likeCount, replyCount and isRead are all Integer. A call that swaps two of them compiles but
	 * stores the values in the wrong fields.
	 */
	public NoticeMsg(String type, String id, String sturts, String title, String note, Date insertTime, String schoolcode, String stuId, String imgSrc, String stuNo, String phone, String conmont, Date sentTime, Date seeTime, Date updateTime, String author, String authorId, Integer likeCount, Integer replyCount, Integer isRead) {
		this.type = type;
		this.id = id;
		this.sturts = sturts;
		this.title = title;
		this.note = note;
		this.insertTime = insertTime;
		this.schoolcode = schoolcode;
		this.stuId = stuId;
		this.imgSrc = imgSrc;
		this.stuNo = stuNo;
		this.phone = phone;
		this.conmont = conmont;
		this.sentTime = sentTime;
		this.seeTime = seeTime;
		this.updateTime = updateTime;
		this.author = author;
		this.authorId = authorId;
		this.likeCount = likeCount;
		this.replyCount = replyCount;
		this.isRead = isRead;
	}

	/**
	 * type is the first constructor argument, ahead of id.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSturts() {
		return sturts;
	}

	public void setSturts(String sturts) {
		this.sturts = sturts;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public Date getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(Date insertTime) {
		this.insertTime = insertTime;
	}

	public String getSchoolcode() {
		return schoolcode;
	}

	public void setSchoolcode(String schoolcode) {
		this.schoolcode = schoolcode;
	}

	public String getStuId() {
		return stuId;
	}

	public void setStuId(String stuId) {
		this.stuId = stuId;
	}

	public String getImgSrc() {
		return imgSrc;
	}

	public void setImgSrc(String imgSrc) {
		this.imgSrc = imgSrc;
	}

	public String getStuNo() {
		return stuNo;
	}

	public void setStuNo(String stuNo) {
		this.stuNo = stuNo;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getConmont() {
		return conmont;
	}

	public void setConmont(String conmont) {
		this.conmont = conmont;
	}

	/**
	 * Date getters return the stored object itself, so changes by a caller reach this record.
	 */
	public Date getSentTime() {
		return sentTime;
	}

	public void setSentTime(Date sentTime) {
		this.sentTime = sentTime;
	}

	public Date getSeeTime() {
		return seeTime;
	}

	public void setSeeTime(Date seeTime) {
		this.seeTime = seeTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	/**
	 * likeCount and replyCount are stored as given; nothing here increments them.
	 */
	public Integer getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(Integer likeCount) {
		this.likeCount = likeCount;
	}

	public Integer getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(Integer replyCount) {
		this.replyCount = replyCount;
	}

	/**
	 * isRead may be null; unboxing it without a check throws NullPointerException.
	 */
	public Integer getIsRead() {
		return isRead;
	}

	public void setIsRead(Integer isRead) {
		this.isRead = isRead;
	}

}
