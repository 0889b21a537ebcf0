/*
 * Shows a static help screen of nine questions and answers in a pinned-header expandable list.
 * onCreateView inflates the layout and lets the window show over the lock screen, then initData
 * fills two parallel lists of titles and one-item answer lists, hands them to MoreHelpAdapter and
 * opens the first question. onHiddenChanged clears or restores the same window flags as the page
 * is hidden or shown. onResume and onPause report page start and end to the analytics agent, and
 * onResume also makes the hotline text open the dialer.
 */
package com.synerex.phonecloudplatform.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.adapter.MoreHelpAdapter;
import com.synerex.phonecloudplatform.view.PinnedHeaderExpandableListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助中心页面
 */
public class HelpFragment extends Fragment {
	
	/**
	 * Root view inflated in onCreateView; initData and onResume look up child views in it, so it
	 * must be set before either runs.
	 */
	private View hFragment;
	private Context mContext;			//上下文
	private MoreHelpAdapter helpAdapter;	//帮助中心
	/**
	 * group.get(i) is the title of question i and childData.get(i) holds its answer; addInfo
	 * appends to both together so they stay the same length and in step.
	 */
	private List<String> group;			//标题
	private List<List<String>> childData;	//描述
	private PinnedHeaderExpandableListView hListview;
	private TextView tv_phone;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		// These flags let the window appear over the keyguard and wake the screen; onHiddenChanged
		// removes and re-adds this exact set.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		hFragment = inflater.inflate(R.layout.bottom_help_hragment, null);
		
		initData();
		return hFragment;
	}
	
	/**
	 * 获取标题和描述数据
	 */
	private void initData() {
		hListview = (PinnedHeaderExpandableListView) hFragment.findViewById(R.id.lv_help_name);
		// Removing the default group arrow and dividers leaves the item layout to draw the rows.
		hListview.setGroupIndicator(null);  
		hListview.setDivider(null);
		
		final String title_one = "使用易总机会不会收费?";
		final String title_two = "使用易总机通话需要消耗流量吗?";
		final String title_three = "移动和联通的用户可以使用易总机吗?";
		final String title_four = "忘记密码怎么办?";
		final String title_five = "企业通信录里的客服有什么用?";
		final String title_six = "打电话或开会为何会先打电话给我?";
		final String title_seven = "如何办理、取消易总机业务?";
		final String title_eight = "如何体验易总机？体验期限是多长？";
		final String title_nine = "试用用户如何转为正式用户?";
		final String content_one = "2016年2月29日前不收取任何费用，包括打电话、多方会议全部免费。2016年3月开始根据不同用户推出阶梯式的费率套餐，套餐中长途和市话将统一计费，单价不高于0.1元/分钟。";
		final String content_two = "需要，但所耗流量几乎可以忽略不计。易总机在通话或会议电话连接时需要消耗少许流量将号码送到系统，由系统呼叫，一旦接听，不会消耗任何流量。";
		final String content_three = "可以，易总机无任何国内运营商和地域限制。移动/联通用户只要下载客户端，登录后就可以使用。";
		final String content_four = "在登录界面点击“忘记密码”，通过短信验证后可以设置新密码。";
		final String content_five = "如果您在使用过程中遇到问题，可以在企业通讯录的最上面快速拨打客服热线，我们的专业人员会解答您的疑问。这是为了客户能够最快找到解决问题的途径而设置的。";
		final String content_six = "目前易总机拨号为双呼模式，当用户通过客户端拨号时会先回呼到自己的手机上，接起后再呼叫对方。";
		final String content_seven = "请拨打客服热线4001234567或者10000，也可以在企业通讯录最上方拨打分机号为100的客服热线，我们的客服人员将帮你办理易总机相关业务。";
		final String content_eight = "安卓通过各大应用市场，苹果通过AppStore，或者扫描二维码等途径下载。安装客户端后只需简单的注册-登录-申请新企业总机三步即可进行体验。体验期限为1天（即24小时），24小时后该号码将被收回，无法再次申请新的企业总机。";
		final String content_nine = "通过关注微信公众号（易总机）申请成为正式用户，上传客户资料并且通过认证后就成为正式用户了。客户资料包括：\n" +
									"1.企业营业执照或组织机构代码证\n" +
									"2.经办人身份证和照片";
		// Fresh lists on each call, so recreating the view does not duplicate the nine entries.
		group = new ArrayList<String>();
		childData = new ArrayList<List<String>>();
		
		// The call order is the display order; the first entry becomes group 0, which is expanded
		// at the end of this method.
		addInfo(title_one, content_one);
		addInfo(title_two, content_two);
		addInfo(title_three, content_three);
		addInfo(title_four, content_four);
		addInfo(title_five, content_five);
		addInfo(title_six, content_six);
		addInfo(title_seven, content_seven);
		addInfo(title_eight, content_eight);
		addInfo(title_nine, content_nine);
		
		// With nine entries added just above this holds here; it keeps the adapter and header from
		// being built over empty data.
		if (childData != null && childData.size() > 0) {
			// The header is inflated with the list as parent but not attached (false), so it takes
			// the list's layout params and the list draws it itself as the pinned header.
			hListview.setHeaderView(getActivity().getLayoutInflater().inflate(R.layout.more_help_list_item, hListview,false));
			helpAdapter = new MoreHelpAdapter(mContext, group, childData, hListview);
			hListview.setAdapter(helpAdapter);
		}
		
		// Runs after setAdapter so the list has rows; expanding group 0 shows the first answer
		// open.
		if (hListview.getCount() > 0) {
			hListview.expandGroup(0);
		}
	}

	/**
	 * 全部添加到ListView
	 * @param title	标题
	 * @param content 描述
	 */
	private void addInfo(String title, String content) {
		// Each answer goes in its own one-element list because the adapter takes a list of
		// children per group.
		List<String> child = new ArrayList<String>();
		group.add(title);
		child.add(content);
		childData.add(child);
	}
	
	/**
	 * 锁屏显示标志只在帮助页显示时保留，离开帮助页即清除
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Same three flags as onCreateView, so hiding removes exactly what showing added.
		int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
		if (hidden) {
			getActivity().getWindow().clearFlags(flags);
		} else {
			getActivity().getWindow().addFlags(flags);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainActivity");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPageEnd in onPause under the same page name.
		MobclickAgent.onPageStart("MainActivity");
		
		// The listener is set on every resume; ACTION_DIAL only opens the dialer with the number
		// filled in and does not place the call.
		tv_phone = (TextView) hFragment.findViewById(R.id.tv_phone);
		tv_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						Intent.ACTION_DIAL,Uri.parse("tel:" + "4001234567"));
				mContext.startActivity(intent);
			}
		});
		
	}
	
}
