/*
 * One shared daemon thread runs NetworkChecker.update on a fixed delay while polling is enabled.
 * setEnabled starts or cancels that single task.
 */
package com.zalravan.hssb.student.sbpremium.network;

import com.zalravan.hssb.student.sbpremium.util.AnalyticsSampleApp;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** While enabled (a screen of the app is resumed), refreshes the network state every few seconds. */
public class NetworkStatePoller {

    private static final long PERIOD_MS = 3000;
    private static final ScheduledExecutorService sExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "NetworkStatePoller");
        t.setDaemon(true);
        return t;
    });
    private static ScheduledFuture<?> sTask;

    public static synchronized void setEnabled(boolean enabled) {
        // Enabling twice keeps the one task. Without an app context, nothing is scheduled.
        if (enabled && sTask == null && AnalyticsSampleApp.getAppContext() != null) {
            final NetworkChecker checker = NetworkChecker.getInstance(AnalyticsSampleApp.getAppContext());
            // The first update runs at once, and each later one runs 3000 ms after the previous
            // one finishes.
            sTask = sExecutor.scheduleWithFixedDelay(checker::update, 0, PERIOD_MS, TimeUnit.MILLISECONDS);
        } else if (!enabled && sTask != null) {
            // cancel(false) lets an update that is already running finish.
            sTask.cancel(false);
            sTask = null;
        }
    }
}
