/*
 * Fetches the new comments received by the current person, sending only personId from the stored
 * preferences, and maps the reply onto ArchivesNewCommentList.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.ArchivesNewCommentList;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * @描述: 当前用户收到的新评论，回复 {result, cmlist:[...]}
 */
public class ArchivesNewCommentsManager extends AbstractWebLoadManager<ArchivesNewCommentList> {

	public void newComment() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("personId", EyuPreference.I().getPersonId());
		startLoad(HttpActions.ARCHIVES_NEWCOMMENT, params);
	}

	@Override
	protected ArchivesNewCommentList paserJSON(String result) {
		// An empty body gives null; any other text goes straight to Gson.
		return TextUtils.isEmpty(result) ? null : new Gson().fromJson(result, ArchivesNewCommentList.class);
	}
}
