/*
 * Collects registration details, sends them to the server on a background thread and, on success,
 * logs the new user in and returns. The save button checks that the two passwords match, builds a
 * Users model from the fields and validates it, then starts MyThread behind a progress dialog. The
 * worker stores a result text in the shared message field and posts 0 or 1 to a Handler on the
 * main thread. The Handler dismisses the dialog and then either logs in through OnRegistered or
 * shows that text.
 */
package com.dorbevia.vscrm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import java.sql.Timestamp;

import model.Users;

import net.WebService;
import net.WebServiceEx;

public class RegisterActivity extends BaseActivity
{
	/**
	 * Used as the result code instead of RESULT_OK (-1), so the calling screen must compare
	 * against 1.
	 */
	public static final int REG_SUCCESS = 1; //登陆或注册成功
	
	EditText etUserName,etMobile,etEMail,etPwd,etCheckPwd;
	RadioButton rbReg;
	RadioButton rbUser;
	RadioButton rbMale;
	RadioButton rbFemale;
	Button BtnBack;
    Button BtnRegister;
    Button BtnSave;
	private ProgressDialog dialog;
	/**
	 * Written by the worker thread in DoRegisterUser and read in the Handler after sendMessage, so
	 * it is set before the message is handled.
	 */
	private String message;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
		setContentView(R.layout.activity_register);
		super.onCreate(savedInstanceState);
		
		WebService ws=new WebService();
		ws.StrictMode();
	}
	
	@Override
	protected void initializeComponent()
	{
	   
       etUserName=(EditText)findViewById(R.id.etUserName);
       rbMale=(RadioButton)findViewById(R.id.rbMale);
       rbFemale=(RadioButton)findViewById(R.id.rdFemale);
       etMobile=(EditText)findViewById(R.id.etMobile);
       etEMail=(EditText)findViewById(R.id.etEMail);
       etPwd=(EditText)findViewById(R.id.etPwd);
       etCheckPwd=(EditText)findViewById(R.id.etCheckPwd);
       BtnBack=(Button)findViewById(R.id.btn_back);
       BtnBack.setOnClickListener(OnBtnBackClick);
       BtnSave=(Button)findViewById(R.id.BtnSave);
       BtnSave.setOnClickListener(OnBtnSave);
	}
	 
	 private void SetTestData()
	 {
		etUserName.setText("tester");
        etMobile.setText("13800000000");
        etEMail.setText("tester@mail.example");
        etPwd.setText("test");
        etCheckPwd.setText("test");
	 }

	private OnClickListener OnBtnBackClick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			finish();
		}
	};
	
	private OnClickListener OnBtnRegister = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			
		}
	};

	private OnClickListener OnBtnSave = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The comparison is exact, with no trimming, so "abc" and "abc " count as different.
			if(!etPwd.getText().toString().equals(etCheckPwd.getText().toString()))
			{	
				ShowMsg("密码输入不一致!");  
				return;
			}
			
			Users model = GetUsers();

			if(CheckModel(model))
			{
				RegisterUser(model);
			}
		}
	};
	
	private void RegisterUser(Users model)
	{
		dialog = new ProgressDialog(this);
		dialog.setTitle("提示信息");
		dialog.setMessage("正在提交数据，请稍后...");
		dialog.setCancelable(false);
		// The thread starts before show(). The Handler runs on this same main thread, so dismiss()
		// cannot run until this method has returned and the dialog is showing.
		new Thread(new MyThread(model)).start();
		dialog.show();
	}

	protected boolean DoRegisterUser(Users model)
	{
		boolean result=false;
		try
		{
			WebServiceEx ws=new WebServiceEx(app);
			int iresult=ws.Register(model);
			
			// Server codes: 0 means success, 1 means the mobile number is taken, 2 means the email
			// is taken, and any other value gets a generic failure text.
			switch (iresult)
			{
				case 0:
					message="注册成功!";
					break;
				case 1:
					message="注册失败，此手机号码已经注册过!";
					break;
				case 2:
					message="注册失败，此email已经注册过!";
					break;
				default:
					message="注册失败，其它未知错误!";
					break;
			}
			
			if(iresult==0)
				result=true;
			else
				result=false;
		}
		catch(Exception ex)
		{
			result=false;
			// getMessage() may be null. The Handler checks for null and empty text before showing
			// it.
			message=ex.getMessage();
		}
		return result;
	}

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			dialog.dismiss();
			// On success the stored success text is not shown, because control goes straight to
			// OnRegistered.
			if (msg.what == 0)
				OnRegistered();
			else
			{
				if (message != null && message.length() > 0)
				{
					ShowMsg(message);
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

	public void OnRegistered()
	{
		String username="";
		// Logs in with the mobile number when one was entered, otherwise with the email. The
		// password is the one just registered.
		if(!IsEmptyString(etMobile.getText().toString()))
			username=etMobile.getText().toString();
		else
			username=etEMail.getText().toString();
		
		Users user=Login(username,etPwd.getText().toString());
		// Login has shown its error; the user stays here and can log in from the login screen.
		if(user==null)
			return;
		this.app.GlobalParas.LoginUser=user;
		// The logged-in user is stored globally and saved to a file before the screen closes, so
		// it is in place for the next screen.
		this.app.GlobalParas.SaveUsersToFile(RegisterActivity.this);
	 	  
	 	Intent intent=new Intent();
	 	Bundle bundle = new Bundle();
		bundle.putString("EMail", this.app.GlobalParas.LoginUser.EMail);
		bundle.putString("Mobile",this.app.GlobalParas.LoginUser.Mobile);
		bundle.putString("Password",this.app.GlobalParas.LoginUser.Password);
		intent.putExtras(bundle);
		this.setResult(REG_SUCCESS,intent);
		
		finish(); 
	}

	public class MyThread implements Runnable
	{
		Users model;
		public MyThread(Users model)
		{
			this.model=model;
		}
		
		public void run()
		{
			Message msg = Message.obtain();
			msg.obj = null;
			// A what of 0 means success and 1 means failure. This matches the check in
			// handleMessage.
			msg.what = (DoRegisterUser(model)==true)?0:1;
			handler.sendMessage(msg);
		}
	}
	
	 public Users Login(String user,String password)
	 {
		 Users lUser=null;
	  	  
    	 try
    	 {
    		WebServiceEx ws=new WebServiceEx(app);
    	   	// Exceptions are shown through ShowMsg and give null. The caller treats null as a
    	   	// failed login.
    	   	lUser=ws.Login(user,password);
    	 }
    	 catch(Exception ex)
    	 {
    		ShowMsg(ex.getMessage());
    		ex.printStackTrace();
    	 }
    	 return lUser;
	 }
	
	public Users GetUsers()
	{
		Users model = new Users();
		
		model.UserName = etUserName.getText().toString();
		// Sex is true only when the male button is checked, so having neither button checked is
		// stored as false.
		model.Sex=rbMale.isChecked();
		model.Mobile = etMobile.getText().toString();
		model.EMail = etEMail.getText().toString();
		model.Password = etPwd.getText().toString();
		model.CreateTime=new Timestamp(System.currentTimeMillis());
		
		return model;
	}
	
	public boolean CheckModel(Users model)
	{
		boolean result=false;
		if(model==null)
			ShowMsg("请输入注册信息!");  
		else
		{
			// The checks run in order and only the first failure is shown. For example, a filled
			// name with an empty mobile shows only the mobile prompt. Email is never required.
			if(model.UserName==null || model.UserName.equals(""))
				ShowMsg("请输入姓氏!");  
			else if(model.Mobile==null || model.Mobile.equals(""))
				ShowMsg("请输入手机号码!");  
			else if(model.Password==null || model.Password.equals(""))
				ShowMsg("请输入密码!");  
			else
				result=true;	
		}
		return result;
	}
}
