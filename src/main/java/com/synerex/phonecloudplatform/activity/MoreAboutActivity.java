/*
 * Shows the app's installed version name and answers the version-check button from a result cached
 * in the mference preferences, without querying anything itself. Tapping the about text opens the
 * dialer with a fixed number.
 */
package com.synerex.phonecloudplatform.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.utils.UpdateManager;

public class MoreAboutActivity extends BaseActivity implements View.OnClickListener{
	private ImageView iv_back;
	private TextView tv_version;
	private Button btn_checkversion;
	private SharedPreferences mPreferences;
	private TextView tv_about;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_about);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_version.setText(initLocalVersion());
		btn_checkversion = (Button) findViewById(R.id.btn_checkversion);
		btn_checkversion.setOnClickListener(this);
		mPreferences = getSharedPreferences("mference", MODE_PRIVATE);
		tv_about = (TextView) findViewById(R.id.tv_about);
		tv_about.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_checkversion:
			UpdateManager updateManager = new UpdateManager(this);
			// Cached check result: 0 means already up to date, 1 shows the saved updatecontent in
			// the new-version dialog, and 2 reports a failed check; the default 3 or any other
			// value does nothing.
			int hasupdate =  mPreferences.getInt("hasupdate", 3);
			if(hasupdate == 0){
				Toast.makeText(this, "当前已是最新版本！", Toast.LENGTH_SHORT).show();
			}else if(hasupdate == 1){
				updateManager.shownewversiondialog(mPreferences.getString("updatecontent", ""));
			}else if(hasupdate ==2){
				Toast.makeText(this, "检查更新失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_about:
			// ACTION_DIAL only fills in the number in the dialer and the user still places the
			// call, so no call permission is needed.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4001234567"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads this app's own package info and returns its versionName with a leading "v".
	 */
	public String initLocalVersion() {
		// 获取packagemanager的实例
		PackageInfo pinfo = null;
		try {
			pinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
		return "v"+pinfo.versionName;
	}
	
	

}
