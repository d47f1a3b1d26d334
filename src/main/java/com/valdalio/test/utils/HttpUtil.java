/*
 * Sends GET and POST requests through Apache HttpClient and returns the body of a 200 reply,
 * either as text or parsed into a JSONObject. Each request builds a new client with fixed
 * timeouts, turns the path into a URI with encodeUri, and reads the body through
 * convertStreamToString. After setRequestCache has been called, GET replies can be served from and
 * stored in one shared static cache, while POST replies are never cached. A non-200 status gives
 * null, not an error. Transport failures are rethrown as plain Exception by the string methods and
 * become null in the JSON methods.
 */
package com.valdalio.test.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连接网络的工具类
 */
public class HttpUtil {
	private static String LOG_TAG = "HttpUtil";
	/**
	 * Timeouts are in milliseconds: 20000 ms to open a connection, and 25000 ms of silence allowed
	 * while reading.
	 */
	private static int timeoutConnection = 20000;
	private static int timeoutSocket = 25000;

	/**
	 * This stays null until setRequestCache is called, and while it is null doGet always goes to
	 * the network. Being static, it is shared by every caller.
	 */
	private static RequestCache requestCache = null;

	/**
	 * A malformed path does not throw here; the URISyntaxException is logged and null is returned.
	 */
	private static URI encodeUri(String path) {
		URI uri = null;
		try {
			uri = new URI(path);
		} catch (URISyntaxException e) {
			Log.e(LOG_TAG, e.getMessage());
		}
		return uri;
	}

	private static HttpGet getHttpGet(String url) {
		return new HttpGet(encodeUri(url));
	}

	private static HttpPost getHttpPost(String url) {
		return new HttpPost(encodeUri(url));
	}

	/**
	 * Each call creates its own DefaultHttpClient, so no connection or cookie state carries over
	 * from one request to the next.
	 */
	public static HttpClient getHttpClient() {
		HttpParams params = new BasicHttpParams();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
		HttpConnectionParams.setSoTimeout(params, timeoutSocket);
		return new DefaultHttpClient(params);
	}

	/**
	 * Get方式发送请求数据
	 * @param request
	 * @return HttpResponse
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private static HttpResponse getHttpResponse(HttpGet request)
			throws ClientProtocolException, IOException {
		return getHttpClient().execute(request);
	}
	
	/**
	 *  Post方式发送请求数据
	 * @param request
	 * @return HttpResponse
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private static HttpResponse getHttpResponse(HttpPost request)
			throws ClientProtocolException, IOException {
		return getHttpClient().execute(request);
	}

	/**
	 * 无参数的post请求
	 * @param path
	 * @return String
	 * @throws Exception
	 */
	public static String doPost(String path) throws Exception {
		HttpPost request = getHttpPost(path);
		String result = null;
		try {
			HttpResponse response = getHttpResponse(request);
			// Only status 200 yields a body. Any other code, including other 2xx codes, leaves
			// result null without an exception.
			if (response.getStatusLine().getStatusCode() == 200) {
				// 读取内容
				HttpEntity httpEntity = response.getEntity();
				if (httpEntity != null) {
					result = convertStreamToString(httpEntity.getContent());
				}
			}
		} catch (ClientProtocolException e) {
			// The checked exception is rewrapped as a plain Exception that carries only its
			// message, so the caller loses the original type and stack trace.
			throw new Exception(e.getLocalizedMessage());
		} catch (IOException e) {
			throw new Exception(e.getLocalizedMessage());
		}
		return result;
	}
	
	/**
	 * 带参数的请求
	 * @param path
	 * @return String
	 * @throws Exception
	 */
	public static String doPost(String path ,List<NameValuePair> params ) throws Exception {
		HttpPost request = getHttpPost(path);
		String result = null;
		try {
			if (params != null) {
				// A null list sends the POST with no body. Otherwise the pairs are form-encoded as
				// UTF-8, so (a,1),(b,"x y") becomes a=1&b=x+y.
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			}
			HttpResponse response = getHttpResponse(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = response.getEntity();
				if (httpEntity != null) {
					result = convertStreamToString(httpEntity.getContent());
				}
			}
		} catch (ClientProtocolException e) {
			throw new Exception(e.getLocalizedMessage());
		} catch (IOException e) {
			throw new Exception(e.getLocalizedMessage());
		}
		return result;
	}
	
	/**
	 * 
	 * @param path
	 * @return JSONObject
	 */
	public static JSONObject doGetJson(String path){
		JSONObject obj = null;
		try {
			// doGet may answer from the cache. Any exception thrown here or by the parser is
			// caught below and printed, leaving null as the result.
			String result = doGet(path);
		    obj = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * 带参数及返回JSON的请求方式
	 * @param path
	 * @return JSONObject
	 */
	public static JSONObject doPostJson(String path,List<NameValuePair> params ){
		JSONObject obj = null;
		try {
			String result = doPost(path,params);
			// Returning early keeps a null body from a non-200 reply away from the JSONObject
			// parser.
			if ( result == null ){
				return null;
			}
		    obj = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i("数据s：", "*******～" + e.toString());
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("数据d：", "*******～" + e.toString());
			return null;
		}
		Log.i("数据：", "*******～" + obj);
		return obj;
	}
	
	/**
	 * 发送get请求并处理返回数据
	 * @param path
	 * @return String
	 * @throws Exception
	 */
	public static String doGet(String path) throws Exception {
		String result = null;
		// The cache is keyed by the exact path string, and a hit returns the stored text without
		// contacting the server.
		if(requestCache != null) {
			String data = requestCache.get(path);
			if (data != null) {
				result = data;
				Log.d(LOG_TAG, "doGet [cached] " + path);
				return result;
			}
		}
		HttpGet request =  getHttpGet(path);
		try {
			HttpResponse response = getHttpResponse(request);
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity httpEntity = response.getEntity();
                if (httpEntity != null) {
                	result = convertStreamToString(httpEntity.getContent());
                	// Only bodies of 200 replies are stored, so a failed request is tried again on
                	// the next call.
                	if(requestCache != null) {
            			requestCache.put(path, result);
            		}
                }
            } else {
            	// For a non-200 reply only the reason phrase is logged, and null is returned.
            	Log.e(LOG_TAG, response.getStatusLine().getReasonPhrase());
            }
		} catch (ClientProtocolException e) {
			Log.e(LOG_TAG, e.getMessage());
			throw new Exception(e.getLocalizedMessage());
		} catch (IOException e) {
			Log.e(LOG_TAG, e.getMessage());
			throw new Exception(e.getLocalizedMessage());
		}
		return result;
	}

	/**
	 * This replaces the cache for all later doGet calls, and passing null turns caching off.
	 */
	public static void setRequestCache(RequestCache requestCache) {
		HttpUtil.requestCache = requestCache;
	}
	
	private static String convertStreamToString(InputStream is) throws IOException {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	            // "\n" is appended after every line, including the last. So "a\r\nb" comes back as
	            // "a\nb\n": line endings are normalised, and any non-empty body ends with a
	            // newline.
	            sb.append(line + "\n");
	        }
	    } catch (IOException e) {
	    	// A read error is logged and passed on, so a body cut off midway is never returned (or
	    	// cached) as if it were whole.
	    	Log.e(LOG_TAG, e.getMessage());
	    	throw e;
	    } finally {
	        try {
	            // The stream is closed whether reading succeeded or failed.
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return sb.toString();
	}
}
