/*
 * Shows the logged-in user's registered products as a list loaded from a web service on a worker
 * thread. onCreate binds a SimpleAdapter to adapterData, then either loads at once or opens a
 * login prompt under request code 2, whose result decides whether to load, prompt again or close.
 * LoadData shows a blocking progress dialog and starts MyThread, which runs DoLoadData and posts 0
 * or 1 to handler. The handler then either copies loadedData into adapterData on the main thread
 * or shows the error text with a retry button. Tapping a row opens a product menu under request
 * code 1, and a returned DeleteProductID removes that row locally.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ImageDownloader;
import net.JsonParser;
import net.WebService;
import net.WebServiceEx;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCardActivity extends BaseActivity {
	ListView lvProducts;
	Button btn_back;
	Button btn_next;
	Button btnRetry;
	TextView txMessage;
	/**
	 * Recreated by each LoadData call; the handler dismisses whichever dialog was made last, and
	 * onDestroy dismisses it too.
	 */
	private ProgressDialog dialog;
	/**
	 * Written by the worker thread only when DoLoadData fails, then read by the handler to fill
	 * the error panel; a failure whose text is empty leaves the panel hidden.
	 */
	private String message;
	/**
	 * The list the SimpleAdapter is bound to in InitListView; it is cleared, refilled and trimmed
	 * in place rather than replaced, so the adapter keeps seeing it, and it is changed only on the
	 * main thread.
	 */
	List<Map<String, Object>> adapterData = new ArrayList<Map<String, Object>>();
	// What the worker thread loaded; the handler puts it into adapterData on the main thread.
	private List<Map<String, Object>> loadedData;
	SimpleAdapter simpleAdapter;
	/**
	 * One downloader serves every row, so getView hands each row's image URL and ImageView to it.
	 */
	private final ImageDownloader imageDownloader = new ImageDownloader();
		
	private OnClickListener btn_back_onclick = new OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	private OnClickListener btn_next_onclick = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(MyCardActivity.this, BarcodeScanActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
		}
	};

	private OnClickListener btnRetry_onclick = new OnClickListener() {
		public void onClick(View v) {
			LoadData();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mycard);
		super.onCreate(savedInstanceState);

		lvProducts = (ListView) findViewById(R.id.lvProducts);
		lvProducts.setOnItemClickListener(onProductItemClick);
		// The adapter must exist before any load finishes, since the handler's updateListView
		// calls notifyDataSetChanged on it.
		InitListView();
		
		WebService service1 = new WebService();
		service1.StrictMode();
		// Without a login the user ID the query needs is not there, so a login prompt opens under
		// request code 2 and onActivityResult decides whether to load.
		if (!app.GlobalParas.IsLogined()) {
			Intent intent = new Intent(MyCardActivity.this, LoginPromptActivity.class);
			startActivityForResult(intent,2);//登录结束时，点击负按钮结果码是0
		} else {
			// The handler's message is handled only after onCreate returns, so txMessage and
			// btnRetry, found below, are assigned before it touches them.
			LoadData();
		}

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(btn_back_onclick);

		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(btn_next_onclick);

		txMessage = (TextView) findViewById(R.id.tvMessage);
		btnRetry = (Button) findViewById(R.id.btnRetry);
		btnRetry.setOnClickListener(btnRetry_onclick);
	}

	private void LoadData() {
		dialog = new ProgressDialog(MyCardActivity.this);
		dialog.setTitle("提示信息");
		dialog.setMessage("正在加载数据，请稍后...");
		dialog.setCancelable(false);
		// The thread starts before show(), yet the dismiss still comes after it: the handler runs
		// on this same main thread only once this method has returned.
		new Thread(new MyThread()).start();
		dialog.show();
	}

	/**
	 * Runs on MyThread's worker thread and touches no views; it reports success by its return
	 * value and leaves its result in loadedData or message for the handler.
	 */
	private boolean DoLoadData() {//Thread Invoke.
		// Rows go into a local list and reach loadedData only once every item has parsed, so a
		// failure midway publishes no half-built list.
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		try {
	        WebServiceEx ws = new WebServiceEx(app);
            String wsresult = ws.GetMyProducts(app.GlobalParas.LoginUser.ID);
			// An empty reply is not an error: rows stays empty, true is returned, and
			// updateListView then shows the no-cards notice.
			if (wsresult.length() > 0) {
                // The reply is a JSON object whose "d" field holds the array as a string, hence
                // the second parse below.
                String dValue = new JSONObject(wsresult).getString("d");

				JSONArray jsonArray = new JSONArray(dValue);

				JsonParser parser = new JsonParser();

				for (int i = 0; i < jsonArray.length(); i++) {// 下面一行要记住强制类
					JSONObject djson = (JSONObject) jsonArray.opt(i);

                    String ProductID = parser.ParseString(djson, "ProductID");
                    String Manufacturer = parser.ParseString(djson, "Manufacturer");
                    String ManufacturerWebsite = parser.ParseString(djson, "ManufacturerWebsite");
                    String SerialNumber = parser.ParseString(djson, "SerialNumber");
					// Keeps at most 13 characters: a 20-character serial becomes its first 13, an
					// 8-character one is kept whole; the shortened value is also what the product
					// menu receives.
					int maxDisp = SerialNumber.length();
					if (maxDisp > 13) {
						maxDisp = 13;
					}
					SerialNumber = SerialNumber.substring(0, maxDisp);
                    String ProductCategoryName = parser.ParseString(djson, "ProductCategoryName");
                    String ProductModel = parser.ParseString(djson, "ProductModel");
                    String SellerID = parser.ParseString(djson, "SellerID");
                    String ManufacturerNoticeURL = parser.ParseString(djson, "ManufacturerNoticeURL");
                    String MaintainPriceURL = parser.ParseString(djson, "MaintainPriceURL");
                    String ProductIntroURL = parser.ParseString(djson, "ProductIntroURL");
                    String HandbookURL = parser.ParseString(djson, "HandbookURL");
                    String ServiceTel = parser.ParseString(djson, "ServiceTel");
                    String RegisterTime = parser.ParseString(djson, "RegisterTime");
                    String InvoiceBuyTime = parser.ParseString(djson, "InvoiceBuyTime");
                    String ServiceTimeInDays = parser.ParseString(djson, "ServiceTimeInDays");
                    String ServiceLeftTime = parser.ParseString(djson, "ServiceLeftTime");
					// A remaining time that starts with a minus sign, such as "-5", is replaced by
					// the expired label, which getView then matches to paint the text red.
					if(ServiceLeftTime !=null && ServiceLeftTime.indexOf("-")==0){
						ServiceLeftTime = "保修期过期";
					}

                    String DiscountInDays = parser.ParseString(djson, "DiscountInDays");
                    String DiscountLeftTime = parser.ParseString(djson, "DiscountLeftTime");
					if(DiscountLeftTime !=null && DiscountLeftTime.indexOf("-")==0){
						DiscountLeftTime = "优惠期过期";
					}
                    String InvoiceImageURL = parser.ParseString(djson, "InvoiceImageURL");
                    String ProductModelImageURL = parser.ParseString(djson, "ProductModelImageURL");
                    String Remark = parser.ParseString(djson, "Remark");

					Map<String, Object> map = new HashMap<String, Object>();
					// 1-based display number: the first item, i = 0, gets "1.  ".
					map.put("No", (i + 1) + ".  ");
					map.put("ProductID", ProductID);
					map.put("Manufacturer", Manufacturer);
					map.put("ManufacturerWebsite", ManufacturerWebsite);
					map.put("SerialNumber", SerialNumber);
					map.put("ProductCategoryName", ProductCategoryName);
					map.put("ProductModel", ProductModel);
					map.put("SellerID", SellerID);
					map.put("ManufacturerNoticeURL", ManufacturerNoticeURL);
					map.put("MaintainPriceURL", MaintainPriceURL);
					map.put("ProductIntroURL", ProductIntroURL);
					map.put("HandbookURL", HandbookURL);
					map.put("ServiceTel", ServiceTel);
					map.put("RegisterTime", RegisterTime);
					map.put("InvoiceBuyTime", InvoiceBuyTime);
					map.put("ServiceTimeInDays", ServiceTimeInDays);
					map.put("ServiceLeftTime", ServiceLeftTime);
					map.put("DiscountInDays", DiscountInDays);
					map.put("DiscountLeftTime", DiscountLeftTime);
					map.put("InvoiceImageURL", InvoiceImageURL);
					map.put("ProductModelImageURL", ProductModelImageURL);
					map.put("Remark", Remark);
					rows.add(rows.size(), map);
				}
			}

			loadedData = rows;
			return true;
		} catch (Exception e) {
			// Some exceptions carry no message; falling back to toString() keeps the text
			// non-empty, so the handler still shows the error panel.
			message = e.getMessage() != null ? e.getMessage() : e.toString();
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {// 此requestCode同startActivityForResult()指定的requestCode相同
		// Request code 1 is the product menu opened by onProductItemClick; an OK result carrying
		// DeleteProductID removes that row here without reloading from the server.
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {//produtMenu activity delete a product
					String ProductID = (String) data.getExtras().get("DeleteProductID");
					int i;
					for (i = 0; i < adapterData.size(); i++) {
						if (adapterData.get(i).get("ProductID").equals(ProductID)) {
							break;
						}
					}

					// When no row has the returned ProductID the loop ends with i equal to the
					// size, and then nothing is removed.
					if (i < adapterData.size()) {
						adapterData.remove(i);
						updateListView();
					}
				}
			}

			break;
		// Request code 2 is the login prompt: OK with a Result extra of "true" loads, code 1
		// (account switched) loads, a cancel closes this screen, and any other code opens the
		// prompt again.
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					String result = (String) data.getExtras().get("Result");
					if(result.equals("true"))
						LoadData();
				}
			}else if (resultCode == 1) {//用户切换账号
				LoadData();
			}
			else if(resultCode == Activity.RESULT_CANCELED) {//用户取消账号
				finish();
			}
			else{
				Intent intent = new Intent(MyCardActivity.this, LoginPromptActivity.class);
				startActivityForResult(intent,2);//登录结束时，点击负按钮结果码是0
			}

			break;
		}
	}

	private void updateListView() {
		// A previous failure may have hidden the list and shown the error panel, so both are reset
		// before the adapter is told to re-read adapterData.
		lvProducts.setVisibility(View.VISIBLE);

		txMessage.setVisibility(View.GONE);
		btnRetry.setVisibility(View.GONE);

		simpleAdapter.notifyDataSetChanged();
		lvProducts.invalidate();
		if (adapterData.size() <= 0) {
			ShowMsg("本帐号还没有添加质保卡!");
		}
	}

	private void InitListView() {
		// Keys and view ids pair by position: "No" fills tvNo, "Manufacturer" fills
		// etManufacturer, and so on through "InvoiceBuyTime" into etInvoiceBuyTime; other keys
		// stay in the row map for getView and the product menu.
		simpleAdapter = new SimpleAdapter(this, adapterData, R.layout.product_item, new String[] { "No", "Manufacturer", "ProductCategoryName",
                "ProductModel", "SerialNumber", "ServiceTel", "ServiceLeftTime", "DiscountLeftTime", "InvoiceBuyTime" }, new int[] {
                R.id.tvNo,
                R.id.etManufacturer,
                R.id.etProductCategoryName,
                R.id.etProductModel,
                R.id.etSerialNumber,
                R.id.etServiceTel,
                R.id.etServiceLeftTime,
                R.id.etDiscountLeftTime,
                R.id.etInvoiceBuyTime
		}) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// A recycled row may still carry the highlight of the row that was tapped.
				view.setBackgroundColor(Color.WHITE);

				// Both branches set a colour because rows are recycled; the text compared is the
				// label DoLoadData puts in place of a negative time.
				TextView textView = (TextView) view.findViewById(R.id.etServiceLeftTime);
				if (textView.getText().toString().equals("保修期过期")) {
					textView.setTextColor(Color.RED);
				} else {
					textView.setTextColor(Color.rgb(0, 170, 0));
				}

				textView = (TextView) view.findViewById(R.id.etDiscountLeftTime);
				if (textView.getText().toString().equals("优惠期过期")) {
					textView.setTextColor(Color.RED);
				} else {
					textView.setTextColor(Color.rgb(0, 170, 0));
				}

				TableRow trServiceLeftTime = (TableRow) view.findViewById(R.id.trServiceLeftTime);
				TableRow trDiscountLeftTime = (TableRow) view.findViewById(R.id.trDiscountLeftTime);
				Map<String, Object> map = adapterData.get(position);
				String strServiceTimeInDays = (String) map.get("ServiceTimeInDays");
				String strDiscountInDays = (String) map.get("DiscountInDays");
				// A days value of "0" hides that row of the card and any other value shows it,
				// again set both ways for recycled views.
				if (strServiceTimeInDays.equals("0")) {
					trServiceLeftTime.setVisibility(View.GONE);
				} else {
					trServiceLeftTime.setVisibility(View.VISIBLE);
				}
				if (strDiscountInDays.equals("0")) {
					trDiscountLeftTime.setVisibility(View.GONE);
				} else {
					trDiscountLeftTime.setVisibility(View.VISIBLE);
				}

				ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
				String ProductModelImageURL = map.get("ProductModelImageURL").toString();
				// Every bind starts a download of the row's model image into its ImageView.
				imageDownloader.download(ProductModelImageURL, imageView);//下载图片

				return view;
			}
		};

		lvProducts.setAdapter(simpleAdapter);
	}

	private OnItemClickListener onProductItemClick = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The list's tag holds the row view highlighted last, so only one row stays
			// highlighted: the old one goes back to white before the new one turns green.
			if (parent.getTag() != null) {
				((View) parent.getTag()).setBackgroundColor(Color.WHITE);
			}
			parent.setTag(view);
			view.setBackgroundColor(Color.rgb(181, 218, 82));

			lvProducts.clearFocus();
			lvProducts.requestFocusFromTouch();

			// Every field of the row is passed as an extra, and request code 1 routes a delete
			// back to onActivityResult.
			Intent intent = new Intent(MyCardActivity.this, ProductMenuActivity.class);
			Map<String, Object> map = adapterData.get(position);
			intent.putExtra("ProductID", (String) map.get("ProductID"));
			intent.putExtra("Manufacturer", (String) map.get("Manufacturer"));
			intent.putExtra("ManufacturerWebsite", (String) map.get("ManufacturerWebsite"));
			intent.putExtra("SerialNumber", (String) map.get("SerialNumber"));
			intent.putExtra("ProductCategoryName", (String) map.get("ProductCategoryName"));
			intent.putExtra("ProductModel", (String) map.get("ProductModel"));
			intent.putExtra("SellerID", (String) map.get("SellerID"));
			intent.putExtra("ManufacturerNoticeURL", (String) map.get("ManufacturerNoticeURL"));
			intent.putExtra("MaintainPriceURL", (String) map.get("MaintainPriceURL"));
			intent.putExtra("ProductIntroURL", (String) map.get("ProductIntroURL"));
			intent.putExtra("HandbookURL", (String) map.get("HandbookURL"));
			intent.putExtra("ServiceTel", (String) map.get("ServiceTel"));
			intent.putExtra("RegisterTime", (String) map.get("RegisterTime"));
			intent.putExtra("InvoiceBuyTime", (String) map.get("InvoiceBuyTime"));
			intent.putExtra("ServiceTimeInDays", (String) map.get("ServiceTimeInDays"));
			intent.putExtra("ServiceLeftTime", (String) map.get("ServiceLeftTime"));
			intent.putExtra("DiscountInDays", (String) map.get("DiscountInDays"));
			intent.putExtra("DiscountLeftTime", (String) map.get("DiscountLeftTime"));
			intent.putExtra("InvoiceImageURL", (String) map.get("InvoiceImageURL"));
			intent.putExtra("ProductModelImageURL", (String) map.get("ProductModelImageURL"));
			intent.putExtra("Remark", (String) map.get("Remark"));
			startActivityForResult(intent,1);//终止Activity的同时删除质保卡时，resultCode=-1，否则为0
		}
	};

	/**
	 * Carries DoLoadData off the main thread and turns its result into a message code: 0 for
	 * success, 1 for failure.
	 */
	public class MyThread implements Runnable {
		public void run() {
			Message msg = Message.obtain();
			msg.obj = null;
			msg.what = (DoLoadData() == true) ? 0 : 1;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may update views and
	 * adapterData.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dialog.dismiss();
			if (msg.what == 0) {
				// A new load replaces the rows of the one before.
				adapterData.clear();
				adapterData.addAll(loadedData);
				updateListView();
			} else {
				// A failure shows its text, and the list is left as it was.
				if (message != null && message.length() > 0) {
					txMessage.setVisibility(View.VISIBLE);
					btnRetry.setVisibility(View.VISIBLE);
					txMessage.setText(message);
					lvProducts.setVisibility(View.GONE);
				}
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
}
