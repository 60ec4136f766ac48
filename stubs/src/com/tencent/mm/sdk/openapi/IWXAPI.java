package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat open SDK (a sign-in/share service; not served by any registry): the handle the
 * app registers with. No WeChat client is on the machine, so nothing is ever shared through it.
 */
public interface IWXAPI {

	boolean registerApp(String appId);
}
