/*
 * Tests the main screen: its menu entries, restoring a saved login, the online ad and its offline
 * picture, and the update check that downloads a newer package and offers to install it. It also
 * checks that icons and words open the same screens, and tests exit. Exit is tested by turning
 * System.exit into an exception through a temporary SecurityManager.
 */
package com.dorbevia.vscrm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;

import java.io.File;
import java.security.Permission;

import model.Users;

import net.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import service.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		Phone.Start();
	}

	@Test
	public void startShowsTheMenuTheSavedLoginAndTheOnlineAd() {
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		MyApplication app = (MyApplication) first.getApplication();
		app.GlobalParas.LoginUser = new Users();
		app.GlobalParas.LoginUser.ID = 7;
		app.GlobalParas.LoginUser.Mobile = "13700000007";
		// Saves the login and then clears it, so the next main screen has to restore it from the
		// file.
		app.GlobalParas.SaveUsersToFile(first);
		app.GlobalParas.LoginUser = null;

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] entries = { R.id.rlScan, R.id.rlMyCard, R.id.rlAddCard, R.id.rlMe, R.id.rlAbout, R.id.rlExit };
		for (int id : entries)
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		Menu overflow = new PopupMenu(main, main.findViewById(R.id.webView1)).getMenu();
		main.onCreateOptionsMenu(overflow);
		// onCreateOptionsMenu is still called, but it adds no items.
		assertEquals("the overflow offers nothing", 0, overflow.size());
		assertEquals("13700000007", app.GlobalParas.LoginUser.Mobile);
		String ad = shadowOf((WebView) main.findViewById(R.id.webView1)).getLastLoadedUrl();
		// The ad address carries an r parameter after the fixed prefix, so only the start is
		// compared.
		assertTrue(ad, ad.startsWith("http://www.cardsite.example/appad.html?r="));
	}

	@Test
	public void withoutNetworkTheAdIsTheAssetPicture() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("867530900000001");
		// No active network, so the ad comes from the app's assets.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("file:///android_asset/html/Images/ad/2.png",
				shadowOf((WebView) main.findViewById(R.id.webView1)).getLastLoadedUrl());
		// The asset must exist and not be empty.
		assertTrue(main.getAssets().open("html/Images/ad/2.png").available() > 0);
	}

	@Test
	public void updateCheckDownloadsANewVersionAndOffersToInstallIt() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		Phone.AwaitWorkers();
		// Both versions match, so the check shows nothing.
		assertNull("same version: no dialog", ShadowAlertDialog.getLatestAlertDialog());

		// With this property at 3.4 the check finds a newer version. It is cleared in finally so
		// later tests see matching versions again.
		System.setProperty("standin.version", "3.4");
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			Phone.AwaitWorkers();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("有新版本是否要升级？", shadowOf(dialog).getMessage());
			FileUtils fu = new FileUtils();
			// The package and its version file are downloaded before the dialog appears; the file
			// holds the version with a comma.
			assertTrue(new File(fu.GetSDDir() + "vscrm_temp/vscrm.apk").length() > 0);
			assertEquals("3,4", fu.readFileSdcard("vscrm_temp/version.txt"));

			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Lets the click's posted work run before the install intent is read.
			shadowOf(getMainLooper()).idle();
			Intent install = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The install intent opens the downloaded file with the package-archive type.
			assertEquals("file://" + fu.GetSDDir() + "vscrm_temp/vscrm.apk", install.getDataString());

			// Clears the remembered dialog so the check below sees only a new one.
			ShadowAlertDialog.reset();
			// Created and finished at once, so the check ends after the screen is gone and must
			// not show a dialog.
			Robolectric.buildActivity(MainActivity.class).create().get().finish();
			Phone.AwaitWorkers();
			assertNull("left before the check ended: no dialog", ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			System.clearProperty("standin.version");
		}
	}

	@Test
	public void eachIconOpensWhatItsWordOpens() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[][] entries = { { R.id.BtnScan, R.id.rlScan }, { R.id.BtnMyCard, R.id.rlMyCard },
				{ R.id.BtnAddCard, R.id.rlAddCard }, { R.id.BtnMe, R.id.rlMe }, { R.id.BtnAbout, R.id.rlAbout } };
		// Scan and add card both open the scanner.
		Class<?>[] opened = { BarcodeScanActivity.class, MyCardActivity.class, BarcodeScanActivity.class,
				MeActivity.class, AboutActivity.class };
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i][1]).performClick();
			Intent word = Phone.Started(main, opened[i]);
			main.findViewById(entries[i][0]).performClick();
			Intent icon = Phone.Started(main, opened[i]);
			// The icon and the word start the same screen with the same flags.
			assertEquals(word.getFlags(), icon.getFlags());
		}
	}

	@Test
	public void exitFromTheMenuOrTheLoginScreenEndsTheProcess() {
		for (int id : new int[] { R.id.rlExit, R.id.BtnExit }) {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			AssertExits(main, main.findViewById(id));
		}
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AssertExits(login, login.findViewById(R.id.btn_quit));
	}

	@SuppressWarnings("removal")
	private static void AssertExits(BaseActivity activity, View button) {
		// Any exit becomes a SecurityException carrying its status.
		System.setSecurityManager(new SecurityManager() {
			// Allows every other check, including setSecurityManager(null) in finally.
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			assertFalse(activity.isFinishing());
			button.performClick();
			fail("the process goes on");
		} catch (SecurityException e) {
			// Exit status 0 was requested.
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removed even when the test fails, so the rest of the run is unaffected.
			System.setSecurityManager(null);
		}
		// The screen is also finishing.
		assertTrue(activity.isFinishing());
	}
}
