/* Stand-in for the RongCloud IM SDK's io.rong.imlib.RongIMClient: the connect callback and its error type, the receive-message listener. */
package io.rong.imlib;

import io.rong.imlib.model.Message;

public class RongIMClient {
	public enum ErrorCode {
	}

	public static abstract class ConnectCallback {
		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);

		public abstract void onTokenIncorrect();
	}

	/** Called for each message the connected user receives; left: how many more of the same batch follow. */
	public interface OnReceiveMessageListener {
		boolean onReceived(Message message, int left);
	}
}
