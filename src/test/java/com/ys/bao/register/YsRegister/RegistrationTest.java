/*
 * Checks that YsRegisger.start leaves the device unregistered when the server refuses or is
 * absent. It checks the POST that RegisterRequest.start sends, with headers given as a JSON array
 * of key/value objects. It also checks the proxy picked from the active network's extra info.
 * Every RegisterRequest check runs on both the YsRegister class and the
 * com.example.testregister.ysregister one, which must behave alike.
 */
package com.ys.bao.register.YsRegister;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import registerserver.RegisterServer;

/* The registration's failures, the POST with its headers and the APN proxies, in both copies of RegisterRequest. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	/**
	 * The application context, passed to every call below.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void refusedOrUnansweredRegistrationLeavesTheDeviceUnregistered() throws Exception {
		// Running AsyncTask work on the calling thread lets start finish before the next line, so
		// no polling is needed.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		HttpServer server = RegisterServer.start(Integer.getInteger("http.proxyPort"));
		try {
			YsRegisger.start(context, "YOUR_APP_ID", ""); // answered 400 "missing cid"
		} finally {
			// Stopped before the second start, so that call finds nothing listening and must fail.
			server.stop(0);
		}
		assertFalse(YsRegisger.getRegistered(context));
		YsRegisger.start(context, "YOUR_APP_ID", "201403"); // no server
		assertFalse(YsRegisger.getRegistered(context));
	}

	@Test
	public void requestPostsWithItsHeadersAndHandsBackCodeAndBody() throws Exception {
		List<String> received = new ArrayList<>();
		// Port 0 lets the system pick a free port, read back through getAddress to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The header and body are recorded together to show that each request carried both.
			received.add(exchange.getRequestHeaders().getFirst("X-Game") + " " + new String(exchange.getRequestBody().readAllBytes()));
			exchange.sendResponseHeaders(201, 4);
			exchange.getResponseBody().write("done".getBytes());
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// One header, X-Game: bubble, in the JSON array form that start expects.
		String headers = "[{\"key\":\"X-Game\",\"value\":\"bubble\"}]";
		List<String> answers = new ArrayList<>();
		try {
			// The callback gets the status and body, here 201 and done from the handler above.
			RegisterRequest.start(context, url, "a=1", headers, (code, body) -> answers.add(code + " " + body));
			com.example.testregister.ysregister.RegisterRequest.start(context, url, "a=2", headers,
					(code, body) -> answers.add(code + " " + body));
		} finally {
			server.stop(0);
		}
		assertEquals(asList("bubble a=1", "bubble a=2"), received);
		assertEquals(asList("201 done", "201 done"), answers);
	}

	@Test
	public void proxyFollowsTheApn() {
		NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
		shadowOf(network).setExtraInfo("cmwap");
		InetSocketAddress mobile = new InetSocketAddress("10.0.0.172", 80);
		assertEquals(mobile, RegisterRequest.getProxy(context).address());
		assertEquals(mobile, com.example.testregister.ysregister.RegisterRequest.getProxy(context).address());
		shadowOf(network).setExtraInfo("CTWAP");
		InetSocketAddress telecom = new InetSocketAddress("10.0.0.200", 80);
		assertEquals(telecom, RegisterRequest.getProxy(context).address());
		assertEquals(telecom, com.example.testregister.ysregister.RegisterRequest.getProxy(context).address());
		shadowOf(network).setExtraInfo("CMNET");
		assertNull(RegisterRequest.getProxy(context));
		assertNull(com.example.testregister.ysregister.RegisterRequest.getProxy(context));
	}
}
