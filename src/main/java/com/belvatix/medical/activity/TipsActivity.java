/*
 * Lets the user create or edit a reminder: tick weekdays in a list, choose a reminder type in a
 * wheel popup and a time in a time wheel, then save to the server. The selected map links each
 * ticked list position (0 for Monday to 6 for Sunday) to its day number (1 to 7). The same map is
 * passed to RemindAdapter, which redraws from it. In edit mode onCreate loads a RemindModle from
 * the intent, and setData fills the views, so this has to run after the views and popups exist.
 * Saving posts an add or an edit request and closes the screen when a successful response arrives.
 */
package com.belvatix.medical.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvatix.medical.adapter.RemindAdapter;
import com.belvatix.medical.areapicker.RemindPicker;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.RemindModle;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.wheelview.OnWheelScrollListener;
import com.belvatix.medical.wheelview.TimesWheel;
import com.belvatix.medical.wheelview.WheelView;
import com.belvatix.medical.widget.MyListView;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TipsActivity extends BaseActivity implements View.OnClickListener {

    private View timeView, circleView;
    private PopupWindow timeWindow, circleWindow;
    private TimesWheel timePicker;
    private RemindPicker picker;
    private TextView remind_type_text, remind_time_text;
    private TextView timewheel_ok, circleWindow_ok;// popuwindow的确定按钮
    private TextView right_btn_text;     //头部right text

    private LinearLayout layout_right; // 确定键
    private RelativeLayout remind_type, remind_time;
    /**
     * Window attributes taken in initRemindWindow and reused to dim the screen when either popup
     * opens. initTimeWindow also reads this field, so it has to run after initRemindWindow.
     */
    private WindowManager.LayoutParams lp;

    private MyListView tipsView;
    /**
     * Labels for the list rows; a row's position is its key in selected.
     */
    private String[] dates = new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private RemindAdapter tipsAdapter;
    /**
     * Maps a list position to a day number; for example, Wednesday is position 2 with value 3. The
     * adapter holds this same map, so edits only appear after notifyDataSetChanged.
     */
    private HashMap<Integer, Integer> selected = new HashMap<Integer, Integer>();
    /**
     * Comes from the intent extra and decides whether saving calls editTips or addTips.
     */
    private boolean isEdit = false;
    private RemindModle modle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);
        setHeadTitle("添加提醒");
        setBackListener();
        initView();

        initRemindWindow();
        initTimeWindow();
        setTranslucentStatus(mContext);
        // Edit mode is read only after initView and both popups are built, because setData writes
        // to remind_time_text, picker and the adapter's map.
        isEdit = getIntent().getBooleanExtra(TipsListActivity.EXTRAS_ISEDIT, false);
        if (isEdit) {
            Bundle bundle = getIntent().getExtras();
            // When the edit flag is true, the extras must hold a RemindModle; otherwise setData
            // fails on a null model.
            modle = (RemindModle) bundle.getSerializable(TipsListActivity.EXTRAS_REMIND);
            setData();
        }
    }


    private void initView() {
        layout_right = (LinearLayout) findViewById(R.id.right_btn);
        layout_right.setOnClickListener(this);
        right_btn_text = (TextView) findViewById(R.id.right_btn_text);
        right_btn_text.setText("保存");
        tipsView = (MyListView) findViewById(R.id.tipsView);
        tipsAdapter = new RemindAdapter(mContext, dates, selected);
        tipsView.setAdapter(tipsAdapter);
        tipsView.setOnItemClickListener(itemClickListener);

        remind_type_text = (TextView) findViewById(R.id.remind_type_text);
        remind_time_text = (TextView) findViewById(R.id.remind_time_text);
        remind_type = (RelativeLayout) findViewById(R.id.remind_type);
        remind_time = (RelativeLayout) findViewById(R.id.remind_time);
        remind_time.setOnClickListener(this);
        remind_type.setOnClickListener(this);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Toggles a day. Tapping a ticked row removes its entry, and tapping an unticked row
            // stores position + 1, so row 6 stores 7 for Sunday.
            if (selected.containsKey(position)){
                selected.remove(position);
            } else {
                selected.put(position, position + 1);
            }
            Log.e("TAG", "" + position);
            tipsAdapter.notifyDataSetChanged();
        }
    };

    /**
     * 初始化提醒类型选择
     */
    private void initRemindWindow() {
        lp = this.getWindow().getAttributes();
        circleView = this.getLayoutInflater().inflate(
                R.layout.window_reminds, null);
        circleWindow = ShowPopWindow(circleView, lp);
        // The type popup is one third of the window height; the time popup keeps whatever height
        // ShowPopWindow gives it.
        circleWindow.setHeight(CommonUtil.getWindowsHight(mContext) / 3);
        picker = (RemindPicker) circleView.findViewById(R.id.wheel_circle);
        circleWindow_ok = (TextView) circleView
                .findViewById(R.id.wheel_circle_ok);
        circleWindow_ok.setOnClickListener(this);
        picker.setOnSelectListener(onSelectListener);
    }

    /**
     * 初始化提醒时间
     */
    private void initTimeWindow() {
        timeView = this.getLayoutInflater().inflate(R.layout.window_time, null);
        timeWindow = ShowPopWindow(timeView, lp);
        timePicker = (TimesWheel) timeView
                .findViewById(R.id.window_timesWheel);
        timewheel_ok = (TextView) timeView.findViewById(R.id.wheel_time_ok);
        timewheel_ok.setOnClickListener(this);
        timePicker.ScrollingListener(timeListener);
    }

    OnWheelScrollListener timeListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // The time label refreshes when each scroll ends, so it follows the wheel even if OK
            // is never tapped.
            remind_time_text.setText(timePicker.getTimes());
        }
    };

    RemindPicker.OnSelectListener onSelectListener = new RemindPicker.OnSelectListener() {
        @Override
        public void selecting(int id, String text) {
            try {
                remind_type_text.setText(text);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void endSelect(int id, String text) {
            // Empty text at the end of a selection leaves the current type label unchanged.
            if (CommonUtil.isEmpty(text)) return;
            try {
                remind_type_text.setText(text);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * 如果是编辑，显示数据
     */
    private void setData() {
        // Stored types start at 1 and RemindPicker.reminds starts at 0, so type 2 selects index 1.
        // addTips and editTips add the 1 back when sending.
        String remind_type = RemindPicker.reminds[modle.getRemindType() - 1];
        picker.toSelect(modle.getRemindType() - 1);
        remind_time_text.setText(modle.getTime());
        remind_type_text.setText(remind_type);

        String value = modle.getRemindValue();
        // The remind value is either a comma list of day numbers or a single one. "1,3,5" gives
        // selected {0:1, 2:3, 4:5}, and "4" gives {3:4}. Any part that is not an integer throws
        // NumberFormatException.
        if (value.contains(",")) {
            String[] ints = value.split(",");
            for (int i = 0; i < ints.length; i++) {
                int t = Integer.valueOf(ints[i]);
                selected.put(t - 1, t);
            }
        } else {
            int v = Integer.valueOf(value);
            selected.put(v - 1, v);
        }

        tipsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right_btn:// 保存
                if (isEdit)
                    editTips();
                else
                    addTips();
                break;

            case R.id.remind_time://提醒时间
                // Dims the activity window to 70% opacity behind the popup, using the same
                // attributes object taken at startup.
                lp.alpha = 0.7f;
                getWindow().setAttributes(lp);
                timeWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

                break;

            case R.id.remind_type://提醒类型
                lp.alpha = 0.7f;
                getWindow().setAttributes(lp);
                circleWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;

            case R.id.wheel_time_ok:
                remind_time_text.setText(timePicker.getTimes());
                timeWindow.dismiss();
                break;

            case R.id.wheel_circle_ok:
                // OK copies the wheel's current text into the type label before closing the popup.
                remind_type_text.setText(picker.getSelectedText());
                circleWindow.dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * 添加提醒
     */
    private void addTips() {

        RequestParams params = new RequestParams();

        // Checks run in the order days, type, time; the first one that fails shows its toast and
        // stops the request.
        if (selected.size() == 0) {
            showToast("请勾选提醒日期");
            return;
        }
        if (remind_type_text.getText().equals("")) {
            showToast("请选择提醒类型");
            return;
        }
        if (remind_time_text.getText().equals("")) {
            showToast("请选择提醒时间");
            return;
        }

        String reminds_value = "";
        // Each ticked day is put in front of the string, so the order comes out descending.
        // Ticking Monday, Wednesday and Friday builds "5,3,1,", and the trailing comma is then cut
        // to give "5,3,1".
        for (int i = 0; i < dates.length; i++) {
            if (selected.containsKey(i)) {
                reminds_value = selected.get(i) + "," + reminds_value;
            }
        }
        if (!reminds_value.equals(""))
            reminds_value = reminds_value.substring(0, reminds_value.length() - 1);

        params.put("remind_value", reminds_value);
        // Adding sends the time directly from the wheel.
        params.put("remind_time", timePicker.getTimes());
        // Turns the wheel's index, which starts at 0, back into the 1-based type the server
        // stores.
        params.put("remind_type", picker.getSelected() + 1);


        Log.e("TAG", params.toString());

        NetRestClient.post(mContext, NetRestClient.interface_testremind_add, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.e("TAG", response.toString());
                // Any successful HTTP response sets the result code for TipsListActivity and
                // closes the screen without reading the response body.
                setResult(TipsListActivity.remind_type_result);
                finish();
            }
        });

    }

    /**
     * 编辑提醒
     */
    private void editTips() {

        // Editing checks only the days, since the type and time labels already hold the loaded
        // reminder's values.
        if (selected.size() == 0) {
            showToast("请勾选提醒日期");
            return;
        }

        RequestParams params = new RequestParams();

        String reminds_value = "";
        for (int i = 0; i < dates.length; i++) {
            if (selected.containsKey(i)) {
                reminds_value = selected.get(i) + "," + reminds_value;
            }
        }
        if (!reminds_value.equals(""))
            reminds_value = reminds_value.substring(0, reminds_value.length() - 1);

        params.put("remind_id", modle.getRemindId());

        params.put("remind_value", reminds_value);
        // Editing sends the label text, which keeps the loaded time until the wheel changes it.
        params.put("remind_time", remind_time_text.getText().toString());
        params.put("remind_type", picker.getSelected() + 1);


        Log.e("TAG", params.toString());

        NetRestClient.post(mContext, NetRestClient.interface_testremind_edit, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.e("TAG", response.toString());
                try {
                    // Status 0 means saved: the toast appears and the result code for
                    // TipsListActivity is set. Any other status shows the server's message
                    // instead. The screen closes in every case, including when the JSON lacks
                    // these keys.
                    if (response.getInt("status") == 0) {
                        showToast("已添加提醒");
                        setResult(TipsListActivity.remind_type_result);
                    } else
                        showToast(response.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
    }
}
