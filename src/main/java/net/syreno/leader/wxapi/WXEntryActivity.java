/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent pass each incoming intent to the SDK,
 * which then calls onReq or onResp. Only a successful authorization response whose state equals
 * WeixinUtil.LOGIN_BIND stores the openId in MyData and opens WxBindActivity. Every response
 * finishes this activity, matched or not.
 */
package net.syreno.leader.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.syreno.common.MyData;
import net.syreno.login.WxBindActivity;
import net.syreno.util.WeixinUtil;

/**
 * 微信回调：接收WeixinUtil.getAuthorize发起的授权结果，记下微信openId，登录绑定时打开WxBindActivity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String TAG = "WXEntryActivity";
	// APP_ID 同WeixinUtil
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the latest callback intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * Requests coming from the WeChat app are ignored.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		try {
			// The instanceof check guards the cast; a cancelled or denied authorization, or one
			// started with another state, falls through with no action.
			if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp
					&& WeixinUtil.LOGIN_BIND.equals(((SendAuth.Resp) resp).state)) {
				MyData.wx_openId = resp.openId;
				startActivity(new Intent(this, WxBindActivity.class));
			}
		} catch (Exception e) {
			Log.e(TAG, "onResp----出错", e);
		}
		// Placed after the try, so the screen closes even when handling the response failed.
		finish();
	}
}
