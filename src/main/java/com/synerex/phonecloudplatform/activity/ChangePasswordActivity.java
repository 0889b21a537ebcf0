/*
 * Lets the signed-in user change the password. initData reads the access token, the stored MD5 of
 * the current password and the mobile "name" from the "mference" preferences. The confirm button
 * then validates the three fields locally, checks the old password's hash, and posts both hashes
 * with the token from a worker thread. Replies come back through handleMessage as SUCCESS, FAILURE
 * or ERROR, each shown by setDialog, and only SUCCESS closes the screen once OK is pressed. On
 * success the new hash replaces "pass" and, when "issavepass" is set, the users table row.
 */
package com.synerex.phonecloudplatform.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.data.transfer.UtilsDialog;
import com.synerex.phonecloudplatform.db.CompanyInfoDbHelper;
import com.synerex.phonecloudplatform.net.HttpClientUtils;
import com.synerex.phonecloudplatform.utils.Md5Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends BaseActivity implements UtilsDialog.LeaveUtilsDialogListener, Handler.Callback {
	private EditText formerPassword, newPassword, confirmNewPassword;
	private Button determine;
	private ImageView iocnArrow;

	/**
	 * Message codes; SUCCESS is 0, which also serves as the setDialog code that closes the screen.
	 */
	protected static final int SUCCESS = 0;
	protected static final int ERROR = 1;
	protected static final int FAILURE = 2;
	public Handler handler;
	private String content;
	private Context mContext;
	/**
	 * Stored MD5 of the current password, compared with the MD5 of whatever is typed as the old
	 * password.
	 */
	private String fPassword2;

	private String token;
	private ProgressDialog progressDialog;
	private UtilsDialog dialog;
	private String name;
	private SharedPreferences mprePreferences;
	private boolean issavepass;

	/**
	 * Empty body required by LeaveUtilsDialogListener; the dialogs here use their own anonymous
	 * listeners instead.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_password_activity);

		this.mContext = this;
		// Uses this activity as the Callback and is built on the main thread, so handleMessage
		// runs there.
		handler = new Handler(this);

		initView();
		initData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		formerPassword = (EditText) findViewById(R.id.former_password);
		newPassword = (EditText) findViewById(R.id.new_password);
		confirmNewPassword = (EditText) findViewById(R.id.confirm_new_password);
		determine = (Button) findViewById(R.id.lllok);
		iocnArrow = (ImageView) findViewById(R.id.iocn_arrow_new);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		mprePreferences = mContext.getSharedPreferences("mference", MODE_PRIVATE);

		token = mprePreferences.getString("accessToken", "");
		fPassword2 = mprePreferences.getString("pass", "");
		name = mprePreferences.getString("name", "");

		/**
		 * 输入原密码失去焦点的监听
		 */
		formerPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String fPassword = formerPassword.getText().toString().trim();
				// 失去焦点
				if (!hasFocus) {

					if (fPassword.length() > 0) {
						fPassword = Md5Util.encryption(fPassword);
						if (!fPassword.equals(fPassword2)) {
							setDialog("原密码错误", 4);
						}
					} else {
						setDialog("密码不能为空", 4);
					}
				}
			}
		});

		iocnArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ChangePasswordActivity.this.finish();

			}
		});

		determine.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String fPassword = formerPassword.getText().toString().trim();
				final String nPassword = newPassword.getText().toString().trim();
				String cPassword = confirmNewPassword.getText().toString().trim();
				// Checks run in this order: both fields non-empty, new equals confirm, length
				// range, then the old hash. The first check that fails shows its message with code
				// 5.
				if (fPassword.length() > 0 && nPassword.length() > 0) {
					if (nPassword.equals(cPassword)) {
						// New passwords must be 6 to 16 characters inclusive; "abc12" (5) and any
						// 17-character entry fail, while "abc123" passes. Because confirm already
						// equals new, the next check gives the same result.
						if ((nPassword.length() > 0 && (nPassword.length() < 6)) || (nPassword.length() > 16)) {
							content = "提示:请输入6到16位的密码";
							setDialog(content, 5);
						} else if ((cPassword.length() > 0 && (cPassword.length() < 6)) || (cPassword.length() > 16)) {
							content = "提示:请输入6到16位的密码";
							setDialog(content, 5);
						} else {
							// Comparing the hash locally means a wrong old password is rejected
							// before any network call.
							if (Md5Util.encryption(fPassword).equals(fPassword2)) {
								progressDialog = ProgressDialog.show(mContext, "提示", "请稍后...");
								new Thread() {
									@Override
									public void run() {
										try {
											String path = getResources().getString(R.string.service_path) + "/cloudClient/staff/modifyPwd.do";
											Map<String, String> params = new HashMap<String, String>();
											// Only hashes are sent, together with the stored
											// mobile name and the token passed as "token=" plus
											// its value.
											params.put("oldPwd", Md5Util.encryption(fPassword));
											params.put("newPwd", Md5Util.encryption(nPassword));
											params.put("mobile", name);
											String resultJson = HttpClientUtils.postToken(path, params, "token=" + token);
											Log.i("hdd", "修改密码返回"+resultJson);
											/**
											 * 解析json
											 */
											JSONObject jobject = new JSONObject(resultJson);
											String status = jobject.getString("status");
											String data = jobject.getString("data");
											// Success needs both status and data to be "0"; any
											// other reply is FAILURE, and an exception (network
											// error or missing key) becomes ERROR.
											if ((status != null && "0".equals(status)) 
													&& (data != null && "0".equals(data))) {
												// SUCCESS is posted before SetUserInfo runs, so the
												// stored hash is written on the worker thread while
												// the success dialog may already be showing.
												ChangePasswordActivity.this.handler.sendEmptyMessage(SUCCESS);
												SetUserInfo(nPassword);
											} else {
												ChangePasswordActivity.this.handler.sendEmptyMessage(FAILURE);
											}
										} catch (Exception e) {
											e.printStackTrace();
											ChangePasswordActivity.this.handler.sendEmptyMessage(ERROR);
										}
									}

								}.start();
							} else {
								content = "提示:旧密码错误";
								setDialog(content, 5);
							}
						}
					} else {
						content = "提示:新密码两次输入不一致";
						setDialog(content, 5);
					}
				} else {
					content = "提示:密码不能为空";
					setDialog(content, 5);
				}
			}
		});
	}

	/**
	 * 修改密码成功后，将密码保到preferences文件及数据库
	 */
	public void SetUserInfo(String pw) {
		mprePreferences = mContext.getSharedPreferences("mference", MODE_APPEND);
		issavepass = mprePreferences.getBoolean("issavepass", false);
		SharedPreferences.Editor mEditor = mprePreferences.edit();
		// commit writes synchronously, so the new hash is on disk before the optional database
		// update.
		mEditor.putString("pass", Md5Util.encryption(pw));
		mEditor.commit();
		if (issavepass) {
			// The database value is the plain password's length followed by its hash; for a
			// 6-character password it is "6" followed by that hash.
			saveuserinfo(pw.length() + Md5Util.encryption(pw));
		}

	}

	/**
	 * 如果勾选了记住密码，那么将密码保存到数据库
	 */
	private void saveuserinfo(String pw) {
		SQLiteDatabase mDB = CompanyInfoDbHelper.Instance(mContext);
		ContentValues cv = new ContentValues();
		cv.put("password", pw);

		// Updates only rows whose mobile equals name; if no row matches, the table is unchanged.
		mDB.update("users", cv, "mobile=?", new String[] { name });
		mDB.close();
	}

	/**
	 * The code decides what OK does: 0 finishes the activity, and every other code only dismisses
	 * the dialog and returns focus to the old-password field.
	 */
	private void setDialog(String content, final int code) {
		dialog = new UtilsDialog(mContext, R.style.Theme_dialog, content, new UtilsDialog.LeaveUtilsDialogListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				//点击确定按钮触发事件
				case R.id.bt_uitls_ok:
					if (null != dialog) {
						dialog.dismiss();
						formerPassword.requestFocus();
					}
					if (code == 0) {
						ChangePasswordActivity.this.finish();
					}
					break;
				}
			}
		});
		dialog.show();
	}

	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		//网络异常
		case ERROR:
			// progressDialog is set before the worker starts, so it exists by the time any of
			// these messages arrives.
			progressDialog.dismiss();
			content = "提示:网络异常";
			setDialog(content, 1);
			break;
			//密码修改失败
		case FAILURE:
			progressDialog.dismiss();
			content = "提示:密码修改失败";
			setDialog(content, 2);
			break;
			//密码修改成功
		case SUCCESS:
			progressDialog.dismiss();
			content = "提示:密码修改成功";
			setDialog(content, 0);
			break;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics page tracking; onPageStart here pairs with onPageEnd in onPause.
		MobclickAgent.onPageStart("ChangePasswordActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChangePasswordActivity");
		MobclickAgent.onPause(this);
	}
}
