/*
 * Renders reminder rows. Each row takes its title from `RemindPicker.reminds`, indexed by the
 * reminder type minus one, and shows the time plus a day label built from the comma-separated day
 * numbers in `remindValue`. A switch on each row shows the status, where 0 means on. Flipping the
 * switch updates the view, writes the new status into the model held in the list, and posts it to
 * the server through `toggleTips`, whose success response is logged. `getView` inflates a fresh
 * row on every call and wires a new `SwitchListener` to it.
 */
package com.belvatix.medical.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.areapicker.RemindPicker;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.RemindModle;
import com.belvatix.medical.widget.SwitchView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class RemindListAdapter extends BaseAdapter {

    private ArrayList<RemindModle> lists;
    private Activity mContext;
    private boolean[] checks;

    public RemindListAdapter(Activity mContext, ArrayList<RemindModle> lists) {
        this.lists = lists;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public RemindModle getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        convertView = mContext.getLayoutInflater().inflate(R.layout.item_tipslist, null);
        TextView title = (TextView) convertView.findViewById(R.id.item_tips_titlle);
        TextView content = (TextView) convertView.findViewById(R.id.item_tips_content);
        SwitchView status_btn = (SwitchView) convertView.findViewById(R.id.item_tips_status);

        RemindModle model = lists.get(position);
        String remindValue = model.getRemindValue();
        String day2 = "";

        // A single day number goes straight to `date4`. A comma list is either shown as every day
        // or joined into weekday names.
        if (remindValue.contains(",")) {
            // all seven days "1,2,3,4,5,6,7"
            if (remindValue.length() == 13) {
                // Thirteen characters is seven single digits with six commas; only the length is
                // checked, not the digits themselves.
                day2 = "每天";
            } else {
                String[] time = remindValue.split(",");
                String day1 = "";
                // Each name is placed in front of the text built so far, so the order reverses:
                // "1,3" gives "周一、", then "周三、周一、". `Integer.valueOf` throws
                // `NumberFormatException` on any entry that is not a plain integer, such as one
                // with a space.
                for (int i = 0; i < time.length; i++) {
                    day1 = date4(Integer.valueOf(time[i])) + "、" + day1;
                }
                // Drops the trailing "、", leaving "周三、周一" in the example above.
                day2 = day1.substring(0, day1.length() - 1);
            }
        } else {
            // A number outside 1 to 7 yields an empty label, through `date4`.
            day2 = date4(Integer.valueOf(remindValue));
        }
        // Types are 1-based; a type of 0, or one past the array's length, throws
        // `ArrayIndexOutOfBoundsException`.
        title.setText(RemindPicker.reminds[model.getRemindType() - 1]);
        content.setText(model.getTime() + "  " + day2);
        // Status 0 shows the switch as on; any other value shows it as off.
        status_btn.setState(model.getRemindStatus() == 0 ? true : false);
        status_btn.setOnStateChangedListener(new SwitchListener(model, status_btn));
        return convertView;
    }

    private class SwitchListener implements SwitchView.OnStateChangedListener {

        RemindModle model;
        SwitchView view;

        public SwitchListener(RemindModle model, SwitchView view) {
            this.model = model;
            this.view = view;
        }

        @Override
        public void toggleToOn() {
            // The view and the model change before the request is sent, so the row shows the new
            // state at once. Because the model is the object stored in `lists`, a redraw keeps the
            // new state.
            view.setState(true);
            model.setRemindStatus(0);
            toggleTips(model.getRemindId(), 0);
        }

        @Override
        public void toggleToOff() {
            view.setState(false);
            model.setRemindStatus(1);
            toggleTips(model.getRemindId(), 1);
        }
    }

    class ExHolder {
        TextView tittle;
        TextView content;
        SwitchView status_btn;

        public ExHolder(View v) {
            tittle = (TextView) v.findViewById(R.id.item_tips_titlle);
            content = (TextView) v.findViewById(R.id.item_tips_content);
            status_btn = (SwitchView) v.findViewById(R.id.item_tips_status);
        }
    }

    /**
     * Sends `set_type` fixed at 0, the new status as `set_value`, and the reminder's id.
     */
    private void toggleTips(int remindId, int status) {
        RequestParams params = new RequestParams();
        params.put("set_type", 0);
        params.put("set_value", status);
        params.put("remind_id", remindId);
        NetRestClient.post(mContext, NetRestClient.interface_testremind_toggle, params, new MyLoadHttpResponseHendler(mContext) {
            @Override
            public void onSuccess(int code, Header[] headers, JSONObject resp) {
                super.onSuccess(code, headers, resp);
                // Logs the response at error level under the tag "TAG".
                Log.e("TAG", resp.toString());
            }
        });
    }

    /**
     * Maps 1 to Monday through 7 to Sunday; any other number returns an empty string.
     */
    private String date4(int dayOfWeek) {
        switch (dayOfWeek) {
            case 1:
                return "周一";
            case 2:
                return "周二";
            case 3:
                return "周三";
            case 4:
                return "周四";
            case 5:
                return "周五";
            case 6:
                return "周六";
            case 7:
                return "周日";
        }
        return "";
    }
}
