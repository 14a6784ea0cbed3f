package cn.callatec.app.utils;

/**
 * 网络请求：GET，返回服务器的应答文本；失败时返回 null。第二个参数不使用。
 */
public class HttpGetUtil {

	public String executePost(String url, String json) {
		return HttpClientUtil.execute(url, "GET", null);
	}
}
