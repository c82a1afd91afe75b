/*
 * Stand-in for the WeChat SDK's IWXAPI implementation together with the WeChat app on the phone: WeChat is
 * installed, one WeChat user is signed in (an id drawn once per process), and an authorization request is
 * agreed to at once. The answer goes, as WeChat sends it, in an Intent to <app package>.wxapi.WXEntryActivity,
 * whose handleIntent reads it back as a SendAuth.Resp: the request's state, a fresh code, errCode ERR_OK, and
 * the user's openid for the requesting app id.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

class WXApiImpl implements IWXAPI {
	private static final String WECHAT_USER = "wxid_" + UUID.randomUUID().toString().substring(0, 8);
	private static final String TYPE = "wx_standin_type", AUTH = "sendauth", ERR_CODE = "wx_standin_errcode",
			OPEN_ID = "wx_standin_openid", CODE = "wx_standin_code", STATE = "wx_standin_state";

	private final Context context;
	private final String appId;

	WXApiImpl(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	public boolean isWXAppInstalled() {
		return true;
	}

	public boolean sendReq(BaseReq req) {
		if (!(req instanceof SendAuth.Req)) {
			return false;
		}
		String pkg = context.getPackageName();
		Intent answer = new Intent().setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra(TYPE, AUTH)
				.putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK)
				.putExtra(OPEN_ID, "o" + UUID.nameUUIDFromBytes((appId + "/" + WECHAT_USER).getBytes()).toString().replace("-", ""))
				.putExtra(CODE, UUID.randomUUID().toString().replace("-", ""))
				.putExtra(STATE, ((SendAuth.Req) req).state);
		context.startActivity(answer);
		return true;
	}

	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || !AUTH.equals(intent.getStringExtra(TYPE))) {
			return false;
		}
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
		resp.openId = intent.getStringExtra(OPEN_ID);
		resp.code = intent.getStringExtra(CODE);
		resp.state = intent.getStringExtra(STATE);
		handler.onResp(resp);
		return true;
	}
}
