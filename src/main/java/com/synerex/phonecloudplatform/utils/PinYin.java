package com.synerex.phonecloudplatform.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Locale;

/**
 * 汉字转拼音（大写），非汉字原样保留
 */
public class PinYin {

	// 带声调的全拼，如 张三 -> ZHANG1SAN1
	public static String getPingYinWithD(String s) {
		return spell(s, HanyuPinyinToneType.WITH_TONE_NUMBER, false);
	}

	// 全拼，如 张三 -> ZHANGSAN
	public static String getFullSpell(String s) {
		return spell(s, HanyuPinyinToneType.WITHOUT_TONE, false);
	}

	// 简拼，如 张三 -> ZS
	public static String getFirstSpell(String s) {
		return spell(s, HanyuPinyinToneType.WITHOUT_TONE, true);
	}

	// [全拼, 每个字拼音的长度]，如 王建国 -> [WANGJIANGUO, 443]
	public static String[] getFullSpellArray(String s) {
		StringBuilder lengths = new StringBuilder();
		for (char c : s.toCharArray()) {
			lengths.append(getFullSpell(String.valueOf(c)).length());
		}
		return new String[] { getFullSpell(s), lengths.toString() };
	}

	private static String spell(String s, HanyuPinyinToneType tone, boolean first) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(tone);
		StringBuilder sb = new StringBuilder();
		if (s == null) {
			return "";
		}
		for (char c : s.toCharArray()) {
			String[] spells = null;
			try {
				spells = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (spells != null && spells.length > 0) {
				sb.append(first ? spells[0].substring(0, 1) : spells[0]);
			} else if (!Character.isWhitespace(c)) {
				sb.append(String.valueOf(c).toUpperCase(Locale.getDefault()));
			}
		}
		return sb.toString();
	}
}
