/*
 * An ImageView that works as a two-state switch: it shows one drawable when on and another when
 * off, and flips on each click. The drawables and the starting state come from the custom_attr
 * styleable when inflated from XML; otherwise it uses the platform checkbox drawables and starts
 * off. setOnDefault changes the state silently, while setOn and clicks notify the
 * OnChangedListener only when the state actually changes.
 */
package com.zalravan.hssb.student.sbpremium.ui.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zalravan.hssb.student.sbpremium.R;

public class ToggleImage extends ImageView implements View.OnClickListener {

    private boolean mIsOn = false;
    private Drawable mOn = null;
    private Drawable mOff = null;
    /**
     * Only one listener is held; setting a new one replaces the old one, and null stops
     * notifications.
     */
    private OnChangedListener mListener = null;
    
    public interface OnChangedListener {
        public void onChanged(boolean isOn, View view);
    }

    public ToggleImage(Context context) {
        super(context);
        init(context, null);
    }

    public ToggleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ToggleImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void setOnChangeListener(OnChangedListener listener) {
        mListener = listener;
    }

    /**
     * The drawables must be loaded before setOnDefault runs, because it reads mOn and mOff. The
     * view registers itself as its own click listener, so a caller's later setOnClickListener
     * replaces the toggling.
     */
    private void init(Context context, AttributeSet attrs) {
        int onID = android.R.drawable.checkbox_on_background;
        int offID = android.R.drawable.checkbox_off_background;
        
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.custom_attr);
            onID = a.getResourceId(R.styleable.custom_attr_check_image, android.R.drawable.checkbox_on_background);
            offID = a.getResourceId(R.styleable.custom_attr_uncheck_image, android.R.drawable.checkbox_off_background);
            mIsOn = a.getBoolean(R.styleable.custom_attr_checked, false);
            a.recycle();
        } 
       
        mOn = context.getResources().getDrawable(onID);
        mOff = context.getResources().getDrawable(offID);

        setOnDefault(mIsOn);
        setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
       setOn(!isOn());
    }

    public boolean isOn() {
        return mIsOn;
    }
    
    /**
     * Updates the state and image without calling the listener, which suits setting the initial
     * state.
     */
    public void setOnDefault(boolean isOn) {
        mIsOn = isOn;
        setImageDrawable(isOn ? mOn : mOff);
    }

    /**
     * Setting the current state again does nothing, e.g. setOn(true) while on gives no callback.
     * Otherwise the listener receives the new state and this view.
     */
    public void setOn(boolean isOn) {
        if (isOn() != isOn) {
            setOnDefault(isOn);
            if (mListener != null) {
                mListener.onChanged(mIsOn, this);
            }
        }
    }
}
