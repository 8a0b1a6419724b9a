package com.zalravan.hssb.student.sbpremium.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ui.base.TitlePaperBaseActivity;

/**
 * Title page of the review flow. The int extra targetActivity picks the layout and what OK starts:
 * 0 audio review, 1 word review, 2 sentence review. initTitlePaper(-1) marks it as the stage before
 * smart study, so every later stage with content is drawn as still ahead.
 */
public class ReStudyTitlePaperActivity extends TitlePaperBaseActivity {
    private static final int[] LAYOUTS = { R.layout.new_restudy_audio_title_paper,
            R.layout.new_restudy_word_title_paper, R.layout.new_restudy_sentence_title_paper };
    private static final Class<?>[] TARGETS = { AudioReStudyActivity.class, WordReStudyActivity.class,
            SentenceReStudyActivity.class };

    private int mTargetActivity = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTargetActivity = getIntent().getIntExtra("targetActivity", 0);
        if (mTargetActivity < 0 || mTargetActivity >= TARGETS.length) {
            mTargetActivity = 0;
        }

        setContentView(LAYOUTS[mTargetActivity]);

        initTitlePaper(-1);

        ImageView view = (ImageView) findViewById(R.id.befly_moving);

        AnimationDrawable animationDrawable = (AnimationDrawable) view.getDrawable();

        animationDrawable.start();

        FirebaseCrashlytics.getInstance().log(getString(R.string.string_crash_ReStudyTitlePaperActivity));
    }

    @Override
    protected void goActivity() {
        startActivity(new Intent(this, TARGETS[mTargetActivity]));
        finish();
    }
}
