package com.synerex.phonecloudplatform.utils;

import android.content.Context;

/**
 * 号码校验、时间格式化等工具
 */
public class Utils {

	// 手机号：11位，13x/14x/15x/17x/18x开头
	public static boolean IsMobiPhoneNum(String s) {
		return s.matches("^1[34578]\\d{9}$");
	}

	// 固话：区号（0开头3-4位）+ 7-8位号码，如02161234567、057188888888
	public static boolean isFixed(String s) {
		return s.matches("^0\\d{2,3}[2-9]\\d{6,7}$");
	}

	// 秒数转成 分:秒 或 时:分:秒
	public static String secToTime(int time) {
		if (time <= 0) {
			return "00:00";
		}
		int hour = time / 3600;
		int minute = time % 3600 / 60;
		int second = time % 60;
		if (hour == 0) {
			return unitFormat(minute) + ":" + unitFormat(second);
		}
		return unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
	}

	private static String unitFormat(int i) {
		return i < 10 ? "0" + i : "" + i;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
