/*
 * A process-wide instance keeps two preferences in step with the active network. register installs
 * a default-network callback whose availability and loss events both call update, and it also runs
 * update once at once. update can also be called directly, for instance from the poller's thread.
 * unregister removes the callback so register can add it again.
 */
package com.zalravan.hssb.student.sbpremium.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.zalravan.hssb.student.sbpremium.util.Log;
import com.zalravan.hssb.student.sbpremium.util.Preferences;

/**
 * Watches the device's network and keeps the preferences "NetworkType" (ConnectivityManager.TYPE_*,
 * -1 for none) and "WifiLevel" (4 Wi-Fi, -1 mobile, 0 other or none) current; the title bar
 * listens to them.
 */
public class NetworkChecker {

    private static final String TAG = "NetworkChecker";
    private static final int WIFI_LEVEL_MAX = 4;
    private static NetworkChecker sInstance;

    private final Context mContext;
    private ConnectivityManager.NetworkCallback mCallback;

    private NetworkChecker(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized NetworkChecker getInstance(Context context) {
        // A new instance is made only when the application context changes, so callers in one
        // process share one.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new NetworkChecker(context);
        }
        return sInstance;
    }

    private ConnectivityManager manager() {
        return (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public synchronized void register() {
        // A second register does nothing, so the callback is never registered twice.
        if (mCallback != null) return;
        mCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                update();
            }

            @Override
            public void onLost(Network network) {
                update();
            }
        };
        manager().registerDefaultNetworkCallback(mCallback);
        // The state is written at once, since with no network onAvailable would not come.
        update();
    }

    public synchronized void unregister() {
        // Calling unregister without a prior register does nothing.
        if (mCallback == null) return;
        manager().unregisterNetworkCallback(mCallback);
        mCallback = null;
    }

    /** Writes the current network state to the preferences. */
    public void update() {
        NetworkInfo info = manager().getActiveNetworkInfo();
        // The network counts only when it is connected. Connected Wi-Fi gives type 1 and level 4,
        // mobile gives type 0 and level -1, and no network gives type -1 and level 0.
        int type = info != null && info.isConnected() ? info.getType() : -1;
        int level = 0;
        if (type == ConnectivityManager.TYPE_WIFI) level = WIFI_LEVEL_MAX;
        else if (type == ConnectivityManager.TYPE_MOBILE) level = -1;
        Preferences.setNetworkType(mContext, type);
        Preferences.setWifiSignalLevel(mContext, level);
        Log.d(TAG, "type " + type + " level " + level);
    }
}
