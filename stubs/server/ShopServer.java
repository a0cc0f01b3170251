/*
 * Stand-in for the shop's backend (the ASMX web services the app calls). A small HTTP server on
 * 127.0.0.1 that keeps its state in memory, starting from seed.json beside it. It speaks the app's
 * envelope with the app's own AESUtil and StringUtil: the request's single form field holds
 * hex(AES(JSON)) (or plain JSON), the reply is {"Code":..,"Msg":..,"Info":hex(AES(JSON))}; a field named
 * other than "data" (the old personal centre's UserName, userInfo, str, userHeaderPic), or a request to the services
 * host (under /services/, as the settings screen's version check calls it), gets Info as plain JSON.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import so.shanku.winewarehouse.util.StringUtil;
import so.shanku.winewarehouse.util.getdata.AESUtil;

public class ShopServer {

	/** One backend action: takes the request's parameters, returns the reply. */
	public interface Action {
		Reply handle(Req req) throws Exception;
	}

	private static ShopServer instance;

	final Map<String, Action> actions = new HashMap<String, Action>();
	final Store store = new Store();
	private HttpServer http;
	private String baseUrl;

	/** Starts the server once on a free loopback port and returns it. */
	public static synchronized ShopServer start() {
		if (instance == null) {
			try {
				ShopServer s = new ShopServer();
				s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
				s.baseUrl = "http://127.0.0.1:" + s.http.getAddress().getPort();
				s.http.createContext("/", s::serve);
				s.http.setExecutor(Executors.newCachedThreadPool());
				UserActions.register(s);
				ProductActions.register(s);
				CartActions.register(s);
				s.store.load(s.baseUrl);
				s.http.start();
				instance = s;
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return instance;
	}

	public static ShopServer get() {
		return start();
	}

	public String url() {
		return baseUrl;
	}

	public Store store() {
		return store;
	}

	/** Back to the seed data. */
	public void reset() {
		store.load(baseUrl);
	}

	void on(String name, Action action) {
		actions.put(name, action);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/img/") || path.startsWith("/upload/")) {
				byte[] png = store.image(path);
				send(ex, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
				return;
			}
			if (path.endsWith(".aspx") || path.endsWith(".html")) {
				send(ex, 200, "text/html; charset=utf-8", Pages.page(store, path, ex.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8));
				return;
			}
			String name = path.substring(path.lastIndexOf('/') + 1);
			Action action = actions.get(name);
			Reply reply;
			boolean plain = false;
			if (action == null) {
				reply = Reply.fail("未知的接口：" + name);
			} else {
				String body = body(ex);
				plain = path.startsWith("/services/") || body.matches("(?s)[^=&]+=.*") && !body.startsWith("data=");
				Req req = new Req(name, readParams(body));
				synchronized (store) {
					reply = action.handle(req);
				}
			}
			send(ex, 200, "application/json; charset=utf-8", reply.toJson(plain).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The form fields: the request body, else the query. */
	static String body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		String body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
		if (body.isEmpty() && ex.getRequestURI().getRawQuery() != null) {
			body = ex.getRequestURI().getRawQuery();
		}
		return body;
	}

	/** The first form field: hex(AES(JSON)) or plain JSON; no field gives {}. */
	static JSONObject readParams(String body) throws Exception {
		if (body.trim().isEmpty()) {
			return new JSONObject();
		}
		String first = body.split("&")[0];
		int eq = first.indexOf('=');
		String value = URLDecoder.decode(eq < 0 ? first : first.substring(eq + 1), "UTF-8").trim();
		if (value.startsWith("{")) {
			return new JSONObject(value);
		}
		return new JSONObject(AESUtil.decrypt(StringUtil.hexStr2Str2(value.replaceAll("\\s", ""))));
	}

	/** hex(AES(text)), the form of Info. */
	static String seal(String text) {
		try {
			return StringUtil.str2HexStr(AESUtil.encrypt(text));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
