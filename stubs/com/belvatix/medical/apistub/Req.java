// Part of the API stand-in (ApiServer): one request, with its parameters from the query string,
// a form body (loopj RequestParams), a multipart body (file uploads) or a JSON body (postJson).
package com.belvatix.medical.apistub;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Req {
	public String path;
	/** every parameter by name (first value) */
	public final Map<String, String> params = new LinkedHashMap<>();
	/** all name/value pairs in order (lists arrive as name[], name[0] ...) */
	public final List<String[]> pairs = new ArrayList<>();
	/** multipart files by parameter name */
	public final Map<String, byte[]> files = new LinkedHashMap<>();
	/** the JSON body, when one was posted */
	public Object json;
	private Store store;

	static Req parse(HttpExchange ex, Store store) throws Exception {
		Req r = new Req();
		r.store = store;
		r.path = ex.getRequestURI().getPath();
		r.form(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
		if (body.length > 0) {
			if (type.startsWith("multipart/")) {
				r.multipart(body, ex.getRequestHeaders().getFirst("Content-Type").replaceFirst(".*boundary=", ""));
			} else if (type.contains("json")) {
				JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
				r.json = toJava(e);
				if (r.json instanceof Map) {
					for (Map.Entry<?, ?> en : ((Map<?, ?>) r.json).entrySet()) {
						if (!(en.getValue() instanceof Map) && !(en.getValue() instanceof List)) {
							r.add((String) en.getKey(), String.valueOf(en.getValue()));
						}
					}
				}
			} else {
				r.form(new String(body, StandardCharsets.UTF_8));
			}
		}
		return r;
	}

	private void add(String k, String v) {
		pairs.add(new String[]{k, v});
		params.putIfAbsent(k, v);
	}

	private void form(String s) throws Exception {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) {
				continue;
			}
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
			String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8");
			add(k, v);
		}
	}

	private void multipart(byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1); // byte-preserving
		String sep = "--" + boundary.replace("\"", "");
		for (String part : text.split(java.util.regex.Pattern.quote(sep))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String content = part.substring(head + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			String name = headers.replaceFirst("(?s).*name=\"([^\"]*)\".*", "$1");
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename=")) {
				files.put(name, bytes);
			} else {
				add(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static Object toJava(JsonElement e) {
		if (e.isJsonObject()) {
			Map<String, Object> m = new LinkedHashMap<>();
			e.getAsJsonObject().entrySet().forEach(en -> m.put(en.getKey(), toJava(en.getValue())));
			return m;
		}
		if (e.isJsonArray()) {
			List<Object> l = new ArrayList<>();
			e.getAsJsonArray().forEach(x -> l.add(toJava(x)));
			return l;
		}
		if (e.isJsonNull()) {
			return null;
		}
		return e.getAsString(); // values are read as text, like form parameters
	}

	public String str(String k) {
		String v = params.get(k);
		return v == null ? "" : v.trim();
	}

	public boolean has(String k) {
		return !str(k).isEmpty();
	}

	public int num(String k, int def) {
		try {
			return Integer.parseInt(str(k));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Values sent as a list: k, k[] or k[0], k[1] ... */
	public List<String> list(String k) {
		List<String> out = new ArrayList<>();
		for (String[] p : pairs) {
			if ((p[0].equals(k) || p[0].startsWith(k + "[")) && !p[1].isEmpty()) {
				for (String v : p[1].split(",")) {
					out.add(v.trim());
				}
			}
		}
		return out;
	}

	/** The logged-in user named by the usertoken parameter, or null. */
	public Row user() {
		return store.userByToken(str("usertoken"));
	}

	/** One page of a list, from the page/perpage parameters (BaseActivity.buildUrl). */
	public <T> List<T> page(List<T> all) {
		int page = Math.max(1, num("page", 1));
		int per = Math.max(1, num("perpage", all.size() == 0 ? 10 : all.size()));
		int from = Math.min(all.size(), (page - 1) * per);
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + per)));
	}
}
