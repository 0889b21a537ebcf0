/*
 * Tests contact spelling. Six phone contacts are registered and PrefetchContacts runs, then the
 * test waits until the application's phone book is filled. It checks the order, the pinyin and T9
 * keys, and the cleaned numbers, then calls PinYin directly for a full spell and a first spell.
 */
package com.synerex.phonecloudplatform.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.synerex.phonecloudplatform.AppHost;
import com.synerex.phonecloudplatform.MyApplication;
import com.synerex.phonecloudplatform.PhoneContacts;
import com.synerex.phonecloudplatform.custom.controls.PhoneBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PinYinTest {

	/**
	 * Local contacts get their sort letter, pinyin and T9 keys from PinYin and are sorted A-Z with "#" last;
	 * the directory takes the full spell and each character's spelling length from PinYin.
	 */
	@Test
	public void contactsAreSpelledSortedAndKeyedForT9() throws Exception {
		PhoneContacts.register(new String[] { "张三", "138-1680 0001" }, new String[] { "123客服", "4001234567" },
				new String[] { "Bob", "+86 139 1680 0003" }, new String[] { "阿明", "13816800004" },
				new String[] { "李四", "021-6100 1000" }, new String[] { "alice", "15816800005" });
		new PrefetchContacts().getPhoneContacts();
		// The wait ends only when the list exists and its last entry already has numbers.
		AppHost.idleUntil(() -> {
			List<PhoneBook> books = MyApplication.getInstance().getPhoneBook();
			return books != null && books.get(books.size() - 1).getNumbers() != null;
		});
		List<PhoneBook> books = MyApplication.getInstance().getPhoneBook();
		String[] names = new String[books.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = books.get(i).getName();
		}
		// Names sort by their first letter whatever the script or case ("阿" and "alice" under A,
		// "李" under L). The name starting with a digit comes last.
		assertArrayEquals(new String[] { "阿明", "alice", "Bob", "李四", "张三", "123客服" }, names);

		PhoneBook zhang = books.get(4);
		assertEquals("ZHANGSAN", zhang.getPinyinnodiao());
		assertEquals("ZS", zhang.getPinyin_simple());
		// Each letter maps to its phone key: Z9 H4 A2 N6 G4 S7 A2 N6 gives 94264726.
		assertEquals("94264726", zhang.getPinyinall_t9());
		assertEquals("97", zhang.getPinyinsimple_t9());
		// The separators in "138-1680 0001" are dropped.
		assertEquals(Arrays.asList("13816800001"), zhang.getNumbers());
		PhoneBook alice = books.get(1);
		assertEquals("ALICE", alice.getPinyin_simple());
		// A Latin name is kept in upper case as its own short spell, and A2 L5 I4 C2 E3 gives
		// 25423.
		assertEquals("25423", alice.getPinyinall_t9());
		PhoneBook service = books.get(5);
		assertEquals("123KF", service.getPinyin_simple());
		// Digits pass through unchanged and "客服" spells KEFU, so the keys are 123 followed by
		// 5338.
		assertEquals("1235338", service.getPinyinall_t9());
		// Spaces are removed but the leading "+86" is kept.
		assertEquals(Arrays.asList("+8613916800003"), books.get(2).getNumbers());

		// The second item joins each character's spelling length: WANG 4, JIAN 4, GUO 3.
		assertArrayEquals(new String[] { "WANGJIANGUO", "443" }, PinYin.getFullSpellArray("王建国"));
		// The space between the two characters is skipped.
		assertEquals("LM", PinYin.getFirstSpell("李 明"));
	}
}
