/*
 * Last step of adding a warranty card: the user picks the purchase date, and the card is uploaded
 * with the product ID and the two Base64 photos kept in app.GlobalParas. The next button requires
 * login first; it sends the user to LoginActivity and resumes the upload in onActivityResult.
 * DoUploadData rejects dates after today, shows a progress dialog and runs UploadData on MyThread.
 * MyThread posts IS_FINISH (0) or 1 to handler, which on success clears the back stack down to
 * MyCardActivity or MainActivity.
 */
package com.dorbevia.vscrm;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import java.util.Calendar;

import net.WebService;
import net.WebServiceEx;

public class InvoiceBuyTimeActivity extends BaseActivity {
	private static int IS_FINISH = 0;

	private String UploadMsg;
	private DatePicker datePicker;
	private ProgressDialog dialog;
	Button btn_back, btn_next;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_invoice_buy_time);
		super.onCreate(savedInstanceState);

		WebService service = new WebService();
		service.StrictMode();
		datePicker = (DatePicker) findViewById(R.id.datePicker);

		// sdk API v11 及以上隐藏日历控件
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			datePicker.setCalendarViewShown(false);
		}

		// 返回
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(btn_back_onclick);

		// 下一步
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(btn_next_onclick);

	}

	private OnClickListener btn_back_onclick = new OnClickListener() {

		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Built with this activity, so the click can call the private DoUploadData through the stored
	 * reference.
	 */
	private BaseClickListener btn_next_onclick = new BaseClickListener(this) {

		@Override
		public void onClick(View v) {
			if (!app.GlobalParas.IsLogined()) {
				Toast.makeText(InvoiceBuyTimeActivity.this, "必须登录后才能上传！",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(InvoiceBuyTimeActivity.this,
						LoginActivity.class);
				// Request code 1 is matched in onActivityResult, which resumes the upload after
				// login.
				startActivityForResult(intent, 1);
			} else {
				((InvoiceBuyTimeActivity) activity).DoUploadData();
			}

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// The upload runs only when login returns RESULT_OK and the user is now logged in; any
			// other result shows a message instead.
			if (resultCode == RESULT_OK) {
				if (app.GlobalParas.IsLogined()) {
					DoUploadData();
				}
			} else {
				ShowMsg("必须登录后才能上传！");
			}
		}
	};
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 取消对话框
			dialog.dismiss();

			if (msg.what == IS_FINISH) {
				ShowMsg("添加成功！");
				// AddCardType picks the landing screen. If that activity is already on the stack,
				// CLEAR_TOP finishes the photo and date screens above it. MainActivity also
				// receives the GotoMyCard extra.
				if (app.GlobalParas.AddCardType == 1) {
					Intent it = new Intent(InvoiceBuyTimeActivity.this,
							MyCardActivity.class);

					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					startActivity(it);
				} else {
					Intent it = new Intent(InvoiceBuyTimeActivity.this,
							MainActivity.class);

					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					it.putExtra("GotoMyCard", true);

					startActivity(it);
				}
			}
			else {
				ShowMsg(UploadMsg);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// A call still running must not leave its dialog behind on a screen that is gone.
		if (dialog != null)
			dialog.dismiss();
		super.onDestroy();
	}

	private void DoUploadData() {
		// Dates are packed as yyyymmdd integers: year Y, month index 2 (March, since getMonth
		// counts from 0) and day 5 give Y*10000 + 305. Month and day each take two digits, so
		// integer order matches date order. The check below therefore rejects only future dates,
		// and today is allowed.
		int InvoiceBuyTime = datePicker.getYear() * 10000
				+ (datePicker.getMonth() + 1) * 100 + datePicker.getDayOfMonth();
		Calendar now = Calendar.getInstance();

		int today = now.get(Calendar.YEAR) * 10000
				+ (now.get(Calendar.MONTH) + 1) * 100
				+ now.get(Calendar.DAY_OF_MONTH);

		if (InvoiceBuyTime > 0 && InvoiceBuyTime > today) {
			ShowMsg("不能选择今天之后的日期!");
		} else {
			dialog = new ProgressDialog(this);
			dialog.setTitle("提示信息");
			dialog.setMessage("正在上传发票图像，请稍后...");
			dialog.setCancelable(false);
			new Thread(new MyThread()).start();
			dialog.show();
		}
	}

	/**
	 * Runs on the worker thread. Stores the packed date in GlobalParas, then calls AddCard with
	 * the logged-in user's ID. Every failure fills UploadMsg, with a fallback text when an
	 * exception carries no message.
	 */
	private boolean UploadData() {
		app.GlobalParas.InvoiceBuyTime = datePicker.getYear() * 10000
				+ (datePicker.getMonth() + 1) * 100 + datePicker.getDayOfMonth();

		try {
			WebServiceEx ws = new WebServiceEx(app);
			boolean res = ws.AddCard(app.GlobalParas.LoginUser.ID,
					app.GlobalParas.ProductID,
					app.GlobalParas.InvoiceImageBase64,
					app.GlobalParas.ProductImageBase64,
					app.GlobalParas.InvoiceBuyTime);
			if (!res)
				UploadMsg = "添加质保卡失败！";

			return res;
		} catch (Exception e) {
			UploadMsg = e.getMessage();
			if (UploadMsg == null || UploadMsg.equals("")) {
				UploadMsg = "未知错误!";
			}
			e.printStackTrace();
		}

		return false;
	}

	public class MyThread implements Runnable {

		public void run() {
			// 启动上传过程
			Message msg = Message.obtain();
			msg.obj = null;
			// Any failure posts what 1, which makes the handler show UploadMsg.
			msg.what = UploadData() ? IS_FINISH : 1;
			handler.sendMessage(msg);
		}
	}
}
