/*
 * Feeds a ViewPager an endless strip of images built once from drawable resource ids. The pager is
 * told there are Integer.MAX_VALUE pages, and instantiateItem folds each page position back onto
 * the short list of ImageViews. The same views are therefore reattached as the user swipes, which
 * is why destroyItem leaves them alone. A click listener set before pages are built receives the
 * folded image index, not the raw pager position.
 */
package com.belvatix.medical.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends PagerAdapter {

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    private final List<ImageView> imgList = new ArrayList<>();

    public ImageAdapter(Context context, int[] ids) {
        super();
        for (int i = 0; i < ids.length; i++) {
            ImageView iv = new ImageView(context);
            iv.setImageResource(ids[i]);
            imgList.add(iv);
        }

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Views are reused across positions, so nothing is removed here
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The ids array must not be empty, because an empty list makes this modulo divide by zero.
        // With three images, position 7 maps to 1, and a negative remainder such as -2 is shifted
        // to 3 + -2 = 1.
        position = position % imgList.size();
        if (position < 0) {
            position = imgList.size() + position;
        }
        ImageView view = imgList.get(position);
        ViewParent vp = view.getParent();
        // A View can have only one parent, and addView throws if it still has one, so a reused
        // view is first detached from where it was last shown.
        if (vp != null) {
            ViewGroup parent = (ViewGroup) vp;
            parent.removeView(view);
        }
        container.addView(view);

        if(onItemClickListener != null){
            final int positionId = position;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onItemClick(view, positionId);
                }
            });
        }

        return view;
    }

}
