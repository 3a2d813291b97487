// Stand-in for the tracking service (etrest.svc) that the app calls: a small HTTP server on
// 127.0.0.1:80 (the hosts file stubs/hosts points the app's hosts here). It answers authorization2,
// devList2 and device2 from the users and vehicles of stubs/service/tracking-data.txt.
package trackingservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class TrackingService {
	private static final long DAY = 24L * 60 * 60 * 1000;
	private static HttpServer server;
	private static volatile long clockOffset;

	private final Map<String, String> passwords = new HashMap<>();
	private final List<Map<String, String>> vehicles = new ArrayList<>();
	private final Map<String, String> noVehicle = new LinkedHashMap<>();
	private final Map<String, String> owners = new ConcurrentHashMap<>();
	private final Map<String, Long> expiries = new ConcurrentHashMap<>();

	/** Starts the service once for this JVM. */
	public static synchronized void start() throws IOException {
		if (server == null) {
			TrackingService service = new TrackingService("stubs/service/tracking-data.txt");
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
			server.createContext("/etrest.svc/", service::handle);
			server.start();
		}
	}

	/** Moves the service's clock on, so that tokens run out. */
	public static void daysPass(int days) {
		clockOffset += days * DAY;
	}

	private TrackingService(String dataFile) throws IOException {
		String[] keys = {};
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|", -1);
			if (f[0].equals("user")) {
				passwords.put(f[1], f[2]);
			} else if (f[0].equals("fields")) {
				keys = f;
				for (int i = 2; i < keys.length; i++) {
					noVehicle.put(keys[i], isNumber(keys[i]) ? "0" : "");
				}
			} else if (f[0].equals("vehicle")) {
				Map<String, String> vehicle = new LinkedHashMap<>();
				for (int i = 1; i < f.length; i++) {
					vehicle.put(keys[i], f[i]);
				}
				vehicles.add(vehicle);
			}
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/", -1);
		String call = path.length > 2 ? path[2] : "";
		String arg = path.length > 3 ? path[3] : "";
		String body = null;
		if (call.equals("authorization2")) {
			body = "{\"Authorization2Result\":{\"token\":" + quote(authorize(exchange.getRequestURI().getRawQuery())) + "}}";
		} else if (call.equals("devList2")) {
			body = "{\"GetDevicesList2Result\":" + devices(arg) + "}";
		} else if (call.equals("device2")) {
			for (Map<String, String> vehicle : vehicles) {
				if (vehicle.get("id").equals(arg)) {
					body = "{\"GetDeviceInfo2Result\":" + json(vehicle, "OK") + "}";
				}
			}
		}
		byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String authorize(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String login = query.getOrDefault("login", "");
		if (!passwords.containsKey(login) || !passwords.get(login).equals(query.get("password"))) {
			return "INVALIDCREDENTIALS";
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		owners.put(token, login);
		expiries.put(token, now() + Integer.parseInt(query.getOrDefault("expDays", "1")) * DAY);
		return token;
	}

	private String devices(String token) {
		Long expiry = expiries.get(token);
		if (expiry == null || expiry < now()) {
			return "[" + json(noVehicle, "INVALIDTOKEN") + "]";
		}
		StringBuilder list = new StringBuilder();
		for (Map<String, String> vehicle : vehicles) {
			if (vehicle.get("owner").equals(owners.get(token))) {
				list.append(list.length() == 0 ? "" : ",").append(json(vehicle, "OK"));
			}
		}
		return "[" + list + "]";
	}

	private static String json(Map<String, String> vehicle, String result) {
		StringBuilder json = new StringBuilder("{\"result\":" + quote(result));
		for (Map.Entry<String, String> field : vehicle.entrySet()) {
			String key = field.getKey();
			if (!key.equals("owner")) {
				json.append(",\"").append(key).append("\":").append(isNumber(key) ? field.getValue() : quote(field.getValue()));
			}
		}
		return json.append('}').toString();
	}

	private static boolean isNumber(String key) {
		return key.equals("latitude") || key.equals("longitude");
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static long now() {
		return System.currentTimeMillis() + clockOffset;
	}
}
