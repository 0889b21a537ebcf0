/*
 * Dialog that inflates the given layout and forwards taps on its OK button to the caller's
 * listener. The dialog does not dismiss itself; the listener decides what happens.
 */
package com.synerex.phonecloudplatform.data.transfer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.synerex.phonecloudplatform.R;

/**
 * 拨号界面的提示对话框（拨打自己的号码时），点击确定交给调用方处理
 */
public class CallDialog extends Dialog implements View.OnClickListener {

	public interface LeaveMyDialogListener {
		void onClick(View v);
	}

	private int layoutRes;
	private LeaveMyDialogListener listener;

	public CallDialog(Context context, int layoutRes, int theme,
			LeaveMyDialogListener listener) {
		super(context, theme);
		this.layoutRes = layoutRes;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);
		// The layout passed in must contain bt_ok, otherwise findViewById returns null here.
		findViewById(R.id.bt_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		listener.onClick(v);
	}
}
