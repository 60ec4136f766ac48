/*
 * Deletes one new comment of the current person, identified by id and contentType, and maps the
 * reply onto ArchivesResponse.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.ArchivesResponse;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * @描述: 删除一条新评论
 */
public class ArchivesDelCommentManager extends AbstractWebLoadManager<ArchivesResponse> {

	public void delComment(String id, String contentType) {
		Map<String, String> params = new HashMap<String, String>();
		// The owner is always the stored current person; the caller only names the comment.
		params.put("personId", EyuPreference.I().getPersonId());
		params.put("id", id);
		params.put("contentType", contentType);
		startLoad(HttpActions.ARCHIVES_DEL_COMMENT, params);
	}

	@Override
	protected ArchivesResponse paserJSON(String result) {
		// An empty body gives null.
		return TextUtils.isEmpty(result) ? null : new Gson().fromJson(result, ArchivesResponse.class);
	}
}
