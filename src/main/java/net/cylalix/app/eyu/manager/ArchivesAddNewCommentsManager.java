/*
 * Adds a comment to a growth show. addComment sends the caller's fields plus the current person's
 * id and real name, and paserJSON maps the reply onto ArchivesResponse, giving null for an empty
 * body.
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
 * @描述: 成长秀添加评论
 */
public class ArchivesAddNewCommentsManager extends AbstractWebLoadManager<ArchivesResponse> {

	/**
	 * The commenter is the current person; publishId is the show's publisher. A success reply
	 * carries the new comment id under "id".
	 */
	public void addComment(String content, String showId, String contentType, String journeyTemplate,
			String commentPic, String userType, String publishId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("content", content);
		params.put("showId", showId);
		params.put("contentType", contentType);
		params.put("journeyTemplate", journeyTemplate);
		params.put("commentPic", commentPic);
		params.put("userType", userType);
		params.put("publishId", publishId);
		// personId and realName are read from the stored preferences at call time, so they reflect
		// whoever is logged in at that moment.
		params.put("personId", EyuPreference.I().getPersonId());
		params.put("realName", EyuPreference.I().getRealName());
		startLoad(HttpActions.ARCHIVES_ADDNEWCOMMENTS, params);
	}

	@Override
	protected ArchivesResponse paserJSON(String result) {
		// Any non-empty text is handed straight to Gson.
		return TextUtils.isEmpty(result) ? null : new Gson().fromJson(result, ArchivesResponse.class);
	}
}
