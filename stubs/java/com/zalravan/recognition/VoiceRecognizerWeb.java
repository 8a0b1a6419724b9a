// Stand-in for the speech-recognition library com.zalravan.recognition (not the real one).
package com.zalravan.recognition;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.recognition.data.SentenceObj;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the speech-recognition library com.zalravan.recognition (not the real one; only the
 * members the app calls). Posts the recorded 16 kHz WAV (body, audio/wav) with the reference
 * sentence and the clip length (query) to the scoring address, ServiceCommon.SCORING_URL (from the
 * ServerUrl preference), reads {rec_sentence, score, total_score}, and calls mstt back exactly once
 * per request, on the main thread, never with null: on any failure with "" and score 0.
 */
public class VoiceRecognizerWeb {
    private static final String TAG = "VoiceRecognizerWeb";

    public OnMSTT mstt = null;
    /** The library retries nothing: always false. */
    public boolean isRetry = false;

    private final VoiceRecoginzerWebConst.ASRType mType;
    private String mKey = null;

    public VoiceRecognizerWeb(Context context, VoiceRecoginzerWebConst.ASRType type) {
        mType = type;
    }

    /** Uses keys[startIndex] (when given) as the request's key. */
    public void setAPIKeys(String[] keys, int startIndex) {
        mKey = keys != null && startIndex < keys.length ? keys[startIndex] : null;
    }

    /** Scores dir + fileName, a WAV of sampleRate Hz, against sentence; clipMs is the model clip's length. */
    public void execute(String fileName, String dir, String sampleRate, String sentence, String nativeSentence,
                        String userId, Integer clipMs, Integer rcdNo) {
        request(ServiceCommon.SCORING_URL, dir + fileName, sentence, nativeSentence, userId, clipMs);
    }

    /** The same with the scoring address given. */
    public void execute(String fileName, String dir, String url, String sentence, String nativeSentence,
                        String userId, Integer clipMs, String[] tables, Integer rcdNo) {
        request(url, dir + fileName, sentence, nativeSentence, userId, clipMs);
    }

    private void request(final String url, final String wavPath, final String sentence, final String nativeSentence,
                         final String userId, final Integer clipMs) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SentenceObj obj = new SentenceObj();
                obj.setNative_sentence(nativeSentence);
                try {
                    String query = "sentence=" + enc(sentence) + "&native_sentence=" + enc(nativeSentence)
                            + "&user=" + enc(userId) + "&duration=" + (clipMs == null ? 0 : clipMs) + "&type=" + mType
                            + (mKey == null || mKey.isEmpty() ? "" : "&key=" + enc(mKey));
                    HttpURLConnection con = (HttpURLConnection) new URL(url + "?" + query).openConnection();
                    con.setConnectTimeout(10000);
                    con.setReadTimeout(30000);
                    con.setDoOutput(true);
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Content-Type", "audio/wav");
                    try (InputStream in = new FileInputStream(wavPath); OutputStream out = con.getOutputStream()) {
                        copy(in, out);
                    }
                    if (con.getResponseCode() != 200) throw new java.io.IOException("HTTP " + con.getResponseCode());
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = con.getInputStream()) {
                        copy(in, body);
                    }
                    JSONObject json = new JSONObject(body.toString("UTF-8"));
                    obj.setRec_sentence(json.optString("rec_sentence", ""));
                    obj.setScore(json.optDouble("score", 0));
                    obj.setTotal_score(json.optDouble("total_score", 0));
                } catch (Exception e) {
                    Log.e(TAG, "scoring failed : " + e);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mstt != null) mstt.getSentenceObj(obj);
                    }
                });
            }
        }, TAG).start();
    }

    private static String enc(String s) throws java.io.UnsupportedEncodingException {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
    }
}
