package com.belvatix.medical;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.belvatix.medical.apistub.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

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
	}

	private AppHost() {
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
	public static Activity next(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : start(intent);
	}

	/** Idles the main looper until the condition holds (a reply from the server has arrived), at most 10 s. */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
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
			if (d.isShowing()) {
				collect(d.getWindow().getDecorView(), texts);
			}
		}
		return texts;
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
}
