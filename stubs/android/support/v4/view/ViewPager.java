// Stand-in for the support library's android.support.v4.view.ViewPager: a thin shim over androidx ViewPager.
// OnPageChangeListener is declared here so that it can be imported under this class's name.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

public class ViewPager extends androidx.viewpager.widget.ViewPager {

	public interface OnPageChangeListener extends androidx.viewpager.widget.ViewPager.OnPageChangeListener {
	}

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
