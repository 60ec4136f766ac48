package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat open SDK (not served by any registry): the request that shares a message to a
 * chat or to moments.
 */
public class SendMessageToWX {

	public static class Req extends BaseReq {

		public static final int WXSceneSession = 0;

		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;

		public int scene;
	}
}
