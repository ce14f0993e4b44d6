/*
 * Feeds a list view with FamilyModle rows showing name, mobile, avatar, a default check box and a
 * checked marker, and lets those rows be filtered by mobile number. getView always reads from the
 * current list in modles. The Filter from getFilter copies that list into mOriginalValues on its
 * first run and builds a matching subset off the UI thread. publishResults then points modles at
 * that subset and notifies the view. The caller's isDefault map decides which rows are
 * highlighted, and when it is empty each row's own default flag decides instead.
 */
package com.belvatix.medical.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.FamilyModle;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InstitutionPersonAdapter extends BaseAdapter implements
        Filterable {
    /**
     * Rows currently shown; each filter result replaces it, so after filtering it is a new list
     * rather than the one passed to the constructor.
     */
    private List<FamilyModle> modles;
    /**
     * Keyed by fid, where a non-null value marks the row as selected; it is read on every bind, so
     * caller changes show on the next redraw.
     */
    private Map<Integer, String> isDefault;
    private Activity mActivity;
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;

    public InstitutionPersonAdapter(Activity activity,
                                    List<FamilyModle> models, Map<Integer, String> isDefault) {
        this.modles = models;
        this.isDefault = isDefault;
        this.mActivity = activity;
        mInflater = mActivity.getLayoutInflater();
        mImageLoader = ImageLoader.getInstance();
        // Built once here and reused for every avatar load.
        options = ImageUtils.initImageOptionsNotRound(options);
    }

    /**
     * Returns the list currently displayed, which is the filtered subset once a filter has run.
     */
    public List<FamilyModle> getModel() {
        return modles;
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
        return modles != null ? modles.size() : 0;
    }

    @Override
    public FamilyModle getItem(int position) {
        return modles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever filtering changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        View row = convertView;
        // Inflate and look up child views only for a new row; recycled rows reuse the Holder
        // stored in their tag.
        if (convertView == null) {
            holder = new Holder();
            row = mInflater.inflate(R.layout.item_institution_window_person,
                    null);
            holder.name_text = (TextView) row
                    .findViewById(R.id.window_person_name);
            holder.mobile_text = (TextView) row
                    .findViewById(R.id.window_person_mobile);
            holder.icon = (CircleImageView) row
                    .findViewById(R.id.window_person_headimage);
            holder.layout = (LinearLayout) row
                    .findViewById(R.id.window_person_layout);
            holder.checked_text = (TextView) row.findViewById(R.id.tv_check);
            holder.cb = (CheckBox) row.findViewById(R.id.item_isuser);
            row.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        FamilyModle model = getItem(position);
        holder.name_text.setText(model.getName());
        holder.mobile_text.setText(model.getMobile());
        // Default rows get a visible, ticked check box; other rows hide it entirely.
        if (model.getIsDefault() == 1) {
            holder.cb.setVisibility(View.VISIBLE);
            holder.cb.setChecked(true);
        } else {
            holder.cb.setVisibility(View.GONE);
        }

        // The avatar URL is the server image base joined with the model's icon path.
        mImageLoader.displayImage(NetRestClient.IMAGE_URL + model.getIcon(),
                holder.icon, options);
        // A checked value above zero shows the marker on the blue circle background, while exactly
        // zero keeps its space but hides it; for example, 2 shows it and 0 hides it.
        if (model.getChecked() >= 0) {
            holder.checked_text.setVisibility(View.VISIBLE);
            if (model.getChecked() > 0) {
                holder.checked_text.setBackgroundResource(R.drawable.cycle_blue);
            } else {
                holder.checked_text.setVisibility(View.INVISIBLE);
            }
        }
        // With an empty map, highlighting follows each model's default flag; otherwise only rows
        // whose fid is a key are highlighted, e.g. map {7:"x"} highlights fid 7 even if another
        // row has isDefault 1.
        if (isDefault.size() == 0) {
            if (model.getIsDefault() == 1) {
                holder.layout.setBackgroundColor(mActivity.getResources()
                        .getColor(R.color.grav));
                holder.name_text.setTextColor(mActivity.getResources()
                        .getColor(R.color.colorPrimary));
                holder.mobile_text.setTextColor(mActivity.getResources()
                        .getColor(R.color.colorPrimary));
            } else {
                holder.layout.setBackgroundColor(mActivity.getResources()
                        .getColor(R.color.white));
                holder.name_text.setTextColor(mActivity.getResources()
                        .getColor(R.color.black_text));
                holder.mobile_text.setTextColor(mActivity.getResources()
                        .getColor(R.color.black_text));
            }
        } else {
            if (isDefault.get(model.getFid()) != null) {
                holder.layout.setBackgroundColor(mActivity.getResources()
                        .getColor(R.color.grav));
                holder.name_text.setTextColor(mActivity.getResources()
                        .getColor(R.color.colorPrimary));
                holder.mobile_text.setTextColor(mActivity.getResources()
                        .getColor(R.color.colorPrimary));
            } else {
                holder.layout.setBackgroundColor(mActivity.getResources()
                        .getColor(R.color.white));
                holder.name_text.setTextColor(mActivity.getResources()
                        .getColor(R.color.black_text));
                holder.mobile_text.setTextColor(mActivity.getResources()
                        .getColor(R.color.black_text));
            }
        }

        return row;
    }

    /**
     * Caches the looked-up child views of one row so recycled rows skip findViewById.
     */
    class Holder {
        TextView name_text, mobile_text, checked_text;
        CircleImageView icon;
        LinearLayout layout;
        CheckBox cb;
    }

    /**
     * A single filter instance is created on first request and reused afterwards.
     */
    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    private ArrayFilter mFilter;
    /**
     * Full list captured on the first filtering pass, so later queries still search every row even
     * though modles then holds only a subset.
     */
    private ArrayList<FamilyModle> mOriginalValues;
    /**
     * Guards the snapshot, because performFiltering runs on a worker thread.
     */
    private final Object mLock = new Object();

    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The snapshot is taken only once, from whatever modles holds at the first filter.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<FamilyModle>(modles);
                }
            }

            // An empty or null query restores a copy of the full list.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<FamilyModle> list;
                synchronized (mLock) {
                    list = new ArrayList<>(mOriginalValues);
                }
                results.values = list;
                results.count = list.size();
            } else {
                // Matching is case-insensitive and looks only at the mobile number.
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<FamilyModle> values;
                synchronized (mLock) {
                    // Copy under the lock so the loop below works without holding it.
                    values = new ArrayList<>(mOriginalValues);
                }

                final int count = values.size();
                final ArrayList<FamilyModle> newValues = new ArrayList<FamilyModle>();

                for (int i = 0; i < count; i++) {
                    final FamilyModle value = values.get(i);
                    final String valueText = value.getMobile().toString()
                            .toLowerCase();

                    // First match against the whole, non-splitted value
                    if (valueText.startsWith(prefixString)
                            || valueText.indexOf(prefixString) != -1) {
                        // A row is kept when the query appears anywhere in its mobile, e.g. "138"
                        // keeps both "13812345678" and "01380000000".
                        newValues.add(value);
                    } else {
                        final String[] words = valueText.split(" ");
                        final int wordCount = words.length;

                        // Start at index 0, in case valueText starts with
                        // space(s)
                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].startsWith(prefixString)) {
                                newValues.add(value);
                                break;
                            }
                        }
                    }
                }

                // count mirrors the subset size and decides how publishResults notifies the view.
                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // noinspection unchecked
            modles = (List<FamilyModle>) results.values;
            // modles now points at the result list; a non-empty result refreshes the rows, and an
            // empty one invalidates the data set, e.g. a query "999" with no matches.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
