package com.synerex.phonecloudplatform.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密（密码上传及本地比对用）
 */
public class Md5Util {

	// 返回32位小写十六进制MD5
	public static String encryption(String plain) {
		StringBuilder sb = new StringBuilder();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] b = md.digest(plain.getBytes("UTF-8"));
			for (int i = 0; i < b.length; i++) {
				sb.append(Integer.toHexString((b[i] & 0xff) | 0x100).substring(1));
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
