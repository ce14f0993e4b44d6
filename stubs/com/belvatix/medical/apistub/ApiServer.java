// Stand-in for the app's HTTP API (api.healthapp.example/v4/..., zhuanye.healthapp.example/api/...),
// which can't be had here: an in-memory server on 127.0.0.1. Start it, then point the app at it
// with -Dapi.base=<the base URL it prints> (see stubs/API-STUB.md).
package com.belvatix.medical.apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class ApiServer {

	/** One endpoint: gets the parsed request, returns the reply object ({status, message, data}). */
	public interface Handler {
		Map<String, Object> handle(Req req) throws Exception;
	}

	/** A group of endpoints (one class per area of the API). */
	public interface Area {
		void register(ApiServer server);
	}

	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	public final Store store = new Store();
	private final Map<String, Handler> routes = new HashMap<>();
	private final Map<String, Boolean> needsLogin = new HashMap<>();
	private final HttpServer http;

	private ApiServer(int port) throws IOException {
		for (Area area : new Area[]{new AccountApi(), new FamilyApi(), new ResultApi(), new CommunityApi(),
				new NewsApi(), new PointsApi(), new RemindApi(), new SettingApi()}) {
			area.register(this);
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		// a thread per exchange, so one slow client does not hold up the others (the store is locked per call)
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	/** Starts a server on 127.0.0.1 at the given port (0 = a free port). */
	public static ApiServer start(int port) throws IOException {
		return new ApiServer(port);
	}

	/** The value for -Dapi.base: http://127.0.0.1:PORT/ */
	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/** Registers an endpoint at the path of its NetRestClient constant; login = refuse without a valid usertoken. */
	public void route(String path, boolean login, Handler handler) {
		routes.put(path, handler);
		needsLogin.put(path, login);
	}

	/** The SMS code last "sent" to this mobile (also printed to the log), or null. */
	public String smsCode(String mobile) {
		synchronized (store) {
			return store.smsCodes.get(mobile);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		int httpStatus = 200;
		Map<String, Object> reply;
		try {
			Req req = Req.parse(ex, store);
			// BASE_URL + "v4/" + path, or BaseUrlPro ("api/") + path
			String path = req.path.replaceFirst("^/(v4|api)/", "");
			Handler h = routes.get(path);
			synchronized (store) {
				if (h == null) {
					httpStatus = 404;
					reply = Reply.fail(404, "接口不存在");
				} else if (needsLogin.get(path) && req.user() == null) {
					// the app's response handlers treat HTTP 401 as an expired session
					httpStatus = 401;
					reply = Reply.fail(401, "登录已失效，请重新登录");
				} else {
					reply = h.handle(req);
				}
			}
			log(ex.getRequestMethod() + " " + req.path + " " + req.params + " -> " + reply.get("status"));
		} catch (Exception e) {
			e.printStackTrace();
			httpStatus = 500;
			reply = Reply.fail(500, "服务器错误");
		}
		byte[] body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
		// no kept-alive connections: each call of the app's client opens its own
		ex.getResponseHeaders().add("Connection", "close");
		ex.sendResponseHeaders(httpStatus, body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	static void log(String line) {
		System.out.println("[api-stub] " + line);
	}

	public static void main(String[] args) throws Exception {
		ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("API stand-in listening: -Dapi.base=" + server.baseUrl());
	}
}
