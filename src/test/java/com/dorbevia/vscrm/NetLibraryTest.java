/*
 * Tests of the app's net package under Robolectric. They cover the byte-order streams and
 * fixed-size fields used on sockets, the bit-field helpers and JSON date parsing. They also cover
 * SD-card files and downloads, TcpSession's connection, polling thread and network check,
 * ImageDownloader on a reused view, and a chunked invoice upload through WebServiceEx. Each test
 * builds its own objects; the only shared setup is Phone.Start, which runs the HTTP service and
 * mounts storage.
 */
package com.dorbevia.vscrm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import net.BinarySerializer;
import net.DownloadHelper;
import net.FileUtils;
import net.ImageDownloader;
import net.JsonParser;
import net.SockByteArrayInputStream;
import net.SockByteArrayOutputStream;
import net.TString;
import net.TcpSession;
import net.WebServiceEx;
import net.uint32;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NetLibraryTest {

	@Before
	public void setUp() {
		Phone.Start();
	}

	/**
	 * Takes ints so bytes above 0x7F need no casts; the cast keeps the low 8 bits, so 0xFF becomes
	 * -1. BigEndian picks the order for later reads.
	 */
	private static SockByteArrayInputStream In(boolean bigEndian, int... bytes) {
		byte[] data = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			data[i] = (byte) bytes[i];
		SockByteArrayInputStream in = new SockByteArrayInputStream(new ByteArrayInputStream(data));
		in.BigEndian = bigEndian;
		return in;
	}

	@Test
	public void socketStreamsWriteAndReadBothByteOrders() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		SockByteArrayOutputStream out = new SockByteArrayOutputStream(bytes);
		// The stream starts little-endian: short 0x1234 gives 34 12, and int 0x12345678 gives 78
		// 56 34 12.
		out.write((short) 0x1234);
		out.write(0x12345678);
		// The flag affects only later writes: the short now gives 12 34, and the long gives bytes
		// 1 to 8 in order.
		out.BigEndian = true;
		out.write((short) 0x1234);
		out.write(0x0102030405060708L);
		assertArrayEquals(new byte[] { 0x34, 0x12, 0x78, 0x56, 0x34, 0x12, 0x12, 0x34, 1, 2, 3, 4, 5, 6, 7, 8 }, bytes.toByteArray());

		SockByteArrayInputStream in = In(false, 0x34, 0x12, 0xFF, 0xFF, 0x00, 0x00, 0x78, 0x56, 0x34, 0x12);
		assertEquals(0x1234, in.readUShort());
		// Bytes FF FF 00 00 read little-endian give 0x0000FFFF, with no sign extension.
		assertEquals(0x0000FFFF, in.readUInt());
		uint32 value = new uint32();
		// Reads the next four bytes, 78 56 34 12, as 0x12345678.
		value.read(in);
		assertEquals(0x12345678, value.data);
		assertEquals(0x1234, In(true, 0x12, 0x34).readUShort());
		// Asking for 4 bytes when only 2 remain returns false rather than throwing.
		assertFalse(In(false, 1, 2).read(new byte[4], 4));

		bytes.reset();
		// The high bit is set, so the round trip must keep all 32 bits without a sign problem.
		value.data = 0xFFFFFFFE;
		value.write(new SockByteArrayOutputStream(bytes));
		value.read(In(false, 0xFE, 0xFF, 0xFF, 0xFF));
		assertEquals(0xFFFFFFFE, value.data);
		assertArrayEquals(new byte[] { (byte) 0xFE, -1, -1, -1 }, bytes.toByteArray());
	}

	@Test
	public void bitFieldsAreReadAndSetInPlace() {
		// Bits 4 up to, but not including, 8 of 0xF0 are (0xF0 >> 4) & 0xF, which is 0xF.
		assertEquals(0xF, BinarySerializer.BitsValue(0xF0, 4, 8));
		assertEquals(0x50, BinarySerializer.SetBitsValue(0, 5, 4, 8));
		// Only the field changes: 5 replaces bits 4 to 7 of 0xFFF, giving 0xF5F.
		assertEquals(0xF5F, BinarySerializer.SetBitsValue(0xFFF, 5, 4, 8));
		assertEquals(0xF5, BinarySerializer.SetBitsValue(0xFF, 5, 0, 4));
		// The top field 28 to 32 on all ones gives 0x5FFFFFFF, so a field reaching bit 31 works
		// too.
		assertEquals(0x5FFFFFFF, BinarySerializer.SetBitsValue(-1, 5, 28, 32));
	}

	@Test
	public void textFieldsCarryGb2312CutAtTheirSize() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The size is in bytes. GB2312 uses two bytes for each of these characters, so the six
		// bytes are cut to the first four, which are two characters.
		TString field = new TString(4);
		field.set("质保卡");
		field.write(new SockByteArrayOutputStream(bytes));
		assertArrayEquals("质保".getBytes("GB2312"), bytes.toByteArray());

		TString read = new TString(6);
		// A two-byte character, then 'A', then a zero byte that ends the text, so B and C are
		// dropped.
		read.read(new SockByteArrayInputStream(new ByteArrayInputStream(new byte[] { (byte) 0xD6, (byte) 0xCA, 'A', 0, 'B', 'C' })));
		assertEquals("质A", read.toString());
	}

	@Test
	public void jsonDatesAreReadWithAndWithoutAZone() throws Exception {
		JsonParser parser = new JsonParser();
		// The zone suffix shifts the epoch milliseconds: +0800 adds 8 hours, -0500 subtracts 5,
		// and no suffix adds nothing.
		assertEquals(1393929600000L + 8 * 3600000, parser.ParseJsonTimestamp("/Date(1393929600000+0800)/").getTime());
		assertEquals(1393929600000L - 5 * 3600000, parser.ParseJsonTimestamp("/Date(1393929600000-0500)/").getTime());
		assertEquals(1393929600000L, parser.ParseJsonTimestamp("/Date(1393929600000)/").getTime());
		JSONObject json = new JSONObject("{\"t\":null,\"n\":\"\"}");
		// A JSON null gives a null date and an empty string, and an empty string parses as int 0.
		assertNull(parser.ParseDateTime(json, "t"));
		assertEquals("", parser.ParseString(json, "t"));
		assertEquals(0, parser.ParseInt(json, "n"));
		// str2Timestamp matches str2Date with a null second argument, milliseconds included.
		assertEquals(JsonParser.str2Date("2013-09-09 13:42:31.333", null).getTime(),
				JsonParser.str2Timestamp("2013-09-09 13:42:31.333").getTime());
	}

	@Test
	public void filesOnTheSdCardAreWrittenReadAndDownloaded() throws Exception {
		FileUtils files = new FileUtils();
		files.writeFileSdcard("note.txt", "质保卡");
		assertEquals("质保卡", files.readFileSdcard("note.txt"));
		// A missing file reads as an empty string, not an exception.
		assertEquals("", files.readFileSdcard("missing.txt"));
		// deleteFile takes a full path, built from GetSDDir, while the other methods take names
		// relative to that directory.
		files.deleteFile(files.GetSDDir() + "note.txt");
		assertFalse(files.existSDFile("note.txt"));

		DownloadHelper download = new DownloadHelper();
		// The expected content is the same file the service sends, trimmed of surrounding
		// whitespace.
		String apk = Files.readString(Path.of("stubs/vscrm.apk")).trim();
		assertEquals(apk, download.download("http://www.cardsite.example/zbk/App/vscrm.apk"));
		// downFile returns 0 on success and -1 when the server has no such file.
		assertEquals(0, download.downFile("http://www.cardsite.example/zbk/App/vscrm.apk", "apk/", "a.apk"));
		assertEquals(apk, files.readFileSdcard("apk/a.apk").trim());
		assertEquals(-1, download.downFile("http://www.cardsite.example/zbk/App/none.apk", "apk/", "b.apk"));
	}

	@Test
	public void aSessionConnectsToItsServer() throws Exception {
		// Port 0 lets the system pick a free port.
		try (ServerSocket server = new ServerSocket(0)) {
			TcpSession session = new TcpSession(Robolectric.buildActivity(Activity.class).setup().get());
			session.SetServerAddr("localhost", server.getLocalPort());
			// connect succeeds before accept, because the server socket's backlog completes the
			// connection.
			assertTrue(session.connect());
			session.GetOutStream().write(7);
			try (Socket peer = server.accept()) {
				// write(7) sends a four-byte little-endian int, so the peer's big-endian readInt
				// needs reverseBytes.
				assertEquals(7, Integer.reverseBytes(new DataInputStream(peer.getInputStream()).readInt()));
			}
			// create starts the polling thread that Polling looks for, and close must end it
			// within the five seconds allowed.
			session.create();
			session.close();
			for (long end = System.currentTimeMillis() + 5000; Polling() && System.currentTimeMillis() < end;)
				Thread.sleep(20);
			assertFalse("close ends the polling thread", Polling());
		}
	}

	private static boolean Polling() {
		// Counts any live thread with a frame in TcpSession or one of its inner classes.
		return Phone.Running(name -> name.startsWith("net.TcpSession"));
	}

	@Test
	public void aNetworkDialogClosedByTheBackKeyLetsTheNextCheckLookAgain() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("867530900000001");
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		TcpSession session = new TcpSession(activity);
		// With no active network, the check fails and shows a dialog.
		assertFalse(session.CheckNetwork());
		Dialog first = ShadowDialog.getLatestDialog();
		first.onBackPressed();
		// Runs the dismiss callbacks posted by the back press before the second check.
		shadowOf(getMainLooper()).idle();
		assertFalse(session.CheckNetwork());
		// The second check shows a fresh dialog rather than none.
		assertNotSame(first, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aReusedImageViewShowsOnlyItsLastPicture() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageView view = new ImageView(activity);
		ImageDownloader downloader = new ImageDownloader();
		downloader.download("http://www.service.example/api/img/product/1.png", view);
		Phone.AwaitWorkers();
		assertEquals(64, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

		// Two requests for the same view: the picture from 2.png arrives, but the later empty URL
		// must win, so the view ends with no drawable.
		downloader.download("http://www.service.example/api/img/product/2.png", view);
		downloader.download("", view);
		Phone.AwaitWorkers();
		assertNull(view.getDrawable());
	}

	@Test
	public void anInvoiceOfWholeChunksArrivesWholeAndAWrongLoginIsNull() throws Exception {
		WebServiceEx ws = new WebServiceEx(Phone.App());
		long id = Phone.LoginNewUser(Phone.App()).ID;
		// 40960 characters, twice 20480; the final B would show a lost or repeated last chunk.
		String invoice = "A".repeat(2 * 20480 - 1) + "B";
		assertTrue(ws.AddCard(id, 10048, invoice, null, 20240101));
		assertEquals(invoice, ws.GetInvoiceImageBase64("10048"));
		// Unknown credentials give null rather than an exception.
		assertNull(ws.Login("nobody@mail.example", "x"));
	}
}
