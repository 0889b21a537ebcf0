/*
 * Lets the user pick at most one feedback category, write feedback and an optional contact, and
 * post it to the server on a background thread along with the stored access token. The result
 * comes back through the handler on the main thread, which shows a dialog and re-enables the
 * submit button. After a successful post, the text is added to a local history in the "mference"
 * preferences. The history is stored as a count under "ke" plus entries "contents1" to
 * "contentsN", and it is rebuilt into the list adapter each time it changes.
 */
package com.synerex.phonecloudplatform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.synerex.phonecloudplatform.adapter.FeedbackAdapter;
import com.synerex.phonecloudplatform.data.transfer.UtilsDialog;
import com.synerex.phonecloudplatform.data.transfer.UtilsDialog.LeaveUtilsDialogListener;
import com.synerex.phonecloudplatform.net.HttpClientUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 反馈意见
 */
public class FeedbackActivity extends Activity {

	private Button advisoryButton, proposalButton, otherButton, submitButton;
	private ImageView backArrow;
	private EditText feedbackEdit, contactEdit;
	private Context mContext;

	/**
	 * Shared preferences file that holds both the access token read at submit time and the local
	 * feedback history.
	 */
	private SharedPreferences mprePreferences;
	private FeedbackAdapter adapter;
	private ListView listView;
	private UtilsDialog dialog;

	/**
	 * Mirrors the "ke" count in preferences, reloaded from there before each save.
	 */
	private int feedbackCount;// 存储条数
	private List<String> items;
	private int savedCount;

	private String content;
	private String type = "";// 选中的反馈类别：1咨询，2建议，3其他，空为未选

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Has to come before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		mContext = FeedbackActivity.this;
		mprePreferences = mContext.getSharedPreferences("mference", Context.MODE_PRIVATE);
		// initView must run first, since addAdapter and initData both use the views it looks up.
		initView();
		addAdapter();
		initData();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.lv_feeaback);
		advisoryButton = (Button) findViewById(R.id.bt_advisory);
		proposalButton = (Button) findViewById(R.id.bt_proposal);
		otherButton = (Button) findViewById(R.id.bt_other);
		feedbackEdit = (EditText) findViewById(R.id.et_feedback_contents);
		contactEdit = (EditText) findViewById(R.id.feedback_et_contact);
		submitButton = (Button) findViewById(R.id.feedback_bt_submit);
		backArrow = (ImageView) findViewById(R.id.feeaback_back_arrow);

		feedbackEdit.setText("");// 初始化
		contactEdit.setText("");
		advisoryButton.setClickable(false);
		proposalButton.setClickable(false);
		otherButton.setClickable(false);
	}

	private void initData() {
		// The hint is cleared on the first focus and is not put back when focus leaves.
		feedbackEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					feedbackEdit.setHint("");
				}
			}
		});

		// 各按钮点击，其中最多只能1个被选中
		advisoryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the selected button clears type to "" and unchecks it; tapping any other
				// sets type to "1" and repaints the other shown buttons as unchecked, so at most
				// one stays checked.
				if (!"1".equals(type)) {
					type = "1";
					advisoryButton.setBackgroundResource(R.drawable.check_true);
					if (proposalButton.isShown()) {
						proposalButton
								.setBackgroundResource(R.drawable.check_false);
					}
					if (otherButton.isShown()) {
						otherButton.setBackgroundResource(R.drawable.check_false);
					}
				} else {
					type = "";
					advisoryButton.setBackgroundResource(R.drawable.check_false);
				}
			}
		});

		proposalButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!"2".equals(type)) {
					type = "2";
					proposalButton.setBackgroundResource(R.drawable.check_true);
					if (advisoryButton.isShown()) {
						advisoryButton
								.setBackgroundResource(R.drawable.check_false);
					}
					if (otherButton.isShown()) {
						otherButton.setBackgroundResource(R.drawable.check_false);
					}
				} else {
					type = "";
					proposalButton
							.setBackgroundResource(R.drawable.check_false);
				}
			}
		});
		otherButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!"3".equals(type)) {
					type = "3";
					otherButton.setBackgroundResource(R.drawable.check_true);
					if (proposalButton.isShown()) {
						proposalButton
								.setBackgroundResource(R.drawable.check_false);
					}
					if (advisoryButton.isShown()) {
						advisoryButton
								.setBackgroundResource(R.drawable.check_false);
					}
				} else {
					type = "";
					otherButton.setBackgroundResource(R.drawable.check_false);
				}
			}
		});
		backArrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});

		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Whitespace-only text counts as empty, and no request is sent.
				if (feedbackEdit.getText().toString().trim().length() == 0) {

					content = "反馈内容不能为空";
					setDialog(content, 5);

				} else {
					// Disabled until the handler receives SUCCESS, FAILURE or ERROR, and every one
					// of those re-enables it, so one request is in flight at a time.
					submitButton.setEnabled(false);
					new Thread(new Runnable() {

						@Override
						public void run() {

							String path = new StringBuilder(getResources()
									.getString(R.string.service_path))
									.append("/cloudClient/feedBack/saveFeedBack.do")
									.toString();

							String content = feedbackEdit.getText().toString()
									.trim();
							String contact = contactEdit.getText().toString()
									.trim();
							System.out.println("" + contact);
							// An empty token is sent when none has been stored.
							String token = mprePreferences.getString(
									"accessToken", "");

							try {
								Map<String, String> params = new HashMap<String, String>();
								params.put("client_type", "1");
								params.put("content", content);
								params.put("contact", contact);
								params.put("type", type);
								// The token goes to postToken as a single "token=<value>" string,
								// apart from the form parameters.
								String result = HttpClientUtils.postToken(path,
										params, "token=" + token);
								JSONObject object = new JSONObject(result);
								String data = object.getString("data");
								// Only a "data" value of "0" counts as success; any other value
								// gives FAILURE, while a missing "data" key, unparsable JSON or a
								// network exception reaches the catch and gives ERROR.
								if ("0".equals(data) && data != null) {
									handler.sendEmptyMessage(SUCCESS);
								} else {
									handler.sendEmptyMessage(FAILURE);
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(ERROR);

							}
						}
					}).start();
				}
			}
		});
	}

	/**
	 * Values of msg.what passed from the submit thread to the handler.
	 */
	protected static final int SUCCESS = 0;
	protected static final int FAILURE = 1;
	protected static final int ERROR = 2;

	/**
	 * 定义handler处理不同的消息
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// The handler is created while the activity is built on the main thread, so these cases
		// can touch views.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:

				// Has to run before the text is cleared, because SaveFcontents reads the entry
				// from feedbackEdit.
				SaveFcontents();// 内容保存到本地列表
				feedbackEdit.setText("");
				// SaveFcontents has already set a new adapter holding the updated list.
				adapter.notifyDataSetChanged();
				submitButton.setEnabled(true);
				content = "内容提交成功";
				setDialog(content, 0);
				break;

			case FAILURE:
				submitButton.setEnabled(true);
				content = "内容提交失败";
				setDialog(content, 1);
				break;
			case ERROR:
				submitButton.setEnabled(true);
				content = "网络错误";
				setDialog(content, 2);
				break;

			}
		};
	};

	/**
	 * 创建提示对话框
	 * 
	 * @param content
	 *            提示内容
	 * @param typeCon
	 *            提示类型
	 */
	private void setDialog(String content, final int typeCon) {
		if (isFinishing()) {// 页面已关闭，不再弹出提示
			return;
		}
		// The OK button only dismisses the dialog, whatever typeCon is.
		dialog = new UtilsDialog(mContext, R.style.Theme_dialog, content,
				new LeaveUtilsDialogListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.bt_uitls_ok:
							if (dialog != null) {
								dialog.dismiss();
							}
							break;
						}
					}
				});
		dialog.show();
	}

	/**
	 * 
	 * 给listview添加adapter
	 */
	private void addAdapter() {

		// For example, ke = 3 loads contents1, contents2 and contents3 in order; with ke = 0 no
		// adapter is set and the list stays empty.
		feedbackCount = mprePreferences.getInt("ke", 0);
		if ((feedbackCount - 1) >= 0) {
			items = new ArrayList<String>();
			for (int i = 1; i <= feedbackCount; i++) {
				String pContents = mprePreferences.getString("contents" + i,
						"");
				items.add(pContents);

			}

			adapter = new FeedbackAdapter(mContext, items);
			listView.setAdapter(adapter);
		}

	}

	/****
	 * 本地存储数据
	 */
	private void SaveFcontents() {

		String contents = feedbackEdit.getText().toString();

		Editor editor = mprePreferences.edit();

		// Re-reads the stored count, so ke = 2 leads to writing contents3 and ke = 3 in one
		// commit, which writes synchronously.
		feedbackCount = mprePreferences.getInt("ke", 0);
		if (contents != null) {
			feedbackCount += 1;
			savedCount = feedbackCount;
			editor.putInt("ke", savedCount);
			editor.putString("contents" + feedbackCount, contents);
			editor.commit();
		}

		// Rebuilds the whole list from preferences after the commit and swaps in a new adapter
		// rather than appending to the old one.
		if ((feedbackCount - 1) >= 0) {
			items = new ArrayList<String>();
			int count = mprePreferences.getInt("ke", 0);
			for (int i = 1; i <= count; i++) {
				String pContents = mprePreferences.getString("contents" + i,
						"");
				items.add(pContents);

			}

			adapter = new FeedbackAdapter(mContext, items);
			listView.setAdapter(adapter);

		}

	}

}
