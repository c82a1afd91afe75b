/* Stand-in for the RongCloud IM SDK's io.rong.imlib.RongIMClient: the connect callback and its error type. */
package io.rong.imlib;

public class RongIMClient {
	public enum ErrorCode {
	}

	public static abstract class ConnectCallback {
		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);

		public abstract void onTokenIncorrect();
	}
}
