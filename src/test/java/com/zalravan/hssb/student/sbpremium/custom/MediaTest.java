/*
 * Robolectric tests of the custom media classes, each checked through what it reports.
 * CustomVorbisPlayer playback and seeking are measured by the PCM bytes it writes to the shadow
 * AudioTrack. CustomMp3WavRecorder is fed made-up PCM through a shadow AudioRecord source, and its
 * WAV header and MP3 frame headers are parsed. VoiceRecognizerWrapper scores such a take against a
 * StubServer, and CustomVideoPlayer's end, dialog and error messages come from ShadowMediaPlayer.
 * Every component posts to one main-looper Handler that logs each message into shared lists.
 * waitFor drives that looper while polling, so assertions run only after the worker threads'
 * messages have been handled.
 */
package com.zalravan.hssb.student.sbpremium.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.util.Preferences;
import com.zalravan.hssb.student.voice.VoiceRecognizerWrapper;
import com.zalravan.recognition.data.SentenceObj;
import com.zalravan.recognition.util.NumberUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * record clears this list before each take, so the waits for 4004 and 4002 see only that
     * take's messages.
     */
    private final List<Integer> mArgs = new ArrayList<>();  // arg1 of every handler message
    private final List<Integer> mPositions = new ArrayList<>();
    private final List<String> mVideo = new ArrayList<>();  // what/arg1/arg2 of the video player's messages
    /**
     * Returning true means the Handler's own handleMessage is never reached. arg2 of each arg1
     * 1000 message goes to mPositions, whose last entry the first test expects to equal the 1500
     * ms duration.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), m -> {
        mVideo.add(m.what + "/" + m.arg1 + "/" + m.arg2);
        mArgs.add(m.arg1);
        if (m.arg1 == 1000) mPositions.add(m.arg2);
        return true;
    });

    /**
     * Polls up to 2000 times at 10 ms, about 20 s, idling the main looper each time so messages
     * posted from player and recorder threads reach mHandler. The final assert fails the test if
     * the condition still isn't met.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Counts the logged messages that carried this arg1, which lets the first test wait for the
     * second 1001 after the first.
     */
    private int count(int arg1) {
        int n = 0;
        for (int a : mArgs) if (a == arg1) n++;
        return n;
    }

    /** tone.ogg: 1.5 s of 440 Hz, 8 kHz mono, so 12000 samples, 24000 bytes of PCM. */
    private String ogg() throws Exception {
        // Copies the resource out of the classpath so the player is given a real file path.
        File f = tmp.newFile("tone.ogg");
        try (InputStream in = getClass().getResourceAsStream("/tone.ogg")) {
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return f.getPath();
    }

    @Test
    public void playsOggToTheEndAndFromASeek() throws Exception {
        AtomicInteger written = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.addAndGet(data.length));
        CustomVorbisPlayer player = new CustomVorbisPlayer(mHandler, ogg());
        // Duration is in milliseconds, so 1.5 s reads as 1500. State 1 is expected before play.
        assertEquals(1500, player.getDuration());
        assertEquals(1, player.getState());

        player.play();
        waitFor(() -> count(1001) == 1);
        // The whole file plays: 12000 samples × 2 bytes = 24000 bytes.
        assertEquals(24000, written.get());
        assertEquals(1500, (int) mPositions.get(mPositions.size() - 1));
        assertFalse(player.isPlaying());

        written.set(0);
        // Seeking to 1.0 s leaves 0.5 s, which is 4000 samples at 8 kHz, so the second play writes
        // 8000 bytes.
        player.seekTo(1.0);
        player.play();
        waitFor(() -> count(1001) == 2);
        assertEquals(8000, written.get());
        player.release();
    }

    @Test
    public void forwardSeekStopsAtThePartHeard() throws Exception {
        AtomicInteger written = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.addAndGet(data.length));
        CustomVorbisPlayer player = new CustomVorbisPlayer(mHandler, ogg(), false);
        // A forward step taken before anything has played does not skip ahead. play still writes
        // all 24000 bytes, and the handler sees 1101 but never 1100.
        player.playerSeekPrecede(1);
        player.playerSeekExcute(1);
        player.play();
        waitFor(() -> count(1001) == 1);
        assertEquals(24000, written.get());
        assertTrue(mArgs.contains(1101));
        assertFalse(mArgs.contains(1100));
    }

    /** Paused at 01:04 of the seed's six-minute body: forward, forward, back lands where a seek to 01:09 does. */
    @Test
    public void seeksWhilePausedAddUpFromThePausedPosition() throws Exception {
        File body = tmp.newFile("body.ogg");
        Files.copy(new File("stubs/server/seed/contents/study/2/2/2_2_2_b.yda").toPath(), body.toPath(), StandardCopyOption.REPLACE_EXISTING);
        AtomicInteger written = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.addAndGet(data.length));
        int[] heard = new int[2];
        for (int i = 0; i < 2; i++) {
            CustomVorbisPlayer player = new CustomVorbisPlayer(mHandler, body.getPath());
            // Run 0 seeks straight to 69 s. Run 1 pauses at 64 s and steps forward, forward, back.
            // Equal byte counts mean both runs started from the same point.
            player.seekTo(i == 0 ? 69.0 : 64.0);
            for (int direction : i == 0 ? new int[0] : new int[] { 1, 1, 0 }) {
                player.playerSeekPrecede(direction);
                player.playerSeekExcute(direction);
            }
            written.set(0);
            player.play();
            // mArgs is not cleared between the two runs, so the wait checks isPlaying instead of a
            // 1001 count.
            waitFor(() -> !player.isPlaying());
            heard[i] = written.get();
            player.release();
        }
        assertTrue(heard[0] > 0);
        assertEquals(heard[0], heard[1]);
    }

    private static short[] tone(int samples, int amplitude) {
        short[] pcm = new short[samples];
        // Builds a 440 Hz sine sampled at 16 kHz with the given peak amplitude.
        for (int i = 0; i < samples; i++) pcm[i] = (short) (amplitude * Math.sin(2 * Math.PI * 440 * i / 16000));
        return pcm;
    }

    /** The microphone gives pcm, then nothing; returns the RECORD_VOLUME seen at its end. */
    private int record(CustomMp3WavRecorder recorder, short[] pcm) throws Exception {
        AtomicInteger volume = new AtomicInteger(-1);
        // Hands out pcm in chunks of at most len, then returns 0. The first empty read snapshots
        // ServiceCommon.RECORD_VOLUME, and compareAndSet keeps later empty reads from overwriting
        // it.
        ShadowAudioRecord.AudioRecordSource source = new ShadowAudioRecord.AudioRecordSource() {
            int mPos = 0;

            @Override
            public int readInShortArray(short[] buf, int off, int len, boolean blocking) {
                int n = Math.min(len, pcm.length - mPos);
                System.arraycopy(pcm, mPos, buf, off, n);
                mPos += n;
                if (n == 0) volume.compareAndSet(-1, ServiceCommon.RECORD_VOLUME);
                return n;
            }
        };
        ShadowAudioRecord.setSourceProvider(r -> source);
        mArgs.clear();
        recorder.setHandler(mHandler);
        recorder.start();
        // The recorder must post 4004 while still running before stop is called, and 4002 after
        // stopping.
        waitFor(() -> mArgs.contains(4004));
        recorder.stop();
        waitFor(() -> mArgs.contains(4002));
        return volume.get();
    }

    @Test
    public void recordingGivesMp3AndWav() throws Exception {
        File mp3 = new File(tmp.getRoot(), "q1.mp3");
        // A 1 s tone with peak 8000 maps to 8000 × 100 / 32767 = 24 on the volume scale. Once
        // recording has stopped, RECORD_VOLUME reads 0.
        assertEquals(8000 * 100 / 32767, record(new CustomMp3WavRecorder(mp3.getPath(), 16000), tone(16000, 8000)));
        assertEquals(0, ServiceCommon.RECORD_VOLUME);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one 4002 is posted, even after the looper is drained.
        assertEquals(1, count(4002));

        byte[] wav = Files.readAllBytes(new File(tmp.getRoot(), "q1.wav").toPath());
        // The file is a 44-byte header plus 16000 samples × 2 bytes = 32000 data bytes. Bytes
        // 24–25 hold the low half of the sample rate and bytes 40–41 the low half of the data
        // size, both little-endian.
        assertEquals(44 + 32000, wav.length);
        assertEquals("RIFF", new String(wav, 0, 4));
        assertEquals(16000, (wav[24] & 0xff) | (wav[25] & 0xff) << 8);
        assertEquals(32000, (wav[40] & 0xff) | (wav[41] & 0xff) << 8);

        // the MP3 is a run of whole MPEG-2 layer III frames (576 samples each) covering the second
        byte[] m = Files.readAllBytes(mp3.toPath());
        // The MPEG-2 layer III bitrate table, indexed by the top four bits of each frame's third
        // header byte.
        int[] kbps = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        int pos = 0, frames = 0;
        while (pos + 4 <= m.length) {
            assertEquals(0xff, m[pos] & 0xff);
            assertEquals(0xf2, m[pos + 1] & 0xfe);  // sync, MPEG-2, layer III
            assertEquals(0x08, m[pos + 2] & 0x0c);  // 16000 Hz
            // Frame length is 72000 × kbps / 16000 plus the padding bit. At 32 kbps that is 144
            // bytes, or 145 when padded.
            pos += 72000 * kbps[(m[pos + 2] & 0xf0) >> 4] / 16000 + ((m[pos + 2] >> 1) & 1);
            frames++;
        }
        // The frames must tile the file exactly, with no bytes left over.
        assertEquals(m.length, pos);
        // 16000 samples need at least 28 frames of 576 samples. The 3000-sample margin allows up
        // to 32 frames.
        assertTrue(frames * 576 >= 16000 && frames * 576 < 16000 + 3000);
    }

    private SentenceObj score(short[] pcm) throws Exception {
        File mp3 = new File(tmp.getRoot(), "take.mp3");
        // Recording to take.mp3 also writes take.wav beside it, as q1.wav is in the test above,
        // and execute reads that file from the temp folder.
        record(new CustomMp3WavRecorder(mp3.getPath(), 16000), pcm);
        List<SentenceObj> results = new ArrayList<>();
        VoiceRecognizerWrapper recognizer = new VoiceRecognizerWrapper(RuntimeEnvironment.getApplication());
        recognizer.setListener(o -> {
            // The listener must be called on the main looper.
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            results.add(o);
        });
        recognizer.execute("take.wav", tmp.getRoot().getPath() + "/", "16000", "I like red apples", "I like red apples", "7", 1500, 0);
        waitFor(() -> !results.isEmpty());
        // Waits a little longer and drains the looper again, so a second result would be caught by
        // the size check.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void silenceScoresWrongAndAVoicedTakeRight() throws Exception {
        StubServer server = new StubServer(tmp.newFolder("server")).start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            Preferences.getPref(app).edit().putString(ServiceCommon.PREF_SERVER_URL, server.getBaseUrl()).commit();
            ServiceCommon.setServerUrl(app);

            // 24000 zeros are 1.5 s of silence at 16 kHz and must give Half6 0 with nothing
            // recognized. A tone of the same length at peak 8000 must give 6 and the whole
            // sentence.
            SentenceObj silence = score(new short[24000]);
            assertEquals(0, NumberUtil.Half6(silence.getTotal_score()));
            assertEquals("", silence.getRec_sentence());

            SentenceObj voiced = score(tone(24000, 8000));
            assertEquals(6, NumberUtil.Half6(voiced.getTotal_score()));
            assertEquals("I like red apples", voiced.getRec_sentence());

        } finally {
            server.stop();
        }
    }

    @Test
    public void videoEndsAsksToReplayAndReportsAnError() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every data source reports 2000 ms, so idling for 2100 ms runs past the end and yields
        // the single what 8, arg1 6001 message.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        CustomVideoPlayer video = new CustomVideoPlayer(activity, mHandler, "/movie.mp4", true, false, true, true);
        activity.setContentView(video);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(List.of("8/6001/0"), mVideo);
        // Dismissing with 1 restarts playback, and dismissing with 2 posts arg1 6002.
        video.mDialogDismissListener.onDialogDismiss(1, 0);
        assertTrue(video.isPlaying());
        video.mDialogDismissListener.onDialogDismiss(2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("8/6002/0", mVideo.get(1));

        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(2000, 0);
        // At 500 ms the player fails with MEDIA_ERROR_UNKNOWN (1) and extra MEDIA_ERROR_IO
        // (-1004). These arrive as what 10 with arg1 1 and arg2 -1004, and no end message follows.
        broken.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> broken);
        mVideo.clear();
        activity.setContentView(new CustomVideoPlayer(activity, mHandler, "/movie2.mp4", true, false, true, true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(List.of("10/1/-1004"), mVideo);
    }
}
