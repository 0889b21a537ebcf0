/*
 * Lists the signed-in user's recent calls, grouped into runs, and places a call when a row is
 * tapped. readRecentlyRecord queries the recentlyrecord table on a worker thread and posts the
 * rows to handler. On the main thread, handler replaces rlistInfo, rebuilds infoSorts through
 * sortRecently and notifies the adapter. The adapter is bound once in initData to the infoSorts
 * list object, so that list is cleared and refilled in place rather than replaced. A tap either
 * closes an open swipe row or chooses a single or double call and opens the call screen with a
 * chosen name and number.
 */
package com.synerex.phonecloudplatform.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.synerex.phonecloudplatform.CallInterfaceActivity;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.adapter.RecentlyAdapter;
import com.synerex.phonecloudplatform.bean.CallBean;
import com.synerex.phonecloudplatform.bean.RecentlyInfo;
import com.synerex.phonecloudplatform.bean.RecentlyInfoSort;
import com.synerex.phonecloudplatform.db.CompanyInfoDbHelper;
import com.synerex.phonecloudplatform.db.RecentlyRecordsUtils;
import com.synerex.phonecloudplatform.utils.DoubleCallBase;
import com.synerex.phonecloudplatform.utils.Utils;
import com.synerex.phonecloudplatform.view.SwipeListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.linphone.core.LinphoneCore;

public class RecentlyFragment extends Fragment {
	private View view;
	private SwipeListView recentlyList;

	private RecentlyAdapter adapter;
	private SharedPreferences mprePreferences;
	private String loginuser;

	private SQLiteDatabase database;
	private List<RecentlyInfo> rlistInfo;
	/**
	 * Grouped rows the adapter displays, one per run of consecutive calls sharing name and status.
	 */
	private List<RecentlyInfoSort> infoSorts;
	private LinphoneCore.RegistrationState reState;
	protected static final int SUCCESS = 0;
	protected static final int ERROR = 1;

	private View v_line;

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {

			// Results that arrive after the fragment is detached are dropped, since the toast and
			// the icon lookup need an activity.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case SUCCESS:
				// Both lists are cleared in place before refilling, so the adapter keeps a valid
				// reference and no old groups remain.
				infoSorts.clear();
				rlistInfo.clear();
				rlistInfo.addAll((List<RecentlyInfo>) msg.obj);
				sortRecently();

				adapter.notifyDataSetChanged();
				// The divider is shown only when at least one group exists.
				if (infoSorts.size() == 0) {
					v_line.setVisibility(View.GONE);
				} else {
					v_line.setVisibility(View.VISIBLE);
				}

				break;

			case ERROR:
				Toast.makeText(getActivity(), "数据库读取失败", Toast.LENGTH_LONG).show();

				break;

			default:
				break;
			}

		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.recently_fragment_list, null);
		recentlyList = (SwipeListView) view.findViewById(R.id.recently_list);
		v_line = (View) view.findViewById(R.id.v_line);
		mprePreferences = getActivity().getSharedPreferences("mference",
				Context.MODE_PRIVATE);
		loginuser = mprePreferences.getString("pid", "");
		// 界面初始化
		initData();

		readRecentlyRecord();
		return view;
	}

	/**
	 * 获取通话记录
	 */
	public void readRecentlyRecord() {
		// loginuser is read when the query runs, so refreshcompany must update it before calling
		// this.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					List<RecentlyInfo> infos = new ArrayList<RecentlyInfo>();
					database = CompanyInfoDbHelper.Instance(getActivity());
					// Rows come newest first by begintime. sortRecently relies on this: the first
					// row of each run is the newest and supplies the group's time and number.
					Cursor c = database
							.rawQuery(
									"select * from recentlyrecord where loginuser = ? order by begintime desc",
									new String[] { loginuser });
					if (c.moveToFirst()) {
						do {
							RecentlyInfo rInfo = new RecentlyInfo();
							String name = c.getString(c.getColumnIndex("name"));
							String number = c.getString(c
									.getColumnIndex("number"));
							String snumber = c.getString(c
									.getColumnIndex("snumber"));
							String lnumber = c.getString(c
									.getColumnIndex("lnumber"));
							String status = c.getString(c
									.getColumnIndex("status"));
							String begintime = c.getString(c
									.getColumnIndex("begintime"));
							String callheadimg = c.getString(c
									.getColumnIndex("callheadimg"));

							rInfo.setBeginTime(begintime);
							rInfo.setCallName(name);
							rInfo.setCallNumber(number);
							rInfo.setCallSnumber(snumber);
							rInfo.setCalllnumber(lnumber);
							rInfo.setStatus(status);
							rInfo.setCallHeadImg(callheadimg);
							infos.add(rInfo);
						} while (c.moveToNext());
					}
					// The cursor and database are closed before posting, so the handler only
					// touches the copied list.
					c.close();
					database.close();
					Message message = new Message();
					message.what = SUCCESS;
					message.obj = infos;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(ERROR);
				}
			}
		}).start();
	}

	/**
	 * 排序最近通话记录
	 */
	private void sortRecently() {
		// Collapses consecutive rows with equal name and status into one group whose count is the
		// run length. The group keeps the first row's name, number and time, while snumber and
		// lnumber take the latest non-null value in the run and the icon takes the latest value
		// that is not the text "null". Example: rows A/missed, A/missed, B/out give A with count 2
		// and B with count 1.
		RecentlyInfo rInfo = new RecentlyInfo();
		if (rlistInfo.size() == 1) {
			rInfo = rlistInfo.get(0);
			RecentlyInfoSort infoSort_one = new RecentlyInfoSort();
			infoSort_one.setCounts("1");
			infoSort_one.setName(rInfo.getCallName());
			infoSort_one.setNumber(rInfo.getCallNumber());
			infoSort_one.setSnumber(rInfo.getCallSnumber());
			infoSort_one.setLnumber(rInfo.getCalllnumber());
			infoSort_one.setRtime(rInfo.getBeginTime());
			infoSort_one.setImg_icon(rInfo.getCallHeadImg());
			infoSort_one.setStatus(rInfo.getStatus());
			infoSorts.add(infoSort_one);
		} else if (rlistInfo.size() > 1) {
			// name through headimg hold the open run; each later row either extends it or closes
			// it.
			int count = 1;
			rInfo = rlistInfo.get(0);
			String name = rInfo.getCallName();
			String status = rInfo.getStatus();
			String number = rInfo.getCallNumber();
			String snumber = rInfo.getCallSnumber();
			String lnumber = rInfo.getCalllnumber();
			String rtime = rInfo.getBeginTime();
			String headimg = rInfo.getCallHeadImg();
			for (int i = 1; i < rlistInfo.size(); i++) {
				rInfo = rlistInfo.get(i);
				String name_ = rInfo.getCallName();
				String status_ = rInfo.getStatus();
				String number_ = rInfo.getCallNumber();
				String snumber_ = rInfo.getCallSnumber();
				String lnumber_ = rInfo.getCalllnumber();
				String begintime_ = rInfo.getBeginTime();
				String headimg_ = rInfo.getCallHeadImg();
				if (name_.equals(name)) {
					if (status_.equals(status)) {
						if (!"null".equals(headimg_)) {
							headimg = headimg_;
						}

						if (snumber_ != null) {
							snumber = snumber_;
						}

						if (lnumber_ != null) {
							lnumber = lnumber_;
						}
						count = count + 1;
						// No row follows the last one, so the open run is emitted here or it would
						// be lost.
						if (i == rlistInfo.size() - 1) {

							RecentlyInfoSort infoSort_ = new RecentlyInfoSort();
							infoSort_.setCounts(count + "");
							infoSort_.setName(name);
							infoSort_.setNumber(number);
							infoSort_.setSnumber(snumber);
							infoSort_.setLnumber(lnumber);
							infoSort_.setRtime(rtime);
							infoSort_.setImg_icon(headimg);
							infoSort_.setStatus(status);
							infoSorts.add(infoSort_);
						}
					} else {
						// Same name with a different status closes the open run, just as a name
						// change does.
						RecentlyInfoSort infoSort_ = new RecentlyInfoSort();
						infoSort_.setCounts(count + "");
						infoSort_.setName(name);
						infoSort_.setNumber(number);
						infoSort_.setSnumber(snumber);
						infoSort_.setLnumber(lnumber);
						infoSort_.setRtime(rtime);
						infoSort_.setImg_icon(headimg);
						infoSort_.setStatus(status);
						infoSorts.add(infoSort_);

						name = name_;
						status = status_;
						number = number_;
						snumber = snumber_;
						lnumber = lnumber_;
						rtime = begintime_;
						headimg = headimg_;
						count = 1;

						// A run opened on the last row holds only that row, hence the fixed count
						// of "1".
						if (i == rlistInfo.size() - 1) {

							RecentlyInfoSort infoSort = new RecentlyInfoSort();
							infoSort.setCounts("1");
							infoSort.setName(name);
							infoSort.setNumber(number);
							infoSort.setSnumber(snumber);
							infoSort.setLnumber(lnumber);
							infoSort.setRtime(rtime);
							infoSort.setImg_icon(headimg);
							infoSort.setStatus(status);
							infoSorts.add(infoSort);
						}
					}
				} else {
					// Tracing A, A, B: at i = 2 the A run is emitted with count 2, B becomes the
					// open run, and since i is the last index it is emitted with count 1.
					RecentlyInfoSort infoSort = new RecentlyInfoSort();
					infoSort.setCounts(count + "");
					infoSort.setName(name);
					infoSort.setNumber(number);
					infoSort.setSnumber(snumber);
					infoSort.setLnumber(lnumber);
					infoSort.setRtime(rtime);
					infoSort.setImg_icon(headimg);
					infoSort.setStatus(status);
					infoSorts.add(infoSort);

					name = name_;
					status = status_;
					number = number_;
					snumber = snumber_;
					lnumber = lnumber_;
					rtime = begintime_;
					headimg = headimg_;
					count = 1;

					if (i == rlistInfo.size() - 1) {
						RecentlyInfoSort infoSort_ = new RecentlyInfoSort();
						infoSort_.setCounts("1");
						infoSort_.setName(name);
						infoSort_.setNumber(number);
						infoSort_.setSnumber(snumber);
						infoSort_.setLnumber(lnumber);
						infoSort_.setRtime(rtime);
						infoSort_.setImg_icon(headimg);
						infoSort_.setStatus(status);
						infoSorts.add(infoSort_);
					}

				}
			}
		}
		
		// 每次刷新头像
		for (int i = 0; i < infoSorts.size(); i++) {
			// Every group's icon is then looked up again by number, replacing whatever icon the
			// grouping kept.
			String phone = infoSorts.get(i).getNumber();
			String icon = RecentlyRecordsUtils.selecticonfromdb(getActivity(),
					phone);
			infoSorts.get(i).setImg_icon(icon);
		}
	}

	private void initData() {

		// Lists are created only when missing or empty, so non-empty lists survive a view
		// recreation and stay bound.
		if (rlistInfo == null || rlistInfo.size() == 0) {
			rlistInfo = new ArrayList<RecentlyInfo>();
		}

		if (infoSorts == null || infoSorts.size() == 0) {
			infoSorts = new ArrayList<RecentlyInfoSort>();
		}
		// 绑定适配器
		adapter = new RecentlyAdapter(infoSorts, getActivity(), this,
				recentlyList);
		recentlyList.setAdapter(adapter);
		// 显示或隐藏分割线
		if (infoSorts.size() == 0) {
			v_line.setVisibility(View.GONE);
		} else {
			v_line.setVisibility(View.VISIBLE);
		}

		recentlyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// If this row's swipe actions are open, the tap only closes them and places no
				// call.
				if (recentlyList.isShowns()
						&& recentlyList.getCurrentItemView().equals(view)) {
					recentlyList.hiddenRight(view, true);
				} else {
					RecentlyInfoSort infoSort = infoSorts.get(position);
					String lnumber = infoSort.getLnumber();
					String number = infoSort.getNumber();
					// 名字
					String name = infoSort.getName();
					// 头像路径
					String pic = null;
					if (infoSort.getImg_icon() != null
							&& !"".equals(infoSort.getImg_icon())
							&& !"null".equals(infoSort.getImg_icon())) {
						// For example, "a_123.png" becomes "123.JPG".
						pic = StringIntercept(infoSort.getImg_icon()) + ".JPG";
					}
					// 存储暂时号码
					String snumber = infoSort.getSnumber();

					DoubleCallBase callBase = new DoubleCallBase();

					// 判断获取呼叫方式
					String call_type = mprePreferences.getString("call_type",
							"");
					// Call type "2" makes a single call, and this code opens no call screen for
					// it.
					if ("2".equals(call_type)) {
						callBase.SingleCall(number, getActivity());
					} else if (!"".equals(lnumber) && lnumber != null) {
						// A non-null, non-empty lnumber passes the full contact details, including
						// the picture, to the call screen.
						callBase.DoubleCall(number);
						SetStart(name, number, pic, snumber, lnumber);
					} else {
						// 按号码长度决定显示的名称
						if (number.length() == 5) {
							// Without lnumber, the label depends on number length: 5, 7 or 8
							// digits show the number, 11 digits show the name only for a mobile
							// number, and 12 show the name. Any other length places no call and
							// opens nothing.
							callBase.DoubleCall(number);
							SetStartL(number, number);
						} else if (number.length() == 7 || number.length() == 8) {
							callBase.DoubleCall(number);
							SetStartL(number, number);
						} else if (number.length() == 11) {
							Boolean isMobile = Utils.IsMobiPhoneNum(number);
							if (isMobile) {
								callBase.DoubleCall(number);
								SetStartL(name, number);
							} else {
								callBase.DoubleCall(number);
								SetStartL(number, number);
							}
						} else if (number.length() == 12) {
							callBase.DoubleCall(number);
							SetStartL(name, number);
						}
					}
				}

			}
		});
	}

	// 跳转到通话界面
	private void SetStart(String name, String number, String piconName,
			String snumber, String lnumber) {
		// 实例化bean
		CallBean mBean = new CallBean();
		// All call details go into a CallBean that is put into the intent as a Serializable under
		// the key "CompanyFragment".
		mBean.setName(name);
		mBean.setNumber(number);
		mBean.setPicon(piconName);
		mBean.setSnumber(snumber);
		mBean.setLnumber(lnumber);

		Intent intent = new Intent(getActivity(), CallInterfaceActivity.class);

		Bundle mBundle = new Bundle();
		mBundle.putSerializable("CompanyFragment", mBean);
		intent.putExtras(mBundle);
		getActivity().startActivity(intent);
	}

	// 只传入号码和名字
	private void SetStartL(String name, String number) {
		// 实例化bean
		CallBean mBean = new CallBean();
		// Only number and name are set; the bean's other fields keep their defaults.
		mBean.setNumber(number);
		mBean.setName(name);

		Intent intent = new Intent(getActivity(), CallInterfaceActivity.class);

		Bundle mBundle = new Bundle();
		mBundle.putSerializable("CompanyFragment", mBean);
		intent.putExtras(mBundle);
		getActivity().startActivity(intent);
	}

	public String IntToString(int value) {
		String strValue = null;
		try {
			strValue = String.valueOf(value);
		} catch (Exception e) {
			strValue = null;
		}
		return strValue;
	}

	public void onPause() {
		super.onPause();
		// The analytics page name reported here is "DialFragment".
		MobclickAgent.onPageEnd("DialFragment");
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DialFragment");
	}

	// 字符串截取和截取图片路径
	private String StringIntercept(String iconName) {
		// Returns the text between the first "_" and the first ".". With no "_" it starts at index
		// 0, and a name without "." or with "." before "_" makes substring throw.
		String xing = "_";
		String dian = ".";
		int x = iconName.indexOf(xing) + 1;
		int y = iconName.indexOf(dian);
		return iconName.substring(x, y);
	}

	// 刷新数据
	public void refreshcompany() {
		// Re-reads the account id so records of a newly selected login are loaded, then starts a
		// fresh background read.
		loginuser = mprePreferences.getString("pid", "");
		// 读取最近通话记录
		readRecentlyRecord();

	}
}
