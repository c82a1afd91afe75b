/*
 * Stand-in for the Rong server-API client (user/getToken): instead of asking RongCloud's server, it issues the
 * token in io.rong.standin.RongCloud, where the IM stand-in's connect accepts it, and answers in the server's
 * JSON: {"code":200,"userId":...,"token":...}; without a user id, code 1002 and no token.
 */
package net.syreno.rong;

import com.google.gson.JsonObject;

import io.rong.standin.RongCloud;
import net.syreno.rong.models.FormatType;
import net.syreno.rong.models.SdkHttpResult;

public class ApiHttpClient {
	public static SdkHttpResult getToken(String appKey, String appSecret, String userId, String userName,
			String portraitUri, FormatType format) throws Exception {
		JsonObject body = new JsonObject();
		if (userId == null || userId.isEmpty()) {
			body.addProperty("code", 1002);
			body.addProperty("errorMessage", "userId is required.");
			return new SdkHttpResult(400, body.toString());
		}
		body.addProperty("code", 200);
		body.addProperty("userId", userId);
		body.addProperty("token", RongCloud.issueToken(userId));
		return new SdkHttpResult(200, body.toString());
	}
}
