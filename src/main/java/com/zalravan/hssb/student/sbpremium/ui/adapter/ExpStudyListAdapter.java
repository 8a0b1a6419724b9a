/*
 * Binds a list of trial packages to a RecyclerView, one card per item showing the package name.
 * Taps go to an optional listener of the ItemClickListener type that ExpStudyStartAdapter
 * declares. The adapter stores the caller's list reference as is, so later changes to that list
 * show only after the adapter is notified.
 */
package com.zalravan.hssb.student.sbpremium.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ui.data.ExpStudyListItem;

import java.util.ArrayList;

/**
 * One card per trial program. A tap on a card reports the card view (exp_package_card) and its
 * position.
 */
public class ExpStudyListAdapter extends RecyclerView.Adapter<ExpStudyListAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<ExpStudyListItem> mList;
    /**
     * Null until setItemClickListener is called; until then taps are dropped, not queued.
     */
    private ExpStudyStartAdapter.ItemClickListener mItemClickListener = null;

    public ExpStudyListAdapter(Context context, ArrayList<ExpStudyListItem> list) {
        this.mContext = context;
        this.mList = list;
    }

    public void setItemClickListener(ExpStudyStartAdapter.ItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent still
        // supplies the layout params.
        View itemLayoutView = LayoutInflater.from(mContext).inflate(R.layout.item_package_list, parent, false);
        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.nameText.setText(mList.get(position).getPackage_name());
        // Each bind installs a new click listener in place of the old one, so a recycled card
        // never reports for its previous item.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    // The position is read at tap time rather than captured at bind, so it follows
                    // rows moved since binding; it is RecyclerView.NO_POSITION (-1) for a row
                    // being removed.
                    mItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View card;
        TextView nameText;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            card = itemLayoutView.findViewById(R.id.exp_package_card);
            nameText = (TextView) itemLayoutView.findViewById(R.id.exp_package_name);
        }
    }
}
