/*
 * Shows a fixed set of four project tiles, each with a name from NetRestClient.mCameraName and an
 * icon from imgs at the same position. The tile whose position equals the index given to the
 * constructor gets a blue border, and all other tiles a white background. Rows are recycled
 * through a ProjectHolder kept in the view's tag.
 */
package com.belvatix.medical.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.ProjectModle;
import com.belvatix.medical.utils.ImageUtils;

import java.util.ArrayList;

public class MainProjectAdapter extends BaseAdapter {
    private ArrayList<ProjectModle> modles;
    /**
     * Index of the tile to mark as selected; a value outside 0 to 3 marks none.
     */
    private int isDefault;
    private Activity mActivity;
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;

    /**
     * Icons by position; its four entries match the fixed count from getCount.
     */
    int[] imgs = new int[]{R.drawable.check_14, R.drawable.check_11,
            R.drawable.check_ov, R.drawable.check_pregnancy};

    public MainProjectAdapter(Activity activity,
                              ArrayList<ProjectModle> models, int isDefaultProject) {
        this.modles = models;
        this.isDefault = isDefaultProject;
        this.mActivity = activity;
        mInflater = mActivity.getLayoutInflater();
        mImageLoader = ImageLoader.getInstance();
        options = ImageUtils.initImageOptionsNotRound(options);
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, rather than a model.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProjectHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_window_project, null);
            holder = new ProjectHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ProjectHolder) convertView.getTag();
        }
        holder.project_name.setText(NetRestClient.mCameraName[position]);
        // Both branches set the background, so a recycled tile never keeps an old border.
        if (position == isDefault) {
            holder.project_layout.setBackgroundDrawable(mActivity
                    .getResources().getDrawable(R.drawable.blue_border));
        } else {
            holder.project_layout.setBackgroundColor(mActivity.getResources()
                    .getColor(R.color.white));
        }
        holder.project_icon.setImageDrawable(mActivity.getResources().getDrawable(imgs[position]));
        return convertView;
    }

    @Override
    public int getCount() {
        // Fixed at four regardless of the model list, so positions 0 to 3 index imgs and
        // mCameraName.
        return 4;
    }

    class ProjectHolder {
        private TextView project_name;
        private ImageView project_icon;
        private LinearLayout project_layout;

        /**
         * Looks up the three child views once per inflated tile.
         */
        public ProjectHolder(View view) {
            project_name = (TextView) view
                    .findViewById(R.id.item_window_project_name);
            project_icon = (ImageView) view.findViewById(R.id.item_window_project_icon);
            project_layout = (LinearLayout) view.findViewById(R.id.item_window_project_layout);
        }
    }

}
