/*
 * Shows the vanishing exam's title paper. The base class is set up in vanishing mode, and then the
 * frame animation in the befly_moving image starts.
 */
package com.zalravan.hssb.student.sbpremium.vanishing;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.widget.ImageView;

import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ui.base.TitlePaperBaseActivity;

public class VanishingTitlePaperActivity extends TitlePaperBaseActivity {
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.new_vip_title_paper);
        initTitlePaper( TP_TYPE_VANISHING );
        // The image's drawable must be an AnimationDrawable, or this cast throws.
        AnimationDrawable rocketAnimation = (AnimationDrawable) ((ImageView) findViewById(R.id.befly_moving)).getDrawable();
        rocketAnimation.start();
    }

    private PhoneStateCheckListener phoneCheckListener = null;

    public class PhoneStateCheckListener extends PhoneStateListener{
        VanishingTitlePaperActivity mainActivity;

        PhoneStateCheckListener(VanishingTitlePaperActivity mainActivity){
            this.mainActivity = mainActivity;
        }

        /**
         * Empty body, so call-state changes have no effect on this screen.
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
        }
    }

}
