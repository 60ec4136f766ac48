/*
 * Hosts the class tab fragment for a teacher, checks its title argument and the parents it lists,
 * and checks that a tap opens contact info for the chosen person. It then opens the public
 * accounts from the address book and checks that the second account opens its detail screen with
 * the matching ArticleType. Both lists load asynchronously, so each check first waits for an
 * adapter.
 */
package net.cylalix.app.eyu.ui.contact;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.widget.ListView;
import android.widget.TextView;

import net.cylalix.app.eyu.entity.ArticleType;
import net.cylalix.app.eyu.entity.Contact;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.MainActivity;

/** The class members tab and the public accounts. */
public class TabClassFragmentTest extends ContactTest {

	@Test
	public void aTeacherSeesHisParentsInTheClassTabAndThePublicAccounts() {
		MainActivity main = login("teacher2", "abc123");
		TabClassFragment tab = TabClassFragment.newInstance();
		// The title comes from the fragment's arguments, which newInstance sets before the
		// fragment is hosted.
		assertEquals("家长", tab.getArguments().getString("title"));
		host(tab);
		ListView list = tab.getView().findViewById(R.id.sectionlistview);
		waitFor("the class", () -> list.getAdapter() != null);
		assertEquals("[L] 刘洋 [Z] 张伟", rows(list));
		tap(list, "刘洋");
		Contact contact = (Contact) next(ContactInfoActivity.class).getIntent().getSerializableExtra("contact");
		assertEquals("2002", contact.getPersonId());

		view(openBook(main), R.id.con_public).performClick();
		PublicSubscribedActivity accounts = next(PublicSubscribedActivity.class);
		ListView columns = view(accounts, R.id.listview);
		waitFor("the accounts", () -> columns.getAdapter() != null);
		assertEquals(3, columns.getAdapter().getCount());
		TextView name = columns.getAdapter().getView(1, null, columns).findViewById(R.id.title);
		assertEquals("课堂教学", name.getText().toString());
		// Item position 1, whose name was just read, must open the account whose id is T2.
		columns.performItemClick(null, 1, 1);
		ArticleType type = (ArticleType) next(PublicSubscribedDetailActivity.class).getIntent()
				.getSerializableExtra("articleType");
		assertEquals("T2", type.getArticleTypeId());
	}
}
