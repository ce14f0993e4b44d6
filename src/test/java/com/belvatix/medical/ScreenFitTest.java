package com.belvatix.medical;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.news.BottomMainActivity;
import com.belvatix.medical.utils.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The screens of a 360 x 740 dp phone, followed by touch from the start: on each screen within three touches of the
 * main screen (signed out, then signed in through the login screen), every control has a size, lies on the screen
 * (after scrolling to it) and is the view that a touch on it reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenFitTest {
	private final List<String> faults = new ArrayList<>();
	private final Set<String> walked = new HashSet<>();

	@Test
	public void everyControlWithinThreeTouchesFitsTheScreenAndTakesATouch() throws Exception {
		AppHost.register("13800006001");
		Activity main = AppHost.next(AppHost.launch());
		walk(main, main.getWindow().getDecorView(), "start", 0);

		// signing in by touch: back on the 检测 tab, its head opens the login screen
		touch(((ViewGroup) main.findViewById(R.id.bottom_navigation_bar_item_container)).getChildAt(0));
		touch(main.findViewById(R.id.head_title_layout));
		Activity login = AppHost.next(main);
		touch(login.findViewById(R.id.login_user_layout));
		touch(login.findViewById(R.id.radio_btn_password));
		((EditText) login.findViewById(R.id.login_mobileNum)).setText("13800006001");
		((EditText) login.findViewById(R.id.login_code)).setText("secret1");
		touch(login.findViewById(R.id.login_btn));
		assertTrue("no login by touch\n" + String.join("\n", faults), AppHost.waitFor(login::isFinishing));
		Activity signedIn = AppHost.next(login);
		assertTrue(signedIn instanceof BottomMainActivity);
		walk(signedIn, signedIn.getWindow().getDecorView(), "signed in", 0);
		assertTrue(String.join("\n", faults), faults.isEmpty());
	}

	/** Checks each control of a window, touches it and walks what it opens, to three touches. */
	private void walk(Activity activity, View root, String path, int touches) throws Exception {
		settle();
		List<View> controls = new ArrayList<>();
		collect(root, controls);
		for (View control : controls) {
			if (!control.isShown() || onOtherPage(control)) {
				continue;
			}
			String name = path + " > " + name(control);
			if (!fits(root, control, name) || touches == 3) {
				continue;
			}
			List<View> windowsBefore = windows();
			shadowOf(activity).getNextStartedActivity();
			touch(control);
			settle();
			if (control.getClass().getSimpleName().endsWith("BottomNavigationTab") && !path.contains("tab ")) {
				walk(activity, root, path + " > tab " + name(control), touches + 1);
			}
			List<View> opened = windows();
			opened.removeAll(windowsBefore);
			for (View window : opened) {
				if (window.isShown()) {
					walk(activity, window, name, touches + 1);
				}
				if (window.isAttachedToWindow()) {
					activity.getSystemService(WindowManager.class).removeViewImmediate(window);
				}
			}
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null && next.getComponent() != null && walked.add(path.split(" ")[0] + next.getComponent().getClassName())) {
				Activity screen = AppHost.start(next);
				walk(screen, screen.getWindow().getDecorView(), name + " > " + screen.getClass().getSimpleName(), touches + 1);
				screen.finish();
			}
		}
	}

	/** A control that code listens to or that takes input, and the first row of each list. */
	private static void collect(View v, List<View> controls) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v.hasOnClickListeners() || v instanceof EditText || v instanceof CompoundButton) {
			controls.add(v);
		}
		if (v instanceof AdapterView) {
			ViewGroup list = (ViewGroup) v;
			if (list.getChildCount() > 0) {
				controls.add(list.getChildAt(list.getChildCount() > 1 && ((AdapterView<?>) v).getFirstVisiblePosition() == 0 ? 1 : 0));
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), controls);
			}
		}
	}

	/** Scrolls to the control, then records it as a fault if it has no size, lies off the window or is covered. */
	private boolean fits(View root, View control, String name) {
		control.requestRectangleOnScreen(new Rect(0, 0, control.getWidth(), control.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		control.getLocationInWindow(at);
		int x = at[0] + control.getWidth() / 2;
		int y = at[1] + control.getHeight() / 2;
		View reached = hit(root, x, y);
		String fault = control.getWidth() == 0 || control.getHeight() == 0 ? "is 0 px"
				: x < 0 || y < 0 || x >= root.getWidth() || y >= root.getHeight() ? "is off the screen"
				: !inside(reached, control) && !(reached instanceof AdapterView && reached == control.getParent()) ? "is covered by " + name(reached) : null;
		if (fault != null) {
			faults.add(name + " " + fault);
		}
		return fault == null;
	}

	/** A view on a page of a pager that is not the one shown: it is reached by swiping, not by a touch. */
	private static boolean onOtherPage(View v) {
		for (; v.getParent() instanceof View; v = (View) v.getParent()) {
			View parent = (View) v.getParent();
			if (parent instanceof ViewPager && v.getLeft() != parent.getScrollX()) {
				return true;
			}
		}
		return false;
	}

	private static boolean inside(View v, View control) {
		while (v != null && v != control) {
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		return v != null;
	}

	/** The view that takes a touch at that point: the topmost clickable one, as ViewGroup dispatches it. */
	private static View hit(View v, int x, int y) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		if (v.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) {
			return null;
		}
		for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
			View child = hit(((ViewGroup) v).getChildAt(i), x, y);
			if (child != null) {
				return child;
			}
		}
		return v.isClickable() || v.hasOnClickListeners() || v instanceof AdapterView ? v : null;
	}

	/**
	 * A finger down and up on the middle of the view, dispatched from its window's root, at a user's pace: more than
	 * the second after the last tap within which the app ignores a tap (CommonUtil.isFastClick).
	 */
	private static void touch(View v) throws ReflectiveOperationException {
		Field lastTap = CommonUtil.class.getDeclaredField("lastClickTime");
		lastTap.setAccessible(true);
		lastTap.setLong(null, 0);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the replies of the API stand-in arrive. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static String name(View v) {
		if (v == null) {
			return "nothing";
		}
		String name = v.getId() > 0x7f000000 ? v.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName();
		return v instanceof TextView && ((TextView) v).getText().length() > 0 ? name + " \"" + ((TextView) v).getText() + "\"" : name;
	}

	/** The root views of all windows open now: activities, dialogs and popups. */
	@SuppressWarnings("unchecked")
	private static List<View> windows() throws ReflectiveOperationException {
		Class<?> global = Class.forName("android.view.WindowManagerGlobal");
		Field views = global.getDeclaredField("mViews");
		views.setAccessible(true);
		return new ArrayList<>((List<View>) views.get(global.getMethod("getInstance").invoke(null)));
	}
}
