/*
 * Dialog with a fixed layout that shows the given message text and forwards the OK tap to the
 * caller's listener, without dismissing itself.
 */
package com.synerex.phonecloudplatform.data.transfer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.synerex.phonecloudplatform.R;

/**
 * 提示对话框：显示一段提示内容和确定按钮，点击交给调用方处理
 */
public class UtilsDialog extends Dialog implements View.OnClickListener {

	public interface LeaveUtilsDialogListener {
		void onClick(View v);
	}

	private String content;
	private LeaveUtilsDialogListener listener;

	public UtilsDialog(Context context, int theme, String content,
			LeaveUtilsDialogListener listener) {
		super(context, theme);
		this.content = content;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The text is set only after setContentView, since tv_content exists only from this point;
		// content waits in its field from the constructor until then.
		setContentView(R.layout.uitls_dialog);
		((TextView) findViewById(R.id.tv_content)).setText(content);
		findViewById(R.id.bt_uitls_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		listener.onClick(v);
	}
}
