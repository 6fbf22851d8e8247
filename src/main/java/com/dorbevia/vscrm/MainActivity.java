/*
 * Main menu screen, shown after login. It wires the menu buttons, loads the saved user, and shows
 * an ad page that is reloaded once a day, or a bundled image when offline. When a network is
 * present, a worker thread compares the server's app version with the local one. It downloads the
 * APK to external storage if that version is not there yet, then posts the outcome to a
 * main-thread Handler, which asks the user whether to install. A GotoMyCard extra opens
 * MyCardActivity on top right away.
 */
package com.dorbevia.vscrm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.util.Calendar;

import model.Version;

import net.DownloadHelper;
import net.FileUtils;
import net.Network;
import net.WebService;
import net.WebServiceEx;

public class MainActivity extends BaseActivity {
	private ImageButton BtnScan;
	private ImageButton BtnMyCard;
	private ImageButton BtnAddCard;
	private ImageButton BtnMe;
	private ImageButton BtnAbout;
	private ImageButton BtnExit;
	
	private RelativeLayout rlScan;
	private RelativeLayout rlMyCard;
	private RelativeLayout rlAddCard;
	private RelativeLayout rlMe;
	private RelativeLayout rlAbout;
	private RelativeLayout rlExit;

	
	private WebView webView;
	
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_main5);
		
		super.onCreate(savedInstanceState);
		// Binds the ImageButtons; initializeComponent binds their surrounding RelativeLayouts to
		// the same listeners, so tapping either the icon or its row does the same thing.
		initializeComponent2();
		
		app.GlobalParas.LoadUsersFromFile(MainActivity.this);
		
		WebService service=new WebService();
		service.StrictMode();
		Update();

		///处理索取我的名片二维码的情况
		Intent intent=this.getIntent();
		Bundle bundle = intent.getExtras();
		boolean bGotoMyCard=false;
		// Only the key's presence matters; its value is never read.
		if(bundle!=null && bundle.containsKey("GotoMyCard")){
			bGotoMyCard=true;
		}
		if(bGotoMyCard){
			Intent intentNew=new Intent(MainActivity.this,MyCardActivity.class);
			startActivity(intentNew);
		}
		
		
		webView = (WebView)findViewById(R.id.webView1);
		WebSettings webSettings = webView.getSettings();
		//設置可以支援JavaScript
		webSettings.setJavaScriptEnabled(true);
		
		
		//网络检查
		Network net=new Network(this);
		
		if(net.HasNetwork()==true){
			Calendar calendar = Calendar.getInstance();
			// Encodes today as yyyyMMdd, e.g. 9 Feb 2014 gives 2014*10000 + 2*100 + 9 = 20140209,
			// so the query string changes daily and forces a fresh copy of the ad page.
			int date=calendar.get(Calendar.YEAR)*10000 + (calendar.get(Calendar.MONTH)+1)*100 + calendar.get(Calendar.DAY_OF_MONTH);
			webView.loadUrl("http://www.cardsite.example/appad.html"+"?r="+date);
			
			
		}else{
			webView.loadUrl("file:///android_asset/html/Images/ad/2.png");
		}
		

	}
	

	/**
	 * Starts the update check only when a network is present; DoUpdate runs on the new thread, so
	 * its network and file work stays off the UI thread.
	 */
	private void Update(){
		
		Network netChker=new Network(this);
		if(netChker.HasNetwork()){
			
			new Thread(new MyThread()).start();
		}
	}
	/**
	 * Stores the server version in AppVersion as a side effect for CheckLocalUpdate and
	 * SaveUpdateDownloadInfo. It returns true when either part differs from the running app, older
	 * or newer, and false on a null reply or exception.
	 */
	private boolean CheckUpdate(){
		boolean r=false;
		try {
			WebServiceEx ws=new WebServiceEx(app);
			AppVersion=ws.GetAppVersion();
			if(AppVersion!=null){
				if(AppVersion.MainVersion!=app.GlobalParas.MainVersion || AppVersion.SubVersion!=app.GlobalParas.SubVersion){
					r=true;
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		
		return r;
		
	}
	/**
	 * Compares "main,sub" with the text of vscrm_temp/version.txt, e.g. 2 and 3 give "2,3"; if
	 * they match, that APK was already downloaded, so false means no download is needed.
	 */
	private boolean CheckLocalUpdate(){
		boolean r=false;
		if(AppVersion!=null){
			FileUtils fu=new FileUtils();
			
			String ver=AppVersion.MainVersion+","+AppVersion.SubVersion;
			String verLocal=fu.readFileSdcard("vscrm_temp/version.txt");
			if(!ver.equalsIgnoreCase(verLocal)){
				r=true;
			}
		}
		
		return r;
		
	}
	/**
	 * Written only after a successful download, so version.txt marks a complete APK for that
	 * version.
	 */
	private void SaveUpdateDownloadInfo(){
		FileUtils fu=new FileUtils();
		
		String ver=AppVersion.MainVersion+","+AppVersion.SubVersion;
		fu.writeFileSdcard("vscrm_temp/version.txt", ver);
	}
	/**
	 * Returns true when an installable newer APK is present: either already downloaded or just
	 * fetched with downFile returning 0. It returns false when versions match, the check fails, or
	 * the download fails.
	 */
	private boolean DoUpdate(){
		
		
		boolean r=false;
		boolean bNeedUpdate=CheckUpdate();
		if(!bNeedUpdate){
			
		}else{
			boolean bDownNeedUpdate=CheckLocalUpdate();
			if(!bDownNeedUpdate){
				//新版本已下载过
				r=true;
			}else{
				DownloadHelper dh=new DownloadHelper();
				String url="http://www.cardsite.example/zbk/App/vscrm.apk";
				String dic="vscrm_temp/";
				String fileName="vscrm.apk";
				int iRet=dh.downFile(url,dic,fileName);
				if(iRet==0){
					
					SaveUpdateDownloadInfo();
					r=true;
				}else{
				}
			}
		}
		return r;
		
	}

	/**
	 * Shared by CheckUpdate, CheckLocalUpdate and SaveUpdateDownloadInfo, all on the worker
	 * thread, in that order.
	 */
	private Version AppVersion=new Version();
	/**
	 * Worker task: runs DoUpdate and reports its result to the handler as what=1 (offer install)
	 * or what=0 (do nothing).
	 */
	public class MyThread implements Runnable {
		
		  
		public void run() {
			
				
					Message msg = Message.obtain();
					msg.obj = null;
					
					boolean bRet= DoUpdate();
					if(bRet)
					{
						msg.what = 1;
					}else{
						msg.what = 0;
					
					}
					
					handler.sendMessage(msg);
					
				
			
				
			
		
		}
	}
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and can show dialogs. The isFinishing check avoids showing a dialog for an activity that is
	 * closing.
	 */
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
             
            if (msg.what == 1 && !isFinishing()) {
                    new AlertDialog.Builder(MainActivity.this).setTitle("确认")  
                   
                    .setMessage("有新版本是否要升级？")  
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {  
                 @Override  
                 public void onClick(DialogInterface dialog, int which) {                  
                     //点击确定按钮后，会调用到这个方法  
                                 FileUtils fu=new FileUtils();
                                 // Same path DoUpdate downloaded to: the external storage
                                 // directory plus vscrm_temp/vscrm.apk, opened with the APK MIME
                                 // type so the package installer handles it.
                                 String path=fu.GetSDDir() + "vscrm_temp/vscrm.apk";
                                 Intent intent = new Intent(Intent.ACTION_VIEW); 
                                 intent.setDataAndType(Uri.parse("file://" + path), 
                                     "application/vnd.android.package-archive");
                                 MainActivity.this.startActivity(intent); 
                             }  
                         }).setNegativeButton("否", new DialogInterface.OnClickListener() {  
                            
                             @Override  
                             public void onClick(DialogInterface dialog, int which) {  
                                
                             }  
                         }).show();  
                } 
                              
        }  
    };
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	protected void initializeComponent2() {
		BtnScan=(ImageButton)this.findViewById(R.id.BtnScan);
		BtnScan.setOnClickListener(OnScanClick);
		BtnMyCard=(ImageButton)this.findViewById(R.id.BtnMyCard);
		BtnMyCard.setOnClickListener(OnMyCardClick);
		BtnAddCard=(ImageButton)this.findViewById(R.id.BtnAddCard);
		BtnAddCard.setOnClickListener(OnAddCardClick);
		BtnMe=(ImageButton)this.findViewById(R.id.BtnMe);
		BtnMe.setOnClickListener(OnMeClick);
		BtnAbout=(ImageButton)this.findViewById(R.id.BtnAbout);
		BtnAbout.setOnClickListener(OnAboutClick);
		BtnExit=(ImageButton)this.findViewById(R.id.BtnExit);
		BtnExit.setOnClickListener(OnExitClick);
	}
	protected void initializeComponent() {
		
		rlScan=(RelativeLayout)this.findViewById(R.id.rlScan);
		rlScan.setOnClickListener(OnScanClick);
		rlMyCard=(RelativeLayout)this.findViewById(R.id.rlMyCard);
		rlMyCard.setOnClickListener(OnMyCardClick);
		rlAddCard=(RelativeLayout)this.findViewById(R.id.rlAddCard);
		rlAddCard.setOnClickListener(OnAddCardClick);
		rlMe=(RelativeLayout)this.findViewById(R.id.rlMe);
		rlMe.setOnClickListener(OnMeClick);
		rlAbout=(RelativeLayout)this.findViewById(R.id.rlAbout);
		rlAbout.setOnClickListener(OnAboutClick);
		rlExit=(RelativeLayout)this.findViewById(R.id.rlExit);
		rlExit.setOnClickListener(OnExitClick);
		
	}
	private void CheckAutoLogin(){
	}
	
	private View.OnClickListener OnScanClick= new View.OnClickListener() {
		public void onClick(View v) {
			app.GlobalParas.AddCardType=0;
			Intent intent = new Intent(MainActivity.this,BarcodeScanActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
		}
	};
	private View.OnClickListener OnMyCardClick= new View.OnClickListener() {
		public void onClick(View v) {
			app.GlobalParas.AddCardType=1;
			Intent intent = new Intent(MainActivity.this,MyCardActivity.class);
			startActivity(intent);
		}
	};
	private View.OnClickListener OnAddCardClick= new View.OnClickListener() {
		public void onClick(View v) {
			app.GlobalParas.AddCardType=0;
			Intent intent = new Intent(MainActivity.this,BarcodeScanActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
		}
	};
	private View.OnClickListener OnMeClick= new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(MainActivity.this,MeActivity.class);
			startActivity(intent);
		}
	};
	private View.OnClickListener OnAboutClick= new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(MainActivity.this,AboutActivity.class);
			startActivity(intent);
		}
	};
	/**
	 * Like the login screen's quit button, this ends the whole process, not just this screen.
	 */
	private View.OnClickListener OnExitClick= new View.OnClickListener() {
		public void onClick(View v) {
			finish();
			System.exit(0);
		}
	};
	
	/**
	 * Returns everything after "?Barcode=" (9 characters), e.g. "x?Barcode=12&y=3" gives "12&y=3".
	 * It returns "" for null or when the marker is absent.
	 */
	static String ParseBarcodeFromURL(String url){
		String r="";
		if(url==null || url==""){
			
		}else{
			int iPos=url.indexOf("?Barcode=");
			if( iPos < 0){
				
			}else{
				r=url.substring(iPos+9, url.length());
			}
		}
		return r;
	}
	

}
