/*
 * Builds each cell in code as a bare 80 dp square with nothing bound from its TalentShow; the list
 * only sets how many cells there are, and taps reach the optional listener.
 */
package com.belvatix.medical.activity.news.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belvatix.medical.activity.news.bean.TalentShow;

import java.util.List;

/**
 * Horizontal strip of the talent-show row, one cell per TalentShow. TalentShow has no fields yet,
 * so a cell is a plain square; a tap on it goes to the OnItemClickListener with its position.
 */
public class TalentShowAdapter extends RecyclerView.Adapter<TalentShowAdapter.TalentHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private final List<TalentShow> talentShowList;
    /**
     * Optional; taps made while it is null are ignored.
     */
    private OnItemClickListener onItemClickListener;

    public TalentShowAdapter(Context context, List<TalentShow> talentShowList) {
        this.context = context;
        this.talentShowList = talentShowList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public TalentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 80 dp in pixels: density 3 gives a 240 px square.
        int size = (int) (80 * context.getResources().getDisplayMetrics().density);
        View cell = new View(context);
        cell.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new TalentHolder(cell);
    }

    @Override
    public void onBindViewHolder(final TalentHolder holder, int position) {
        // The position is read at tap time, so a cell reports where it is now rather than where it
        // was bound; RecyclerView gives NO_POSITION (-1) for a cell being removed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no cells; the list is held by reference, so changes to it show once
        // the adapter is notified.
        return talentShowList == null ? 0 : talentShowList.size();
    }

    static class TalentHolder extends RecyclerView.ViewHolder {
        TalentHolder(View itemView) {
            super(itemView);
        }
    }
}
