package net.cylalix.app.eyu.ui.settings;

import android.os.Bundle;

import net.cylalix.app.eyu.db.User;
import net.cylalix.app.eyu.entity.Contact;
import net.cylalix.app.eyu.ui.contact.ContactInfoActivity;

/**
 * Another user's profile, opened with that user as the "user" extra (a db.User). It is the
 * contact profile screen: the user is handed on as its "contact" extra.
 */
public class OtherUserInfoActivity extends ContactInfoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		User user = (User) getIntent().getSerializableExtra("user");
		Contact contact = new Contact();
		if (user != null) {
			contact.setPersonId(user.getPersonId());
			contact.setName(user.getName());
			contact.setAccount(user.getAccount());
			contact.setMobnum(user.getMobnum());
			contact.setUserType(user.getUserType());
		}
		getIntent().putExtra("contact", contact);
		super.onCreate(savedInstanceState);
	}
}
