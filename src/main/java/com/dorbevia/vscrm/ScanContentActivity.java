/*
 * Shows the scanned text it receives under the "content" extra, and offers an Open button only
 * when IsHttp accepts that text. Open(View) has the public one-View signature that layout onClick
 * attributes call, and it hands the displayed text to GotoUrl.
 */
package com.dorbevia.vscrm;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

public class ScanContentActivity extends BaseActivity
{

	Button btnOpen,btn_back;
	TextView tvContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_scan_content);
		super.onCreate(savedInstanceState);
		
        btn_back= (Button)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
         
        tvContent=(TextView)findViewById(R.id.tvContent);
        // Throws if the intent has no extras. A missing "content" key gives null.
        String content=this.getIntent().getExtras().getString("content");
        tvContent.setText(content);
        
        btnOpen=(Button)findViewById(R.id.btnOpen);
        if(!IsHttp(content))
        	btnOpen.setVisibility(View.GONE);
	}
	
	public void Open(View v)
	{
		GotoUrl(tvContent.getText().toString());
	}
	
  
}
