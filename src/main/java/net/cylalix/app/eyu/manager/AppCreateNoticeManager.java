/*
 * Builds and sends the two kinds of notice publication, a plain class notice and a homework
 * notice. Each public method fills a payload object from its arguments plus the signed-in person's
 * id and real name from EyuPreference. It then wraps the payload in a holder whose only field is
 * params, serializes the holder with Gson and hands the JSON to startPublish under the same
 * NOTICE_PUBLISH action. The two payloads differ only by the subject fields and the type code: "1"
 * for a class notice, "2" for homework. paserJSON decodes the server reply into an AppResponse.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

import net.cylalix.app.eyu.entity.AppAttach;
import net.cylalix.app.eyu.entity.AppResponse;
import net.cylalix.app.eyu.entity.AppSende;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 发布通知（包括家庭作业布置然后发这种特例）
 * 
 *
 */
public class AppCreateNoticeManager extends AbstractWebLoadManager<AppResponse>{
	/**
	 * Publishes a class notice and returns nothing; sendNum and objects go into the payload
	 * unchecked, and the request is handed off to startPublish.
	 */
	public void publishClassNotice(String title,String content,String sendNum,List<AppAttach> attach,List<AppSende> objects){
		AppClassParams params = new AppClassParams();
		AppClassNotice appClassParams = new AppClassNotice();
		// A null or empty attachment list leaves attach unset, so with Gson's default null
		// handling the attach key is left out of the JSON instead of being sent as an empty array.
		if(attach == null || attach.size() == 0){
		}else{
			appClassParams.setAttach(attach);		
		}
		appClassParams.setContent(content);
		appClassParams.setObjects(objects);
		// Publisher id and name are read from the stored preferences at call time, so the caller
		// cannot set them and they always name whoever is signed in.
		appClassParams.setPublisherId(EyuPreference.I().getPersonId());
		appClassParams.setPublisherName(EyuPreference.I().getRealName());
		appClassParams.setSendNum(sendNum);
		appClassParams.setTitle(title);
		// Type "1" is the only thing that tells the server this is a class notice;
		// publishWorkNotice sends "2" to the same action.
		appClassParams.setType("1");
		params.setParams(appClassParams);
		Gson gson = new Gson();
		// Serializing the holder rather than the notice yields {"params":{...}}, with each field
		// name of AppClassNotice as a JSON key, so renaming a field changes the key that is sent.
		String json = gson.toJson(params);
		startPublish(2, 30000, 1, 3, HttpActions.NOTICE_PUBLISH, json);
	}

	/**
	 * 发布家庭作业
	 * @param title 标题
	 * @param content 内容
	 * @param subejctId 科目id
	 * @param subject 科目名称
	 * @param sendNum 发送人数
	 * @param attach 附件列表
	 * @param objects 发送对象列表
	 */
	public void publishWorkNotice(String title,String content,String subejctId,String subject,String sendNum,List<AppAttach> attach,List<AppSende> objects){
		AppWorkParams params = new AppWorkParams();
		AppWorkNotice appWorkParams = new AppWorkNotice();
		if(attach == null || attach.size() == 0){
		}else{
			appWorkParams.setAttach(attach);		
		}
		appWorkParams.setContent(content);
		appWorkParams.setObjects(objects);
		appWorkParams.setPublisherId(EyuPreference.I().getPersonId());
		appWorkParams.setPublisherName(EyuPreference.I().getRealName());
		// Subject name and id are the only fields a homework notice adds over a class notice; the
		// argument subejctId feeds setSubjectId.
		appWorkParams.setSubject(subject);
		appWorkParams.setSubjectId(subejctId);
		appWorkParams.setSendNum(sendNum);
		appWorkParams.setTitle(title);
		// Type "2" marks the notice as homework.
		appWorkParams.setType("2");
		params.setParams(appWorkParams);
		Gson gson = new Gson();
		String json = gson.toJson(params);
		startPublish(2, 30000, 1, 3, HttpActions.NOTICE_PUBLISH, json);
	}

	/**
	 * Holder that gives the homework JSON its outer params key.
	 */
	class AppWorkParams{
		AppWorkNotice params;

		public AppWorkNotice getParams() {
			return params;
		}

		public void setParams(AppWorkNotice params) {
			this.params = params;
		}
		
		
	}
	
	/**
	 * Homework payload; Gson reads these fields by reflection, so their names are the JSON keys,
	 * and any left null, such as attach, are omitted.
	 */
	class AppWorkNotice{
		String title;
		String content;
		String publisherId;
		String publisherName;
		String subjectId;
		String subject;
		String type;
		String sendNum;
		List<AppAttach> attach;
		List<AppSende> objects;
		
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public String getPublisherId() {
			return publisherId;
		}
		public void setPublisherId(String publisherId) {
			this.publisherId = publisherId;
		}
		public String getPublisherName() {
			return publisherName;
		}
		public void setPublisherName(String publisherName) {
			this.publisherName = publisherName;
		}
		public String getSubjectId() {
			return subjectId;
		}
		public void setSubjectId(String subjectId) {
			this.subjectId = subjectId;
		}
		public String getSubject() {
			return subject;
		}
		public void setSubject(String subject) {
			this.subject = subject;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public List<AppAttach> getAttach() {
			return attach;
		}
		public void setAttach(List<AppAttach> attach) {
			this.attach = attach;
		}
		public String getSendNum() {
			return sendNum;
		}
		public void setSendNum(String sendNum) {
			this.sendNum = sendNum;
		}
		public List<AppSende> getObjects() {
			return objects;
		}
		public void setObjects(List<AppSende> objects) {
			this.objects = objects;
		}
		
		
	}
	
	class AppClassParams{
		AppClassNotice params;

		public AppClassNotice getParams() {
			return params;
		}

		public void setParams(AppClassNotice params) {
			this.params = params;
		}
		
		
	}
	
	/**
	 * Class-notice payload: the homework payload without subjectId and subject.
	 */
	class AppClassNotice{
		String title;
		String content;
		String publisherId;
		String publisherName;
		String type;
		String sendNum;
		List<AppAttach> attach;
		List<AppSende> objects;
		
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public String getPublisherId() {
			return publisherId;
		}
		public void setPublisherId(String publisherId) {
			this.publisherId = publisherId;
		}
		public String getPublisherName() {
			return publisherName;
		}
		public void setPublisherName(String publisherName) {
			this.publisherName = publisherName;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public List<AppAttach> getAttach() {
			return attach;
		}
		public void setAttach(List<AppAttach> attach) {
			this.attach = attach;
		}
		public String getSendNum() {
			return sendNum;
		}
		public void setSendNum(String sendNum) {
			this.sendNum = sendNum;
		}
		public List<AppSende> getObjects() {
			return objects;
		}
		public void setObjects(List<AppSende> objects) {
			this.objects = objects;
		}
		
		
	}
	
	/**
	 * Returns null for a null or empty body, and also when Gson rejects the text, because the
	 * JsonSyntaxException is only logged; the null alone does not tell a caller which case
	 * happened.
	 */
	@Override
	protected AppResponse paserJSON(String data) {

		if(TextUtils.isEmpty(data)){
			return null;
		}
		
		AppResponse response = null;
		try {
			Gson gsonAppResponse = new Gson();
			response = gsonAppResponse.fromJson(data, AppResponse.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}

		return response;	
	}

}
