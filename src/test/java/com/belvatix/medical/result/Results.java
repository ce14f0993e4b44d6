package com.belvatix.medical.result;

import com.belvatix.medical.AppHost;
import com.belvatix.medical.modle.Globe;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Stores a strip result for the default member as the strip check posts it (result/addres, JSON body). */
final class Results {
	private Results() {
	}

	/** levels[i] is the level read off the i-th pad of the project's strip; returns the record id. */
	static int add(int project, int... levels) throws Exception {
		int[] items = project == 7 ? new int[]{4, 6, 5, 7} : new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};
		JSONArray data = new JSONArray();
		for (int i = 0; i < levels.length; i++) {
			data.put(new JSONObject().put("category_id", items[i]).put("index", levels[i]));
		}
		JSONObject body = new JSONObject().put("family_id", Globe.defaultPersonModle.getFid())
				.put("usertoken", Globe.usertoken).put("project_id", project).put("data", data);
		HttpURLConnection c = (HttpURLConnection) new URL(AppHost.SERVER.baseUrl() + "v4/result/addres").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		JSONObject reply = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		return reply.getJSONObject("data").getInt("record_id");
	}
}
