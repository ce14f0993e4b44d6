/*
 * Shows the current family member's check records as a paged list. Each record carries four detail
 * values. onCreateView sets up the views and listeners through initView, requests page 1 through
 * getData and fetches the customer-service QR image. getData serves the first load,
 * pull-to-refresh and load-more alike; its two flags decide whether the response replaces the list
 * or is appended to it. The mPage field is shared by the load-more listener and the failure
 * rollback. mPosition carries the clicked row from the child-click handler to onActivityResult.
 */
package com.belvatix.medical.update.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.internal.runner.junit4.statement.UiThreadStatement;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.belvatix.medical.activity.BaseFragment;
import com.belvatix.medical.activity.ExplainActivity;
import com.belvatix.medical.activity.PermissionActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.ResultDataActivity;
import com.belvatix.medical.activity.news.LoginActivity3;
import com.belvatix.medical.activity.news.ResultEventActivty;
import com.belvatix.medical.activity.news.SaveImagePopupView;
import com.belvatix.medical.http.MyHttpResponseHendler;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.DataModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.test.ScanActivity;
import com.belvatix.medical.update.activity.CheckResultChart4Activity;
import com.belvatix.medical.update.adapter.CheckResultHistory4Adapter;
import com.belvatix.medical.update.bean.CheckResultHistory4;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.widget.MyProgressDialog;
import com.belvatix.medical.widget.TipDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/*
* 四联显示界面
* */
public class CheckResultHistory4Fragment extends BaseFragment {

    private LinearLayout mChartLayout;
    private LinearLayout mAdvLayout;
    private RecyclerView mRecyclerView;
    private CheckResultHistory4Adapter mAdapter;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Set true in initView and cleared by the first server response, so the empty view is inflated
     * and attached to the adapter only once.
     */
    private boolean mFirst;
    private int mPage;   // 请求的页码
    private LinearLayout mContainerLayout;  // 主要布局，分享截图时呈现此布局图像
    private SaveImagePopupView mKeFuView;   // 客服二维码弹窗
    private String keFuImageUrl="";     // 客服二维码图片连接
    private Gson mGson=new Gson();
    /**
     * Progress dialog passed to the delete request's response handler; the list requests use a
     * handler that does not take it.
     */
    private MyProgressDialog mDialog;
    private int mPosition;  // 最近点击的历史记录位置，修改说明后用于刷新此条记录

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so no layout params from the container are applied to the
        // root view.
        View parentView = inflater.inflate(R.layout.fragment_check_result_history_4, null);
        initView(parentView);
        mPage=1;
        // The first load passes neither flag, so getData treats it like a load-more page: records
        // are appended and load-more is completed.
        getData(false,false,mPage);
        initKeFuImg();
        return parentView;
    }

    private void initView(View view) {
        mKeFuView=new SaveImagePopupView(getActivity());
        mDialog=new MyProgressDialog(getContext());
        mChartLayout = (LinearLayout) view.findViewById(R.id.chart_layout);
        mAdvLayout = (LinearLayout) view.findViewById(R.id.adv_layout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mContainerLayout = (LinearLayout) view.findViewById(R.id.container);
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new CheckResultHistory4Adapter(R.layout.adapter_check_result_4);
        mRecyclerView.setAdapter(mAdapter);
        // Both this line and onCreateView set mPage to 1 before the first request goes out.
        mPage = 1;
        mFirst = true;

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {     // 上拉加载更多
            @Override
            public void onLoadMoreRequested() {
                // The pre-increment stores the new page in mPage before the request. If the
                // request fails, failed() steps mPage back so the next scroll asks for the same
                // page again.
                getData(false, true, ++mPage);
            }
        }, mRecyclerView);

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {       // 下拉刷新
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh always restarts at page 1 and, on success, replaces the whole list
                // instead of appending to it.
                mPage = 1;
                getData(true, false, mPage);
            }
        });

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {   // 预览界面
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                CheckResultHistory4.DataBean.RecordsBean bean = mAdapter.getData().get(position);
                Intent intent = new Intent(getActivity(), ResultDataActivity.class);
                // The record id travels as the intent action, and the add-time string is parsed to
                // a long for the date extra.
                intent.setAction(""+bean.getRecord_id());
                intent.putExtra("date",Long.parseLong(bean.getRecord_addtime()));
                startActivity(intent);
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() { // 查看详情界面
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Remembered so that onActivityResult can redraw the row whose note was edited.
                mPosition=position;
                CheckResultHistory4.DataBean.RecordsBean bean = mAdapter.getData().get(position);
                Intent intent = new Intent(getActivity(), ResultEventActivty.class);
                // The four value views map to fixed indexes 0 to 3 of the record's detail list, so
                // each record needs at least four details in that order. The note view instead
                // opens the explanation screen and waits for a result.
                switch (view.getId()){
                    case R.id.note_tv:
                        Intent intent1 = new Intent(getActivity(), ExplainActivity.class);
                        intent1.setAction(bean.getRecord_id());
                        startActivityForResult(intent1, ResultDataActivity.Result_Explain);
                        break;
                    case R.id.dan_bai_tv:
                        intent.putExtra("result", beanTransForm("蛋白质",bean.getRecord_details().get(0)));
                        startActivity(intent);
                        break;
                    case R.id.qian_xue_tv:
                        intent.putExtra("result", beanTransForm("潜血",bean.getRecord_details().get(1)));
                        startActivity(intent);
                        break;
                    case R.id.ph_tv:
                        intent.putExtra("result", beanTransForm("酸碱度",bean.getRecord_details().get(2)));
                        startActivity(intent);
                        break;
                    case R.id.weight_tv:
                        intent.putExtra("result", beanTransForm("比重",bean.getRecord_details().get(3)));
                        startActivity(intent);
                        break;
                }
            }
        });

        // Long-pressing a child view and long-pressing the row both open the same delete
        // confirmation. Returning true consumes the event.
        mAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                delete(position);
                return true;
            }
        });

        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                delete(position);
                return true;
            }
        });

        mChartLayout.setOnClickListener(new View.OnClickListener() {    // 以图表预览已加载的检测数据
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, CheckResultChart4Activity.class);
                // Only the records already loaded into the adapter are passed, so the chart covers
                // just the pages fetched so far. The list is cast to ArrayList for
                // putParcelableArrayListExtra.
                intent.putParcelableArrayListExtra("data", (ArrayList) mAdapter.getData());
                startActivity(intent);
            }
        });

        mAdvLayout.setOnClickListener(new View.OnClickListener() {      // 客服二维码
            @Override
            public void onClick(View v) {
                // The popup gets its image from initKeFuImg once the settings request succeeds.
                mKeFuView.showAtLocation(mAdvLayout, Gravity.CENTER,0,0);
            }
        });
    }

    /*
    * 长按此条记录删除该条记录
    * */
    private void delete(final int position) {
        TipDialog tipDialog = new TipDialog(mActivity);
        tipDialog.setTitle("温馨提示")
                .setMsg("确认删除后，该条检测记录将永久删除。")
                .setDialogListener(new TipDialog.DialogListener() {
                    @Override
                    public void onSure() {
                        // The position captured when the dialog opened is used twice: to pick the
                        // record id here, and to remove that row after a successful response.
                        CheckResultHistory4.DataBean.RecordsBean bean = mAdapter.getData().get(position);
                        RequestParams requestParams = new RequestParams();
                        requestParams.put("record_id", bean.getRecord_id());
                        NetRestClient.post(getActivity(), NetRestClient.interface_result_delete, requestParams, new MyHttpResponseHendlerDialog(getActivity(), mDialog) {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                // A response that the server marks as unsuccessful leaves the list
                                // untouched.
                                if (!CommonUtil.isSuccess(getActivity(), response)) {
                                    return;
                                }
                                mAdapter.remove(position);
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                    }
                })
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {    // 修改了某条记录的说明后，更新该条记录显示
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, against the same constant that was used as the request
        // code when the note screen was started.
        if (resultCode==ResultDataActivity.Result_Explain){
            // Setting extend to a new non-null object and rebinding row mPosition makes the
            // adapter redraw that record without reloading the list.
            mAdapter.getData().get(mPosition).setExtend(new Object());
            mAdapter.notifyItemChanged(mPosition);
        }
    }

    /*
    * 生成截图，并呼出分享
    * */
    public void share() {
        // The drawing cache must be built before the posted runnable reads it. It is destroyed
        // only after the share dialog has been shown.
        mContainerLayout.setDrawingCacheEnabled(true);
        mContainerLayout.buildDrawingCache();
        // Posting defers the capture to a later turn of the calling thread's message queue, after
        // the current work finishes.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // A copy is taken so the bitmap outlives the destroyDrawingCache call below.
                Bitmap bitmap = mContainerLayout.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
                final File dirFile = new File(getActivity().getCacheDir(), "alvorio");
                if (!dirFile.exists()) {
                    dirFile.mkdir();
                }
                // The file name is fixed, so each share overwrites the previous screenshot in the
                // app's cache directory.
                final File file = new File(dirFile, "check_share.jpg");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // Written as JPEG at quality 100. Exceptions here are only printed, and the
                    // share step below still runs with this path.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    // OnekeyShare is built and shown on the UI thread, and the drawing cache is
                    // released only after show returns.
                    UiThreadStatement.runOnUiThread(new Runnable() {
                        public void run() {
                            OnekeyShare oks = new OnekeyShare();
                            //关闭sso授权
                            oks.disableSSOWhenAuthorize();
                            // 不附带分享文本
                            oks.setText(null);
                            // imagePath是图片的本地路径
                            oks.setImagePath(file.getAbsolutePath());
                            // 启动分享GUI
                            oks.show(getActivity());
                            mContainerLayout.destroyDrawingCache();
                        }
                    });
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }

    private void initKeFuImg() { // 获取客服二维码图片路径
        RequestParams requestParams = new RequestParams();
        // Asks the settings endpoint for a single key. The returned data.setting_value is a
        // relative path, which gets the image base URL prefixed before it is handed to the popup.
        requestParams.put("key","doctor_img");
        NetRestClient.post(getContext(), NetRestClient.interface_setting_kefu, requestParams, new MyHttpResponseHendler(getActivity()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (!CommonUtil.isSuccess(getActivity(),response))return;
                try {
                    keFuImageUrl=response.getJSONObject("data").getString("setting_value");
                    mKeFuView.setImageUrl(NetRestClient.IMAGE_URL_HEALTHY+keFuImageUrl);
                    mKeFuView.setBitmap();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Used by the first load, pull-to-refresh and load-more. isRefresh replaces the list and
     * isLoadMore appends to it; with both false, the response is handled like a load-more page.
     */
    private void getData(final boolean isRefresh, final boolean isLoadMore, final int page) { // 请求数据
        RequestParams requestParams = new RequestParams();
        requestParams.put("family_id", Globe.defaultPersonModle.getFid());
        requestParams.put("project_id", 7);
        requestParams.put("record_type", 0);
        // The requested page goes into the URL through buildUrl. The family id and the fixed
        // project and type values go in the form body.
        NetRestClient.post(getActivity(), buildUrl(page, NetRestClient.interface_result_recordlist), requestParams, new MyHttpResponseHendler(getActivity()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // This runs before the success check, so the empty view is installed on the first
                // response even when the server reports an error.
                if (mFirst) {
                    mFirst = false;
                    View emptyView = getLayoutInflater().inflate(R.layout.layout_check_result_empty, null);
                    emptyView.setOnClickListener(new View.OnClickListener() {       // 首次返回时设置空布局，点击可添加测量
                        @Override
                        public void onClick(View v) {
                            if (!CommonUtil.isCheckLogin(getActivity())) {
                                startActivity(new Intent(getActivity(), LoginActivity3.class));
                            }else{
                                Intent intent = new Intent();
                                // Logged-in users go to the permission screen if the camera cannot
                                // be used. Otherwise they go straight to the scanner, with a title
                                // extra and an action set.
                                if (!CommonUtil.cameraIsCanUse()){
                                    intent.setClass(getActivity(), PermissionActivity.class);
                                    startActivity(intent);
                                    mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                    return;
                                }
                                intent.putExtra("title","尿液检测");
                                intent.setAction("2");
                                intent.setClass(getActivity(), ScanActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
                    mAdapter.setEmptyView(emptyView);
                }
                if (!CommonUtil.isSuccess(getActivity(), response)) return;
                Logger.json(response.toString());
                CheckResultHistory4 result = mGson.fromJson(response.toString(), CheckResultHistory4.class);
                // An error status, missing data and an empty record list all count as no data. For
                // a plain first load nothing changes, so the adapter's empty view shows.
                if (result.getStatus() != 0 || result.getData() == null || result.getData().getRecords() == null || result.getData().getRecords().isEmpty()) {
                    if (isRefresh) {
                        mRefreshLayout.finishRefresh(true);      // 将refreshlayout复位
                        mAdapter.setNewData(null);      // 清空内容
                    } else if (isLoadMore) {
                        mAdapter.loadMoreFail();        // 将上拉加载进度条关闭
                    }
                } else {                    // 成功返回数据，且表单不为空，加入adapter
                    if (isRefresh) {
                        mRefreshLayout.finishRefresh(true);
                        mAdapter.setNewData(result.getData().getRecords());
                        mRecyclerView.scrollToPosition(0);      // 清空adapter更新数据，并且重置当前滑动位置为开始
                    } else {
                        // Example: load-more requests page 3 and the server answers with page 2,
                        // so there is no page 3. The returned records are dropped and loading is
                        // marked as ended. A matching page number appends the records instead.
                        if (result.getData().getPage()<page){     // 返回的页数小于请求页数，说明已没有更多数据
                            mAdapter.loadMoreEnd();     // 加载到底
                        }else {
                            mAdapter.addData(result.getData().getRecords());
                            mAdapter.loadMoreComplete();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                failed();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                failed();
            }

            private void failed() {
                Toast.makeText(mActivity,"请求失败",Toast.LENGTH_LONG).show();
                if (isRefresh) {
                    mRefreshLayout.finishRefresh(false);
                } else {
                    // Checking mPage == page skips the rollback if a refresh reset mPage while
                    // this request was pending. Example: a request for page 3 fails, mPage becomes
                    // 2, and the next load-more asks for page 3 again.
                    if (isLoadMore && mPage == page) {
                        mPage = page - 1;       // 回退页码，重试时重新请求该页
                    }
                    // Also reached when the first load fails, since it passes neither flag.
                    mAdapter.loadMoreFail();
                }
            }
        });
    }

    /*
    * 将这条呈现的返回数据转为配置图表参数的数据才可使用统一规制的数据配置方法配置数据
    * */
    private DataModle beanTransForm(String name, CheckResultHistory4.DataBean.RecordsBean.RecordDetailsBean item) {
        DataModle modle=new DataModle();
        // The category id and status strings are parsed to int, so a non-numeric value throws
        // NumberFormatException.
        modle.setId(Integer.parseInt(item.getCategory_id()));
        modle.setValue(item.getRecord_detail_value());
        modle.setState(Integer.parseInt(item.getRecord_detail_status()));
        modle.setDesc(item.getDetail_value_desc());
        modle.setCategory_desc(item.getCategory_desc());
        modle.setStandard_value(item.getStandard_value());
        modle.setUnit(item.getUnit());
        // The display name comes from the caller, which picks it by the detail's index in the
        // record.
        modle.setName(name);
        return modle;
    }
}
