/*
 * Sends an HTTP GET or POST with URL-encoded form parameters and returns the response body decoded
 * as UTF-8. The map overload turns entries into key=value pairs joined by '&' and hands the string
 * to the other overload. That overload puts the parameters in the URL query for GET or in the
 * request body for POST. A status of 400 or more becomes an IOException, and the connection is
 * disconnected whether the call succeeds or throws.
 */
package com.fxlib.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Http请求工具（HttpURLConnection，遵循JVM的代理设置）
 */
public class FJHttp {

	/**
	 * @param url 地址
	 * @param params 参数
	 * @param method "post"：参数作为表单提交；"get"：参数拼接在地址后
	 * @return 响应内容
	 */
	public static String request(String url, Map<String, String> params, String method) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
				// A null value is sent as empty, so a key "a" mapped to null encodes as "a=".
				sb.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		}
		return request(url, sb.toString(), method);
	}

	public static String request(String url, String params, String method) throws IOException {
		// Any method other than "post", in any letter case, including null, is sent as a GET.
		boolean post = "post".equalsIgnoreCase(method);
		if (!post && params != null && params.length() > 0) {
			url += (url.indexOf('?') == -1 ? "?" : "&") + params;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			if (post) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write((params == null ? "" : params).getBytes("UTF-8"));
				os.close();
			}
			int code = conn.getResponseCode();
			// The exception message carries the status code and the final URL, including any GET
			// query.
			if (code >= 400) {
				throw new IOException("HTTP " + code + " " + url);
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// read returns -1 at end of stream, and the loop stops on any count that is not
			// positive.
			while ((len = is.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			is.close();
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
