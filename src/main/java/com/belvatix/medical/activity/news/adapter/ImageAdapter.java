/*
 * Feeds a ViewPager from ImageViews built once from drawable ids and shows them as an endless
 * loop. getCount reports Integer.MAX_VALUE, and instantiateItem folds each position back onto the
 * list by modulo. One ImageView therefore serves many positions, and it is detached from any
 * current parent before being added again. The item-click listener is wired only to pages
 * instantiated after it is set.
 */
package com.belvatix.medical.activity.news.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends PagerAdapter {
    private List<ImageView> imgList = new ArrayList<>();

    /**
     * Builds one ImageView per resource id, in array order; the array must be non-empty, since
     * instantiateItem divides by the list size.
     */
    public  ImageAdapter(Context context, int[] imgResArr) {


        for (int i = 0; i < imgResArr.length; i++) {
            ImageView iv = new ImageView(context);
            iv.setImageResource(imgResArr[i]);
            imgList.add(iv);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        /**
         * 返回对应位置的imageview
         */
        //将position对应到有效的position范围内

        position %= imgList.size();

        if (position < 0) {
            position = imgList.size() + position;
        }

        ImageView iv = imgList.get(position);

        // The same view recurs every size positions and may still be attached; adding a view that
        // already has a parent throws, so it is removed first.
        ViewParent vp = iv.getParent();

        if (vp != null) {
            ViewGroup parent = (ViewGroup) vp;
            parent.removeView(iv);
        }
        container.addView(iv);

        if (onItemClickListener != null) {
            final int itemPosition = position;
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(iv, itemPosition);
                }
            });
        }
        return iv;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View v, int position);
    }
}
