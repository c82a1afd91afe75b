/* Stand-in for the RongCloud IM SDK's io.rong.imlib.model.Message: a message as the receiver gets it. */
package io.rong.imlib.model;

/**
 * Fields here are set only by this constructor; the SDK's Message also has setters.
 */
public class Message {
	private final int messageId;
	private final String senderUserId;
	private final long sentTime;
	private final long receivedTime;
	private final MessageContent content;

	public Message(int messageId, String senderUserId, long sentTime, long receivedTime, MessageContent content) {
		this.messageId = messageId;
		this.senderUserId = senderUserId;
		this.sentTime = sentTime;
		this.receivedTime = receivedTime;
		this.content = content;
	}

	public int getMessageId() {
		return messageId;
	}

	public String getSenderUserId() {
		return senderUserId;
	}

	public long getSentTime() {
		return sentTime;
	}

	public long getReceivedTime() {
		return receivedTime;
	}

	public MessageContent getContent() {
		return content;
	}
}
