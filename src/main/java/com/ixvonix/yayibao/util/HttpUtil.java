/*
 * Provides one shared AsyncHttpClient whose request path wraps each response handler before
 * sending. The wrapper is a dynamic proxy that forwards every interface call to the real handler.
 * The static pending set holds a strong reference to that handler from the moment the request is
 * sent. When the library calls sendFinishMessage, a removal is posted to the main thread.
 */
package com.ixvonix.yayibao.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

/**
 * 全应用共用的一个异步 HTTP 客户端。
 * 库在后台线程发出回复之后只弱引用回调，所以客户端持有每个回调，直到主线程处理完它的结束消息。
 */
public class HttpUtil {

	private static final Set<ResponseHandlerInterface> pending = new HashSet<ResponseHandlerInterface>();

	private static final AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient httpClient, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, final ResponseHandlerInterface responseHandler,
				Context context) {
			// The handler is added before sending, so it is held for the whole life of the
			// request.
			pending.add(responseHandler);
			ResponseHandlerInterface held = (ResponseHandlerInterface) Proxy.newProxyInstance(
					HttpUtil.class.getClassLoader(), new Class<?>[] { ResponseHandlerInterface.class },
					new InvocationHandler() {
						@Override
						public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
							try {
								// Reflection wraps any exception the handler throws; rethrowing
								// the cause gives the caller the handler's own exception.
								return method.invoke(responseHandler, args);
							} catch (InvocationTargetException e) {
								throw e.getCause();
							} finally {
								// The check sits in finally, so the release is still scheduled
								// when sendFinishMessage throws.
								if (method.getName().equals("sendFinishMessage")) {
									// 排在结束消息之后：它处理完才放开回调
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											pending.remove(responseHandler);
										}
									});
								}
							}
						}
					});
			// The library receives the proxy, not the original handler.
			return super.sendRequest(httpClient, httpContext, uriRequest, contentType, held, context);
		}
	};

	public static AsyncHttpClient getClient() {
		return client;
	}
}
