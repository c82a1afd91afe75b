/* Stand-in for the RongCloud IM SDK's io.rong.imlib.model.Conversation: only the conversation type the app uses. */
package io.rong.imlib.model;

public class Conversation {
	public enum ConversationType {
		PRIVATE
	}
}
