/*
 * Dialog that inflates the given layout and forwards taps on both its confirm and cancel buttons
 * to one listener. The dialog itself does not dismiss.
 */
package com.synerex.phonecloudplatform.data.transfer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.synerex.phonecloudplatform.R;

/**
 * 退出登录确认对话框，确定和取消都交给调用方处理
 */
public class LoginOutDialog extends Dialog implements View.OnClickListener {

	public interface LeaveLoginOutDialogListener {
		void onClick(View v);
	}

	private int layoutRes;
	private LeaveLoginOutDialogListener listener;

	public LoginOutDialog(Context context, int layoutRes, int theme,
			LeaveLoginOutDialogListener listener) {
		super(context, theme);
		this.layoutRes = layoutRes;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);
		findViewById(R.id.bt_login_out_ok).setOnClickListener(this);
		// The layout passed in must contain both bt_login_out_ok and bt_cancle.
		findViewById(R.id.bt_cancle).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both buttons arrive here, so the listener tells them apart by v.getId().
		listener.onClick(v);
	}
}
