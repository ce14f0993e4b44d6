// Stand-in for MPAndroidChart 3.0's Easing (com.github.mikephil.charting.animation): easing curves for animations.
package com.github.mikephil.charting.animation;

public class Easing {

	public enum EasingOption {
		EaseOutQuart;

		/** Eased progress for linear progress t in [0, 1]. */
		public float getInterpolation(float t) {
			float u = t - 1f;
			return 1f - u * u * u * u;
		}
	}
}
