/*
 * Stand-in (not part of the RongCloud SDK): the RongCloud service as the SDK stand-ins share it in this process.
 * ApiHttpClient.getToken issues tokens here, RongIM.connect checks them here, and RongIM.startConversation
 * leaves the conversation it was asked to open here, where a caller (a test) reads it. send() is the IM server
 * passing a text message from one user to another: the connected user's receive-message listener gets it at once,
 * on the caller's thread.
 */
package io.rong.standin;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class RongCloud {
	private static final Map<String, String> users = new ConcurrentHashMap<String, String>();
	private static volatile String connectedUserId;
	private static volatile Opened lastOpened;
	private static volatile RongIMClient.OnReceiveMessageListener receiver;
	private static final AtomicInteger messageIds = new AtomicInteger();

	/** A conversation the IM kit was asked to open. */
	public static final class Opened {
		public final Conversation.ConversationType type;
		public final String targetId;
		public final String title;

		Opened(Conversation.ConversationType type, String targetId, String title) {
			this.type = type;
			this.targetId = targetId;
			this.title = title;
		}
	}

	private RongCloud() {
	}

	public static String issueToken(String userId) {
		String token = UUID.randomUUID().toString().replace("-", "");
		users.put(token, userId);
		return token;
	}

	/** The user id a token was issued for, or null for a token never issued. */
	public static String userOf(String token) {
		return token == null ? null : users.get(token);
	}

	public static void connected(String userId) {
		connectedUserId = userId;
	}

	/** The user id of the last successful connect, or null. */
	public static String connectedUserId() {
		return connectedUserId;
	}

	public static void opened(Conversation.ConversationType type, String targetId, String title) {
		lastOpened = new Opened(type, targetId, title);
	}

	/** The last conversation the IM kit was asked to open, or null. */
	public static Opened lastOpened() {
		return lastOpened;
	}

	public static void receiver(RongIMClient.OnReceiveMessageListener listener) {
		receiver = listener;
	}

	/**
	 * Sends a text message from one user to another; it reaches the receiver only if the addressee is the
	 * connected user and a receive-message listener is set. Returns whether it was delivered.
	 */
	public static boolean send(String fromUserId, String toUserId, String text) {
		RongIMClient.OnReceiveMessageListener listener = receiver;
		if (listener == null || toUserId == null || !toUserId.equals(connectedUserId)) {
			return false;
		}
		long now = System.currentTimeMillis();
		listener.onReceived(new Message(messageIds.incrementAndGet(), fromUserId, now, now, TextMessage.obtain(text)), 0);
		return true;
	}
}
