/*
 * Looks up a product by the "barcode" extra on a worker thread and shows its details. QueryProduct
 * shows a blocking dialog and starts MyThread, which runs DoQueryProduct to fill model or message
 * and then always posts to handler; the handler dismisses the dialog and calls UpdateView. The
 * next button goes through Next, which requires a login and otherwise opens a login prompt under
 * request code 2 whose success retries Next. GotoNextActivity relies on app.GlobalParas.ProductID,
 * set by UpdateView, to check whether the user already owns the product before opening invoice
 * photo capture.
 */
package com.dorbevia.vscrm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import model.Product;

import net.WebService;
import net.WebServiceEx;

public class ProductActivity extends BaseActivity{
	TextView Manufacturer;
	TextView SerialNumber;
	TextView ProductCategoryName;
	TextView ProductModel;
	TextView ServiceTel;
	TextView InvoiceBuyTime;
	TextView ServiceLeftTime;
	TextView DiscountLeftTime;
	TextView Remark;
	Button btn_back;
	Button btn_next;
	/**
	 * Emptied before each query and set to the exception's message when it fails; UpdateView shows
	 * it when no product came back.
	 */
	String message;
	/**
	 * The product from the last query, written on the worker thread and read by UpdateView on the
	 * main thread; it stays null when the lookup fails or finds nothing.
	 */
	Product model;
	private ProgressDialog dialog;
	private TableRow trServiceLeftTime;
	private TableRow trDiscountLeftTime;

	
	private OnClickListener btn_back_onclick = new OnClickListener(){
		public void onClick(View v)
		{
			finish();
		}
	};
	
	private OnClickListener btn_ivServiceTel_onclick = new OnClickListener()
	{
		public void onClick(View v)
		{
			// Dials whatever number UpdateView put into the ServiceTel field.
			String number = ServiceTel.getText().toString();
			Call(number);
		}
	};

	private BaseClickListener btn_next_onclick = new BaseClickListener(this)
	{
		public void onClick(View v)
		{
			Next();
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_product);
		super.onCreate(savedInstanceState);
		WebService service = new WebService();
		service.StrictMode();

        Manufacturer = (TextView)findViewById(R.id.Manufacturer);
        SerialNumber = (TextView)findViewById(R.id.SerialNumber);
        ProductCategoryName = (TextView)findViewById(R.id.ProductCategoryName);
        ProductModel = (TextView)findViewById(R.id.ProductModel);
        ServiceTel = (TextView)findViewById(R.id.ServiceTel);
        InvoiceBuyTime = (TextView)findViewById(R.id.InvoiceBuyTime);
        ServiceLeftTime = (TextView)findViewById(R.id.ServiceLeftTime);
        DiscountLeftTime = (TextView)findViewById(R.id.DiscountLeftTime);
        Remark = (TextView)findViewById(R.id.Remark);

        // The fields start empty so nothing shows until the query's result arrives.
        Manufacturer.setText("");
        SerialNumber.setText("");
        ProductCategoryName.setText("");
        ProductModel.setText("");
        ServiceTel.setText("");
        InvoiceBuyTime.setText("");
        ServiceLeftTime.setText("");
        DiscountLeftTime.setText("");
        Remark.setText("");

        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(btn_back_onclick);

        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(btn_next_onclick);

        trServiceLeftTime = (TableRow) findViewById(R.id.trServiceLeftTime);
        trDiscountLeftTime = (TableRow) findViewById(R.id.trDiscountLeftTime);

        ImageView ivServiceTel = (ImageView)findViewById(R.id.ivServiceTel);
        ivServiceTel.setOnClickListener(btn_ivServiceTel_onclick);

        // The screen needs a "barcode" extra, and the query starts at once.
        String barcode = getIntent().getExtras().getString("barcode");
        QueryProduct(barcode);
	}

	/**
	 * Asks the service whether the logged-in user already has app.GlobalParas.ProductID; on an
	 * exception it shows the text and returns false, so GotoNextActivity goes on to the capture
	 * screen.
	 */
	private boolean IsUserProductExist(){
        WebServiceEx ws = null;
        try {
            ws = new WebServiceEx(app);
			return ws.IsUserProductExist(app.GlobalParas.LoginUser.ID, app.GlobalParas.ProductID);
		} catch (Exception e) {
			ShowMsg(e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {// 此requestCode同startActivityForResult()指定的requestCode相同
			case 1: {
                break;
			}
			case 2: {
				// A successful login or an account switch (code 1) runs Next again, which checks
				// the login once more.
				if (resultCode == Activity.RESULT_OK || resultCode==1) {//1表示用户切换帐号，0表示用户放弃
					Next();
				}

                break;
			}
		}
	}

	/**
	 * Shared by the next button and the login result: it proceeds only with a logged-in user,
	 * otherwise opens the prompt under request code 2.
	 */
	protected void Next(){
		if(app.GlobalParas.IsLogined())
			GotoNextActivity();
		else{
			Intent intent = new Intent(ProductActivity.this, LoginPromptActivity.class);
			startActivityForResult(intent,2);//登录结束时，点击负按钮结果码是0
		}
	}
	
	protected void GotoNextActivity(){
		// An already registered product only gets a notice; otherwise the capture screen opens to
		// photograph the invoice.
		if(IsUserProductExist()){
			ShowMsg("当前产品已经在【我的质保卡】列表中。");
		}
		else {
			Intent intent = new Intent(ProductActivity.this, CapturePictureActivity.class);
			intent.putExtra("TakeInvoicePhoto", true);
			startActivity(intent);
		}
	}

	private void QueryProduct(String barcode) {
		dialog = new ProgressDialog(ProductActivity.this);
		dialog.setTitle("提示信息");
		dialog.setMessage("正在查询产品信息，请稍后...");
		dialog.setCancelable(false);
		new Thread(new MyThread(barcode)).start();
		dialog.show();
	}
	
	/**
	 * Runs on the worker thread; message is cleared first so an earlier error does not show after
	 * a later query.
	 */
	private void DoQueryProduct(String barcode){
		try {
			message = "";
            WebServiceEx ws = new WebServiceEx(app);
			model = ws.QueryProduct(barcode);
		} catch (Exception e) {
			message = e.getMessage();
			e.printStackTrace();
		}
	}

	public class MyThread implements Runnable {
		String barcode;

		public MyThread(String barcode) {
			this.barcode = barcode;
		}

		public void run() {
			Message msg = Message.obtain();
			msg.obj = null;
			// The code is always 0: the handler ignores it, and UpdateView decides by model and
			// message.
			msg.what = 0;
			DoQueryProduct(barcode);
			handler.sendMessage(msg);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dialog.dismiss();
			UpdateView();
		}
	};

	@Override
	protected void onDestroy() {
		// A call still running must not leave its dialog behind on a screen that is gone.
		if (dialog != null)
			dialog.dismiss();
		super.onDestroy();
	}

	public void UpdateView(){
	    if(model!=null){
	        ProductCategoryName.setTextColor(Color.BLACK);
            btn_next.setVisibility(View.VISIBLE);

            // Recorded for IsUserProductExist, which the next button relies on.
            app.GlobalParas.ProductID = model.ProductID;

            if(model.IsServiceTimeout()){
                ServiceLeftTime.setTextColor(Color.RED);
            }

            if(model.IsDiscountTimeout()){
                DiscountLeftTime.setTextColor(Color.RED);
            }

            if(!model.IsEnableDiscountInDays()){
				trDiscountLeftTime.setVisibility(View.GONE);
			}
            if(!model.IsEnableServiceTimeInDays()){
				trServiceLeftTime.setVisibility(View.GONE);
			}

            Manufacturer.setText(model.Manufacturer);
            SerialNumber.setText(model.getSerialNumber());
            ProductCategoryName.setText(model.ProductCategoryName);
            ProductModel.setText(model.ProductModel);
            ServiceTel.setText(model.ServiceTel);
            InvoiceBuyTime.setText(model.InvoiceBuyTime);
            ServiceLeftTime.setText(model.getServiceLeftTime());
            DiscountLeftTime.setText(model.getDiscountLeftTime());
            Remark.setText(model.Remark);
		}
	    else{
			// With no product found, the category field carries the error text, or the query's own
			// error when it failed. The next button is both hidden and disabled.
			ProductCategoryName.setText(IsEmptyString(message) ? "找不到相关产品信息!" : message);
			ProductCategoryName.setTextColor(Color.RED);
			btn_next.setVisibility(View.GONE);
			btn_next.setEnabled(false);
		}
	}
}
