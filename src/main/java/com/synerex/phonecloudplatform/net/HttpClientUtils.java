package com.synerex.phonecloudplatform.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 与服务端通信：表单方式POST（UTF-8），返回服务端的应答文本
 */
public class HttpClientUtils {

	private static final int TIMEOUT = 10000;

	public static String post(String url, Map<String, String> params) throws Exception {
		return send(url, encode(params));
	}

	// token 形如 "token=xxx"，拼在地址后面
	public static String postToken(String url, Map<String, String> params, String token) throws Exception {
		return send(url + "?" + token, encode(params));
	}

	// 直接提交一段已编码的内容，如 "token=xxx"
	public static String postBody(String url, String body) throws Exception {
		return send(url, body);
	}

	private static String encode(Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			if (entry.getValue() != null) {// 值为null时只传参数名
				sb.append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static String send(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();// 服务端出错（4xx/5xx）时抛出异常
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				result.write(buffer, 0, len);
			}
			in.close();
			return result.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
