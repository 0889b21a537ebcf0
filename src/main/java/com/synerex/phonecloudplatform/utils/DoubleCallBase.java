/*
 * Places outgoing calls using the access token and user values kept in the private "mference"
 * preferences. SetCallBase dials some numbers straight through LinphoneDeveloper; for others it
 * asks the server on a worker thread which route to take, and records it as "isRoute" and
 * "islocal". DoubleCall posts a two-party call request and saves the returned call id. SingleCall
 * binds caller and callee on the server, and then its Handler either dials the enterprise number
 * with the system dialer or shows a failure toast. getNetWorkState and isNetWork classify the
 * active connection.
 */
package com.synerex.phonecloudplatform.utils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.synerex.phonecloudplatform.MyApplication;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.net.HttpClientUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.linphone.LinphoneDeveloper;

public class DoubleCallBase {
	/**
	 * Application context, taken when the object is built; activities started from it need
	 * FLAG_ACTIVITY_NEW_TASK, as set in the Handler.
	 */
	private Context mContext = MyApplication.getContext();
	private SharedPreferences mprePreferences;
	/**
	 * Codes returned by isNetWork, which returns -1 when there is no active network.
	 */
	private static final int CMNET = 0;
	private static final int WIFI = 1;
	private static final int CMWAP = 2;
	/**
	 * Created only by SingleCall, and dismissed by each Handler case, so messages must come only
	 * after SingleCall has shown it.
	 */
	private ProgressDialog progressDialog;


	public DoubleCallBase() {
		super();
		if (mprePreferences == null)
			mprePreferences = mContext.getSharedPreferences("mference", Context.MODE_PRIVATE);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				// obj is the erpext value sent from SingleCall. ACTION_CALL places the call at
				// once and needs the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + msg.obj));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				break;

			case 1:
				progressDialog.dismiss();
				Toast.makeText(mContext, "呼叫失败", Toast.LENGTH_SHORT).show();
				break;

			case 2:
				progressDialog.dismiss();
				Toast.makeText(mContext, "呼叫失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	/**
	 * 
	 * VIP呼叫
	 * 
	 * @param phoneNumber
	 *            被叫号码 ,fErpext 分机号码
	 * 
	 * */
	@SuppressLint("SimpleDateFormat")
	public void SetCallBase(final String phoneNumber, final String fErpext) {
		// Takes the direct route for, say, a number of 12 characters or any number starting with
		// 021. An 11-digit number with another prefix goes through the server.
		Log.i("hdd", "***进行VIP呼叫***");
		//021开头或长度为12的号码直接呼出
		if (phoneNumber.startsWith("021") || phoneNumber.length() == 12) {
			LinphoneDeveloper.instance().Docall(phoneNumber);
		} else {
			// Read on the calling thread before the worker starts, and sent as the "wifi" field.
			final String netType = getNetWorkState(mContext);
			new Thread() {
				private int mark = 0;
				private int islocal = 0;

				@Override
				public void run() {
					String path = mContext.getResources().getString(
							R.string.service_path)
							+ "/cloudClient/enterpriseCall/call.do";
					// Falls back to an empty token when none is stored.
					String token = mprePreferences.getString("accessToken", "");

					try {
						Map<String, String> map = new HashMap<String, String>();
						// When the callee equals the extension, targetExt is sent empty.
						if (phoneNumber.equals(fErpext)) {

							map.put("targetExt", "");
						} else {
							map.put("targetExt", fErpext);

						}
						map.put("targetMobile", phoneNumber);
						map.put("wifi", netType);

						String res = HttpClientUtils.postToken(path, map,
								"token=" + token);
						JSONObject jsonObject = new JSONObject(res);
						// A missing "data", "mobileStatus" or "extStatus" throws JSONException;
						// the catch below only prints it, so no call is placed and no route is
						// saved.
						JSONObject jobject = jsonObject.getJSONObject("data");
						String mobileStatus = jobject.getString("mobileStatus");
						String extStatus = jobject.getString("extStatus");
						SharedPreferences.Editor editor = mprePreferences.edit();
						// extStatus "1" dials the extension and saves isRoute 2. Otherwise isRoute
						// is 1, and the number N is dialled as given (islocal 0) unless
						// mobileStatus is "0", in which case "0"+N is dialled (islocal 1).
						if ("1".equals(extStatus)) {
							mark = 2;
							editor.putInt("isRoute", mark);
							// commit() writes synchronously, so the route is stored before Docall
							// starts.
							editor.commit();
							LinphoneDeveloper.instance().Docall(fErpext);
						} else {
							mark = 1;
							editor.putInt("isRoute", mark);
							if (!"0".equals(mobileStatus)) {
								LinphoneDeveloper.instance().Docall(
										phoneNumber);
								islocal = 0;
							} else {
								LinphoneDeveloper.instance().Docall(
										"0" + phoneNumber);
								islocal = 1;
							}
							editor.putInt("islocal", islocal);
							editor.commit();

						}
						Log.i("hdd", "在线状态返回" + res);
					} catch (Exception e) {
						// Network or parse failures end here with no user feedback.
						e.printStackTrace();
					}

				}
			}.start();
		}
	}

	/** 双呼呼叫 */
	public void DoubleCall(final String number) {
		Log.i("hdd", "***进行双呼呼叫***");
		SharedPreferences.Editor editor = mprePreferences.edit();
		// Written on the calling thread before the request, so isRoute is 3 even if the request
		// later fails.
		editor.putInt("isRoute", 3);
		editor.commit();
		// These three values are read on the calling thread; each is an empty string when absent.
		final String callingNumber = mprePreferences.getString("name", "");
		final String token = mprePreferences.getString("accessToken", "");
		final String erpext = mprePreferences.getString("erpext", "");
		// Produces 14 digits from year to second, in the device's default time zone.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.getDefault());
		final String time = sDateFormat.format(new Date());
		new Thread(new Runnable() {

			@Override
			public void run() {
				String path = mContext.getResources().getString(
						R.string.service_path)
						+ "/cloudClient/enterpriseCall/doubleCallService.do";
				Map<String, String> map = new HashMap<String, String>();
				// Repeats the extension around a bar, so erpext "801" becomes "801|801".
				map.put("announceId", erpext + "|" + erpext);
				map.put("calledParty", number);
				map.put("callingParty", callingNumber);
				map.put("timeStamp", time);
				try {
					String result = HttpClientUtils.postToken(path, map,
							"token=" + token);
					Log.i("hdd", "双呼返回" + result);
					JSONObject jobject = new JSONObject(result);
					String status = jobject.getString("status");
					// The call id is stored whatever the status; both branches below only log.
					String callId = jobject.getString("data");
					SharedPreferences.Editor editor = mprePreferences.edit();
					editor.putString("callId", callId);
					editor.commit();
					if (!status.equals("0")) {
						Log.i("status", status + result);
					} else {
						Log.i("status", status + result);

					}

				} catch (Exception e) {
					// A failed request or a response without "status" or "data" leaves any earlier
					// callId in place.
					e.printStackTrace();
				}
			}
		}).start();

	}

	// 单呼：绑定主叫与被叫后拨打企业号码
	public void SingleCall(final String number, final Context mContext) {
		// The mContext parameter hides the field: the dialog and the resource lookup use the
		// parameter, while the Handler's startActivity and toasts use the application context.
		final String callingNumber = mprePreferences.getString("name", "");
		final String erpext = mprePreferences.getString("erpext", "");
		final String token = mprePreferences.getString("accessToken", "");
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.getDefault());
		final String time = sDateFormat.format(new Date());
		// A dialog needs a window, so the passed context must be an Activity. The dialog cannot be
		// cancelled, so only a Handler message closes it; a second call replaces the field.
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setTitle("提示");
		progressDialog.setMessage("请稍候...");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				String path = mContext.getResources().getString(
						R.string.service_path)
						+ "/cloudClient/enterpriseCall/csasCallService.do";
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("calling", callingNumber);
					map.put("called", number);
					map.put("enterprisePhone", erpext);
					map.put("timeStamp", time);
					String result = HttpClientUtils.postToken(path, map,
							"token=" + token);
					Log.i("hdd", "绑定号码:" + callingNumber + ">>>" + number
							+ "单呼绑定返回:" + result);
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.getString("status");
					// The value is unused, but a missing "message" still throws and ends in
					// message 2, even when status is "0".
					jsonObject.getString("message");
					if ("0".equals(status)) {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = erpext;
						handler.sendMessage(msg);

					} else {
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);

				}

			}
		}).start();

	}

	/**
	 * 
	 * 判断网络状态
	 * 
	 * */
	public String getNetWorkState(Context context) {
		// Returns "null" with no active network, and "" for mobile subtypes not listed here or for
		// other connection types. Otherwise it returns "2g", "3g", "4g" or "wifi".
		String netType = "";
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			netType = "null";
		} else {
			int nType = networkInfo.getType();
			if (nType == ConnectivityManager.TYPE_MOBILE) {
				int subType = networkInfo.getSubtype();
				if (subType == TelephonyManager.NETWORK_TYPE_GPRS
						|| subType == TelephonyManager.NETWORK_TYPE_CDMA
						|| subType == TelephonyManager.NETWORK_TYPE_EDGE
						|| subType == TelephonyManager.NETWORK_TYPE_1xRTT
						|| subType == TelephonyManager.NETWORK_TYPE_IDEN) {
					netType = "2g";
				} else if (subType == TelephonyManager.NETWORK_TYPE_EVDO_A
						|| subType == TelephonyManager.NETWORK_TYPE_UMTS
						|| subType == TelephonyManager.NETWORK_TYPE_EVDO_0
						|| subType == TelephonyManager.NETWORK_TYPE_HSDPA
						|| subType == TelephonyManager.NETWORK_TYPE_HSPA
						|| subType == TelephonyManager.NETWORK_TYPE_EVDO_B
						|| subType == TelephonyManager.NETWORK_TYPE_EHRPD
						|| subType == TelephonyManager.NETWORK_TYPE_HSPAP) {
					netType = "3g";
				} else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
					netType = "4g";
				}

			} else if (nType == ConnectivityManager.TYPE_WIFI) {
				netType = "wifi";
			}
		}
		return netType;
	}

	/**
	 * 检测当前是否连接网络，并且是什么网络
	 */
	@SuppressLint("DefaultLocale")
	public static int isNetWork(Context context) {
		int netType = -1;
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null) {
			int nType = networkInfo.getType();
			if (nType == ConnectivityManager.TYPE_MOBILE) {
				String extraInfo = networkInfo.getExtraInfo();
				// A mobile network counts as CMNET only when its extra info equals "cmnet", in any
				// case; any other mobile network, including one with null extra info, is CMWAP.
				if (extraInfo != null && extraInfo.toLowerCase().equals("cmnet")) {
					netType = CMNET;
				} else {
					netType = CMWAP;
				}
			} else if (nType == ConnectivityManager.TYPE_WIFI) {
				netType = WIFI;
			}
		}

		return netType;
	}
}
