/*
 * Publishes an archive entry handed over in an intent Bundle under "archive", then syncs the
 * result into the local ArchivesShow table. onStartCommand copies the bundle's fields and calls
 * sendArchives. sendArchives picks a picture publish when temporary image paths are present and a
 * log publish otherwise. The response listener finds local rows with the given id that did not
 * come from the network, marks them sent or failed, and broadcasts a success or failure intent
 * that other components can receive by action string.
 */
package net.cylalix.app.eyu.ui.archives;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.db.ArchivesShowDao;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.entity.ArchivesResponse;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.ArchivesPublishManager;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.utils.CompressImage;

public class ArchivesPublishService extends Service {
	private JyUser jyUser;
	private ArchivesShowDao mArchivesShowDao;
	private String id;
	private int contentType;
	private String groupShowTypeValue;
	private String groupShowNameValue;
	private String classVoJson;
	private String classId;
	private String className;
	private String schoolId;
	private String schoolName;
	private String gradeSectionId;
	private String publisherName;
	private String publisherId;
	private String publishContent;
	private String publishType;
	private String userType;
	private String journeyTemplate;
	private boolean isFromNet;
	private boolean isSendSuccess;
	/**
	 * These two intents carry only an action, so receivers must register for these exact action
	 * strings.
	 */
	private Intent send_archives_success_intent = new Intent("net.cylalix.app.eyu.ui.archives.SEND_ARCHIVES_SUCCESS_RECEIVER"); 
	private Intent send_archives_failure_intent = new Intent("net.cylalix.app.eyu.ui.archives.SEND_ARCHIVES_FAILURE_RECEIVER"); 
	private ArrayList<String> photos;
	private ArrayList<String> tempImagesPath;
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		DaoSession daoSession = EyuApplication.I.getDaoSession();
		mArchivesShowDao = daoSession.getArchivesShowDao();
		// The intent can be null when the system restarts the service, and in that case nothing is
		// published.
		if(intent!=null){
			Bundle bundler = intent.getBundleExtra("archive");
			photos = bundler.getStringArrayList("photos");
			tempImagesPath = bundler.getStringArrayList("tempImagesPath");
			contentType = bundler.getInt("contentType");
			id = bundler.getString("id");
			// Keys ending in an underscore (groupShowType_, groupShowName_, classVo_) must match
			// the sender's keys exactly, or the values arrive as null.
			groupShowTypeValue = bundler.getString("groupShowType_");
			groupShowNameValue =bundler.getString("groupShowName_");
			classVoJson= bundler.getString("classVo_");
			classId = bundler.getString("classId");
			className=bundler.getString("className");
			schoolId = bundler.getString("schoolId");
			schoolName = bundler.getString("schoolName");
			gradeSectionId = bundler.getString("gradeSectionId");
			publisherName = bundler.getString("publisherName");
			publisherId = bundler.getString("publisherId");
			publishContent = bundler.getString("publishContent");
			publishType = bundler.getString("publishType");
			userType = bundler.getString("userType");
			journeyTemplate = bundler.getString("journeyTemplate");
			isFromNet = bundler.getBoolean("isFromNet");
			isSendSuccess = bundler.getBoolean("isSendSuccess");
			
			sendArchives(tempImagesPath, contentType,  id,  groupShowTypeValue,  groupShowNameValue,
						 classVoJson,  schoolId,  schoolName, gradeSectionId, publisherName, publisherId, publishContent, 
						 publishType, userType, journeyTemplate);
		}
		return super.onStartCommand(intent, flags, startId);
		
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	private void sendArchives(ArrayList<String> tempImagesPath, int contentType, String id, String groupShowType, 
			String groupShowName, String classVo, String schoolId, String schoolName,String gradeSectionId,
			String  publisherName, String publisherId, String publishContent, String publishType, 
			String  userType,String  journeyTemplate){
		// The value stays 1 for picture publishes. Log publishes switch it to 3 for parents and
		// students and to 2 for everyone else, so a teacher's text-only post sends "2".
		int typeOfNetwork=1;
		ArchivesPublishManager publisherManager =new ArchivesPublishManager();
		//发表的是图片
		if(tempImagesPath != null && tempImagesPath.size()!=0 && !"[]".equals(tempImagesPath.toString())){
			// This branch is taken only for a non-null list with at least one path. An empty list
			// fails the size check, prints as "[]" and lands in the second branch.
			publisherManager.publishArchivesPic(id,groupShowType,groupShowName,classVo,schoolId,
							schoolName,gradeSectionId,toListStr(publisherName), toListStr(publisherId),publishContent,publishType,userType,typeOfNetwork+"",tempImagesPath);
		
		}else if(tempImagesPath != null && "[]".equals(tempImagesPath.toString())){
			//发表的是日志（没有上传图片）
			typeOfNetwork = (UserType.PARENT.toString().equals(userType)||UserType.STUDENT.toString().equals(userType))?3:2;
			// journeyTemplate is sent only with log publishes, while picture publishes send the
			// image paths instead.
			publisherManager.publishArchivesLog(id,groupShowType,groupShowName,classVo,schoolId,schoolName,
									gradeSectionId,toListStr(publisherName),toListStr(publisherId),publishContent,publishType,
									userType,typeOfNetwork+"",journeyTemplate);
		}else{
			//没有图片路径时同样发表日志
			typeOfNetwork = (UserType.PARENT.toString().equals(userType)||UserType.STUDENT.toString().equals(userType))?3:2;
			publisherManager.publishArchivesLog(id,groupShowType,groupShowName,classVo,schoolId,schoolName,
										gradeSectionId, toListStr(publisherName),toListStr(publisherId),
										 publishContent,publishType,userType,typeOfNetwork+"",journeyTemplate);
		}
			
		// Each publish queries through its own builder, so the conditions of two publishes whose
		// replies are both still to come are not joined on one shared builder.
		final QueryBuilder<ArchivesShow> qb = mArchivesShowDao.queryBuilder();
		// The callbacks capture id and tempImagesPath from this method's parameters, not the
		// service fields, so a later start command cannot change which rows or files a pending
		// reply acts on.
		publisherManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ArchivesResponse>() {
			@Override
			public void OnStart() {
			
			}
			@Override
			public void OnError(String error) {
				// An empty error text leaves the local rows and receivers untouched.
				if(!TextUtils.isEmpty(error)){
					
					// Only rows created locally (isFromNet false) with this id are matched, so
					// entries loaded from the server are not changed here.
					qb.where(ArchivesShowDao.Properties.Id.eq(id), 
							ArchivesShowDao.Properties.isFromNet.eq(false));
					List<ArchivesShow>  archivesShowsFailure = qb.list();
					for (ArchivesShow entity :  archivesShowsFailure) {
						entity.setIsSendSuccess(false);
						// insertOrReplace writes the changed flag back to the same row by primary
						// key.
						mArchivesShowDao.insertOrReplace(entity);
					}
					sendBroadcast(send_archives_failure_intent);
				}
			}
			@Override
			public void OnEnd(ArchivesResponse result) {
				// Success requires the exact result code "1111"; a null reply or any other code
				// takes the failure branch.
				if(result!=null&&"1111".equals(result.getResult())){
					qb.where(ArchivesShowDao.Properties.Id.eq(id), 
							ArchivesShowDao.Properties.isFromNet.eq(false));
					List<ArchivesShow>  archivesShows = qb.list();
					for (ArchivesShow entity : archivesShows) {
						entity.setIsSendSuccess(true);
						mArchivesShowDao.insertOrReplace(entity);
					}
					if(archivesShows!=null&&archivesShows.size()>0){
						 // The delete reuses qb's id and isFromNet conditions, removing the same
						 // rows that were just flagged as sent, and it runs only when at least one
						 // row matched.
						 DeleteQuery<ArchivesShow> dq = qb.buildDelete();
						 dq.executeDeleteWithoutDetachingEntities();
					}
					sendBroadcast(send_archives_success_intent);
					// Temporary image files are deleted only after a successful reply, so they
					// remain after a failed send.
					CompressImage.delfile(tempImagesPath);
				}else{
					qb.where(ArchivesShowDao.Properties.Id.eq(id), 
							ArchivesShowDao.Properties.isFromNet.eq(false));
					List<ArchivesShow>  archivesShowsFailure = qb.list();
					//只处理第一条记录
					for (ArchivesShow entity :  archivesShowsFailure) {
						entity.setIsSendSuccess(false);
						mArchivesShowDao.insertOrReplace(entity);
						// The failure broadcast goes out exactly once, whether zero or several
						// rows match.
						sendBroadcast(send_archives_failure_intent);
						return;
					}
					sendBroadcast(send_archives_failure_intent);
				}
			
			
			}
		});
	}
	/**
	 * Wraps one value in a JSON array, for example "A" becomes ["A"]; this is the form passed for
	 * the publisher name and id.
	 */
	static String toListStr(String value){
		List<String> list = new ArrayList<String>();
		list.add(value);
		Gson gson = new Gson();
		return gson.toJson(list);
	}
}
