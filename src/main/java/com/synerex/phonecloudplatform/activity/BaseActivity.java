/*
 * Common base for these screens: hides the title bar and registers each created activity with the
 * MyApplication singleton through addActivity.
 */
package com.synerex.phonecloudplatform.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.synerex.phonecloudplatform.MyApplication;

public abstract class BaseActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去标题栏
		MyApplication.getInstance().addActivity(this);
	
	}

}
