/*
 * Creates one GlobalParas per process in onCreate, shared by components through the Application
 * object.
 */
package service;

import android.app.Application;

/**
 * 保存全局公用数据
 */
public class MyApplication extends Application{
	public GlobalParas GlobalParas;
	
    @Override
    public void onCreate() {
    	GlobalParas = new GlobalParas();
        super.onCreate();
    }
}
