/*
 * Shows the dictation title paper: it sets the layout, hands setup to the shared title-paper base
 * with the dictation type, starts the character animation and adds a crash-report breadcrumb. It
 * also subscribes to call-state changes in onCreate and drops that subscription in onDestroy.
 */
package com.zalravan.hssb.student.sbpremium.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ui.base.TitlePaperBaseActivity;

public class DictationTitlePaperActivity extends TitlePaperBaseActivity {
    /**
     * Kept so onDestroy can unsubscribe the same listener instance; it is null once unsubscribed.
     */
    private PhoneStateCheckListener phoneCheckListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_dic_title_paper);
        initTitlePaper(TP_TYPE_DICTATION);

        ImageView bfVideo = findViewById(R.id.befly_moving);
        // The cast expects the layout to give this ImageView an animation-list drawable; any other
        // drawable type throws ClassCastException.
        AnimationDrawable animationDrawable = (AnimationDrawable) bfVideo.getDrawable();
        animationDrawable.start();

        FirebaseCrashlytics.getInstance().log(getString(R.string.string_crash_DictationTitlePaperActivity));

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneCheckListener = new PhoneStateCheckListener(this);
        telephonyManager.listen(phoneCheckListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (phoneCheckListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneCheckListener, PhoneStateListener.LISTEN_NONE);
            phoneCheckListener = null;
        }
    }

    public class PhoneStateCheckListener extends PhoneStateListener {
        DictationTitlePaperActivity mainActivity;

        PhoneStateCheckListener(DictationTitlePaperActivity mainActivity) {
            super();
            this.mainActivity = mainActivity;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
        }
    }
}
