package com.synerex.phonecloudplatform.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.synerex.phonecloudplatform.R;

/**
 * 版本更新提示：显示新版本的更新内容
 */
public class UpdateManager {

	private Context mContext;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 显示新版本提示框
	 * 
	 * @param content
	 *            更新内容
	 */
	public void shownewversiondialog(String content) {
		final Dialog dialog = new Dialog(mContext, R.style.Theme_dialog);
		View view = LayoutInflater.from(mContext).inflate(R.layout.update_dialog, null);
		((TextView) view.findViewById(R.id.tv_content)).setText(content);
		view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
}
