package com.dorbevia.vscrm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import java.util.function.Predicate;

import model.Users;

import net.WebServiceEx;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import service.MyApplication;
import stubs.WebServiceStandIn;

/**
 * What the tests and the start share: the phone's side (the stand-in service, mounted storage),
 * a registered user, and waiting until the app's worker threads have handed their result to the
 * main thread.
 */
final class Phone {
	private static int users;

	static void Start() {
		WebServiceStandIn.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Runs the main looper until no thread of the app's (MyThread, ImageDownloader) is left. */
	static void AwaitWorkers() throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		do {
			Thread.sleep(30);
			shadowOf(getMainLooper()).idle();
		} while (WorkerRunning() && System.currentTimeMillis() < end);
		shadowOf(getMainLooper()).idle();
	}

	static boolean WorkerRunning() {
		return Running(name -> name.endsWith("$MyThread") || name.startsWith("net.ImageDownloader"));
	}

	/** Whether a live thread is running code of a class whose name matches. */
	static boolean Running(Predicate<String> className) {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement e : stack)
				if (className.test(e.getClassName()))
					return true;
		return false;
	}

	/** Registers a new user at the service; the app stays logged out. */
	static Users NewUser(MyApplication app) throws Exception {
		Users user = new Users();
		user.UserName = "用户" + (++users);
		user.Mobile = String.valueOf(13900000000L + System.nanoTime() % 100000000);
		user.EMail = user.Mobile + "@mail.example";
		user.Password = "pw" + users;
		new WebServiceEx(app).Register(user);
		return user;
	}

	/** Registers a new user and logs the app in as that user. */
	static Users LoginNewUser(MyApplication app) throws Exception {
		Users user = NewUser(app);
		app.GlobalParas.LoginUser = new WebServiceEx(app).Login(user.Mobile, user.Password);
		return app.GlobalParas.LoginUser;
	}

	static MyApplication App() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** The activity that caller started last, which must be of class expected. */
	static Intent Started(Activity caller, Class<?> expected) {
		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Hands what callee finished with back to caller, as the system does. */
	static void Answer(Activity caller, Intent started, Activity callee) {
		assertTrue(callee.isFinishing());
		shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** Types name and password into LoginActivity and presses 登录. */
	static LoginActivity Login(Intent intent, String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		Type(login, R.id.et_username, name);
		Type(login, R.id.et_pwd, password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	static void Type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String Text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
