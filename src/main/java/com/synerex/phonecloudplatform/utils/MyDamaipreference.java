/*
 * Tracks first launch in the preferences file named by Constact.PREFERENCE_NAME: "isFristCome"
 * reads true until setComeState() stores false with a synchronous commit.
 */
package com.synerex.phonecloudplatform.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MyDamaipreference {
	private SharedPreferences preference;
	public MyDamaipreference(Context context) {
		preference = context.getSharedPreferences(Constact.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
	}
	
	/**
	 * 判斷程序是否為第一次啟動，若本地沒有所存儲的變量，將返回true；
	 * 返回 true,代表第一次啟動进入引导界面 ，
	 *    false,代表非第一次启动
	 */
	public boolean isFristComein(){

		  return preference.getBoolean("isFristCome",true);
	 }
	
	/**
	 * 用戶不是第一次進入的話，進行存儲
	 */
	public  void   setComeState(){
	        preference.edit()
			    .putBoolean("isFristCome",false)
			    .commit();
	  }
}
