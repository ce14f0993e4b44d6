// Part of the API stand-in (ApiServer): the data it holds. Each area keeps its records in a named table.
package com.belvatix.medical.apistub;

import java.util.HashMap;
import java.util.Map;

public class Store {
	/** mobile -> the last SMS code sent to it */
	final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, Table> tables = new HashMap<>();
	/** uploaded or posted images: path -> bytes */
	public final Map<String, byte[]> images = new HashMap<>();

	/** The table of that name, made on first use; rows get their id under idKey. */
	public Table table(String name, String idKey) {
		return tables.computeIfAbsent(name, n -> new Table(idKey));
	}

	public Table users() {
		return table("user", "user_id");
	}

	public Table families() {
		return table("family", "family_id");
	}

	public Row userByToken(String token) {
		if (token == null || token.isEmpty()) {
			return null;
		}
		return users().first(u -> token.equals(u.get("user_usertoken")));
	}

	public Row userByMobile(String mobile) {
		return users().first(u -> mobile.equals(u.get("user_mobile")));
	}

	/** Keeps an image (Base64 text or raw bytes) and returns the path the app puts after an image URL. */
	public String saveImage(String dir, byte[] bytes) {
		String path = dir + "/" + (images.size() + 1) + ".jpg";
		images.put(path, bytes);
		return path;
	}

	public String saveBase64Image(String dir, String base64) {
		byte[] bytes;
		try {
			bytes = java.util.Base64.getMimeDecoder().decode(base64);
		} catch (IllegalArgumentException e) {
			bytes = base64.getBytes();
		}
		return saveImage(dir, bytes);
	}
}
