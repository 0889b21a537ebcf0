package com.synerex.phonecloudplatform.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.synerex.phonecloudplatform.AppHost;
import com.synerex.phonecloudplatform.MyApplication;
import com.synerex.phonecloudplatform.custom.controls.PhoneBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PinYinTest {

	private static final String[] NAMES = { "张三", "123客服", "Bob", "阿明", "李四", "alice" };
	private static final String[] NUMBERS = { "138-1680 0001", "4001234567", "+86 139 1680 0003", "13816800004",
			"021-6100 1000", "15816800005" };

	/** The phone's contacts as the contacts provider gives them: _id = index in NAMES. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			boolean phones = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			for (int i = 0; i < NAMES.length; i++) {
				if (phones && !args[0].equals(String.valueOf(i))) {
					continue;
				}
				Object[] row = new Object[projection.length];
				for (int c = 0; c < projection.length; c++) {
					String column = projection[c];
					row[c] = column.equals(ContactsContract.Contacts.DISPLAY_NAME) ? NAMES[i]
							: column.equals(ContactsContract.Contacts.HAS_PHONE_NUMBER) ? "1"
							: column.equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? NUMBERS[i] : String.valueOf(i);
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Local contacts get their sort letter, pinyin and T9 keys from PinYin and are sorted A-Z with "#" last;
	 * the directory takes full and first spell from PinYin.
	 */
	@Test
	public void contactsAreSpelledSortedAndKeyedForT9() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		new PrefetchContacts().getPhoneContacts();
		AppHost.idleUntil(() -> {
			List<PhoneBook> books = MyApplication.getInstance().getPhoneBook();
			return books != null && books.get(books.size() - 1).getNumbers() != null;
		});
		List<PhoneBook> books = MyApplication.getInstance().getPhoneBook();
		String[] names = new String[books.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = books.get(i).getName();
		}
		assertArrayEquals(new String[] { "阿明", "alice", "Bob", "李四", "张三", "123客服" }, names);

		PhoneBook zhang = books.get(4);
		assertEquals("ZHANGSAN", zhang.getPinyinnodiao());
		assertEquals("ZS", zhang.getPinyin_simple());
		assertEquals("94264726", zhang.getPinyinall_t9());
		assertEquals("97", zhang.getPinyinsimple_t9());
		assertEquals(Arrays.asList("13816800001"), zhang.getNumbers());
		PhoneBook alice = books.get(1);
		assertEquals("ALICE", alice.getPinyin_simple());
		assertEquals("25423", alice.getPinyinall_t9());
		PhoneBook service = books.get(5);
		assertEquals("123KF", service.getPinyin_simple());
		assertEquals("1235338", service.getPinyinall_t9());
		assertEquals(Arrays.asList("+8613916800003"), books.get(2).getNumbers());

		assertArrayEquals(new String[] { "WANGJIANGUO", "WJG" }, PinYin.getFullSpellArray("王建国"));
		assertEquals("LM", PinYin.getFirstSpell("李 明"));
	}
}
