package com.belvatix.medical.activity.news.view.viewholder;

import android.view.View;

import com.belvatix.medical.activity.news.bean.InfoFlowItem;

/**
 * Holder of a menu row of the info flow. InfoFlowItem carries no data for such a row
 * (ItemType has no kind for it, so the flow never makes one), so there is nothing to show yet.
 */
public class MenuHolder {
    public MenuHolder(View convertView) {
    }

    public void refreshUI(InfoFlowItem flowItem) {
    }
}
