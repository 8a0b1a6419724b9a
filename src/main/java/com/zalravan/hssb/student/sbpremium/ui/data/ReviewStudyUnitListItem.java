package com.zalravan.hssb.student.sbpremium.ui.data;

/**
 * A unit cell under a review book (ReviewBookSelectListAdapter draws it).
 */
public class ReviewStudyUnitListItem {

    public static class ItemInfo {
        public boolean mIsStudied = false;
        public int mStudyUnitNumber = 0;
        public boolean mIsPossibleStudy = true;
        /** 0..100 */
        public int mContentDownloadPercent = 0;
    }
}
