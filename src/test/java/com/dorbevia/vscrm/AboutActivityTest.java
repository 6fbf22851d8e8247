/*
 * Opens the about screen from the main menu and checks its version text. It then clicks the site,
 * mail and share entries and checks the intent each one starts. Mail and share go through a
 * chooser whose EXTRA_INTENT carries the real intent.
 */
package com.dorbevia.vscrm;

import static com.dorbevia.vscrm.Phone.Text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void aboutShowsTheVersionAndOpensTheSiteTheFeedbackMailAndSharing() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rlAbout).performClick();
		// Built from the intent the main screen started, so the screen sees the same extras it
		// would get on a phone.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, Phone.Started(main, AboutActivity.class)).setup().get();
		assertEquals("3.3", Text(about, R.id.tvVersion));

		about.findViewById(R.id.rlWebSize).performClick();
		assertEquals("http://www.vendor-site.example", shadowOf(about).getNextStartedActivity().getDataString());
		about.findViewById(R.id.rlEmail).performClick();
		// The started chooser's EXTRA_INTENT is the SEND intent with the feedback address.
		Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "feedback@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		about.findViewById(R.id.btn_share).performClick();
		Intent share = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("嗨，电子质保卡App很好用，向你推荐！", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
