/*
 * About screen that shows the app version and wires two rows and two buttons: the website row
 * opens a fixed address through GotoUrl, the feedback row composes a plain-text email, back closes
 * the screen and share sends a fixed recommendation text. Views are looked up and listeners
 * attached in initializeComponent. The listeners are field initializers, so they already exist
 * when that method attaches them.
 */
package com.dorbevia.vscrm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

public class AboutActivity extends BaseActivity {

	TextView tvVersion;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_about);
		// The layout is installed before super.onCreate, so any view lookup the base class makes
		// during its onCreate already finds this layout's views.
		super.onCreate(savedInstanceState);
	}

	private TableRow rlWebSize;
	private TableRow rlEmail;
	
	@Override
	protected void initializeComponent() {
		tvVersion = BindCtrl(tvVersion,R.id.tvVersion,null);
		tvVersion.setText(app.GlobalParas.GetVersion());
		
		// 「公司网站」

		rlWebSize = (TableRow) findViewById(R.id.rlWebSize);
		rlWebSize.setOnClickListener(OnWebSize);

		// 「意见反馈」

		rlEmail = (TableRow) findViewById(R.id.rlEmail);
		rlEmail.setOnClickListener(OnEmail);

		// 返回
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(btn_back_onclick);
		
		// 分享
		btn_share = (Button) findViewById(R.id.btn_share);
		btn_share.setOnClickListener(btn_share_onclick);
	}

	Button btn_back,btn_share;

	private OnClickListener btn_back_onclick = new OnClickListener() {

		public void onClick(View v) {
			finish();
		}
	};

	private OnClickListener OnWebSize = new OnClickListener() {
		public void onClick(View v) {
			GotoUrl("http://www.vendor-site.example");
		}

	};

	/**
	 * Builds a plain-text ACTION_SEND with recipient, body and subject already filled in. The
	 * chooser lists every app that accepts it, not only mail clients.
	 */
	private OnClickListener OnEmail = new OnClickListener() {
		public void onClick(View v) {
			Intent it = new Intent(Intent.ACTION_SEND);
			it.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
			it.putExtra(Intent.EXTRA_TEXT, "电子质保卡App反馈");
			it.putExtra(Intent.EXTRA_SUBJECT, "我在使用过程中碰到以下问题/我建议");
			it.setType("text/plain");
			startActivity(Intent.createChooser(it, "Choose Email Client"));
		}
	};
	
	/**
	 * Sends the fixed recommendation text to whichever app the user picks from the chooser.
	 */
	private OnClickListener btn_share_onclick = new OnClickListener() {
		public void onClick(View v) {
			Intent it = new Intent(Intent.ACTION_SEND);
			it.putExtra(Intent.EXTRA_EMAIL, "[url=mailto:][/url]");
			it.putExtra(Intent.EXTRA_TEXT, "嗨，电子质保卡App很好用，向你推荐！");
			it.setType("text/plain");
			startActivity(Intent.createChooser(it, "Choose Email Client"));
		}
	}; 
}
