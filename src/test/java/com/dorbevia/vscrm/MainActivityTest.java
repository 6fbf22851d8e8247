package com.dorbevia.vscrm;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import service.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsTheSixMenuEntries() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(MyApplication.class, main.getApplication().getClass());
		int[] entries = { R.id.rlScan, R.id.rlMyCard, R.id.rlAddCard, R.id.rlMe, R.id.rlAbout, R.id.rlExit };
		for (int id : entries)
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
	}
}
