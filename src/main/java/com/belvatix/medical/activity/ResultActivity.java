/*
 * Lists the default person's records for one project, either test records or quality-control
 * records depending on the scan_purpose extra. The list supports pull-to-refresh paging, a tap to
 * open a record and a long press to delete it. The project id travels as the intent action and is
 * forwarded unchanged to ScanActivity. initData fetches the page in curPage and advances it after
 * each success that returns data, so pull-up simply asks for the next page and pull-down resets to
 * 1. The adapter, the response handlers and the click listeners share modles, whose indexes are
 * one below list positions because of the pull-to-refresh header.
 */
package com.belvatix.medical.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.belvatix.medical.R;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.modle.ResultModle;
import com.belvatix.medical.test.ScanActivity;
import com.belvatix.medical.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结果列表
 * 
 */
public class ResultActivity extends BaseActivity implements OnClickListener {
    private TextView head_title;
    private LinearLayout add_result;// 上传
    private View emptyView;
    private PullToRefreshListView pullToRefreshListView;
    private ResultAdapter adapter;
    /**
     * Loaded records in server order, backing the adapter; a record's index is its list position
     * minus one.
     */
    List<ResultModle> modles;
    /** 项目id */
    private String project_id;

    /** 界面目前用途 ： 0 : 检测记录 ， 1 ： 质控记录 */
    private int scan_purpose = 0;
    /**
     * Checked once in InitView to decide whether the upload entry is made visible.
     */
    int status = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);
        setBackListener();
        // scan_purpose is 0 for test records and anything else for quality-control records. It
        // selects the title here, the record_type request parameter and the way rows are drawn.
        scan_purpose = getIntent().getIntExtra("scan_purpose", 0);
        if (scan_purpose == 0) {
            setHeadTitle("检测记录");
        } else {
            setHeadTitle("质控记录");
        }
        head_title = (TextView) findViewById(R.id.head_title);
        // A title extra, when present, overrides the default title set just above.
        if (getIntent().getStringExtra("title") != null)
            head_title.setText(getIntent().getStringExtra("title"));
        InitView();
        // The project id must be read before initData, which sends it with the request.
        project_id = getIntent().getAction();
        initData();
        setTranslucentStatus(mContext);
    }

    private void InitView() {
        modles = new ArrayList<ResultModle>();
        emptyView = (View) findViewById(R.id.emptyView);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_listview);
        add_result = (LinearLayout) findViewById(R.id.create_result);
        add_result.setOnClickListener(clickListener);
        if (status == 2)
            add_result.setVisibility(View.VISIBLE);
        // Both pull directions start enabled; a response without data later restricts the list to
        // pull-down only.
        pullToRefreshListView.setMode(Mode.BOTH);
        adapter = new ResultAdapter();
        ListView mListView = pullToRefreshListView.getRefreshableView();

        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.setOnItemClickListener(itemClickListener);
        pullToRefreshListView.setOnRefreshListener(refreshListener);

        // The long-press listener goes on the inner ListView, so its positions count the
        // pull-to-refresh header first; this is why delResult subtracts one.
        mListView
                .setOnItemLongClickListener(itemLongClickListener);
    }

    /**
     * 删除检测记录
     */
    private void delResult(final int pos) {
        RequestParams params = new RequestParams();
        // pos is a list position, so the record sits at pos - 1.
        params.put("record_id", modles.get(pos - 1).getId());
        NetRestClient.post(mContext, NetRestClient.interface_result_delete,
                params, new MyHttpResponseHendlerDialog(mContext, dialog) {
                    @Override
                    public void onSuccess(int arg0, Header[] arg1,
                            JSONObject response) {
                        super.onSuccess(arg0, arg1, response);
                        Log.e("TAG", response.toString());
                        try {
                            // The local row is removed only when the server reports success; a
                            // failed check, or an exception while checking, leaves the list
                            // untouched.
                            if (!CommonUtil.isSuccess(mContext, response))
                                return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        // Removes the row by the position captured at long-press time and redraws
                        // the list.
                        modles.remove(pos - 1);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    OnItemLongClickListener itemLongClickListener =
            new OnItemLongClickListener() {
                // Asks for confirmation, and only the neutral button deletes. Returning true
                // consumes the press so no item click follows.
                @Override
                public boolean onItemLongClick(AdapterView<?> parent,
                        View view, final int position, long id) {
                    // 提示框
                    new AlertDialog.Builder(mContext)
                            .setMessage(" 确认删除后，该条检测记录将永久删除")
                            .setNeutralButton("删除",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            delResult(position);
                                        }
                                    })
                            .setPositiveButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            dialog.cancel();
                                        }
                                    }).create().show();
                    return true;
                }
            };

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens the scanner for the same project by forwarding this activity's action.
            Intent intent = new Intent(mContext, ScanActivity.class);
            intent.setAction(getIntent().getAction());
            startActivity(intent);
        }
    };

    AdapterView.OnItemClickListener itemClickListener =
            new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // Converts the list position to a record index and opens that record's detail
                    // screen, passing the record id as the action along with the creation time and
                    // the scan purpose.
                    int p = position - 1;
                    Intent intent = new Intent(mContext,
                            ResultDataActivity.class);
                    intent.setAction(modles.get(p).getId() + "");
                    intent.putExtra("date", modles.get(p).getCreateTime());
                    intent.putExtra("scan_purpose", scan_purpose);
                    startActivity(intent);
                }
            };

    /**
     * Next page to request. It starts at 1 and is advanced by each successful response that
     * carries data.
     */
    private int curPage = 1;
    OnRefreshListener2<ListView> refreshListener =
            new OnRefreshListener2<ListView>() {

                @Override
                public void onPullDownToRefresh(
                        PullToRefreshBase<ListView> refreshView) {
                    curPage = 1;
                    initData();
                }

                @Override
                public void onPullUpToRefresh(
                        PullToRefreshBase<ListView> refreshView) {
                    // There is no increment here, because the previous successful response already
                    // moved curPage to the next page.
                    initData();
                }
            };

    private void initData() {
        RequestParams params = new RequestParams();
        // The request asks for status 2 records of the default person's family id for this
        // project, with record_type taken from scan_purpose; the page goes in the URL.
        params.put("family_id", Globe.defaultPersonModle.getFid());
        params.put("status", 2);
        params.put("project_id", project_id);
        params.put("record_type", scan_purpose);
        NetRestClient.post(mContext,
                buildUrl(curPage, NetRestClient.interface_result_recordlist),
                params, new MyHttpResponseHendlerDialog(mContext, dialog) {
                    @Override
                    public void onFailure(int arg0, Header[] arg1,
                            String arg2, Throwable arg3) {
                        System.out.println(arg2);
                        // A failed request only stops the refresh animation. curPage is unchanged,
                        // so pulling again retries the same page.
                        pullToRefreshListView.onRefreshComplete();
                        super.onFailure(arg0, arg1, arg2, arg3);
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1,
                            JSONObject response) {
                        pullToRefreshListView.onRefreshComplete();
                        // The empty view is attached only once a response arrives, so it does not
                        // show before loading finishes.
                        pullToRefreshListView.setEmptyView(emptyView);
                        Log.e("TAG", response.toString());
                        try {
                            // An unsuccessful response leaves both the list and curPage as they
                            // were.
                            if (!CommonUtil.isSuccess(mContext, response))
                                return;
                            // Page 1 replaces the list; later pages append.
                            if (curPage == 1) {
                                modles.clear();
                            }
                            // A JSON null data field reads back as the string "null". In that case
                            // the list is redrawn, pull-up is switched off and curPage stays where
                            // it is until a pull-down resets it.
                            if ("null".equals(response.getString("data"))) {
                                adapter.notifyDataSetChanged();
                                pullToRefreshListView.setMode(Mode.PULL_FROM_START);
                                return;
                            }
                            // Data arrived, so pull-up is re-enabled and curPage moves on; for
                            // example, a successful page 2 leaves curPage at 3 for the next
                            // pull-up.
                            pullToRefreshListView.setMode(Mode.BOTH);
                            curPage++;
                            JSONObject data = response.getJSONObject("data");
                            JSONArray resultlist = data
                                    .getJSONArray("resultlist");
                            JSONObject item = null;
                            ResultModle resultModle = null;
                            for (int i = 0; i < resultlist.length(); i++) {
                                item = resultlist.getJSONObject(i);
                                resultModle = new ResultModle();
                                resultModle.setState(item.getInt("record_status"));
                                // falsename and falseval may be absent or null and become empty
                                // strings. The other keys are required, and a missing one throws,
                                // ending the loop while keeping the rows parsed so far.
                                resultModle.setAbnormal(isObjectNull(item,
                                        "falsename"));
                                resultModle.setCount(isObjectNull(item,
                                        "falseval"));
                                resultModle.setCreateTime(item.getLong("record_addtime"));
                                resultModle.setId(item.getInt("record_id"));
                                resultModle.setProject_id(item.getInt("project_id"));
                                resultModle.setProject_name(item.getString("project_name"));
                                resultModle.setNocount(item.getInt("nocount"));
                                resultModle.setNoName(item.getString("noname"));
                                resultModle.setRecord_type(item.getInt("record_type"));
                                modles.add(resultModle);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * Returns an empty string when the key is missing or holds JSON null, and otherwise the value
     * as a string.
     */
    private String isObjectNull(JSONObject item, String key)
            throws JSONException {
        if (true == item.isNull(key)) {
            return "";
        } else {
            return item.getString(key);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setAction(getIntent().getAction());
        // For the create_result view, the intent targets ScanActivity and carries this activity's
        // action as the project id.
        if (v.getId() == R.id.create_result) {
            intent.setClass(mContext, ScanActivity.class);
        }
        startActivity(intent);
    }

    /**
     * Rows map to modles by record index; the ListView handles the refresh header itself.
     */
    class ResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return modles != null ? modles.size() : 0;
        }

        @Override
        public ResultModle getItem(int pos) {
            return modles.get(pos);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            View view = convertView;
            Holder holder = null;
            // Rows are recycled through a Holder kept in the view tag; a row is inflated only when
            // no view is offered for reuse.
            if (convertView == null) {
                holder = new Holder();
                view = mContext.getLayoutInflater()
                        .inflate(R.layout.item_result, null);
                holder.state = (ImageView) view.findViewById(R.id.result_state);
                holder.abnormale = (TextView) view
                        .findViewById(R.id.result_abnormal);
                holder.time_tv = (TextView) view.findViewById(R.id.result_time);
                holder.project_name = (TextView) view.findViewById(R.id.project_name);
                view.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            ResultModle modle = this.getItem(pos);
            String time = CommonUtil.formatTime(modle.getCreateTime());

            holder.time_tv.setText(time);
            // 非质控
            if (scan_purpose == 0) {
                // State 0 shows the all-normal text in black with the hook_select drawable. Any
                // other state shows the abnormal item names in yellow with the jg drawable.
                if (modle.getState() == 0) {
                    holder.abnormale.setText("检查结果均为正常");
                    holder.abnormale.setTextColor(mContext.getResources()
                            .getColor(R.color.black_text));
                    holder.state.setImageDrawable(mContext.getResources()
                            .getDrawable(R.drawable.hook_select));
                } else {
                    int color = mContext.getResources().getColor(
                            R.color.yellow_abnormal);
                    Drawable dr = mContext.getResources().getDrawable(
                            R.drawable.jg);
                    String abnormale = modle.getAbnormal();

                    holder.abnormale.setText(abnormale);
                    holder.abnormale.setTextColor(color);
                    holder.state.setImageDrawable(dr);
                }
            } else {
                // Quality-control rows get a small oval dot. record_type 2 is labelled negative
                // control with an opaque green dot, and any other type is labelled positive
                // control with an opaque orange dot; the label text stays black in both cases.
                GradientDrawable myGrad = new GradientDrawable();
                // 设置为圆形
                myGrad.setShape(GradientDrawable.OVAL);
                myGrad.setSize(3, 3);
                if (modle.getRecord_type() == 2) {
                    myGrad.setColor(0xFF06BA5C);
                    holder.abnormale.setText("阴性质控");
                } else {
                    holder.abnormale.setText("阳性质控");
                    myGrad.setColor(0xFFFF9514);
                }
                holder.state.setImageDrawable(myGrad);
                holder.abnormale.setTextColor(mContext.getResources().getColor(
                        R.color.black_text));
            }

            return view;
        }

    }

    /**
     * Views of one result row, cached in the row's tag.
     */
    private class Holder {
        /** 异常提示 **/
        TextView abnormale;
        /** 项目名称 **/
        TextView project_name;
        /** 时间 **/
        TextView time_tv;
        ImageView state;
    }
}
