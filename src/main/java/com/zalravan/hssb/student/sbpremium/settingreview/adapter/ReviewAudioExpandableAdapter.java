/*
 * Backs an expandable list in which each group is one ReviewStudyAudio entry and each child is one
 * entry of that group's mUnitList. Row views are inflated only when the list offers no recycled
 * view, then rebound on every call. Two separate index pairs drive highlighting: the select pair
 * marks the playing child, and the bluetooth pair marks either a group header or a single child.
 * Each setter reassigns its pair and calls notifyDataSetChanged so that visible rows redraw.
 * getGroupView writes the expanded state back into the data item, and isExpandGroup reads it from
 * there.
 */
package com.zalravan.hssb.student.sbpremium.settingreview.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.db.DatabaseData;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseActivity;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;

import java.util.ArrayList;

public class ReviewAudioExpandableAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private ArrayList<DatabaseData.ReviewStudyAudio> mReviewList;

    /**
     * Position of the child drawn as playing; -1 matches no row, so it means nothing is playing.
     */
    private int selectGroupPos = -1;
    private int selectChilePos = -1;

    /**
     * Bluetooth highlight position. A child index of -1 with a real group lights only that group's
     * header: (2,-1) lights group 2, while (2,0) lights its first child and leaves the header
     * dark.
     */
    private int bluetoothGroupIndex = -1;
    private int bluetoothChildIndex = -1;

    public ReviewAudioExpandableAdapter(Context context, ArrayList<DatabaseData.ReviewStudyAudio> list) {
        super();
        mContext = context;
        mReviewList = list;
    }

    @Override
    public int getGroupCount() {
        return mReviewList.size();
    }

    /**
     * Reads the size of the group's mUnitList, so that list must be non-null for every group.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return mReviewList.get(groupPosition).mUnitList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mReviewList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mReviewList.get(groupPosition).mUnitList.get(childPosition);
    }

    /**
     * IDs are plain positions and hasStableIds returns false, so child IDs repeat across groups
     * and change whenever the list is reordered.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getParentGenericView();
        }
        TextView title = (TextView) convertView.findViewById(R.id.review_parents_title);
        DatabaseData.ReviewStudyAudio data = mReviewList.get(groupPosition);
        if (data.mBookConstitutionStart == data.mBookConstitutionLast) {
            title.setText(data.mSeriesName + " " + data.mRealBookNo + "\uad8c");
        } else {
            title.setText(data.mSeriesName + " " + data.mBookConstitutionStart + "~" + data.mBookConstitutionLast + "\uad8c");
        }

        title.setTypeface(BaseActivity.mTypeface, Typeface.NORMAL);
        ImageView icon = (ImageView) convertView.findViewById(R.id.review_parents_arrow);
        if (isExpanded) {
            icon.setImageResource(R.drawable.btn_setting_arrow_up_n);
        } else {
            icon.setImageResource(R.drawable.btn_setting_arrow_down_n);
        }

        // Stores the state the list passed in, so isExpandGroup reports the state from this
        // group's most recent bind.
        mReviewList.get(groupPosition).isExpand = isExpanded;

        // blutooth effect
        LinearLayout mEffectLayout = (LinearLayout) convertView.findViewById(R.id.select_effect_layout);
        // The header lights only while the child index is -1, so moving the bluetooth focus onto a
        // child of this group turns the header highlight off.
        if (bluetoothGroupIndex == groupPosition && bluetoothChildIndex == -1) {
            mEffectLayout.setVisibility(View.VISIBLE);
        } else {
            mEffectLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getChildGenericView();
        }
        ImageView mCurAnim = (ImageView) convertView.findViewById(R.id.review_cur_play);
        AnimationDrawable mPlayAnim = (AnimationDrawable) mCurAnim.getDrawable();
        DatabaseData.ReviewStudyAudioUnit data = mReviewList.get(groupPosition).mUnitList.get(childPosition);

        TextView title = (TextView) convertView.findViewById(R.id.review_child_title);
        title.setText(data.mStudyUnitCode);
        title.setTypeface(BaseActivity.mTypeface, Typeface.NORMAL);
        LinearLayout iconLayout = (LinearLayout) convertView.findViewById(R.id.review_child_icon_layout);
        LinearLayout textLayout = (LinearLayout) convertView.findViewById(R.id.review_expan_child_bg);
        // Both indices must match; the same child position in another group stays unhighlighted.
        if (groupPosition == selectGroupPos && childPosition == selectChilePos) {
            iconLayout.setVisibility(View.VISIBLE);
            mPlayAnim.start();
            title.setTextColor(mContext.getResources().getColor(R.color.color2));
            title.setSelected(true);
        } else {
            iconLayout.setVisibility(View.INVISIBLE);
            mPlayAnim.stop();
            title.setTextColor(Color.parseColor("#333333"));
            title.setSelected(false);
        }

        // blutooth effect
        LinearLayout mEffectLayout = (LinearLayout) convertView.findViewById(R.id.select_effect_layout);
        if (bluetoothGroupIndex == groupPosition && bluetoothChildIndex == childPosition) {
            mEffectLayout.setVisibility(View.VISIBLE);
        } else {
            mEffectLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        DatabaseData.ReviewStudyAudioUnit data = mReviewList.get(groupPosition).mUnitList.get(childPosition);
        return data.mReviewTime >= data.mUseTime;
    }

    /**
     * Inflates with a null parent. On screens whose masked screenLayout size is LARGE or above,
     * the view is also passed to CommonUtil.setSizeLayout.
     */
    public View getParentGenericView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_review_expand_parent, null);
        final int screenSize = (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            CommonUtil.setSizeLayout(mContext, view);
        }
        return view;
    }

    public View getChildGenericView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_review_expand_child, null);
        final int screenSize = (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            CommonUtil.setSizeLayout(mContext, view);
        }
        return view;
    }

    /**
     * Sets the playing position and rebinds the visible rows; passing -1 for either value clears
     * the play highlight.
     */
    public void setSelectChilePos(int groupPos, int childPos) {
        selectGroupPos = groupPos;
        selectChilePos = childPos;
        notifyDataSetChanged();
    }

    /*****************************
     * bluetooth
     *****************************/
    public void selectBlueToothGroup(int groupPos) {
        bluetoothGroupIndex = groupPos;
        bluetoothChildIndex = -1;
        notifyDataSetChanged();
    }

    /**
     * Moves the highlight to one child; the header of the same group then shows no effect.
     */
    public void selectBlueToothChild(int groupPos, int childPos) {
        bluetoothGroupIndex = groupPos;
        bluetoothChildIndex = childPos;
        notifyDataSetChanged();
    }

    public int getBluetoothGroupIndex() {
        return bluetoothGroupIndex;
    }

    public int getBluetoothChildIndex() {
        return bluetoothChildIndex;
    }

    /**
     * Returns the flag last stored by getGroupView for this group.
     */
    public boolean isExpandGroup(int groupPosition) {
        if (mReviewList.get(groupPosition).isExpand) {
            return true;
        }
        return false;
    }
}
