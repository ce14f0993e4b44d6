/*
 * Supplies a fixed four-entry share menu. Labels and icons are parallel arrays matched by
 * position, so entry 0 pairs "朋友圈" with the WeChat Moments icon. Icons come from the share
 * library's imported `R`, while the row layout and view ids come from the app's own `R`, written
 * out in full. Rows are recycled through a `Holder` kept in the view tag.
 */
package com.belvatix.medical.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.R;

public class TaskShareAdapter extends BaseAdapter{

    /**
     * The order here must match `bitmap_img`; reordering one array without the other pairs labels
     * with the wrong icons.
     */
    private String[] str_text = new String[]{"朋友圈","空间","微信","QQ"};
    private int[] bitmap_img = new int[]{ R.drawable.ssdk_oks_classic_wechatmoments,R.drawable.ssdk_oks_classic_qzone,R.drawable.ssdk_oks_classic_wechat,R.drawable.ssdk_oks_classic_qq};
    private LayoutInflater mInflater;
    private Activity activity;
    public TaskShareAdapter(Activity activity) {
        this.activity = activity;
        mInflater = activity.getLayoutInflater();

    }

    @Override
    public int getCount() {
        // The count comes from the labels, so a shorter `bitmap_img` would throw
        // `ArrayIndexOutOfBoundsException` in `getView`.
        return str_text.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an `Integer`, so callers identify the chosen
        // target by its index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            // The app's `R` is written out in full because the imported `R` refers to the share
            // library's resources.
            convertView = mInflater.inflate(com.belvatix.medical.activity.R.layout.item_share, null);
            holder = new Holder();
            holder.title = (TextView) convertView.findViewById(com.belvatix.medical.activity.R.id.share_name);
            holder.img = (ImageView) convertView.findViewById(com.belvatix.medical.activity.R.id.share_img);
            convertView.setTag(holder);
        }else{
            holder =(Holder)convertView.getTag();
        }
        holder.title.setText(str_text[position]);
        holder.img.setImageResource(bitmap_img[position]);
        return convertView;
    }

    private class Holder{
        ImageView img;
        TextView title;
    }
}
