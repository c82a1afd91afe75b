/* Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApiImpl(context, appId);
	}
}
