/*
 * Binds a list of CheckModle entries to rows that show each day's check time and a state label,
 * reusing inflated rows through a Holder stored as the view tag. A state of 0 draws the label
 * disabled in green with the state image visible. Any other state draws it enabled in red with the
 * image hidden, and tapping it calls buqian for that row. buqian posts the row's check time and,
 * when the reply status is 0, sets that entry's state to 0 in place and calls notifyDataSetChanged
 * so getView redraws the row as checked.
 */
package com.belvatix.medical.activity.news;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.CheckModle;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckInRecentyAdapter extends BaseAdapter {
    /**
     * Held by reference from the constructor, so buqian's edits land in the caller's list; a null
     * list makes getCount report zero rows.
     */
    ArrayList<CheckModle> lists;
    Activity mContext;

    public CheckInRecentyAdapter(Activity context,
                                 ArrayList<CheckModle> list) {
        mContext = context;
        lists = list;
    }

    @Override
    public int getCount() {
        return (lists != null) ? lists.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int index, View arg1, ViewGroup arg2) {
        Holder holder;
        // A null view means there is no row to recycle, so a new one is inflated and its Holder
        // attached as the tag; otherwise the Holder stored on the earlier inflation is reused
        // without repeating the findViewById lookups.
        if (null == arg1) {
            arg1 = mContext.getLayoutInflater().inflate(R.layout.item_checkin_recenty, null);
            holder = new Holder(arg1);
            arg1.setTag(holder);
        } else {
            holder = (Holder) arg1.getTag();
        }
        // Rows are recycled, so every visual property below is set on both branches of the state
        // so a reused row never keeps the previous item's look.
        final int type = lists.get(index).getCheck_state();
        holder.state.setText(state4(type));
        // A disabled view does not fire its click listener, so only rows with a non-zero state can
        // request a make-up.
        holder.state.setEnabled(type == 0 ? false : true);
        // A new listener replaces the one from the view's previous item on every bind, so index
        // always refers to the row now shown.
        holder.state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buqian(index);

            }
        });
        holder.img.setVisibility(type == 0 ? View.VISIBLE : View.INVISIBLE);
        int color = type == 0 ? mContext.getResources().getColor(R.color.green_normal_text) : mContext.getResources().getColor(R.color.red_text);
        holder.state.setTextColor(color);
        holder.time.setText(lists.get(index).getCheck_time());
        return arg1;
    }

    // Requests a make-up check-in for the given day and marks it checked on success
    private void buqian(final int pos) {
        RequestParams params = new RequestParams();
        params.put("date", lists.get(pos).getCheck_time());
        NetRestClient.post(mContext, NetRestClient.interface_signin_buqian, params, new MyLoadHttpResponseHendler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.e("TAG", response.toString());
                try {
                    // The server's message is shown whatever the status; only status 0 changes the
                    // entry.
                    Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show();
                    // Example: tapping row 3 with state 1 posts that day's time; a reply with
                    // status 0 sets row 3 to state 0, and after the refresh it shows the checked
                    // label in green, disabled, with the image visible.
                    if (0 == response.getInt("status")) {
                        CheckModle modle = lists.get(pos);
                        modle.setCheck_state(0);
                        lists.set(pos, modle);
                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private class Holder {
        private TextView time, state;
        private ImageView img;

        public Holder(View itemView) {
            time = (TextView) itemView.findViewById(R.id.item_checkin_recenty_time);
            state = (TextView) itemView.findViewById(R.id.item_checkin_recenty_state);
            img = (ImageView) itemView.findViewById(R.id.item_checkin_recenty_stateimg);
        }
    }

    /**
     * State 0 gives the checked-in label; every other value, negative ones included, gives the
     * make-up label.
     */
    private String state4(int type) {
        switch (type) {
            case 0:
                return "已签到";
                default:
                    return "补签";

        }
    }
}
