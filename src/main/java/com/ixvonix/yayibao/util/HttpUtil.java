package com.ixvonix.yayibao.util;

import com.loopj.android.http.AsyncHttpClient;

/**
 * 全应用共用的一个异步 HTTP 客户端
 */
public class HttpUtil {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static AsyncHttpClient getClient() {
		return client;
	}
}
