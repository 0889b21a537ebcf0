/*
 * Free-trial registration screen. It checks the mobile number, the password pair and the SMS code
 * before posting a registration request on a background thread. Asking for a code starts a Timer
 * that posts a DIALTIMER message to the handler every second; the handler counts down from 60 and
 * then resets the timer and turns the code button back on. The server's registration status is
 * mapped to a message code, and the handler shows the matching dialog. On success, the dialog's OK
 * button opens LoginActivity and closes this screen.
 */
package com.synerex.phonecloudplatform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.synerex.phonecloudplatform.activity.LoginActivity;
import com.synerex.phonecloudplatform.data.transfer.UtilsDialog;
import com.synerex.phonecloudplatform.data.transfer.UtilsDialog.LeaveUtilsDialogListener;
import com.synerex.phonecloudplatform.net.HttpClientUtils;
import com.synerex.phonecloudplatform.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FreeTrialActivity extends Activity {

	private ImageView frIocn;
	private Button btRegister;
	private EditText mbNumber, setPassword, cfPassword, sMSCode;
	private TextView getCode;
	private String mSCode, confirmPwd;
	private String mobile, password;

	private UtilsDialog utilsDialog;

	/**
	 * Shared by the back icon, the code button and the register button. It re-reads all four
	 * inputs on each click, and RegisterRequest's thread later reads the same fields.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mobile = mbNumber.getText().toString().trim();
			password = setPassword.getText().toString().trim();
			confirmPwd = cfPassword.getText().toString().trim();
			mSCode = sMSCode.getText().toString().trim();
			Boolean isMobile = Utils.IsMobiPhoneNum(mobile);

			switch (v.getId()) {
			case R.id.fr_iocn:
				FreeTrialActivity.this.finish();
				break;
			case R.id.fr_get_code:
				// Uses the length of the untrimmed text; any length other than 11 falls to the
				// empty-number message.
				if (mbNumber.length() == 11) {
					if (isMobile) {
						// Stays disabled until the countdown reaches zero.
						getCode.setEnabled(false);
						SMSCodeTime();
						GetsmsCode();
					} else
						getUtilsDialog("请输入正确手机号", 1);
				} else
					getUtilsDialog("手机号不能为空", 1);
				break;
			case R.id.fr_bt_register:

				// Checks run in order: number format, empty number, empty password, mismatch,
				// password length, then code. Because && binds tighter than ||, the length test is
				// (1 to 5 chars) or more than 16, so "abc" typed in both fields passes the
				// mismatch check and gets the 6 to 16 message.
				if (mobile.length() != 0 && (mobile.length() != 11
						|| isMobile != true))
					getUtilsDialog("请输入正确手机号", 1);
				else if (mobile.length() == 0) {
					getUtilsDialog("手机号不能为空", 1);
				} else if (password.length() == 0) {
					getUtilsDialog("密码不能为空", 1);
				} else if (!password.equals(confirmPwd)) {
					getUtilsDialog("密码输入不一致", 1);
				} else if (password.length() > 0 && password.length() < 6
						|| password.length() > 16) {
					getUtilsDialog("请输入6到16位的密码", 1);
				} else if (confirmPwd.length() > 0 && confirmPwd.length() < 6
						|| confirmPwd.length() > 16) {
					getUtilsDialog("请输入6到16位的密码", 1);
				} else if (mSCode.length() <= 0) {
					getUtilsDialog("验证码不能为空", 1);
				} else {
					RegisterRequest();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_trial);
		initView();
	}

	private void initView() {
		mbNumber = (EditText) findViewById(R.id.fr_mobile_number);
		setPassword = (EditText) findViewById(R.id.fr_create_password);
		cfPassword = (EditText) findViewById(R.id.fr_confirm_password);
		sMSCode = (EditText) findViewById(R.id.fr_sms_code);
		getCode = (TextView) findViewById(R.id.fr_get_code);
		btRegister = (Button) findViewById(R.id.fr_bt_register);
		frIocn = (ImageView) findViewById(R.id.fr_iocn);
		setPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are attached on every resume, not in onCreate.
		frIocn.setOnClickListener(clickListener);
		getCode.setOnClickListener(clickListener);
		btRegister.setOnClickListener(clickListener);
	}

	private int codeTime = 60;
	private Timer SMSTimer = null;
	private TimerTask SMSTask = null;
	private final int DIALTIMER = 6;

	/**
	 * 启动获取验证码倒计时
	 */
	private void SMSCodeTime() {
		// The null check stops a second timer from starting while one is running.
		if (SMSTimer == null) {
			if (SMSTask == null) {
				SMSTask = new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = DIALTIMER;
						handler.sendMessage(message);
					}
				};
			}
			// Daemon timer whose first tick comes after one second and then every second; the task
			// only posts a message, so the countdown runs on the main thread.
			SMSTimer = new Timer(true);
			SMSTimer.schedule(SMSTask, 1000, 1000);
		}
	}

	/**
	 * 关闭倒计时
	 */
	private void SMSTimerReset() {
		// Nulling the task and timer lets SMSCodeTime build new ones, and removing queued
		// DIALTIMER messages stops a stale tick from changing codeTime after the reset.
		try {
			if (SMSTask != null) {
				SMSTask.cancel();
				SMSTask = null;
				SMSTimer.cancel();
				SMSTimer.purge();
				SMSTimer = null;
				if (handler != null) {
					synchronized (handler) {
						handler.notifyAll();
					}
					handler.removeMessages(DIALTIMER);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The handler sets codeTime back to 60 right after this returns.
		codeTime = 0;
		getCode.setText("获取验证码");
	}

	/**
	 * 获取验证码
	 */
	private void GetsmsCode() {
		final String path = new StringBuilder(getResources().getString(
				R.string.service_path)).append(
				"/cloudClient/staff/getIdentifyingCode.do").toString();
		// Exceptions from the code request are only printed, and nothing is sent to the handler.
		final String mobile = mbNumber.getText().toString().trim();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", mobile);
				try {
					String result = HttpClientUtils.post(path, params);
					JSONObject object = new JSONObject(result);
					String status = object.getString("status");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 注册请求
	 */
	private void RegisterRequest() {
		final String path = new StringBuilder(getResources().getString(
				R.string.service_path)).append(
				"/cloudClient/staff/register.do").toString();
		// Cleared before the thread starts; the request still uses mSCode read at click time, so a
		// retry needs the code typed again.
		sMSCode.setText("");// 清空验证码
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", mobile);
				params.put("password", password);
				params.put("confirmPwd", confirmPwd);
				params.put("identifyingCode", mSCode);
				params.put("enterpriseId", "企业");// 企业id或企业名称
				try {
					String result = HttpClientUtils.post(path, params);
					Log.i("hdd", "注册返回" + result);

					JSONObject object = new JSONObject(result);
					String status = object.getString("status");
					// "0", "4" and "2" pass through as message codes and any other status becomes
					// 1; a network error, bad JSON or a missing "status" gives 5.
					if (status.equals("0"))
						handler.sendEmptyMessage(0);
					else if (status.equals("4"))
						handler.sendEmptyMessage(4);
					else if (status.equals("2"))
						handler.sendEmptyMessage(2);
					else
						handler.sendEmptyMessage(1);

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(5);
				}
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				getUtilsDialog("您好，注册成功！您本次【易总机】体验时间为30分钟", 0);

				break;
			case 1:
				getUtilsDialog("注册失败！", 1);
				break;
			case 2:
				getUtilsDialog("验证码错误！", 1);
				break;
			case 4:
				getUtilsDialog("注册失败,用户已存在！", 1);
				break;
			case 5:
				getUtilsDialog("网络错误,请检查网络！", 2);
				break;
			// After 59 ticks codeTime is 1 and the label reads "1秒重新获取"; the 60th tick reaches 0
			// and restores the button.
			case DIALTIMER:
				codeTime--;
				if (codeTime == 0) {
					getCode.setEnabled(true);
					SMSTimerReset();
					codeTime = 60;
				} else
					getCode.setText(codeTime + "秒重新获取");

				break;

			default:
				break;
			}
		}
	};

	/**
	 * A type of 0 makes OK open LoginActivity and finish this activity; any other type only
	 * dismisses the dialog.
	 */
	private void getUtilsDialog(String content, final int type) {
		if (isFinishing()) {// 页面已关闭，不再弹出提示
			return;
		}
		utilsDialog = new UtilsDialog(this, R.style.Theme_dialog, content,
				new LeaveUtilsDialogListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.bt_uitls_ok:
							if (utilsDialog != null && type == 0) {
								Intent intent = new Intent(
										FreeTrialActivity.this,
										LoginActivity.class);
								startActivity(intent);
								utilsDialog.dismiss();
								finish();

							} else {
								utilsDialog.dismiss();
							}
							break;
						}
					}
				});
		utilsDialog.show();
	}

}
