package com.zalravan.hssb.student.sbpremium.ui.adapter;

import android.view.View;

/**
 * Holds the click listener of the trial program lists (ExpStudyListAdapter reports through it).
 */
public class ExpStudyStartAdapter {

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
