/*
 * Reports whether the device has an available network, using the activity's system services;
 * CheckNetwork just returns the answer from HasNetwork.
 */
package net;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class Network {

	protected Activity activity;
	 
	public Network(Activity activity)
	{
		this.activity = activity;
	}
	
	public boolean isEmulator()
	{
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = null;
		try {
			imei = tm.getDeviceId();
		}catch(Exception e) {
		}
		// A device ID of all zeros, or a null one, including one lost to an exception, is treated
		// as an emulator.
		return (imei == null || imei.equals("000000000000000"));
	}
	
	public boolean HasNetwork()
	{
		boolean result = true;
		// On an emulator the check is skipped and the result stays true.
		if (!isEmulator()) {
			ConnectivityManager manager =
				(ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
	
			if (info == null || !info.isAvailable())
				result = false;
		}
		return result;
	}
	
	public boolean CheckNetwork()
	{
		return HasNetwork();
	}		
	
}
