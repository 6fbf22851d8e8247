/*
 * Drives BarcodeScanActivity with drawn preview frames. Feed draws a code the size of the camera
 * preview into the luminance plane and hands it to the activity's preview callback. Each test then
 * checks which screen was started and with which extra. Product codes and links carrying a barcode
 * open the product screen, while other 2D content opens the content screen.
 */
package com.dorbevia.vscrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import service.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScanActivityTest {

	@Test
	public void aProductCodeInAFrameOpensTheProduct() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rlScan).performClick();
		Intent scan = shadowOf(main).getNextStartedActivity();
		MyApplication app = (MyApplication) main.getApplication();
		// Left over from an earlier card; opening the scanner must clear it.
		app.GlobalParas.InvoiceImageBase64 = "上一张质保卡的发票";

		ActivityController<BarcodeScanActivity> scanner = Robolectric.buildActivity(BarcodeScanActivity.class, scan).setup();
		assertNull(app.GlobalParas.InvoiceImageBase64);
		Camera camera = Feed(scanner.get(), BarcodeFormat.EAN_13, "6901234567892");
		Intent product = shadowOf(scanner.get()).getNextStartedActivity();
		assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("6901234567892", product.getStringExtra("barcode"));

		scanner.pause();
		// Pausing must release the camera.
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void aLinkWithABarcodeOpensTheProduct() throws Exception {
		Activity scanner = Robolectric.buildActivity(BarcodeScanActivity.class).setup().get();
		// The QR text is a link whose Barcode parameter holds the code; only that value is passed
		// on.
		Feed(scanner, BarcodeFormat.QR_CODE, "http://www.cardsite.example/p.aspx?Barcode=6920000000017");
		assertEquals("6920000000017", shadowOf(scanner).getNextStartedActivity().getStringExtra("barcode"));
	}

	@Test
	public void otherCodesOpenTheScannedContentWithOpenForLinks() throws Exception {
		ScanContentActivity link = ScanContent("http://www.cardsite.example/news.html");
		link.findViewById(R.id.btnOpen).performClick();
		Intent browser = shadowOf(link).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.cardsite.example/news.html", browser.getDataString());

		ScanContentActivity text = ScanContent("质保卡 2014");
		assertEquals("质保卡 2014", ((android.widget.TextView) text.findViewById(R.id.tvContent)).getText().toString());
		// Plain text gets no open button; the http link above shows one.
		assertEquals(View.GONE, text.findViewById(R.id.btnOpen).getVisibility());
	}

	private static ScanContentActivity ScanContent(String qrText) throws Exception {
		Activity scanner = Robolectric.buildActivity(BarcodeScanActivity.class).setup().get();
		Feed(scanner, BarcodeFormat.QR_CODE, qrText);
		Intent content = shadowOf(scanner).getNextStartedActivity();
		assertEquals(ScanContentActivity.class.getName(), content.getComponent().getClassName());
		return Robolectric.buildActivity(ScanContentActivity.class, content).setup().get();
	}

	/** Shows the code to the camera: one NV21 preview frame of it. */
	private static Camera Feed(Activity scanner, BarcodeFormat format, String text) throws Exception {
		// Private field read by reflection; it is set only between onResume and onPause.
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code fills the whole preview.
		BitMatrix code = new MultiFormatWriter().encode(text, format, size.width, size.height,
				Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
		// NV21 holds a full Y plane plus half as many chroma bytes, so 1.5 bytes per pixel. Only
		// the Y plane is filled because the scanner reads nothing else.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Dark modules become 0 and light ones 255, in the luminance byte at row y, column x.
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++)
				frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
		// Calls the activity's onPreviewFrame with this frame, as a live preview would.
		shadowOf(camera).invokePreviewCallback(frame);
		return camera;
	}
}
