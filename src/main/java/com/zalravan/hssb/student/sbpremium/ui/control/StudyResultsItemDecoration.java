/*
 * Adds an 8 dp gap above every row except the first.
 */
package com.zalravan.hssb.student.sbpremium.ui.control;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the rows of a study results list apart.
 */
public class StudyResultsItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;

    public StudyResultsItemDecoration(Context context) {
        // Converted to pixels once: at density 2.0 that is 16 px.
        mSpace = Math.round(8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position 0, and -1 for a row no longer in the adapter, get no gap.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = mSpace;
        }
    }
}
