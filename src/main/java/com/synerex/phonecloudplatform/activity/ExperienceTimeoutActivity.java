/*
 * Shown when the trial has ended; it reports the choice to the calling activity as result code 7
 * (certify) or 8 (exit) and then closes.
 */
package com.synerex.phonecloudplatform.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.synerex.phonecloudplatform.R;

public class ExperienceTimeoutActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_aaprove,btn_exit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_experience_end);
		btn_aaprove=(Button) findViewById(R.id.btn_aaprove);
		btn_exit=(Button) findViewById(R.id.btn_exit);
		btn_aaprove.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_aaprove:
				//点击认证按钮，返回结果码7
				setResult(7);
				this.finish();
				break;
			case R.id.btn_exit:
				//点击退出按钮，返回结果码8
				setResult(8);
				this.finish();
				break;
		}
	}

}
