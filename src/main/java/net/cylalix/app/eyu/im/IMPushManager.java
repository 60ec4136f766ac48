/*
 * Keeps the push-channel TCP connection through MINA, authenticates with a JSON login, keeps the
 * link alive with a periodic heartbeat and rebroadcasts pushed JSON as an Android broadcast
 * limited to this app. connect schedules repeating connection attempts. sessionOpened cancels them
 * and sends the login. Before login succeeds, every reply is read as a login result: "0" starts a
 * two-minute heartbeat, "1" or "3" quits and stops IMPushService, and any other code resends the
 * login. quit cancels both timers, closes the session, disposes the connector and clears the
 * singleton, so the instance cannot be reused afterwards.
 */
package net.cylalix.app.eyu.im;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.Timer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.http.async.TaskExecutor;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.filter.ClientPushCodecFactory;
import net.cylalix.app.eyu.im.service.IMPushService;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.utils.EduTools;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.logging.LogLevel;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMPushManager {

	/**
	 * Possible retCode values in the login reply; success is checked against the literal "0", and
	 * only password_error and already_login stop the service.
	 */
	public static final String login_succes = "0";
	public static final String password_error = "1";
	public static final String server_inner_error = "2";
	public static final String already_login = "3";
	public static final String retry_later = "4";

	public static IMPushManager manager;
	AtomicBoolean isConnected = new AtomicBoolean(false);
	Context context;
	/**
	 * Decides whether replies are login results or pushes, and whether send writes or logs in
	 * first; only quit clears it.
	 */
	private boolean isAuthored = false;

	/**
	 * The context is used only when the instance is created; later calls ignore the argument until
	 * quit clears manager.
	 */
	public static IMPushManager getInstance(Context context) {
		if (manager == null)
			manager = new IMPushManager(context);
		return manager;
	}

	private NioSocketConnector connector;
	private ConnectFuture connectFuture;
	private IoSession session;
	/**
	 * Multiplier for the retry period. Every path that clears conTimer also resets it to 1, so
	 * each timer made in connect gets 1 * 5 * 1000 = 5000 ms.
	 */
	final AtomicInteger conCount = new AtomicInteger(1);
	private Timer conTimer;// 连接定时器
	private Timer heartTimer;// 心跳保持定时器
	IoHandlerAdapter iohandler = new IoHandlerAdapter() {

		@Override
		public void sessionCreated(IoSession session) throws Exception {
		}

		@Override
		public void sessionOpened(IoSession session) throws Exception {
			if (conTimer != null) {
				conTimer.cancel();
				conTimer = null;
				conCount.set(1);
			}
			isConnected.compareAndSet(false, true);
			// Saved here because the connect task assigns session only after its wait ends, and
			// sending must use the open session.
			IMPushManager.this.session = session;
			doAuthor();
		}

		@Override
		public void sessionClosed(IoSession session) throws Exception {
			isConnected.compareAndSet(true, false);

			// Comparing ids keeps a stale session's close from tearing down the current one.
			if (IMPushManager.this.session.getId() == session.getId()) {
				Log.d("push 断开---------");
				quit();
			}

		}

		@Override
		public void sessionIdle(IoSession session, IdleStatus status)
				throws Exception {
		}

		@Override
		public void exceptionCaught(IoSession session, Throwable cause)
				throws Exception {
		}

		@Override
		public void messageReceived(IoSession session, Object obj)
				throws Exception {
			if (obj instanceof byte[]) {
				byte[] buffer = (byte[]) obj;
				String content = new String(buffer, "UTF-8");

				if (!isAuthored) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject != null) {
							String retCode = jsonObject.optString("retCode");
							if ("0".equals(retCode)) {// 授权成功
								isAuthored = true;
								heartBeat();
							} else {
								if (retCode.equals(password_error)
										|| retCode.equals(already_login)) {
									quit();
									Intent iPush = new Intent(context, IMPushService.class);
									context.stopService(iPush);
									return;
								}
								// Covers retry_later, server_inner_error and a missing retCode,
								// which optString returns as an empty string.
								doAuthor();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// After login, a non-JSON payload throws JSONException out of messageReceived,
					// where the empty exceptionCaught receives it.
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject != null) {
						int type = jsonObject.optInt("type");
						// Messages of type -2 are heartbeats and are not rebroadcast.
						if (type == -2) {// 心跳检测消息
							if(type == 3)
								send(5+"");
							return;
						}
					}

					Intent intent = new Intent("net.cylalix.app.eyu.im.PUSH_MESSAGE_RECEIVED");
					// setPackage limits delivery to receivers inside this app.
					intent.setPackage(context.getPackageName());
					intent.putExtra("data", content);
					context.sendBroadcast(intent);
				}
			}
		}

		@Override
		public void messageSent(IoSession session, Object message)
				throws Exception {
		}
	};

	private IMPushManager(Context context) {
		this.context = context;
		connector = new NioSocketConnector();
		connector.setConnectTimeoutMillis(20000);
		// sessionIdle does nothing; heartTimer, not idle events, keeps traffic flowing.
		connector.getSessionConfig().setBothIdleTime(210);// 210s没数据交换就进入空闲
		connector.getSessionConfig().setKeepAlive(true); // 保持连接
		LoggingFilter loggingFilter = new LoggingFilter();
		loggingFilter.setMessageReceivedLogLevel(LogLevel.NONE);
		loggingFilter.setMessageSentLogLevel(LogLevel.NONE);
		connector.getFilterChain().addLast("logger", loggingFilter);
		connector.getFilterChain().addLast("codec",
				new ProtocolCodecFilter(new ClientPushCodecFactory()));
		connector.setHandler(iohandler);
	}

	/**
	 * Creates a timer only when none exists and no connection is up. timeInMills and the computed
	 * period go to TaskExecutor.startTimerTask, and the timer keeps trying until sessionOpened or
	 * quit cancels it.
	 */
	public synchronized void connect(long timeInMills) {
		if (conTimer == null && !isConnected()) {

			long time = conCount.getAndIncrement() * 5 * 1000;
			conTimer = TaskExecutor.startTimerTask(new Runnable() {

				@Override
				public void run() {
					// Each run checks the connection and the network again, so a failed attempt
					// simply waits for the next run.
					if (!isConnected() && netWorkAvailable()) {
						try {
							String serverIP = Constant.Host.HOST_PUSH;
							int serverPort = Constant.Host.PORT_PUSH;
							InetSocketAddress remoteSocketAddress = new InetSocketAddress(
									serverIP, serverPort);
							connectFuture = connector
									.connect(remoteSocketAddress);
							connectFuture.awaitUninterruptibly(10,
									TimeUnit.SECONDS);
							if (!connectFuture.isConnected()) {
								connectFuture.cancel();
							}
							session = connectFuture.getSession();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}, timeInMills, time);
		}
	}

	/**
	 * Created once per login because heartTimer is checked; it sends the string "2" every 120,000
	 * ms while the network is up.
	 */
	private synchronized void heartBeat() {
		if (heartTimer == null) {
			long time = 2 * 60 * 1000;
			heartTimer = TaskExecutor.startTimerTask(new Runnable() {

				@Override
				public void run() {
					if (netWorkAvailable()) {
						send(2 + "");
					}
				}
			}, time, time);
		}
	}

	public void quit() {
		if (conTimer != null) {
			conTimer.cancel();
			conTimer = null;
			conCount.set(1);
		}
		if (heartTimer != null) {
			heartTimer.cancel();
			heartTimer = null;
		}
		// The session is closed without dropping pending writes before its "account" attribute is
		// removed.
		if (session != null) {
			session.close(false);
			session.removeAttribute("account");
		}
		if (connector != null && !connector.isDisposed()) {
			connector.dispose();
			// After this the connector is null, and isConnected() returns false for this instance.
			connector = null;
		}
		isConnected.compareAndSet(true, false);
		isAuthored = false;
		manager = null;
	}

	/**
	 * When login has not succeeded, content is dropped and a login attempt is sent instead.
	 */
	public synchronized void send(String content) {
		if (netWorkAvailable()) {
			if (isAuthored) {
				doSend(content);
			} else {
				doAuthor();
			}
		}
	}
	
	private synchronized void doAuthor() {
		if (!isAuthored) {
			// Login frame: the character "1" followed directly by the JSON object text.
			StringBuilder sb = new StringBuilder("1");
			JSONObject obj = new JSONObject();
			try {
				obj.put("app", "FY");// 应用名
				String account = EyuPreference.I().getAccount();
				String personid = EyuPreference.I().getPersonId();
				
				// 此处密码写死
				String password = "PASSWORD_PLACEHOLDER";
				
				obj.put("username", account);
				obj.put("personid", personid);
				obj.put("pass", MessageDigest.getInstance("MD5")
						.digest(password.getBytes("UTF-8")));// 密码
				obj.put("deviceId",EyuApplication.I.getDeviceId_2());
				obj.put("deviceType", "android");
				String realName = EyuPreference.I().getString("realName", "");
				obj.put("realname", realName);
				String schoolId = EyuPreference.I().getString("user.schoolid",
						"");
				obj.put("schoolid", schoolId);
				String areaCode = EyuPreference.I()
						.getString("user.areacode", "");
				obj.put("districtid", areaCode);
				String grade = EyuPreference.I().getString("user.grade", "");
				if (!TextUtils.isEmpty(grade)) {
					// Grade is stored as JSON array text and is added as gradeList only when it is
					// not empty.
					JSONArray gradeArray = new JSONArray(grade);
					obj.put("gradeList", gradeArray);
				}
				JyUser user = (JyUser) EyuApplication.I
						.readObject("eyu.user");
				String subject = user.getSubjectList();
				if (!TextUtils.isEmpty(subject)) {
					JSONArray subjectArray = new JSONArray(subject);
					JSONArray temp = new JSONArray();
					if (subjectArray != null) {
						for (int i = 0; i < subjectArray.length(); i++) {
							// Flattens the subject list to its ids; for example
							// [{"subjectId":"7"},{"subjectId":"9"}] becomes ["7","9"].
							String subjectId = subjectArray.optJSONObject(i)
									.optString("subjectId");
							temp.put(subjectId);
						}
						obj.put("subject", temp);
					}
				}
				obj.put("subusertype", user.isMaster() ? 1 : 0);// 主账号类型
				obj.put("usertype", EyuPreference.I().getRealType());// 用户类型
				obj.put("version",EduTools.getVersionCode(context));// 当前客户端版本
				sb.append(obj.toString());
				doSend(sb.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Writes in the background as UTF-8 bytes, waiting up to 20 s and ignoring the result; without
	 * a connection it schedules connect with a 2000 ms delay and the body is not sent.
	 */
	public synchronized void doSend(final String body) {
		if (TextUtils.isEmpty(body))
			return;
		new AsyncTask<String, Integer, Integer>() {

			@Override
			protected Integer doInBackground(String... params) {
				if (params == null || params.length == 0)
					return null;
				try {
					byte[] data = params[0].getBytes("UTF-8");
					if (isConnected()) {
						WriteFuture wf = session.write(data);
						wf.awaitUninterruptibly(20, TimeUnit.SECONDS);
						wf.isWritten();
					} else {
						connect(2000);
					}
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				return null;
			}

		}.execute(body);
	}

	public boolean isConnected() {
		// A null session or connector counts as disconnected whatever the flag says.
		if (session == null || connector == null)
			return false;
		return isConnected.get();
	}

	/**
	 * True only when an active network exists and reports available; any exception counts as
	 * unavailable.
	 */
	public boolean netWorkAvailable() {
		boolean isAvailable = false;

		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()) {
				isAvailable = true;
			}
		} catch (Exception e) {
			isAvailable = false;
		}
		return isAvailable;
	}

}
