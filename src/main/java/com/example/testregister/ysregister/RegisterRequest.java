/*
 * Sends a blocking form-encoded HTTP POST and passes the status code and response body to a
 * RegisterListener on the calling thread. start opens the connection through getProxy, which
 * returns an HTTP proxy when the active network's extra info names one of several WAP access
 * points. It then adds caller headers described as JSON, writes the body and buffers the reply.
 * Errors are printed, not thrown, so the listener is still called with whatever was collected.
 */
package com.example.testregister.ysregister;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequest {

	/**
	 * 执行请求
	 * 
	 * @param context
	 * @param httpUrl
	 * @param httpData
	 * @param httpHeaders
	 * @param listener
	 */
	public static void start(Context context, String httpUrl, String httpData,
			String httpHeaders, RegisterListener listener) {
		URL mPostUrl = null;
		InputStream mResponseData = null;
		HttpURLConnection mUrlConn = null;
		// Stays 0 when the URL is malformed or the request fails before a status arrives; set to
		// 408 on a timeout.
		int mResponseCode = 0; // 返回状态码
		ByteArrayOutputStream mOutputStream = null;

		try {
			mPostUrl = new URL(httpUrl);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}

		// A malformed URL skips the request, and the listener gets code 0 and a null stream.
		if (mPostUrl != null) {
			try {
				/* 设置cmwap代理 */
				Proxy proxy = getProxy(context);
				if (proxy != null) {
					// 如果proxy不为空则执行以下代码,用什么代理就填写什么代理
					mUrlConn = (HttpURLConnection) mPostUrl
							.openConnection(proxy);
				} else {
					mUrlConn = (HttpURLConnection) mPostUrl.openConnection();
				}

				/* 设置HTTP头 URLConnection参数 */
				mUrlConn.setDoOutput(true);
				mUrlConn.setDoInput(true);
				mUrlConn.setRequestMethod("POST");
				mUrlConn.setUseCaches(false);
				mUrlConn.setInstanceFollowRedirects(true);
				mUrlConn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				mUrlConn.setRequestProperty("charset", "UTF-8");

				/* 设置HTTP头 调用者自定义Header参数 */
				if (httpHeaders != null) {
					JSONArray json;
					try {
						json = new JSONArray(httpHeaders);
						for (int i = 0; i < json.length(); ++i) {
							JSONObject item = json.getJSONObject(i);
							if (item.has("key") && item.has("value"))
								mUrlConn.setRequestProperty(
										item.getString("key"),
										item.getString("value"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Exceeding 30 s to connect or 60 s to read raises SocketTimeoutException, which
				// is reported as 408.
				mUrlConn.setConnectTimeout(30000);
				mUrlConn.setReadTimeout(60000);
				/* 发送POST DATA */
				OutputStream os = mUrlConn.getOutputStream();
				os.write(httpData.getBytes());
				os.flush();
				os.close();

				/* 读取返回信息 */
				mResponseCode = mUrlConn.getResponseCode();
				// HttpURLConnection throws here for error statuses, so the real code is kept but
				// the body stream stays null.
				mResponseData = mUrlConn.getInputStream();
				mOutputStream = new ByteArrayOutputStream();
				int len = 0;
				byte buf[] = new byte[4096];
				// read returns -1 at end of stream, which ends the loop.
				while ((len = mResponseData.read(buf)) > 0) {
					mOutputStream.write(buf, 0, len);
				}
			} catch (SocketTimeoutException e) {
				mResponseCode = 408;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (mResponseData != null)
						mResponseData.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mUrlConn != null)
					mUrlConn.disconnect();
			}
		}

		// The stream may be null when no body was read.
		if (listener != null) {
			listener.onHttpResponse(mResponseCode, mOutputStream);
		}

		try {
			if (mOutputStream != null)
				mOutputStream.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		if (mUrlConn != null)
			mUrlConn.disconnect();
	}

	/**
	 * 获取当前的网络代理
	 * 
	 * @param context
	 * @return 当前的网络代理
	 */
	public static Proxy getProxy(Context context) {
		// Returns null when there is no connectivity service, no active network or no extra info,
		// or when the access point name matches none listed; null means a direct connection.
		ConnectivityManager connM = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		String proxyHost = null;

		if (connM != null) {
			NetworkInfo localNetworkInfo = connM.getActiveNetworkInfo();
			if (localNetworkInfo != null)
				proxyHost = localNetworkInfo.getExtraInfo();
		}

		if (proxyHost == null)
			return null;

		Proxy proxy = null;
		if (proxyHost.equalsIgnoreCase("CMWAP")
				|| proxyHost.equalsIgnoreCase("UNIWAP")
				|| proxyHost.equalsIgnoreCase("3GWAP")) {
			proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
					"10.0.0.172", 80));
		} else if (proxyHost.equalsIgnoreCase("CTWAP")) {
			proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
					"10.0.0.200", 80));
		}

		return proxy;
	}
}
