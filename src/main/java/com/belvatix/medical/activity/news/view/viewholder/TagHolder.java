/*
 * Shows an info-flow item's tag name in one text view found in the row.
 */
package com.belvatix.medical.activity.news.view.viewholder;

import android.view.View;
import android.widget.TextView;

import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.news.bean.InfoFlowItem;

public class TagHolder {

    public TextView tvType;

    public TagHolder(View convertView) {
        if (convertView != null) {
            tvType = (TextView) convertView.findViewById(R.id.tv_tag_txt);
        }
    }

    /**
     * Needs a row view that was non-null at construction; otherwise tvType is null.
     */
    public void refreshUI(final InfoFlowItem flowItem) {
        tvType.setText(flowItem.getTagName());

    }


}
