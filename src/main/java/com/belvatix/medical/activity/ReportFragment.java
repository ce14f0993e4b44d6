/*
 * Shows one test item's history as a pull-to-refresh list. A summary head with normal and abnormal
 * counts sits above one row per recorded value, and tapping a row opens a bottom popup with its
 * details. The view tree is built once in onCreateView and reused, and initView, initWindow and
 * underline4Text must run before initdata, because the response handler writes into the head
 * counts, the popup's range text and the adapter. initdata fetches the page held in curPage:
 * pull-down resets it to 1 and replaces the list, while pull-up advances it and appends. The
 * adapter, the response handlers and the row click listener all share the modles list.
 */
package com.belvatix.medical.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.belvatix.medical.R;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.DataModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class ReportFragment extends BaseFragment {
    /**
     * Cached view tree, kept across onCreateView calls so the list, the popup and the loaded rows
     * survive the fragment's view being recreated.
     */
    private View rootView;

    private View emptyView;
    private PullToRefreshListView pullToRefreshListView;
    private ListView mListView;

    private Activity mContext;

    private View headView;
    private ReportAdapter adapter;
    /**
     * Records backing the adapter. The list is created together with rootView, so it is non-null
     * whenever the adapter or a response handler reads it.
     */
    private List<DataModle> modles;

    private TextView normal_text, abnormal_text;

    private ImageView state_img;
    // window
    WindowManager.LayoutParams lp;
    View tempView;
    /**
     * Bottom popup with one record's details; it is built once in initWindow and refilled for
     * every tapped row.
     */
    PopupWindow window;
    // 内容
    TextView content_text;
    // 标题
    TextView title_text;
    // 建议标题
    TextView advice_title;
    // 建议内容
    TextView advice_content;
    // 范围
    TextView fanwei_text;
    // 值
    TextView value_text;
    // 取消按钮
    TextView cancel_btn;
    // 描述
    TextView desc_text;
    // 结果名字
    TextView resultName_text;
    // 单位
    TextView unit_text;
    ImageButton toreport_btn;

    /**
     * Item name and description from the fragment arguments, shown in the popup's name and content
     * fields for every record.
     */
    String text;
    String desc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // With no argument bundle, both texts become empty strings; a bundle that lacks a key
        // yields null for it.
        text = bundle != null ? bundle.getString("text") : "";
        desc = bundle != null ? bundle.getString("desc") : "";
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (modles != null) {
                int c = modles.size();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        mContext = activity;
        super.onAttach(activity);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Everything is built only on the first call. The order matters: underline4Text needs the
        // head texts from initView, and initdata's handler writes into views created by both
        // initView and initWindow.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_report, null);
            modles = new ArrayList<DataModle>();
            initView();
            initWindow();
            underline4Text();
            initdata();

        }
        // A cached rootView may still be attached to the container of an earlier view. It is
        // detached here so the framework can add it again without an IllegalStateException for a
        // child that already has a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Page to load next; 1 means the response replaces the list rather than appending to it.
     */
    private int curPage = 1;

    private void initdata() {
        RequestParams params = new RequestParams();
        // Requests one page of records for the default person's fid and for the category id from
        // the fragment arguments; the page number travels in the URL, not in the form parameters.
        params.put(NetRestClient.param_fid, Globe.defaultPersonModle.getFid());
        Bundle bundle = getArguments();
        params.put("category_id", bundle.getInt("cid"));
        NetRestClient.post(mContext,
                buildResultUrl(curPage, NetRestClient.interface_report_history),
                params, new MyLoadHttpResponseHendler(mContext) {
                    // The page asked for; a failed pull-up steps back to it.
                    int page = curPage;

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String responseString, Throwable throwable) {
                        // Ends the refresh animation whichever way the request fails, so the list
                        // can be pulled again.
                        pullToRefreshListView.onRefreshComplete();
                        // Steps back only if no newer request has moved curPage since. For
                        // example, a pull-up moves curPage from 2 to 3 and this page-3 request
                        // fails, so curPage returns to 2; if a pull-down has meanwhile reset it to
                        // 1, it is left alone.
                        if (page > 1 && curPage == page) curPage--;
                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, JSONObject errorResponse) {
                        pullToRefreshListView.onRefreshComplete();
                        if (page > 1 && curPage == page) curPage--;
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1,
                            JSONObject response) {
                        System.out.println(response.toString());
                        pullToRefreshListView.onRefreshComplete();
                        // Page 1 replaces the list and later pages append. The check reads curPage
                        // at response time, not the captured page.
                        if (curPage == 1) {
                            modles.clear();
                        }
                        super.onSuccess(arg0, arg1, response);
                        try {
                            JSONObject data = response.getJSONObject("data");

                            // The summary counts and the reference range come with every page, so
                            // each response overwrites them; the range goes into the popup, not
                            // the list.
                            normal_text.setText(data.getInt("trueone") + "次");
                            abnormal_text
                                    .setText(data.getInt("falseone") + "次");

                            JSONObject standards = data
                                    .getJSONObject("standards");
                            fanwei_text
                                    .setText("参考范围: "
                                            + standards
                                                    .getString("standard_value"));

                            // Each result element becomes one DataModle with value, state,
                            // description and creation time, appended in response order. A missing
                            // key throws and stops the loop, keeping the rows parsed so far.
                            JSONArray result = data.getJSONArray("result");
                            DataModle model = null;
                            JSONObject item = null;
                            for (int i = 0; i < result.length(); i++) {
                                item = result.getJSONObject(i);
                                model = new DataModle();
                                model.setValue(item
                                        .getString("record_detail_value"));
                                model.setState(item
                                        .getInt("record_detail_status"));
                                model.setDesc(item
                                        .getString("detail_value_desc"));
                                model.setCreateTime(item
                                        .getLong("record_detail_created"));
                                modles.add(model);
                            }
                            adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            // The adapter is still notified on malformed data, so a list just
                            // cleared for page 1 is redrawn.
                            e.printStackTrace();
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    private void initView() {
        // The head view holding the normal and abnormal counts becomes the second header of the
        // inner ListView, after the pull-to-refresh loading header; the click listener subtracts 2
        // to skip both.
        headView = (mContext.getLayoutInflater().inflate(
                R.layout.headview_result, null));

        normal_text = (TextView) headView.findViewById(R.id.report_normal);
        abnormal_text = (TextView) headView.findViewById(R.id.report_abnormal);

        emptyView = (View) rootView.findViewById(R.id.emptyView);
        pullToRefreshListView = (PullToRefreshListView) rootView
                .findViewById(R.id.refresh_listview);
        adapter = new ReportAdapter();
        mListView = pullToRefreshListView.getRefreshableView();
        // The header is added before the adapter is set, which older Android versions require for
        // header views.
        mListView.addHeaderView(headView);
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.setOnItemClickListener(itemClickListener);
        pullToRefreshListView.setOnRefreshListener(refreshListener);
        // Both directions are enabled: pulling from the start reloads page 1, and pulling from the
        // end loads the next page.
        pullToRefreshListView.setMode(Mode.BOTH);
    }

    private void initWindow() {
        // lp is the activity window's own attributes object. The click listener and the dismiss
        // listener change its alpha to dim the screen behind the popup and then restore it.
        lp = mContext.getWindow().getAttributes();
        tempView = mContext.getLayoutInflater().inflate(
                R.layout.window_report, null);
        window = BaseActivity.ShowPopWindow(tempView, lp);
        // The popup takes half the screen height; for example, a 1920 px tall screen gives 960.
        int windowsHight = CommonUtil.getWindowsHight(mContext) / 2;
        window.setHeight(windowsHight);
        content_text = (TextView) tempView
                .findViewById(R.id.window_report_content);
        title_text = (TextView) tempView.findViewById(R.id.window_report_title);
        advice_title = (TextView) tempView
                .findViewById(R.id.window_report_advice);
        advice_content = (TextView) tempView
                .findViewById(R.id.window_report_adviceContent);
        fanwei_text = (TextView) tempView.findViewById(R.id.window_report_fanwei);
        value_text = (TextView) tempView.findViewById(R.id.window_report_value);
        state_img = (ImageView) tempView.findViewById(R.id.window_report_state);
        window.setAnimationStyle(R.style.popwindow_updown);
        cancel_btn = (TextView) tempView.findViewById(R.id.window_cancel);

        desc_text = (TextView) tempView.findViewById(R.id.window_report_desc);
        resultName_text = (TextView) tempView
                .findViewById(R.id.window_resultName);
        unit_text = (TextView) tempView.findViewById(R.id.window_report_unit);
        toreport_btn = (ImageButton) tempView
                .findViewById(R.id.window_result_toreport);
        // The report shortcut in the popup layout is hidden for this screen.
        toreport_btn.setVisibility(View.GONE);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Whenever the popup closes, by the cancel button or otherwise, the window returns
                // to full opacity after the 0.4 dim set when it was shown.
                lp.alpha = 1f;
                mContext.getWindow().setAttributes(lp);
            }

        });
        cancel_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
    }

    // 下划线
    private void underline4Text() {
        // setFlags replaces the whole flag set and clears anti-aliasing, so anti-aliasing is
        // switched back on right after each call.
        normal_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        normal_text.getPaint().setAntiAlias(true);

        abnormal_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        abnormal_text.getPaint().setAntiAlias(true);
    }

    AdapterView.OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // the refresh header and the summary head view precede the records
            int index = position - 2;
            // Taps on the two headers or beyond the loaded rows are ignored. For example, position
            // 2 maps to the first record, while positions 0 and 1 give negative indexes.
            if (index < 0 || index >= modles.size()) {
                return;
            }
            // The popup is filled first; then the activity window is dimmed to 0.4 alpha and the
            // popup is shown at the bottom.
            SetWindow(modles.get(index));
            lp.alpha = 0.4f;
            mContext.getWindow().setAttributes(lp);
            window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    };
    OnRefreshListener2<ListView> refreshListener = new OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-down restarts at page 1, so the response clears the list before adding rows.
            curPage = 1;
            initdata();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The page is advanced before the request. A failed request steps it back.
            curPage++;
            initdata();
        }
    };

    /**
     * Fills the popup for one record. The item name and content come from the arguments; the
     * value, its description and its colour come from the record. State 1 colours the value
     * yellow, and any other state colours it green.
     */
    private void SetWindow(DataModle model) {
        // 名字
        resultName_text.setText(text);
        // 数据
        value_text.setText(model.getValue());
        // 描述
        desc_text.setText(model.getDesc());

        // The unit is written only when the record has one; otherwise the unit view is left
        // unchanged.
        if (!CommonUtil.isEmpty(model.getUnit())) {
            unit_text.setText("( " + model.getUnit() + " )");
        }
        if (model.getState() == 1) {
            value_text.setTextColor(mContext.getResources().getColor(
                    R.color.yellow_abnormal));
        } else {
            value_text.setTextColor(mContext.getResources().getColor(
                    R.color.green_normal));
        }
        content_text.setText(desc);
    }

    /**
     * Rows map one-to-one to modles. The ListView wraps this adapter for its headers, so pos is
     * already a record index.
     */
    class ReportAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 while the list does not exist yet.
            return modles != null ? modles.size() : 0;
        }

        @Override
        public DataModle getItem(int pos) {
            return modles.get(pos);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            View view = convertView;
            Holder holder = null;
            // Rows are recycled. A new row is inflated, and its three text views are cached in a
            // Holder tag, only when no view is offered for reuse.
            if (convertView == null) {
                holder = new Holder();
                view = mContext.getLayoutInflater().inflate(
                        R.layout.item_report, null);
                holder.normal = (TextView) view
                        .findViewById(R.id.report_normal_item);
                holder.abnormal = (TextView) view
                        .findViewById(R.id.report_abnormal_item);
                holder.time = (TextView) view.findViewById(R.id.report_time_item);
                view.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            DataModle model = this.getItem(pos);
            holder.normal.setText(model.getValue());
            holder.normal.setTextColor(getResources().getColor(
                    R.color.black_text));
            // The list labels state 0 as normal in green and every other state as abnormal in
            // yellow.
            if (model.getState() == 0) {
                holder.abnormal.setText("正常");
                holder.abnormal.setTextColor(getResources().getColor(
                        R.color.green_normal_text));
            } else {
                holder.abnormal.setText("异常");
                holder.abnormal.setTextColor(getResources().getColor(
                        R.color.yellow_abnormal));
            }
            holder.time.setText(CommonUtil.formatTime(model.getCreateTime()));
            return view;
        }

    }

    /**
     * Cached row text views, so recycled rows skip findViewById.
     */
    class Holder {
        TextView normal, abnormal, time;
    }

    /**
     * Appends the page as a query parameter. For example, page 3 gives the URL, a question mark,
     * the PAGE name, an equals sign and 3.
     */
    public static String buildResultUrl(int page, String url) {
        return url + "?" + NetRestClient.PAGE + "=" + page;
    }

}
