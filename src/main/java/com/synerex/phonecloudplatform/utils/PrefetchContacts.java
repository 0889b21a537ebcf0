/*
 * Loads device contacts into PhoneBook entries on background threads and hands the sorted list to
 * MyApplication. getPhoneContacts queries names, has-number flags and ids on the caller thread. A
 * worker then adds pinyin forms, their keypad digit strings and a sort letter, sorts the list,
 * starts getnumsbyall and publishes the list. getnumsbyall fills each entry's phone numbers on yet
 * another thread, so readers of the published list may see entries whose numbers are not set yet.
 */
package com.synerex.phonecloudplatform.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.synerex.phonecloudplatform.MyApplication;
import com.synerex.phonecloudplatform.custom.controls.PhoneBook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrefetchContacts {
	/**
	 * Column order here fixes the getString indexes 0, 1 and 2 below.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
			Contacts.DISPLAY_NAME,  Contacts.HAS_PHONE_NUMBER,Contacts._ID};

	public PrefetchContacts() {
	}

	public void getPhoneContacts() {
		final List<PhoneBook> list = new ArrayList<PhoneBook>();
		ContentResolver resolver = MyApplication.getContext()
				.getContentResolver();

		// A null cursor makes moveToFirst throw inside the worker's try, where it is caught;
		// nothing is then published.
		final Cursor phoneCursor = resolver.query(Contacts.CONTENT_URI,
				PHONES_PROJECTION, null, null, null);
		new Thread() {

			public void run() {
				try {
					if (phoneCursor.moveToFirst()) {
						for (int i = 0; i < phoneCursor.getCount(); i++) {
							phoneCursor.moveToPosition(i);
							String name = phoneCursor.getString(0);
							String has_num=phoneCursor.getString(1);
							String id = phoneCursor.getString(2);
							PhoneBook phoneBook = new PhoneBook();
							phoneBook.setName(name);
							phoneBook.setId(id);
							phoneBook.setPhoneconut(has_num);
							//汉字转拼音
							String h_gp = PinYin.getPingYinWithD(name);
							//全拼
							String h_gp_nodiao = PinYin.getFullSpell(name);
							phoneBook.setPinyinnodiao(h_gp_nodiao);
							String g_num = getNum(h_gp_nodiao);
							//简拼
							String h_js = PinYin.getFirstSpell(name);
							phoneBook.setPinyin_simple(h_js);
							String simple_num = getNum(h_js);
							phoneBook.setPinyin(h_gp);
							phoneBook.setPinyinall_t9(g_num);
							phoneBook.setPinyinsimple_t9(simple_num);
							// Takes the first character of the toned pinyin. Only an uppercase A
							// to Z is kept; an empty string or any other character gives "#".
							String sortString = h_gp.length() > 0 ? h_gp.substring(0, 1) : "#";
							if (sortString.matches("[A-Z]")) {
								phoneBook.setSortLetters(sortString);
							} else {
								phoneBook.setSortLetters("#");
							}
							list.add(phoneBook);
						}
						// 排序须在另一线程遍历列表之前完成
						Collections.sort(list);
						getnumsbyall(list);
						MyApplication.getInstance().setPhoneBook(list);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Closed here on the worker thread, even on failure, since the cursor was
					// opened on the caller thread.
					if (phoneCursor != null)
						phoneCursor.close();
				}
			};
		}.start();

	}

	public void getnumsbyall(final List<PhoneBook> list) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				ContentResolver resolver = MyApplication.getContext()
						.getContentResolver();
				for (PhoneBook phone : list) {
					List<String> numbers = new ArrayList<String>();
					// Runs one query per contact, matching on its id.
					Cursor phones = resolver.query(Phone.CONTENT_URI,
							new String[] { Phone.NUMBER },
							Phone.CONTACT_ID + " = ?", new String[] { phone.getId() }, null);
					if (phones.moveToFirst()) {
						for (int i = 0; i < phones.getCount(); i++) {
							phones.moveToPosition(i);
							String phoneNumber = phones.getString(0);
							// Strips hyphens and whitespace, so "12-34 5" becomes "12345".
							phoneNumber = phoneNumber.replaceAll("-", "");
							phoneNumber = phoneNumber.replaceAll("\\s", "");
							numbers.add(phoneNumber);
						}
					}
					phones.close();
					// Set even when the contact has no numbers, giving an empty list.
					phone.setNumbers(numbers);
				}
			}
		}).start();
	}
	/**
	 * Maps each character to a phone keypad digit: uppercase letters go to their key, digits stay,
	 * "+" becomes 0, and "*" and "#" stay. Any other character, lowercase included, is dropped, so
	 * "ABC1" gives "2221" and "a-B" gives "2".
	 */
	private String getNum(String search) {
		String num_all = "";
		for (int i = 0; i < search.length(); i++) {
			String w = search.charAt(i) + "";
			if (w.equals("1")) {
				num_all = num_all + "1";
			} else if (w.equals("A") || w.equals("B") || w.equals("C")
					|| w.equals("2")) {
				num_all = num_all + "2";
			} else if (w.equals("D") || w.equals("E") || w.equals("F")
					|| w.equals("3")) {
				num_all = num_all + "3";
			} else if (w.equals("G") || w.equals("H") || w.equals("I")
					|| w.equals("4")) {
				num_all = num_all + "4";
			} else if (w.equals("J") || w.equals("K") || w.equals("L")
					|| w.equals("5")) {
				num_all = num_all + "5";
			} else if (w.equals("M") || w.equals("N") || w.equals("O")
					|| w.equals("6")) {
				num_all = num_all + "6";
			} else if (w.equals("P") || w.equals("Q") || w.equals("R")
					|| w.equals("S") || w.equals("7")) {
				num_all = num_all + "7";
			} else if (w.equals("T") || w.equals("U") || w.equals("V")
					|| w.equals("8")) {
				num_all = num_all + "8";
			} else if (w.equals("W") || w.equals("X") || w.equals("Y")
					|| w.equals("Z") || w.equals("9")) {
				num_all = num_all + "9";
			} else if (w.equals("0") || w.equals("+")) {
				num_all = num_all + "0";
			} else if (w.equals("*")) {
				num_all = num_all + "*";
			} else if (w.equals("#")) {
				num_all = num_all + "#";
			}
		}
		return num_all;
	}


}
