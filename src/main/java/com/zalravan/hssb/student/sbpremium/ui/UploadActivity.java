/*
 * A worker thread walks the sorted file list, sending each file and then moving it, and reports to
 * the main-thread handler after each success. The handler updates the progress bar, the count and
 * the next file's name, and on the end message sets the result and finishes. The worker and
 * onDestroy share the volatile cancel flag: once it is set, the loop stops before the next file
 * and the end message is never sent. Messages that arrive after the screen begins finishing are
 * dropped.
 */
package com.zalravan.hssb.student.sbpremium.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseActivity;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;
import com.zalravan.hssb.student.sbpremium.util.Log;
import com.zalravan.hssb.student.sbpremium.util.Preferences;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Uploads the recordings waiting in EXAM_RECORD_UPLOAD_PATH to the server, one at a time with
 * progress, and moves each sent one into its date folder under EXAM_RECORD_PATH (the date is the
 * yyyyMMdd the file name starts with). Result: RESULT_UPLOADED when all went, RESULT_NOTHING when
 * none was waiting, RESULT_FAILED when one failed (the rest stay for the next time), and
 * RESULT_CANCELED when the user backs out.
 */
public class UploadActivity extends BaseActivity {
    private static final String TAG = "[UploadActivity]";
    public static final int RESULT_UPLOADED = 200;
    public static final int RESULT_NOTHING = -2;
    public static final int RESULT_FAILED = 201;

    /**
     * For MSG_PROGRESS, arg1 is the number of files sent so far; for MSG_END, arg1 is the result
     * code passed to setResult.
     */
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_END = 2;

    /**
     * Volatile because onDestroy writes it on the main thread while the upload thread reads it
     * before each file.
     */
    private volatile boolean mIsCanceled = false;
    /**
     * Filled once in onCreate before the thread starts; after that, both threads only read it.
     */
    private ArrayList<File> mFiles = new ArrayList<>();

    private final Handler mUploadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A message posted just before the screen closes would otherwise write to views of a
            // finishing activity, or set its result twice.
            if (isFinishing()) {
                return;
            }
            // With 2 of 5 sent (arg1 = 2), this shows "2/5" and the name of index 2, the file
            // being sent next; at arg1 = 5 the name is blank.
            if (msg.what == MSG_PROGRESS) {
                ((ProgressBar) findViewById(R.id.upload_progress)).setProgress(msg.arg1);
                ((TextView) findViewById(R.id.upload_count_text)).setText(msg.arg1 + "/" + mFiles.size());
                ((TextView) findViewById(R.id.upload_file_text)).setText(msg.arg1 < mFiles.size() ? mFiles.get(msg.arg1).getName() : "");
            } else if (msg.what == MSG_END) {
                ((TextView) findViewById(R.id.upload_info_text)).setText(msg.arg1 == RESULT_UPLOADED
                        ? R.string.string_common_study_data_uploaded : R.string.string_msg_study_result_upload_error);
                // The result must be set before finish() for the caller to receive it.
                setResult(msg.arg1);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_record);
        setBackKeyDoublePress(false);

        // The filter keeps plain files only; listFiles returns null when the folder is missing or
        // unreadable, which is treated like an empty folder.
        File[] files = new File(ServiceCommon.EXAM_RECORD_UPLOAD_PATH).listFiles(File::isFile);
        if (files == null || files.length == 0) {
            setResult(RESULT_NOTHING);
            finish();
            return;
        }
        // Files sort by path, so names that begin with yyyyMMdd go out oldest first.
        Arrays.sort(files);
        mFiles.addAll(Arrays.asList(files));
        ((ProgressBar) findViewById(R.id.upload_progress)).setMax(mFiles.size());
        // Shows "0/N" and the first file's name before the thread begins.
        mUploadHandler.sendMessage(mUploadHandler.obtainMessage(MSG_PROGRESS, 0, 0));

        new Thread("recordUpload") {
            @Override
            public void run() {
                int result = RESULT_UPLOADED;
                // Cancellation is checked only between files; a file already being sent finishes
                // first.
                for (int i = 0; i < mFiles.size() && !mIsCanceled; i++) {
                    try {
                        upload(mFiles.get(i));
                        // The move runs only after a successful upload, so a file that fails to
                        // upload stays in the upload folder for the next run.
                        moveToDateFolder(mFiles.get(i));
                    } catch (IOException e) {
                        Log.e(TAG, "upload " + mFiles.get(i).getName() + " failed: " + e);
                        result = RESULT_FAILED;
                        break;
                    }
                    // Sent only after both steps succeed, so the bar counts files that are
                    // finished.
                    mUploadHandler.sendMessage(mUploadHandler.obtainMessage(MSG_PROGRESS, i + 1, 0));
                }
                // After a cancel no end message is sent, so this code sets no result.
                if (!mIsCanceled) {
                    mUploadHandler.sendMessage(mUploadHandler.obtainMessage(MSG_END, result, 0));
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // The upload thread sees this before its next file and stops.
        mIsCanceled = true;
        super.onDestroy();
    }

    /** POSTs the file's bytes, under the device's customer (kept from the last login), to the server's recording address; any answer but 200 is a failure. */
    private void upload(File file) throws IOException {
        // The file name is URL-encoded as UTF-8 so spaces or symbols in it keep the query intact.
        URL url = new URL(ServiceCommon.SERVER_URL + "record/upload?customer_no=" + Preferences.getCustomerNo(this)
                + "&file=" + URLEncoder.encode(file.getName(), "UTF-8"));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            // The whole file is read into memory; fixed-length mode sends its exact size as the
            // body length.
            byte[] body = Files.readAllBytes(file.toPath());
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            // getResponseCode waits for the server's reply, under the 30-second read timeout.
            if (conn.getResponseCode() != 200) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
        } finally {
            // Runs on success and on every thrown IOException.
            conn.disconnect();
        }
    }

    /** Moves a sent file to EXAM_RECORD_PATH/<yyyyMMdd>/, the date its name starts with (else today). */
    private static void moveToDateFolder(File file) throws IOException {
        String name = file.getName();
        // A name whose first eight characters are all digits uses them as the folder; a name such
        // as "a.wav", shorter than eight, goes under today's date.
        String date = name.length() >= 8 && name.substring(0, 8).matches("\\d{8}") ? name.substring(0, 8)
                : CommonUtil.getCurrentYYYYMMDD();
        File dir = new File(ServiceCommon.EXAM_RECORD_PATH + date);
        CommonUtil.makeDirs(dir.getPath());
        // renameTo reports failure by returning false, so it is turned into an IOException that
        // ends the loop with RESULT_FAILED.
        if (!file.renameTo(new File(dir, name))) {
            throw new IOException("cannot move " + name);
        }
    }
}
