// Part of the API stand-in (ApiServer): the JSON reply shape the app reads, {status, message, data}; status 0 = success.
package com.belvatix.medical.apistub;

import java.util.LinkedHashMap;
import java.util.Map;

public class Reply {

	public static Map<String, Object> ok(Object data) {
		return ok(data, "成功");
	}

	public static Map<String, Object> ok(Object data, String message) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("status", 0);
		r.put("message", message);
		r.put("data", data);
		return r;
	}

	public static Map<String, Object> fail(String message) {
		return fail(1, message);
	}

	public static Map<String, Object> fail(int status, String message) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("status", status);
		r.put("message", message);
		r.put("data", "");
		return r;
	}

	/** A JSON object from key, value pairs. */
	public static Row obj(Object... kv) {
		Row r = new Row();
		for (int i = 0; i < kv.length; i += 2) {
			r.put((String) kv[i], kv[i + 1]);
		}
		return r;
	}
}
