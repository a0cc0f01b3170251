/*
 * Part of the backend stand-in (see ShopServer): the in-memory state. Every table is a JSON array
 * of rows, loaded from seed.json; the actions read and change these rows, so what one action writes
 * the next one reads. Image URLs in the seed are written "/img/..." and served from this server.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Store {

	private JSONObject tables;
	private String baseUrl;
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/** purpose + ":" + phone → the SMS code sent last. */
	private final Map<String, String> codes = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();

	synchronized void load(String baseUrl) {
		this.baseUrl = baseUrl;
		try (InputStream in = Store.class.getResourceAsStream("/server/seed.json")) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			String text = new String(buf.toByteArray(), StandardCharsets.UTF_8);
			// A seed date written "{today-N}" is the day N days before the server starts.
			Matcher m = Pattern.compile("\\{today-(\\d+)\\}").matcher(text);
			StringBuffer dated = new StringBuffer();
			while (m.find()) {
				m.appendReplacement(dated, day(Calendar.DAY_OF_MONTH, -Integer.parseInt(m.group(1))));
			}
			text = m.appendTail(dated).toString();
			tables = new JSONObject(text.replace("\"/img/", "\"" + baseUrl + "/img/"));
		} catch (Exception e) {
			throw new RuntimeException("seed.json", e);
		}
		uploads.clear();
		codes.clear();
	}

	public String url(String path) {
		return baseUrl + path;
	}

	/** The rows of a table (created empty when new). */
	public JSONArray table(String name) {
		JSONArray t = tables.optJSONArray(name);
		if (t == null) {
			t = new JSONArray();
			try {
				tables.put(name, t);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return t;
	}

	/** The rows whose key holds value (compared as text). */
	public List<JSONObject> where(String table, String key, Object value) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray t = table(table);
		for (int i = 0; i < t.length(); i++) {
			JSONObject row = t.optJSONObject(i);
			if (row != null && String.valueOf(value).equals(row.optString(key))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** The first row whose key holds value, or null. */
	public JSONObject find(String table, String key, Object value) {
		List<JSONObject> rows = where(table, key, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public void add(String table, JSONObject row) {
		table(table).put(row);
	}

	public void remove(String table, JSONObject row) {
		JSONArray t = table(table);
		for (int i = 0; i < t.length(); i++) {
			if (t.opt(i) == row) {
				t.remove(i);
				return;
			}
		}
	}

	/** One more than the largest integer under key in the table. */
	public int nextId(String table, String key) {
		int max = 0;
		JSONArray t = table(table);
		for (int i = 0; i < t.length(); i++) {
			max = Math.max(max, t.optJSONObject(i).optInt(key, 0));
		}
		return max + 1;
	}

	/** The user by Id or, failing that, by UserName. */
	public JSONObject user(String idOrName) {
		JSONObject u = find("User", "Id", idOrName);
		return u != null ? u : find("User", "UserName", idOrName);
	}

	/** A page (1-based) of rows. */
	public static JSONArray page(List<JSONObject> rows, int page, int size) {
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++) {
			out.put(rows.get(i));
		}
		return out;
	}

	/** A copy of a row with only the named keys (and their values as stored). */
	public static JSONObject pick(JSONObject row, String... keys) {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			try {
				o.put(k, row.opt(k));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return o;
	}

	/** A shallow copy of a row. */
	public static JSONObject copy(JSONObject row) {
		JSONObject o = new JSONObject();
		for (Iterator<String> it = row.keys(); it.hasNext();) {
			String k = it.next();
			try {
				o.put(k, row.opt(k));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return o;
	}

	/** The day (yyyy-MM-dd) that lies amount units of a Calendar field from today. */
	public static String day(int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.add(field, amount);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Sends (stores and prints, as a test SMS gateway would) a fresh 6-digit code. */
	public String sendCode(String purpose, String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(purpose + ":" + phone, code);
		System.out.println("[SMS] " + phone + " (" + purpose + "): " + code);
		return code;
	}

	/** The code last sent for purpose to phone, or null. */
	public String lastCode(String purpose, String phone) {
		return codes.get(purpose + ":" + phone);
	}

	/** True once when code matches the one sent; the code is then used up. */
	public boolean useCode(String purpose, String phone, String code) {
		String sent = codes.get(purpose + ":" + phone);
		if (sent != null && sent.equals(code)) {
			codes.remove(purpose + ":" + phone);
			return true;
		}
		return false;
	}

	/** Keeps uploaded PNG bytes and returns their URL on this server. */
	public String upload(byte[] png) {
		String path = "/upload/" + Long.toHexString(random.nextLong() & Long.MAX_VALUE) + ".png";
		uploads.put(path, png);
		return url(path);
	}

	/** An uploaded image, or the seed's placeholder picture for any /img/ path. */
	byte[] image(String path) {
		if (uploads.containsKey(path)) {
			return uploads.get(path);
		}
		if (!path.startsWith("/img/")) {
			return null;
		}
		try (InputStream in = Store.class.getResourceAsStream("/server/img.png")) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			return buf.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}
}
