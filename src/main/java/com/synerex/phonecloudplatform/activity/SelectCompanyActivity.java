/*
 * Lets the user pick one of several companies passed in by the caller and returns the choice as an
 * activity result. The list arrives as a serializable extra, is copied into a local list and shown
 * through ChangeCompanyAdapter, which tracks the checked entry. Pressing login returns that
 * entry's id with result code 1.
 */
package com.synerex.phonecloudplatform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.adapter.ChangeCompanyAdapter;
import com.synerex.phonecloudplatform.bean.LoginCompanyInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @类说明 切换公司登录界面
 */
public class SelectCompanyActivity extends BaseActivity implements OnClickListener {
	
	private ImageView iv_back;
	private Button bt_login;
	private ListView lv_companys;
	private ChangeCompanyAdapter companyadapter;
	private List<LoginCompanyInfo> companyInfos;	
	
    /** 初始化切换公司登录界面*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_company);
		
		iv_back = (ImageView)this.findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		bt_login = (Button)this.findViewById(R.id.bt_login);
		bt_login.setOnClickListener(this);
		lv_companys = (ListView)this.findViewById(R.id.lv_companys);
		companyInfos = new ArrayList<LoginCompanyInfo>();
		// Requires the companyInfos extra, because addAll on a null list throws
		// NullPointerException.
		companyInfos.addAll((List<LoginCompanyInfo>)getIntent().getSerializableExtra("companyInfos"));
		companyadapter = new ChangeCompanyAdapter(this, companyInfos, false);
		lv_companys.setAdapter(companyadapter);
	}


	/** 设置界面点击返回事件*/
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_login:
			Intent data = new Intent();
			data.putExtra("companyid", companyadapter.getCheckedid());
			// The caller receives result code 1 with the companyid extra. Leaving through the back
			// arrow sets no result here.
			setResult(1, data);
			finish();
			break;
		}
	}
	
	/** 界面生命周期监听*/
	@Override
	protected void onResume() {
		super.onResume();
		// The page start and session calls here are paired with the matching end and pause calls
		// in onPause.
		MobclickAgent.onPageStart("SelectCompanyActivity");
		MobclickAgent.onResume(this);
	}
	
	/** 界面生命周期监听*/
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SelectCompanyActivity");
		MobclickAgent.onPause(this);
	}

}
