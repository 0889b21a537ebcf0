/*
 * Fetches the extension package list from the server on a background thread and shows it in a
 * list, with a progress dialog while waiting. onCreate starts the request. The worker thread
 * refills the shared packagesInfos list and then sends the handler a message code. The handler
 * runs on the main thread, dismisses the dialog, and either binds the adapter or shows an error
 * toast. Tapping the back arrow closes the screen.
 */
package com.synerex.phonecloudplatform.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.adapter.GetPackagesListExtensionAdapter;
import com.synerex.phonecloudplatform.bean.PackagesInfo;
import com.synerex.phonecloudplatform.net.HttpClientUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPackagesListPackageActivity extends BaseActivity implements
		View.OnClickListener {

	/**进度对话框*/
	private ProgressDialog progressDialog;
	/**显示套餐列表的listView*/
	private ListView lv_packages;
	/**继续选择下一步的button*/
	private Button bt_next;
	/**返回图标*/
	private ImageView back_arrow;
	/**保存套餐信息列表*/
	private List<PackagesInfo> packagesInfos = new ArrayList<PackagesInfo>();
	/**GetPackagesListExtensionAdapter*/
	private GetPackagesListExtensionAdapter adapter;
	

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				// A new adapter is built on each success, over the same packagesInfos list the
				// worker thread filled.
				adapter = new GetPackagesListExtensionAdapter(
						GetPackagesListPackageActivity.this, packagesInfos, "2");
				lv_packages.setAdapter(adapter);
				break;
			case 1:
				progressDialog.dismiss();
				Toast.makeText(getBaseContext(), "获取列表失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				progressDialog.dismiss();
				Toast.makeText(getBaseContext(), "未查询到套餐信息",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_packages_list_packages);
		lv_packages = (ListView) findViewById(R.id.lv_packages);
		bt_next = (Button) findViewById(R.id.bt_next);
		back_arrow = (ImageView) findViewById(R.id.back_arrow);
		back_arrow.setOnClickListener(this);
		
		// Meal type "2" and pay type "YFF" are sent unchanged as the mealType and payType request
		// parameters.
		getPackagesList("2", "YFF");
	}

	// 获取扩展套餐列表
		private void getPackagesList(final String mealType,
				final String payType) {
			final String path = getResources().getString(R.string.service_path)
					+ "/cloudClient/meal/getMealList.do";

			// The dialog stays up until the handler gets a message, and every path through run
			// sends exactly one.
			progressDialog = ProgressDialog.show(this, "提示", "请稍候...");

			new Thread(new Runnable() {
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("payType", payType);
					params.put("mealType", mealType);
					params.put("extensionAmount", "3");
					try {
						String strRequestresult = HttpClientUtils
								.post(path, params);

						// Together, these three replacements turn arrays sent as quoted strings
						// into real JSON arrays, so "data":"[{\"a\":1}]" becomes "data":[{"a":1}].
						// The last step also removes every other backslash in the body.
						strRequestresult = strRequestresult.replaceAll("\""
								+ "\\[", "\\[");
						strRequestresult = strRequestresult.replaceAll("\\]"
								+ "\"", "\\]");
						strRequestresult = strRequestresult.replaceAll(
								"\\\\", "");
						Log.i("hdd","获取选择套餐列表"+strRequestresult);
						JSONObject jsonObject = new JSONObject(strRequestresult);
						String status = jsonObject.getString("status");
						if ("0".equals(status)) {
							JSONArray mealListArray = jsonObject
									.getJSONArray("data");
							// 获取套餐列表信息
							packagesInfos.clear();

							// The list is cleared first so that repeated loads do not duplicate
							// rows. Each row takes its price from data entry i, and its duration
							// and validity from the first element of services.
							for (int i = 0; i < mealListArray.length(); i++) {
								PackagesInfo packagesInfo = new PackagesInfo();
								packagesInfo.setPrice(mealListArray
										.getJSONObject(i).getString(
												"setmealDetailPrice"));
								// 订单扩展信息
								JSONObject mealListObject = jsonObject
										.getJSONArray("services")
										.getJSONObject(0);
								packagesInfo
										.setLast(mealListObject
												.getString("setmealRelationDuration"));
								packagesInfo.setDiscount(mealListObject
										.getString("setmealRelationValidity")
										+ "个月");

								packagesInfos.add(packagesInfo);
							}
							// An extra final row offers to skip choosing and use the service now,
							// with empty discount and duration. So on success the list always has
							// at least one row.
							PackagesInfo packagesInfo = new PackagesInfo();
							packagesInfo.setPrice("暂不选择，立即使用。");
							packagesInfo.setDiscount("");
							packagesInfo.setLast("");
							packagesInfos.add(packagesInfo);
							handler.sendEmptyMessage(0);
						} else if ("-1".equals(status) || "1".equals(status)) {
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(2);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A missing key, a bad JSON body or a network error all end here as
						// failure code 1.
						handler.sendEmptyMessage(1);
					}
				}
			}).start();
		}
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_arrow:
					// After finish, control falls into default, which does nothing.
					finish();
		default:
			break;
		}

	}
}
