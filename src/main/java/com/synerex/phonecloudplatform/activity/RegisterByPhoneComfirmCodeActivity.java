/*
 * Second step of phone registration. It receives the mobile number and a type value from the
 * starting intent, lets the user resend the SMS code under the same 60-second countdown, and
 * submits the entered code for checking. Requests run on background threads and report back as
 * integer messages to the handler on the main thread. On success, the number and type are passed
 * unchanged to the password screen.
 */
package com.synerex.phonecloudplatform.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.net.HttpClientUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 
 * @类说明 验证注册用验证码界面
 */
public class RegisterByPhoneComfirmCodeActivity extends BaseActivity implements
		OnClickListener {

	private int timeleft = 60;
	private ImageView back_arrow;
	private TextView tv_get_code;
	private Button btn_next;
	private EditText et_code;
	private Timer timer;
	private TimerTask task;
	private ProgressDialog progressDialog;
	/**
	 * Both values come from the extras set by RegisterByPhoneActivity, where type is "1" or "0".
	 * This screen only forwards type and never reads it.
	 */
	private String mobile;
	private String type;

	/** 初始化查验证码界面*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_by_phone_confirm);
		type = getIntent().getStringExtra("type");
		mobile = getIntent().getStringExtra("mobile");
		et_code = (EditText) findViewById(R.id.et_code);
		tv_get_code = (TextView) findViewById(R.id.tv_get_code);
		tv_get_code.setOnClickListener(this);
		back_arrow = (ImageView) findViewById(R.id.back_arrow);
		back_arrow.setOnClickListener(this);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back_arrow:
			finish();
			break;
		case R.id.tv_get_code:
			// No number validation is done here, because the first screen validated the number
			// before passing it in.
			GetsmsCode();
			break;
		case R.id.btn_next:
			ConfirmCode();
			break;
		default:
			break;
		}
	}

	/** 获取短信验证码*/
	private void GetsmsCode() {
		tv_get_code.setEnabled(false);
		initTimer();
		final String path = getResources().getString(R.string.service_path)
				+ "/cloudClient/staff/getIdentifyingCode.do";
		// The mobile field is read inside the thread; it is set once in onCreate and not changed
		// afterwards.
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", mobile);
				try {
					String result = HttpClientUtils.post(path, params);
					Log.i("hdd", "注册获取验证码返回" + result);
					JSONObject jsonobject = new JSONObject(result);
					String status = jsonobject.getString("status");
					if ("0".equals(status)) {
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	/** 验证验证码*/
	private void ConfirmCode() {
		final String path = getResources().getString(R.string.service_path) + "/cloudClient/staff/forgetPwd.do";
		final String code = et_code.getText().toString().trim();
		progressDialog = ProgressDialog.show(this, "提示", "正在验证...");
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", mobile);
				params.put("identifyingCode", code);
				try {
					String result = HttpClientUtils.post(path, params);
					Log.i("hdd", "验证验证码返回" + result);
					JSONObject jsonobject = new JSONObject(result);
					String status = jsonobject.getString("status");
					// Status "0" means the code was accepted, "-1" means it expired, and any other
					// value means it was wrong. Exceptions map to the network-failure message.
					if ("0".equals(status)) {
						handler.sendEmptyMessage(3);
					} else if ("-1".equals(status)) {
						handler.sendEmptyMessage(4);
					} else {
						handler.sendEmptyMessage(5);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(6);
				}
			}
		}).start();

	}

	/** 设置定时器*/
	private void initTimer() {
		timer = new Timer();
		task = new checkCode();
		timer.schedule(task, 0, 1000);
	}

	/** 重置定时器*/
	private void resetTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	/** 绑定定时器的内部类*/
	private class checkCode extends TimerTask {
		@Override
		public void run() {
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Declared after the methods, but initialised with the other fields when the activity is
	 * constructed on the main thread, so the worker threads can post to it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Same countdown as the number-entry screen: 60 ticks, with the first one arriving
			// immediately.
			case 2:
				timeleft--;
				if (timeleft == 0) {
					tv_get_code.setEnabled(true);
					tv_get_code.setText("获取验证码");
					timeleft = 60;
					resetTimer();
				} else {
					tv_get_code.setText(timeleft + "秒重新获取");
				}
				break;
			// Forwards mobile and type to the password screen and finishes, so back navigation
			// skips the code step.
			case 3:
				progressDialog.dismiss();
				Intent intent = new Intent(getBaseContext(),
						RegisterByPhoneSetPasswordActivity.class);
				intent.putExtra("mobile", mobile);
				intent.putExtra("type", type);
				startActivity(intent);
				finish();
				break;
			case 4:
				progressDialog.dismiss();
				Toast.makeText(getBaseContext(), "验证码已失效", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				progressDialog.dismiss();
				Toast.makeText(getBaseContext(), "验证码错误", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				progressDialog.dismiss();
				Toast.makeText(getBaseContext(), "验证失败,请检查网络连接", Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};
}
