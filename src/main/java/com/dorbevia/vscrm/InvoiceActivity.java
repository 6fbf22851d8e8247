/*
 * Shows the invoice image of one product. onCreate reads ProductID and InvoiceImageURL from the
 * launching extras. When the URL is not empty, ImageDownloader loads it into imageView; otherwise
 * a message is shown. A second path fetches the image as Base64 through WebServiceEx on a worker
 * thread. There, MyThread posts IS_FINISH (0) or 1 to handler, which runs on the main thread,
 * closes the progress dialog and then either decodes the Base64 into imageView or shows
 * DownloadMsg.
 */
package com.dorbevia.vscrm;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import net.BitmapBase64;
import net.ImageDownloader;
import net.WebService;
import net.WebServiceEx;

public class InvoiceActivity extends BaseActivity {

	Button btn_back, btn_next;
	String ProductID, InvoiceImageURL;
	String InvoiceImageBase64;
	ImageView imageView;
	private final ImageDownloader imageDownloader = new ImageDownloader();

	/**
	 * The message code for a finished download; the handler treats any other what value as a
	 * failure.
	 */
	private static int IS_FINISH = 0;
	private String DownloadMsg;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_invoice);
		super.onCreate(savedInstanceState);

		WebService service = new WebService();
		service.StrictMode();
		
		// 返回
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(btn_back_onclick);

		imageView = (ImageView) findViewById(R.id.imageView);

		Bundle bundle = this.getIntent().getExtras();
		ProductID = bundle.getString("ProductID");
		InvoiceImageURL = bundle.getString("InvoiceImageURL");

		if (!IsEmptyString(InvoiceImageURL)) {
			imageDownloader.download(
					InvoiceImageURL,
					imageView);
		} else {
			ShowMsg("没有上传发票图片!");
		}

	}

	private OnClickListener btn_back_onclick = new OnClickListener() {

		public void onClick(View v) {
			finish();
		}
	};

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			// 取消对话框
			dialog.dismiss();

			// Even on success, a null or empty Base64 string counts as having no image.
			if (msg.what == IS_FINISH) {
				if (InvoiceImageBase64!=null && !InvoiceImageBase64.equals("")) {
					Bitmap image = BitmapBase64
							.base64ToBitmap(InvoiceImageBase64);
					imageView.setImageBitmap(image);
				} else {
					ShowMsg("无发票图像!");
				}
			} else {
				ShowMsg(DownloadMsg);
			}
		}
	};

	private void DoDownloadData() {
		dialog = new ProgressDialog(this);
		dialog.setTitle("提示信息");
		dialog.setMessage("正在下载发票图像，请稍后...");
		dialog.setCancelable(false);
		// The thread starts before show(). When this runs on the main thread, the handler's
		// message is processed only after this method returns, so the dialog is shown before it is
		// dismissed.
		new Thread(new MyThread()).start();
		dialog.show();
	}

	public class MyThread implements Runnable {
		public void run() {
			// 启动下载过程
			Message msg = Message.obtain();
			msg.obj = null;
			msg.what = QueryProductInvoiceImage(ProductID) ? IS_FINISH : 1;
			handler.sendMessage(msg);
		}
	}

	private boolean QueryProductInvoiceImage(String productID) {
		try {
			WebServiceEx ws = new WebServiceEx(app);
			InvoiceImageBase64 = ws.GetInvoiceImageBase64(productID);

			return false;
		} catch (Exception e) {
			// Keeps the exception message for the handler to display; it can be null.
			DownloadMsg = e.getMessage();
			e.printStackTrace();
		}

		return false;
	}
}
