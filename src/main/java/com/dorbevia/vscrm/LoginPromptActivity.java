/*
 * Asks the user to log in. The login button opens LoginActivity for a result, and whatever code
 * and data come back are passed straight on to this screen's caller before it closes.
 */
package com.dorbevia.vscrm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

/**
 * 提示用户先登录。登录的结果码和数据原样返回给调用者；取消或返回键结果码是0
 */
public class LoginPromptActivity extends BaseActivity {

	Button btn_login, btn_cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so initializeComponent can find the buttons.
		setContentView(R.layout.activity_login_prompt);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initializeComponent() {
		btn_login = BindCtrl(btn_login, R.id.btn_login, new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(LoginPromptActivity.this, LoginActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		btn_cancel = BindCtrl(btn_cancel, R.id.btn_cancel, new OnClickListener() {
			public void onClick(View v) {
				// RESULT_CANCELED is 0, the same code the back key leaves.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every request code is handled alike, since this screen only ever starts one request.
		setResult(resultCode, data);
		finish();
	}
}
