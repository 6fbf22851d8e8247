/*
 * Lets the user choose the camera or the gallery for a picture. Each button starts the matching
 * system activity for a result, and onActivityResult turns a successful one into this screen's own
 * result before closing. The camera writes into a fixed file in external storage, named by
 * CapturePictureActivity.TEMP_PHOTO_FILE, which the caller reads back.
 */
package com.dorbevia.vscrm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import java.io.File;

/**
 * 选择照片来源。拍照返回结果码1（照片在临时文件中），从相册选择返回结果码2和相册返回的数据；取消不返回结果
 */
public class SelectPicPopupWindow extends BaseActivity {

	/**
	 * These numbers are request codes. setResult also returns 1 and 2 as result codes, which
	 * cannot be mistaken for RESULT_OK (-1) or RESULT_CANCELED (0).
	 */
	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;

	Button btn_take_photo, btn_pick_photo, btn_cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_select_pic);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initializeComponent() {
		btn_take_photo = BindCtrl(btn_take_photo, R.id.btn_take_photo, new OnClickListener() {
			public void onClick(View v) {
				File file = new File(Environment.getExternalStorageDirectory(), CapturePictureActivity.TEMP_PHOTO_FILE);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera save the full picture to this file instead of
				// returning a thumbnail in the result.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(intent, TAKE_PHOTO);
			}
		});
		btn_pick_photo = BindCtrl(btn_pick_photo, R.id.btn_pick_photo, new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, PICK_PHOTO);
			}
		});
		btn_cancel = BindCtrl(btn_cancel, R.id.btn_cancel, new OnClickListener() {
			public void onClick(View v) {
				// Finishing without setResult gives the caller RESULT_CANCELED.
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 用户在相机或相册中放弃时，留在本界面重新选择
		if (resultCode != RESULT_OK)
			return;
		// A camera result carries no data because the caller finds the photo in the temporary
		// file. A gallery result passes on the gallery's intent, whose data is the picked image's
		// content URI.
		if (requestCode == TAKE_PHOTO)
			setResult(1);
		else
			setResult(2, data);
		finish();
	}
}
