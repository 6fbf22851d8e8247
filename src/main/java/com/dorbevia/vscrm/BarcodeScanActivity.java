/*
 * Scans codes from the camera preview. The camera opens on resume and is released on pause, and
 * the preview starts once both the camera and the surface exist, whichever comes second. Each
 * preview frame's luminance is decoded, and the first code found goes to OnScanned. OnScanned
 * opens the product screen with a barcode, or the content screen with the raw text, and then
 * finishes the scanner.
 */
package com.dorbevia.vscrm;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumSet;

/**
 * 扫一扫：相机预览的每一帧交给ZXing解码，产品条码打开产品信息，其它内容打开扫描结果
 */
public class BarcodeScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	// 二维码格式，其余都是一维条码
	private static final EnumSet<BarcodeFormat> FORMATS_2D = EnumSet.of(BarcodeFormat.QR_CODE,
			BarcodeFormat.DATA_MATRIX, BarcodeFormat.AZTEC, BarcodeFormat.PDF_417, BarcodeFormat.MAXICODE);

	/**
	 * Null while the activity is paused; it is set only between onResume and onPause.
	 */
	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * One reader is reused for every frame.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	Button btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the views exist when BaseActivity.onCreate runs
		// initializeComponent.
		setContentView(R.layout.activity_barcode_scan);
		super.onCreate(savedInstanceState);

		// 开始添加质保卡的过程
		app.GlobalParas.InitAddCard();

		btn_back = BindCtrl(btn_back, R.id.btn_back, new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		SurfaceView svPreview = (SurfaceView) findViewById(R.id.svPreview);
		svPreview.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opened on every resume because onPause always releases it.
		camera = Camera.open();
		camera.setPreviewCallback(this);
		// Starts the preview here only if surfaceCreated already ran; otherwise surfaceCreated
		// starts it.
		if (holder != null)
			StartPreview();
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is removed before release so no frame arrives for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void StartPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// Held until surfaceDestroyed clears it.
		holder = surfaceHolder;
		if (camera != null)
			StartPreview();
	}

	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Cleared so a later onResume does not start the preview on a destroyed surface.
		holder = null;
	}

	public void onPreviewFrame(byte[] data, Camera cam) {
		// Frames can still arrive after finish(); dropping them keeps a second screen from
		// opening.
		if (isFinishing())
			return;
		Camera.Size size = cam.getParameters().getPreviewSize();
		// The first width*height bytes of the NV21 frame, its Y plane, are used as the whole
		// image, with no crop or mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			OnScanned(reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))));
		} catch (ReaderException e) {
			// 本帧没有可识别的条码，等下一帧
		} finally {
			// Clears the reader's per-decode state after every frame, whether or not it decoded.
			reader.reset();
		}
	}

	private void OnScanned(Result result) {
		String text = result.getText();
		String barcode = MainActivity.ParseBarcodeFromURL(text);
		// For a 1D code such as an EAN_13 reading 6901234567892, if the parser finds no barcode in
		// the text, the text itself becomes the barcode. A 2D code whose text yields nothing keeps
		// barcode empty and goes to the content screen.
		if (IsEmptyString(barcode) && !FORMATS_2D.contains(result.getBarcodeFormat()))
			barcode = text;

		Intent intent;
		if (!IsEmptyString(barcode)) {
			intent = new Intent(BarcodeScanActivity.this, ProductActivity.class);
			intent.putExtra("barcode", barcode);
		} else {
			intent = new Intent(BarcodeScanActivity.this, ScanContentActivity.class);
			intent.putExtra("content", text);
		}
		startActivity(intent);
		// The scanner leaves the back stack, so going back from the result skips it.
		finish();
	}
}
