/*
 * Turns a server JSON reply into a paged ArchivesShowMap of ArchivesShow records, each carrying
 * its own comments and praises, and saves shows and praises to the local database along the way.
 * Control runs from paserShowMap to paserDataList, which calls parserArchivesShow once per
 * element; that in turn uses small helpers that flatten JSON arrays into Gson-encoded string
 * lists. Every database write goes through the DaoSession held by EyuApplication.I. A show's
 * praises are written while it is parsed, before paserDataList writes the whole list of shows in
 * one batch. Comments are attached to each show but are not written by this code.
 */
package net.cylalix.app.eyu.manager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.db.ArchivesComment;
import net.cylalix.app.eyu.db.ArchivesPraise;
import net.cylalix.app.eyu.db.ArchivesPraiseDao;
import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.db.ArchivesShowDao;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.entity.ArchivesShowMap;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.ui.archives.views.ArchivesTemplate;
import net.cylalix.app.eyu.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Package net.cylalix.app.eyu.manager
 * @描述: 成长秀的json数据处理类
 */
public class ArchivesPaserManager{

	/**
	 * Returns null when the reply has no "showMap" object; missing paging numbers become 0 through
	 * optInt.
	 */
	public static  ArchivesShowMap paserShowMap(JSONObject jObject){
		ArchivesShowMap shoMap = null;
		JSONObject showMap = jObject.optJSONObject("showMap");
		if (showMap != null) {
			shoMap = new ArchivesShowMap();
			shoMap.setPageNo(showMap.optInt("pageNo"));
			shoMap.setPageSize(showMap.optInt("pageSize"));
			shoMap.setTotalCount(showMap.optInt("totalCount"));
			shoMap.setTotalPage(showMap.optInt("totalPage"));
			shoMap.setDatas(paserDataList(showMap));
		}
		return shoMap;
	}

	/**
	 * Returns null when showMap is null or has no "datas" array. An empty array gives an empty
	 * list, which is still passed to the insert.
	 */
	public static List<ArchivesShow> paserDataList(JSONObject showMap) {
		List<ArchivesShow> archivesList = null;
		if (showMap != null) {
			JSONArray datas = showMap.optJSONArray("datas");
			if (datas != null) {
				archivesList = new ArrayList<ArchivesShow>();
				for (int i = 0; i < datas.length(); i++) {
					ArchivesShow archivesShow = new ArchivesShow();
					JSONObject jsonObject = datas.optJSONObject(i);
					parserArchivesShow(jsonObject, archivesShow);
					archivesList.add(archivesShow);
				}
				//把成长秀插入数据库
				DaoSession addShowDao=((EyuApplication) EyuApplication.I).getDaoSession();
				ArchivesShowDao archivesShowDao=addShowDao.getArchivesShowDao();
				// insertOrReplaceInTx writes the batch in one transaction and replaces rows that
				// share a key, so reloading a page updates rows rather than duplicating them.
				archivesShowDao.insertOrReplaceInTx(archivesList);
			}
		}
		return archivesList;
	}

	// 对数据进行处理
	public static void parserArchivesShow(JSONObject jsonObject, ArchivesShow archivesShow) {
		// optString yields an empty string, not null, for a missing key, so every string field
		// here is non-null.
		archivesShow.setId(jsonObject.optString("id"));
		// Both classId and className come from the nested "classVo" array, not from top-level
		// keys.
		archivesShow.setClassId(paserClass(jsonObject,"classId"));
		
		archivesShow.setClassName(paserClass(jsonObject,"className"));
		archivesShow.setContentType(jsonObject.optInt("contentType"));
		archivesShow.setDelete(jsonObject.optBoolean("delete"));
		archivesShow.setFileType(jsonObject.optInt("fileType"));
		archivesShow.setGradeSectionId(jsonObject.optString("gradeSectionId"));
		archivesShow.setGradeSectionName(jsonObject.optString("gradeSectionName"));
		archivesShow.setGroupShowName(paserGroupShow(jsonObject,"groupShowName"));
		archivesShow.setGroupShowType(paserGroupShow(jsonObject,"groupShowType"));
		String journeyTemplate = jsonObject.optString("journeyTemplate");
		// A null, empty or blank template is replaced with whatever ArchivesTemplate.rndTemplate()
		// returns, so the stored value is never blank.
		if (StringUtil.isNullOrWhitespaces(journeyTemplate)) {
			journeyTemplate = ArchivesTemplate.rndTemplate();
		}
		archivesShow.setJourneyTemplate(journeyTemplate);
		// picUrl and webpUrl are read as arrays and stored as JSON list strings, or null when the
		// key is not an array.
		archivesShow.setPicUrl(paserPicUrl("picUrl",jsonObject));
		archivesShow.setWebpUrl(paserPicUrl("webpUrl", jsonObject));
		
		archivesShow.setPublishContent(jsonObject.optString("publishContent"));
		archivesShow.setPublishDate(jsonObject.optLong("publishDate"));
		archivesShow.setPublisherId(jsonObject.optString("publisherId"));
		archivesShow.setPublisherName(jsonObject.optString("publisherName"));
		archivesShow.setPublishType(jsonObject.optString("publishType"));
		archivesShow.setPublisherChildId(jsonObject.optString("publisherChildId"));
		archivesShow.setPublisherChildName(jsonObject.optString("publisherChildName"));
		archivesShow.setSchoolId(jsonObject.optString("schoolId"));
		archivesShow.setSchoolName(jsonObject.optString("schoolName"));
		archivesShow.setSoundUrl(paserSoundUrl(jsonObject));
		archivesShow.setUserType(jsonObject.optString("userType"));
		archivesShow.setGrade(jsonObject.optString("grade"));
		archivesShow.setShareDate(jsonObject.optLong("shareDate"));
		// Records built here are marked as coming from the server and as already sent.
		archivesShow.setIsFromNet(true);
		archivesShow.setIsSendSuccess(true);
		archivesShow.setIsContentUrl(jsonObject.optInt("isContentUrl"));
		archivesShow.setTitle(jsonObject.optString("title"));
		archivesShow.setContentUrl(jsonObject.optString("contentUrl"));
		archivesShow.setIntroduce(jsonObject.optString("introduce"));
		
		String smallpicurl = jsonObject.optString("smallPicUrl");
		String picurl = jsonObject.optString("picUrl");
		String bigpicurl = jsonObject.optString("bigPicUrl");
		// optString never returns null, so the choice rests on whether smallPicUrl is empty. When
		// it is, the raw text of "picUrl" is used; since picUrl is an array, that text is the
		// array in JSON form, e.g. ["a.jpg"].
		if((smallpicurl != null && smallpicurl.length() >0) || picurl == null){
			archivesShow.setSmallPicUrl(smallpicurl);
		}else{
			archivesShow.setSmallPicUrl(picurl);
		}
		// Same fallback for the large picture: an empty bigPicUrl gives way to the text of
		// "picUrl".
		if((bigpicurl != null && bigpicurl.length() >0) || picurl == null){
			archivesShow.setBigPicUrl(bigpicurl);
		}else{
			archivesShow.setBigPicUrl(picurl);
		}
		
		archivesShow.setState(true);
		// Only comments whose isDelete is 0 are counted. For example, three comments with isDelete
		// 0, 1 and 0 give a publishComment of 2.
		List<ArchivesComment> archivesComments = paserComments(jsonObject,archivesShow.getId());
		int comment = 0;
		if (archivesComments!=null) {
			for (ArchivesComment archivesComment : archivesComments) {
				if (archivesComment.getIsDelete() == 0) {
					comment++;
				}
			}
		}
		archivesShow.setArchivesComments(archivesComments);
		archivesShow.setPublishComment(comment);
		List<ArchivesPraise> praises = paserPaise(jsonObject,archivesShow.getId());
		archivesShow.setArchivesPraises(praises);
		// Unlike comments, every praise is counted; a missing "praiseVo" array gives 0.
		archivesShow.setPraiseCount(praises==null?0:praises.size());
	}


	/**
	 * Returns null when "praiseVo" is absent. Each praise is tagged with the show's id so it can
	 * be matched to the show later.
	 */
	private static List<ArchivesPraise> paserPaise(JSONObject jsonObject,String archives_id) {
		List<ArchivesPraise> archivesPraises = null;
		JSONArray praises = jsonObject.optJSONArray("praiseVo");

		if (praises != null) {
			archivesPraises = new ArrayList<ArchivesPraise>();
			JSONObject object;
			ArchivesPraise praise;
			for (int i = 0; i < praises.length(); i++) {
				object = praises.optJSONObject(i);
				praise = new ArchivesPraise();
				praise.setArchives_id(archives_id);
				praise.setCreateTime(object.optLong("createTime"));
				praise.setCreateUser(object.optString("createUser"));
				praise.setGradeSectionId(object.optString("gradeSectionId"));
				praise.setGradeSectionName(object.optString("gradeSectionName"));
				praise.setHeadPic(object.optString("headPic"));
				praise.setId(object.optString("id"));
				praise.setPersonId(object.optString("personId"));
				praise.setRealName(object.optString("realName"));
				praise.setPersonName(object.optString("personName"));
				archivesPraises.add(praise);
			}
		//把点赞插入到数据库
		DaoSession showPraiseDao=((EyuApplication) EyuApplication.I).getDaoSession();
		ArchivesPraiseDao archivesPraiseDao=showPraiseDao.getArchivesPraiseDao();
			// Praises for this one show are saved in their own transaction, inside the branch, so
			// a missing array writes nothing.
			archivesPraiseDao.insertOrReplaceInTx(archivesPraises);
			
		}
		return archivesPraises;
	}
	
	// 转化评论List
		private static List<ArchivesComment> paserComments(JSONObject jsonObject,String shoid) {
			List<ArchivesComment> archivesComments = null;
			JSONArray comments = jsonObject.optJSONArray("cmVo");
			if (comments != null) {
				archivesComments = new ArrayList<ArchivesComment>();
				JSONObject jComment;
				ArchivesComment archivesComment;
				for (int i = 0; i < comments.length(); i++) {
					jComment = comments.optJSONObject(i);
					if (jComment != null) {
						archivesComment = new ArchivesComment();
						archivesComment.setArchives_id(shoid);
						archivesComment.setContent(jComment
								.optString("content"));
						archivesComment.setCreateTime(jComment
								.optLong("createTime"));
						archivesComment.setCreateUser(jComment
								.optString("createUser"));
						archivesComment.setHeadPic(jComment
								.optString("headPic"));
						archivesComment.setId(jComment.optString("id"));
						archivesComment.setPersonId(jComment
								.optString("personId"));
						archivesComment.setRealName(jComment
								.optString("realName"));
						archivesComment
								.setTopTime(jComment.optLong("isMaster"));
						archivesComment
								.setIsDelete(jComment.optInt("isDelete"));
						archivesComments.add(archivesComment);
					}
				}
			}
			return archivesComments;
		}

	/**
	 * Copies the "soundUrl" array into a JSON string list, e.g. ["a.mp3","b.mp3"] becomes
	 * "[\"a.mp3\",\"b.mp3\"]". Returns null when the key is missing or is not an array.
	 */
	private static String paserSoundUrl(JSONObject jsonObject) {
		JSONArray soundUrl = jsonObject.optJSONArray("soundUrl");
		if (soundUrl != null) {
			List<String> sounds = new ArrayList<String>();
			String sound;
			for (int i = 0; i < soundUrl.length(); i++) {
				sound = soundUrl.optString(i);
				sounds.add(sound);
			}
			return new Gson().toJson(sounds);
		}else{
			return null;
		}
	}

	/**
	 * Does the same flattening as paserSoundUrl, but for the array stored under the given key.
	 */
	private static String paserPicUrl(String imgtype,JSONObject jsonObject) {
		JSONArray picUrl = jsonObject.optJSONArray(imgtype);
		if (picUrl != null) {
			List<String> pics = new ArrayList<String>();
			String pic;
			for (int i = 0; i < picUrl.length(); i++) {
				pic = picUrl.optString(i);
				pics.add(pic);
			}
			return new Gson().toJson(pics);
		}else{
			return null;
		}

	}

	//解析展示分组
	private static String paserGroupShow(JSONObject jsonObject,String typeName) {
		// Flattens the group array named by typeName into a JSON string list, or returns null when
		// it is absent.
		JSONArray groupShow = jsonObject.optJSONArray(typeName);
		if (groupShow != null) {
			List<String> groups = new ArrayList<String>();
			String group;
			for (int i = 0; i < groupShow.length(); i++) {
				group = groupShow.optString(i);
				groups.add(group);
			}
			return new Gson().toJson(groups);
		}else{
			return null;
		}

	}

	/**
	 * Reads the object array "classVo" and keeps one field per entry. For example,
	 * [{"classId":"c1","className":"A"},{"classId":"c2","className":"B"}] with "className" gives
	 * "[\"A\",\"B\"]".
	 */
	private static String paserClass(JSONObject jsonObject,String typeName) {
		JSONArray classVo = jsonObject.optJSONArray("classVo");
		if (classVo != null) {
			List<String> classList = new ArrayList<String>();
			JSONObject clazzObj;
			for (int i = 0; i < classVo.length(); i++) {
				clazzObj = classVo.optJSONObject(i);
				classList.add(clazzObj.optString(typeName));
			}
			return  new Gson().toJson(classList);
		}else{
			return null;
		}

	}

	//解析班级
	public static String paserClass(String result,String typeName) {
		JSONArray classVo;
		try {
			classVo = new JSONArray(result);
			if (classVo != null) {
				List<String> classList = new ArrayList<String>();
				JSONObject clazzObj;
				for (int i = 0; i < classVo.length(); i++) {
					clazzObj = classVo.optJSONObject(i);
					classList.add(clazzObj.optString(typeName));
				}
				return  new Gson().toJson(classList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	
}
