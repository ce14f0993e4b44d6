// Part of the API stand-in (ApiServer): one record of the in-memory store, written out as a JSON object.
package com.belvatix.medical.apistub;

import java.util.LinkedHashMap;

public class Row extends LinkedHashMap<String, Object> {

	public Row set(String key, Object value) {
		put(key, value);
		return this;
	}

	public String str(String key) {
		Object v = get(key);
		return v == null ? "" : String.valueOf(v);
	}

	public int num(String key) {
		Object v = get(key);
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		try {
			return Integer.parseInt(String.valueOf(v).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A copy holding only the given keys (missing ones as ""). */
	public Row pick(String... keys) {
		Row r = new Row();
		for (String k : keys) {
			r.put(k, containsKey(k) ? get(k) : "");
		}
		return r;
	}
}
