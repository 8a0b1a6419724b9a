package com.zalravan.hssb.student.sbpremium.ui.h3;

import android.widget.TextView;

import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.ui.Lesson;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import start.Driver;

/** Shared part of the review, settings, family and upload job tests: the start on the seed. */
public abstract class H3Base {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    protected Driver d;

    protected Driver driver() throws Exception {
        d = new Driver(new File("stubs/server/seed"), tmp.newFolder("work"));
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ServiceCommon.setPaths(d.app);
        return d;
    }

    /** From the launcher: student01 logs in with 1234 and agrees; the download ends at home. */
    protected void home() throws Exception {
        if (d == null) driver();
        Lesson.home(d);
    }

    /** From the launcher to the login screen (the start-up checks take their time). */
    protected void toLogin() throws Exception {
        if (d == null) driver();
        d.launch(null);
        for (int i = 0; i < 100 && !"LoginActivity".equals(top()); i++) d.pump(200);
    }

    protected void acts(String... actions) throws Exception {
        for (String a : actions) d.act(a);
    }

    protected String top() {
        return d.top().getClass().getSimpleName();
    }

    protected String text(String id) {
        return ((TextView) d.find(id)).getText().toString();
    }

    @After
    public void tearDown() {
        if (d != null) d.close();
    }
}
