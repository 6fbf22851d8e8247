/*
 * Tests logging in and registering against the app's web service. It covers saved logins, field
 * checks, server and network errors, the forgotten-password page, and the register screen, which
 * logs the new user in on success. Where the screens work in the background, tests wait with
 * Phone.AwaitWorkers before reading toasts.
 */
package com.dorbevia.vscrm;

import static android.os.Looper.getMainLooper;
import static com.dorbevia.vscrm.Phone.Text;
import static com.dorbevia.vscrm.Phone.Type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import model.Users;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import service.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private MyApplication app;

	@Before
	public void setUp() {
		Phone.Start();
		app = Phone.App();
	}

	@Test
	public void aLoginIsSavedAndItsNameShownNextTime() throws Exception {
		Users user = Phone.NewUser(app);
		// A blank intent, as when the login screen is opened directly.
		LoginActivity login = Phone.Login(new Intent(), user.EMail, user.Password);
		assertEquals("登陆成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The caller gets RESULT_OK with a Result extra of true.
		assertEquals("true", shadowOf(login).getResultIntent().getStringExtra("Result"));
		assertEquals(user.Mobile, app.GlobalParas.LoginUser.Mobile);
		// Neither preferences file may hold the password in any value.
		for (String file : new String[] { "loginUser", LoginActivity.LOGIN_UI_SAVE_SECTION })
			assertFalse("no password kept", app.getSharedPreferences(file, 0).getAll().containsValue(user.Password));

		// Cleared so the next main screen has to load the user from the saved file.
		app.GlobalParas.LoginUser = null;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(user.UserName, app.GlobalParas.LoginUser.UserName);
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The login screen fills in the last email used.
		assertEquals(user.EMail, Text(again, R.id.et_username));
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
		Users user = Phone.NewUser(app);
		// An empty name is reported before the password is checked.
		LoginActivity login = Phone.Login(new Intent(), "", "x");
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		Type(login, R.id.et_username, user.Mobile);
		Type(login, R.id.et_pwd, "");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		Type(login, R.id.et_pwd, user.Password + "x");
		String root = app.GlobalParas.WebServiceRootURL;
		// Renaming this path segment makes the server answer 404, which the toast reports with its
		// status.
		app.GlobalParas.WebServiceRootURL = root.replace("Service", "Moved");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("网络通讯可能有问题, 请检查网络配置！(返回网络状态码：404)", ShadowToast.getTextOfLatestToast());
		app.GlobalParas.WebServiceRootURL = root;
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("用户名密码错误!", ShadowToast.getTextOfLatestToast());
		// A wrong password leaves nobody logged in and the screen open.
		assertNull(app.GlobalParas.LoginUser);
		assertFalse(login.isFinishing());
	}

	@Test
	public void forgotPasswordOpensTheSitePageWithTheNameAndBackCloses() {
		LoginActivity login = Phone.Login(new Intent(), "", "");
		Type(login, R.id.et_username, "a@mail.example");
		login.findViewById(R.id.btn_ForgetPwd).performClick();
		// The typed name goes into the reset page's address as its email parameter.
		assertEquals("http://www.cardsite.example/zbk/Account/GetBackPassword.aspx?email=a@mail.example",
				shadowOf(login).getNextStartedActivity().getDataString());
		login.findViewById(R.id.BtnBack).performClick();
		assertTrue(login.isFinishing());
	}

	private LoginActivity login;
	private Intent registerIntent;

	/** Opens the register screen from the login screen's 注册 button. */
	private RegisterActivity OpenRegister() {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_register).performClick();
		// Kept so the register result can be answered to the login screen.
		registerIntent = Phone.Started(login, RegisterActivity.class);
		return Robolectric.buildActivity(RegisterActivity.class, registerIntent).setup().get();
	}

	private static void Fill(Activity register, String name, String mobile, String mail, String pw, String check) {
		Type(register, R.id.etUserName, name);
		Type(register, R.id.etMobile, mobile);
		Type(register, R.id.etEMail, mail);
		Type(register, R.id.etPwd, pw);
		Type(register, R.id.etCheckPwd, check);
		register.findViewById(R.id.BtnSave).performClick();
	}

	@Test
	public void aNewUserIsRegisteredThenLoggedIn() throws Exception {
		RegisterActivity register = OpenRegister();
		Fill(register, "王五", "13612345678", "wangwu@mail.example", "secret", "secret");
		Phone.AwaitWorkers();
		assertEquals(RegisterActivity.REG_SUCCESS, shadowOf(register).getResultCode());
		// The register result reaches the login screen, which fills in the email and logs in.
		Phone.Answer(login, registerIntent, register);

		// Runs what the login screen posted to the main thread before checking.
		shadowOf(getMainLooper()).idle();
		assertEquals("wangwu@mail.example", Text(login, R.id.et_username));
		// The login screen closes with OK, so its own caller sees a logged-in user.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("王五", app.GlobalParas.LoginUser.UserName);
	}

	@Test
	public void aLoginThatFailsAfterRegisteringKeepsTheRegisterScreen() throws Exception {
		RegisterActivity register = OpenRegister();
		// Email left empty: a mobile number alone is enough to register.
		Fill(register, "钱七", "13612345679", "", "secret", "secret");
		// Sleeps until no worker is running, then breaks the address so only the login that
		// follows fails.
		do
			Thread.sleep(30);
		while (Phone.WorkerRunning());
		app.GlobalParas.WebServiceRootURL = app.GlobalParas.WebServiceRootURL.replace("Service", "Moved");
		Phone.AwaitWorkers();
		assertEquals("网络通讯可能有问题, 请检查网络配置！(返回网络状态码：404)", ShadowToast.getTextOfLatestToast());
		assertNull(app.GlobalParas.LoginUser);
		// A failed login keeps the register screen open for another try.
		assertFalse(register.isFinishing());
	}

	@Test
	public void registerRefusesMismatchedPasswordsMissingFieldsAndTakenAccounts() throws Exception {
		Users taken = Phone.NewUser(app);
		RegisterActivity register = OpenRegister();
		// Two different passwords are refused before any request is made.
		Fill(register, "赵六", "13500000001", "", "a", "b");
		assertEquals("密码输入不一致!", ShadowToast.getTextOfLatestToast());
		// Then the required fields are checked one at a time: surname, mobile, password. Email is
		// optional.
		Fill(register, "", "", "", "", "");
		assertEquals("请输入姓氏!", ShadowToast.getTextOfLatestToast());
		Fill(register, "赵六", "", "", "", "");
		assertEquals("请输入手机号码!", ShadowToast.getTextOfLatestToast());
		Fill(register, "赵六", "13500000001", "", "", "");
		assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());

		// The server refuses a mobile number or an email that is already registered.
		Fill(register, "赵六", taken.Mobile, "", "pw", "pw");
		Phone.AwaitWorkers();
		assertEquals("注册失败，此手机号码已经注册过!", ShadowToast.getTextOfLatestToast());
		Fill(register, "赵六", "13500000001", taken.EMail, "pw", "pw");
		Phone.AwaitWorkers();
		assertEquals("注册失败，此email已经注册过!", ShadowToast.getTextOfLatestToast());
		assertFalse(register.isFinishing());
	}
}
