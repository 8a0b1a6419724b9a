package com.zalravan.hssb.student.sbpremium.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.db.DatabaseData;
import com.zalravan.hssb.student.sbpremium.db.DatabaseSync;
import com.zalravan.hssb.student.sbpremium.db.DatabaseUtil;
import com.zalravan.hssb.student.sbpremium.network.HttpJSONRequest;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;
import com.zalravan.hssb.student.sbpremium.util.EncryptUtil;
import com.zalravan.hssb.student.sbpremium.util.ContentsUtil;
import com.zalravan.hssb.student.sbpremium.util.Preferences;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Map;

import start.Driver;

/** Shared setup of the lesson jobs: student01 (customer 1001) synced with today's unit and its files, then home. */
final class Lesson {

    /** The Driver at home; server commands (Driver.server) change the server's data first. */
    static Driver home(File tmp, String... serverCommands) throws Exception {
        Driver d = new Driver(new File("stubs/server/seed"), tmp);
        for (String command : serverCommands) d.server(command);
        android.content.Context app = d.app;
        ServiceCommon.setPaths(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DatabaseUtil db = DatabaseUtil.getInstance(app);
        String pw = EncryptUtil.getSHA256("1234");
        db.insertCustomer(1001, "student01", pw, "김민준");
        Preferences.setCustomerNo(app, 1001);
        ServiceCommon.CUSTOMER_NO = 1001;
        ServiceCommon.CUSTOMER_ID = "student01";
        ServiceCommon.CUSTOMER_PW = pw;
        final int[] synced = { 0, 0 };
        new HttpJSONRequest(app).requestRegi(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                synced[1] = msg.what;
            }
        }, new String[] { "U", "1001", CommonUtil.getDeviceId(app), "", "", "", "", "" }, 0);
        new DatabaseSync(app).downloadSyncStart(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                synced[0] = msg.what;
            }
        }, 1001);
        for (int i = 0; i < 1000 && (synced[0] == 0 || synced[1] == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        for (DatabaseData.DownloadStudyUnit unit : db.selectTodayDownloadStudyUnit(1001)) {
            Map<String, String> files = ContentsUtil.getDownloadContentList(unit);
            files.putAll(ContentsUtil.getExtraDownloadContentList(unit));
            for (Map.Entry<String, String> e : files.entrySet()) {
                File out = new File(e.getValue());
                out.getParentFile().mkdirs();
                try (InputStream in = new URL(e.getKey()).openStream()) {
                    Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        d.launch(NewHomeActivity.class.getName());
        return d;
    }

    /** A column of the unit's sbm_study_result row. */
    static String result(Driver d, String column) {
        try (android.database.sqlite.SQLiteDatabase db = d.app.openOrCreateDatabase(DatabaseUtil.DB_NAME, 0, null);
             android.database.Cursor c = db.rawQuery("SELECT " + column + " FROM sbm_study_result WHERE customer_no = 1001 AND study_unit_code = 'U01'", null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    static int count(Driver d, String table) {
        try (android.database.sqlite.SQLiteDatabase db = d.app.openOrCreateDatabase(DatabaseUtil.DB_NAME, 0, null);
             android.database.Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }
}
