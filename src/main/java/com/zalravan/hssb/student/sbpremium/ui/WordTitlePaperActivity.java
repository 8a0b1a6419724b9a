/*
 * Word-section title screen that relies on TitlePaperBaseActivity for setup and adds a looping
 * frame animation plus a Crashlytics breadcrumb.
 */
package com.zalravan.hssb.student.sbpremium.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.widget.ImageView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ui.base.TitlePaperBaseActivity;

/**
 * Word title page. initTitlePaper(TP_TYPE_WORD) sets it up, and the befly_moving image plays its
 * frame animation.
 */
public class WordTitlePaperActivity extends TitlePaperBaseActivity {
    private PhoneStateCheckListener phoneCheckListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_word_title_paper);

        initTitlePaper(TP_TYPE_WORD);

        ImageView view = (ImageView) findViewById(R.id.befly_moving);

        // The cast requires the befly_moving image in new_word_title_paper to carry an
        // animation-list drawable; any other drawable throws ClassCastException.
        AnimationDrawable animationDrawable = (AnimationDrawable) view.getDrawable();

        // Starting in onCreate works because AnimationDrawable schedules frames once the view is
        // attached.
        animationDrawable.start();

		// The breadcrumb lets crash reports show this screen was opened.
		FirebaseCrashlytics.getInstance().log(getString(R.string.string_crash_WordTitlePaperActivity));
    }

    public class PhoneStateCheckListener extends PhoneStateListener {
        WordTitlePaperActivity mainActivity;

        PhoneStateCheckListener(WordTitlePaperActivity activity) {
            mainActivity = activity;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
        }
    }
}
