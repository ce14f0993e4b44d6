package com.belvatix.medical.apistub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The API stand-in's own rules that the app's login and session handling rest on. */
public class ApiServerTest {
	private ApiServer server;

	@Before
	public void start() throws Exception {
		server = ApiServer.start(0);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** POSTs a form to v4/path; returns "HTTP-status body". */
	private String post(String path, String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "v4/" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		int code = c.getResponseCode();
		try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
			return code + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private String register(String mobile, String password) throws Exception {
		post("sms/code", "mobile", mobile, "check", AccountApi.check(mobile), "for", "register");
		return post("site/register", "mobile", mobile, "code", server.smsCode(mobile), "password", password, "repassword", password);
	}

	@Test
	public void callWithoutValidTokenIsRefusedAs401() throws Exception {
		String reply = post("family/returnself", "usertoken", "no-such-token");
		// MyHttpResponseHendler ends the session on HTTP 401 with a JSON body
		assertTrue(reply, reply.startsWith("401 {\"status\":401"));
	}

	@Test
	public void wrongPasswordIsRefusedAndRightOneGivesAWorkingToken() throws Exception {
		assertTrue(register("13800000001", "secret1").startsWith("200 {\"status\":0"));
		assertEquals("200 {\"status\":1,\"message\":\"密码错误\",\"data\":\"\"}",
				post("site/loginnew", "mobile", "13800000001", "password", "wrong1"));
		String ok = post("site/loginnew", "mobile", "13800000001", "password", "secret1");
		String token = ok.replaceFirst(".*\"user_usertoken\":\"([0-9a-f]+)\".*", "$1");
		assertTrue(post("family/returnself", "usertoken", token).startsWith("200 {\"status\":0"));
	}
}
