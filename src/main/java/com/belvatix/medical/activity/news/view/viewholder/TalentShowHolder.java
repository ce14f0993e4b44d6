/*
 * Fills a horizontal RecyclerView in an info-flow row with the item's talent-show list. The
 * constructor keeps the context and finds the list view. initView creates a new adapter and layout
 * manager on every call and attaches them, so rebinding a row replaces the previous adapter.
 * Tapping an entry shows a toast with its position.
 */
package com.belvatix.medical.activity.news.view.viewholder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvatix.medical.activity.R;
import com.belvatix.medical.activity.news.adapter.TalentShowAdapter;
import com.belvatix.medical.activity.news.bean.InfoFlowItem;
import com.belvatix.medical.activity.news.bean.TalentShow;
import com.belvatix.medical.activity.news.utils.ToastUtil;

import java.util.List;

public class TalentShowHolder {
    RecyclerView mRecyclerView;

    Context context;
    TalentShowAdapter mAdapter;


    public TalentShowHolder(Context context, View convertView) {
        this.context = context;
        if (convertView != null) {

            mRecyclerView = (RecyclerView) convertView.findViewById(R.id.recycler_view_talent);
        }
    }

    public void initView(InfoFlowItem infoFlowItem) {

        final List<TalentShow> talentShowList = infoFlowItem.getTalentShowList();

        // A fresh adapter per bind means no list state carries over between rows.
        mAdapter = new TalentShowAdapter(context, talentShowList);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        // 设置布局管理器
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new TalentShowAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ToastUtil.show("i am talent "+position);
            }
        });

    }


}
