/*
 * Fills a search result list with company staff rows and colours blue the part of each row that
 * matches the search key. Each bind reuses a cached view holder. It loads the avatar from the
 * app's private "iconimg" directory when a matching file exists, and highlights the key in the
 * name, extension and mobile text. Name matching tries, in order, the name, two T9 pinyin forms
 * (only when isSimple is true), the password field and the full pinyin, and uses the first hit.
 * Tapping the avatar opens ImageShowActivity; tapping the right-hand icon places a call whose kind
 * depends on the stored "call_type" preference.
 */
package com.synerex.phonecloudplatform.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synerex.phonecloudplatform.CallInterfaceActivity;
import com.synerex.phonecloudplatform.ImageShowActivity;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.activity.MainActivity;
import com.synerex.phonecloudplatform.bean.CallBean;
import com.synerex.phonecloudplatform.bean.CompanyInfo;
import com.synerex.phonecloudplatform.fragment.DialFragment;
import com.synerex.phonecloudplatform.utils.DoubleCallBase;
import com.synerex.phonecloudplatform.utils.ImgLoaderU;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CompanySearchAdapter extends BaseAdapter {

	private List<CompanyInfo> companyInfos;
	private Context mContext;
	/**
	 * Search text matched with contains against several fields of each row; it must not be null,
	 * and an empty key matches every field at index 0 and colours an empty span.
	 */
	private String key;
	/**
	 * Read once from the "name" preference at construction; a row whose mobile equals it gets no
	 * call icon, and later changes to the preference are not seen.
	 */
	private String name;
	private SharedPreferences mprePreferences;
	/**
	 * When false, the two T9 pinyin branches in getView are skipped, so only name, password and
	 * full pinyin matches are highlighted.
	 */
	private Boolean isSimple = false;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * Overwritten on every bind and read right away, so it carries nothing from one row to the
	 * next.
	 */
	private String picName;

	public CompanySearchAdapter(List<CompanyInfo> companyInfos, Context mContext, String key, Boolean isSimple) {
        this.companyInfos = companyInfos;
        this.mContext = mContext;
        this.key = key;
        this.isSimple = isSimple;
        imageLoader = ImgLoaderU.getImageLoader(mContext);
		options = ImgLoaderU.getOptions();		
		// The same preferences are read again at click time for "call_type", so that value, unlike
		// name, is current for each call.
		mprePreferences = mContext.getSharedPreferences("mference", Context.MODE_APPEND);
		name = mprePreferences.getString("name", "");
	}

	@Override
	public int getCount() {
		return companyInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return companyInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHodel hodel;
		// Child views are inflated and looked up only for a new row; recycled rows reuse the
		// holder stored in the tag.
		if (convertView == null) {
			hodel = new ViewHodel();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.company_list_item_search, null);
			hodel.name = (TextView) convertView.findViewById(R.id.tv_name);
			hodel.numble = (TextView) convertView.findViewById(R.id.tv_numble);
			hodel.headIcon = (ImageView) convertView.findViewById(R.id.list_img);
			hodel.iv_right = (ImageView) convertView.findViewById(R.id.iv_right);
			hodel.tv_mobile = (TextView) convertView.findViewById(R.id.tv_mobile);
			convertView.setTag(hodel);
		} else {
			hodel = (ViewHodel) convertView.getTag();
		}
		String curMobile = companyInfos.get(position).getEnterprise_staff_mobile();
		// Both branches set visibility because a recycled row may still carry the state of its
		// previous item.
		if(!name.equals(curMobile)){
			hodel.iv_right.setVisibility(View.VISIBLE);
		}else{
			hodel.iv_right.setVisibility(View.GONE);
		}
		// 显示头像
		String fileName = companyInfos.get(position).getEnterprise_staff_img();
		// The literal text "null" marks a missing image. Otherwise the stored name is cut to the
		// part between its first '_' and first '.', so "12_abc.jpg" becomes the file
		// ".../abc.JPG".
		if(!"null".equals(fileName)){
			picName = "file://" + mContext.getDir("iconimg", Context.MODE_PRIVATE).getPath() + "/" + StringIntercept(fileName)+".JPG";
			File file = new File(mContext.getDir("iconimg", Context.MODE_PRIVATE).getPath() + "/" + StringIntercept(fileName)+".JPG");
			// If the file has not been saved locally, the default person drawable is shown
			// instead.
			if(file.exists()){
				imageLoader.displayImage(picName, hodel.headIcon, options);
			}else{
				imageLoader.displayImage("drawable://" + R.drawable.peo, hodel.headIcon, options);
			}
		}else{
			imageLoader.displayImage("drawable://" + R.drawable.peo, hodel.headIcon, options);
		}
		
		// Set again on each bind so the listener uses this row's position rather than the one the
		// recycled view first showed.
		hodel.headIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ImageShowActivity.class);
				String pic = companyInfos.get(position).getEnterprise_staff_img();
				String pid = companyInfos.get(position).getEnterprise_staff_id();
				String phonenumber = companyInfos.get(position).getEnterprise_staff_mobile();
				intent.putExtra("imgshow", pic);
				intent.putExtra("pid", pid);
				intent.putExtra("phonenumber", phonenumber);
				intent.setClass(mContext, ImageShowActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		// Direct name match, so the key's position in the name is used as is. Example: name "Li
		// Ming" with key "Ming" gives index 3, and "Ming" is wrapped in the blue font tag.
		if (companyInfos.get(position).getEnterprise_staff_name().contains(key)) {
			int index = companyInfos.get(position).getEnterprise_staff_name().indexOf(key);
			int len = key.length();
			Spanned temp_name = Html
					.fromHtml(companyInfos.get(position).getEnterprise_staff_name().substring(0, index)
							+ "<font color=#0097E6>"
							+ companyInfos.get(position).getEnterprise_staff_name().substring(index, index + len)
							+ "</font>" + companyInfos.get(position).getEnterprise_staff_name()
							.substring(index + len, companyInfos.get(position).getEnterprise_staff_name().length()));
			hodel.name.setText(temp_name);
		} else if (companyInfos.get(position).getPinyin_simple_t9().contains(key) && isSimple) {
			// Positions found in the T9 initials string are used as positions in the name, which
			// lines up when the name has one initial digit per character. For example, initials
			// "46" with key "6" colour the second character.
			int index = companyInfos.get(position).getPinyin_simple_t9().indexOf(key);
			int len = key.length();
			Spanned temp_name = Html
					.fromHtml(companyInfos.get(position).getEnterprise_staff_name().substring(0, index)
							+ "<font color=#0097E6>"
							+ companyInfos.get(position).getEnterprise_staff_name().substring(index, index + len)
							+ "</font>" + companyInfos.get(position).getEnterprise_staff_name()
							.substring(index + len, companyInfos.get(position).getEnterprise_staff_name().length()));
			hodel.name.setText(temp_name);
		} else if (companyInfos.get(position).getPinyin_all_t9().contains(key) && isSimple) {

			int index = companyInfos.get(position).getPinyin_all_t9().indexOf(key);
			// Parsed one digit at a time as the pinyin length of each name character, so every
			// character of this string must be a digit, with one digit per name character.
			String pinyins = companyInfos.get(position).getPinyin_simple();
			int blackcount = 0, colorcount = 0;
			Spanned temp_name;
			// 关键字不是 首字符
			if (index != 0) {
				// A match inside the pinyin is mapped back to characters through running end
				// offsets. Example: digits "53" give ends [5, 8]; a key of length 3 at index 5
				// gives blackcount 1 (5 >= 5) and colorcount 2 (start 1, plus 8 > 5), so only the
				// second character is blue.
				List<Integer> integers = new ArrayList<Integer>();
				integers.add(Integer.parseInt(pinyins.substring(0, 1)));
				for (int i = 1; i < pinyins.length(); i++) {
					int c = Integer.parseInt(pinyins.substring(i, i + 1));
					integers.add(integers.get(integers.size() - 1) + c);
				}
				// Starts at one to count the character in which the key ends; each end offset
				// below the key's end adds one more character.
				colorcount++;
				for (Integer pinyinEnd : integers) {
					if (index >= pinyinEnd) {
						blackcount++;
					}
					if (key.length() + index > pinyinEnd) {
						colorcount++;
					}
				}
				temp_name = Html.fromHtml(companyInfos.get(position).getEnterprise_staff_name().substring(0, blackcount)
						+ "<font color=#0097E6>"
						+ companyInfos.get(position).getEnterprise_staff_name().substring(blackcount, colorcount)
						+ "</font>"
						+ companyInfos.get(position).getEnterprise_staff_name()
								.substring(colorcount, companyInfos.get(position).getEnterprise_staff_name().length()));
			} else {
				// At index 0 the list holds start offsets instead. Digits "53" give [0, 5], and a
				// key of length 7 passes both checks (7 > 0, 7 > 5), so the first two characters
				// are blue; the last digit is never read here.
				List<Integer> integers = new ArrayList<Integer>();
				integers.add(0);
				for (int i = 1; i < pinyins.length(); i++) {
					int c = Integer.parseInt(pinyins.substring(i - 1, i));
					integers.add(integers.get(integers.size() - 1) + c);
				}
				for (Integer pinyinEnd : integers) {
					if (key.length() + index > pinyinEnd) {
						colorcount++;
					}
				}
				temp_name = Html
						.fromHtml("<font color=#0097E6>"
								+ companyInfos.get(position).getEnterprise_staff_name().substring(0, colorcount)
								+ "</font>"
								+ companyInfos.get(position).getEnterprise_staff_name().substring(colorcount,
										companyInfos.get(position).getEnterprise_staff_name().length()));
			}
			hodel.name.setText(temp_name);

		} else if (companyInfos.get(position).getEnterprise_staff_password().contains(key)) {
			// The password field is searched, and the positions found are applied to the name
			// text, as in the initials branch.
			int index = companyInfos.get(position).getEnterprise_staff_password().indexOf(key);
			int len = key.length();
			Spanned temp_name = Html
					.fromHtml(companyInfos.get(position).getEnterprise_staff_name().substring(0, index)
							+ "<font color=#0097E6>"
							+ companyInfos.get(position).getEnterprise_staff_name().substring(index, index + len)
							+ "</font>" + companyInfos.get(position).getEnterprise_staff_name()
							.substring(index + len, companyInfos.get(position).getEnterprise_staff_name().length()));
			hodel.name.setText(temp_name);
		} else if (companyInfos.get(position).getPinyin_all().contains(key)) {

			// Match on the full pinyin letters. This branch is not gated by isSimple and maps back
			// to characters with the same digit-length scheme as the T9 branch above.
			int index = companyInfos.get(position).getPinyin_all().indexOf(key);
			String pinyins = companyInfos.get(position).getPinyin_simple();
			int blackcount = 0, colorcount = 0;
			Spanned temp_name;
			// 关键字不是 首字符
			if (index != 0) {
				List<Integer> integers = new ArrayList<Integer>();
				integers.add(Integer.parseInt(pinyins.substring(0, 1)));
				for (int i = 1; i < pinyins.length(); i++) {
					int c = Integer.parseInt(pinyins.substring(i, i + 1));
					integers.add(integers.get(integers.size() - 1) + c);
				}
				colorcount++;
				for (Integer pinyinEnd : integers) {
					if (index >= pinyinEnd) {
						blackcount++;
					}
					if (key.length() + index > pinyinEnd) {
						colorcount++;
					}
				}
				temp_name = Html.fromHtml(companyInfos.get(position).getEnterprise_staff_name().substring(0, blackcount)
						+ "<font color=#0097E6>"
						+ companyInfos.get(position).getEnterprise_staff_name().substring(blackcount, colorcount)
						+ "</font>"
						+ companyInfos.get(position).getEnterprise_staff_name()
								.substring(colorcount, companyInfos.get(position).getEnterprise_staff_name().length()));
			} else {
				List<Integer> integers = new ArrayList<Integer>();
				integers.add(0);
				for (int i = 1; i < pinyins.length(); i++) {
					int c = Integer.parseInt(pinyins.substring(i - 1, i));
					integers.add(integers.get(integers.size() - 1) + c);
				}
				for (Integer pinyinEnd : integers) {
					if (key.length() + index > pinyinEnd) {
						colorcount++;
					}
				}
				temp_name = Html
						.fromHtml("<font color=#0097E6>"
								+ companyInfos.get(position).getEnterprise_staff_name().substring(0, colorcount)
								+ "</font>"
								+ companyInfos.get(position).getEnterprise_staff_name().substring(colorcount,
										companyInfos.get(position).getEnterprise_staff_name().length()));
			}
			hodel.name.setText(temp_name);

		} else {
			// No field matched, so the name is shown without markup.
			hodel.name.setText(companyInfos.get(position).getEnterprise_staff_name());
		}

		// Extension and mobile are highlighted within their own text, whichever name branch
		// matched.
		if (companyInfos.get(position).getEnterprise_staff_subext().contains(key)) {

			int index = companyInfos.get(position).getEnterprise_staff_subext().indexOf(key);
			int len = key.length();
			Spanned temp_num = Html
					.fromHtml(companyInfos.get(position).getEnterprise_staff_subext().substring(0, index)
							+ "<font color=#0097E6>"
							+ companyInfos.get(position).getEnterprise_staff_subext().substring(index, index + len)
							+ "</font>" + companyInfos.get(position).getEnterprise_staff_subext()
							.substring(index + len, companyInfos.get(position).getEnterprise_staff_subext().length()));
			hodel.numble.setText(temp_num);
		} else {
			hodel.numble.setText(companyInfos.get(position).getEnterprise_staff_subext());
		}
		
		if (companyInfos.get(position).getEnterprise_staff_mobile().contains(key)) {

			int index = companyInfos.get(position).getEnterprise_staff_mobile().indexOf(key);
			int len = key.length();
			Spanned temp_num = Html
					.fromHtml(companyInfos.get(position).getEnterprise_staff_mobile().substring(0, index)
							+ "<font color=#0097E6>"
							+ companyInfos.get(position).getEnterprise_staff_mobile().substring(index, index + len)
							+ "</font>" + companyInfos.get(position).getEnterprise_staff_mobile()
							.substring(index + len, companyInfos.get(position).getEnterprise_staff_mobile().length()));
			hodel.tv_mobile.setText(temp_num);
		} else {
			hodel.tv_mobile.setText(companyInfos.get(position).getEnterprise_staff_mobile());
		}
		
		hodel.iv_right.setOnClickListener(new View.OnClickListener() {
			private String pic;
			@Override
			public void onClick(View v) {
				// These static fields of DialFragment and MainActivity must already be set, or the
				// click throws. The dial search is cleared and the bottom navigation is shown
				// again before the call starts.
				DialFragment.et_search.setText("");
		        MainActivity.bottomNavigation.setVisibility(View.VISIBLE);
		        MainActivity.bottomPhoneColumn.setVisibility(View.GONE);
				companyInfos.get(position).getEnterprise_staff_extension();
				String number = companyInfos.get(position).getEnterprise_staff_mobile();
				String phonename = companyInfos.get(position).getEnterprise_staff_name();
				String piconName = companyInfos.get(position).getEnterprise_staff_img();
				// Builds the image name for the call screen with the same cut as the avatar path:
				// "12_abc.jpg" becomes "abc.JPG", while the "null" marker is passed on unchanged.
				if(!"null".equals(piconName)){
					pic = StringIntercept1(piconName) + ".JPG";
				}else{
					pic = piconName;
				}
				String call_type = mprePreferences.getString("call_type", "");
				String snumber = companyInfos.get(position).getEnterprise_staff_subext();
				String lnumber = companyInfos.get(position).getEnterprise_staff_extension();
				DoubleCallBase callBase = new DoubleCallBase();
				// A stored call_type of "2" makes only a single call with no call screen; any
				// other value, including the empty default, starts a double call and then opens
				// CallInterfaceActivity.
				if("2".equals(call_type)){
					callBase.SingleCall(number, mContext);
				}else{
					callBase.DoubleCall(number);
					SetStart(phonename, number, pic, snumber, lnumber);
				}
			}
		});

		return convertView;
	}
	

	/**
	 * Packs the callee's details into a CallBean and starts CallInterfaceActivity with it under
	 * the extra key "CompanyFragment", which the receiving screen must read to get them.
	 */
	private void SetStart(String name, String phonenumber, String piconName, String snumber, String lnumber) {
		CallBean mBean = new CallBean();
		mBean.setName(name);
		mBean.setNumber(phonenumber);
		mBean.setPicon(piconName);
		mBean.setSnumber(snumber);
		mBean.setLnumber(lnumber);
		Intent intent = new Intent(mContext, CallInterfaceActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("CompanyFragment", mBean);
        intent.putExtras(mBundle);
        mContext.startActivity(intent);
	}

	/**
	 * Caches a row's child views in the view tag so getView looks them up only once per inflated
	 * row.
	 */
	class ViewHodel {
		TextView name, numble, tv_mobile;
		ImageView headIcon, iv_right;
	}
	
	//对文件名进行处理
		private String StringIntercept(String fileName){
			// Returns the text between the first '_' and the first '.'. With no '_' it starts at
			// 0; with no '.', or a '.' before the '_', substring throws
			// StringIndexOutOfBoundsException.
			int start = fileName.indexOf("_")+1;
			int end = fileName.indexOf(".");
			return fileName.substring(start, end);
		}
		
		/**
		 * Same cut as StringIntercept, used for the image name passed to the call screen.
		 */
		private String StringIntercept1(String fileName){
			int start = fileName.indexOf("_")+1;
			int end = fileName.indexOf(".");
			return fileName.substring(start, end);
		}
}
