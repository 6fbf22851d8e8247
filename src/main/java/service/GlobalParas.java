/*
 * Holds app-wide mutable state: version numbers, the service root address, the logged-in user and
 * in-progress add-card data. The logged-in user lives in memory. SaveUsersToFile mirrors it to the
 * private "loginUser" preferences file and LoadUsersFromFile restores it, with a stored ID of 0
 * meaning nobody is logged in. The first-run flag shares that same preferences file.
 */
package service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.sql.Timestamp;

import model.Users;

import net.JsonParser;

/**
 * 保存全局公用数据
 *
 */
public class GlobalParas {
	public int MainVersion = 3;
	public int SubVersion = 3;
	public boolean HuaWeiDemoVersion = false;
	
	public final String LOGINUSER_SAVE_SECTION = "loginUser";
	
	// 是否第一次运行app
	public boolean IsFirstRun(Activity act)
	{
		SharedPreferences mSP = act.getSharedPreferences(LOGINUSER_SAVE_SECTION, Context.MODE_PRIVATE);
    	// Defaults to true when the key has never been written, so only SaveFirstRun turns this
    	// false.
    	return mSP.getBoolean("FirstRun", true);
	}
	
	// 保存第一次运行app数据
	public void SaveFirstRun(Activity act)
	{
		SharedPreferences mSP = act.getSharedPreferences(LOGINUSER_SAVE_SECTION, Context.MODE_PRIVATE);
		Editor edit = mSP.edit();//获取编辑器
		edit.putBoolean("FirstRun", false);
		// commit writes synchronously, so the flag is on disk before this returns.
		edit.commit();
	}
	
	public String GetVersion()
	{
		// With MainVersion 3 and SubVersion 3 this yields "3.3".
		return "" + MainVersion + "." + SubVersion;
	}
	
	// 网络访问地址
	public String WebServiceRootURL = "http://www.service.example/api/Service.asmx";
	
	// 当前登陆的user
	public Users LoginUser;
	public void CreateTestUsers()
	{
		LoginUser = new Users();
		LoginUser.ID = 5;
		LoginUser.UserName = "测试用户";
		LoginUser.Password = "PASSWORD_PLACEHOLDER";
		LoginUser.Address = "深圳南山区";
		LoginUser.City = "深圳";
		LoginUser.Country = "中国";
		LoginUser.EMail = "test.user@mail.example";
		LoginUser.Province = "广东省";
		LoginUser.Mobile = "13800000000";
		LoginUser.QQ = "123456789";
		LoginUser.Sex = true;
		// The deprecated Timestamp constructor takes the year as an offset from 1900 and a
		// zero-based month, hence the subtractions.
		LoginUser.CreateTime = new Timestamp(2014 - 1900, 2 - 1, 9, 1, 1, 1, 0);
		LoginUser.Type = 1;
	}
	
	// 注销登陆用户
	public void Logout()
    {
        LoginUser = null;
    }
	
	// 判断是否已登陆
	public Boolean IsLogined()
	{
		return LoginUser != null ? true : false;
	}
	
	// 将当前登陆数据写入文件
	public void SaveUsersToFile(Activity act)
	{
		SharedPreferences mSP = act.getSharedPreferences(LOGINUSER_SAVE_SECTION, Context.MODE_PRIVATE);
		Editor edit = mSP.edit();//获取编辑器
		if(LoginUser == null)
		{
			// Only the ID is overwritten; other keys stay in the file, but LoadUsersFromFile
			// ignores them once it reads ID 0.
			edit.putLong("ID", 0);
		}
		else
		{
			edit.putLong("ID", LoginUser.ID);
	    	edit.putString("UserName", LoginUser.UserName);
	    	// The password is not kept on the phone; this drops one that was saved before.
	    	edit.remove("Password");
	    	edit.putString("Address", LoginUser.Address);
	    	edit.putString("City", LoginUser.City);
	    	edit.putString("Province", LoginUser.Province);
	    	edit.putString("Country", LoginUser.Country);
	    	edit.putString("EMail", LoginUser.EMail);
	    	edit.putString("Mobile", LoginUser.Mobile);
	    	edit.putString("QQ", LoginUser.QQ);
	    	edit.putBoolean("Sex", LoginUser.Sex);
	    	// When CreateTime is null this is skipped, so a previously saved CreateTime remains in
	    	// the file.
	    	if (LoginUser.CreateTime != null)
	    	{
	    		edit.putString("CreateTime", LoginUser.CreateTime.toString());
	    	}
	    	edit.putInt("Type", LoginUser.Type);
		}
		edit.commit();
	}
	
	// 将文件中的数据写入当前登陆数据
	public void LoadUsersFromFile(Activity act) 
	{
		if(LoginUser == null)
		{
			LoginUser = new Users();
		}
		SharedPreferences mSP = act.getSharedPreferences(LOGINUSER_SAVE_SECTION, Context.MODE_PRIVATE);
		LoginUser.ID = mSP.getLong("ID", 0);
		// A stored ID of 0, or no stored ID at all, clears LoginUser even if it held a user before
		// the call.
		if(LoginUser.ID == 0)
		{
			LoginUser = null;
		}
		else
		{
			LoginUser.UserName = mSP.getString("UserName", "");
			// Since SaveUsersToFile removes this key, a reloaded user normally gets an empty
			// password.
			LoginUser.Password = mSP.getString("Password", "");
			LoginUser.Address = mSP.getString("Address", "");
			LoginUser.City = mSP.getString("City", "");
			LoginUser.Province = mSP.getString("Province", "");
			LoginUser.Country = mSP.getString("Country", "");
			LoginUser.EMail = mSP.getString("EMail", "");
			LoginUser.Mobile = mSP.getString("Mobile", "");
			LoginUser.QQ = mSP.getString("QQ", "");
			LoginUser.Sex = mSP.getBoolean("Sex", true);
			
			String sCreateTime = mSP.getString("CreateTime", "");
			// When no time is stored, CreateTime keeps whatever value the Users object already
			// had.
			if(sCreateTime != null && ! sCreateTime.equals(""))
			{
				LoginUser.CreateTime = JsonParser.str2Timestamp(sCreateTime);
			}
			LoginUser.Type = mSP.getInt("Type", 0);
		}
	}
	
	// 添加产品的过程数据
	public int AddCardType = 0;
	public int ProductID;
	public String InvoiceImageBase64;
	public String ProductImageBase64;
	public int InvoiceBuyTime;
	
	public void InitAddCard()
	{
		// AddCardType is not reset here and keeps its last value.
		ProductID = 0;
		InvoiceImageBase64 = null;
		ProductImageBase64 = null;
		InvoiceBuyTime = 0;
	}
}
