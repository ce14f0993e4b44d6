package com.belvatix.medical.activity.news.view.viewholder;

import android.content.Context;
import android.view.View;

import com.belvatix.medical.activity.news.bean.InfoFlowItem;

/**
 * Holder of a carousel row of the info flow. InfoFlowItem carries no pictures for such a row
 * (ItemType has no kind for it, so the flow never makes one), so there is no page to set yet.
 */
public class CarouselShowHolder {
    public CarouselShowHolder(Context context, View convertView) {
    }

    public void setViewPager(InfoFlowItem infoFlowItem) {
    }
}
