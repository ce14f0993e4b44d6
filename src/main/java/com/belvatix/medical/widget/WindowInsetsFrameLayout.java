/*
 * FrameLayout that hands the same window insets to every child, and asks for insets again whenever
 * a child is added. Because dispatch does not stop at the first child, stacked children can each
 * pad themselves for system bars.
 */
package com.belvatix.medical.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class WindowInsetsFrameLayout extends FrameLayout {


    public WindowInsetsFrameLayout(Context context) {
        this(context, null);
    }

    public WindowInsetsFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public WindowInsetsFrameLayout(
            Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A newly added child would otherwise get no insets until the next inset pass, so one is
        // requested at once.
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {

                requestApplyInsets();
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Every child gets the original insets whatever the earlier children consumed, and the
        // children's return values are ignored.
        final int n = getChildCount();
        for (int i = 0; i < n; i++)
            getChildAt(i).dispatchApplyWindowInsets(insets);
        return insets;
    }
}
