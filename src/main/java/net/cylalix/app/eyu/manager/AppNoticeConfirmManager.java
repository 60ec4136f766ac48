/*
 * Tells the server that the signed-in user has confirmed a notice. confrim sends
 * {"params":{"id":...,"userId":...}} under NOTICE_CONFIRM through startLoadEntity, with the user
 * id taken from EyuPreference, and paserJSON decodes the reply into an AppResponse.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import net.cylalix.app.eyu.entity.AppResponse;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 确认通知
 *
 */
public class AppNoticeConfirmManager extends AbstractWebLoadManager<AppResponse>{
	
	public void confrim(String id){
		AppNoticeConfrimParams noticeConfrimParams = new AppNoticeConfrimParams();
		AppNoticeConfrim appNoticeConfrim = new AppNoticeConfrim();
		appNoticeConfrim.setId(id);
		appNoticeConfrim.setUserId(EyuPreference.I().getPersonId());
		noticeConfrimParams.setParams(appNoticeConfrim);
		Gson gson = new Gson();
		String json = gson.toJson(noticeConfrimParams);
		startLoadEntity(HttpActions.NOTICE_CONFIRM, json);
	}
	
	
	class AppNoticeConfrimParams{
		AppNoticeConfrim params;

		public AppNoticeConfrim getParams() {
			return params;
		}

		public void setParams(AppNoticeConfrim params) {
			this.params = params;
		}
		
		
	}
	
	/**
	 * The fields are private, yet Gson still serializes them, since it reads fields by reflection
	 * regardless of access.
	 */
	class AppNoticeConfrim{
		private String id;
		private String userId;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getUserId() {
			return userId;
		}
		public void setUserId(String userId) {
			this.userId = userId;
		}
		
		
	}
	
	@Override
	protected AppResponse paserJSON(String data) {
		// A null or empty body yields null; otherwise Gson decodes it, and a body that is the JSON
		// literal null also yields null.
		if(TextUtils.isEmpty(data)){
			return null;
		}
		AppResponse list = null;
		Gson gson = new Gson();
		list = gson.fromJson(data, AppResponse.class);
		return list;
	}
	
}
