package com.zalravan.hssb.student.sbpremium.ui;

import com.zalravan.hssb.student.sbpremium.db.DatabaseUtil;

import java.io.File;

import start.Driver;

/** Shared setup of the lesson jobs: from the launcher, student01 (customer 1001) logs in, the book download runs, then home. */
public final class Lesson {

    /** The Driver at home; server commands (Driver.server) change the server's data first. */
    static Driver home(File tmp, String... serverCommands) throws Exception {
        Driver d = new Driver(new File("stubs/server/seed"), tmp);
        for (String command : serverCommands) d.server(command);
        home(d);
        return d;
    }

    /** From the launcher: student01 logs in with 1234 and agrees; the book download ends at home. */
    public static void home(Driver d) throws Exception {
        d.launch(null);
        until(d, "#id_edittext");
        d.act("type id_edittext student01");
        d.act("type password_edittext 1234");
        d.act("click login_btn");
        d.act("click btn_confirm");
        until(d, "== NewHomeActivity");
        if (!(d.top() instanceof NewHomeActivity)) throw new IllegalStateException("not home\n" + d.screen());
    }

    /** The first HTTPS requests and downloads of a fresh JVM can outlast one settle (60 s of app time) on a busy machine. */
    private static void until(Driver d, String shown) throws Exception {
        for (int i = 0; i < 5 && !d.screen().contains(shown); i++) d.settle();
    }

    /** A column of the unit's sbm_study_result row. */
    public static String result(Driver d, String column) {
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
