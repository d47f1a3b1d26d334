/*
 * A key-value contract for storing response text by request key.
 */
package com.valdalio.test.utils;

/**
 * HttpUtil 的请求缓存：get 返回 null 表示没有缓存
 */
public interface RequestCache {

	String get(String key);

	void put(String key, String value);
}
