/*
 * Holds one local contact with its numbers and several pinyin forms, kept for search and sorting.
 * compareTo orders contacts by sortLetters and puts "#" after every letter, then falls back to the
 * toned pinyin within one letter. PhoneBookAdapter relies on this order to place its letter
 * headers. sortLetters and pinyin must both be set before a list is sorted.
 */
package com.synerex.phonecloudplatform.custom.controls;

import java.util.List;

/**
 * 本地联系人，按首字母排序（#排在最后）
 */
public class PhoneBook implements Comparable<PhoneBook> {

	private String id;
	private String name;
	private String phoneconut;// 号码个数
	private List<String> numbers;
	private String pinyin;// 带声调拼音
	private String pinyin_simple;// 简拼
	private String pinyinnodiao;// 全拼
	private String pinyinall_t9;// 全拼t9
	private String pinyinsimple_t9;// 简拼t9
	/**
	 * A one-character string such as "A" or "#"; PhoneBookAdapter reads its first char as the
	 * section.
	 */
	private String sortLetters;// 首字母

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneconut() {
		return phoneconut;
	}

	public void setPhoneconut(String phoneconut) {
		this.phoneconut = phoneconut;
	}

	public List<String> getNumbers() {
		return numbers;
	}

	public void setNumbers(List<String> numbers) {
		this.numbers = numbers;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getPinyin_simple() {
		return pinyin_simple;
	}

	public void setPinyin_simple(String pinyin_simple) {
		this.pinyin_simple = pinyin_simple;
	}

	public String getPinyinnodiao() {
		return pinyinnodiao;
	}

	public void setPinyinnodiao(String pinyinnodiao) {
		this.pinyinnodiao = pinyinnodiao;
	}

	public String getPinyinall_t9() {
		return pinyinall_t9;
	}

	public void setPinyinall_t9(String pinyinall_t9) {
		this.pinyinall_t9 = pinyinall_t9;
	}

	public String getPinyinsimple_t9() {
		return pinyinsimple_t9;
	}

	public void setPinyinsimple_t9(String pinyinsimple_t9) {
		this.pinyinsimple_t9 = pinyinsimple_t9;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	// 按首字母排序，#在最后；首字母相同时按拼音排序
	@Override
	public int compareTo(PhoneBook another) {
		// Same letter, e.g. both "Z": order by the toned pinyin string. A null sortLetters or
		// pinyin throws here.
		if (sortLetters.equals(another.sortLetters)) {
			return pinyin.compareTo(another.pinyin);
		} else if ("#".equals(sortLetters)) {
			// This contact is "#" and the other is not, so it goes after it. This puts the "#"
			// group last, although '#' sorts before 'A' as a character.
			return 1;
		} else if ("#".equals(another.sortLetters)) {
			return -1;
		}
		// Both are letters, e.g. "B" against "D": plain string order gives a negative result, so
		// "B" comes first.
		return sortLetters.compareTo(another.sortLetters);
	}
}
