/*
 * Shows a paged, pull-to-refresh list of check result records fetched from the server for the
 * default person's family. Tapping a record opens its detail screen, and a long press deletes it
 * after the user confirms. getData is the single loader: onCreateView calls it for page one, the
 * refresh listener first resets mPage to 1 and sets mRefresh, and the adapter's load-more listener
 * calls it with the current mPage. The response handler reads mFirst and mRefresh to decide
 * whether to dismiss the progress dialog, install the empty view, replace the list or append to
 * it, and then clears those flags.
 */
package com.belvatix.medical.update.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.belvatix.medical.activity.BaseFragment;
import com.belvatix.medical.activity.PermissionActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.ResultDataActivity;
import com.belvatix.medical.activity.news.LoginActivity3;
import com.belvatix.medical.http.MyHttpResponseHendler;
import com.belvatix.medical.http.MyHttpResponseHendlerDialog;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.test.ScanActivity;
import com.belvatix.medical.update.adapter.CheckResultHistory14Adapter;
import com.belvatix.medical.update.bean.CheckResultHistory14;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.widget.MyProgressDialog;
import com.belvatix.medical.widget.TipDialog;

import org.apache.http.Header;
import org.json.JSONObject;

public class CheckResultHistory14Fragment extends BaseFragment
{
    /**
     * Next page number to request; it starts at 1 and grows by one per non-empty page, so after
     * pages 1 and 2 have loaded it holds 3.
     */
    private int mPage;
    /**
     * True until the first response reaches onSuccess; while it is set, getData shows the progress
     * dialog and onSuccess installs the empty view.
     */
    private boolean mFirst;
    /**
     * Set by pull-to-refresh so the next response replaces the list instead of appending to it;
     * whichever branch handles that response clears it again.
     */
    private boolean mRefresh;

    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;

    private MyProgressDialog mDialog;

    private CheckResultHistory14Adapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_check_result_history_14, null);

        // initView must run before getData, because getData uses mDialog, mAdapter and
        // mRefreshLayout, which are created there.
        initView(view);

        getData();

        return view;
    }

    private void initView(View view)
    {
        mPage = 1;
        mFirst = true;
        mDialog = new MyProgressDialog(getActivity());

        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh(RefreshLayout refreshLayout)
            {
                // Resetting the page makes the refresh fetch page 1; a non-empty reply then
                // replaces the data through setNewData and leaves mPage at 2.
                mPage = 1;
                mRefresh = true;
                getData();
            }
        });

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAdapter = new CheckResultHistory14Adapter(R.layout.adapter_check_result_14);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {

                // Load-more reuses getData with mRefresh false, so the reply is appended and the
                // request uses the page number left by the last non-empty load.
                getData();

            }
        }, mRecyclerView);
        //点击事件
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position)
            {
                CheckResultHistory14.DataBean.ResultlistBean bean = mAdapter.getData().get(position);
                Intent intent = new Intent(getActivity(), ResultDataActivity.class);
                // The record id travels as the intent's action string, and the add time is parsed
                // to a long, so a non-numeric value throws NumberFormatException here.
                intent.setAction(bean.getRecord_id()+"");
                intent.putExtra("date",Long.parseLong(bean.getRecord_addtime()));
                startActivity(intent);
            }
        });
        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, final int position)
            {
                TipDialog tipDialog = new TipDialog(mActivity);
                tipDialog.setTitle("温馨提示").setMsg("确认删除后，该条检测记录将永久删除。").setDialogListener(new TipDialog.DialogListener()
                {
                    @Override
                    public void onSure()
                    {
                        // The bean is looked up with the position captured when the long press
                        // happened, and the same index is removed after a successful delete.
                        CheckResultHistory14.DataBean.ResultlistBean bean = mAdapter.getData().get(position);
                        RequestParams requestParams = new RequestParams();
                        requestParams.put("record_id", bean.getRecord_id());
                        NetRestClient.post(getActivity(), NetRestClient.interface_result_delete, requestParams, new MyHttpResponseHendlerDialog(getActivity(), mDialog)
                        {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject result)
                            {
                                super.onSuccess(statusCode, headers, result);
                                // A reply that CommonUtil.isSuccess rejects leaves the row in
                                // place; only an accepted delete removes it locally, without
                                // reloading the list.
                                if(!CommonUtil.isSuccess(getActivity(), result))
                                {
                                    return;
                                }
                                mAdapter.remove(position);
                            }
                        });
                    }

                    @Override
                    public void onCancel()
                    {

                    }
                }).show();
                // Returning true consumes the long press so it does not also count as a click.
                return true;
            }
        });
    }

    private void getData()
    {
        // Only the very first load shows the blocking dialog; refresh and load-more rely on their
        // own spinners.
        if(mFirst)
        {
            mDialog.show();
        }

        RequestParams requestParams = new RequestParams();
        // Globe.defaultPersonModle must be set before this runs, since its fid scopes the query;
        // the other three values are fixed filters.
        requestParams.put("family_id", Globe.defaultPersonModle.getFid());
        requestParams.put("status", 2);
        requestParams.put("project_id", 2);
        requestParams.put("record_type", 0);
        // The page number goes into the URL through buildUrl, while the filters travel as post
        // parameters.
        NetRestClient.post(getActivity(),buildUrl(mPage, NetRestClient.interface_result_recordlist), requestParams, new MyHttpResponseHendler(getActivity())
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject result)
            {
                // This block runs on the first response that reaches onSuccess, whether or not the
                // server reports success, so the empty view is installed exactly once.
                if(mFirst)
                {
                    mFirst = false;
                    mDialog.dismiss();
                    //测尿空白页
                    View view = getLayoutInflater().inflate(R.layout.layout_check_result_empty, null);
                    view.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // A logged-out user goes to the login screen. A logged-in user goes to
                            // ScanActivity with action "2" when the camera is usable, otherwise to
                            // the permission screen with a fade transition.
                            if (CommonUtil.isCheckLogin(getActivity()))
                            {
                                Intent intent = new Intent();
                                if(CommonUtil.cameraIsCanUse())
                                {
                                    intent.putExtra("title","尿液检测");
                                    intent.setAction("2");
                                    intent.setClass(getActivity(), ScanActivity.class);
                                    startActivity(intent);
                                }
                                else
                                {
                                    intent.setClass(getActivity(), PermissionActivity.class);
                                    startActivity(intent);
                                    mActivity.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                                }
                            }
                            else
                            {
                                startActivity(new Intent(getActivity(), LoginActivity3.class));
                            }
                        }
                    });
                    mAdapter.setEmptyView(view);
                }

                // The refresh spinner is stopped before the result is checked, so it also ends
                // when the result is rejected.
                if(mRefresh)
                {
                    mRefreshLayout.finishRefresh();
                }
                // When the result is rejected during a refresh, only the flag is cleared and the
                // old rows stay; during load-more the load is marked failed so the user can retry.
                if (CommonUtil.isSuccess(getActivity(),result))
                {
                    CheckResultHistory14 modle = new Gson().fromJson(result.toString(), CheckResultHistory14.class);
                    if(modle.getData()!=null)
                    {
                        // A non-empty list either replaces the data (refresh) or is appended with
                        // the load-more spinner stopped; in both cases the page counter advances.
                        if (modle.getData().getResultlist()!= null && !modle.getData().getResultlist().isEmpty())
                        {
                            if(mRefresh)
                            {
                                mRefresh = false;
                                mAdapter.setNewData(modle.getData().getResultlist());
                            }
                            else
                            {
                                mAdapter.addData(modle.getData().getResultlist());
                                mAdapter.loadMoreComplete();
                            }
                            mPage++;
                        }
                        else
                        {
                            // An empty list during a refresh clears the rows, and
                            // loadMoreEnd(true) stops any further load-more requests without
                            // advancing mPage.
                            if(mRefresh)
                            {
                                mRefresh = false;
                                mAdapter.setNewData(null);
                            }
                            mAdapter.loadMoreEnd(true);
                        }
                    }
                    else
                    {
                        // A missing data object is handled like an empty list.
                        if(mRefresh)
                        {
                            mRefresh = false;
                            mAdapter.setNewData(null);
                        }
                        mAdapter.loadMoreEnd(true);
                    }
                }
                else if(mRefresh)
                {
                    mRefresh = false;
                }
                else
                {
                    mAdapter.loadMoreFail();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                failed();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                super.onFailure(statusCode, headers, responseString, throwable);
                failed();
            }

            // Both failure overloads share this handler. mFirst is not cleared here, so the next
            // getData shows the dialog again and the next success still installs the empty view.
            private void failed()
            {
                if(mFirst)
                {
                    mDialog.dismiss();
                }
                CommonUtil.ShowToast(mActivity, "请求失败");
                if(mRefresh)
                {
                    mRefresh = false;
                    // finishRefresh(false) ends the spinner as unsuccessful; otherwise the failed
                    // request was a load-more, which is marked failed so it can be retried.
                    mRefreshLayout.finishRefresh(false);
                }
                else
                {
                    mAdapter.loadMoreFail();
                }
            }
        });
    }
}
