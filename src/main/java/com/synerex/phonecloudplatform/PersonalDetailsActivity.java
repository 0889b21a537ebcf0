/*
 * Screen that shows one contact's card from intent extras and lets the user call that contact or
 * open their photo. onCreate reads the stored name from preferences, binds the views, and then
 * initData reads each extra. initData fills the text fields, masks the mobile number on request,
 * loads the avatar from the app's private image folder and wires the buttons. A call goes out
 * either as a single call or as a double call; a double call also opens the in-call screen with a
 * CallBean. Tapping the avatar opens ImageShowActivity.
 */
package com.synerex.phonecloudplatform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synerex.phonecloudplatform.bean.CallBean;
import com.synerex.phonecloudplatform.utils.DoubleCallBase;
import com.synerex.phonecloudplatform.utils.ImgLoaderU;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("SimpleDateFormat")
public class PersonalDetailsActivity extends Activity {
	private ImageView iconHead;
	private TextView personalName;
	private TextView companyName;
	private TextView department;
	private TextView position;
	private TextView eSubext;
	private TextView relationMobile, exNumber, theSwitchboard;
	private ImageView back_arrow, detaisCall;
	private Context mContext;
	private RelativeLayout rl_icon;
	public String iconName, userName, company, deptment, subext, erpext,
			extension, mobile, position_text, isshow, pid;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	public static final String SER_KEY = "com.tutor.objecttran.ser";
	@SuppressLint("SdCardPath")
	private static String picpath;
	private SharedPreferences mprePreferences;
	private String name;
	public DoubleCallBase callBase;

	@SuppressLint("SdCardPath")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal_details);
		mContext = this;
		// Private app directory that holds avatar images. initData rebuilds the same path instead
		// of reading this field.
		picpath = this.getDir("iconimg", Context.MODE_PRIVATE).getPath();
		// These preferences hold the stored name and the call_type setting that is read when the
		// call button is tapped.
		mprePreferences = getSharedPreferences("mference",
				Context.MODE_APPEND);
		name = mprePreferences.getString("name", "");
		// Views must be bound first, because initData writes to them immediately.
		initView();
		initData();
	}

	/**
	 * Keeps the part between the first underscore and the first dot, so "u_1024.png" becomes
	 * "1024". The literal text "null" is returned unchanged.
	 */
	private String StringIntercept(String iconName) {
		if (!"null".equals(iconName)) {
			int start = iconName.indexOf("_") + 1;
			int end = iconName.indexOf(".");
			iconName = iconName.substring(start, end);
		}
		return iconName;
	}

	private void initData() {
		iconName = getIntent().getStringExtra("iconphoto");
		userName = getIntent().getStringExtra("uName");
		company = getIntent().getStringExtra("cName");
		deptment = getIntent().getStringExtra("fDeptment");
		subext = getIntent().getStringExtra("short");
		erpext = getIntent().getStringExtra("fErpext");
		extension = getIntent().getStringExtra("fExtension");
		mobile = getIntent().getStringExtra("fMobile");
		isshow = getIntent().getStringExtra("isshow");
		position_text = getIntent().getStringExtra("position");
		pid = getIntent().getStringExtra("pid");

		// Missing values are compared with the text "null", not with a null reference. When the
		// name is "null", the mobile number is shown in its place.
		if (!"null".equals(userName)) {
			personalName.setText(userName);
		} else {
			personalName.setText(mobile);
		}
		companyName.setText(company);
		department.setText(deptment);
		position.setText(position_text);
		eSubext.setText(subext);
		// The extension field shows a single space. The fExtension value is used only for the call
		// screen.
		exNumber.setText(" ");
		theSwitchboard.setText(erpext);
		Log.i("hdd", isshow);
		// With isshow set to "1", "13812345678" becomes "138****5678". A five-digit "12345"
		// becomes "123****", because both cut points are clamped to the length.
		if ("1".equals(isshow)) {
			int length = mobile.length();// 不足11位的号码也隐藏中间四位
			relationMobile.setText(mobile.substring(0, Math.min(3, length)) + "****"
					+ mobile.substring(Math.min(7, length), Math.min(11, length)));
		} else {
			relationMobile.setText(mobile);
		}
		// The stripped name plus ".JPG", so "u_1024.png" gives "1024.JPG". The same file name is
		// also passed to the call screen.
		final String icon = StringIntercept(iconName) + ".JPG";
		imageLoader = ImgLoaderU.getImageLoader(this);
		options = ImgLoaderU.getOptions();
		if (!"null".equals(iconName)) {
			imageLoader.displayImage("file://"
					+ this.getDir("iconimg", Context.MODE_PRIVATE).getPath()
					+ "/" + icon, iconHead, options);
		} else {
			// Bundled placeholder image, used when the photo name is "null".
			imageLoader.displayImage("drawable://" + R.drawable.peo,
					iconHead, options);
		}
		back_arrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The call button is hidden only when the contact's mobile equals the stored name
		// preference.
		if (!name.equals(mobile)) {
			detaisCall.setVisibility(View.VISIBLE);
		} else {
			detaisCall.setVisibility(View.GONE);
		}
		detaisCall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				callBase = new DoubleCallBase();
				// A call_type of "2" places a single call with this context. Any other value,
				// including an empty default, places a double call and opens the in-call screen.
				String call_type = mprePreferences.getString("call_type", "");
				if ("2".equals(call_type)) {
					callBase.SingleCall(mobile, mContext);
				} else {
					callBase.DoubleCall(mobile);
					SetStart(userName, mobile, icon, subext, extension);
				}

			}
		});
		rl_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ImageShowActivity.class);
				// Passes the raw photo name, not the stripped one, together with pid and the
				// number.
				intent.putExtra("imgshow", iconName);
				intent.putExtra("pid", pid);
				intent.putExtra("phonenumber", mobile);
				intent.setClass(mContext, ImageShowActivity.class);
				mContext.startActivity(intent);

			}
		});
	}

	/**
	 * Packs the contact into a CallBean stored under the key "CompanyFragment";
	 * CallInterfaceActivity must read the same key.
	 */
	private void SetStart(String userName, String mobile, String icon,
			String subext, String extension) {
		CallBean bean = new CallBean();
		bean.setName(userName);
		bean.setNumber(mobile);
		bean.setPicon(icon);
		bean.setSnumber(subext);
		bean.setLnumber(extension);

		Intent intent = new Intent(this, CallInterfaceActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("CompanyFragment", bean);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void initView() {
		iconHead = (ImageView) findViewById(R.id.icon_head);
		personalName = (TextView) findViewById(R.id.tv_personal_name);
		companyName = (TextView) findViewById(R.id.tv_company_name);
		department = (TextView) findViewById(R.id.tv_department);
		position = (TextView) findViewById(R.id.tv_position);
		eSubext = (TextView) findViewById(R.id.tv_ex_subext);
		relationMobile = (TextView) findViewById(R.id.tv_relation_mobile);
		exNumber = (TextView) findViewById(R.id.tv_extension_number);
		theSwitchboard = (TextView) findViewById(R.id.tv_the_switchboard);
		back_arrow = (ImageView) findViewById(R.id.back_arrow);
		detaisCall = (ImageView) findViewById(R.id.detais_call_icon);
		rl_icon = (RelativeLayout) findViewById(R.id.rl_icon);
	}

	protected void onResume() {
		super.onResume();
		// Page start and end are paired with the same page name in onResume and onPause so the
		// analytics agent can measure time on this screen.
		MobclickAgent.onPageStart("PersonalDetailsActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PersonalDetailsActivity");
		MobclickAgent.onPause(this);
	}
}
