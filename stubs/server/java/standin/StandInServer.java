package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

import net.cylalix.app.eyu.im.filter.ClientMessageCodecFactory;
import net.cylalix.app.eyu.im.filter.ClientPushCodecFactory;
import net.cylalix.app.eyu.im.protobuf.Message;

/**
 * Stand-in for the app's servers, on 127.0.0.1 (the app reaches it with -Deyu.host=127.0.0.1):
 * HTTP on ports 80 (edu_messenger, portal, QR resources), 21025 (friendcircle), 21214
 * (coursecenter_api) and 22022 (QR upload), one dispatcher by path for all of them; the IM socket
 * 20022 and the push socket 20023 with the app's own codecs. Data in memory, seeded from
 * seed.json. Tests start it in-process; {@link #main} runs it alone.
 */
public final class StandInServer {

	static final int[] HTTP_PORTS = {80, 21025, 21214, 22022};
	static final int IM_PORT = 20022;
	static final int PUSH_PORT = 20023;
	/** The loopback address the app is pointed at (the app's own setting eyu.host), 127.0.0.1 by default. */
	static final String HOST = System.getProperty("eyu.host", "127.0.0.1");

	/** One HTTP action: the reply object (sent as JSON, a String or byte[] as it is) or null for 404. */
	interface Handler {
		Object handle(Request q) throws Exception;
	}

	/** A multipart file. */
	static final class Part {
		final String name, filename;
		final byte[] data;

		Part(String name, String filename, byte[] data) {
			this.name = name;
			this.filename = filename;
			this.data = data;
		}
	}

	/**
	 * One HTTP request: route ("edu_messenger/…" path, or "index.php?r=…" for the portal), the
	 * parameters of the query string, a form body, the top-level values of a JSON body or the
	 * text fields of a multipart body, and the multipart files.
	 */
	static final class Request {
		String route, body = "";
		JsonObject json;
		final Map<String, String> params = new HashMap<String, String>();
		final List<Part> files = new ArrayList<Part>();

		String get(String key) {
			String v = params.get(key);
			return v == null ? "" : v;
		}

		/** The parameter as a number, or dflt when it is missing or empty. */
		int getInt(String key, int dflt) {
			return get(key).isEmpty() ? dflt : Integer.parseInt(get(key));
		}

		static Request read(HttpExchange ex) throws IOException {
			Request q = new Request();
			String path = ex.getRequestURI().getRawPath().substring(1);
			// the app appends "&k=v" to some URLs without a "?"
			int amp = path.indexOf('&');
			if (amp >= 0) {
				q.form(path.substring(amp + 1));
				path = path.substring(0, amp);
			}
			q.form(ex.getRequestURI().getRawQuery());
			byte[] raw = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/")) {
				q.multipart(raw, attr(type, "boundary"));
			} else {
				q.body = new String(raw, StandardCharsets.UTF_8);
				if (q.body.trim().startsWith("{")) {
					q.json = JsonParser.parseString(q.body).getAsJsonObject();
					for (Map.Entry<String, JsonElement> e : q.json.entrySet()) {
						if (e.getValue().isJsonPrimitive()) {
							q.params.put(e.getKey(), e.getValue().getAsString());
						}
					}
				} else if (type == null || type.contains("form-urlencoded")) {
					q.form(q.body);
				}
			}
			// the route is the raw path: a parameter in it (a code holding "/") is decoded by its handler
			q.route = path.equals("index.php") ? "index.php?r=" + q.get("r") : path;
			return q;
		}

		private void form(String text) {
			if (text == null || text.isEmpty()) {
				return;
			}
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}

		private void multipart(byte[] raw, String boundary) {
			// ISO-8859-1 keeps one char per byte, so indexes in the text are byte offsets
			String s = new String(raw, StandardCharsets.ISO_8859_1);
			String delim = "--" + boundary;
			int i = s.indexOf(delim);
			while (i >= 0 && !s.startsWith("--", i + delim.length())) {
				int head = s.indexOf("\r\n\r\n", i);
				int next = s.indexOf("\r\n" + delim, head);
				if (head < 0 || next < 0) {
					break;
				}
				String headers = s.substring(i + delim.length(), head);
				byte[] data = s.substring(head + 4, next).getBytes(StandardCharsets.ISO_8859_1);
				String name = attr(headers, "name");
				String filename = attr(headers, "filename");
				if (filename == null) {
					params.put(name, new String(data, StandardCharsets.UTF_8));
				} else {
					files.add(new Part(name, new String(filename.getBytes(StandardCharsets.ISO_8859_1),
							StandardCharsets.UTF_8), data));
				}
				i = next + 2;
			}
		}

		private static String attr(String header, String key) {
			Matcher m = Pattern.compile("[; ]" + key + "=\"?([^\";]*)\"?").matcher(header);
			return m.find() ? m.group(1) : null;
		}
	}

	private final Store store = Store.load();
	private final Im im = new Im(store);
	private final Settings settings = new Settings(store);
	private final Notices notices = new Notices(store, im);
	private final Centres centres = new Centres();
	private final Articles articles = new Articles(store, im);
	private final Album album = new Album(store, im);
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final Media media = new Media(store, routes);
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final List<HttpServer> http = new ArrayList<HttpServer>();
	private final List<NioSocketAcceptor> sockets = new ArrayList<NioSocketAcceptor>();
	private final ExecutorService executor = Executors.newCachedThreadPool();

	private final Homework homework;

	private StandInServer() {
		Messenger.routes(routes, store);
		settings.routes(routes);
		notices.routes(routes);
		Centres.routes(routes, store, centres);
		Start.routes(routes, store);
		homework = Homework.routes(routes, store, im, media);
		Groups.routes(routes, store);
		articles.routes(routes);
		Chat.routes(routes, store);
		album.routes(routes);
	}

	/** Starts a server with fresh data from seed.json on all ports. */
	public static StandInServer start() throws IOException {
		StandInServer s = new StandInServer();
		for (int port : HTTP_PORTS) {
			HttpServer server = HttpServer.create(new InetSocketAddress(HOST, port), 0);
			server.createContext("/", s::serve);
			server.setExecutor(s.executor);
			server.start();
			s.http.add(server);
		}
		s.listen(IM_PORT, new ClientMessageCodecFactory(), s.im.imHandler);
		s.listen(PUSH_PORT, new ClientPushCodecFactory(), s.im.pushHandler);
		return s;
	}

	private void listen(int port, ProtocolCodecFactory codec, IoHandler handler) throws IOException {
		NioSocketAcceptor acceptor = new NioSocketAcceptor();
		acceptor.setReuseAddress(true);
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(codec));
		acceptor.setHandler(handler);
		acceptor.bind(new InetSocketAddress(HOST, port));
		sockets.add(acceptor);
	}

	public void stop() {
		for (HttpServer server : http) {
			server.stop(0);
		}
		for (NioSocketAcceptor acceptor : sockets) {
			acceptor.unbind();
			acceptor.dispose(true);
		}
		executor.shutdownNow();
	}

	private void serve(HttpExchange ex) throws IOException {
		Object out = null;
		int status = 404;
		try {
			Request q = Request.read(ex);
			Handler h = routes.get(q.route);
			// a route ending in "/" takes the paths below it
			h = h != null ? h : routes.get(q.route.substring(0, q.route.lastIndexOf('/') + 1));
			if (h != null) {
				synchronized (store) {
					out = h.handle(q);
				}
			}
			status = out == null ? 404 : 200;
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
		}
		byte[] b = out == null ? new byte[0] : out instanceof byte[] ? (byte[]) out
				: (out instanceof String ? (String) out : gson.toJson(out)).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	// ---- for tests: act as the server side or look at it ----

	/** Makes the version check announce a newer version (updateWay 1 = optional, 2 = forced). */
	public void announceVersion(int versionCode, int updateWay, String fixContent) {
		announceVersion(versionCode, updateWay, "0", fixContent);
	}

	/**
	 * The same with an updateFrequency ("0" every start, "1" 12 hours, "2" two days, "3" three days);
	 * the package is downloaded from this stand-in.
	 */
	public void announceVersion(int versionCode, int updateWay, String updateFrequency, String fixContent) {
		synchronized (store) {
			store.version.versioncode = versionCode;
			store.version.updateWay = updateWay;
			store.version.updateFrequency = updateFrequency;
			store.version.fixContent = fixContent;
			store.version.downUrl = "http://" + HOST + "/download/app.apk";
		}
	}

	/** The update package served at the announced downUrl. */
	public static String updatePackage() {
		return Start.APK;
	}

	/** Whether a user is logged in on the IM socket. */
	public boolean isOnline(String personid) {
		return im.isOnline(personid);
	}

	/** Sends a JSON message on a user's push socket; false if the user has no authorised one. */
	public boolean push(String personid, String json) {
		return im.push(personid, json);
	}

	/** Sends one IM frame (package type + protobuf body) to a logged-in user. */
	public boolean sendIm(String personid, int type, byte[] body) {
		return im.send(personid, type, body);
	}

	/** The chat messages kept for a user (sent, not acknowledged yet). */
	public List<Message.UserMsg> offlineMessages(String personid) {
		synchronized (store) {
			Map<String, Message.UserMsg> box = store.pending.get(personid);
			return box == null ? new ArrayList<Message.UserMsg>() : new ArrayList<Message.UserMsg>(box.values());
		}
	}

	/** The SMS code sent to a phone and not used yet, or null. */
	public String phoneCode(String phone) {
		synchronized (store) {
			return store.actCodes.get(phone);
		}
	}

	/** The phone bound to a user ("" for none). */
	public String mobnum(String personid) {
		synchronized (store) {
			return store.byPersonid(personid).mobnum;
		}
	}

	/** The avatar a user uploaded, or null. */
	public byte[] head(String personid) {
		synchronized (store) {
			return settings.heads.get(personid);
		}
	}

	/** The feedback received, each {personId, personName, phone, question}. */
	public List<Map<String, String>> questions() {
		synchronized (store) {
			return new ArrayList<Map<String, String>>(settings.questions);
		}
	}

	/** Acts as a teacher publishing on the portal: a class ("1") or homework ("2") notice to the parents of a class; returns its id. */
	public String publishNotice(String type, String teacher, String title, String classId) {
		synchronized (store) {
			return notices.publish(type, teacher, title, classId);
		}
	}

	/** Acts as a teacher publishing a score sheet of a class on the portal, with a student's scores in subject order; returns its id. */
	public String publishScores(String teacher, String classId, String title, List<String> subjects, String student,
			String... scores) {
		synchronized (store) {
			return notices.publishSheet(teacher, classId, title, subjects, student, scores);
		}
	}

	/** "unread", "read" or "confirmed" for a recipient of the notice with that title; null if not sent to them. */
	public String noticeState(String title, String personid) {
		synchronized (store) {
			return notices.state(title, personid);
		}
	}

	/** The titles of a person's notice templates. */
	public List<String> templates(String personid) {
		synchronized (store) {
			return notices.templateTitles(personid);
		}
	}

	/** The personids that sent the receipt of a school notice. */
	public List<String> receipts(String schoolnotificationid) {
		synchronized (store) {
			return new ArrayList<String>(notices.receipts.getOrDefault(schoolnotificationid, java.util.Set.of()));
		}
	}

	/** Publishes a homework of a teacher (hwType t1-t4) to classes; returns its id. */
	public String publishHomework(String ownerId, String hwType, String content, String... classIds) {
		synchronized (store) {
			return homework.publish(ownerId, hwType, content, classIds);
		}
	}

	/**
	 * Acts as a teacher commenting, on another device, on the first answer handed in to a homework
	 * (hwId) or to a guidance (its push id); the stand-in tells the student and the parents.
	 */
	public void commentFirstAnswer(String teacherId, String id, String text) {
		synchronized (store) {
			Request q = new Request();
			q.params.put("userId", teacherId);
			Media.Guidance g = media.guidances.get(id);
			if (g != null) {
				q.params.put("answerId", g.answers.get(0).id);
				q.params.put("commentContent", text);
				media.comment(q);
			} else {
				q.params.put("hwId", id);
				q.params.put("aid", homework.work(id).answers.get(0).aid);
				q.params.put("evaluationContent", text);
				homework.comment(q);
			}
		}
	}

	/** Acts as a teacher's app reminding, on another device, those who have not handed in (or confirmed) a homework. */
	public void remind(String teacherId, String hwId, String text) {
		synchronized (store) {
			homework.remindUndone(teacherId, hwId, text);
		}
	}

	/** Acts as a teacher deleting a homework on another device. */
	public void deleteHomework(String hwId) {
		synchronized (store) {
			homework.works.removeIf(w -> w.hgid.equals(hwId));
		}
	}

	/**
	 * Makes a group on the IM server, created by the first member: a class group (open) or a
	 * discussion group, with the "often" mark of every member. Returns its id.
	 */
	public String addGroup(String name, boolean open, int often, String... members) {
		synchronized (store) {
			Store.Group g = store.newGroup(store.nextId(), name, open, members[0]);
			for (String p : members) {
				g.members.add(p);
				g.often.put(p, often);
			}
			return g.groupId;
		}
	}

	/** How often a system notice was reported read (COUNT_SYS_MSG). */
	public int sysMsgViews(String msgId) {
		synchronized (store) {
			return centres.views.getOrDefault(msgId, 0);
		}
	}

	/**
	 * A homework as JSON: the fields of the app's list item, "files" (names of the attachments),
	 * "submissions" (students with their answers) and "confirmed"; null when there is none.
	 */
	public String homework(String hwId) {
		synchronized (store) {
			Object o = homework.look(hwId);
			return o == null ? null : gson.toJson(o);
		}
	}

	/** The homework messages (their JSON texts) sent to a user, oldest first, whether online or not. */
	public List<String> workMessages(String personid) {
		synchronized (store) {
			List<String> list = new ArrayList<String>();
			for (Message.WorkMsg m : homework.sent) {
				if (m.getToid().equals(personid)) {
					list.add(m.getMsg());
				}
			}
			return list;
		}
	}

	/** The ids of the homework the stand-in keeps, newest first. */
	public List<String> homeworkIds() {
		synchronized (store) {
			List<String> ids = new ArrayList<String>();
			for (Homework.Work w : homework.works) {
				ids.add(w.hgid);
			}
			return ids;
		}
	}

	/** The name and then the members (personids) of a group on the IM server; empty when there is none. */
	public List<String> group(String groupId) {
		synchronized (store) {
			Store.Group g = store.groups.get(groupId);
			List<String> list = new ArrayList<String>();
			if (g != null) {
				list.add(g.name);
				list.addAll(g.members);
			}
			return list;
		}
	}

	/** The "often" mark a member set on a group. */
	public int often(String groupId, String personid) {
		synchronized (store) {
			return store.groups.get(groupId).often.getOrDefault(personid, 0);
		}
	}

	/** Acts as a member uploading a file to a group, a given time ago. */
	public void addGroupFile(String groupId, String personid, String fileName, byte[] data, long ageMillis) {
		synchronized (store) {
			store.addGroupFile(groupId, fileName, data, System.currentTimeMillis() - ageMillis,
					store.byPersonid(personid).name);
		}
	}

	/** Publishes an article in a column and pushes it to the subscribers who receive the column; returns their personids. */
	public List<String> publishArticle(String typeId, String title) {
		synchronized (store) {
			return articles.publish(typeId, title);
		}
	}

	/** The ids of the columns a person subscribed, sorted. */
	public List<String> subscriptions(String personid) {
		synchronized (store) {
			return new ArrayList<String>(new java.util.TreeSet<String>(articles.subscribed.getOrDefault(personid, java.util.Set.of())));
		}
	}

	/** The titles a person collected, newest first. */
	public List<String> collected(String personid) {
		synchronized (store) {
			List<String> titles = new ArrayList<String>();
			for (String id : articles.collected.getOrDefault(personid, new java.util.LinkedHashMap<String, String>()).keySet()) {
				titles.add(0, articles.byId(id).title);
			}
			return titles;
		}
	}

	/** Views, likes and comments of the article with that title, e.g. "3 views, 1 likes, [nice]". */
	public String articleStats(String title) {
		synchronized (store) {
			for (Articles.Article a : articles.articles) {
				if (a.title.equals(title)) {
					List<Object> texts = new ArrayList<Object>();
					for (Map<String, Object> c : a.comments) {
						texts.add(c.get("articleComment"));
					}
					return a.views + " views, " + a.likes.size() + " likes, " + texts;
				}
			}
			return null;
		}
	}

	/** The status of a classroom resource: 1 pushed, 0 not yet. */
	public int resourceStatus(String id) {
		synchronized (store) {
			return articles.pushed.get(id);
		}
	}

	/** The last IM Login frame of a user, or null. */
	public Message.Login imLogin(String personid) {
		return im.logins.get(personid);
	}

	/** The names of the files uploaded to a group, oldest first. */
	public List<String> groupFiles(String groupId) {
		List<String> names = new ArrayList<String>();
		synchronized (store) {
			for (Store.GroupFile f : store.groupFiles.getOrDefault(groupId, new ArrayList<Store.GroupFile>())) {
				names.add(f.fileName + " " + f.fileSize);
			}
		}
		return names;
	}

	/**
	 * A teacher pushes a guidance (answerType "1" text, "2" picture, "3" audio, "4" video) with
	 * materials (file name -> content) to a class; its push id (phid).
	 */
	public String pushGuidance(String teacherId, String classId, String chapterName, String answerType,
			Map<String, byte[]> materials) {
		synchronized (store) {
			return media.push(teacherId, classId, chapterName, answerType, materials);
		}
	}

	/**
	 * The answers to a guidance in order, each {userId, content, file (name), size, resourceId (of the
	 * file: mediaFile), praise (names, joined by ","), comments (newest first, joined by ",")}.
	 */
	public List<Map<String, String>> guidanceAnswers(String phid) {
		synchronized (store) {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (Media.Answer a : media.guidances.get(phid).answers) {
				List<String> comments = new ArrayList<String>();
				for (Media.Comment c : a.comments) {
					comments.add(c.content);
				}
				Map<String, String> m = new HashMap<String, String>();
				m.put("userId", a.userId);
				m.put("content", a.content);
				m.put("file", a.file == null ? null : a.file.name);
				m.put("size", a.file == null ? null : String.valueOf(a.file.data.length));
				m.put("resourceId", a.file == null ? null : a.file.resourceId);
				m.put("praise", String.join(",", a.praise.values()));
				m.put("comments", String.join(",", comments));
				list.add(m);
			}
			return list;
		}
	}

	/** Prints a QR code for a question answered by audio ("3") or video ("4", handed in to hwId). */
	public void printQrcode(String code, String answerType, String hwId, String classId) {
		synchronized (store) {
			Media.Code c = new Media.Code();
			c.code = code;
			c.answerType = answerType;
			c.hwId = hwId;
			c.lessonId = "L-" + code;
			c.pageId = "P-" + code;
			c.queId = "Q-" + code;
			c.classId = classId;
			c.className = store.clazz(classId).className;
			media.codes.put(code, c);
		}
	}

	/** The QR-code answers given, each the JSON body the app sent. */
	public List<String> qrcodeAnswers() {
		synchronized (store) {
			List<String> list = new ArrayList<String>();
			for (JsonElement e : media.qrAnswers) {
				list.add(e.toString());
			}
			return list;
		}
	}

	/** A file kept by the guidance or QR-code servers, or null. */
	public byte[] mediaFile(String resourceId) {
		synchronized (store) {
			Media.Res r = media.files.get(resourceId);
			return r == null ? null : r.data;
		}
	}

	/** Makes the next n album posts fail with a server error. */
	public void failAlbumPosts(int n) {
		synchronized (store) {
			album.failing = n;
		}
	}

	/** Makes the next n album posts get the refusal "0000". */
	public void refuseAlbumPosts(int n) {
		synchronized (store) {
			album.refusing = n;
		}
	}

	/**
	 * The album post with that text (or link title) as the app reads it (id, publisherId,
	 * groupShowType, classVo, picUrl, cmVo, praiseVo...), or null.
	 */
	public Map<String, Object> albumPost(String text) {
		synchronized (store) {
			for (Album.Post p : album.posts) {
				if (text.equals(p.publishContent) || text.equals(p.title)) {
					return gson.fromJson(gson.toJson(album.item(p)), Map.class);
				}
			}
			return null;
		}
	}

	/** Acts as a publisher deleting the album post with that text elsewhere. */
	public void deleteAlbumPost(String text) {
		synchronized (store) {
			album.posts.removeIf(p -> text.equals(p.publishContent));
		}
	}

	/** How many comment and praise notices a user has fetched and not deleted. */
	public int albumNotices(String personid) {
		synchronized (store) {
			return album.notices.getOrDefault(personid, List.of()).size();
		}
	}

	/** Runs the stand-in until the process is killed. */
	public static void main(String[] args) throws Exception {
		start();
		System.out.println("server stand-in on " + HOST + ": HTTP 80, 21025, 21214, 22022; IM " + IM_PORT
				+ "; push " + PUSH_PORT);
		Thread.sleep(Long.MAX_VALUE);
	}
}
