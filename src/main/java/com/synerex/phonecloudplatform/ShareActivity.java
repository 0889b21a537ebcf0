/*
 * Screen that shows the installed version name and opens a share sheet when the share text is
 * tapped. The version comes from the package manager. The share sheet is built anew on every tap
 * with a fixed title, message, link and image, and its callback only writes the outcome to the
 * log. The back arrow finishes the activity.
 */
package com.synerex.phonecloudplatform;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ShareActivity extends Activity implements OnClickListener {
	private TextView tv_version, tv_share;
	private ImageView iocnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_activity);

		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_version
				.setText("版本号:" + initLocalVersion());
		tv_share = (TextView) findViewById(R.id.tv_share);
		// The activity itself is the click listener, so onClick serves only this view.
		tv_share.setOnClickListener(this);
		iocnBack = (ImageView) findViewById(R.id.iocn_arrow_new);
		iocnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ShareActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShareActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Looks up this app's own package and returns its versionName for the label.
	 */
	public String initLocalVersion() {
		PackageInfo pinfo = null;
		try {
			pinfo = getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pinfo.versionName;
	}

	@Override
	public void onClick(View v) {
		showShare();
	}

	private void showShare() {
		// The SDK is initialised on each tap, before a new share sheet is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// Platform authorization goes through the web flow instead of an installed client's single
		// sign-on.
		oks.disableSSOWhenAuthorize();
		oks.setTitle(getString(R.string.share));

		String text = "我正在使用易总机客户端，能免费打电话，亲爱的小伙伴快来试试吧！";
		oks.setText(text);

		oks.setUrl("http://switchboard-share.example/");
		oks.setImageUrl("http://7kttjt.com1.z0.glb.clouddn.com/image/view/app_icons/c73ac97a95a93b7186daadc77d3839cd/120");

		// All three outcomes only write to the log; the user gets no feedback from them.
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable arg2) {
				Log.i("hdd","分享错误");

			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> arg2) {
				Log.i("hdd","分享成功");

			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				Log.i("hdd","取消分享");

			}
		});


		oks.show(this);
	}

}
