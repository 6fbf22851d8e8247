package com.dorbevia.vscrm;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import model.Users;

import net.WebServiceEx;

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

	private static boolean WorkerRunning() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement e : stack)
				if (e.getClassName().endsWith("$MyThread") || e.getClassName().startsWith("net.ImageDownloader"))
					return true;
		return false;
	}

	/** Registers a new user at the service and logs the app in as that user. */
	static Users LoginNewUser(MyApplication app) throws Exception {
		Users user = new Users();
		user.UserName = "用户" + (++users);
		user.Mobile = "139" + System.nanoTime() % 100000000;
		user.EMail = user.Mobile + "@mail.example";
		user.Password = "pw" + users;
		WebServiceEx ws = new WebServiceEx(app);
		ws.Register(user);
		app.GlobalParas.LoginUser = ws.Login(user.Mobile, user.Password);
		return app.GlobalParas.LoginUser;
	}
}
