/*
 * Plain data holder for the last message exchanged with a contact: sender and user ids, send and
 * receive times and statuses, the message id, content, a diffTime text and an unread count. It has
 * only getters and setters.
 */
package net.syreno.orm;

import java.util.Date;

/**
 * 课程联系人：最后发送信息. Its fields are the columns of the hand-written table ContactLastSendInfo
 * (IndexSQLiteHelper), so declare no other field, not even a static one.
 */
public class ContactLastSendInfo {

	private String id;
	//发送者id
	private String senderUserId;
	//用户id
	private String appuser;
	//发送时间
	private Date sentTime;
	//发送状态
	private String sentStatus;
	//接收时间
	private Date receivedTime;
	//接收状态
	private String receivedStatus;
	//信息id
	private String messageId;
	//信息内容
	private String content;
	//时间差 (yyyy-MM-dd HH:mm:ss)
	private String diffTime;
	//未读信息数目
	private int notReadyNum;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSenderUserId() {
		return senderUserId;
	}

	public void setSenderUserId(String senderUserId) {
		this.senderUserId = senderUserId;
	}

	public String getAppuser() {
		return appuser;
	}

	public void setAppuser(String appuser) {
		this.appuser = appuser;
	}

	/**
	 * Date getters return the stored object itself, not a copy, so a caller that changes it
	 * changes this record too.
	 */
	public Date getSentTime() {
		return sentTime;
	}

	public void setSentTime(Date sentTime) {
		this.sentTime = sentTime;
	}

	public String getSentStatus() {
		return sentStatus;
	}

	public void setSentStatus(String sentStatus) {
		this.sentStatus = sentStatus;
	}

	public Date getReceivedTime() {
		return receivedTime;
	}

	public void setReceivedTime(Date receivedTime) {
		this.receivedTime = receivedTime;
	}

	public String getReceivedStatus() {
		return receivedStatus;
	}

	public void setReceivedStatus(String receivedStatus) {
		this.receivedStatus = receivedStatus;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDiffTime() {
		return diffTime;
	}

	/**
	 * diffTime is stored as text; nothing here computes it from sentTime or receivedTime.
	 */
	public void setDiffTime(String diffTime) {
		this.diffTime = diffTime;
	}

	/**
	 * notReadyNum is a primitive int, so it reads 0 rather than null until it is set.
	 */
	public int getNotReadyNum() {
		return notReadyNum;
	}

	public void setNotReadyNum(int notReadyNum) {
		this.notReadyNum = notReadyNum;
	}

}
