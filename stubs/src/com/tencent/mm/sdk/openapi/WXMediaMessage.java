package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat open SDK (not served by any registry): a shared message and its content.
 */
public class WXMediaMessage {

	public interface IMediaObject {
	}

	public final IMediaObject mediaObject;

	public String title;

	public String description;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
