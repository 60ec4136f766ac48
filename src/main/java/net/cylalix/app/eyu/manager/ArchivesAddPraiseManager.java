/*
 * Sends a praise for a growth show and maps the reply onto BaseResponse, giving null for an empty
 * body.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.BaseResponse;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * @描述: 成长秀点赞
 */
public class ArchivesAddPraiseManager extends AbstractWebLoadManager<BaseResponse> {

	/**
	 * The praising person is the current person; publishId is the show's publisher. Success is
	 * result "1111".
	 */
	public void addPraise(String grade, String showId, String publisherChildId, String publishId,
			String realName, String commentPic, String userType) {
		Map<String, String> params = new HashMap<String, String>();
		// Every argument is put into the map under its own name, and the method does no checking
		// of its own.
		params.put("grade", grade);
		params.put("showId", showId);
		params.put("publisherChildId", publisherChildId);
		params.put("publishId", publishId);
		// Only personId comes from the stored preferences; realName is the caller's argument,
		// whereas ArchivesAddNewCommentsManager reads the name from preferences as well.
		params.put("personId", EyuPreference.I().getPersonId());
		params.put("realName", realName);
		params.put("commentPic", commentPic);
		params.put("userType", userType);
		startLoad(HttpActions.ARCHIVES_ADDPRAISE, params);
	}

	@Override
	protected BaseResponse paserJSON(String result) {
		return TextUtils.isEmpty(result) ? null : new Gson().fromJson(result, BaseResponse.class);
	}
}
