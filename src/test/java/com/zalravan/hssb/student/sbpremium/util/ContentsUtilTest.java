/*
 * Tests ContentsUtil's download-list and path helpers and the YdaConverter thread. setUp fills
 * ServiceCommon's static paths and server URL first, because the helper paths and URLs below are
 * built from them. The converter runs on its own thread and reports to a main-looper Handler.
 * convert() waits for that report while idling the looper, and returns a copy of the message,
 * whose arg1 holds the percentage of files converted.
 */
package com.zalravan.hssb.student.sbpremium.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.db.DatabaseData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContentsUtilTest {

    @Before
    public void setUp() {
        ServiceCommon.setPaths(RuntimeEnvironment.getApplication());
        ServiceCommon.setServerUrl(RuntimeEnvironment.getApplication());
    }

    /** BookDownloadActivity asks again at each start-learning while the extra list is not empty, so it must shrink to nothing. */
    @Test
    public void extraDownloadListSkipsFilesOnDisk() throws Exception {
        DatabaseData.DownloadStudyUnit unit = new DatabaseData.DownloadStudyUnit();
        unit.mSeriesNo = 2;
        unit.mBookNo = 3;
        unit.mStudyUnitNo = 4;
        unit.mIsMovie = true;
        unit.mIsCdnVideoFile = true;
        // A movie unit with a CDN video file yields two entries, each mapping a download URL to a
        // local path. Writing the movie file drops the list to one entry; writing the body video
        // then empties it.
        Map<String, String> extra = ContentsUtil.getExtraDownloadContentList(unit);
        assertEquals(2, extra.size());
        String movie = ContentsUtil.getMovieFilePath(2, 3, 4);
        // The URL follows the pattern study/series/book/unit/series_book_unit_m.mp4; for 2, 3 and
        // 4 this is study/2/3/2_3_4_m.mp4.
        assertEquals(ServiceCommon.CONTENTS_URL + "study/2/3/2_3_4_m.mp4", keyOf(extra, movie));
        new File(movie).getParentFile().mkdirs();
        Files.write(Paths.get(movie), new byte[] { 1 });
        extra = ContentsUtil.getExtraDownloadContentList(unit);
        assertEquals(1, extra.size());
        assertFalse(extra.containsValue(movie));
        Files.write(Paths.get(ContentsUtil.getBodyVideoFilePath(2, 3, 4)), new byte[] { 1 });
        assertTrue(ContentsUtil.getExtraDownloadContentList(unit).isEmpty());
    }

    /**
     * A reverse lookup: returns the first key whose value equals the given path, or null when none
     * does.
     */
    private static String keyOf(Map<String, String> map, String value) {
        for (Map.Entry<String, String> e : map.entrySet()) if (e.getValue().equals(value)) return e.getKey();
        return null;
    }

    private static Message convert(String... paths) throws InterruptedException {
        final Message[] got = new Message[1];
        // The handler copies the message with Message.obtain, because the original is recycled
        // once handleMessage returns.
        new YdaConverter(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got[0] = Message.obtain(msg);
            }
        }, paths).start();
        // Waits up to 500 × 10 ms, about 5 s, idling the main looper on each pass so the posted
        // message can be delivered.
        for (int i = 0; i < 500 && got[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(got[0]);
        // Message what 2 is the report that every call here expects; arg1 holds the percentage.
        assertEquals(2, got[0].what);
        return got[0];
    }

    @Test
    public void ydaConverterReports100OnlyWhenEveryFileConverted() throws Exception {
        // Builds the .yda path from the prefix with all six fields set to 1, then fills it with
        // the seed ogg clip.
        String yda = String.format(ContentsUtil.CONTENT_LOCAL_FILE_PREFIX, 1, 1, 1, 1, 1, 1) + ".yda";
        new File(yda).getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/server/seed/contents/clip.ogg"), Paths.get(yda));
        // One good file out of one gives 100. extYdaToOgg maps the .yda path to the unit's audio
        // path, and the output holds more than 1000 bytes.
        assertEquals(100, convert(yda).arg1);
        assertEquals(ContentsUtil.getAudioFilePath(1, 1, 1), ContentsUtil.extYdaToOgg(yda));
        assertTrue(Files.readAllBytes(Paths.get(ContentsUtil.getAudioFilePath(1, 1, 1))).length > 1000);

        String broken = ContentsUtil.getUnitContentListYda(1, 1, 1).iterator().next();
        Files.write(Paths.get(broken), "not ogg".getBytes());
        // One good file and one broken file give 1 of 2, or 50; the body file is not created. A
        // missing file gives 0.
        assertEquals(50, convert(yda, broken).arg1);
        assertFalse(ContentsUtil.isFileExist(ContentsUtil.getBodyFilePath(1, 1, 1)));
        assertEquals(0, convert(broken + ".missing").arg1);
    }
}
