/*
 * Shows one product from the user's warranty cards as a menu of rows, each opening a link, dialing
 * a number, showing the invoice or sharing the product. onCreate reads every product value from
 * the launching intent's extras into fields, and the click listeners read those fields later. Each
 * row layout and its text label get the same listener, so tapping either one does the same thing.
 * The back button just closes the screen. The next button asks for confirmation, deletes the card
 * through WebServiceEx and reports the deleted ID to the caller as the activity result.
 */
package com.dorbevia.vscrm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.WebService;
import net.WebServiceEx;

public class ProductMenuActivity extends BaseActivity 
{
	Button btn_back,btn_next;
	/**
	 * Row containers. rlShare is the only one with no matching TextView, so it is never grayed
	 * out.
	 */
	RelativeLayout rlServiceTel,rlMaintainHistory,rlMaintainPrice,rlCheckInvoice,rlProductIntro,rlHandbook,rlSeller,rlSellShop,rlManuNotification,rlManuWebsite,rlShare;
	TextView tvServiceTel,tvMaintainHistory,tvMaintainPrice,tvCheckInvoice,tvProductIntro,tvHandbook,tvSeller,tvSellShop,tvManuNotification,tvManuWebsite;
	
	/**
	 * Filled only in onCreate from intent extras. A missing key leaves its field null.
	 */
	String ProductID,Manufacturer,ManufacturerWebsite,SerialNumber,ProductCategoryName,ProductModel,SellerID,ManufacturerNoticeURL
		  ,MaintainPriceURL,ProductIntroURL,HandbookURL,ServiceTel,RegisterTime,Remark,InvoiceImageURL;
	
	
	private OnClickListener btn_back_onclick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			finish();
		}
	};
	
	private OnClickListener btn_next_onclick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The web call runs only after the user taps the positive button. The negative button
			// passes a null listener, so it just closes the dialog.
			new AlertDialog.Builder(v.getContext()).setTitle("确认")
			.setMessage("是否将本物品从我的质保卡中移除？")
			.setPositiveButton("是", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					boolean bResult=DeleteUserProduct();
							
					// False covers both a DelCard refusal and a caught exception. After an
					// exception, ShowMsg has already shown the exception text, and the toast
					// follows it.
					if(bResult)
					{
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// The caller gets RESULT_OK with DeleteProductID, so it can tell which
						// product was removed without reloading anything.
						bundle.putString("DeleteProductID", ProductID);
						intent.putExtras(bundle);
						setResult(RESULT_OK,intent);
						finish();
					}
					else
					{	
						Toast.makeText(ProductMenuActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
					}
				}
				
			   protected boolean DeleteUserProduct()
				{
					boolean result=false;
					try
					{
						WebServiceEx ws=new WebServiceEx(app);
						// This runs on the main thread inside the dialog callback, so the UI is
						// blocked until the service answers.
						result=ws.DelCard(app.GlobalParas.LoginUser.ID,ProductID);
					}
					catch(Exception ex)
					{
						ShowMsg(ex.getMessage());
						ex.printStackTrace();
					}
					return result;
				}
			   
			}).setNegativeButton("否", null).show();
		}
	};
	
    private OnClickListener ServiceTel_onclick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Call(ServiceTel);
		}
	};
	
	private OnClickListener MaintainHistory_onclick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
	
		}
	};

   private OnClickListener MaintainPrice_onclick = new OnClickListener()
    {
	    @Override
	    public void onClick(View v)
	    {
		   GotoUrl(MaintainPriceURL);
	     }
    };

	private OnClickListener CheckInvoice_onclick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The invoice screen gets both the product ID and the image URL, which may be null if
			// the launching intent did not carry it.
			Intent intent=new Intent(ProductMenuActivity.this,InvoiceActivity.class);
			intent.putExtra("ProductID", ProductID);
			intent.putExtra("InvoiceImageURL", InvoiceImageURL);
			startActivity(intent);
		}
	};
	
	private OnClickListener ProductIntro_onclick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			GotoUrl(ProductIntroURL);
		}
	};
	
	private OnClickListener Handbook_onclick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			GotoUrl(HandbookURL);
		}
	};
	
	private OnClickListener Seller_onclick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			
		}
	};
	
	private OnClickListener SellShop_onclick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			
		}
	};
	
	private OnClickListener ManuNotification_onclick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			GotoUrl(ManufacturerNoticeURL);
		}
	};
	
	private OnClickListener ManuWebsite_onclick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			GotoUrl(ManufacturerWebsite);
		}
	};
	
	private OnClickListener Share_onclick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
	    	Intent it = new Intent(Intent.ACTION_SEND);
	    	it.putExtra(Intent.EXTRA_EMAIL, "[url=mailto:][/url]");   
	    	// The three values are joined with no separators, so "A", "B" and "C" become "ABC". A
	    	// null value is appended as the text "null".
	    	String msg=Manufacturer+ProductCategoryName + ProductModel;
	    	it.putExtra(Intent.EXTRA_TEXT, "嗨，"+msg+"很好用，向你推荐！");
	    	it.setType("text/plain");   
	    	//调用系统的邮件系统   
	    	startActivity(Intent.createChooser(it, "Choose Email Client")); 
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout is set before super.onCreate, so views already exist while the base class's
		// onCreate runs.
		setContentView(R.layout.activity_product_menu);
		super.onCreate(savedInstanceState);
		
		 WebService ws=new WebService();
		 ws.StrictMode();
		 
		 // Buttons are looked up directly. Rows and labels go through BindCtrl, whose return value
		 // is stored back into the same field.
		 btn_back= (Button)findViewById(R.id.btn_back);
		 btn_back.setOnClickListener(btn_back_onclick);
		 
		 btn_next= (Button)findViewById(R.id.btn_next);
		 btn_next.setOnClickListener(btn_next_onclick);
		 
		 rlServiceTel=BindCtrl(rlServiceTel, R.id.rlServiceTel,ServiceTel_onclick);
		 rlMaintainHistory=BindCtrl(rlMaintainHistory, R.id.rlMaintainHistory,MaintainHistory_onclick);
		 rlMaintainPrice=BindCtrl(rlMaintainPrice, R.id.rlMaintainPrice,MaintainPrice_onclick);
		 rlCheckInvoice=BindCtrl(rlCheckInvoice, R.id.rlCheckInvoice,CheckInvoice_onclick);
		 rlProductIntro=BindCtrl(rlProductIntro, R.id.rlProductIntro,ProductIntro_onclick);
		 rlHandbook=BindCtrl(rlHandbook, R.id.rlHandbook,Handbook_onclick);
		 rlSeller=BindCtrl(rlSeller, R.id.rlSeller,Seller_onclick);
		 rlSellShop=BindCtrl(rlSellShop, R.id.rlSellShop,SellShop_onclick);
		 rlManuNotification=BindCtrl(rlManuNotification, R.id.rlManuNotification,ManuNotification_onclick);
		 rlManuWebsite=BindCtrl(rlManuWebsite, R.id.rlManuWebsite,ManuWebsite_onclick);
		 rlShare=BindCtrl(rlShare, R.id.rlShare,Share_onclick); 
		 
		 tvServiceTel=BindCtrl(tvServiceTel, R.id.tvServiceTel,ServiceTel_onclick);
		 tvMaintainHistory=BindCtrl(tvMaintainHistory, R.id.tvMaintainHistory,MaintainHistory_onclick);
		 tvMaintainPrice=BindCtrl(tvMaintainPrice, R.id.tvMaintainPrice,MaintainPrice_onclick);
		 tvCheckInvoice=BindCtrl(tvCheckInvoice, R.id.tvCheckInvoice,CheckInvoice_onclick);
		 tvProductIntro=BindCtrl(tvProductIntro, R.id.tvProductIntro,ProductIntro_onclick);
		 tvHandbook=BindCtrl(tvHandbook, R.id.tvHandbook,Handbook_onclick);
		 tvSeller=BindCtrl(tvSeller, R.id.tvSeller,Seller_onclick);
		 tvSellShop=BindCtrl(tvSellShop, R.id.tvSellShop,SellShop_onclick);
		 tvManuNotification=BindCtrl(tvManuNotification, R.id.tvManuNotification,ManuNotification_onclick);
		 tvManuWebsite=BindCtrl(tvManuWebsite, R.id.tvManuWebsite,ManuWebsite_onclick);

		 // getExtras() returns null when the intent has no extras at all, and the next line would
		 // then throw. This screen must therefore always be started with a product bundle.
		 Bundle bundle =this.getIntent().getExtras();
		 ProductID=bundle.getString("ProductID");
		 Manufacturer=bundle.getString("Manufacturer");
		 ManufacturerWebsite=bundle.getString("ManufacturerWebsite");
		 
		 SerialNumber=bundle.getString("SerialNumber");
		 ProductCategoryName=bundle.getString("ProductCategoryName");
		 ProductModel=bundle.getString("ProductModel");
		 SellerID=bundle.getString("SellerID");
		 ManufacturerNoticeURL=bundle.getString("ManufacturerNoticeURL");
		 
		 MaintainPriceURL=bundle.getString("MaintainPriceURL");
		 ProductIntroURL=bundle.getString("ProductIntroURL");
		 HandbookURL=bundle.getString("HandbookURL");
		 ServiceTel=bundle.getString("ServiceTel");
		 RegisterTime=bundle.getString("RegisterTime");
		 Remark=bundle.getString("Remark");
		 
		 InvoiceImageURL=bundle.getString("InvoiceImageURL");
		 
		 // Runs after the fields are loaded, because graying depends on their values. Passing ""
		 // grays out MaintainHistory and SellShop unconditionally. tvCheckInvoice is not passed,
		 // so it keeps its layout color.
		 EnableTextView(tvServiceTel,ServiceTel);
		 EnableTextView(tvMaintainHistory,"");
		 EnableTextView(tvMaintainPrice,MaintainPriceURL);
		 EnableTextView(tvProductIntro,ProductIntroURL);
		 EnableTextView(tvHandbook,HandbookURL);
		 EnableTextView(tvSeller,SellerID);
		 EnableTextView(tvSellShop,"");
		 EnableTextView(tvManuNotification,ManufacturerNoticeURL);
		 EnableTextView(tvManuWebsite,ManufacturerWebsite);
	}
	
	// Grays out the text of entries that have no value
	protected void EnableTextView(TextView tv,String Value)
	{
		// There is no else branch. A label with a value keeps its layout color, and a grayed label
		// stays clickable.
		if(this.IsEmptyString(Value))
		{
			tv.setTextColor(Color.rgb(187,187,187));
		}
	}

}
