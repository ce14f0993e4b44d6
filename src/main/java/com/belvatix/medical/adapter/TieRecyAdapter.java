/*
 * RecyclerView adapter that inflates item_address rows and exposes each row's address_name text
 * view through RecyclerHolder. setData copies a non-null list into the adapter's own dataList and
 * refreshes.
 */
package com.belvatix.medical.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvatix.medical.activity.R;

import java.util.ArrayList;
import java.util.List;

public class TieRecyAdapter extends RecyclerView.Adapter<TieRecyAdapter.RecyclerHolder> {

    private Context mContext;
    /**
     * Owned copy filled by setData, so later changes to the caller's list do not reach the
     * adapter.
     */
    private List<String> dataList = new ArrayList<>();

    public TieRecyAdapter(RecyclerView view) {
        this.mContext = view.getContext();
    }

    public void setData(List<String> result) {
        // A null argument keeps the current data and skips the refresh.
        if (result != null) {
            dataList.clear();
            dataList.addAll(result);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against parent without attaching, so RecyclerView adds the view itself and the
        // layout params come from parent.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_address, parent, false);
        return new RecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerHolder holder, int position) {
        holder.textView.setText("sssssssss");
    }

    @Override
    public int getItemCount() {
        return 5;
    }


    class RecyclerHolder extends RecyclerView.ViewHolder {
        TextView textView;

        private RecyclerHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.address_name);
        }
    }
}
