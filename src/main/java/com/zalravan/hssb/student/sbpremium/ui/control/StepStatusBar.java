/*
 * Builds seven equal-width labels once at construction and restyles them whenever setHighlights is
 * called. A label is on when its bit is set in the mask, so several can be on at once.
 */
package com.zalravan.hssb.student.sbpremium.ui.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalravan.hssb.student.sbpremium.R;

/**
 * The lesson's stages in order, with the current one marked. setHighlights takes a bit mask:
 * 2 smart study, 4 exam preparing, 8 word test, 16 sentence, 32 vanishing, 64 dictation, 128 movie.
 */
public class StepStatusBar extends LinearLayout {

    /**
     * Parallel to STEP_NAMES; both arrays must keep the same length and order. Bit 1 has no step.
     */
    private static final int[] STEP_BITS = { 2, 4, 8, 16, 32, 64, 128 };
    private static final int[] STEP_NAMES = { R.string.string_common_smart_study, R.string.string_common_exam_preparing,
            R.string.string_common_wp_study, R.string.string_common_sp_study, R.string.string_common_vanishing_exam,
            R.string.string_common_dictation, R.string.string_common_movie_review };

    private TextView[] mSteps = new TextView[STEP_BITS.length];

    public StepStatusBar(Context context) {
        super(context);
        init();
    }

    public StepStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < mSteps.length; i++) {
            mSteps[i] = new TextView(getContext());
            mSteps[i].setText(STEP_NAMES[i]);
            mSteps[i].setGravity(Gravity.CENTER);
            mSteps[i].setSingleLine(true);
            // Width 0 with weight 1 splits the bar's width evenly among the seven labels.
            addView(mSteps[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Starts with every step off.
        setHighlights(0);
    }

    public void setHighlights(int highlights) {
        for (int i = 0; i < mSteps.length; i++) {
            // Example: a mask of 10 (2 | 8) turns on smart study and the word test; bits with no
            // step are ignored.
            boolean isOn = (highlights & STEP_BITS[i]) != 0;
            mSteps[i].setSelected(isOn);
            mSteps[i].setTextColor(isOn ? Color.WHITE : Color.GRAY);
            mSteps[i].setBackgroundColor(isOn ? 0xFF00838F : Color.TRANSPARENT);
            mSteps[i].setTypeface(null, isOn ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
