/*
 * Collects company details and five identity photos, then posts them to the enterprise
 * certification endpoint. Each photo slot is an index from 0 to 4 that links PICTURE_NAMES,
 * PICTURE_KEYS, the three view arrays, pictures and passflgs. The same index is sent as the
 * gallery request code and comes back in onActivityResult to fill that slot. An earlier
 * CompanyApproveInfo passed in prefills the form and its per-photo review flags, and photos
 * already marked as passed may be left empty. The upload runs on a worker thread and reports
 * through handler messages 0, 1 and 2.
 */
package com.synerex.phonecloudplatform.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.bean.CompanyApproveInfo;
import com.synerex.phonecloudplatform.net.HttpClientUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
 * 企业认证：填写企业资料，从相册选择营业执照、组织机构代码证、身份证正反面及手持身份证照片，提交审核
 */
public class CompanyApproveActivity extends BaseActivity implements View.OnClickListener {
	// 照片名称及上传时的参数名（顺序同界面）
	private static final String[] PICTURE_NAMES = { "营业执照", "组织机构代码证", "身份证正面", "身份证反面", "手持身份证照片" };
	/**
	 * Parameter names sent for each slot, in the same order as PICTURE_NAMES and the view arrays;
	 * reordering one array without the others sends a photo under the wrong key.
	 */
	private static final String[] PICTURE_KEYS = { "enterprise_business_license_img", "enterprise_organization_code_img",
			"contact_id_img_z", "contact_id_img_f", "contact_big_img" };
	private String enterprise_phone;
	private String register_mobile;
	private EditText et_enterprise_name;
	private EditText et_enterprise_contact_name;
	private EditText et_enterprise_contact_mobile;
	private TextView[] tv_titles;// 照片标题（重新提交时显示审核结果）
	private ImageView[] iv_pictures;
	private TextView[] tv_pictures;// 点击上传
	/**
	 * Stays null until a photo is read, which is how submission detects a missing slot.
	 */
	private String[] pictures = new String[5];// 选择的照片（Base64）
	/**
	 * Holds nulls when no earlier submission is passed in, so no slot counts as passed and all
	 * five photos are required.
	 */
	private String[] passflgs = new String[5];// 上次提交的照片：0审核中 1通过 2未通过
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_approve);
		// Both extras come from the caller; register_mobile also prefills the contact mobile and
		// is sent as mobile_phone.
		enterprise_phone = getIntent().getStringExtra("enterprise_phone");
		register_mobile = getIntent().getStringExtra("register_mobile");
		et_enterprise_name = (EditText) findViewById(R.id.et_enterprise_name);
		et_enterprise_contact_name = (EditText) findViewById(R.id.et_enterprise_contact_name);
		et_enterprise_contact_mobile = (EditText) findViewById(R.id.et_enterprise_contact_mobile);
		et_enterprise_contact_mobile.setText(register_mobile);
		tv_titles = new TextView[] { (TextView) findViewById(R.id.tv_lisence), (TextView) findViewById(R.id.tv_cert),
				(TextView) findViewById(R.id.tv_iccard_top), (TextView) findViewById(R.id.tv_iccard_bto),
				(TextView) findViewById(R.id.tv_iccard_photo) };
		iv_pictures = new ImageView[] { (ImageView) findViewById(R.id.iv_yyzz), (ImageView) findViewById(R.id.iv_zzjgdmz),
				(ImageView) findViewById(R.id.iv_card_top), (ImageView) findViewById(R.id.iv_card_bto),
				(ImageView) findViewById(R.id.iv_card_headicon) };
		tv_pictures = new TextView[] { (TextView) findViewById(R.id.tv_yyzz), (TextView) findViewById(R.id.tv_zzjgdmz),
				(TextView) findViewById(R.id.tv_card_top), (TextView) findViewById(R.id.tv_card_bto),
				(TextView) findViewById(R.id.tv_card_headicon) };
		findViewById(R.id.ll_yyzz).setOnClickListener(this);
		findViewById(R.id.ll_zzjgdmz).setOnClickListener(this);
		findViewById(R.id.ll_card_top).setOnClickListener(this);
		findViewById(R.id.ll_card_bto).setOnClickListener(this);
		findViewById(R.id.ll_card_headicon).setOnClickListener(this);
		findViewById(R.id.btn_approve).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		// 重新提交时显示上次提交的资料及各照片的审核结果
		CompanyApproveInfo info = (CompanyApproveInfo) getIntent().getSerializableExtra("info");
		if (info != null) {
			et_enterprise_name.setText(info.getEnterprise_name());
			et_enterprise_contact_name.setText(info.getEnterprise_contact());
			et_enterprise_contact_mobile.setText(info.getContact_mobile());
			passflgs = new String[] { info.getEnterprise_business_license_img_passflg(),
					info.getEnterprise_organization_code_img_passflg(), info.getContact_id_img_z_passflg(),
					info.getContact_id_img_f_passflg(), info.getContact_big_img_passflg() };
			// Flags other than 0, 1 or 2 leave the layout's title text unchanged.
			for (int i = 0; i < passflgs.length; i++) {
				if ("0".equals(passflgs[i])) {
					tv_titles[i].setText(PICTURE_NAMES[i] + "（审核中）");
				} else if ("1".equals(passflgs[i])) {
					tv_titles[i].setText(PICTURE_NAMES[i] + "（已通过）");
				} else if ("2".equals(passflgs[i])) {
					tv_titles[i].setText(PICTURE_NAMES[i] + "（未通过，请重新上传）");
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_yyzz:
			pickPicture(0);
			break;
		case R.id.ll_zzjgdmz:
			pickPicture(1);
			break;
		case R.id.ll_card_top:
			pickPicture(2);
			break;
		case R.id.ll_card_bto:
			pickPicture(3);
			break;
		case R.id.ll_card_headicon:
			pickPicture(4);
			break;
		case R.id.btn_approve:
			if (et_enterprise_name.getText().toString().trim().length() == 0) {
				Toast.makeText(this, "请输入企业名称", Toast.LENGTH_SHORT).show();
				return;
			}
			if (et_enterprise_contact_name.getText().toString().trim().length() == 0) {
				Toast.makeText(this, "请输入联系人姓名", Toast.LENGTH_SHORT).show();
				return;
			}
			if (et_enterprise_contact_mobile.getText().toString().trim().length() == 0) {
				Toast.makeText(this, "请输入联系人手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			// 已通过审核的照片不用重新上传
			for (int i = 0; i < pictures.length; i++) {
				// Example: on a resubmission whose licence flag is 1, the check passes with
				// pictures[0] still null, while a flag of 0 or 2 still demands a new photo.
				if (pictures[i] == null && !"1".equals(passflgs[i])) {
					Toast.makeText(this, "请上传" + PICTURE_NAMES[i], Toast.LENGTH_SHORT).show();
					return;
				}
			}
			saveEnterCertificationInfo();
			break;
		}
	}

	/** 从相册选择照片 */
	private void pickPicture(int index) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// The slot index doubles as the request code, so onActivityResult knows which slot the
		// chosen image belongs to.
		startActivityForResult(intent, index);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, or one without a content URI, leaves the slot as it was.
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Copies the whole image into memory; the same bytes feed both the preview bitmap and
			// the Base64 upload string.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			byte[] bytes = out.toByteArray();
			iv_pictures[requestCode].setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
			tv_pictures[requestCode].setVisibility(View.GONE);
			// NO_WRAP yields one unbroken line for the form value.
			pictures[requestCode] = Base64.encodeToString(bytes, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			// A read error thrown before the assignment above leaves pictures unchanged, so an
			// unfilled slot is still caught at submit time.
			Toast.makeText(this, "读取照片失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 提交企业认证资料
	 */
	private void saveEnterCertificationInfo() {
		final String path = getResources().getString(R.string.service_path) + "/cloudClient/enterprise/saveEnterCertificationInfo.do";
		final Map<String, String> params = new HashMap<String, String>();
		params.put("mobile_phone", register_mobile);
		params.put("enterprise_phone", enterprise_phone);
		params.put("enterprise_name", et_enterprise_name.getText().toString().trim());
		params.put("enterprise_contact", et_enterprise_contact_name.getText().toString().trim());
		params.put("contact_mobile", et_enterprise_contact_mobile.getText().toString().trim());
		for (int i = 0; i < pictures.length; i++) {
			// Slots left empty because they already passed review are sent as empty strings rather
			// than omitted.
			params.put(PICTURE_KEYS[i], pictures[i] == null ? "" : pictures[i]);
		}
		progressDialog = ProgressDialog.show(this, "提示", "正在提交认证资料...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String result = HttpClientUtils.post(path, params);
					Log.i("hdd", "提交认证资料返回" + result);
					// Only a status of "0" counts as success; any other status gives message 1,
					// and a network or JSON error gives message 2.
					if ("0".equals(new JSONObject(result).getString("status"))) {
						handler.sendEmptyMessage(0);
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
	 * Created with the main-thread looper when the activity is constructed, so the worker's
	 * messages are handled where dialogs and views can be touched.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				// 提交成功，显示审核中
				Intent intent = new Intent(getBaseContext(), ApproveStatusActivity.class);
				// Status "2" is handed to the status screen after a successful submission, and
				// this form closes so that back does not return to it.
				intent.putExtra("status", "2");
				intent.putExtra("mobile_phone", register_mobile);
				startActivity(intent);
				finish();
				break;
			case 1:
				Toast.makeText(getBaseContext(), "提交认证资料失败", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(getBaseContext(), "连接失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
