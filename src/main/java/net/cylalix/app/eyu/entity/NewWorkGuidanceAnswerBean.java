/*
 * Turns a JSON array of guidance answers into beans. parserList walks the array and hands each
 * object to parser. parser copies the plain keys with optString, reads the file through
 * NewWorkExtraBean.parserNewWorkExtraBean, builds the praises by hand and maps the comments
 * through a shared Gson. Array entries that are not objects are skipped, so the result can be
 * shorter than the array.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One answer of a user to a guidance: a text or a file, with its praises and comments.
 * isPraise "1" means the current user praised it.
 */
public class NewWorkGuidanceAnswerBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * One Gson instance shared by all parses; it maps each comment's keys onto the same-named
	 * fields of NewWorkGuidanceCommentBean, so a key spelled any other way leaves its field null.
	 */
	private static final Gson GSON = new Gson();

	private String id;
	private String userId;
	private String userName;
	private String answerContent;
	private String answerTime;
	private String isPraise;
	private NewWorkExtraBean file;
	private List<NewWorkGuidancePraiseBean> praiseList;
	private List<NewWorkGuidanceCommentBean> commentList;

	public String getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getAnswerContent() {
		return answerContent;
	}

	public String getAnswerTime() {
		return answerTime;
	}

	public String getIsPraise() {
		return isPraise;
	}

	/**
	 * The only setter here; every other field is filled by parser.
	 */
	public void setIsPraise(String isPraise) {
		this.isPraise = isPraise;
	}

	public NewWorkExtraBean getFile() {
		return file;
	}

	public List<NewWorkGuidancePraiseBean> getPraiseList() {
		return praiseList;
	}

	public List<NewWorkGuidanceCommentBean> getCommentList() {
		return commentList;
	}

	/**
	 * One bean per object of the array; an empty list for a null array. The praise and comment
	 * lists are never null, file is null for a text answer.
	 */
	public static List<NewWorkGuidanceAnswerBean> parserList(JSONArray jsonArray) {
		List<NewWorkGuidanceAnswerBean> list = new ArrayList<NewWorkGuidanceAnswerBean>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.optJSONObject(i);
				if (object != null) {
					list.add(parser(object));
				}
			}
		}
		return list;
	}

	/**
	 * Missing string keys give "" rather than null, as optString does; for example {"id":"7"}
	 * gives id "7", userName "" and empty praise and comment lists.
	 */
	private static NewWorkGuidanceAnswerBean parser(JSONObject object) {
		NewWorkGuidanceAnswerBean bean = new NewWorkGuidanceAnswerBean();
		bean.id = object.optString("id");
		bean.userId = object.optString("userId");
		bean.userName = object.optString("userName");
		bean.answerContent = object.optString("answerContent");
		bean.answerTime = object.optString("answerTime");
		bean.isPraise = object.optString("isPraise");
		JSONObject file = object.optJSONObject("file");
		if (file != null) {
			bean.file = NewWorkExtraBean.parserNewWorkExtraBean(file);
		}
		// Both lists are created before anything is read, so an answer without praiseList or
		// commentList still gets an empty list, not null.
		bean.praiseList = new ArrayList<NewWorkGuidancePraiseBean>();
		JSONArray praises = object.optJSONArray("praiseList");
		if (praises != null) {
			for (int i = 0; i < praises.length(); i++) {
				JSONObject p = praises.optJSONObject(i);
				if (p != null) {
					// Only userName is read from each praise object; any other keys are dropped.
					NewWorkGuidancePraiseBean praise = new NewWorkGuidancePraiseBean();
					praise.setUserName(p.optString("userName"));
					bean.praiseList.add(praise);
				}
			}
		}
		bean.commentList = new ArrayList<NewWorkGuidanceCommentBean>();
		JSONArray comments = object.optJSONArray("commentList");
		if (comments != null) {
			for (int i = 0; i < comments.length(); i++) {
				JSONObject c = comments.optJSONObject(i);
				if (c != null) {
					// The object is turned back into text for Gson, so a comment missing a key
					// gets null in that field, unlike the optString fields above.
					bean.commentList.add(GSON.fromJson(c.toString(), NewWorkGuidanceCommentBean.class));
				}
			}
		}
		return bean;
	}
}
