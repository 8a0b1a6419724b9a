package com.zalravan.hssb.student.sbpremium.ui.h3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.data.StudyData;
import com.zalravan.hssb.student.sbpremium.db.DatabaseSync;
import com.zalravan.hssb.student.sbpremium.db.DatabaseUtil;
import com.zalravan.hssb.student.sbpremium.util.Preferences;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import start.Driver;

/** Shared setup of the review, settings, family and upload job tests: the Driver on the seed. */
public abstract class H3Base {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    protected Driver d;

    protected Driver driver() throws Exception {
        d = new Driver(new File("stubs/server/seed"), tmp.newFolder("work"));
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        return d;
    }

    /** Student 1001 stored and logged in on this device with the server's data synced, as after login. */
    protected void loggedIn() throws Exception {
        ServiceCommon.setPaths(d.app);
        DatabaseUtil.getInstance(d.app).insertCustomer(1001, "student01", "hash", "김민준");
        Preferences.setCustomerNo(d.app, 1001);
        ServiceCommon.CUSTOMER_NO = 1001;
        ServiceCommon.CUSTOMER_ID = "student01";
        ServiceCommon.CUSTOMER_PW = com.zalravan.hssb.student.sbpremium.util.EncryptUtil.getSHA256("1234");
        d.server.getAccounts().bind(d.server.getAccounts().findById("student01"),
                com.zalravan.hssb.student.sbpremium.util.CommonUtil.getDeviceId(d.app), "tablet");
        ServiceCommon.CUSTOMER_NAME = "김민준";
        final int[] what = { 0 };
        new DatabaseSync(d.app).downloadSyncStart(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                what[0] = msg.what;
            }
        }, 1001);
        for (int i = 0; i < 1000 && what[0] == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(210, what[0]);
        d.app.startService(new android.content.Intent(d.app, com.zalravan.hssb.student.sbpremium.service.DownloadService.class));
        d.pump(100);
    }

    @After
    public void tearDown() {
        if (d != null) d.close();
        DatabaseUtil.closeInstance();
        StudyData.clear();
        ServiceCommon.IS_REVIEW = false;
    }
}
