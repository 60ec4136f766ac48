/*
 * Fetches the comment list of one growth show by its id and maps the reply onto
 * ArchivesNewCommentList, the same type the new-comment list uses.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.ArchivesNewCommentList;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * @描述: 一条成长秀的评论列表，回复 {result, cmlist:[...]}
 */
public class ArchivesCommentsManager extends AbstractWebLoadManager<ArchivesNewCommentList> {

	public void loadComment(String id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		startLoad(HttpActions.ARCHIVES_COMMENTS, params);
	}

	@Override
	protected ArchivesNewCommentList paserJSON(String result) {
		// An empty body gives null; any other text goes straight to Gson.
		return TextUtils.isEmpty(result) ? null : new Gson().fromJson(result, ArchivesNewCommentList.class);
	}
}
