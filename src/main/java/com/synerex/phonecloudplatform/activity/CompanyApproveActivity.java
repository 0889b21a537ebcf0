package com.synerex.phonecloudplatform.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.bean.CompanyApproveInfo;

/*
 * 企业认证：填写企业资料
 */
public class CompanyApproveActivity extends BaseActivity {
	private String enterprise_phone;
	private String register_mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_approve);
		enterprise_phone = getIntent().getStringExtra("enterprise_phone");
		register_mobile = getIntent().getStringExtra("register_mobile");
		EditText et_enterprise_name = (EditText) findViewById(R.id.et_enterprise_name);
		EditText et_enterprise_contact_name = (EditText) findViewById(R.id.et_enterprise_contact_name);
		EditText et_enterprise_contact_mobile = (EditText) findViewById(R.id.et_enterprise_contact_mobile);
		et_enterprise_contact_mobile.setText(register_mobile);
		// 重新提交时显示上次提交的资料
		CompanyApproveInfo info = (CompanyApproveInfo) getIntent().getSerializableExtra("info");
		if (info != null) {
			et_enterprise_name.setText(info.getEnterprise_name());
			et_enterprise_contact_name.setText(info.getEnterprise_contact());
			et_enterprise_contact_mobile.setText(info.getContact_mobile());
		}
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
