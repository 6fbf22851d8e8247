/*
 * Robolectric tests of the profile screen, MeActivity, which each test opens from MainActivity's
 * rlMe entry. Phone.Start runs the HTTP service that WebServiceEx talks to, and the login state
 * lives in app.GlobalParas.LoginUser. The tests check that the form mirrors the logged-in user.
 * They check that saving validates the fields and reaches both the service and the saved-users
 * file. They also check that results returned by LoginActivity and MeMenuActivity, handed back
 * through Phone.Answer, refill or clear the form.
 */
package com.dorbevia.vscrm;

import static com.dorbevia.vscrm.Phone.Text;
import static com.dorbevia.vscrm.Phone.Type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioButton;

import model.Users;

import net.WebServiceEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import service.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class MeActivityTest {
	private MyApplication app;
	private MainActivity main;

	@Before
	public void setUp() {
		// Must come before any activity is built, because the activities call the service over
		// HTTP; it also marks external storage as mounted for the users file.
		Phone.Start();
		app = Phone.App();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private MeActivity Me() {
		// Clicking only records the intent in the shadow, and Robolectric does not launch it, so
		// Me builds MeActivity from that intent; Phone.Started also asserts the target class.
		main.findViewById(R.id.rlMe).performClick();
		return Robolectric.buildActivity(MeActivity.class, Phone.Started(main, MeActivity.class)).setup().get();
	}

	@Test
	public void theProfileShowsTheUserAndSavesChanges() throws Exception {
		// LoginUser is set before MeActivity is built, so the form is filled when the activity is
		// created.
		Users user = Phone.LoginNewUser(app);
		MeActivity me = Me();
		assertEquals(user.UserName, Text(me, R.id.etUserName));
		assertEquals(user.Mobile, Text(me, R.id.etMobile));
		assertEquals("保存修改", Text(me, R.id.BtnSave));

		Type(me, R.id.etCity, "杭州");
		((RadioButton) me.findViewById(R.id.rdFemale)).setChecked(true);
		me.findViewById(R.id.BtnSave).performClick();
		assertEquals("信息保存成功!", ShadowToast.getTextOfLatestToast());
		// Logs in again so the check reads the service's record, not the app's copy.
		Users saved = new WebServiceEx(app).Login(user.Mobile, user.Password);
		assertEquals("杭州", saved.City);
		assertEquals(false, saved.Sex);
		// Clearing LoginUser and reloading from the file proves the save also rewrote the local
		// users file.
		app.GlobalParas.LoginUser = null;
		app.GlobalParas.LoadUsersFromFile(me);
		assertEquals("杭州", app.GlobalParas.LoginUser.City);
	}

	@Test
	public void missingFieldsAndAddressesOfOthersAreRefused() throws Exception {
		// The other user is registered first so that its mobile and email already exist for the
		// conflict checks.
		Users other = Phone.NewUser(app);
		Phone.LoginNewUser(app);
		MeActivity me = Me();
		// With both fields empty, the user name message is shown, so that check runs before the
		// mobile one.
		Type(me, R.id.etUserName, "");
		Type(me, R.id.etMobile, "");
		me.findViewById(R.id.BtnSave).performClick();
		assertEquals("请输入用户名!", ShadowToast.getTextOfLatestToast());
		Type(me, R.id.etUserName, "改名");
		me.findViewById(R.id.BtnSave).performClick();
		assertEquals("请输入手机号码!", ShadowToast.getTextOfLatestToast());
		Type(me, R.id.etMobile, other.Mobile);
		me.findViewById(R.id.BtnSave).performClick();
		assertEquals("此手机号码已经被注册!", ShadowToast.getTextOfLatestToast());
		// Now both mobile and email belong to the other user, and the email message wins.
		Type(me, R.id.etEMail, other.EMail);
		me.findViewById(R.id.BtnSave).performClick();
		assertEquals("此EMail已经被注册!", ShadowToast.getTextOfLatestToast());

		Type(me, R.id.etCity, "杭州");
		// Swapping Service for Moved in the root URL sends every call to a path the server answers
		// with 404, which the toast reports.
		app.GlobalParas.WebServiceRootURL = app.GlobalParas.WebServiceRootURL.replace("Service", "Moved");
		me.findViewById(R.id.BtnSave).performClick();
		assertEquals("网络通讯可能有问题, 请检查网络配置！(返回网络状态码：404)", ShadowToast.getTextOfLatestToast());
		// A failed save must leave LoginUser as it was, even though the form now holds a new city.
		assertNotEquals("杭州", app.GlobalParas.LoginUser.City);
	}

	@Test
	public void loggedOutTheButtonLogsInAndTheProfileFillsIn() throws Exception {
		// NewUser leaves the app logged out, so the button reads 登录 and starts LoginActivity
		// instead of saving.
		Users user = Phone.NewUser(app);
		MeActivity me = Me();
		assertEquals("登录", Text(me, R.id.BtnSave));
		me.findViewById(R.id.BtnSave).performClick();
		Intent loginIntent = Phone.Started(me, LoginActivity.class);
		// The login result travels back to MeActivity, whose result handling fills the form and
		// switches the button.
		Phone.Answer(me, loginIntent, Phone.Login(loginIntent, user.Mobile, user.Password));
		assertEquals(user.UserName, Text(me, R.id.etUserName));
		assertEquals("保存修改", Text(me, R.id.BtnSave));
	}

	/**
	 * Set by each Menu call so that Phone.Answer can pair the menu's result with the intent that
	 * started it.
	 */
	private Intent menuIntent;

	private MeMenuActivity Menu(MeActivity me) {
		me.findViewById(R.id.BtnMenu).performClick();
		menuIntent = Phone.Started(me, MeMenuActivity.class);
		return Robolectric.buildActivity(MeMenuActivity.class, menuIntent).setup().get();
	}

	@Test
	public void changeUserLogsInAnotherAccountAndRebindsTheProfile() throws Exception {
		Phone.LoginNewUser(app);
		Users next = Phone.NewUser(app);
		MeActivity me = Me();
		MeMenuActivity menu = Menu(me);
		// The login here is started from the menu, so the result is handed on twice: login to
		// menu, then menu to profile.
		menu.findViewById(R.id.btn_ChangeUser).performClick();
		Intent loginIntent = Phone.Started(menu, LoginActivity.class);
		// Logs in by email, where the other tests use the mobile number.
		Phone.Answer(menu, loginIntent, Phone.Login(loginIntent, next.EMail, next.Password));
		Phone.Answer(me, menuIntent, menu);
		assertEquals(next.UserName, Text(me, R.id.etUserName));
	}

	@Test
	public void logOutClearsTheSavedUserAndTheFormAndCancelKeepsThem() throws Exception {
		Users user = Phone.LoginNewUser(app);
		MeActivity me = Me();
		// Writes the logged-in user to the file so that logging out has a saved user to remove.
		app.GlobalParas.SaveUsersToFile(me);
		MeMenuActivity menu = Menu(me);
		// Cancel only finishes the menu; no result is handed back, so the form must stay filled.
		menu.findViewById(R.id.btn_cancel).performClick();
		assertTrue(menu.isFinishing());
		assertEquals(user.UserName, Text(me, R.id.etUserName));

		menu = Menu(me);
		menu.findViewById(R.id.btn_ExitUser).performClick();
		Phone.Answer(me, menuIntent, menu);
		assertNull(app.GlobalParas.LoginUser);
		assertEquals("", Text(me, R.id.etUserName));
		assertEquals("登录", Text(me, R.id.BtnSave));
		// Reloading still yields no user, so logging out also cleared the saved file.
		app.GlobalParas.LoadUsersFromFile(me);
		assertNull(app.GlobalParas.LoginUser);
	}
}
