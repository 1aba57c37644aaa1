/*
 * Sends one blocking HTTP POST and reports the outcome through a RegisterListener. start parses
 * the URL, connects through a carrier WAP proxy when getProxy finds one, adds form headers plus
 * optional JSON-described headers, writes the body and buffers the whole response in memory.
 * Exceptions are caught and printed rather than thrown, so a non-null listener is called after
 * every attempt: with status 0 if no code was read, 408 on a socket timeout, and a null stream if
 * the body was never read.
 */
package com.ys.bao.register.YsRegister;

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

/**
 * 发送POST请求，获取返回result code
 */
public class RegisterRequest {

    /**
     * Blocks the calling thread until the connect and read timeouts at most, so it must not run on
     * the main thread.
     */
    public static void start(Context context, String httpUrl, String httpData, String httpHeaders,
            RegisterListener listener) {
        URL mPostUrl = null;
        int mResponseCode = 0;
        InputStream mResponseData = null;
        ByteArrayOutputStream mOutputStream = null;
        HttpURLConnection mUrlConn = null;

        try {
            mPostUrl = new URL(httpUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (null != mPostUrl) {
            try {
                // proxy
                Proxy proxy = getProxy(context);
                if (proxy != null) {
                    mUrlConn = (HttpURLConnection) mPostUrl.openConnection(proxy);
                } else {
                    mUrlConn = (HttpURLConnection) mPostUrl.openConnection();
                }

                mUrlConn.setDoOutput(true);
                mUrlConn.setDoInput(true);
                mUrlConn.setRequestMethod("POST");
                mUrlConn.setUseCaches(false);
                mUrlConn.setInstanceFollowRedirects(true);
                mUrlConn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                mUrlConn.setRequestProperty("charset", "UTF-8");
                // httpHeaders is a JSON array of objects such as [{"key":"X-A","value":"1"}].
                // Entries that lack either field are skipped. A parse error drops the remaining
                // headers, but the request is still sent with the headers set so far.
                if (httpHeaders != null) {
                    try {
                        JSONArray headers = new JSONArray(httpHeaders);
                        for (int i = 0; i < headers.length(); ++i) {
                            JSONObject header = headers.getJSONObject(i);
                            if (header.has("key") && header.has("value")) {
                                mUrlConn.setRequestProperty(header.getString("key"),
                                        header.getString("value"));
                            }
                        }
                    } catch (JSONException exc) {
                        exc.printStackTrace();
                    }
                }
                // The connect limit is 30 s and the limit for each read is 60 s. A timeout in
                // either throws SocketTimeoutException, which is reported below as 408.
                mUrlConn.setConnectTimeout(30000);
                mUrlConn.setReadTimeout(60000);

                OutputStream os = mUrlConn.getOutputStream();
                // A null httpData throws here and is caught by the generic handler, which leaves
                // the status at 0.
                os.write(httpData.getBytes());
                os.flush();
                os.close();

                // The status is read before the body. For error statuses getInputStream throws
                // IOException, so the code stays set but the stream stays null.
                mResponseCode = mUrlConn.getResponseCode();
                mResponseData = mUrlConn.getInputStream();
                mOutputStream = new ByteArrayOutputStream();

                byte[] buffer = new byte[4096];
                int count;
                while ((count = mResponseData.read(buffer)) > 0) {
                    mOutputStream.write(buffer, 0, count);
                }

            } catch (SocketTimeoutException exc) {
                // 408 (Request Timeout) separates timeouts from other failures. Those other
                // failures keep 0 or the code already read.
                mResponseCode = 408;
            } catch (IOException exc) {
                exc.printStackTrace();
            } catch (final Exception exc) {
                exc.printStackTrace();
            } finally {
                if (mResponseData != null) {
                    try {
                        mResponseData.close();
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }

                if (mUrlConn != null) {
                    mUrlConn.disconnect();
                }
            }
        }
        // The listener runs synchronously on this thread before the buffer is closed below.
        if (listener != null) {
            listener.onHttpResponse(mResponseCode, mOutputStream);
        }
        if (mOutputStream != null) {
            try {
                mOutputStream.close();
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
        if (mUrlConn != null) {
            mUrlConn.disconnect();
        }
    }

    /**
     * 获取代理
     */
    public static Proxy getProxy(Context context) {
        // Returns null, which means a direct connection, unless the active network's extra info
        // matches one of the listed WAP names, ignoring case. A missing connectivity service or no
        // active network also returns null.
        Proxy proxy = null;
        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == conn) {
            return proxy;
        }

        NetworkInfo info = conn.getActiveNetworkInfo();
        if (null == info) {
            return proxy;
        }

        String extInfo = info.getExtraInfo();
        if (null != extInfo) {
            if (extInfo.equalsIgnoreCase("CMWAP") || extInfo.equalsIgnoreCase("UNIWAP") || extInfo.equalsIgnoreCase("3GWAP")) {
                // CMWAP、UNIWAP、3GWAP接入点使用的代理地址
                proxy = new Proxy(Proxy.Type.HTTP,
                        new InetSocketAddress("10.0.0.172", 80));
            } else if (extInfo.equalsIgnoreCase("CTWAP")) {
                // CTWAP接入点使用的代理地址
                proxy = new Proxy(Proxy.Type.HTTP,
                        new InetSocketAddress("10.0.0.200", 80));
            }
        }
        return proxy;
    }

}
