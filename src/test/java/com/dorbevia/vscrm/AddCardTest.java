/*
 * Covers adding a card: taking or picking the invoice photo through SelectPicPopupWindow, and the
 * shrunk preview and Base64 text kept in GlobalParas. It then covers the purchase date screen,
 * which asks for a login if needed and uploads. A media ContentProvider registered under the
 * MediaStore authority answers the app's gallery and scan lookups. Each test starts from setUp's
 * fresh card state.
 */
package com.dorbevia.vscrm;

import static com.dorbevia.vscrm.Phone.Text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Random;

import model.Users;

import net.BitmapBase64;
import net.WebServiceEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import service.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class AddCardTest {
	private MyApplication app;

	@Before
	public void setUp() {
		Phone.Start();
		app = Phone.App();
		// Every test begins with an empty card in progress, as the scanner sets up.
		app.GlobalParas.InitAddCard();
		media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	/** A noisy picture, so that its JPEG does not shrink to nothing. */
	private static Bitmap Photo(int width, int height) {
		int[] pixels = new int[width * height];
		// Seeded with the width, so each size always gives the same picture.
		Random random = new Random(width);
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	/** Saves the photo as a JPEG file in external storage's root, as the camera app does. */
	private static File Save(Bitmap photo, String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private static Bitmap Preview(Activity capture) {
		// The capture screen's preview is the ImageView with id text; its drawable must be a
		// BitmapDrawable or the cast fails.
		return ((BitmapDrawable) ((ImageView) capture.findViewById(R.id.text)).getDrawable()).getBitmap();
	}

	/** The phone's media provider: scans a file as it is, and holds one gallery row. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Must be set before any query, since query copies it as the only row.
		 */
		String[] row;

		public boolean onCreate() {
			return true;
		}

		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			// Answers with the given path as a file URI in EXTRA_STREAM, so the file is used where
			// it lies.
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The columns are the file path and its rotation in degrees.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION });
			cursor.addRow(row);
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private MediaProvider media;
	private Activity capture, popup;
	private Intent popupIntent;

	/** Opens the invoice photo screen and its picture source popup. */
	private void OpenPopup() {
		// The TakeInvoicePhoto extra opens the invoice variant, whose next button starts out as
		// skip.
		capture = Robolectric.buildActivity(CapturePictureActivity.class,
				new Intent().putExtra("TakeInvoicePhoto", true)).setup().get();
		assertEquals("跳过", Text(capture, R.id.btn_next));
		capture.findViewById(R.id.btnTakePhoto).performClick();
		// Kept so the popup's result can later be answered to the capture screen for this request.
		popupIntent = Phone.Started(capture, SelectPicPopupWindow.class);
		popup = Robolectric.buildActivity(SelectPicPopupWindow.class, popupIntent).setup().get();
	}

	@Test
	public void aCameraPhotoIsShrunkShownAndKeptForTheUpload() throws Exception {
		OpenPopup();
		popup.findViewById(R.id.btn_take_photo).performClick();
		Intent camera = shadowOf(popup).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Written after the camera intent and before its result, at the path the camera was told
		// to use; the next line checks that path.
		File photo = Save(Photo(2000, 3400), "vscrmtempohoto.jpg");
		assertEquals(Uri.fromFile(photo), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The camera answers OK with no data, so the popup finishes with result 1.
		shadowOf(popup).receiveResult(camera, Activity.RESULT_OK, null);
		Phone.Answer(capture, popupIntent, popup);

		// 2000x3400 sampled by 4 gives 500x850. The Base64 text holds this shrunk image, not the
		// full photo.
		assertEquals(500, Preview(capture).getWidth());
		assertEquals(850, Preview(capture).getHeight());
		assertEquals(500, BitmapBase64.base64ToBitmap(app.GlobalParas.InvoiceImageBase64).getWidth());
		// Once there is a photo, the skip button becomes next and opens the purchase date screen.
		assertEquals("下一步", Text(capture, R.id.btn_next));
		capture.findViewById(R.id.btn_next).performClick();
		Phone.Started(capture, InvoiceBuyTimeActivity.class);
	}

	@Test
	public void aGalleryPhotoIsTurnedByItsOrientation() throws Exception {
		OpenPopup();
		popup.findViewById(R.id.btn_pick_photo).performClick();
		Intent gallery = shadowOf(popup).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// 640x480 is too small to sample down (640/2 is under 480), so only the rotation changes
		// it.
		File file = Save(Photo(640, 480), "DCIM.jpg");
		Uri picked = Uri.parse("content://media/external/images/media/5");
		// The gallery row points at this file with orientation 90.
		media.row = new String[] { file.getPath(), "90" };
		shadowOf(popup).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		Phone.Answer(capture, popupIntent, popup);

		// Turned by 90 degrees, 640x480 becomes 480x640.
		assertEquals(480, Preview(capture).getWidth());
		assertEquals(640, Preview(capture).getHeight());
		assertEquals(480, BitmapBase64.base64ToBitmap(app.GlobalParas.InvoiceImageBase64).getWidth());
	}

	@Test
	public void cancelInThePopupBringsNoPhoto() {
		OpenPopup();
		popup.findViewById(R.id.btn_cancel).performClick();
		Phone.Answer(capture, popupIntent, popup);
		// The popup closed without a result, so the card still has no invoice image and the button
		// still offers skip.
		assertNull(app.GlobalParas.InvoiceImageBase64);
		assertEquals("跳过", Text(capture, R.id.btn_next));
	}

	private InvoiceBuyTimeActivity DateScreen() {
		return Robolectric.buildActivity(InvoiceBuyTimeActivity.class).setup().get();
	}

	@Test
	public void uploadLogsInFirstThenSendsTheCardInChunks() throws Exception {
		Users user = Phone.NewUser(app);
		// A registered user who is logged out, so the upload must ask for a login first.
		app.GlobalParas.LoginUser = null;
		app.GlobalParas.ProductID = 10035;
		app.GlobalParas.InvoiceImageBase64 = BitmapBase64.bitmapToBase64(Photo(300, 300));
		// Over 40960 characters, so the image text spans more than two blocks of 20480 characters.
		assertTrue(app.GlobalParas.InvoiceImageBase64.length() > 2 * 20480);

		InvoiceBuyTimeActivity date = DateScreen();
		((DatePicker) date.findViewById(R.id.datePicker)).updateDate(2015, 2, 1);
		// DatePicker months count from 0, so the 2 above is March and the saved date is 20150301.
		date.findViewById(R.id.btn_next).performClick();
		assertEquals("必须登录后才能上传！", ShadowToast.getTextOfLatestToast());
		Intent loginIntent = Phone.Started(date, LoginActivity.class);
		// The login screen's result goes back to the date screen, which then goes on with the
		// upload in the background.
		Phone.Answer(date, loginIntent, Phone.Login(loginIntent, user.EMail, user.Password));
		Phone.AwaitWorkers();

		assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
		Intent main = Phone.Started(date, MainActivity.class);
		// The date screen returns to main with GotoMyCard, and main then opens the card list.
		assertTrue(main.getBooleanExtra("GotoMyCard", false));
		MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		Phone.Started(mainActivity, MyCardActivity.class);

		WebServiceEx ws = new WebServiceEx(app);
		long id = app.GlobalParas.LoginUser.ID;
		// Reads the card back from the server: the same image text, the date as yyyyMMdd, and the
		// user's link to product 10035.
		assertEquals(app.GlobalParas.InvoiceImageBase64, ws.GetInvoiceImageBase64("10035"));
		assertEquals(20150301, app.GlobalParas.InvoiceBuyTime);
		assertTrue(ws.IsUserProductExist(id, 10035));
	}

	@Test
	public void aDateAfterTodayIsRefused() throws Exception {
		Phone.LoginNewUser(app);
		InvoiceBuyTimeActivity date = DateScreen();
		// Tomorrow in the local calendar; its zero-based month matches what DatePicker expects.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		((DatePicker) date.findViewById(R.id.datePicker)).updateDate(tomorrow.get(Calendar.YEAR),
				tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		date.findViewById(R.id.btn_next).performClick();
		assertEquals("不能选择今天之后的日期!", ShadowToast.getTextOfLatestToast());
		// A refused date is not stored.
		assertEquals(0, app.GlobalParas.InvoiceBuyTime);
	}
}
