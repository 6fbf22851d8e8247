/*
 * Keeps the activity it was built with, so subclasses can call its methods; the default onClick
 * does nothing.
 */
package com.dorbevia.vscrm;

import android.view.View;
import android.view.View.OnClickListener;

public class BaseClickListener implements OnClickListener {

	 BaseActivity activity;
	 public BaseClickListener(BaseActivity act){
		 activity = act;
	 }
	@Override
	public void onClick(View v) {

	}

}
