package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.imageio.ImageIO;

import com.google.protobuf.ByteString;

import net.cylalix.app.eyu.im.protobuf.Message;
import standin.StandInServer.Handler;
import standin.StandInServer.Request;
import standin.Store.User;

/**
 * Stand-in for the article actions of the "edu_messenger" server (port 80): columns and their
 * articles (micro-campus and the subscription columns, the public accounts), top articles, the
 * article, its views, likes and comments, favourites, subscriptions and the receive switch, and
 * the synchronous classroom (periods, editions, volumes, teach plans, resources and their push).
 * Teacher columns are for teachers, parent columns for parents and students. Publishing an article
 * pushes it over IM (UserMsg type 12 for teacher columns, 11 for parent ones) to the subscribers who
 * receive the column's messages.
 */
final class Articles {

	private static final String BASE = "edu_messenger/";
	private static final String T = BASE + "teacherArticleManage/";
	private static final String P = BASE + "articleManage/";
	private static final String SYN = BASE + "synClassroom/";
	/** The micro-campus kind of the Discover tab. */
	static final String CAMPUS = "97A7038E93B319260995FFEA70932E28";

	static final class Column {
		String id, name, describe, audience;
		/** pushes of a locked column get a row of their own in the message list */
		boolean lock;
	}

	static final class Article {
		String id, typeId, title, digest, content, publicTime;
		boolean top;
		int views;
		final Set<String> likes = new HashSet<String>();
		/** newest first, each {userName, nickName, schoolName, articleComment, commentTime} */
		final List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
	}

	private final Store s;
	private final Im im;
	final List<Column> columns = new ArrayList<Column>();
	/** newest first */
	final List<Article> articles = new ArrayList<Article>();
	/** personid -> subscribed column ids */
	final Map<String, Set<String>> subscribed = new HashMap<String, Set<String>>();
	/** personid -> column ids whose messages the person turned off */
	final Map<String, Set<String>> muted = new HashMap<String, Set<String>>();
	/** personid -> collected article id -> time collected, newest last */
	final Map<String, LinkedHashMap<String, String>> collected = new HashMap<String, LinkedHashMap<String, String>>();
	/** resource id -> status (1 pushed) */
	final Map<String, Integer> pushed = new HashMap<String, Integer>();
	/** publication times: one minute apart from 1 March 2024, 11:40 */
	private final Calendar clock = new GregorianCalendar(2024, 2, 1, 11, 40);

	Articles(Store s, Im im) {
		this.s = s;
		this.im = im;
		column("T1", "班级管理", "班主任的日常工作与方法", "1", true);
		column("T2", "课堂教学", "好课是怎样上出来的", "1", false);
		column("T3", "教师成长", "写给青年教师", "1", false);
		column("P1", "家庭教育", "做孩子的第一任老师", "2", true);
		column("P2", "亲子阅读", "每天陪孩子读一本书", "2", false);
		for (int i = 22; i >= 3; i--) {
			article(CAMPUS, "校园简讯" + i, false);
		}
		article(CAMPUS, "读书节开幕", true);
		article(CAMPUS, "春季运动会", true);
		article("T1", "班级公约怎么定", false);
		article("T1", "如何开好班会", false);
		article("T2", "课堂提问的技巧", false);
		article("T3", "新教师的第一年", false);
		article("P1", "陪孩子写作业", false);
		article("P1", "规律作息", false);
		article("P2", "绘本怎么选", false);
		subscribed.put("1001", new HashSet<String>(List.of("T1", "T2")));
		subscribed.put("1002", new HashSet<String>(List.of("T1")));
		subscribed.put("2001", new HashSet<String>(List.of("P1")));
		subscribed.put("2002", new HashSet<String>(List.of("P1")));
		pushed.put("R1", 0);
		pushed.put("R2", 0);
		pushed.put("R3", 1);
	}

	void routes(Map<String, Handler> r) {
		r.put(T + "findIsTopArticleByOneSubject.action", this::top);
		for (String list : new String[] {T + "findAllArticleClientNewByOneSubject.action",
				T + "findAllArticleClient.action", P + "findAllArticleClient.action"}) {
			r.put(list, this::list);
		}
		r.put(T + "findArticleClient.action", this::detail);
		r.put(P + "findArticleClient.action", this::detail);
		r.put(P + "insertStatMessageByAnZhuo.action", this::view);
		r.put(T + "isGoodByOneSubject.action", this::like);
		for (String list : new String[] {T + "findArticleCommentByOneSubject.action",
				T + "findArticleComment.action", P + "findArticleComment.action"}) {
			r.put(list, this::comments);
		}
		r.put(T + "addArticleCommentByOneSubject.action", this::comment);
		r.put(T + "addArticleCollect.action", this::collect);
		r.put(T + "findArticleCollectByUserName.action", this::collection);
		r.put(P + "findArticleCollectByUserName.action", this::collection);
		r.put(T + "cancelArticleCollect.action", this::uncollect);
		r.put(P + "cancelArticleCollect.action", this::uncollect);
		r.put(P + "getSubscribeList.action", q -> columns(q, true));
		r.put(P + "getArticleTypeList.action", q -> columns(q, false));
		r.put(P + "subscribeArticle.action", q -> subscribe(q, true));
		r.put(P + "unsubscribeArticle.action", q -> subscribe(q, false));
		r.put(T + "typeInfoAndIsSendMsg.action", this::columnInfo);
		r.put(P + "typeInfoAndIsSendMsg.action", this::columnInfo);
		r.put(P + "isSendSubscribe.action", this::receive);
		r.put(BASE + "dataService/getPeriodsAndSubjects.action", q -> List.of(
				Store.map("periodId", "2", "subjectId", "1", "name", "小学语文"),
				Store.map("periodId", "2", "subjectId", "2", "name", "小学数学")));
		r.put(BASE + "dataService/getEditions.action", q -> List.of(
				edition(q, "E1", "人教版"), edition(q, "E2", "北师大版")));
		r.put(BASE + "dataService/getGradeAndVolumes.action", q -> List.of(
				Store.map("gradeId", "G1", "volumeId", "V1", "name", "一年级上册"),
				Store.map("gradeId", "G1", "volumeId", "V2", "name", "一年级下册")));
		r.put(SYN + "loadTeachPlanForMobile.action", this::plan);
		r.put(SYN + "loadKnowledge.action", this::knowledge);
		r.put(SYN + "pushResource.action", this::push);
		r.put(SYN + "res/R1-1.png", q -> png());
	}

	private void column(String id, String name, String describe, String audience, boolean lock) {
		Column c = new Column();
		c.id = id;
		c.name = name;
		c.describe = describe;
		c.audience = audience;
		c.lock = lock;
		columns.add(c);
	}

	/** A new article at the head of the list, one minute after the one before. */
	Article article(String typeId, String title, boolean top) {
		Article a = new Article();
		a.id = s.nextId();
		a.typeId = typeId;
		a.title = title;
		a.digest = title + "：本文介绍了" + title + "的做法和体会，供大家参考。";
		a.content = "<p>" + a.digest + "</p>";
		clock.add(Calendar.MINUTE, 1);
		a.publicTime = Store.time(clock.getTime());
		a.top = top;
		articles.add(0, a);
		return a;
	}

	Article byId(String id) {
		for (Article a : articles) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		return null;
	}

	private Column column(String id) {
		for (Column c : columns) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** "1" teacher columns for teachers, "2" parent columns for everybody else. */
	private static String audience(User u) {
		return "1".equals(u.usertype) ? "1" : "2";
	}

	private List<Article> of(String typeId) {
		List<Article> list = new ArrayList<Article>();
		for (Article a : articles) {
			if (a.typeId.equals(typeId)) {
				list.add(a);
			}
		}
		return list;
	}

	/** The column of a request: typeId, else specialId. */
	private static String kind(Request q) {
		return q.get("typeId").isEmpty() ? q.get("specialId") : q.get("typeId");
	}

	/** typeId/specialId: the column's top articles [{id, title, titleImage}]. */
	private Object top(Request q) {
		List<Object> list = new ArrayList<Object>();
		for (Article a : of(kind(q))) {
			if (a.top) {
				list.add(Store.map("id", a.id, "title", a.title, "titleImage", ""));
			}
		}
		return list;
	}

	/** page, rows: {total (pages), records, rows} of one page of a list, each row made by row. */
	private static <T> Map<String, Object> page(Request q, List<T> all, Function<T, Object> row) {
		int rows = Integer.parseInt(q.get("rows"));
		List<Object> page = new ArrayList<Object>();
		for (T t : Store.slice(all, Integer.parseInt(q.get("page")), rows)) {
			page.add(row.apply(t));
		}
		return Store.map("total", (all.size() + rows - 1) / rows, "records", all.size(), "rows", page);
	}

	/** typeId/specialId, page, rows: {total (pages), records, rows:[AppTeachItem]}; no column, no rows. */
	private Object list(Request q) {
		return page(q, of(kind(q)), a -> Store.map("id", a.id, "title", a.title, "digest", a.digest, "smallImage", "",
				"publicTime", a.publicTime, "isGood", a.likes.size(), "commentSum", a.comments.size(),
				"isView", a.views));
	}

	/** id: the article {id, title, publicTime, isView, isGood, imgList, content}, or "0". */
	private Object detail(Request q) {
		Article a = byId(q.get("id"));
		if (a == null) {
			return "0";
		}
		return Store.map("id", a.id, "title", a.title, "publicTime", a.publicTime, "isView", a.views,
				"isGood", a.likes.size(), "imgList", List.of(), "content", a.content);
	}

	/** id, personId: one more view; "1", or "0" for no such article. */
	private Object view(Request q) {
		Article a = byId(q.get("id"));
		if (a == null) {
			return "0";
		}
		a.views++;
		return "1";
	}

	/** id, userName: "1" liked, "0" liked before, "2" no such article. */
	private Object like(Request q) {
		Article a = byId(q.get("id"));
		if (a == null) {
			return "2";
		}
		return a.likes.add(q.get("userName")) ? "1" : "0";
	}

	/** id, page, rows: {total (pages), records, rows:[comment]}, newest first. */
	private Object comments(Request q) {
		Article a = byId(q.get("id"));
		return page(q, a == null ? List.<Map<String, Object>>of() : a.comments, c -> c);
	}

	/** userName, nickName, schoolName, articleId, articleComment: "1", or "0" for an empty comment or no such article. */
	private Object comment(Request q) {
		Article a = byId(q.get("articleId"));
		if (a == null || q.get("articleComment").trim().isEmpty()) {
			return "0";
		}
		a.comments.add(0, Store.map("userName", q.get("userName"), "nickName", q.get("nickName"),
				"schoolName", q.get("schoolName"), "articleComment", q.get("articleComment"),
				"commentTime", Store.now()));
		return "1";
	}

	/** id, userName (personid): "1" collected (again), "0" no such article. */
	private Object collect(Request q) {
		if (byId(q.get("id")) == null) {
			return "0";
		}
		Map<String, String> mine = collected.computeIfAbsent(q.get("userName"), k -> new LinkedHashMap<String, String>());
		mine.remove(q.get("id"));
		mine.put(q.get("id"), Store.now());
		return "1";
	}

	/** userName: [{articleId, title, titleImage, content, typeName, createTime}], newest first. */
	private Object collection(Request q) {
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<String, String> e : collected.getOrDefault(q.get("userName"), new LinkedHashMap<String, String>()).entrySet()) {
			Article a = byId(e.getKey());
			Column c = column(a.typeId);
			list.add(0, Store.map("articleId", a.id, "title", a.title, "titleImage", "", "content", a.content,
					"typeName", c == null ? "微校园" : c.name, "createTime", e.getValue()));
		}
		return list;
	}

	/** id, userName: "1" removed, "0" not collected. */
	private Object uncollect(Request q) {
		Map<String, String> mine = collected.get(q.get("userName"));
		return mine != null && mine.remove(q.get("id")) != null ? "1" : "0";
	}

	/** One column as entity/ArticleType reads it. */
	private Map<String, Object> type(Column c, User u) {
		List<Article> list = of(c.id);
		return Store.map("articleTypeId", c.id, "articleTypeName", c.name, "articleTitle",
				list.isEmpty() ? "" : list.get(0).title, "articleSubImage", "", "isSubscribe",
				subscribed.getOrDefault(u.personid, Set.of()).contains(c.id), "isLock", c.lock);
	}

	/** userId: the columns of the user's side, all of them or only the subscribed ones. */
	private Object columns(Request q, boolean mine) {
		User u = s.byPersonid(q.get("userId"));
		List<Object> list = new ArrayList<Object>();
		for (Column c : columns) {
			if (u != null && c.audience.equals(audience(u))
					&& (!mine || subscribed.getOrDefault(u.personid, Set.of()).contains(c.id))) {
				list.add(type(c, u));
			}
		}
		return list;
	}

	/** userId, articleTypeId: "1", or "0" for an unknown user or a column of the other side. */
	private Object subscribe(Request q, boolean on) {
		User u = s.byPersonid(q.get("userId"));
		Column c = column(q.get("articleTypeId"));
		if (u == null || c == null || !c.audience.equals(audience(u))) {
			return "0";
		}
		Set<String> mine = subscribed.computeIfAbsent(u.personid, k -> new HashSet<String>());
		if (on) {
			mine.add(c.id);
		} else {
			mine.remove(c.id);
		}
		return "1";
	}

	/** userId, articleTypeId: {describe, isSubscribe, isSendMsg}. */
	private Object columnInfo(Request q) {
		User u = s.byPersonid(q.get("userId"));
		Column c = column(q.get("articleTypeId"));
		if (u == null || c == null) {
			return "";
		}
		return Store.map("describe", c.describe, "isSubscribe", subscribed.getOrDefault(u.personid, Set.of()).contains(c.id),
				"isSendMsg", !muted.getOrDefault(u.personid, Set.of()).contains(c.id));
	}

	/** userId, articleTypeId, isSend ("1" on, "0" off): "1". */
	private Object receive(Request q) {
		Set<String> mine = muted.computeIfAbsent(q.get("userId"), k -> new HashSet<String>());
		if ("0".equals(q.get("isSend"))) {
			mine.add(q.get("articleTypeId"));
		} else {
			mine.remove(q.get("articleTypeId"));
		}
		return "1";
	}

	private static Map<String, Object> edition(Request q, String id, String name) {
		return Store.map("periodId", q.get("periodId"), "subjectId", q.get("subjectId"), "editionId", id, "name", name);
	}

	/** subjectId, gradeVolumn (edition+grade+volume): the plans of that book; only Chinese, E1 G1 V1 has one. */
	private Object plan(Request q) {
		if (!"1".equals(q.get("subjectId")) || !"E1G1V1".equals(q.get("gradeVolumn"))) {
			return List.of();
		}
		return List.of(Store.map("beginStr", "2024-03-04", "endStr", "2024-03-08", "appKnowledges",
				List.of(Store.map("knowledgePointNo", "K1"), Store.map("knowledgePointNo", "K2"))));
	}

	/**
	 * knowledgeIds: {knowList:[{resourceList:[{id, resourceName, status, imageList (a document's
	 * pages), fileUrl (a video)}]}]}.
	 */
	private Object knowledge(Request q) {
		List<String> ids = "K1".equals(q.get("knowledgeIds")) ? List.of("R1", "R2") : List.of("R3");
		String files = "http://" + StandInServer.HOST + "/" + SYN + "res/";
		List<Object> list = new ArrayList<Object>();
		for (String id : ids) {
			String name = Map.of("R1", "识字课件.ppt", "R2", "课文朗读.mp4", "R3", "生字卡片.doc").get(id);
			list.add(Store.map("id", id, "resourceName", name, "status", pushed.get(id), "imageList",
					"R1".equals(id) ? List.of(files + "R1-1.png") : List.of(), "fileUrl", files + id + ".mp4"));
		}
		return Store.map("knowList", List.of(Store.map("resourceList", list)));
	}

	/** A page of a document: a small green picture. */
	private static byte[] png() throws IOException {
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 64; i++) {
			image.setRGB(i % 8, i / 8, 0x4cb147);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** resourceIds, beginTime, endTime, username, password: "1" pushed, "0" wrong account or no resource. */
	private Object push(Request q) {
		User u = s.byAccount(q.get("username"));
		if (u == null || !u.password.equals(q.get("password")) || q.get("resourceIds").isEmpty()) {
			return "0";
		}
		for (String id : q.get("resourceIds").split(",")) {
			if (!pushed.containsKey(id)) {
				return "0";
			}
		}
		for (String id : q.get("resourceIds").split(",")) {
			pushed.put(id, 1);
		}
		return "1";
	}

	/**
	 * Publishes an article in a column and pushes it to each subscriber who receives the column's
	 * messages; returns the personids it was sent to (online or not).
	 */
	List<String> publish(String typeId, String title) {
		Column c = column(typeId);
		Article a = article(typeId, title, false);
		List<String> to = new ArrayList<String>();
		for (User u : s.users) {
			if (subscribed.getOrDefault(u.personid, Set.of()).contains(c.id)
					&& !muted.getOrDefault(u.personid, Set.of()).contains(c.id)) {
				Message.UserMsg msg = Message.UserMsg.newBuilder().setMsgid(s.nextId())
						.setType("1".equals(c.audience) ? 12 : 11).setIsGroup(0).setFromID("888888")
						.setRealname(c.name).setToID(u.personid).setToRealName(u.name).setUsertype("1")
						.setSendTime(System.currentTimeMillis()).setCategory(c.id).setCategoryname(c.name)
						.setPicurl("").setLock(c.lock ? 1 : 0)
						.setData(ByteString.copyFromUtf8("[{\"id\":\"" + a.id + "\",\"title\":\"" + title + "\"}]"))
						.build();
				im.deliver(u.personid, msg);
				to.add(u.personid);
			}
		}
		return to;
	}
}
