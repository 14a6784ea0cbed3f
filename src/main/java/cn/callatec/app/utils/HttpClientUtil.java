package cn.callatec.app.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求：以 POST 发送 JSON，返回服务器的应答文本；失败时返回 null。
 * 只在工作线程中调用。
 */
public class HttpClientUtil {

	public String executePost(String url, String json) {
		return execute(url, "POST", json);
	}

	static String execute(String url, String method, String json) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setUseCaches(false);
			if (json != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				try {
					out.write(json.getBytes("UTF-8"));
				} finally {
					out.close();
				}
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				InputStream err = conn.getErrorStream();
				if (err != null) {
					err.close();
				}
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) != -1) {
					buf.write(b, 0, n);
				}
				return buf.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
