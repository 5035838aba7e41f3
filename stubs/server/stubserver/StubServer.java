package stubserver;

import com.google.gson.Gson;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the two servers that the app talks to and that can't be had here: the lucky-day
 * server (yi/ji of a year) and the update server (newest version of a package, and its APK). It
 * listens on 127.0.0.1:80; stubs/hosts points the hosts that the app names at this machine.
 * The yi and ji are computed for each day by cn.6tail:lunar; the update server answers only with
 * what it has been given to publish.
 */
public class StubServer {
	private static HttpServer sServer;
	private static final Map<String, String[]> sVersions = new HashMap<String, String[]>();
	private static File sApk;
	private static final Gson GSON = new Gson();

	public static synchronized void start() throws IOException {
		if (sServer != null) {
			return;
		}
		sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		sServer.createContext("/platform/platform!luckyDay", StubServer::luckyDay);
		sServer.createContext("/platform/platform!unified", StubServer::unified);
		sServer.createContext("/p/d!c", StubServer::apk);
		sServer.start();
	}

	public static synchronized void stop() {
		if (sServer != null) {
			sServer.stop(0);
			sServer = null;
		}
	}

	/** Publishes a version of a package for the update check. */
	public static synchronized void publish(String pkgName, int versionCode, String updateTip) {
		sVersions.put(pkgName, new String[] { String.valueOf(versionCode), updateTip });
	}

	/** Publishes the archive that the download address serves. */
	public static synchronized void publishApk(File apk) {
		sApk = apk;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> request(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String json = new String(Base64.getMimeDecoder().decode(body), StandardCharsets.UTF_8);
		return GSON.fromJson(json, Map.class);
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** {"body": "<JSON list of {day, fitInfo, avoidInfo}>"} for every day of the year asked for. */
	@SuppressWarnings("unchecked")
	private static void luckyDay(HttpExchange exchange) throws IOException {
		String requestText = (String) request(exchange).get("getYearLuckyDayList");
		int year = Integer.parseInt((String) GSON.fromJson(requestText, Map.class).get("day"));
		List<Map<String, String>> days = new ArrayList<Map<String, String>>();
		for (Solar solar = Solar.fromYmd(year, 1, 1); solar.getYear() == year; solar = solar.next(1)) {
			Lunar lunar = solar.getLunar();
			Map<String, String> day = new LinkedHashMap<String, String>();
			day.put("day", String.format("%04d%02d%02d", year, solar.getMonth(), solar.getDay()));
			day.put("fitInfo", String.join("/", lunar.getDayYi()));
			day.put("avoidInfo", String.join("/", lunar.getDayJi()));
			days.add(day);
		}
		Map<String, String> result = new HashMap<String, String>();
		result.put("body", GSON.toJson(days));
		answer(exchange, 200, GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
	}

	/** {"head": {"versionCode", "updateTip"}} of the package named, empty when none is published. */
	@SuppressWarnings("unchecked")
	private static void unified(HttpExchange exchange) throws IOException {
		Map<String, Object> check = (Map<String, Object>) request(exchange).get("checkVersion");
		Map<String, String> head = new LinkedHashMap<String, String>();
		String[] version;
		synchronized (StubServer.class) {
			version = check == null ? null : sVersions.get(check.get("pkgName"));
		}
		if (version != null) {
			head.put("versionCode", version[0]);
			head.put("updateTip", version[1]);
		}
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("head", head);
		answer(exchange, 200, GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
	}

	private static void apk(HttpExchange exchange) throws IOException {
		File apk;
		synchronized (StubServer.class) {
			apk = sApk;
		}
		if (apk == null || !apk.isFile()) {
			answer(exchange, 404, new byte[0]);
		} else {
			answer(exchange, 200, Files.readAllBytes(apk.toPath()));
		}
	}
}
