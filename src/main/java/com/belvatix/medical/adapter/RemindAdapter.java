/*
 * Backs a list of text options in which each row shows a visible image and a "selected" background
 * when its position is a key in the `selected` map, and a hidden image with an "unselected"
 * background otherwise. The adapter keeps the caller's map reference and only reads it, so the
 * owner of the map changes the selection and the list must redraw to show it. Rows are recycled
 * through an `ExHolder` kept in each view's tag.
 */
package com.belvatix.medical.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvatix.medical.activity.R;

import java.util.HashMap;

public class RemindAdapter extends BaseAdapter {

    private Activity mContext;
    private String[] strs;
    /**
     * Only the keys matter: a row counts as selected when its position is present, whatever value
     * is stored.
     */
    private HashMap<Integer, Integer> selected;

    public RemindAdapter(Activity mContext, String[] strs, HashMap<Integer, Integer> selected) {
        this.strs = strs;
        this.selected = selected;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return strs.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExHolder holder = null;
        // A new row is inflated only when there is no view to recycle; its holder is stored in the
        // tag so reused rows skip the `findViewById` lookups.
        if (convertView == null) {
            convertView = mContext.getLayoutInflater().inflate(R.layout.item_explain_list, null);
            holder = new ExHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ExHolder) convertView.getTag();
        }
        holder.text.setText(strs[position]);
        // Both branches set the image and the background, because a recycled view may still show
        // the previous row's selection state.
        if (selected.containsKey(position)) {
            holder.img.setVisibility(View.VISIBLE);
            holder.layout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.explain_listblue_selected));
        } else {
            // `INVISIBLE` rather than `GONE` keeps the image's space, so the text does not shift
            // when the selection changes.
            holder.img.setVisibility(View.INVISIBLE);
            holder.layout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.explain_listblue_unselect));
        }
        return convertView;
    }

    class ExHolder {
        TextView text;
        ImageView img;
        RelativeLayout layout;

        public ExHolder(View v) {
            text = (TextView) v.findViewById(R.id.explain_listitem_text);
            img = (ImageView) v.findViewById(R.id.expalin_listitem_img);
            layout = (RelativeLayout) v.findViewById(R.id.explain_listitem_layout);
        }
    }
}
