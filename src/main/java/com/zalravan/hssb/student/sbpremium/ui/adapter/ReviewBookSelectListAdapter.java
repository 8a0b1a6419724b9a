/*
 * Renders each ItemInfo into a reused book row, and when the book is expanded rebuilds its unit
 * cells from mUnitList on every getView call. Expansion state is only read here: to open or close
 * a book, mIsExpanded must be changed and the adapter told through setItemInfoList or
 * notifyDataSetChanged. Taps go straight to the listener given at construction, with no state kept
 * between calls.
 */
package com.zalravan.hssb.student.sbpremium.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ui.data.ReviewBookSelectListItem;
import com.zalravan.hssb.student.sbpremium.ui.data.ReviewStudyUnitListItem;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;

import java.util.ArrayList;

/**
 * Review books, one row each: thumbnail and name, and while the book is expanded its units with
 * their download percentage. A tap on the book reports CLICK_TYPE_BOOK, a tap on a unit that can
 * be studied CLICK_TYPE_UNIT with the unit's index; both pass a view inside the row.
 */
public class ReviewBookSelectListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Replaced wholesale by setItemInfoList and read on every getCount and getView, so it must not
     * be null.
     */
    private ArrayList<ReviewBookSelectListItem.ItemInfo> mItemInfoList;
    private ReviewBookSelectListItem.OnItemClickListener mListener;
    private ListView mListView = null;

    public ReviewBookSelectListAdapter(Context context, ArrayList<ReviewBookSelectListItem.ItemInfo> itemInfoList, ReviewBookSelectListItem.OnItemClickListener listener) {
        mContext = context;
        mItemInfoList = itemInfoList;
        mListener = listener;
    }

    /** The list this adapter fills. */
    public void setDisListView(ListView listView) {
        mListView = listView;
    }

    /**
     * Swaps in the new list and redraws every visible row.
     */
    public void setItemInfoList(ArrayList<ReviewBookSelectListItem.ItemInfo> itemInfoList) {
        mItemInfoList = itemInfoList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItemInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a book when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // A recycled row still holds the previous book's texts, arrow, listener and unit cells, so
        // every part below is set again unconditionally.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.layout_review_book_select_item, parent, false);
        ReviewBookSelectListItem.ItemInfo info = mItemInfoList.get(position);

        ((TextView) row.findViewById(R.id.book_name)).setText(info.mBookName);
        CommonUtil.downloadImage(mContext, info.mThumbnail, (ImageView) row.findViewById(R.id.thumbnail), R.drawable.book_thumbnail_default, false, false);
        ((ImageView) row.findViewById(R.id.arrow_icon)).setImageResource(info.mIsExpanded ? R.drawable.btn_setting_arrow_up_n : R.drawable.btn_setting_arrow_down_n);
        // The listener is reattached on every call, replacing the one left by the row's previous
        // book.
        row.findViewById(R.id.study_book_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(v, ReviewBookSelectListItem.ItemClickType.CLICK_TYPE_BOOK, -1);
            }
        });

        LinearLayout unitLayout = (LinearLayout) row.findViewById(R.id.list_data);
        // Clears unit cells left in a recycled row before adding this book's; without it cells of
        // two books would pile up.
        unitLayout.removeAllViews();
        // A collapsed book keeps the container GONE and adds no cells, so it costs no unit
        // inflation.
        unitLayout.setVisibility(info.mIsExpanded ? View.VISIBLE : View.GONE);
        if (info.mIsExpanded) {
            // The loop index becomes the position reported for a unit tap, so it follows the order
            // of mUnitList, not mStudyUnitNumber.
            for (int i = 0; i < info.mUnitList.size(); i++) {
                unitLayout.addView(getUnitView(inflater, unitLayout, info.mUnitList.get(i), i));
            }
        }
        return row;
    }

    private View getUnitView(LayoutInflater inflater, ViewGroup parent, ReviewStudyUnitListItem.ItemInfo unit, final int unitPos) {
        // Cells are inflated fresh for each unit and never reused, so each one starts with no
        // click listener.
        View cell = inflater.inflate(R.layout.layout_review_study_unit_item, parent, false);
        ((TextView) cell.findViewById(R.id.unit_number_textview)).setText(String.valueOf(unit.mStudyUnitNumber));
        ((TextView) cell.findViewById(R.id.download_percent)).setText(unit.mContentDownloadPercent + "%");
        cell.findViewById(R.id.study_complete_icon).setVisibility(unit.mIsStudied ? View.VISIBLE : View.GONE);
        // A unit that cannot be studied gets a disabled cell and no listener, so tapping it
        // reports nothing.
        cell.setEnabled(unit.mIsPossibleStudy);
        if (unit.mIsPossibleStudy) {
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(v, ReviewBookSelectListItem.ItemClickType.CLICK_TYPE_UNIT, unitPos);
                }
            });
        }
        return cell;
    }
}
