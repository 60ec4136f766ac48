package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import net.cylalix.app.eyu.entity.ArchivesResponse;

/**
 * @描述: 删除一条新评论的回复解析（调用方未发出请求）
 */
public class ArchivesDelCommentManager extends AbstractWebLoadManager<ArchivesResponse> {

	@Override
	protected ArchivesResponse paserJSON(String result) {
		return TextUtils.isEmpty(result) ? null : new Gson().fromJson(result, ArchivesResponse.class);
	}
}
