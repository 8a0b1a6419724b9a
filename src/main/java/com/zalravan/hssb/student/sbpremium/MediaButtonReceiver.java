package com.zalravan.hssb.student.sbpremium;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.zalravan.hssb.student.sbpremium.util.Log;

/**
 * Media-button receiver that BaseActivity registers with AudioManager while a screen is up. The
 * screens act on the keys themselves (onKeyDown/onKeyUp); this receiver takes the button events
 * that reach the app as broadcasts, so that no other player starts on them.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    private static final String TAG = "[MediaButtonReceiver]";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        Log.i(TAG, "media button : " + event);
        if (isOrderedBroadcast()) {
            abortBroadcast();
        }
    }
}
