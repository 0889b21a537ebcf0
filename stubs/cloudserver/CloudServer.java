package cloudserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the 易总机 cloud server (R.string.service_path + "/cloudClient/..."), which can't be had.
 * An HttpServer on 127.0.0.1 at the port of the base URL given to start(). Each path is answered by the
 * Endpoint an area class registered (StaffEndpoints, ...). The form body (UTF-8) and the query string (where
 * the client puts its "token=...") become one params map; answers are JSON {status, data, message}.
 *
 * Data: seed.json (classpath cloudserver/seed.json), loaded afresh by every start(): "users" (mobile, MD5
 * password), "enterprises" with their "staff", and the newest client "version". A trial enterprise
 * (enterprise_staff_type "1") has experienced_exp_time seconds left when the data is loaded.
 * Tests read what reached the server with received(path).
 */
public final class CloudServer {

	/** One area of the server's API: answers the paths it registered. */
	public interface Endpoint {
		JSONObject answer(String path, Map<String, String> params) throws Exception;
	}

	// Robolectric may load this class once per sandbox: the socket is bound once per JVM and kept here
	private static final String BOUND = "cloudserver.http";
	private static HttpServer server;
	private static String baseUrl;
	private static long loadedAt;
	private static final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private static final Map<String, List<Map<String, String>>> received = new HashMap<String, List<Map<String, String>>>();
	private static final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
	/** The server's data, as in seed.json; endpoints (and tests) may change it. */
	public static JSONObject data;

	private CloudServer() {
	}

	/** Binds the port of baseUrl (once per JVM) and reloads the seed data, the request log and the sessions. */
	public static synchronized void start(String base) {
		try {
			if (server == null) {
				bind(URI.create(base).getPort());
				StaffEndpoints.register();
				MoreEndpoints.register();
				AccountEndpoints.register();
				CallEndpoints.register();
				MeetingEndpoints.register();
			}
			baseUrl = base;
			data = new JSONObject(new String(resource("cloudserver/seed.json"), "UTF-8"));
			loadedAt = System.currentTimeMillis();
			received.clear();
			sessions.clear();
		} catch (Exception e) {
			throw new RuntimeException("cloud server stand-in did not start", e);
		}
	}

	private static void bind(int port) throws IOException {
		HttpServer s = (HttpServer) System.getProperties().get(BOUND);
		if (s == null) {
			s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			s.start();
			System.getProperties().put(BOUND, s);
		} else {
			s.removeContext("/");
		}
		s.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				CloudServer.handle(exchange);
			}
		});
		server = s;
	}

	/** Called by the area classes: path is e.g. "/cloudClient/staff/multiLogin.do". */
	static void register(Endpoint endpoint, String... paths) {
		for (String path : paths) {
			endpoints.put(path, endpoint);
		}
	}

	/** The params of every request that reached path since start(), oldest first. */
	public static synchronized List<Map<String, String>> received(String path) {
		List<Map<String, String>> list = received.get(path);
		return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = new LinkedHashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		parse(new String(readAll(exchange.getRequestBody()), "UTF-8"), params);
		int code = 200;
		String body;
		synchronized (CloudServer.class) {
			List<Map<String, String>> list = received.get(path);
			if (list == null) {
				list = new ArrayList<Map<String, String>>();
				received.put(path, list);
			}
			list.add(params);
			Endpoint endpoint = endpoints.get(path);
			if (endpoint == null) {
				code = 404;
				body = "no such path: " + path;
			} else {
				try {
					body = endpoint.answer(path, params).toString();
				} catch (Exception e) {
					e.printStackTrace();
					code = 500;
					body = String.valueOf(e);
				}
			}
		}
		byte[] out = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type",
				code == 200 ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(code, out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	private static void parse(String form, Map<String, String> params) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	static byte[] resource(String name) throws IOException {
		InputStream in = CloudServer.class.getClassLoader().getResourceAsStream(name);
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	// ---- for the endpoints ----

	/** The base URL the server was started with (the login's "message": where the client loads the directory). */
	static String baseUrl() {
		return baseUrl;
	}

	static JSONObject reply(String status, Object data, String message) throws JSONException {
		JSONObject reply = new JSONObject();
		reply.put("status", status);
		reply.put("data", data);
		reply.put("message", message);
		return reply;
	}

	static JSONObject user(String mobile) throws JSONException {
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("mobile").equals(mobile)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	static JSONObject enterprise(String id) throws JSONException {
		JSONArray enterprises = data.getJSONArray("enterprises");
		for (int i = 0; i < enterprises.length(); i++) {
			if (enterprises.getJSONObject(i).getString("enterprise_id").equals(id)) {
				return enterprises.getJSONObject(i);
			}
		}
		return null;
	}

	/** The directory entry of one staff: the staff's fields plus those of the enterprise. */
	static JSONObject staffItem(JSONObject enterprise, JSONObject staff) throws JSONException {
		JSONObject item = new JSONObject(staff.toString());
		for (String key : new String[] { "enterprise_id", "enterprise_name", "enterprise_staff_erpext", "creater", "create_time" }) {
			item.put(key, enterprise.getString(key));
		}
		return item;
	}

	/** The directory entries of every staff of every enterprise. */
	static List<JSONObject> staffItems() throws JSONException {
		List<JSONObject> items = new ArrayList<JSONObject>();
		JSONArray enterprises = data.getJSONArray("enterprises");
		for (int i = 0; i < enterprises.length(); i++) {
			JSONArray staff = enterprises.getJSONObject(i).getJSONArray("staff");
			for (int j = 0; j < staff.length(); j++) {
				items.add(staffItem(enterprises.getJSONObject(i), staff.getJSONObject(j)));
			}
		}
		return items;
	}

	/** Seconds left of a trial enterprise (0 when used up); 0 for a formal one. */
	static long trialSecondsLeft(JSONObject enterprise) throws JSONException {
		if (!"1".equals(enterprise.getString("enterprise_staff_type"))) {
			return 0;
		}
		long left = enterprise.getLong("experienced_exp_time") - (System.currentTimeMillis() - loadedAt) / 1000;
		return Math.max(0, left);
	}

	/** Whether the enterprise is a trial whose time is used up. */
	static boolean trialUsedUp(JSONObject enterprise) throws JSONException {
		return "1".equals(enterprise.getString("enterprise_staff_type")) && trialSecondsLeft(enterprise) == 0;
	}

	/** Seconds since the data was loaded. */
	static long secondsSinceLoad() {
		return (System.currentTimeMillis() - loadedAt) / 1000;
	}

	/** Opens a session for a logged-in staff entry and returns its token. */
	static String newSession(JSONObject staffItem) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, staffItem);
		return token;
	}

	/** The staff entry of the request's token, or null. */
	static JSONObject session(Map<String, String> params) {
		return sessions.get(params.get("token"));
	}

	static boolean endSession(Map<String, String> params) {
		return sessions.remove(params.get("token")) != null;
	}
}
