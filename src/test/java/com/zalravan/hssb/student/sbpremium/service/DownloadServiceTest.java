/*
 * Drives DownloadService under Robolectric against a StubServer. The first test inserts customer
 * 1001 and syncs it through DatabaseSync. It then queues every file of today's first download unit
 * and sends RequestUpdate. It follows the broadcast events: the receiver answers event 132 with
 * RequestStart, and the test waits for 135 or 134. It checks that the queue emptied and every
 * target file exists. The second test queues one URL the server cannot serve and waits for
 * fail_reason -3.
 */
package com.zalravan.hssb.student.sbpremium.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.db.DatabaseData;
import com.zalravan.hssb.student.sbpremium.db.DatabaseSync;
import com.zalravan.hssb.student.sbpremium.db.DatabaseUtil;
import com.zalravan.hssb.student.sbpremium.util.ContentsUtil;
import com.zalravan.hssb.student.sbpremium.util.Preferences;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** The download job as BookDownloadActivity drives it: sync, queue today's unit, and the service fetches its files. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * DatabaseUtil is a per-process instance built from this application context, so tearDown
     * closes it for the next test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @After
    public void tearDown() {
        // server is still null when a test fails before starting it.
        if (server != null) server.stop();
        DatabaseUtil.closeInstance();
    }

    private void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Runs at most 1500 rounds, about 15 s. idleFor advances the looper clock by 10 ms each
        // round, so delayed messages also run, not only the ones already due.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
    }

    @Test
    public void fetchesTheUnitFilesOfTodaysPlanFromTheServer() throws Exception {
        server = new StubServer(tmp.newFolder("server")).seed(new File("stubs/server/seed")).start(0);
        Preferences.getPref(context).edit().putString(ServiceCommon.PREF_SERVER_URL, server.getBaseUrl()).commit();
        ServiceCommon.setServerUrl(context);
        // The paths are set before ContentsUtil builds the local file names below.
        ServiceCommon.setPaths(context);
        // The shadow's external storage is reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DatabaseUtil db = DatabaseUtil.getInstance(context);
        // The sync is started for 1001, so the customer row has to exist locally first.
        db.insertCustomer(1001, "student01", "hash", "김민준");
        final Message[] synced = new Message[1];
        new DatabaseSync(context).downloadSyncStart(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                synced[0] = Message.obtain(msg);
            }
        }, 1001);
        idleUntil(() -> synced[0] != null);
        // The sync's final message is expected to be what 210.
        assertEquals(210, synced[0].what);

        DatabaseData.DownloadStudyUnit unit = db.selectTodayDownloadStudyUnit(1001).get(0);
        Map<String, String> files = ContentsUtil.getDownloadContentList(unit);
        files.putAll(ContentsUtil.getExtraDownloadContentList(unit));
        // Keys are URLs and values are local paths, in the order the second test passes them to
        // insertDownloadContent. putAll merges by key, so a URL that appears in both lists counts
        // once toward the 14.
        assertEquals(14, files.size());
        for (Map.Entry<String, String> e : files.entrySet()) {
            // The unit code is series*1000 + book*100 + unit; series 1, book 1, unit 1 gives 1101,
            // the code the second test queues.
            db.insertDownloadContent(unit.mSeriesNo * 1000 + unit.mBookNo * 100 + unit.mStudyUnitNo, e.getKey(), e.getValue(), unit.mIsPriority);
        }

        // The service is created but never started; RequestUpdate and RequestStart reach it
        // through the context.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        final List<Integer> events = new ArrayList<>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int event = intent.getIntExtra("event_type", 0);
                events.add(event);
                // The download goes on only after this receiver answers event 132 with
                // RequestStart.
                if (event == 132) DownloadServiceAgent.RequestStart(context);
            }
        }, new IntentFilter("com.zalravan.hssb.student.sbpremium.service.ACTION_RECEIVE_AGENT_EVENT"), Context.RECEIVER_EXPORTED);
        DownloadServiceAgent.RequestUpdate(context);
        // The wait ends as soon as event 135 or event 134 has been broadcast.
        idleUntil(() -> events.contains(135) || events.contains(134));

        // The event list is printed if it lacks 135 or 130.
        assertTrue(events.toString(), events.contains(135) && events.contains(130));
        // Every queued row is removed once its file has arrived.
        assertEquals(0, db.selectDownloadContent().size());
        for (String path : files.values()) assertTrue(path, new File(path).exists());
        // The first unit file, named with all six indexes set to 1 and the .yda suffix, must match
        // clip.ogg from the seed byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/seed/contents/clip.ogg")),
                Files.readAllBytes(Paths.get(String.format(ContentsUtil.CONTENT_LOCAL_FILE_PREFIX, 1, 1, 1, 1, 1, 1) + ".yda")));
        assertTrue(ContentsUtil.getExtraDownloadContentList(unit).isEmpty());
        // The unit's percentage is computed from the files on disk and must read 100.
        assertEquals(100, ContentsUtil.getUnitContentDownlaodPercent(context, 101, 1, 1, 1, 1, "U01", null));
        DownloadService.LocalBinder binder = (DownloadService.LocalBinder) service.get().onBind(new Intent());
        assertNotNull(binder.getServiceHandler());
        // LockRelease is called before destroy.
        service.get().LockRelease();
        service.destroy();
    }

    @Test
    public void aUnitThatFailsAgainAfterItsRetryEndsTheDownload() throws Exception {
        server = new StubServer(tmp.newFolder("server")).seed(new File("stubs/server/seed")).start(0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A URL under /contents that the seed does not hold, queued with unit code 1101 and
        // priority true.
        DatabaseUtil.getInstance(context).insertDownloadContent(1101, server.getBaseUrl() + "/contents/no_such_file.ogg",
                new File(tmp.getRoot(), "no_such_file.ogg").getPath(), true);
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        // The agent is taken from the binder so IsDownloading can be checked once the events have
        // arrived.
        DownloadServiceAgent agent = ((DownloadService.LocalBinder) service.get().onBind(new Intent())).getServiceHandler();
        final List<Integer> events = new ArrayList<>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int event = intent.getIntExtra("event_type", 0);
                // For event 134 the fail_reason is recorded instead, so the -3 awaited below is a
                // failure reason, not an event number.
                events.add(event == 134 ? intent.getIntExtra("fail_reason", 0) : event);
                if (event == 132) DownloadServiceAgent.RequestStart(context);
            }
        }, new IntentFilter("com.zalravan.hssb.student.sbpremium.service.ACTION_RECEIVE_AGENT_EVENT"), Context.RECEIVER_EXPORTED);
        DownloadServiceAgent.RequestUpdate(context);
        idleUntil(() -> events.contains(-3));

        assertTrue(events.toString(), events.contains(-3));
        assertFalse(agent.IsDownloading());
        service.destroy();
    }
}
