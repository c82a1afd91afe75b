/*
 * Holds one row of the session list: the contact's id, name, phone and headImg, the xcTime and
 * noteOrContent of the last message, and an unread count. Every value is set and read through
 * plain accessors with no checks.
 */
package net.syreno.orm;

/**
 * 会话列表中的一行 (kept in memory only).
 */
public class SessionRecord {

	//联系人id
	private String id;
	//联系人名称
	private String name;
	//电话
	private String phone;
	//头像
	private String headImg;
	//最后信息时间
	private String xcTime;
	//最后信息内容
	private String noteOrContent;
	//未读数目
	private int notReady;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getXcTime() {
		return xcTime;
	}

	public void setXcTime(String xcTime) {
		this.xcTime = xcTime;
	}

	public String getNoteOrContent() {
		return noteOrContent;
	}

	public void setNoteOrContent(String noteOrContent) {
		this.noteOrContent = noteOrContent;
	}

	/**
	 * notReady is a primitive int, so a record whose count was never set reports 0 while its
	 * String fields stay null.
	 */
	public int getNotReady() {
		return notReady;
	}

	public void setNotReady(int notReady) {
		this.notReady = notReady;
	}

}
