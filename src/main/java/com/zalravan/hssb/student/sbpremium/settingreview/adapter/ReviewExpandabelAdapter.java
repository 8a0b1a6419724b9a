/*
 * Backs an expandable list in which each group is one ReviewStudyBook entry and each child is one
 * unit from that entry's mUnitList. Views are inflated only when no recycled view is supplied,
 * then fully rebound on every call. Two independent index pairs control highlighting: the select
 * pair marks the playing child, and the bluetooth pair marks a group header (child -1) or one
 * child. Every setter ends with notifyDataSetChanged so that visible rows redraw. getGroupView
 * copies the expanded state into the data item, where isExpandGroup reads it back.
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

public class ReviewExpandabelAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private ArrayList<DatabaseData.ReviewStudyBook> mReviewList;

    /**
     * Playing child position; the initial -1 matches no row, so nothing is drawn as playing until
     * setSelectChilePos is called.
     */
    private int selectGroupPos = -1;
    private int selectChilePos = -1;

    /**
     * Bluetooth focus. Group g with child -1 highlights g's header; group g with child c
     * highlights only that child.
     */
    private int bluetoothGroupIndex = -1;
    private int bluetoothChildIndex = -1;

    public ReviewExpandabelAdapter(Context context, ArrayList<DatabaseData.ReviewStudyBook> list) {
        super();
        mContext = context;
        mReviewList = list;
    }

    @Override
    public int getGroupCount() {
        return mReviewList.size();
    }

    /**
     * Uses the group's mUnitList size, so that list must be non-null.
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
     * Positions double as IDs and hasStableIds is false; child IDs are unique only within one
     * group.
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

    /**
     * Every unit row is selectable here, unlike the audio list, which checks the review time
     * against the use time.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getParentGenericView();
        }

        TextView title = (TextView) convertView.findViewById(R.id.review_parents_title);
        DatabaseData.ReviewStudyBook data = mReviewList.get(groupPosition);
        if (data.mBookConstitutionStart == data.mBookConstitutionLast) {
            title.setText(data.mSeriesName + " " + data.mRealBookNo + "\uad8c");
        } else {
            title.setText(data.mSeriesName + " " + data.mBookConstitutionStart + "~" + data.mBookConstitutionLast + "\uad8c");
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.review_parents_arrow);
        title.setTypeface(BaseActivity.mTypeface, Typeface.NORMAL);
        if (isExpanded) {
            icon.setImageResource(R.drawable.btn_setting_arrow_up_n);
        } else {
            icon.setImageResource(R.drawable.btn_setting_arrow_down_n);
        }

        // Stores the list's expanded flag in the data item so that isExpandGroup can answer
        // without access to the list view.
        mReviewList.get(groupPosition).isExpand = isExpanded;

        // blutooth effect
        LinearLayout mEffectLayout = (LinearLayout) convertView.findViewById(R.id.select_effect_layout);
        // The header effect shows only while no child is targeted; child -1 is what marks a
        // group-level focus.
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

        TextView title = (TextView) convertView.findViewById(R.id.review_child_title);
        DatabaseData.ReviewStudyBookUnit data = mReviewList.get(groupPosition).mUnitList.get(childPosition);


        // Each child label joins the unit's own mRealBookNo and the fixed suffix with the study
        // unit code, so units from different volumes in one group stay distinguishable.
        title.setText(data.mRealBookNo + "\uad8c - " + data.mStudyUnitCode);
        title.setTypeface(BaseActivity.mTypeface, Typeface.NORMAL);
        LinearLayout iconLayout = (LinearLayout) convertView.findViewById(R.id.review_child_icon_layout);

        LinearLayout textLayout = (LinearLayout) convertView.findViewById(R.id.review_expan_child_bg);
        // Both the group and child indices must match the stored play position for the row to be
        // drawn as playing.
        if (groupPosition == selectGroupPos && childPosition == selectChilePos) {
            iconLayout.setVisibility(View.VISIBLE);
            int selectColor = mContext.getResources().getColor(R.color.color_review_expand_child_sel);
            title.setTextColor(mContext.getResources().getColor(R.color.color2));
            mPlayAnim.start();
            title.setSelected(true);
        } else {
            iconLayout.setVisibility(View.INVISIBLE);
            title.setTextColor(Color.parseColor("#333333"));
            mPlayAnim.stop();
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

    /**
     * Inflates with a null parent and, for screens whose masked screenLayout size is LARGE or
     * above, passes the view to CommonUtil.setSizeLayout.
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
     * Records the playing unit and triggers a rebind; -1 in either argument leaves no row
     * highlighted.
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
     * Targets one child; the header of that group loses its effect on the next bind.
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
     * Returns the stored play position, -1 until setSelectChilePos has been called.
     */
    public int getSelectGroupIndex() {
        return selectGroupPos;
    }

    public int getSelectChildIndex() {
        return selectChilePos;
    }

    /**
     * Reflects the state written during the most recent getGroupView call for this group.
     */
    public boolean isExpandGroup(int groupPosition) {
        if (mReviewList.get(groupPosition).isExpand) {
            return true;
        }
        return false;
    }
}
