// Stand-in for the game's pay server (a game's server is not rebuilt): HTTP on 127.0.0.1.
// POST /order issues a new order id; POST /notify answers {"status":"ok"} once for a form whose
// json is purchase data with an issued order id as developerPayload, else {"status":"fail"}.
package com.elravik.payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class PayServerStandIn {
	public volatile Map<String, String> lastNotice = null;
	private final Set<String> mOrders = ConcurrentHashMap.newKeySet();
	private final AtomicInteger mNextOrder = new AtomicInteger(1000);
	private final HttpServer mServer;

	public PayServerStandIn(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/order", exchange -> {
			form(exchange);
			String orderId = "ORDER" + mNextOrder.getAndIncrement();
			mOrders.add(orderId);
			answer(exchange, "{\"status\":\"ok\",\"data\":{\"order_id\":\"" + orderId + "\"}}");
		});
		mServer.createContext("/notify", exchange -> {
			lastNotice = form(exchange);
			String payload = null;
			try {
				payload = new JSONObject(lastNotice.get("json")).getString("developerPayload");
			} catch (Exception e) {
				// no purchase data: refused below
			}
			answer(exchange, payload != null && mOrders.remove(payload) ? "{\"status\":\"ok\"}" : "{\"status\":\"fail\"}");
		});
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
