/*
 * Starts a WeChat OAuth login by sending a SendAuth request with the user-info scope, or shows a
 * toast when the WeChat client is not installed.
 */
package net.syreno.util;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeixinUtil {
    // APP_ID 替换为你的应用从官方网站申请到的合法appId
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    
    public static final String BIND = "bind";
    public static final String LOGIN_BIND = "login_bind";

	private static IWXAPI api;
    
    public static void getAuthorize(Context context,String status) {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(context, APP_ID);
        if (!api.isWXAppInstalled()) {//判断手机是否安装微信客户端
        	Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
        } else {// 正常调起微信
            SendAuth.Req req = new SendAuth.Req();
            // 用于获取用户信息
            req.scope = "snsapi_userinfo";
            // The caller's status, for example BIND or LOGIN_BIND, is echoed back as the request's
            // state.
            req.state = status;
            api.sendReq(req);
        }
    }
}
