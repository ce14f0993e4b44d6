// Stand-in for the ToastUtils library (com.hjq.toast.ToastUtils): shows a real Toast with the view and
// gravity last set (static, as in the library); the Toast's context is the view's application context.
package com.hjq.toast;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {

	private static View sView;
	private static int sGravity = -1, sX, sY;

	public static void setView(View view) {
		sView = view;
	}

	public static void setGravity(int gravity, int xOffset, int yOffset) {
		sGravity = gravity;
		sX = xOffset;
		sY = yOffset;
	}

	public static void show(CharSequence text) {
		if (sView == null) {
			throw new IllegalStateException("ToastUtils has no view to show");
		}
		TextView message = findMessage(sView);
		if (message != null) {
			message.setText(text);
		}
		if (sView.getParent() instanceof ViewGroup) {
			((ViewGroup) sView.getParent()).removeView(sView);
		}
		Toast toast = new Toast(sView.getContext().getApplicationContext());
		toast.setView(sView);
		toast.setDuration(Toast.LENGTH_SHORT);
		if (sGravity != -1) {
			toast.setGravity(sGravity, sX, sY);
		}
		toast.show();
	}

	/** The message goes into the view's TextView with id android.R.id.message, else its first TextView. */
	private static TextView findMessage(View view) {
		View byId = view.findViewById(android.R.id.message);
		if (byId instanceof TextView) {
			return (TextView) byId;
		}
		if (view instanceof TextView) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findMessage(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
