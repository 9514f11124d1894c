// Stand-in for the game's developer server, which the plug-ins call over HTTP: /login accepts a
// Xiaomi session and /order gives order ids, each only with the right uApiKey and uApiSecret.
// Start: java stubs/devserver/DevServer.java PORT KEY SECRET
package devserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class DevServer implements HttpHandler {
	private static final String[] ORDER_FIELDS = { "order_type", "money", "user_id", "game_user_id", "game_server_id", "product_id",
			"product_name", "coin_num" };
	private final String mKey;
	private final String mSecret;
	private final AtomicLong mLastOrder = new AtomicLong();
	private HttpServer mServer;
	/** The orders given: order id to money. */
	public final Map<String, String> orders = new ConcurrentHashMap<String, String>();

	private DevServer(String key, String secret) {
		mKey = key;
		mSecret = secret;
	}

	public static void main(String[] args) throws IOException {
		DevServer server = start(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("developer server: http://127.0.0.1:" + server.getPort() + "/login and /order");
	}

	/** Starts the server on a loopback port; port 0 takes a free one. */
	public static DevServer start(int port, String key, String secret) throws IOException {
		DevServer server = new DevServer(key, secret);
		server.mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.mServer.createContext("/", server);
		server.mServer.start();
		return server;
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = readForm(exchange.getRequestBody());
		String path = exchange.getRequestURI().getPath();
		String answer;
		if (!mKey.equals(form.get("uapi_key")) || !mSecret.equals(form.get("uapi_secret"))) {
			answer = refuse("wrong uapi_key or uapi_secret");
		} else if (path.equals("/login")) {
			answer = login(form);
		} else if (path.equals("/order")) {
			answer = order(form);
		} else {
			answer = refuse("no such path: " + path);
		}
		byte[] bytes = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private String login(Map<String, String> form) {
		String uid = form.get("uid");
		if (isEmpty(uid) || isEmpty(form.get("session"))) {
			return refuse("no uid or session");
		}
		String ext = (isEmpty(form.get("channel")) ? "" : form.get("channel") + "_") + uid;
		return "{\"status\":\"ok\",\"ext\":" + quote(ext) + "}";
	}

	private String order(Map<String, String> form) {
		for (String field : ORDER_FIELDS) {
			if (isEmpty(form.get(field))) {
				return refuse("no " + field);
			}
		}
		try {
			if (Integer.parseInt(form.get("money")) < 1) {
				return refuse("money below 1");
			}
		} catch (NumberFormatException e) {
			return refuse("money is no number");
		}
		String orderId = System.currentTimeMillis() + "-" + mLastOrder.incrementAndGet();
		orders.put(orderId, form.get("money"));
		return "{\"status\":\"ok\",\"data\":{\"order_id\":" + quote(orderId) + "}}";
	}

	private static String refuse(String reason) {
		return "{\"status\":\"error\",\"reason\":" + quote(reason) + "}";
	}

	private static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	private static String quote(String value) {
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static Map<String, String> readForm(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : bytes.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}
}
