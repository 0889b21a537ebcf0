/*
 * Shows the account's certification state, picked by the "status" intent extra, and either closes
 * or fetches the enterprise's certification data so it can be filled in again. For codes "1" (not
 * submitted) and "3" (not passed), the confirm button calls getEnterCertificationInfo. That method
 * posts the phone number from a worker thread, parses the JSON reply into a CompanyApproveInfo,
 * and sends the main-thread handler message 30, 31 or 32. Message 30 opens CompanyApproveActivity
 * with that info and closes this screen; 31 and 32 only dismiss the progress dialog and show a
 * toast. The progressDialog field is shared by the starting call and the handler that dismisses
 * it.
 */
package com.synerex.phonecloudplatform.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.bean.CompanyApproveInfo;
import com.synerex.phonecloudplatform.net.HttpClientUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApproveStatusActivity extends BaseActivity implements View.OnClickListener{
	private ImageView iv_status,iv_back,iv_status_big;
	private TextView tv_status,tv_status_big,tv_warning;
	private Button btn_confirm;
	/**
	 * Raw status code from the launching intent, compared with "x".equals(status), so a missing
	 * extra (null) matches no branch and leaves the layout's default texts.
	 */
	private String status;
	private LinearLayout ll_status;
	private SharedPreferences mprePreferences;
	/**
	 * Phone number from the intent, sent to the server as the "mobile_phone" parameter.
	 */
	private String mobile_phone;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approve_status);
		status=getIntent().getStringExtra("status");
		mobile_phone=getIntent().getStringExtra("mobile_phone");
		mprePreferences=getSharedPreferences("mference", MODE_APPEND);
		// Must run before the branches below, because they write to the views that initView looks
		// up.
		initView();
		// Only the codes "1" to "4" change the screen, and each branch sets only some views, so
		// any view a branch skips keeps its layout default.
		if("1".equals(status)){
			//未填写信息
			iv_status_big.setImageResource(R.drawable.warning_big_cion);
			iv_status.setImageResource(R.drawable.submit_icon);
			tv_status_big.setText("您尚未提交认证资料");
			tv_status.setText("信息未填写");
			btn_confirm.setText("立即提交");
			tv_warning.setText("非常抱歉，您的认证资料还未提交，请点击立即提交填写相关资料。");
		}else if("2".equals(status)){
			//审核中
			tv_status_big.setText("您提交的资料正在审核中");
			btn_confirm.setText("等待审核");
			btn_confirm.setBackgroundColor(Color.parseColor("#b9b9b9"));
			// INVISIBLE keeps the row's space in the layout while hiding it, so the screen does
			// not shift during review.
			ll_status.setVisibility(View.INVISIBLE);
			tv_status.setText("信息审核中");
			tv_warning.setText("您的资料已经成功提交，我们会在工作日的24小时内完成审核，请耐心等待，谢谢！");
		}else if("3".equals(status)){
			iv_status_big.setImageResource(R.drawable.fail_icon);
			iv_status.setImageResource(R.drawable.approve_fail);
			tv_warning.setText("非常抱歉，您的部分资料未通过审核，请点击重新提交补充相关资料。");
			btn_confirm.setText("重新提交");
		}else if("4".equals(status)){
			iv_status.setImageResource(R.drawable.apprpve_success);
			btn_confirm.setText("确定");
			tv_status.setText("信息已完整填写");
			tv_warning.setText("本号码为您的易总机号码，欢迎您成为正式用户!");
		}
	}
	private void initView() {
		iv_status=(ImageView) findViewById(R.id.iv_status);
		iv_status_big=(ImageView) findViewById(R.id.iv_status_big);
		tv_status=(TextView) findViewById(R.id.tv_status);
		tv_status_big=(TextView) findViewById(R.id.tv_status_big);
		tv_warning=(TextView) findViewById(R.id.tv_warning);
		btn_confirm=(Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		ll_status=(LinearLayout) findViewById(R.id.ll_status);
		iv_back=(ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.btn_confirm:
			// Codes "1" and "3" both fetch the stored data to refill the form, "2" and "4" just
			// close the screen, and any other value makes the button do nothing.
			if("1".equals(status)){
				//立即提交，跳转至公司认证页面
				getEnterCertificationInfo(mobile_phone);
			}else if("2".equals(status)){
				//等待审核
				this.finish();
			}else if("3".equals(status)){
				//重新提交
				getEnterCertificationInfo(mobile_phone);
			}else if ("4".equals(status)) {
				//确定
				this.finish();
			}
			break;
		}
	}
	/**
	 * 获取企业认证信息
	 */
	private void getEnterCertificationInfo(final String mobile_phone) {
		// Relative endpoint, appended to the service_path string resource to form the full URL.
		String url="/cloudClient/enterprise/getEnterCertificationInfo.do";
		final String path=getResources().getString(R.string.service_path)+url;
		// Shown on the main thread before the worker starts; each handler case dismisses it.
		progressDialog=ProgressDialog.show(this, "提示", "正在获取认证信息...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params=new HashMap<String, String>();
				params.put("mobile_phone", mobile_phone);
				try {
					String result=HttpClientUtils.post(path, params);
					Log.i("hdd", "获取认证信息返回"+result);
					JSONObject object=new JSONObject(result);
					// This local status is the server's reply code and shadows the field; "0"
					// carries data, "1" reports failure, and any other value sends no message at
					// all.
					String status=object.getString("status");
					if(status.equals("0")){
						// getJSONObject and getString throw JSONException when a key is absent,
						// which falls into the catch below and becomes message 32.
						JSONObject data=object.getJSONObject("data");
						CompanyApproveInfo info=new CompanyApproveInfo();
						info.setEnterprise_phone(data.getString("enterprise_phone"));
						info.setEnterprise_name(data.getString("enterprise_name"));
						info.setEnterprise_contact(data.getString("enterprise_contact"));
						info.setContact_mobile(data.getString("contact_mobile"));
						info.setEnterprise_certification_flg(data.getString("enterprise_certification_flg"));
						info.setEnterprise_certification_nopass_reason(data.getString("enterprise_certification_nopass_reason"));
						info.setEnterprise_business_license_img_passflg(data.getString("enterprise_business_license_img_passflg"));
						info.setEnterprise_organization_code_img_passflg(data.getString("enterprise_organization_code_img_passflg"));
						info.setContact_id_img_z_passflg(data.getString("contact_id_img_z_passflg"));
						info.setContact_id_img_f_passflg(data.getString("contact_id_img_f_passflg"));
						info.setContact_big_img_passflg(data.getString("contact_big_img_passflg"));
						Message message=new Message();
						message.obj=info;
						message.what=30;
						handler.sendMessage(message);
					}else if(status.equals("1")){
						//获取信息失败
						handler.sendEmptyMessage(31);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, from the network call or from JSON parsing, is reported to
					// the user the same way, as a connection failure.
					handler.sendEmptyMessage(32);
				}
			}
		}).start();
	}

	/**
	 * Created as a field of the activity, so handleMessage runs on the main thread, where
	 * dismissing dialogs, showing toasts and starting activities are allowed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case 30:
				//获取数据成功
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				CompanyApproveInfo info=(CompanyApproveInfo) msg.obj;
				Intent intent=new Intent(getBaseContext(), CompanyApproveActivity.class);
				intent.putExtra("enterprise_phone", info.getEnterprise_phone());
				// register_mobile comes from the saved preference "name", not from the
				// mobile_phone extra this screen was given.
				intent.putExtra("register_mobile", mprePreferences.getString("name", ""));
				// The whole bean is passed as an extra, so CompanyApproveInfo has to be
				// Serializable or Parcelable for this putExtra to compile.
				intent.putExtra("info", info);
				startActivity(intent);
				ApproveStatusActivity.this.finish();
				break;
			case 31:
				//获取信息失败
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				Toast.makeText(getBaseContext(), "获取信息失败", Toast.LENGTH_SHORT).show();
				break;
			case 32:
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				Toast.makeText(getBaseContext(), "连接失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
}
