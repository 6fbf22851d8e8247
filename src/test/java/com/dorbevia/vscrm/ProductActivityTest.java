/*
 * Tests ProductActivity under Robolectric by opening it with a "barcode" extra, letting its
 * background work finish, and then checking the texts, text colours and row visibility it shows.
 * The application object is fetched fresh in setUp and shared with the tests. Some tests read it
 * to see the product ID the screen recorded, and others change its login state. The login test
 * hands each started screen's result back down the chain, from the login screen to the prompt and
 * then to the product screen.
 */
package com.dorbevia.vscrm;

import static com.dorbevia.vscrm.Phone.Text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import model.Users;

import net.WebServiceEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import service.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {
	private MyApplication app;

	@Before
	public void setUp() {
		Phone.Start();
		app = Phone.App();
	}

	/**
	 * setup() runs create, start and resume. Waiting on Phone.AwaitWorkers before returning means
	 * assertions see the views after the screen's background work has filled them.
	 */
	private ProductActivity Open(String barcode) throws Exception {
		ProductActivity product = Robolectric.buildActivity(ProductActivity.class,
				new Intent().putExtra("barcode", barcode)).setup().get();
		Phone.AwaitWorkers();
		return product;
	}

	/**
	 * The view must be a TextView, or the cast throws ClassCastException.
	 */
	private static int Color(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void lookupFillsTheProductPaintsExpiredPeriodsRedAndDials() throws Exception {
		ProductActivity product = Open("6930000000023");
		assertEquals("美的集团", Text(product, R.id.Manufacturer));
		assertEquals("2015-03-01", Text(product, R.id.InvoiceBuyTime));
		assertEquals("保修期过期", Text(product, R.id.ServiceLeftTime));
		assertEquals(Color.RED, Color(product, R.id.ServiceLeftTime));
		assertEquals("优惠期过期", Text(product, R.id.DiscountLeftTime));
		assertEquals(Color.RED, Color(product, R.id.DiscountLeftTime));
		// The screen stores the looked-up product's ID in the shared application parameters as
		// well as showing it.
		assertEquals(10035, app.GlobalParas.ProductID);
		assertEquals(View.VISIBLE, product.findViewById(R.id.btn_next).getVisibility());

		// Robolectric records the intent rather than launching a dialer, and
		// getNextStartedActivity takes that recorded intent off the queue.
		product.findViewById(R.id.ivServiceTel).performClick();
		Intent dial = shadowOf(product).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + Text(product, R.id.ServiceTel), dial.getDataString());
	}

	@Test
	public void runningPeriodsShowDaysLongSerialsAreCutAndZeroPeriodsHidden() throws Exception {
		ProductActivity product = Open("6901234567892");
		assertEquals("HW2024A001735", Text(product, R.id.SerialNumber));
		// A period that is still running shows its days left with the 天 suffix and is not painted
		// red.
		assertEquals("365天", Text(product, R.id.ServiceLeftTime));
		assertNotEquals(Color.RED, Color(product, R.id.ServiceLeftTime));
		assertEquals(View.VISIBLE, product.findViewById(R.id.trDiscountLeftTime).getVisibility());

		// A second screen is opened within the same test, and its product expects the service row
		// to be hidden while the discount row stays visible.
		product = Open("6940000000039");
		assertEquals(View.GONE, product.findViewById(R.id.trServiceLeftTime).getVisibility());
		assertEquals(View.VISIBLE, product.findViewById(R.id.trDiscountLeftTime).getVisibility());
	}

	@Test
	public void anUnknownCodeIsReported() throws Exception {
		ProductActivity product = Open("0000000000000");
		// The not-found message goes into the category field in red, and the hidden next button
		// keeps the flow from going on.
		assertEquals("找不到相关产品信息!", Text(product, R.id.ProductCategoryName));
		assertEquals(Color.RED, Color(product, R.id.ProductCategoryName));
		assertEquals(View.GONE, product.findViewById(R.id.btn_next).getVisibility());
	}

	@Test
	public void leavingDuringTheLookupClosesItsDialog() throws Exception {
		ActivityController<ProductActivity> screen = Robolectric.buildActivity(ProductActivity.class,
				new Intent().putExtra("barcode", "6920000000017")).create();
		Dialog dialog = ShadowDialog.getLatestDialog();
		screen.destroy();
		assertFalse(dialog.isShowing());
		// Waiting afterwards lets leftover background work end before the next test starts.
		Phone.AwaitWorkers();
	}

	@Test
	public void nextAsksForALoginThenGoesOnToTheInvoicePhoto() throws Exception {
		Users user = Phone.NewUser(app);
		// Clearing LoginUser makes the next button go to the login prompt rather than straight on.
		app.GlobalParas.LoginUser = null;
		ProductActivity product = Open("6920000000017");
		product.findViewById(R.id.btn_next).performClick();
		Intent promptIntent = Phone.Started(product, LoginPromptActivity.class);

		LoginPromptActivity prompt = Robolectric.buildActivity(LoginPromptActivity.class, promptIntent).setup().get();
		prompt.findViewById(R.id.btn_login).performClick();
		Intent loginIntent = Phone.Started(prompt, LoginActivity.class);
		LoginActivity login = Phone.Login(loginIntent, user.Mobile, user.Password);
		// Results are answered innermost first: the login result goes to the prompt, then the
		// prompt's result goes to the product screen, matching the order the screens were started.
		Phone.Answer(prompt, loginIntent, login);
		Phone.Answer(product, promptIntent, prompt);

		Intent capture = Phone.Started(product, CapturePictureActivity.class);
		assertTrue(capture.getBooleanExtra("TakeInvoicePhoto", false));
	}

	@Test
	public void aProductAlreadyOnTheCardListIsNotAddedAgain() throws Exception {
		Users user = Phone.LoginNewUser(app);
		// The card is added for product 10021 before the screen opens, so the test relies on this
		// barcode resolving to that product.
		new WebServiceEx(app).AddCard(user.ID, 10021, null, null, 20240601);
		ProductActivity product = Open("6920000000017");
		product.findViewById(R.id.btn_next).performClick();
		assertEquals("当前产品已经在【我的质保卡】列表中。", ShadowToast.getTextOfLatestToast());
		// No screen is started, and only the toast appears.
		assertNull(shadowOf(product).getNextStartedActivity());
	}
}
