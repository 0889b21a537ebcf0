package com.synerex.phonecloudplatform.utils;

import android.util.Base64;

/**
 * Base64解码（服务端返回的头像）
 */
public class Base64Coder {

	public static byte[] decode(String s) {
		return Base64.decode(s, Base64.DEFAULT);
	}
}
