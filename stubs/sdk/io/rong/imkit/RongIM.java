/*
 * Stand-in for the RongCloud IM kit's io.rong.imkit.RongIM: connect accepts the tokens that the server-API
 * stand-in (net.syreno.rong.ApiHttpClient) issued and calls back on the main thread, as the kit does;
 * startConversation keeps the conversation asked for in io.rong.standin.RongCloud instead of opening a chat screen;
 * the receive-message listener is kept there too, which hands it the messages sent to the connected user.
 */
package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.standin.RongCloud;

public class RongIM {
	private static final RongIM instance = new RongIM();
	private static volatile LocationProvider locationProvider;

	public interface LocationProvider {
		void onStartLocation(Context context, LocationCallback callback);

		interface LocationCallback {
		}
	}

	public static RongIM getInstance() {
		return instance;
	}

	public static void connect(String token, final RongIMClient.ConnectCallback callback) {
		final String userId = RongCloud.userOf(token);
		if (userId != null) {
			RongCloud.connected(userId);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (userId != null) {
					callback.onSuccess(userId);
				} else {
					callback.onTokenIncorrect();
				}
			}
		});
	}

	public static void setLocationProvider(LocationProvider provider) {
		locationProvider = provider;
	}

	public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
		RongCloud.receiver(listener);
	}

	public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
		RongCloud.opened(type, targetId, title);
	}
}
