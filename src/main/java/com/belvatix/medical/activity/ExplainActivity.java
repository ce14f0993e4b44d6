/*
 * Lets the user annotate a test record with mood, urine colour, water intake, foam, medication and
 * a free-text eating note; the record is identified by the Intent action. initData fetches saved
 * values and rebuilds each adapter with its selected value. A tap on a grid or list stores
 * position + 1 in the matching field and rebuilds that adapter. The submit button posts all six
 * values with the record and family ids. On success it returns ResultDataActivity.Result_Explain
 * to the caller and closes.
 */
package com.belvatix.medical.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.belvatix.medical.adapter.ExplainAdapter;
import com.belvatix.medical.adapter.ExplainListAdapter;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.emoji.ExpandGridView;
import com.belvatix.medical.widget.MyListView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ExplainActivity extends BaseActivity implements View.OnClickListener {

    private ExpandGridView moodView;
    ExplainAdapter moodAdapter;
    /**
     * Parallel to mood_strs: label i goes with image i, five of each.
     */
    private int[] mood_imgs = {R.drawable.moodimg_1, R.drawable.moodimg_2, R.drawable.moodimg_3, R.drawable.moodimg_4,
            R.drawable.moodimg_5};
    private String[] mood_strs = {"愉悦", "平稳", "起伏", "烦躁", "忧伤"};
    /**
     * Selection values are 1-based indexes into the option arrays; 0 means no option has been
     * chosen or loaded.
     */
    int moodValue = 0;

    private ExpandGridView mUColorView;
    ExplainAdapter mUColorAdapter;
    /**
     * Ten images, paired by index with the ten labels in mUColor_strs.
     */
    private int[] mUColor_imgs = {R.drawable.urinecolorimg_1, R.drawable.urinecolorimg_2, R.drawable.urinecolorimg_3,
            R.drawable.urinecolorimg_4, R.drawable.urinecolorimg_5, R.drawable.urinecolorimg_6, R.drawable.urinecolorimg_7,
            R.drawable.urinecolorimg_8, R.drawable.urinecolorimg_9, R.drawable.urinecolorimg_10};
    private String[] mUColor_strs = {"无色透明", "浅稻黄色", "黄色透明", "深黄色", "琥珀色", "糖浆色", "粉红色", "橙色", "绿色", "紫色"};
    private int mUColorValue = 0;

    /**
     * Three intake ranges, so a chosen mWaterValue is 1 to 3.
     */
    private String[] mWater_strs = {"偏少（0ml-1000ml)", "适中（1000ml-2000ml)", "偏多（2000ml以上)"};
    private MyListView mWaterView;
    ExplainListAdapter mWaterAdapter;
    private int mWaterValue = 0;

    /**
     * Two options, so mBubblerValue becomes 1 or 2 once chosen; the medicine list works the same
     * way.
     */
    private String[] mBubble_strs = {"无", "有（泡沫多，长时间不散)"};
    private MyListView mBubbleView;
    ExplainListAdapter mBubbleAdapter;
    private int mBubblerValue = 0;

    private String[] mMedical_strs = {"无", "有"};
    private MyListView mMedicalView;
    ExplainListAdapter mMedicalAdapter;
    private int mMedicalValue = 0;

    private EditText mEdit;

    private Button mSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explain);
        setHeadTitle("尿样备注");
        setBackListener();
        initView();
        initData();
        setTranslucentStatus(mContext);
    }

    private void initView() {

        moodView = (ExpandGridView) findViewById(R.id.explain_mood);
        // Every adapter starts with value 0 and is replaced when initData's response arrives.
        moodAdapter = new ExplainAdapter(mContext, mood_strs, mood_imgs, moodValue);
        moodView.setAdapter(moodAdapter);

        mUColorView = (ExpandGridView) findViewById(R.id.explain_urineColor);
        mUColorAdapter = new ExplainAdapter(mContext, mUColor_strs, mUColor_imgs, mUColorValue);
        mUColorView.setAdapter(mUColorAdapter);

        mWaterView = (MyListView) findViewById(R.id.explain_waterlist);
        mWaterAdapter = new ExplainListAdapter(mContext, mWater_strs, mWaterValue);
        mWaterView.setAdapter(mWaterAdapter);

        mBubbleView = (MyListView) findViewById(R.id.explain_bubblelist);
        mBubbleAdapter = new ExplainListAdapter(mContext, mBubble_strs, mBubblerValue);
        mBubbleView.setAdapter(mBubbleAdapter);

        mMedicalView = (MyListView) findViewById(R.id.explain_medicallist);
        mMedicalAdapter = new ExplainListAdapter(mContext, mMedical_strs, 0);
        mMedicalView.setAdapter(mMedicalAdapter);

        mEdit = (EditText) findViewById(R.id.explain_edittext);

        mSubmit = (Button) findViewById(R.id.explain_submit);
        mSubmit.setOnClickListener(this);

        // Type codes for ExplainItemCliclk: 1 colour, 2 water, 3 foam, 4 medicine, 5 mood; they
        // must match the switch cases there.
        mUColorView.setOnItemClickListener(new ExplainItemCliclk(1));
        mWaterView.setOnItemClickListener(new ExplainItemCliclk(2));
        mBubbleView.setOnItemClickListener(new ExplainItemCliclk(3));
        mMedicalView.setOnItemClickListener(new ExplainItemCliclk(4));
        moodView.setOnItemClickListener(new ExplainItemCliclk(5));
    }

    private void initData() {
        RequestParams params = new RequestParams();
        // The record id travels as the launching Intent's action, both for this fetch and for the
        // submit.
        params.put("record_id", getIntent().getAction());
        NetRestClient.post(mContext, NetRestClient.interface_result_getextends, params, new MyLoadHttpResponseHendler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    Log.e("TAG", response.toString());
                    JSONObject object = response.getJSONObject("data");
                    // Server values are stored as they are, on the same 1-based scale the click
                    // handlers produce, so submitting without changes sends them back unchanged.
                    mUColorValue = object.getInt("color");
                    mWaterValue = object.getInt("water_intake");
                    mBubblerValue = object.getInt("foam");
                    mMedicalValue = object.getInt("medicine");
                    moodValue = object.getInt("mood");
                    String eating_desc = object.getString("eating_desc");
                    // Each adapter receives its selected value through its constructor, so a new
                    // one is built and set for every field.
                    mUColorAdapter = new ExplainAdapter(mContext, mUColor_strs, mUColor_imgs, mUColorValue);
                    mUColorView.setAdapter(mUColorAdapter);
                    mWaterAdapter = new ExplainListAdapter(mContext, mWater_strs, mWaterValue);
                    mWaterView.setAdapter(mWaterAdapter);
                    mBubbleAdapter = new ExplainListAdapter(mContext, mBubble_strs, mBubblerValue);
                    mBubbleView.setAdapter(mBubbleAdapter);
                    mMedicalAdapter = new ExplainListAdapter(mContext, mMedical_strs, mMedicalValue);
                    mMedicalView.setAdapter(mMedicalAdapter);
                    moodAdapter = new ExplainAdapter(mContext, mood_strs, mood_imgs, moodValue);
                    moodView.setAdapter(moodAdapter);
                    // Shows the saved eating note so it can be edited before submitting.
                    mEdit.setText(eating_desc);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(final View v) {

        // A click for which CommonUtil.isFastClick() returns true is dropped without posting.
        if (CommonUtil.isFastClick()) {
            return;
        }
        // Only the submit button uses this listener, so every accepted click posts the full form.
        RequestParams params = new RequestParams();
        params.put("record_id", getIntent().getAction());
        params.put(NetRestClient.param_fid, Globe.defaultPersonModle.getFid());
        params.put("color", mUColorValue);
        params.put("water_intake", mWaterValue);
        params.put("foam", mBubblerValue);
        params.put("medicine", mMedicalValue);
        params.put("mood", moodValue);
        // Fields still at 0 (not chosen and not loaded) are sent as 0.
        params.put("eating_desc", mEdit.getText().toString());
        NetRestClient.post(mContext, NetRestClient.interface_result_addextends, params, new MyLoadHttpResponseHendler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    Log.e("TAG"+getIntent().getAction(), response.toString());
                    response.getString("message");
                    int status=response.getInt("status");
                    // Status 1 is treated as an incomplete form: a toast asks for data and the
                    // screen stays open; any other status counts as success.
                    if (status==1){
                        showToast("请填写数据");
                    }else{
                        showToast("提交成功");
                        // Result_Explain is handed back to whichever activity started this one for
                        // a result.
                        setResult(ResultDataActivity.Result_Explain);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * One listener class serves all five pickers; type selects which field and view a tap updates.
     */
    class ExplainItemCliclk implements AdapterView.OnItemClickListener {
        int type;

        public ExplainItemCliclk(int type) {
            this.type = type;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (type) {
                case 1:
                    // Tapping the fourth colour (position 3) sets mUColorValue to 4, the 1-based
                    // value that is submitted.
                    mUColorValue = position + 1;
                    // Setting a fresh adapter redraws the grid with the new selection.
                    mUColorAdapter = new ExplainAdapter(mContext, mUColor_strs, mUColor_imgs, mUColorValue);
                    mUColorView.setAdapter(mUColorAdapter);
                    break;
                case 2:
                    mWaterValue = position + 1;
                    mWaterAdapter = new ExplainListAdapter(mContext, mWater_strs, mWaterValue);
                    mWaterView.setAdapter(mWaterAdapter);
                    break;
                case 3:
                    mBubblerValue = position + 1;
                    mBubbleAdapter = new ExplainListAdapter(mContext, mBubble_strs, mBubblerValue);
                    mBubbleView.setAdapter(mBubbleAdapter);
                    break;
                case 4:
                    mMedicalValue = position + 1;
                    mMedicalAdapter = new ExplainListAdapter(mContext, mMedical_strs, mMedicalValue);
                    mMedicalView.setAdapter(mMedicalAdapter);
                    break;
                case 5:
                    moodValue = position + 1;
                    moodAdapter = new ExplainAdapter(mContext, mood_strs, mood_imgs, moodValue);
                    moodView.setAdapter(moodAdapter);
                    break;
            }
        }
    }

}
