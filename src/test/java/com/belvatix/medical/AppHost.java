package com.belvatix.medical;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.belvatix.medical.apistub.ApiServer;
import com.belvatix.medical.http.NetRestClient;
import com.loopj.android.http.AsyncHttpClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.AnalysisJsonUtils;
import com.belvatix.medical.utils.SafeUtils;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The host's part under Robolectric: the API stand-in on loopback, starting screens as Android would. */
public final class AppHost {
	/** One server for the whole run; the app reads its address once, when NetRestClient loads. */
	public static final ApiServer SERVER;

	static {
		try {
			SERVER = ApiServer.start(0);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("api.base", SERVER.baseUrl());
		perThreadHttpContext();
	}

	/**
	 * loopj hands one HttpContext to all its worker threads, and httpclient keeps the connection in use there: under
	 * load one call then reads another's closed connection ("Connection has been shut down"). Each worker gets its
	 * own context here, over the shared one (cookies).
	 */
	private static void perThreadHttpContext() {
		try {
			HttpContext shared = NetRestClient.client.getHttpContext();
			ThreadLocal<HttpContext> own = ThreadLocal.withInitial(() -> new BasicHttpContext(shared));
			Field f = AsyncHttpClient.class.getDeclaredField("httpContext");
			f.setAccessible(true);
			f.set(NetRestClient.client, new HttpContext() {
				public Object getAttribute(String id) {
					return own.get().getAttribute(id);
				}

				public void setAttribute(String id, Object obj) {
					own.get().setAttribute(id, obj);
				}

				public Object removeAttribute(String id) {
					return own.get().removeAttribute(id);
				}
			});
		} catch (ReflectiveOperationException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private AppHost() {
	}

	/**
	 * A signed-in user, as after a login on this device: the account is registered with an SMS code and logged
	 * in over the API, and the login reply is stored by the app's own parser. Returns the login reply.
	 */
	public static JSONObject signIn(String mobile) throws Exception {
		register(mobile);
		JSONObject reply = post("site/loginnew", "mobile=" + mobile + "&password=secret1");
		Context ctx = RuntimeEnvironment.getApplication();
		Globe.userModle = AnalysisJsonUtils.getUserModle(ctx, reply);
		Globe.defaultPersonModle = AnalysisJsonUtils.getLoginFamily(ctx, reply);
		Globe.familyLists = AnalysisJsonUtils.getLoginFamilys(ctx, reply);
		return reply;
	}

	/** An account registered with an SMS code, password "secret1"; nobody is signed in on this device by it. */
	public static void register(String mobile) throws Exception {
		post("sms/code", "mobile=" + mobile + "&for=register&check=" + SafeUtils.getMessage(mobile));
		post("site/register", "mobile=" + mobile + "&code=" + SERVER.smsCode(mobile) + "&password=secret1&repassword=secret1");
	}

	/** A form post to the API stand-in, with the signed-in user's token when there is one. */
	public static JSONObject post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER.baseUrl() + "v4/" + path).openConnection();
		c.setDoOutput(true);
		if (Globe.usertoken != null && !Globe.usertoken.isEmpty()) {
			form += "&usertoken=" + Globe.usertoken;
		}
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Starts the launcher activity named in the manifest. */
	public static Activity launch() throws ClassNotFoundException {
		Context ctx = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
		ResolveInfo info = ctx.getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(ctx, info.activityInfo.name);
		return start(main);
	}

	/** Builds and resumes the activity an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the activity that the given one asked for last (startActivity), or null. */
	/** A server on loopback, besides the API stand-in, that answers every request with this status and body; stop it after use. */
	public static HttpServer answering(int status, byte[] body) throws java.io.IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(status, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		return server;
	}

	public static Activity next(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : start(intent);
	}

	/** Idles the main looper until the condition holds (a reply from the server has arrived), at most 20 s. */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** The texts the activity and its open dialogs show, in view order. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && activityOf(d.getContext()) == activity) {
				collect(d.getWindow().getDecorView(), texts);
			}
		}
		return texts;
	}

	private static Context activityOf(Context c) {
		while (!(c instanceof Activity) && c instanceof ContextWrapper) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return c;
	}

	private static void collect(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				texts.add(t.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), texts);
			}
		}
	}

	/** Lays out the list, uncovers the swipe menu of the row at that adapter position and taps its button with that title. */
	public static void tapSwipeMenu(android.widget.ListView list, int position, String title) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		View v = find(list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition()), title);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static long lastTap;

	/** A tap, at least a second after the last one: the screens drop quicker taps (CommonUtil.isFastClick). */
	public static void tap(View v) throws InterruptedException {
		Thread.sleep(Math.max(0, lastTap + 1100 - System.currentTimeMillis()));
		lastTap = System.currentTimeMillis();
		v.performClick();
	}

	/** The texts a view (a fragment's, a list row's) shows, in view order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
	}
}
