/*
 * Base screen for the app. onCreate stores the MyApplication instance in app, then runs the
 * initializeComponent and initializeValues hooks in that order. Subclasses that call
 * setContentView before super.onCreate can therefore bind views in the first hook. Small helpers
 * cover toasts, opening links, the dialer and view binding.
 */
package com.dorbevia.vscrm;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import service.MyApplication;

/**
 * 所有界面的基类：保存app，onCreate后依次调用initializeComponent和initializeValues
 */
public class BaseActivity extends Activity {

	protected MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so it is ready for both hooks and for anything subclasses run
		// afterwards.
		app = (MyApplication) getApplication();
		super.onCreate(savedInstanceState);
		initializeComponent();
		initializeValues();
	}

	protected void initializeComponent() {
	}

	protected void initializeValues() {
	}

	public boolean IsEmptyString(String s) {
		// Text made only of spaces counts as not empty.
		return s == null || s.equals("");
	}

	public void ShowMsg(String s) {
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}

	// 空地址不打开
	public void GotoUrl(String url) {
		if (IsEmptyString(url))
			return;
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void Call(String number) {
		// ACTION_DIAL only fills in the dialer; the user still places the call.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	public boolean IsHttp(String s) {
		return s != null && (s.startsWith("http://") || s.startsWith("https://"));
	}

	public <T extends View> T BindCtrl(T ctrl, int id, OnClickListener l) {
		// The incoming ctrl value is overwritten; it only fixes T, so callers need no cast.
		ctrl = findViewById(id);
		if (l != null)
			ctrl.setOnClickListener(l);
		return ctrl;
	}
}
