/*
 * Static wrappers that each pass their arguments unchanged to one Android framework call, either a
 * method on the given view or a framework constructor, and return its result as is. The class
 * keeps no state and its methods never call each other, so any order of calls works.
 */
package androidx.tracing;

import android.app.Notification;
import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.loader.ResourcesLoader;
import android.graphics.drawable.Drawable;
import android.media.session.MediaSessionManager;
import android.util.AttributeSet;
import android.view.WindowInsets;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static void m_4() {
    }

    /**
     * When enabled is true, keyboard focus treats the app bar as one group it can jump to.
     */
    public static void m(AppBarLayout layout, boolean enabled) {
        layout.setKeyboardNavigationCluster(enabled);
    }

    public static void m(RecyclerView view, Context context, int[] attrs, AttributeSet attributeSet, TypedArray typedArray,
            int defStyleAttr, int defStyleRes) {
        // Same arguments in the same order as the ViewPager2 overload below.
        view.saveAttributeDataForStyleable(context, attrs, attributeSet, typedArray, defStyleAttr, defStyleRes);
    }

    public static void m(ViewPager2 pager, Context context, int[] attrs, AttributeSet attributeSet, TypedArray typedArray,
            int defStyleAttr, int defStyleRes) {
        pager.saveAttributeDataForStyleable(context, attrs, attributeSet, typedArray, defStyleAttr, defStyleRes);
    }

    public static MediaSessionManager.RemoteUserInfo m(String packageName, int pid, int uid) {
        return new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
    }

    public static Drawable m(AppBarLayout layout) {
        return layout.getForeground();
    }

    public static Notification.DecoratedMediaCustomViewStyle m() {
        return new Notification.DecoratedMediaCustomViewStyle();
    }

    public static ResourcesLoader m_3() {
        return new ResourcesLoader();
    }

    public static void m(BottomAppBar bar, int color) {
        bar.setOutlineAmbientShadowColor(color);
    }

    /**
     * Named apart from m(BottomAppBar, int) because both take the same parameter types; this one
     * sets the spot shadow colour, that one the ambient colour.
     */
    public static void m$1(BottomAppBar bar, int color) {
        bar.setOutlineSpotShadowColor(color);
    }

    /**
     * Returns null while the drawer layout is not attached to a window.
     */
    public static WindowInsets m(DrawerLayout layout) {
        return layout.getRootWindowInsets();
    }
}
