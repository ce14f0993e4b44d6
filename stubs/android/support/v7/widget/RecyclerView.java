// Stand-in for the support library's android.support.v7.widget.RecyclerView: a thin shim over androidx
// RecyclerView (its nested Adapter/ViewHolder types are reached through this name).
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {

	public RecyclerView(Context context) {
		super(context);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
