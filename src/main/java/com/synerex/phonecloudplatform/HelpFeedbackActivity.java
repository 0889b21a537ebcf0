/*
 * Shows a fixed help page of nine questions in an expandable list and lets the user dial a support
 * line or leave. Each question is a group whose single child is its answer. onCreate builds the
 * two parallel lists through addInfo and hands them to MoreHelpAdapter along with a pinned header
 * view. onResume starts Umeng page tracking and binds the dial and back clicks, and onPause ends
 * that tracking.
 */
package com.synerex.phonecloudplatform;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.synerex.phonecloudplatform.adapter.MoreHelpAdapter;
import com.synerex.phonecloudplatform.view.PinnedHeaderExpandableListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HelpFeedbackActivity extends FragmentActivity {
	private PinnedHeaderExpandableListView hListview;
	private TextView tv_phone;
	private ImageView iconArrow;
	/**
	 * Question titles; index i here lines up with index i in childData.
	 */
	private List<String> group;
	/**
	 * One single-item answer list per question, in the same order as group.
	 */
	private List<List<String>> childData;
	private MoreHelpAdapter helpAdapter;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help_feedback_activity);
		mContext = this;
		initData();
	}

	private void initData() {
		hListview = (PinnedHeaderExpandableListView) findViewById(R.id.lv_help_name);
		// Passing null turns off the default group arrow and the row dividers, so neither is
		// drawn.
		hListview.setGroupIndicator(null);
		hListview.setDivider(null);
		String title1 = "使用易总机会不会收费?";
		String title2 = "使用易总机通话需要消耗流量吗?";
		String title3 = "移动和联通的用户可以使用易总机吗?";
		String title4 = "忘记密码怎么办?";
		String title5 = "企业通信录里的客服有什么用?";
		String title6 = "打电话或开会为何会先打电话给我?";
		String title7 = "如何办理、取消易总机业务?";
		String title8 = "如何体验易总机？体验期限是多长？";
		String title9 = "试用用户如何转为正式用户?";

		String contents1 = "2016年2月29日前不收取任何费用，包括打电话、多方会议全部免费。"
				+ "2016年3月开始根据不同用户推出阶梯式的费率套餐，套餐中长途和市话将统一计费，单价不高于0.1元/分钟。";
		String contents2 = "需要，但所耗流量几乎可以忽略不计。易总机在通话或会议电话连接时需要消耗少许流量将号码送到系统，由系统呼叫，一旦接听，不会消耗任何流量。";
		String contents3 = "可以，易总机无任何国内运营商和地域限制。移动/联通用户只要下载客户端，登录后就可以使用。";
		String contents4 = "在登录界面点击“忘记密码”，通过短信验证后可以设置新密码。";
		String contents5 = "如果您在使用过程中遇到问题，可以在企业通讯录的最上面快速拨打客服热线，我们的专业人员会解答您的疑问。这是为了客户能够最快找到解决问题的途径而设置的。";
		String contents6 = "目前易总机拨号为双呼模式，当用户通过客户端拨号时会先回呼到自己的手机上，接起后再呼叫对方。";
		String contents7 = "请拨打客服热线4001234567或者10000，也可以在企业通讯录最上方拨打分机号为100的客服热线，我们的客服人员将帮你办理易总机相关业务。";
		String contents8 = "安卓通过各大应用市场，苹果通过AppStore，或者扫描二维码等途径下载。安装客户端后只需简单的注册-登录-申请新企业总机三步即可进行体验。体验期限为1天（即24小时），24小时后该号码将被收回，无法再次申请新的企业总机。";
		String contents9 = "通过关注微信公众号（易总机）申请成为正式用户，上传客户资料并且通过认证后就成为正式用户了。客户资料包括：\n1.企业营业执照或组织机构代码证\n2.经办人身份证和照片";
		// Both lists start empty here, and addInfo appends to them in step, so the call order
		// below is the display order.
		group = new ArrayList<String>();
		childData = new ArrayList<List<String>>();
		addInfo(title1, contents1);
		addInfo(title2, contents2);
		addInfo(title3, contents3);
		addInfo(title4, contents4);
		addInfo(title5, contents5);
		addInfo(title6, contents6);
		addInfo(title7, contents7);
		addInfo(title8, contents8);
		addInfo(title9, contents9);
		if (childData != null && childData.size() > 0) {
			// The pinned header is inflated against the list for its layout params but not
			// attached (false), so it is not added as a row.
			hListview.setHeaderView(getLayoutInflater().inflate(
					R.layout.more_help_list_item, hListview, false));
			helpAdapter = new MoreHelpAdapter(mContext, group, childData,
					hListview);
			hListview.setAdapter(helpAdapter);

		}
		// getCount counts visible rows; when there is at least one, the first question starts
		// expanded.
		if (hListview.getCount()>0) {
			hListview.expandGroup(0);
		}

	}

	/**
	 * Adds the title and a one-element answer list together, so group.get(i) and childData.get(i)
	 * always describe the same question.
	 */
	private void addInfo(String title, String content) {
		List<String> contents = new ArrayList<String>();
		group.add(title);
		contents.add(content);
		childData.add(contents);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume so each visit is timed from resume to pause.
		MobclickAgent.onPageEnd("HelpFeedbackActivity");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HelpFeedbackActivity");
		// Views are looked up and listeners set again on every resume; each call replaces the
		// previous listener.
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		iconArrow = (ImageView) findViewById(R.id.help_icon_arrow);
		tv_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call, so no call permission is needed.
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:4001234567"));
				mContext.startActivity(intent);
			}

		});
		iconArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The arrow works as a back button and closes this screen.
				finish();
			}
		});
	}

}
