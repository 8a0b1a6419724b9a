/*
 * At creation, one clickable text row is built per family app, with its FamilyApp entry stored as
 * the row's tag. onClick checks the home button first and then uses that tag to open the chosen
 * app.
 */
package com.zalravan.hssb.student.sbpremium.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.data.EtcData;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseActivity;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;

/**
 * The family apps of EtcData.mFamilyApp (from the login's app list), one row each: an installed one
 * is launched, another opens its address (the store page). The title bar's home goes to
 * NewHomeActivity.
 */
public class NewFamilyAppActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_family_app);

        setTitlebarText(getString(R.string.string_family_app_list));
        showTitlebarHomeMenu(this);

        LinearLayout list = (LinearLayout) findViewById(R.id.family_app_list_layout);
        // The list is read once in onCreate, so an empty list shows no rows and later changes are
        // not shown.
        for (EtcData.FamilyApp app : EtcData.getInstance().mFamilyApp) {
            TextView row = new TextView(this);
            row.setText(app.mAppName);
            // The tag is how onClick finds which app a row stands for.
            row.setTag(app);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            row.setTextColor(Color.WHITE);
            row.setBackgroundResource(R.drawable.selector_common_btn_bg);
            // The padding and the 120 row height are in pixels, while the text size is in sp.
            row.setPadding(32, 0, 32, 0);
            // The activity is the click listener, and views it doesn't handle go to BaseActivity.
            row.setOnClickListener(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120);
            lp.topMargin = 16;
            list.addView(row, lp);
        }
    }

    @Override
    public void onClick(View v) {
        // The home button is checked before the tag test, so it never reaches BaseActivity's
        // handling.
        if (v.getId() == R.id.titlebar_btn_home) {
            startActivity(new Intent(this, NewHomeActivity.class));
            finish();
            return;
        }
        // A view without a FamilyApp tag is passed on to BaseActivity's onClick.
        if (!(v.getTag() instanceof EtcData.FamilyApp)) {
            super.onClick(v);
            return;
        }
        EtcData.FamilyApp app = (EtcData.FamilyApp) v.getTag();
        Intent launch = getPackageManager().getLaunchIntentForPackage(app.mPackageName);
        // The app is launched only when the package is installed and also has a launch intent.
        // Otherwise its mAppUrl is opened with ACTION_VIEW.
        if (CommonUtil.checkInstalledPackage(this, app.mPackageName) && launch != null) {
            startActivity(launch);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.mAppUrl)));
        }
    }
}
