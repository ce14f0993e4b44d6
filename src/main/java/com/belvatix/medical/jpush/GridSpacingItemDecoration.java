/*
 * Sets per-item offsets for a RecyclerView grid from each item's adapter position and its column.
 * With includeEdge, horizontal spacing is split so every column keeps equal width. Each row also
 * gets 20 px below, the first row 20 px on top, and the last row 30 px below. Without includeEdge,
 * only rows after the first get 20 px above.
 */
package com.belvatix.medical.jpush;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView，添加分隔线
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    /**
     * 网格布局的分隔线
     *
     * @param spanCount   每行个数
     * @param spacing     分隔线的宽度
     * @param includeEdge 是否包括边
     */
    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column

        // The count is read on each call, so the last-row test follows the adapter's current size.
        int itemCount = parent.getAdapter().getItemCount();

        // Example with spanCount 3 and spacing 30: columns 0, 1 and 2 get left offsets 30, 20 and
        // 10 and right offsets 10, 20 and 30. Every gap between items is then 30, as are both
        // outer edges. Multiplying before dividing keeps integer rounding small.
        if (includeEdge) {
            // spacing - column * ((1f / spanCount) * spacing)
            outRect.left = spacing - column * spacing / spanCount;
            // (column + 1) * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount;
            outRect.bottom = 20; // item bottom

            if (position < spanCount) { // top edge
                outRect.top = 20;
            }

            if (isLastRow(position, spanCount, itemCount)) {
                //最后一行
                outRect.bottom = 30;
            }
        } else {
            outRect.left = 0;
            outRect.right = 0;
            if (position >= spanCount) {
                outRect.top = 20;
            }

            outRect.bottom = 0;
        }
    }

    /**
     * The row count is itemCount divided by spanCount, rounded up. For example, 7 items in 3
     * columns give 3 rows, and position 6 sits in row 6/3 + 1 = 3, so it is last.
     */
    private boolean isLastRow(int position, int spanCount, int itemCount) {

        int lastIndex = itemCount % spanCount;
        lastIndex = (lastIndex == 0) ? itemCount / spanCount : itemCount / spanCount + 1;
        return lastIndex == position / spanCount + 1;
    }
}
