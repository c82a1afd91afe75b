/* Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq: the type of a request sent to WeChat. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
