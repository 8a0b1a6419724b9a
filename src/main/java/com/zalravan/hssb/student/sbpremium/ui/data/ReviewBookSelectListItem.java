package com.zalravan.hssb.student.sbpremium.ui.data;

import android.view.View;

import java.util.ArrayList;

/**
 * A book row of the review book list (ReviewBookSelectListAdapter draws it): the book, and its
 * units while it is expanded.
 */
public class ReviewBookSelectListItem {

    public enum ItemClickType {
        CLICK_TYPE_BOOK,
        CLICK_TYPE_UNIT
    }

    /**
     * view lies inside the book's row; childPos is the unit's index in the book (-1 for the book).
     */
    public interface OnItemClickListener {
        void onItemClick(View view, ItemClickType clickType, int childPos);
    }

    public static class ItemInfo {
        public String mBookName = "";
        public boolean mIsExpanded = false;
        public String mThumbnail = "";
        public ArrayList<ReviewStudyUnitListItem.ItemInfo> mUnitList = new ArrayList<ReviewStudyUnitListItem.ItemInfo>();
    }
}
