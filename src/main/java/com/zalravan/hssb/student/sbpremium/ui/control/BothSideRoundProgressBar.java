/*
 * Replaces ProgressBar drawing entirely: onDraw paints a rounded track over the padded area, then
 * a rounded fill whose width is the progress fraction of that area, both through one reused Path.
 * Corner radii are read once from attributes in the constructor, where the two colors are also
 * fixed.
 */
package com.zalravan.hssb.student.sbpremium.ui.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.zalravan.hssb.student.sbpremium.R;

/**
 * Horizontal progress bar whose track and filled part both have rounded ends. The corner radii
 * come from corner_values_attr (topleft, topright, bottomright, bottomleft); one left unset is
 * half the bar's height.
 */
public class BothSideRoundProgressBar extends ProgressBar {

    /**
     * -1 marks a corner as unset; the index order matches the top-left, top-right, bottom-right,
     * bottom-left order that addRoundRect expects.
     */
    private final float[] mCorners = { -1, -1, -1, -1 };
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();

    public BothSideRoundProgressBar(Context context) {
        this(context, null);
    }

    public BothSideRoundProgressBar(Context context, AttributeSet attrs) {
        // The horizontal style attribute is passed so the base class is set up as a horizontal
        // determinate bar.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.corner_values_attr);
        mCorners[0] = a.getDimension(R.styleable.corner_values_attr_topleft, -1);
        mCorners[1] = a.getDimension(R.styleable.corner_values_attr_topright, -1);
        mCorners[2] = a.getDimension(R.styleable.corner_values_attr_bottomright, -1);
        mCorners[3] = a.getDimension(R.styleable.corner_values_attr_bottomleft, -1);
        a.recycle();
        mTrackPaint.setColor(0xFFCFD8DC);
        mFillPaint.setColor(0xFF00B3C0);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float left = getPaddingLeft(), top = getPaddingTop();
        float right = getWidth() - getPaddingRight(), bottom = getHeight() - getPaddingBottom();
        drawRound(canvas, left, top, right, bottom, mTrackPaint);
        // Zero progress or a max of zero draws only the track, which also keeps the division below
        // from dividing by zero.
        if (getMax() > 0 && getProgress() > 0) {
            // Progress above max is capped at full width; e.g. 30 of 120 over a 200 px track fills
            // 50 px.
            float ratio = Math.min(1f, getProgress() / (float) getMax());
            drawRound(canvas, left, top, left + (right - left) * ratio, bottom, mFillPaint);
        }
    }

    private void drawRound(Canvas canvas, float left, float top, float right, float bottom, Paint paint) {
        float half = (bottom - top) / 2;
        float[] radii = new float[8];
        for (int i = 0; i < 4; i++) {
            // Each corner uses the same x and y radius, clamped to half the rect's width so a
            // short fill keeps a valid shape: with height 20 and fill width 8, an unset corner's
            // radius 10 becomes 4.
            radii[i * 2] = radii[i * 2 + 1] = Math.min(mCorners[i] < 0 ? half : mCorners[i], (right - left) / 2);
        }
        mRect.set(left, top, right, bottom);
        mPath.reset();
        mPath.addRoundRect(mRect, radii, Path.Direction.CW);
        canvas.drawPath(mPath, paint);
    }
}
