/*
 * Shows emoji images for a list of file-name strings. Each name is resolved to a drawable id
 * through the emoji map for set 0.
 */
package com.belvatix.medical.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.belvatix.medical.activity.R;
import com.belvatix.medical.utils.EmoJiUtils;

import java.util.List;

public class EmoJiAdapter extends ArrayAdapter<String> {
    /**
     * The emoji set passed to EmoJiUtils.getEmoJiMap. It stays 0, because nothing in this class
     * changes it.
     */
    private int type = 0;
    
    public EmoJiAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = View.inflate(getContext(), R.layout.item_row_emoji , null);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_emoji);
        
        String filename = getItem(position);
        Integer image = EmoJiUtils.getEmoJiMap(type).get(filename);
        // A name that is missing from the map leaves the ImageView unchanged.
        if(image != null){
            getContext().getResources().getDrawable(image);
            imageView.setImageResource(image);
        }
        
        return convertView;
    }
}
