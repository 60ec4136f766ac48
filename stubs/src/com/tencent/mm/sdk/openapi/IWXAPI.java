package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat open SDK (a sign-in/share service; not served by any registry): the handle the
 * app registers with and shares through. No WeChat client is on the machine: it says so, and sends nothing.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);
}
