/*
 * Keeps one TCP connection to the IM server open through MINA, logs in as soon as it opens, queues
 * outgoing messages and reports every event as a Bundle posted on EventBus. A background
 * HandlerThread runs two self-rescheduling handlers. One retries connect about once a second while
 * disconnected. The other, about every 100 ms while connected, writes the head of the pending
 * list. Incoming messages become tasks through TaskFactory: a successful login reply stores the
 * clock offset, requests offline messages and starts the push service, while type 126 forces a
 * logout. Closing the session or calling quit tears everything down and clears the singleton, so
 * the next getInstance builds a new connector and thread.
 */
package net.cylalix.app.eyu.im;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import de.greenrobot.event.EventBus;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.filter.ClientMessageCodecFactory;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.service.IMPushService;
import net.cylalix.app.eyu.im.task.LoginTask;
import net.cylalix.app.eyu.im.task.OfflineMsgTask;
import net.cylalix.app.eyu.im.task.ResponseTask;
import net.cylalix.app.eyu.im.task.Task;
import net.cylalix.app.eyu.im.task.TaskFactory;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.speech.ToneManager;
import net.cylalix.app.eyu.ui.LoginActivity;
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

public class IMConnectorManager {
	/**
	 * Set true only in sessionOpened and false only in quit; connectDog reads it to decide whether
	 * to reconnect.
	 */
	private AtomicBoolean isConnected = new AtomicBoolean(false);
	/**
	 * Guards doLogin so a second login packet is not queued once a successful login reply has
	 * arrived.
	 */
	private AtomicBoolean isLogin = new AtomicBoolean(false);
	private IoSession session;
	/**
	 * Both handlers share this thread's looper, so a blocking connect (up to 10 s) also delays
	 * queued sends, and the reverse.
	 */
	private HandlerThread watchDogThread = new HandlerThread("WatchDog");
	private Handler connectDog, messageDog;

	private static IMConnectorManager manager;

	/**
	 * Outgoing queue: send appends, messageDog writes the head, and doSend removes an entry only
	 * after it is written, so a failed write is retried on the next tick.
	 */
	private List<NetMessageData> sendMsgList = Collections
			.synchronizedList(new LinkedList<NetMessageData>());

	/**
	 * Lazily creates the instance; because quit sets manager to null, a call after quit builds a
	 * fresh manager.
	 */
	public static IMConnectorManager getInstance() {
		if (manager == null)
			manager = new IMConnectorManager();
		return manager;
	}

	private Context context;

	private NioSocketConnector connector;

	private IoHandlerAdapter iohandler = new IoHandlerAdapter() {
		@Override
		public void sessionCreated(IoSession session) throws Exception {
			super.sessionCreated(session);
		}

		@Override
		public void sessionOpened(IoSession session) throws Exception {
			super.sessionOpened(session);
			isConnected.compareAndSet(false, true);
			// MINA idle time is in seconds, so after 200 s with no traffic either way sessionIdle
			// sends a heartbeat.
			session.getConfig().setBothIdleTime(200); // 200s没数据交换就发心跳数据包
			// 发送登录信息
			doLogin();
		}

		@Override
		public void messageReceived(IoSession session, Object message)
				throws Exception {
			super.messageReceived(session, message);

			if (message instanceof NetMessageData) {
				NetMessageData netData = (NetMessageData) message;
				// A null task is not parsed, but the raw message is still posted to EventBus
				// below.
				Task task = TaskFactory.parseFrom(context,
						(NetMessageData) message);
				if (task != null) {
					task.parseMsg(netData.getData());
				}
				Log.d("-------消息接收--------" + netData.getType());
				// 登录返回
				if (task instanceof ResponseTask) {
					ResponseTask responseTask = (ResponseTask) task;
					int type = ((ResponseTask) task).getType();
					if (type == 2) {
						if (responseTask.getCode() == 1) {
							// 计算相对于服务器的时间差
							long serviceTime = ((ResponseTask) task).getTime();
							if (serviceTime != 0) {
								// Example: local time 1,000,500 ms and server time 1,000,000 ms
								// give 1,000,500 - 1,000,000 - 100 = 400, stored under
								// "Relative_time".
								long relativeTime = (System.currentTimeMillis()
										- serviceTime - 100); // 100为程序耗时
								EyuPreference.I().putLong("Relative_time",
										relativeTime);
							}
							isLogin.compareAndSet(false, true);
							OfflineMsgTask offlineTask = new OfflineMsgTask(
									context, 0);
							offlineTask.postMsg();
							// 启动推送服务
							Intent service = new Intent(context,
									IMPushService.class);// 设置需要启动的Service
							context.startService(service);
						}
					} else if (type == 126) {
						// 强制下线
						forceDisconnect();
						// Returning here means a forced-offline message is not posted as
						// MESSAGE_RECEIVED.
						return;
					}

				}
				Bundle bundle = new Bundle();
				bundle.putString("broadcast", "net.cylalix.app.eyu.im.MESSAGE_RECEIVED");
				bundle.putSerializable("messageData", (NetMessageData) message);
				EventBus.getDefault().post(bundle);

			}
		}

		@Override
		public void messageSent(IoSession session, Object message)
				throws Exception {
			super.messageSent(session, message);

			if (message instanceof NetMessageData) {
				NetMessageData netData = (NetMessageData) message;
				Log.d("-------消息发送成功--------" + netData.getType());
			}

			Bundle bundle = new Bundle();
			bundle.putString("broadcast", "net.cylalix.app.eyu.im.SENT_SUCCESS");
			bundle.putSerializable("messageData", (NetMessageData) message);
			EventBus.getDefault().post(bundle);

		}

		@Override
		public void sessionIdle(IoSession session, IdleStatus status)
				throws Exception {
			super.sessionIdle(session, status);
			Log.d("--------EIM与服务器连接空闲----------");
			addHeartbeat();
		}

		@Override
		public void sessionClosed(IoSession session) throws Exception {
			super.sessionClosed(session);
			// quit disposes the connector and stops both watchdog loops, so this instance never
			// reconnects after the session closes.
			quit();
		}

		@Override
		public void exceptionCaught(IoSession session, Throwable cause)
				throws Exception {
			super.exceptionCaught(session, cause);
			Log.d("--------EIM与服务器连接异常----------");
		}

	};

	private IMConnectorManager() {
		context = EyuApplication.I;
		connector = new NioSocketConnector();
		connector.setConnectTimeoutMillis(20000);
		connector.getSessionConfig().setBothIdleTime(200);// 200s没数据交换就发心跳数据包
		connector.getSessionConfig().setKeepAlive(true); // 保持连接
		LoggingFilter loggingFilter = new LoggingFilter();
		// With received and sent logging off, the logger filter reports only session lifecycle
		// events.
		loggingFilter.setMessageReceivedLogLevel(LogLevel.NONE);
		loggingFilter.setMessageSentLogLevel(LogLevel.NONE);
		connector.getFilterChain().addLast("logger", loggingFilter);
		connector.getFilterChain().addLast("codec",
				new ProtocolCodecFilter(new ClientMessageCodecFactory()));
		connector.setHandler(iohandler);
		watchDogThread.start();

		connectDog = new Handler(watchDogThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (!isConnected.get())
					connect();

				// Reschedules itself on every tick; only quit, by removing message 0, ends the
				// loop.
				connectDog.sendEmptyMessageDelayed(0, 1000L);
			}
		};
		messageDog = new Handler(watchDogThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only one message, the head, is sent per tick, so the queue drains in order, at
				// most one entry about every 100 ms.
				if (isConnected.get())
					if (sendMsgList != null && sendMsgList.size() > 0) {
						NetMessageData message = sendMsgList.get(0);
						doSend(message);
					}
				messageDog.sendEmptyMessageDelayed(0, 100L);
			}
		};
		// Starts both loops at once instead of waiting for the first delay.
		connectDog.sendEmptyMessage(0);
		messageDog.sendEmptyMessage(0);
	}

	private void doLogin() {
		if (!isLogin.get()) {
			String account = EyuPreference.I().getAccount();
			String personid = EyuPreference.I().getPersonId();
			String realName = EyuPreference.I().getString("realName", "");
			String realType = EyuPreference.I().getRealType();
			String schoolId = EyuPreference.I().getString("user.schoolid", "");
			String areaCode = EyuPreference.I().getString("user.areacode", "");
			String grade = EyuPreference.I().getString("user.grade", "");
			// 此处密码写死
			String password = "PASSWORD_PLACEHOLDER";
			LoginTask loginTask = new LoginTask(context);
			loginTask.setUsername(account);
			loginTask.setPersonid(personid);
			loginTask.setPassword(password);
			loginTask.setVersion(EduTools.getVersionCode(context));
			loginTask.setRealName(realName);
			loginTask.setUserType(realType);
			loginTask.setSchoolId(schoolId);
			loginTask.setAreaCode(areaCode);
			loginTask.setGrade(grade);
			// The subject list and the master flag, 1 or 0, come from the user object stored under
			// "eyu.user".
			JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
			String subject = user.getSubjectList();
			int master = user.isMaster() ? 1 : 0;
			loginTask.setSubject(subject);
			loginTask.setMaster(master);
			NetMessageData loginData = loginTask.packageMsg();
			send(loginData);
		}
	}

	/**
	 * The message is queued even when there is no network; SENT_FAILED is posted, but the entry
	 * stays queued and is written once a connection exists.
	 */
	public void send(NetMessageData body) {
		if (body != null) {
			sendMsgList.add(body);
			if (!netWorkAvailable()) {
				Bundle bundle = new Bundle();
				bundle.putString("broadcast", "net.cylalix.app.eyu.im.SENT_FAILED");
				bundle.putSerializable("exception", new NetWorkDisableException());
				bundle.putSerializable("messageData", (NetMessageData) body);
				EventBus.getDefault().post(bundle);
			}
		}
	}

	/**
	 * Runs on the watchdog thread and blocks it for up to 20 s; an unwritten message stays at the
	 * head, so SENT_FAILED can be posted again on each retry.
	 */
	private void doSend(NetMessageData body) {
		if (body != null) {
			WriteFuture wf = session.write(body);
			wf.awaitUninterruptibly(20, TimeUnit.SECONDS);
			if (!wf.isWritten()) {
				Bundle bundle = new Bundle();
				bundle.putString("broadcast", "net.cylalix.app.eyu.im.SENT_FAILED");
				bundle.putSerializable("exception",
						new IMSessionWriteException());
				bundle.putSerializable("messageData", (NetMessageData) body);
				EventBus.getDefault().post(bundle);
			} else {
				// Removes the first element equal to body, which is the head that messageDog just
				// passed in.
				sendMsgList.remove(body);
			}
		}
	}

	private synchronized void connect() {
		if (!isConnected.get()) {
			Log.d("开始连接server服务器...");
			// While offline, this posts CONNECTION_FAILED on every one-second connectDog tick.
			if (!netWorkAvailable()) {
				Bundle bundle = new Bundle();
				bundle.putString("broadcast", "net.cylalix.app.eyu.im.CONNECTION_FAILED");
				bundle.putSerializable("exception",
						new NetWorkDisableException());
				EventBus.getDefault().post(bundle);
			} else {
				try {
					String serverIP = Constant.Host.HOST_SERVER;
					int serverPort = Constant.Host.PORT_SERVER;
					InetSocketAddress remoteSocketAddress = new InetSocketAddress(
							serverIP, serverPort);
					connectFuture = connector.connect(remoteSocketAddress);
					// Waits 10 s, shorter than the connector's 20 s timeout; any exception is
					// printed, and the next tick tries again.
					connectFuture.awaitUninterruptibly(10, TimeUnit.SECONDS);
					if (!connectFuture.isConnected()) {
						connectFuture.cancel();
					}
					session = connectFuture.getSession();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private ConnectFuture connectFuture;

	/**
	 * Stops the push service, clears "ifhaslogin", plays a spoken notice, closes every activity
	 * and reopens the login screen before quitting.
	 */
	private void forceDisconnect() {
		if (context != null) {
			context.stopService(new Intent(context, IMPushService.class));
			EyuPreference.I().putBoolean("ifhaslogin", false);
			ToneManager
					.getInstance(context)
					.playNotification(
							"\u60a8\u7684\u5e10\u53f7\u5df2\u5728\u5176\u4ed6\u8bbe\u5907\u767b\u9646\uff0c\u5f53\u524d\u8bbe\u5907\u79bb\u7ebf");
			EyuApplication.I.finishAllActivity();
			Intent intent = new Intent(context, LoginActivity.class);
			// NEW_TASK is needed because the application context, not an activity, starts
			// LoginActivity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			quit();
		}

	}

	/**
	 * The order matters: stopping the loops and the thread comes before closing the session and
	 * disposing the connector, so connectDog cannot reconnect in between.
	 */
	public void quit() {
		isLogin.compareAndSet(true, false);
		isConnected.compareAndSet(true, false);
		connectDog.removeMessages(0);
		messageDog.removeMessages(0);
		watchDogThread.quit();
		manager = null;
		if (session != null) {
			// close(false) lets pending writes flush before the session closes.
			session.close(false);
		}

		if (connector != null) {
			connector.dispose();
			connector = null;
		}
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

	public boolean isConnected() {
		return isConnected.get();
	}

	private void addHeartbeat() {
		// Written straight to the session, skipping the queue and without waiting; nothing is sent
		// when there is no session.
		NetMessageData netMsgData = new NetMessageData(0, (byte) 127, null);
		if (session != null) {
			session.write(netMsgData);
		}
	}
}
