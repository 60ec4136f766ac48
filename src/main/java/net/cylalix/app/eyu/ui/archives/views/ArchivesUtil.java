package net.cylalix.app.eyu.ui.archives.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;

/**
 * Helpers of the growth album: sharing an entry, image display options, and the EventBus bundles
 * that make the album screens reload.
 */
public class ArchivesUtil {

	/** Broadcast name the album screens listen for. */
	private static final String BROADCAST_ARCHIVES = "net.cylalix.app.eyu.broadcast.archives";

	public interface OnShareUtilListener {
		/** The user chose to send the entry to contacts in the app. */
		void onClickToPeople();
	}

	/**
	 * Offers the ways to share an entry's page: to a WeChat chat, to WeChat moments, and, when
	 * toPeople is set, to contacts in the app (handed to the listener).
	 */
	public static void share(final Context context, final ArchivesShow archivesShow, final IWXAPI api,
			boolean toPeople, final OnShareUtilListener listener) {
		String[] items = toPeople ? new String[] { "微信好友", "微信朋友圈", "发送给联系人" }
				: new String[] { "微信好友", "微信朋友圈" };
		new AlertDialog.Builder(context).setTitle("分享到")
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 2) {
							listener.onClickToPeople();
						} else {
							shareToWeChat(context, archivesShow, api,
									which == 0 ? SendMessageToWX.Req.WXSceneSession
											: SendMessageToWX.Req.WXSceneTimeline);
						}
					}
				}).show();
	}

	private static void shareToWeChat(Context context, ArchivesShow archivesShow, IWXAPI api, int scene) {
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, "没有安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = archivesShow.getContentUrl();
		WXMediaMessage message = new WXMediaMessage(webpage);
		String title = archivesShow.getTitle();
		message.title = TextUtils.isEmpty(title) ? archivesShow.getPublishContent() : title;
		message.description = archivesShow.getPublishContent();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = message;
		req.scene = scene;
		if (!api.sendReq(req)) {
			Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Cached display of album pictures. WebP pictures keep their alpha channel (ARGB_8888); the
	 * others are decoded in RGB_565, half the memory, as EyuApplication.defaultOptions() does.
	 */
	public static DisplayImageOptions defaultOptions(boolean isWebp) {
		if (!isWebp) {
			return EyuApplication.defaultOptions();
		}
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.considerExifParams(true);
		builder.bitmapConfig(Bitmap.Config.ARGB_8888);
		return builder.build();
	}

	/**
	 * Cached display of a head picture (JPEG or PNG); the default head shows while none loads.
	 */
	public static DisplayImageOptions jpgORpngOptions() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.considerExifParams(true);
		builder.showImageOnLoading(R.drawable.ico_user_default);
		builder.showImageForEmptyUri(R.drawable.ico_user_default);
		builder.showImageOnFail(R.drawable.ico_user_default);
		builder.bitmapConfig(Bitmap.Config.ARGB_8888);
		return builder.build();
	}

	/**
	 * Asks the album screens to reload their lists (a person's circle from the server).
	 */
	public static Bundle getNotifyBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("broadcast", BROADCAST_ARCHIVES);
		bundle.putBoolean("refresh", true);
		return bundle;
	}

	/**
	 * Asks the album screens to reload their lists, a person's circle from what is stored.
	 */
	public static Bundle getRefreshMainBundle() {
		Bundle bundle = getNotifyBundle();
		bundle.putBoolean("main", true);
		return bundle;
	}
}
