/*
 * Builds the form fields for publishing a link-type growth show and hands them to the base
 * loader's startLoad with the share-link action. The reply is turned into an ArchivesResponse by
 * Gson in paserJSON. Every link is published to the same two fixed groups, whatever the caller
 * passes.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.entity.ArchivesResponse;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * @Package net.cylalix.app.eyu.manager
 * @描述: 发布成长秀链接的管理类
 */
public class ArchivesPublishLinkManager extends AbstractWebLoadManager<ArchivesResponse> {

	// 发布成长秀链接
	public void sendPublishLink(String schoolId, String schoolName, int grade, 
			String gradeSectionId, String publisherName, String publish_id,String userType,String contentType,
			String picUrl,String smallPicUrl,String provinceCode,String cityCode,String areaCode,String contentUrl,
			String isContentUrl,String title,String introduce,String classVo,String publisherContent) {
		// The map keys, including those with a trailing underscore, are sent as given.
		Map<String, String> params = new HashMap<String, String>();
		List<String> groupShowType = new ArrayList<String>();
		groupShowType.add("1");
		groupShowType.add("2");
		// The types and names are paired by position: groupShowType_ is sent as ["1","2"], and
		// groupShowName_ is sent as the matching two names in the same order.
		params.put("groupShowType_", new Gson().toJson(groupShowType));
		List<String> groupShowName = new ArrayList<String>();
		groupShowName.add("成长秀");
		groupShowName.add("班级秀");
		params.put("groupShowName_", new Gson().toJson(groupShowName));
		params.put("schoolId", schoolId);
		params.put("schoolName", schoolName);
		// The int grade is sent as text, e.g. 3 becomes "3".
		params.put("grade", grade+"");
		params.put("gradeSectionId", gradeSectionId);
		params.put("publisherName_", publisherName);
		params.put("publishId_", publish_id);
		params.put("userType", userType);
		params.put("contentType", contentType);
		params.put("picUrl_", picUrl);
		params.put("smallPicUrl_", smallPicUrl);
		params.put("provinceCode", provinceCode);
		params.put("cityCode", cityCode);
		params.put("areaCode", areaCode);
		params.put("contentUrl", contentUrl);
		params.put("isContentUrl", isContentUrl);
		params.put("title", title);
		params.put("introduce", introduce);
		params.put("classVo_", classVo);
		params.put("publishContent", publisherContent);
		startLoad(HttpActions.ARCHIVES_SHARE_LINK, params);
	}

	@Override
	protected ArchivesResponse paserJSON(String result) {
		// Returns null for a null or empty reply. Otherwise the raw text is logged at error level
		// and mapped by Gson, which throws on malformed JSON.
		if (TextUtils.isEmpty(result)) {
			return null;
		}else{
			Log.e("ArchivesPublishLink" ,"string = "+result);
			return new Gson().fromJson(result, ArchivesResponse.class);
		}
	}


}
