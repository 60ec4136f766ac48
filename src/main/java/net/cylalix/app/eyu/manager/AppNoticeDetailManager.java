/*
 * Fetches one notice's detail and turns the reply into an AppNoticeDetail tree.
 * loadAppNoticeDetail sends the notice id with the signed-in user's id and type, wrapped under
 * params, to NOTICE_DETAIL. paserJSON walks the reply by hand with org.json. It reads the
 * top-level code and message, then the data object with its scalar fields, its attachment list and
 * its recipients grouped by class. Missing keys fall back to the opt* defaults (empty string or 0)
 * rather than failing.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.entity.AppNoticeAttach;
import net.cylalix.app.eyu.entity.AppNoticeData;
import net.cylalix.app.eyu.entity.AppNoticeDetail;
import net.cylalix.app.eyu.entity.AppNoticeObjects;
import net.cylalix.app.eyu.entity.AppNoticeObjectsList;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知详情
 */
public class AppNoticeDetailManager extends AbstractWebLoadManager<AppNoticeDetail>{

	/**
	 * 加载通知详情
	 */
	public void loadAppNoticeDetail(String noticeId){
		AppNoticeParam noticeParams = new AppNoticeParam();
		AppNoticeDetailParams params = new AppNoticeDetailParams();
		params.setId(noticeId);
		params.setUserId(EyuPreference.I().getPersonId());
		params.setUserType(EyuPreference.I().getUserType());
		noticeParams.setParams(params);
		Gson gson = new Gson();
		String json = gson.toJson(noticeParams);
		startLoadEntity(HttpActions.NOTICE_DETAIL, json);
	}
		
	@Override
	protected AppNoticeDetail paserJSON(String data) {
		if(TextUtils.isEmpty(data)){
			return null;
		}
		AppNoticeDetail noticeDetail = null;
		try {
			JSONObject detailJsonObject = new JSONObject(data);
			noticeDetail = new AppNoticeDetail();
			noticeDetail.setCode(detailJsonObject.optString("code"));
			noticeDetail.setMessage(detailJsonObject.optString("message"));
			AppNoticeData noticeAppNoticeData = new AppNoticeData();
			JSONObject noticeDataJsonObject = detailJsonObject.optJSONObject("data");
			// Without a data object the result still carries code and message but no data, so a
			// caller can still read an error reply.
			if(noticeDataJsonObject != null){
				noticeAppNoticeData.setConfirmnum(noticeDataJsonObject.optInt("confirmnum"));
				noticeAppNoticeData.setContent(noticeDataJsonObject.optString("content"));
				// createdate and modifydate are read with optLong, so an absent key gives 0.
				noticeAppNoticeData.setCreatedate(noticeDataJsonObject.optLong("createdate"));
				noticeAppNoticeData.setIscomplete(noticeDataJsonObject.optInt("iscomplete"));
				noticeAppNoticeData.setIsread(noticeDataJsonObject.optInt("isread"));
				noticeAppNoticeData.setModifydate(noticeDataJsonObject.optLong("modifydate"));
				noticeAppNoticeData.setNoticeid(noticeDataJsonObject.optString("noticeid"));
				noticeAppNoticeData.setPublisherid(noticeDataJsonObject.optString("publisherid"));
				noticeAppNoticeData.setPublishername(noticeDataJsonObject.optString("publishername"));
				noticeAppNoticeData.setSendnum(noticeDataJsonObject.optInt("sendnum"));
				noticeAppNoticeData.setSubject(noticeDataJsonObject.optString("subject"));
				noticeAppNoticeData.setSubjectid(noticeDataJsonObject.optString("subjectid"));
				noticeAppNoticeData.setTitle(noticeDataJsonObject.optString("title"));
				// attach is read as a string and parsed again. This accepts either a real JSON
				// array or a string holding array text. org.json's optString turns a JSON null
				// into the text "null", which is why that text is checked as well.
				String attachStr = noticeDataJsonObject.optString("attach");
				if(!TextUtils.isEmpty(attachStr) && !"null".equals(attachStr)){
					JSONArray attachJsonArray = new JSONArray(attachStr);
					if(attachJsonArray != null){
						List<AppNoticeAttach> attachList = new ArrayList<AppNoticeAttach>();
						// Attachment keys are camelCase (realName, thumbUrl), unlike the
						// lower-case keys of the data object.
						for(int j = 0 ; j < attachJsonArray.length() ; j++){
							JSONObject aJsonObject = attachJsonArray.optJSONObject(j);
							AppNoticeAttach noticeAttach = new AppNoticeAttach();
							noticeAttach.setLength(aJsonObject.optString("length"));
							noticeAttach.setPath(aJsonObject.optString("path"));
							noticeAttach.setRealName(aJsonObject.optString("realName"));
							noticeAttach.setThumbUrl(aJsonObject.optString("thumbUrl"));
							noticeAttach.setType(aJsonObject.optString("type"));
							noticeAttach.setUrl(aJsonObject.optString("url"));
							attachList.add(noticeAttach);
						}
						noticeAppNoticeData.setAttach(attachList);
					}
				}
				// objects goes through the same string round trip as attach; each entry is one
				// class with its own object array of recipients.
				String objectsStr = noticeDataJsonObject.optString("objects");
				if(!TextUtils.isEmpty(objectsStr) && !"null".equals(objectsStr)){
					JSONArray objectsJsonArray = new JSONArray(objectsStr);
					if(objectsJsonArray != null){
						List<AppNoticeObjectsList> objectsList = new ArrayList<AppNoticeObjectsList>();
						for(int i = 0 ; i < objectsJsonArray.length() ; i ++){
							JSONObject jsonObject = objectsJsonArray.optJSONObject(i);
							AppNoticeObjectsList appNoticeObjectsList = new AppNoticeObjectsList();
							appNoticeObjectsList.setClassid(jsonObject.optString("classid"));
							appNoticeObjectsList.setClassname(jsonObject.optString("classname"));
							// optJSONArray returns null when object is absent or not an array;
							// such a class is still added, only without a recipient list.
							JSONArray objectJsonArray = jsonObject.optJSONArray("object");
							if(objectJsonArray != null){
								List<AppNoticeObjects> objects = new ArrayList<AppNoticeObjects>();
								for(int j = 0 ; j < objectJsonArray.length() ; j ++){
									JSONObject jo = objectJsonArray.optJSONObject(j);
									AppNoticeObjects appNoticeObjects = new AppNoticeObjects();
									appNoticeObjects.setId(jo.optString("id"));
									appNoticeObjects.setIscomplete(jo.optInt("iscomplete"));
									appNoticeObjects.setIsread(jo.optInt("isread"));
									appNoticeObjects.setName(jo.optString("name"));
									appNoticeObjects.setPhoto(jo.optString("photo"));
									objects.add(appNoticeObjects);
								}
								appNoticeObjectsList.setObject(objects);
							}
							objectsList.add(appNoticeObjectsList);
						}
						noticeAppNoticeData.setObjects(objectsList);
					}
				}
				// data is attached only after both lists are built.
				noticeDetail.setData(noticeAppNoticeData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any JSONException, including one thrown while reparsing attach or objects, throws
			// away the partly built result, so a caller gets either the whole tree or null.
			noticeDetail = null;
		}
		return noticeDetail;
	}
	
	/**
	 * Holder that gives the request its outer params key.
	 */
	class AppNoticeParam{
		AppNoticeDetailParams params;

		public AppNoticeDetailParams getParams() {
			return params;
		}

		public void setParams(AppNoticeDetailParams params) {
			this.params = params;
		}
		
		
	}
	
	class AppNoticeDetailParams{
		String id;
		String userType;
		String userId;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getUserType() {
			return userType;
		}
		public void setUserType(String userType) {
			this.userType = userType;
		}
		public String getUserId() {
			return userId;
		}
		public void setUserId(String userId) {
			this.userId = userId;
		}
		
		
	}
}
