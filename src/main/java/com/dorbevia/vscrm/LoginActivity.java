/*
 * Signs the user in through the web service and records the outcome for the rest of the app. The
 * username box is prefilled from the loginUI preferences. A login click checks both fields, calls
 * Login2, and on success stores the user in app.GlobalParas, saves it to file and remembers the
 * login name. A demo flag then chooses between opening MainActivity and returning RESULT_OK to the
 * caller. A registration result comes back through onActivityResult, which fills in the fields and
 * replays the login click.
 */
package com.dorbevia.vscrm;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import java.sql.Timestamp;

import model.Users;

import net.WebService;
import net.WebServiceEx;

public class LoginActivity extends BaseActivity {

	private EditText et_username;
	private EditText et_pwd;
	private Button btn_login;//登录
	private ImageButton btn_quit;//退出程序
	private Button btn_register;//注册
	private Button btn_back;
	/**
	 * Name of the private preferences file that holds the remembered login name; initializeValues
	 * reads it and saveUICfg writes it.
	 */
	public static final String LOGIN_UI_SAVE_SECTION="loginUI";
	private Button btn_ForgetPwd;
	
	/**
	 * Set from the text boxes on every login click, so they always hold the values of the latest
	 * attempt.
	 */
	private String userNameValue,passwordValue;
	/**
	 * Set by Login2 and read by the click handler right after it: true means the call threw and
	 * its message was already shown, so the "wrong username or password" message is suppressed.
	 */
	private boolean bNetworkFailed=false;
	/**
	 * The layout is set before super.onCreate, so the views exist before anything that runs during
	 * the base class's onCreate calls findViewById.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
		
		WebService service=new WebService();
		service.StrictMode();
	}
	/**
	 * Reads et_username, so it must run after initializeComponent has bound that field; on a first
	 * run the stored value is missing and the box is set to an empty string.
	 */
	protected void initializeValues() {
		SharedPreferences usUIPre=getSharedPreferences(LOGIN_UI_SAVE_SECTION,Activity.MODE_PRIVATE);
		String loginName=usUIPre.getString("loginName", "");
		et_username.setText(loginName);
	}
	protected void initializeComponent() {
		

		et_username=(EditText)this.findViewById(R.id.et_username);
		et_pwd=(EditText)this.findViewById(R.id.et_pwd);
		btn_login=(Button)this.findViewById(R.id.btn_login);
		btn_quit=(ImageButton)this.findViewById(R.id.btn_quit);
		btn_register=(Button)this.findViewById(R.id.btn_register);
		btn_back=(Button)this.findViewById(R.id.BtnBack);
		btn_login.setOnClickListener(btn_login_onclick);
		btn_quit.setOnClickListener(btn_quit_onclick);
		btn_back.setOnClickListener(btn_back_OnClick);
		btn_ForgetPwd=(Button)this.findViewById(R.id.btn_ForgetPwd);
		btn_ForgetPwd.setOnClickListener(btn_ForgetPwd_OnClick);
	}
	
	/**
	 * Checks the fields, logs in, and routes to one of three outcomes: success, wrong credentials,
	 * or a failed network call that Login2 has already reported.
	 */
	private BaseClickListener btn_login_onclick=new BaseClickListener(this) {
		
		@Override
		public void onClick(View v) {

			
			userNameValue=et_username.getText().toString();
			passwordValue=et_pwd.getText().toString();

			//先判断用户名和密码是否为空，为空则提示
			if(activity.IsEmptyString(userNameValue)){
				activity.ShowMsg("用户名不能为空");
				et_username.setFocusable(true);
			}else if(activity.IsEmptyString(passwordValue))//密码
			{
				activity.ShowMsg("密码不能为空");
				et_pwd.setFocusable(true);
			}
			else
			{
				Users usr = this.Login2(userNameValue, passwordValue);
				
				if (usr!=null) {
					// The user is stored globally and saved to file before the UI config, so later
					// screens can read the logged-in user even if this activity finishes at once.
					app.GlobalParas.LoginUser=usr;
					app.GlobalParas.SaveUsersToFile(LoginActivity.this);
					saveUICfg();
					activity.ShowMsg("登陆成功!");
					
					// In the demo build, errors while adding the demo products are only printed,
					// and MainActivity still opens.
					if(app.GlobalParas.HuaWeiDemoVersion){
						WebServiceEx ws=new WebServiceEx(app);
						try {
							ws.AddHuaWeiProductForDemo();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						Intent intent = new Intent(LoginActivity.this,MainActivity.class);
						// CLEAR_TOP pops any activities above an existing MainActivity.
						// MainActivity only checks that the GotoMyCard key is present, so the true
						// value itself is never read.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("GotoMyCard", true);
						LoginActivity.this.startActivity(intent);
					}else{
					
					// Otherwise the screen was opened for a result: the caller gets RESULT_OK with
					// Result set to the string "true", and this screen closes.
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("Result", "true");
					intent.putExtras(bundle);
					LoginActivity.this.setResult(RESULT_OK, intent);
					LoginActivity.this.finish();
					}

				} else {
					// Only a real rejection clears the stored user; after a network failure the
					// previous LoginUser and its saved file stay as they were.
					if(!bNetworkFailed){
						activity.ShowMsg("用户名密码错误!");
						app.GlobalParas.LoginUser=null;
						app.GlobalParas.SaveUsersToFile(LoginActivity.this);
						et_username.setFocusable(true);
					}
					
					
				}
			}
		
	}
		
		public Users Login(String user,String password){
			
			Users usr=null;
			//核对
			SharedPreferences usPre=LoginActivity.this.getSharedPreferences("loginUser",Activity.MODE_PRIVATE);
			String stdEMail=usPre.getString("EMail", "");
			String stdMobile=usPre.getString("Mobile", "");
			String stdPassword=usPre.getString("Password", "");
			
			if(!(user.equals(stdEMail) || user.equals(stdMobile)) || !password.equals(stdPassword)){
				usr=null;
			}else{
				LoginActivity.this.app.GlobalParas.LoadUsersFromFile(LoginActivity.this);
				usr=app.GlobalParas.LoginUser;
			}
			
			return usr;
		}
		
		public Users Login1(String user,String password){
			
			Users usr1=new Users();
			usr1.ID=1;
			usr1.UserName="张三";
			usr1.Password="88888";
			usr1.Address="深圳南山区";
			usr1.City="深圳";
			usr1.Country="中国";
			usr1.EMail="user@mail.example";
			usr1.Province="广东省";
			usr1.Mobile="13800000000";
			usr1.QQ="10000000";
			usr1.Sex=true;
			usr1.CreateTime=new Timestamp(2014-1900,2-1,9,1,1,1,0);
			usr1.Type=1;
			return usr1;
		}
		// Returns the user from WebServiceEx.Login, or null on rejection or exception; the click
		// handler uses bNetworkFailed to tell those two null cases apart.
		public Users Login2(String user,String password){
			
			Users usr1=null;
			// Reset on every call so a failure from an earlier attempt cannot hide the result of
			// this one.
			bNetworkFailed=false;
			try{
			WebServiceEx srv=new WebServiceEx(app);
			usr1=srv.Login(user, password);
			}
			catch(Exception ex){
				bNetworkFailed=true;
				LoginActivity.this.ShowMsg(ex.getMessage());
				ex.printStackTrace();
				
			}
			
			return usr1;
		}
		
		// Saves the username from the text box, not from userNameValue; commit writes
		// synchronously before the activity moves on.
		private void saveUICfg(){
			String LoginName=et_username.getText().toString();
			SharedPreferences usPre=LoginActivity.this.getSharedPreferences(LoginActivity.LOGIN_UI_SAVE_SECTION,Activity.MODE_PRIVATE);
			SharedPreferences.Editor edit=usPre.edit();
			edit.putString("loginName", LoginName);
			// Any stored password under loginPwd is deleted on each successful login, so only the
			// name is kept.
			edit.remove("loginPwd");
			edit.commit();
		}
		
	};
	

	
	
	public static Boolean IsAutoLogin(Activity act){
		return true;
		
	}
	private View.OnClickListener cb_pwd_onclick=new View.OnClickListener() {
		
		public void onClick(View v) {
			//保存用户名密码操作
			SaveUICfg();
			
		}
		public void SaveUICfg(){
			SharedPreferences usPre=getSharedPreferences(LoginActivity.LOGIN_UI_SAVE_SECTION,Activity.MODE_PRIVATE);
			SharedPreferences.Editor edit=usPre.edit();
			edit.putString("loginName",  userNameValue);
			edit.remove("loginPwd");
			edit.commit();
		}
			
			
				
			
		};
	/**
	 * Finishes this screen, then System.exit(0) ends the whole process.
	 */
	private View.OnClickListener btn_quit_onclick=new View.OnClickListener() {
		
		public void onClick(View v) {
			finish();
			System.exit(0);
			
		}
	};
	private View.OnClickListener btn_back_OnClick=new View.OnClickListener() {
		
		public void onClick(View v) {
			finish();
			
		}
	};
	
	
	/**
	 * The request code 0 is not checked on return; onActivityResult acts only on the result code.
	 */
	public void btn_register_OnClick(View v){
		
		Intent intent=new Intent();
		intent.setClass(this, RegisterActivity.class);
		startActivityForResult(intent, 0);
		
	
	}
	
	private View.OnClickListener btn_ForgetPwd_OnClick= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String LoginName=et_username.getText().toString();
			GotoUrl("http://www.cardsite.example/zbk/Account/GetBackPassword.aspx?email="+Uri.encode(LoginName,"@"));
		
		}
	};
	
	/**
	 * Only RESULT_FIRST_USER is handled; it is taken to carry EMail, Mobile and Password extras
	 * from the screen just closed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (resultCode) {
		case Activity.RESULT_FIRST_USER:
			String sEmail=data.getStringExtra("EMail");
			String sMobile=data.getStringExtra("Mobile");
			assert(sEmail != null && !sEmail.equals("") && sMobile!=null && !sMobile.equals(""));
			// A non-empty email wins; the mobile number is used only when the email is null or
			// empty.
			if(sEmail!=null && !sEmail.equals("")){
				this.et_username.setText(sEmail);
			}else {
				this.et_username.setText(sMobile);
			}
			
			
			this.et_pwd.setText(data.getExtras().getString("Password"));
			// performClick runs btn_login_onclick immediately with the filled-in values, so the
			// new credentials are logged in without another tap.
			this.btn_login.performClick();

		}
	}
}
