package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat open SDK (not served by any registry): a request to the WeChat client.
 */
public abstract class BaseReq {

	public String transaction;
}
