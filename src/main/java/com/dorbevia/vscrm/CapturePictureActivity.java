/*
 * Lets the user pick or shoot a photo, shrinks and shows it, and keeps it as Base64 in
 * app.GlobalParas for the warranty card upload. The TakeInvoicePhoto extra sets the mode: false
 * stores the item photo, true the invoice photo. Tapping the image or the button opens
 * SelectPicPopupWindow for a result. onActivityResult turns the returned temp file, content Uri or
 * bitmap extra into a Bitmap; setImage corrects its rotation and HandleBitmap stores and displays
 * it. The next button leads from the item photo to the invoice photo and then to
 * InvoiceBuyTimeActivity.
 */
package com.dorbevia.vscrm;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import net.BitmapBase64;
import net.PictureUtil;

public class CapturePictureActivity extends BaseActivity {

	Button btn_back, btn_next, btnTakePhoto;
	TextView tvTitle;
	/**
	 * Decides the title, which GlobalParas field receives the image and where the next button
	 * leads.
	 */
	boolean TakeInvoicePhoto = false;
	boolean LoadedPhoto = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capturepicture);
		photo = (ImageView) findViewById(R.id.text);
		photo.setOnClickListener(btn_TakePhoto_onclick);

		// “拍摄发票照片” / “拍摄物品照片”按钮
		btnTakePhoto = (Button) findViewById(R.id.btnTakePhoto);
		btnTakePhoto.setOnClickListener(btn_TakePhoto_onclick);

		// 返回
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(btn_back_onclick);

		// 下一步
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(btn_next_onclick);

		tvTitle = (TextView) findViewById(R.id.tvTitle);

		Intent intent = getIntent(); // 与此Activity所在的Intent通讯
		// The launching intent must carry extras. If the TakeInvoicePhoto key is missing,
		// getBoolean returns false, which means item-photo mode.
		TakeInvoicePhoto = intent.getExtras().getBoolean("TakeInvoicePhoto");

		if (TakeInvoicePhoto) {
			tvTitle.setText("发票拍照");
		} else {
			tvTitle.setText("物品拍照");
		}
	}

	private OnClickListener btn_back_onclick = new OnClickListener() {

		public void onClick(View v) {
			finish();
		}
	};

	private OnClickListener btn_TakePhoto_onclick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(CapturePictureActivity.this,
					SelectPicPopupWindow.class);
			// Uses request code 1, but onActivityResult dispatches on the result code, not on this
			// request code.
			CapturePictureActivity.this.startActivityForResult(intent, 1);
		}
	};
	/**
	 * The file name is resolved against the root of external storage and read when the picker
	 * returns result code 1.
	 */
	static final String TEMP_PHOTO_FILE = "vscrmtempohoto.jpg";

	/**
	 * Returns true only in the MEDIA_MOUNTED state; a read-only or absent card gives false.
	 */
	private boolean isSDCARDMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

	}

	/**
	 * Decodes the whole file at full size. Returns null when the file cannot be opened or decoded.
	 */
	protected Bitmap GetBitmapFromFile(File file) {
		Bitmap bitmap = null;
		try {
			FileInputStream in = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Any result code other than 1 and 2 is ignored, including RESULT_CANCELED (0) and
		// RESULT_OK (-1).
		switch (resultCode) {
		case 1:
			// 拍照返回：读取临时照片文件；SD卡未挂载时按 case 2 处理
			if (isSDCARDMounted()) {
				String fileName = Environment.getExternalStorageDirectory()
						+ "/" + TEMP_PHOTO_FILE;

				Bitmap image = PictureUtil.getSmallBitmap(fileName);
				HandleBitmap(image);
				break;
			}
		case 2:

			// Prefers the content Uri. Only when it is absent does this fall back to a Bitmap
			// stored under the "data" extra.
			if (data != null) {
				final Uri mImageCaptureUri = data.getData();
				if (mImageCaptureUri != null) {
					setImage(mImageCaptureUri);
				} else {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap image = extras.getParcelable("data");
						HandleBitmap(image);
					}
				}
			}

			break;
		}
	}

	/**
	 * A null image is ignored, so a failed decode leaves the previous photo and its stored Base64
	 * unchanged.
	 */
	private void HandleBitmap(Bitmap image) {
		if (image != null) {
			if (TakeInvoicePhoto) {
				app.GlobalParas.InvoiceImageBase64 = BitmapBase64
						.bitmapToBase64(image);
			} else 
			{
				app.GlobalParas.ProductImageBase64 = BitmapBase64
						.bitmapToBase64(image);
			}
			photo.setImageBitmap(image);
			LoadedPhoto = true;
			btn_next.setText("下一步");
		}
	}

	private ImageView photo;

	/**
	 * Gets the file path and the orientation through the content resolver, loads a reduced bitmap
	 * from that path and rotates it before handing it on. Nothing happens if the query returns no
	 * cursor or the path column is null.
	 */
	private void setImage(final Uri mImageCaptureUri) {

		// 解析返回的图象ImageUri
		ContentResolver cr = this.getContentResolver();
		Cursor cursor = cr.query(mImageCaptureUri, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			String filePath = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA));
			String orientation = cursor
					.getString(cursor
							.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
			cursor.close();
			if (filePath != null) {
				Bitmap image = PictureUtil.getSmallBitmap(filePath);

				int degree = 0;
				// A missing or empty orientation keeps degree at 0. For example, "90" parses to
				// 90, and the bitmap is redrawn rotated by 90 degrees, which swaps its width and
				// height.
				if (orientation == null || "".equals(orientation)) {

				} else {
					degree = Integer.parseInt(orientation);
				}

				if (degree != 0) {// 旋转照片角度
					Matrix m = new Matrix();
					int width = image.getWidth();
					int height = image.getHeight();
					m.setRotate(degree); // 旋转degree度
					image = Bitmap.createBitmap(image, 0, 0, width, height, m,
							true);// 从新生成图片
				}

				HandleBitmap(image);
			}
		}
	}

	private OnClickListener btn_next_onclick = new OnClickListener() {

		public void onClick(View v) {
			// In item mode this opens a new instance of this screen in invoice mode, leaving the
			// item screen on the back stack. In invoice mode it moves on to the purchase-date
			// screen.
			if (TakeInvoicePhoto) {
				// 输入发票日期
				Intent intent = new Intent(CapturePictureActivity.this,
						InvoiceBuyTimeActivity.class);

				startActivity(intent);
			} else {
				Intent intent = new Intent(CapturePictureActivity.this,
						CapturePictureActivity.class);

				intent.putExtra("TakeInvoicePhoto", true);
				startActivity(intent);
			}
		}
	};
}
