/*
 * Stand-in (not part of the RongCloud SDK): the RongCloud service as the SDK stand-ins share it in this process.
 * ApiHttpClient.getToken issues tokens here, RongIM.connect checks them here, and RongIM.startConversation
 * leaves the conversation it was asked to open here, where a caller (a test) reads it.
 */
package io.rong.standin;

import io.rong.imlib.model.Conversation;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class RongCloud {
	private static final Map<String, String> users = new ConcurrentHashMap<String, String>();
	private static volatile String connectedUserId;
	private static volatile Opened lastOpened;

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
}
