package com.dorbevia.vscrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: Robolectric plays the phone and nothing more. It starts the stand-in service, launches
 * the manifest's launcher activity, lets the update check finish, prints what the screen shows
 * (and any dialog) and saves a picture of the window to target/main-screen.png.
 * Run: mvn -B -ntp test -Dtest=PhoneStart -Dsurefire.failIfNoSpecifiedTests=false [-Dstandin.version=3.4]
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneStart {

	@Test
	public void start() throws Exception {
		Phone.Start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		Phone.AwaitWorkers();

		System.out.println("== " + activity.getTitle() + " (" + launcher.getSimpleName() + ")");
		View window = activity.getWindow().getDecorView();
		Print(window);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== 对话框: " + ShadowAlertDialog.getShownDialogs().size());
			Print(dialog.getWindow().getDecorView());
		}

		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== picture: target/main-screen.png");
	}

	private static void Print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println((view instanceof Button ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText()));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				Print(((ViewGroup) view).getChildAt(i));
	}
}
