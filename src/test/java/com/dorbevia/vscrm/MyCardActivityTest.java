/*
 * Robolectric tests of the warranty card list (MyCardActivity), the per-card menu
 * (ProductMenuActivity) and the invoice screen. setUp logs in a fresh user. Cards adds that user's
 * cards through WebServiceEx.AddCard, opens the list from MainActivity, and waits in
 * Phone.AwaitWorkers, because loading and picture downloads run on worker threads and post back to
 * the main looper. Row and Menu build a row through the adapter and tap it, and Phone.Answer
 * returns each child activity's result to the list. The tests cover numbering, left-time text and
 * colour, hidden rows, the login prompt, error and retry, menu actions and deletion.
 */
package com.dorbevia.vscrm;

import static android.os.Looper.getMainLooper;
import static com.dorbevia.vscrm.Phone.Text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import model.Users;

import net.BitmapBase64;
import net.WebServiceEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import service.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class MyCardActivityTest {
	private MyApplication app;
	private MainActivity main;
	/**
	 * The logged-in user whose ID Cards attaches the cards to.
	 */
	private Users user;

	@Before
	public void setUp() throws Exception {
		Phone.Start();
		app = Phone.App();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		user = Phone.LoginNewUser(app);
	}

	/** Adds the cards at the service, then opens the list from the main menu. */
	private MyCardActivity Cards(int... productIds) throws Exception {
		Calendar now = Calendar.getInstance();
		// Builds today as an eight-digit year-month-day integer; Calendar.MONTH is zero-based,
		// hence the +1, so month index 2 with day 5 adds 305.
		int today = now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
		String invoice = BitmapBase64.bitmapToBase64(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		// Only 27814 gets the invoice. 10035 gets a fixed past buy time so its service period has
		// run out. All others are bought today, so their left time is the whole period, as in the
		// 365天 checked for row 1.
		for (int id : productIds)
			new WebServiceEx(app).AddCard(user.ID, id, id == 27814 ? invoice : null, null, id == 10035 ? 20150301 : today);
		main.findViewById(R.id.rlMyCard).performClick();
		MyCardActivity cards = Robolectric.buildActivity(MyCardActivity.class, Phone.Started(main, MyCardActivity.class)).setup().get();
		// The list loads on a worker thread, so without waiting the adapter would still be empty.
		Phone.AwaitWorkers();
		return cards;
	}

	/** The row the list shows at position, once its picture has come. */
	private static View Row(MyCardActivity cards, int position) throws Exception {
		ListView list = (ListView) cards.findViewById(R.id.lvProducts);
		// A null convertView makes the adapter build a fresh row, which starts its picture
		// download; the wait lets the picture arrive.
		View row = list.getAdapter().getView(position, null, list);
		Phone.AwaitWorkers();
		return row;
	}

	private static TextView Field(View row, int id) {
		return (TextView) row.findViewById(id);
	}

	@Test
	public void cardsAreListedNumberedWithExpiredPeriodsRedAndPictures() throws Exception {
		MyCardActivity cards = Cards(10035, 27814);
		// The test expects rows in the order the cards were added.
		View expired = Row(cards, 0), running = Row(cards, 1);
		// Numbers are one-based, followed by a dot and two spaces.
		assertEquals("1.  ", Field(expired, R.id.tvNo).getText().toString());
		assertEquals("美的集团", Field(expired, R.id.etManufacturer).getText().toString());
		assertEquals("保修期过期", Field(expired, R.id.etServiceLeftTime).getText().toString());
		// An expired period is red, while a running one is green rgb(0,170,0).
		assertEquals(Color.RED, Field(expired, R.id.etServiceLeftTime).getCurrentTextColor());
		assertEquals("2.  ", Field(running, R.id.tvNo).getText().toString());
		assertEquals("365天", Field(running, R.id.etServiceLeftTime).getText().toString());
		assertEquals(Color.rgb(0, 170, 0), Field(running, R.id.etServiceLeftTime).getCurrentTextColor());
		BitmapDrawable picture = (BitmapDrawable) ((ImageView) running.findViewById(R.id.imageView)).getDrawable();
		// 64 is the width of the image the service sends for product pictures.
		assertEquals(64, picture.getBitmap().getWidth());
	}

	@Test
	public void aZeroPeriodRowIsHidden() throws Exception {
		// Product 10021 has a discount period of zero, so that table row is gone while the service
		// row stays.
		View row = Row(Cards(10021), 0);
		assertEquals(View.GONE, row.findViewById(R.id.trDiscountLeftTime).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.trServiceLeftTime).getVisibility());
	}

	@Test
	public void loggedOutTheListAsksForALoginAndCancelClosesIt() {
		app.GlobalParas.LoginUser = null;
		// Built without an intent, with no user logged in, so the list starts LoginPromptActivity
		// at once.
		MyCardActivity cards = Robolectric.buildActivity(MyCardActivity.class).setup().get();
		Intent promptIntent = Phone.Started(cards, LoginPromptActivity.class);
		LoginPromptActivity prompt = Robolectric.buildActivity(LoginPromptActivity.class, promptIntent).setup().get();
		prompt.findViewById(R.id.btn_cancel).performClick();
		// Cancelling the prompt hands back a result that makes the list finish as well.
		Phone.Answer(cards, promptIntent, prompt);
		assertTrue(cards.isFinishing());
	}

	@Test
	public void aServiceErrorShowsItsTextAndRetryLoadsAgain() throws Exception {
		String root = app.GlobalParas.WebServiceRootURL;
		app.GlobalParas.WebServiceRootURL = "http://www.service.example/api/Moved.asmx";
		// No product ids means no cards are added, so a successful retry finds an empty account.
		MyCardActivity cards = Cards();
		assertEquals("网络通讯可能有问题, 请检查网络配置！(返回网络状态码：404)", Text(cards, R.id.tvMessage));
		assertEquals(View.GONE, cards.findViewById(R.id.lvProducts).getVisibility());

		app.GlobalParas.WebServiceRootURL = root;
		cards.findViewById(R.id.btnRetry).performClick();
		Phone.AwaitWorkers();
		assertEquals(View.VISIBLE, cards.findViewById(R.id.lvProducts).getVisibility());
		assertEquals(View.GONE, cards.findViewById(R.id.btnRetry).getVisibility());
		// After a successful retry the list shows and the retry button hides; an account with no
		// cards gets this toast.
		assertEquals("本帐号还没有添加质保卡!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void retryFillsTheRowsOnTheMainThreadOnly() throws Exception {
		// One card is added before opening, so the retry has exactly one row to deliver.
		new WebServiceEx(app).AddCard(user.ID, 10021, null, null, 20240601);
		String root = app.GlobalParas.WebServiceRootURL;
		app.GlobalParas.WebServiceRootURL = root.replace("Service", "Moved");
		MyCardActivity cards = Cards();
		app.GlobalParas.WebServiceRootURL = root;
		cards.findViewById(R.id.btnRetry).performClick();
		// Waits for the worker to end without idling the main looper, so anything it posted has
		// not run yet.
		do
			Thread.sleep(30);
		while (Phone.WorkerRunning());
		// adapterData is still empty here, so the worker only posts; the row appears once
		// AwaitWorkers runs the looper.
		assertTrue("the worker leaves the list's rows alone", cards.adapterData.isEmpty());
		Phone.AwaitWorkers();
		assertEquals(1, ((ListView) cards.findViewById(R.id.lvProducts)).getAdapter().getCount());
	}

	/** Taps the row and opens the card menu with what the list hands it. */
	private static ProductMenuActivity Menu(MyCardActivity cards, int position) throws Exception {
		ListView list = (ListView) cards.findViewById(R.id.lvProducts);
		// The position doubles as the row id; the click starts ProductMenuActivity with that
		// card's data.
		list.performItemClick(Row(cards, position), position, position);
		return Robolectric.buildActivity(ProductMenuActivity.class, Phone.Started(cards, ProductMenuActivity.class)).setup().get();
	}

	@Test
	public void theCardMenuDialsOpensLinksSharesAndShowsTheInvoice() throws Exception {
		ProductMenuActivity menu = Menu(Cards(27814), 0);
		menu.findViewById(R.id.rlServiceTel).performClick();
		assertEquals("tel:400-000-0101", shadowOf(menu).getNextStartedActivity().getDataString());
		menu.findViewById(R.id.tvProductIntro).performClick();
		assertEquals("http://www.cardsite.example/intro/27814.html", shadowOf(menu).getNextStartedActivity().getDataString());
		menu.findViewById(R.id.rlShare).performClick();
		// Sharing starts a chooser, whose EXTRA_INTENT carries the text intent.
		Intent share = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("嗨，华为技术有限公司手机P7-L00很好用，向你推荐！", share.getStringExtra(Intent.EXTRA_TEXT));

		menu.findViewById(R.id.rlCheckInvoice).performClick();
		InvoiceActivity invoice = Robolectric.buildActivity(InvoiceActivity.class, Phone.Started(menu, InvoiceActivity.class)).setup().get();
		// The invoice picture loads on a worker thread, so its drawable exists only after the
		// wait.
		Phone.AwaitWorkers();
		assertEquals(40, ((BitmapDrawable) ((ImageView) invoice.findViewById(R.id.imageView)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void emptyEntriesAreGreyAndACardWithoutInvoiceSaysSo() throws Exception {
		ProductMenuActivity menu = Menu(Cards(10021), 0);
		TextView maintainPrice = (TextView) menu.findViewById(R.id.tvMaintainPrice);
		// The card has no maintain-price link, so the entry is grey rgb(187,187,187) and tapping
		// it starts nothing.
		assertEquals(Color.rgb(187, 187, 187), maintainPrice.getCurrentTextColor());
		maintainPrice.performClick();
		assertNull(shadowOf(menu).getNextStartedActivity());

		menu.findViewById(R.id.tvCheckInvoice).performClick();
		// The invoice screen still opens, but with no invoice it toasts and leaves the image
		// empty.
		InvoiceActivity invoice = Robolectric.buildActivity(InvoiceActivity.class, Phone.Started(menu, InvoiceActivity.class)).setup().get();
		assertEquals("没有上传发票图片!", ShadowToast.getTextOfLatestToast());
		assertNull(((ImageView) invoice.findViewById(R.id.imageView)).getDrawable());
	}

	@Test
	public void deleteAfterYesRemovesTheCardAndItsRow() throws Exception {
		MyCardActivity cards = Cards(10035, 27814);
		ListView list = (ListView) cards.findViewById(R.id.lvProducts);
		list.performItemClick(Row(cards, 0), 0, 0);
		Intent menuIntent = Phone.Started(cards, ProductMenuActivity.class);
		Activity menu = Robolectric.buildActivity(ProductMenuActivity.class, menuIntent).setup().get();
		// btn_next asks for confirmation in an AlertDialog before deleting.
		menu.findViewById(R.id.btn_next).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否将本物品从我的质保卡中移除？", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the work posted by the yes button, the deletion and the menu
		// finishing, runs before Answer checks isFinishing.
		shadowOf(getMainLooper()).idle();
		Phone.Answer(cards, menuIntent, menu);

		// Only the second card is left, and it moves up to row 0.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("华为技术有限公司", Field(Row(cards, 0), R.id.etManufacturer).getText().toString());
		assertFalse(new WebServiceEx(app).IsUserProductExist(user.ID, 10035));
	}
}
