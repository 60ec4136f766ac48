/*
 * Checks under Robolectric that parsing a login reply stores the user and copies profile fields
 * into preferences only when the reply succeeds, and that initDB opens a separate message store
 * for each person id. Both tests work through the EyuApplication.I and EyuPreference.I()
 * singletons, so state written by one call is what the next call reads.
 */
package net.cylalix.app.eyu.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;

/** What the login keeps for later screens, and the database each user gets. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

	@Test
	public void aSuccessfulLoginKeepsTheUserForLaterScreensAFailedOneNothing() throws Exception {
		// This reply has an error result and no userinfo, so nothing may be stored under eyu.user.
		// It is parsed before the good reply so that a stored user cannot come from a leftover.
		JyUser.parseJSON("{\"result\":\"301003\",\"desc\":\"用户名或密码错误\"}");
		assertNull(EyuApplication.I.readObject("eyu.user"));

		// gradeList is itself a JSON string, escaped twice here, so GRADE is expected to hold the
		// raw text ["1"] rather than a parsed list.
		JyUser.parseJSON("{\"result\":\"000000\",\"token\":\"t\",\"userinfo\":{\"personid\":\"1001\","
				+ "\"account\":\"teacher1\",\"name\":\"王芳\",\"usertype\":\"1\",\"orgid\":\"420101\","
				+ "\"areaCode\":\"420100\",\"gradeList\":\"[\\\"1\\\"]\"}}");
		JyUser saved = (JyUser) EyuApplication.I.readObject("eyu.user");
		assertEquals("1001", saved.getPersonid());
		EyuPreference pref = EyuPreference.I();
		assertEquals("王芳", pref.getString(EyuPreference.REALNAME, ""));
		assertEquals("420101", pref.getString(EyuPreference.SCHOOLID, ""));
		// The profile fields are stored under preference keys with other names: orgid under
		// SCHOOLID, areaCode under AREACODE and, below, usertype under REALTYPE.
		assertEquals("420100", pref.getString(EyuPreference.AREACODE, ""));
		assertEquals("[\"1\"]", pref.getString(EyuPreference.GRADE, ""));
		assertEquals("1", pref.getString(EyuPreference.REALTYPE, ""));
	}

	@Test
	public void eachUserHasADatabaseOfTheirOwnAndHistoryIsATableApart() {
		loginAs("1001");
		Message message = new Message();
		message.setMsgId("m1");
		message.setContent("你好");
		message.setType(0);
		EyuApplication.I.getDaoSession().getMessageDao().insertOrReplace(message);
		// The count of 1 below holds only if the second insertOrReplace of the same msgId replaces
		// the row instead of adding one.
		EyuApplication.I.getDaoSession().getMessageDao().insertOrReplace(message);
		assertEquals(1, EyuApplication.I.getDaoSession().getMessageDao().count());
		assertEquals(0, EyuApplication.I.getDaoSession().getHistoryDao().count());

		// After switching to 2001 the message table must be empty. Switching back must find m1
		// again, so 1001's data survives another user's session.
		loginAs("2001");
		assertEquals(0, EyuApplication.I.getDaoSession().getMessageDao().count());
		loginAs("1001");
		assertEquals("你好", EyuApplication.I.getDaoSession().getMessageDao().queryBuilder()
				.where(MessageDao.Properties.MsgId.eq("m1")).unique().getContent());
	}

	/**
	 * The flag and person id are written before initDB, so the reopened database follows the new
	 * user.
	 */
	private static void loginAs(String personId) {
		EyuPreference.I().putBoolean("ifhaslogin", true);
		EyuPreference.I().setPersonId(personId);
		EyuApplication.I.initDB();
	}
}
