/*
 * Stand-in for the register server behind YsRegisger.REGISTER_URL, which can't be had here: a small
 * HTTP server on 127.0.0.1 that takes the registration POST to /Post.ashx, records and prints it, and
 * answers 200 "ok" when cid, imei, imsi and appid are all given, else 400 naming the missing field.
 * Runs and tests reach it through the JVM settings http.proxyHost=127.0.0.1 and http.proxyPort=<its port>.
 */
package registerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterServer {
	private static final String[] FIELDS = {"cid", "imei", "imsi", "appid"};

	public static final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<>());

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/Post.ashx", RegisterServer::register);
		server.start();
		return server;
	}

	private static void register(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] keyValue = pair.split("=", 2);
			if (keyValue.length == 2 && !keyValue[1].isEmpty()) {
				form.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
			}
		}
		int code = 200;
		String answer = "ok";
		for (String field : FIELDS) {
			if (!form.containsKey(field)) {
				code = 400;
				answer = "missing " + field;
				break;
			}
		}
		if (code == 200) {
			registrations.add(form);
		}
		System.out.println("RegisterServer: " + form + " -> " + code + " " + answer);
		byte[] reply = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, reply.length);
		exchange.getResponseBody().write(reply);
		exchange.close();
	}
}
