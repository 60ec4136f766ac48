package net.cylalix.app.eyu.jiaxiaobang;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.StorageUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.InputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.UUID;

import net.cylalix.app.eyu.db.DaoMaster;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.User;
import net.cylalix.app.eyu.db.UserDao;
import net.cylalix.app.eyu.entity.Contact;
import net.cylalix.app.eyu.entity.ContactClass;
import net.cylalix.app.eyu.entity.ContactEducator;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.utils.ThemeManager;

public class EyuApplication extends Application {
	/**
	 * Assigned in onCreate, so it is null until the application object has been created; the
	 * message tasks reach the database through it.
	 */
	public static EyuApplication I = null;
	private static DaoMaster daoMaster;
	/**
	 * One session for the whole process, returned by getDaoSession and dropped by getDaoMaster
	 * whenever it opens a database not yet cached.
	 */
	private static DaoSession daoSession;
	/**
	 * Keyed by personId; once opened a master stays cached for the life of the process, so asking
	 * again for an earlier user reuses it instead of reopening the file.
	 */
	private static HashMap<String, DaoMaster> daoMap = new HashMap<String, DaoMaster>();
	// 程序中的 Activity 界面栈
	private Stack<Activity> activityStack;

	@Override
	public void onCreate() {
		super.onCreate();
		I = this;
		initImageLoader(this);
		ThemeManager.init(this);
		Log.setEnabled(BuildConfig.DEBUG);
		// 推送通道的强制下线（IMPushMessageBroadcastReceiver）发出此广播：关闭所有界面
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The stack is null until addActivity has run, and finishAllActivity dereferences
				// it, hence this check.
				if (activityStack != null) {
					finishAllActivity();
				}
			}
		}, new IntentFilter("net.cylalix.app.eyu.broadcast.exit"));
	}

	public void initDB() {
		// A database is opened only when the login flag is set and a personId is stored; otherwise
		// the fields are left as they were and getDaoSession opens one on first use.
		boolean ifhaslogin = EyuPreference.I().getBoolean("ifhaslogin", false);
		String personId = EyuPreference.I().getPersonId();
		if (ifhaslogin && !TextUtils.isEmpty(personId)) {
			daoMaster = getDaoMaster(personId);
			daoSession = daoMaster.newSession();
		}
	}

	public DaoMaster getDaoMaster(String personId) {
		// The static daoMaster is overwritten on every call, hit or miss, so it holds the master
		// for the last personId asked for, or null if opening it failed.
		daoMaster = daoMap.get(personId);
		if (daoMaster == null) {
			// Only on a cache miss is the current session cleared and dropped, so that
			// getDaoSession builds a new one against the database opened here.
			if (daoSession != null) {
				daoSession.clear();
				daoSession = null;
			}
			try {
				// The personId is passed as the database name, so each user gets a separate file;
				// greenDAO's DevOpenHelper drops and recreates all tables when the schema version
				// changes.
				DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(EyuApplication.I, personId, null);
				daoMaster = new DaoMaster(helper.getWritableDatabase());
				daoMap.put(personId, daoMaster);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return daoMaster;
	}

	public DaoSession getDaoSession() {
		// The first call after a session was dropped opens the database for the stored personId;
		// if getDaoMaster returns null, newSession throws, the exception is logged and null is
		// returned.
		if (daoSession == null) {
			try {
				String personId = EyuPreference.I().getPersonId();
				daoSession = getDaoMaster(personId).newSession();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return daoSession;
	}

	private String chatingId;

	public String getChatingId() {
		return chatingId;
	}

	public void setChatingId(String chatingId) {
		this.chatingId = chatingId;
	}

	private void initImageLoader(Context context) {

		// The memory cache is a 2 MB LRU; the disk cache is capped at 50 MB and 1000 files, each
		// named by the MD5 of its URI, and LIFO order starts the most recently requested image
		// first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2 * 1024 * 1024)
				.memoryCacheSizePercentage(13)
				.diskCacheSize(50 * 1024 * 1024)
				.diskCacheFileCount(1000)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
				.imageDownloader(new BaseImageDownloader(context) {
					// 代码里写的是 "drawable://图片名"，图片库要的是资源号：按名字找到资源号
					@Override
					protected InputStream getStreamFromDrawable(String imageUri, Object extra) {
						String name = Scheme.DRAWABLE.crop(imageUri);
						if (!TextUtils.isDigitsOnly(name)) {
							imageUri = Scheme.DRAWABLE.wrap(String.valueOf(getResources().getIdentifier(name, "drawable", getPackageName())));
						}
						return super.getStreamFromDrawable(imageUri, extra);
					}
				})
				.build();

		ImageLoader.getInstance().init(config);

		L.writeLogs(false);
	}

	public static DisplayImageOptions defaultOptions() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		// Makes the loader rotate or flip decoded images according to their EXIF orientation.
		builder.considerExifParams(true);
		// RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888, halving decoded bitmap
		// memory but dropping alpha.
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		return builder.build();
	}

	/**
	 * same to #defaultOptions() plus a flag for memory cache and disk cache,
	 * just like builder.cacheInMemory(cacheInMemory),
	 * builder.cacheOnDisk(cacheOnDisk)
	 **/
	public static DisplayImageOptions displayOptions(boolean cacheInMemory, boolean cacheOnDisk) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(cacheInMemory);
		builder.cacheOnDisk(cacheOnDisk);
		builder.considerExifParams(true);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		return builder.build();
	}

	/**
	 * DisplayImage video 's flag
	 **/
	public static DisplayImageOptions displayVideoOptions(boolean cacheInMemory, boolean cacheOnDisk) {
		// Builds exactly the same options as displayOptions.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(cacheInMemory);
		builder.cacheOnDisk(cacheOnDisk);
		builder.considerExifParams(true);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		return builder.build();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/** 添加Activity 到堆栈 */
	public void addActivity(Activity activity) {
		// No duplicate check is made, so adding the same activity twice leaves two entries.
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}

	/** 获取当前Activity（堆栈中最后一个压入的） */
	public Activity currentActivity() {
		// lastElement throws on an empty stack and the call fails on a null one, so at least one
		// addActivity must have happened first.
		Activity activity = activityStack.lastElement();
		return activity;
	}

	/** 结束当前Activity（堆栈中最后一个压入的） */
	public void finishActivity() {
		Activity activity = activityStack.lastElement();
		finishActivity(activity);
	}

	/** 结束指定的Activity */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			// The activity is removed from the stack before being finished so the stack stops
			// listing it; a null argument is ignored.
			activityStack.remove(activity);
			activity.finish();
		}
	}

	/** 结束指定类名的Activity */
	public void finishActivity(Class<?> cls) {
		Activity tmp = null;
		for (Activity activity : activityStack) {
			// Only the exact class matches, not subclasses, and only the first such entry is
			// finished; with no match tmp stays null and nothing happens.
			if (activity.getClass().equals(cls)) {
				tmp = activity;
				break;
			}
		}
		finishActivity(tmp);
	}

	/** 结束所有Activity */
	public void finishAllActivity() {
		int size = activityStack.size();
		// Activities are finished by index without being removed, so the loop bound stays valid;
		// an exception from one entry is skipped so the rest still finish, and the stack is
		// emptied afterwards.
		for (int i = 0; i < size; i++) {
			try {
				if (null != activityStack.get(i)) {
					activityStack.get(i).finish();
				}
			} catch (Exception e) {
				continue;
			}
		}

		activityStack.clear();
	}

	/**
	 * 序列化对象到文件
	 */
	public boolean saveObject(Serializable ser, String file) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE replaces any existing file of that name in the app's private file area.
			fos = openFileOutput(file, MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// oos or fos is still null if opening failed; the empty catches absorb the exception
			// that close then throws.
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 反序列化对象
	 */
	public Serializable readObject(String file, long... time) {

		// time, when given, is a maximum age in milliseconds measured from the file's
		// last-modified time; a missing or older file yields null without being opened.
		if (!isExistDataCache(file, time))
			return null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;

		try {
			fis = openFileInput(file);
			ois = new ObjectInputStream(fis);
			return (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {

		} catch (Exception e) {

			e.printStackTrace();

			// 反序列化失败 - 删除缓存文件
			if (e instanceof InvalidClassException) {
				// InvalidClassException means the stored class no longer matches the current one,
				// so the file is deleted and later reads return null at once instead of failing
				// again.
				File data = getFileStreamPath(file);
				data.delete();
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	private boolean isEffictiveData(long fileModifyTime, long effictiveTime) {
		long timeMillis = System.currentTimeMillis();
		// Example: a file modified 5 minutes ago gives diffTime 300000, which is valid for
		// effictiveTime 600000 but not for 60000.
		long diffTime = timeMillis - fileModifyTime;
		return diffTime <= effictiveTime;
	}

	/**
	 * 判断缓存是否存在
	 */
	public boolean isExistDataCache(String cachefile, long... time) {
		boolean exist = false;
		File data = getFileStreamPath(cachefile);
		if (data.exists())
			exist = true;
		boolean isEfficitve = true;

		// Only time[0] is used and further values are ignored; with no limit, existence alone
		// decides.
		if (time == null || time.length == 0)
			isEfficitve = true;
		else
			isEfficitve = isEffictiveData(data.lastModified(), time[0]);
		return exist && isEfficitve ? true : false;
	}

	/**
	 * 删除缓存文件
	 */
	public synchronized boolean delCache(String cachefile) {
		// Returns false when the file does not exist or the delete fails.
		boolean isDel = false;
		File data = getFileStreamPath(cachefile);
		if (data.exists())
			isDel = data.delete();
		return isDel;

	}

	public String getDeviceId_2() {
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Needs the READ_PHONE_STATE permission and returns null when no device id is available.
		String imei = mTelephonyMgr.getDeviceId();
		return imei;
	}

	public String getUniqueId() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		// Concatenating with "" turns a null value into the string "null", so hashCode is never
		// called on null.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		// The high 64 bits come from the Android ID's hash; the low 64 bits put the device id hash
		// in the upper half and OR in the SIM serial hash.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String deviceId = deviceUuid.toString();
		// UUID text is 36 characters in groups of 8-4-4-4-12 hex digits; indexes 5–6 take two
		// digits of the first group, 9–10 two of the second and 30–35 the last six, giving a
		// 10-character id.
		String str = deviceId.substring(5, 7) + deviceId.substring(9, 11) + deviceId.substring(30, 36);
		return str;
	}

	/**
	 * 关闭应用
	 */
	public void appExit() {
		// Quits the IM connection, resets the stored Relative_time to 0 and closes every activity;
		// an exception stops the remaining steps and is swallowed.
		try {
			IMConnectorManager.getInstance().quit();
			EyuPreference.I().putLong("Relative_time", 0L);
			finishAllActivity();
		} catch (Exception e) {
		}
	}

	public String getRealName(String personid) {
		if (TextUtils.isEmpty(personid))
			return "";
		// 先到数据库中查找realName
		String realName = personid;
		DaoSession session = this.getDaoSession();
		UserDao mUserDao = session.getUserDao();
		QueryBuilder<User> uQb = mUserDao.queryBuilder();
		uQb.where(UserDao.Properties.PersonId.eq(personid));
		List<User> uList = uQb.list();
		if (uList != null && uList.size() > 0) {
			User user = uList.get(0);
			realName = user.getName();
		}
		// realName still holds personid when no User row matched, so this returns the personId
		// itself; the contact lists below are reached only when a row exists with an empty name.
		if (!TextUtils.isEmpty(realName))
			return realName;

		// The role decides which cached lists are searched: parents search the class list,
		// teachers the class list and then the educator list, and education-bureau users the
		// educator list only; any other role searches nothing.
		String userType = EyuPreference.I().getUserType();
		List<Contact> newContact = new ArrayList<Contact>();
		if (userType.equals(UserType.PARENT.toString())) // 如果是家长角色
		{
			// Read with no age limit, so a cache file of any age is used, while a missing or
			// unreadable file is skipped.
			ContactClass cMaster = (ContactClass) this.readObject(ContactClass.key);
			if (cMaster != null) {
				List<Contact> teacherList = cMaster.getmTeacherList();
				List<Contact> parentList = cMaster.getmParentList();
				newContact.clear();
				newContact.addAll(teacherList);
				newContact.addAll(parentList);
			}
		} else if (userType.equals(UserType.TEACHER.toString())) // 如果是老师角色
		{
			ContactEducator educatorList = null;
			newContact.clear();
			ContactClass cClass = (ContactClass) this.readObject(ContactClass.key);
			if (cClass != null) {
				List<Contact> teacherList = cClass.getmTeacherList();
				List<Contact> parentList = cClass.getmParentList();
				newContact.addAll(teacherList);
				newContact.addAll(parentList);
			}
			educatorList = (ContactEducator) this.readObject(ContactEducator.key);
			if (educatorList != null) {
				List<Contact> principalList = educatorList.getmPrincipalList();
				List<Contact> teacherList = educatorList.getmTeacherList();
				List<Contact> ohterList = educatorList.getmOtherList();
				newContact.addAll(teacherList);
				newContact.addAll(principalList);
				newContact.addAll(ohterList);
			}
		} else if (userType.equals(UserType.EDUCATOR.toString())) // 如果是教育局角色
		{
			ContactEducator educatorList = (ContactEducator) this.readObject(ContactEducator.key);
			if (educatorList != null) {
				List<Contact> principalList = educatorList.getmPrincipalList();
				List<Contact> teacherList = educatorList.getmTeacherList();
				List<Contact> ohterList = educatorList.getmOtherList();
				newContact.clear();
				newContact.addAll(teacherList);
				newContact.addAll(principalList);
				newContact.addAll(ohterList);
			}
		}

		// The first contact whose personId matches decides the result, and a match with an empty
		// name returns personid instead.
		for (Contact contact : newContact) {
			String pid = contact.getPersonId();
			if (!TextUtils.isEmpty(pid) && pid.equals(personid)) {
				realName = contact.getName();
				if (TextUtils.isEmpty(realName))
					return personid;
				else
					return realName;
			}
		}
		// Reached only when no contact matches. The User row had an empty name, so this falls
		// back to the personId.
		return personid;
	}

}
