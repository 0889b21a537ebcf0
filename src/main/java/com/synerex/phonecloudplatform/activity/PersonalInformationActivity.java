/*
 * Shows the signed-in user's profile from the "mference" preferences written at login, plus a
 * position looked up in the local company directory and the saved avatar. The mobile stored under
 * "name" is the key for the directory query. The iconName value decides between a file in the
 * app's iconimg directory and the default drawable.
 */
package com.synerex.phonecloudplatform.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.db.CompanyInfoDbHelper;
import com.synerex.phonecloudplatform.utils.ImgLoaderU;

/*
 * 个人信息：显示当前登录用户的资料和头像
 */
public class PersonalInformationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_information_activity);
		SharedPreferences mprePreferences = getSharedPreferences("mference", Context.MODE_PRIVATE);
		String mobile = mprePreferences.getString("name", "");
		((TextView) findViewById(R.id.tv_personal_name)).setText(mprePreferences.getString("username", ""));
		((TextView) findViewById(R.id.tv_relation_mobile)).setText(mobile);
		((TextView) findViewById(R.id.tv_company_name)).setText(mprePreferences.getString("ename", ""));
		((TextView) findViewById(R.id.tv_department)).setText(mprePreferences.getString("deptment", ""));
		((TextView) findViewById(R.id.tv_ex_subext)).setText(mprePreferences.getString("subext", ""));
		((TextView) findViewById(R.id.tv_extension_number)).setText(mprePreferences.getString("extension", ""));
		((TextView) findViewById(R.id.tv_the_switchboard)).setText(mprePreferences.getString("erpext", ""));
		// 职位取自企业通讯录
		SQLiteDatabase db = CompanyInfoDbHelper.Instance(this);
		// Matches on the staff mobile; with no matching row, the position view keeps its layout
		// text.
		Cursor c = db.rawQuery("select enterprise_staff_position from companyinfo where enterprise_staff_mobile=?", new String[] { mobile });
		if (c.moveToFirst()) {
			((TextView) findViewById(R.id.tv_position)).setText(c.getString(0));
		}
		c.close();
		db.close();
		// "null" is the marker stored at login when the staff entry has no picture, so it maps to
		// the default drawable; the same default applies when the key is missing.
		String iconName = mprePreferences.getString("iconName", "null");
		ImageView iconHead = (ImageView) findViewById(R.id.icon_head);
		if (!"null".equals(iconName)) {
			// Loads the avatar from the file named iconName inside the private iconimg directory
			// returned by getDir.
			ImgLoaderU.getImageLoader(this).displayImage("file://" + getDir("iconimg", Context.MODE_PRIVATE).getPath() + "/" + iconName, iconHead,
					ImgLoaderU.getOptionsheadicon());
		} else {
			ImgLoaderU.getImageLoader(this).displayImage("drawable://" + R.drawable.peo, iconHead, ImgLoaderU.getOptionsheadicon());
		}
		findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
