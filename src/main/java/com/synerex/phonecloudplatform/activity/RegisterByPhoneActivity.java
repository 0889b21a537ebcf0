/*
 * Collects a mobile number, requests an SMS code for it, and asks the server which registration
 * state the number is in before moving on to the code-confirmation screen. Each click validates
 * the number, then starts a background thread that posts form parameters and parses the JSON
 * status. The outcome comes back as an integer message to the handler, which runs on the main
 * thread and does all dialog, toast and navigation work. A Timer drives the 60-second resend
 * countdown through the same handler.
 */
package com.synerex.phonecloudplatform.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.net.HttpClientUtils;
import com.synerex.phonecloudplatform.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 
 * @类说明 输入手机号获取验证码界面
 */
public class RegisterByPhoneActivity extends BaseActivity implements OnClickListener{
	/**
	 * Seconds left before the code link is re-enabled. It drops by one on each timer tick and is
	 * restored to 60 when it reaches zero.
	 */
	private int timeleft = 60;
	private ImageView back_arrow;
	private TextView tv_get_code;
	private EditText et_phone;
	private Button btn_next;
	private EditText et_code;
	private Timer timer;
	private TimerTask task;
	/**
	 * Shared by the request methods: each one creates a new dialog and stores it here, and the
	 * handler dismisses whichever dialog is current.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Created on the main thread when the activity is constructed, so messages posted from the
	 * timer and network threads are handled on the UI thread, where views may be touched.
	 */
	private Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			// Countdown tick. The first tick arrives immediately, so the label shows 59 at once.
			// On the 60th tick timeleft reaches 0, the link is re-enabled and the timer is
			// cancelled.
			case 2:
				timeleft--;
				if(timeleft==0){
					tv_get_code.setEnabled(true);
					tv_get_code.setText("获取验证码");
					timeleft=60;
					resetTimer();
				}else{
					tv_get_code.setText(timeleft+"秒重新获取");
				}
				break;
			case 3:
				getPersonalInformation();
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
			case 7:
				progressDialog.dismiss();
				Toast.makeText(getBaseContext(), "您已是易总机用户", Toast.LENGTH_SHORT).show();
				break;
			// Status 1 continues to the confirmation screen with type "1". Finishing removes this
			// screen from the back stack.
			case 8:
				progressDialog.dismiss();
				Intent intent_phone=new Intent(getBaseContext(),RegisterByPhoneComfirmCodeActivity.class);
				intent_phone.putExtra("mobile", et_phone.getText().toString().trim());
				intent_phone.putExtra("type", "1");
				startActivity(intent_phone);
				finish();
				break;
			// Status 2 opens the same confirmation screen, but with type "0".
			case 9:
				progressDialog.dismiss();
				Intent intent_enter=new Intent(getBaseContext(),RegisterByPhoneComfirmCodeActivity.class);
				intent_enter.putExtra("mobile", et_phone.getText().toString().trim());
				intent_enter.putExtra("type", "0");
				startActivity(intent_enter);
				finish();
				break;
			case 10:
				progressDialog.dismiss();
				Toast.makeText(getBaseContext(), "查询用户注册状态失败", Toast.LENGTH_SHORT).show();
				break;
    		}
    	}
  };
	/** 初始化获取界面*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register_by_phone);
		initView();
	}

	/** 初始化各控件*/
	private void initView() {
		tv_get_code=(TextView) findViewById(R.id.tv_get_code);
		tv_get_code.setOnClickListener(this);
		et_phone=(EditText) findViewById(R.id.et_phone);
		btn_next=(Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		et_code=(EditText) findViewById(R.id.et_code);
		back_arrow=(ImageView) findViewById(R.id.back_arrow);
		back_arrow.setOnClickListener(this);
	}

	/** 实现点击事件回调*/
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_arrow:
			finish();
			break;
		case R.id.tv_get_code:
			// A number must be exactly 11 characters long and pass Utils.IsMobiPhoneNum. The
			// length check uses the untrimmed text, while the request sends the trimmed value.
			if(et_phone.getText().toString().length()==11){
				if(Utils.IsMobiPhoneNum(et_phone.getText().toString())){
					GetsmsCode();
				}else{
					Toast.makeText(getBaseContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getBaseContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			}
			
			break;
		// Next does not check a code here; it goes straight to the registration-state query, and
		// the code itself is checked on the following screen.
		case R.id.btn_next:				
			if(et_phone.getText().toString().length()==11){
				if(Utils.IsMobiPhoneNum(et_phone.getText().toString())){
					getPersonalInformation();
				}else{
					Toast.makeText(getBaseContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getBaseContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			}
			
			break;

		default:
			break;
		}
	}

	/** 获取短信验证码*/
	private void GetsmsCode() {
		// Disabling the link before starting the timer stops a second tap from starting another
		// countdown while one is running.
		tv_get_code.setEnabled(false);
		initTimer();
		// The endpoint and number are read on the UI thread and captured as final locals, so the
		// worker thread touches no views or resources.
		final String path = getResources().getString(R.string.service_path) + "/cloudClient/staff/getIdentifyingCode.do";
		final String mobile = et_phone.getText().toString().trim();
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", mobile);
				try {
					String result = HttpClientUtils.post(path, params);
					Log.i("hdd", "注册获取验证码返回" + result);
					JSONObject jsonobject = new JSONObject(result);
					String status = jsonobject.getString("status");
					// Status "0" sends message 0; any other status, or any exception, sends
					// message 1.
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
		final String mobile = et_phone.getText().toString().trim();
		final String code= et_code.getText().toString().trim();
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
					if ("0".equals(status)) {
						handler.sendEmptyMessage(3);
					} else if("-1".equals(status)) {
						handler.sendEmptyMessage(4);
					}else {
						handler.sendEmptyMessage(5);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(6);
				}
			}
		}).start();
		
	}

	/** 获取用户注册类型*/
	private void getPersonalInformation() {
		// The dialog is shown before the thread starts, so it already exists when a result message
		// dismisses it.
		progressDialog = ProgressDialog.show(this, "提示", "请稍候...");
		final String path = getResources().getString(R.string.service_path) + "/cloudClient/staff/queryStaffInfoList.do";
		final String mobile = et_phone.getText().toString().trim();
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", mobile);
				try {
					String result = HttpClientUtils.post(path, params);
					Log.i("hdd", "获取用户注册及企业状态返回" + result);
					JSONObject jsonobject = new JSONObject(result);
					// Statuses map to messages as follows: 0 to 7, 1 to 8, 2 to 9 and -1 to 10. A
					// parse or network exception sends 6.
					String status = jsonobject.getString("status");
					//0 易总机个人已存在         1 易总机个人未注册     2 企业用户     -1	异常
					if ("0".equals(status)) {
						handler.sendEmptyMessage(7);
					} else if ("1".equals(status)) {
						handler.sendEmptyMessage(8);
					}else if("2".equals(status)){
						handler.sendEmptyMessage(9);
					}else if("-1".equals(status)){
						handler.sendEmptyMessage(10);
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
		// A delay of 0 and a period of 1000 ms make the task fire immediately and then once a
		// second, on the timer's own thread.
		timer = new Timer();
		task = new checkCode();
		timer.schedule(task, 0, 1000);
	}
	
	/** 重置定时器*/
	private void resetTimer() {
		// A cancelled Timer cannot be rescheduled, so both references are dropped and initTimer
		// builds fresh ones on the next request.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}
	
	/** 倒计时内部类*/
	private class checkCode extends TimerTask {
		@Override
		public void run() {
			// Only posts a message; the countdown state is changed by the handler on the main
			// thread.
			handler.sendEmptyMessage(2);
		}
	}
	
	
}
