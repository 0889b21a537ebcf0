/*
 * Shows one enterprise number at a time from a list passed by the caller, lets the user step to
 * the next one, and returns the chosen id and phone as the result. The list is copied from a
 * serializable extra. setrandomcompanyid advances an index through it cyclically and formats the
 * phone for display. Confirming returns the current pair with result code 3.
 */
package com.synerex.phonecloudplatform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.bean.ExperienceEnterpriseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册新用户随机公司号码选择界面
 * 
 */
public class SelectExperienceIdActivity extends BaseActivity implements OnClickListener {

	private ImageView iv_back;
	/**
	 * Index of the entry on display. It advances by one on each call rather than being drawn at
	 * random.
	 */
	private int random = 0;
	private Button btn_next;
	private Button btn_confirm;
	private TextView tv_id;
	private String enterprisePhone;
	private String enterpriseId;
	private List<ExperienceEnterpriseInfo> enterprises;
	private Spanned txt_companyid;
	
	/** 初始化选择公司号码界面*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_experience_enterpriseid);
		iv_back = (ImageView)this.findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		enterprises = new ArrayList<ExperienceEnterpriseInfo>();
		// Requires the enterprises extra, because addAll on a null list throws
		// NullPointerException.
		enterprises.addAll((List<ExperienceEnterpriseInfo>)getIntent().getSerializableExtra("enterprises"));
		btn_next = (Button)this.findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		btn_confirm = (Button)this.findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		tv_id = (TextView)this.findViewById(R.id.tv_id);
		setrandomcompanyid();
	}
	
	/** 设置添加公司号码*/
	private void setrandomcompanyid(){	
		if(enterprises.size()>0){
			// The index is incremented before use, so with two or more entries the first one shown
			// is index 1. With three entries the order is 1, 2, 0, 1 and so on; with a single
			// entry the index wraps to 0 at once.
			random++;
			if(random>=enterprises.size()){
				random = 0;
			}
			
			enterprisePhone = enterprises.get(random).getEnterprise_phone();
			enterpriseId = enterprises.get(random).getEnterprise_id();
			// The phone must have at least 8 characters. For example, 12345678 shows as "1234-"
			// followed by "5678" in yellow.
			txt_companyid = Html.fromHtml(enterprisePhone.substring(0, 4)+"-"+
					"<font color=#ffe400>" + enterprisePhone.substring(4, 8) + "</font>");
			tv_id.setText(txt_companyid);
		}else{
			Toast.makeText(this, "暂时没有更多可用总机号！", Toast.LENGTH_SHORT).show();
			btn_next.setClickable(false);
		}
	}

	/** 切换公司点击事件*/
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_confirm:
			Intent data = new Intent();
			data.putExtra("enterpriseId", enterpriseId);
			data.putExtra("enterprisePhone", enterprisePhone);
			// Result code 3 carries the enterprise currently on display.
			setResult(3, data);
			finish();
			break;
		case R.id.btn_next:
			setrandomcompanyid();
			break;
		}
	}
	
}
