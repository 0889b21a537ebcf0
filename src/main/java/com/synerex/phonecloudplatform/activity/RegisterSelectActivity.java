/*
 * Returns the user's choice to the caller as a bare result code: 5 for an official company, 6 for
 * a trial, 7 for closing.
 */
package com.synerex.phonecloudplatform.activity;

import android.os.Bundle;
import android.view.View;

import com.synerex.phonecloudplatform.R;

/*
 * 注册后选择企业类型：正式企业返回5，体验企业返回6，关闭返回7
 */
public class RegisterSelectActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_select);
		findViewById(R.id.btn_register_official).setOnClickListener(this);
		findViewById(R.id.btn_register_experience).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register_official:
			setResult(5);
			break;
		case R.id.btn_register_experience:
			setResult(6);
			break;
		case R.id.iv_back:
			setResult(7);
			break;
		}
		// Each button finishes the screen after setting its code.
		finish();
	}

	@Override
	public void onBackPressed() {
		// The back key also reports 7, so backing out gives 7 rather than the default cancel code.
		setResult(7);
		finish();
	}
}
