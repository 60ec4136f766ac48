/*
 * Builds form fields for several ways of publishing a growth show and sends them through the base
 * loader to either the add action or the section-show action. Four methods (the picture and diary
 * variants) also attach the first child's id and name when the stored user type is parent. All six
 * read the area code from preferences, with "" when it is unset. Replies are parsed into
 * ArchivesResponse by Gson.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.entity.ArchivesResponse;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * @Package net.cylalix.app.eyu.manager
 * @描述: 发布成长秀的管理类
 */
public class ArchivesPublishManager extends AbstractWebLoadManager<ArchivesResponse> {

	// 发布多张图片
	public void publishArchivesPic(String id, String groupShowType, String groupShowName, String classVo,
			String schoolId, String schoolName, String gradeSectionId, String publisherName, String publish_id,
			String publishContent, String publishType, String userType, String contentType,
			List<String> files) {
		// Publishes pictures to the add action, passing the file list unchanged to
		// startLoadFormimg under the field name "myfiles".
		Map<String, String> params = new HashMap<String, String>();

		params.put("groupShowType_", groupShowType);
		params.put("groupShowName_", groupShowName);
		// The class list is only sent when it is non-empty.
		if (!TextUtils.isEmpty(classVo)) {
			params.put("classVo_", classVo);
		}
		params.put("id", id);
		params.put("schoolId", schoolId);
		params.put("schoolName", schoolName);
		params.put("gradeSectionId", gradeSectionId);
		params.put("publisherName_", publisherName);
		params.put("publishId_", publish_id);
		params.put("publishContent", publishContent);
		params.put("publishType", publishType);
		// contentType is always sent as "1" here, whatever is passed in; fileType is also fixed at
		// "1".
		params.put("contentType", "1");
		params.put("userType", userType);
		
		params.put("fileType", "1");
		// For parents, the cached user object "eyu.user" is read and its children list parsed.
		// Only the first child is used, and only when it has a non-empty name.
		if(UserType.PARENT.toString().equals(EyuPreference.I().getUserType())){
			JyUser ju = (JyUser) EyuApplication.I.readObject("eyu.user");
			List<JyUser> lists = JyUserPaserManager.parser(ju.getChilds());
			if(lists!=null && lists.size()!=0){
				JyUser gg = lists.get(0);
				if (!TextUtils.isEmpty(gg.getName())) {
					String name = gg.getName();
					String ezid = gg.getPersonid();
					params.put("publisherChildId", ezid);
					params.put("publisherChildName", name);
				}
			}
		}
		
		
		//地区改善
		params.put("areaCode",EyuPreference.I().getString("user.areacode", ""));
		
		startLoadFormimg(HttpActions.ARCHIVES_ADD, params, files,"myfiles");
	}
    
	// 记录里发布多张图片
		public void publishArchivesHisPic(String id, String groupShowType, String groupShowName, String classVo,
				String schoolId, String schoolName, String gradeSectionId, String publisherName, String publish_id,
				String publishContent, String publishType, String userType, String contentType,
				List<String> files) {
			// Sends the same fields as publishArchivesPic, but to the section-show action, with
			// the files renamed one by one.
			Map<String, String> params = new HashMap<String, String>();

			params.put("groupShowType_", groupShowType);
			params.put("groupShowName_", groupShowName);
			if (!TextUtils.isEmpty(classVo)) {
				params.put("classVo_", classVo);
			}
			params.put("id", id);
			params.put("schoolId", schoolId);
			params.put("schoolName", schoolName);
			params.put("gradeSectionId", gradeSectionId);
			params.put("publisherName_", publisherName);
			params.put("publishId_", publish_id);
			params.put("publishContent", publishContent);
			params.put("publishType", publishType);
			params.put("contentType", "1");
			params.put("userType", userType);
			
			params.put("fileType", "1");
			if(UserType.PARENT.toString().equals(EyuPreference.I().getUserType())){
				JyUser ju = (JyUser) EyuApplication.I.readObject("eyu.user");
				List<JyUser> lists = JyUserPaserManager.parser(ju.getChilds());
				if(lists!=null && lists.size()!=0){
					JyUser gg = lists.get(0);
					if (!TextUtils.isEmpty(gg.getName())) {
						String name = gg.getName();
						String ezid = gg.getPersonid();
						params.put("publisherChildId", ezid);
						params.put("publisherChildName", name);
					}
				}
			}
			
			
			//地区改善
			params.put("areaCode",EyuPreference.I().getString("user.areacode", ""));
			
			HashMap<String, String> files2 = new HashMap<String, String>();
			// Each path gets its own key, e.g. two files become myfiles0 and myfiles1. files must
			// not be null.
			for (int i = 0; i < files.size(); i++) {
	        	 files2.put("myfiles"+i, files.get(i));
	        }			
			
			startLoadForm(HttpActions.ARCHIVES_ADDSECTIONSHOW, params, files2,"myfiles");
		}
	// 发布文字
	public void publishArchivesWord(String groupShowType, String groupShowName, String classVo,
			String schoolId, String schoolName, String gradeSectionId, String publisherName, String publish_id,
			String publishContent,String userType, String contentType, String journeyTemplate,List<String> files,String studentOathId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("groupShowType_", groupShowType);
		params.put("groupShowName_", groupShowName);
		
		if (!TextUtils.isEmpty(classVo)) {
			params.put("classVo_", classVo);
		}
		params.put("schoolName", schoolName);
		params.put("gradeSectionId", gradeSectionId);
		params.put("publisherName_", publisherName);
		params.put("publishId_", publish_id);

		params.put("publishContent", publishContent);

		params.put("contentType", contentType);
		params.put("journeyTemplate", journeyTemplate);
		params.put("userType", userType);
		params.put("studentOathId",studentOathId);
		params.put("areaCode",EyuPreference.I().getString("user.areacode", ""));
        
        HashMap<String, String> files2 = null;
        // fileType "2" is set only when there are attachments. With an empty list, files2 stays
        // null and only the plain fields are sent. files must not be null.
        if (files.size()!= 0) {
        	params.put("fileType", "2");
        	files2 = new HashMap<String, String>();
        	//拼接文件名字
            for (int i = 0; i < files.size(); i++) {
            	files2.put("myfiles"+i, files.get(i));
            }
		}
        
        startLoadForm(HttpActions.ARCHIVES_ADD, params, files2,"myfiles");
	}

	// 发布成长日记
	public void publishArchivesLog(String id, String groupShowType, String groupShowName, String classVo,
			String schoolId, String schoolName, String gradeSectionId, String publisherName, String publish_id,
			String publishContent, String publishType, String userType, String contentType, String journeyTemplate) {
		// Publishes a diary entry with no files, so startLoadForm gets a null file map and an
		// empty field name. contentType is passed through from the caller.
		Map<String, String> params = new HashMap<String, String>();

		params.put("id", id);
		params.put("groupShowType_", groupShowType);
		params.put("groupShowName_", groupShowName);
		if (!TextUtils.isEmpty(classVo)) {
			params.put("classVo_", classVo);
		}
		params.put("schoolId", schoolId);
		params.put("schoolName", schoolName);
		params.put("gradeSectionId", gradeSectionId);
		params.put("publisherName_", publisherName);
		params.put("publishId_", publish_id);
		params.put("publishContent", publishContent);
		params.put("publishType", publishType);
		params.put("contentType", contentType);
		params.put("userType", userType);
		params.put("journeyTemplate", journeyTemplate);
		if(UserType.PARENT.toString().equals(EyuPreference.I().getUserType())){
			JyUser ju = (JyUser) EyuApplication.I.readObject("eyu.user");
			List<JyUser> lists = JyUserPaserManager.parser(ju.getChilds());
			if(lists!=null && lists.size()!=0){
				JyUser gg = lists.get(0);
				if (!TextUtils.isEmpty(gg.getName())) {
					String eyuId = gg.getPersonid();
					String eyuName = gg.getName();
					params.put("publisherChildId",eyuId );
					params.put("publisherChildName", eyuName);
				}
			}
		}
		
		
		//地区改善
		params.put("areaCode",EyuPreference.I().getString("user.areacode", ""));

		startLoadForm(HttpActions.ARCHIVES_ADD, params, null,"");
	}

	public void publishArchivesHisLog(String id, String groupShowType, String groupShowName, String classVo,
			String schoolId, String schoolName, String gradeSectionId, String publisherName, String publish_id,
			String publishContent, String publishType, String userType, String contentType, String journeyTemplate) {
		// Sends the same fields as publishArchivesLog, but to the section-show action.
		Map<String, String> params = new HashMap<String, String>();

		params.put("id", id);
		params.put("groupShowType_", groupShowType);
		params.put("groupShowName_", groupShowName);
		if (!TextUtils.isEmpty(classVo)) {
			params.put("classVo_", classVo);
		}
		params.put("schoolId", schoolId);
		params.put("schoolName", schoolName);
		params.put("gradeSectionId", gradeSectionId);
		params.put("publisherName_", publisherName);
		params.put("publishId_", publish_id);
		params.put("publishContent", publishContent);
		params.put("publishType", publishType);
		params.put("contentType", contentType);
		params.put("userType", userType);
		params.put("journeyTemplate", journeyTemplate);
		if(UserType.PARENT.toString().equals(EyuPreference.I().getUserType())){
			JyUser ju = (JyUser) EyuApplication.I.readObject("eyu.user");
			List<JyUser> lists = JyUserPaserManager.parser(ju.getChilds());
			if(lists!=null && lists.size()!=0){
				JyUser gg = lists.get(0);
				if (!TextUtils.isEmpty(gg.getName())) {
					String eyuId = gg.getPersonid();
					String eyuName = gg.getName();
					params.put("publisherChildId",eyuId );
					params.put("publisherChildName", eyuName);
				}
			}
		}
		
		
		//地区改善
		params.put("areaCode",EyuPreference.I().getString("user.areacode", ""));

		startLoadForm(HttpActions.ARCHIVES_ADDSECTIONSHOW, params, null,"");
	}
	
	
	// 发布成长秀多图 多音乐
	public void publishArchives(String groupShowType, String groupShowName, String classVo,
			String schoolId, String schoolName, String gradeSectionId, String publisherName, String publish_id,
			String publishContent, String publishType, String userType,String fileType,String contentType,
			String journeyTemplate, List<String> files) {
		// Publishes to the add action with a caller-chosen fileType. classVo_ is put even when it
		// is empty or null.
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("groupShowType_", groupShowType);
		params.put("groupShowName_", groupShowName);
		params.put("classVo_", classVo);
		
		params.put("schoolId", schoolId);
		params.put("schoolName", schoolName);
		params.put("gradeSectionId", gradeSectionId);
		params.put("publisherName_", publisherName);
		params.put("publishId_", publish_id);

		params.put("publishContent", publishContent);
		params.put("publishType", publishType);
		
		params.put("contentType", contentType);
		params.put("userType", userType);
		params.put("journeyTemplate", journeyTemplate);
		params.put("fileType", fileType);
		//地区改善
		params.put("areaCode",EyuPreference.I().getString("user.areacode", ""));
		
		HashMap<String, String> files2 = new HashMap<String, String>();
        // Files are keyed myfiles0, myfiles1 and so on, in list order; files must not be null.
        for (int i = 0; i < files.size(); i++) {
        	files2.put("myfiles"+i, files.get(i));
		}
        
        startLoadForm(HttpActions.ARCHIVES_ADD, params, files2,"myfiles");

	}

	@Override
	protected ArchivesResponse paserJSON(String result) {
		// Returns null for a null or empty reply. Otherwise Gson maps the text into an
		// ArchivesResponse.
		return TextUtils.isEmpty(result) ? null : new Gson().fromJson(result, ArchivesResponse.class);
	}
	
}
