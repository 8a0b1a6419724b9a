package com.zalravan.hssb.student.sbpremium.custom;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;
import com.zalravan.hssb.student.sbpremium.util.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays an Ogg Vorbis file: decodes it with jorbis on its own thread into a streaming AudioTrack.
 * Reports to the handler with what=0: arg1 1000 with the position in ms in arg2, 1001 when the end
 * is reached, and, unless fast rewind is on, 1100/1101 when a forward seek is allowed/forbidden
 * (forward only within the part already heard).
 */
public class CustomVorbisPlayer {
    private static final String TAG = "CustomVorbisPlayer";
    private static final int SEEK_STEP_MS = 5000;

    private final Handler mHandler;
    private final String mFilePath;
    private final boolean mIsFastRewind;
    private AudioTrack mTrack = null;
    private int mRate = 0;
    private int mChannels = 0;
    private long mTotalSamples = 0;

    // decoder; used by the play thread, or by the caller while that thread is stopped
    private InputStream mIn = null;
    private SyncState mSync;
    private StreamState mStream;
    private Info mInfo;
    private DspState mDsp;
    private Block mBlock;
    private volatile long mPos = 0;     // next sample to play
    private long mSkipTo = 0;           // samples before this are dropped (seek target)
    private volatile long mHeard = 0;   // furthest sample played

    private volatile boolean mPlaying = false;
    private volatile boolean mSeeking = false;
    private boolean mIsProcess = false;
    private Thread mThread = null;

    public CustomVorbisPlayer(Handler handler, String filePath) {
        this(handler, filePath, true);
    }

    public CustomVorbisPlayer(Handler handler, String filePath, boolean isFastRewind) {
        mHandler = handler;
        mFilePath = filePath;
        mIsFastRewind = isFastRewind;
        try {
            open(0);
            mTotalSamples = readLastGranule();
            int channelMask = mChannels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
            int size = Math.max(AudioTrack.getMinBufferSize(mRate, channelMask, AudioFormat.ENCODING_PCM_16BIT), mRate * mChannels / 5);
            mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mRate, channelMask, AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
        } catch (Exception e) {
            Log.e(TAG, "open " + filePath + " : " + e);
        }
    }

    /** (Re)opens the file, reads the three Vorbis headers and sets the samples to skip. */
    private void open(long skipTo) throws IOException {
        closeStream();
        mIn = new BufferedInputStream(new FileInputStream(mFilePath));
        mSync = new SyncState();
        mStream = new StreamState();
        mInfo = new Info();
        mInfo.init();
        Comment comment = new Comment();
        comment.init();
        Page page = new Page();
        Packet packet = new Packet();
        int headers = 0;
        while (headers < 3) {
            if (!nextPage(page)) throw new IOException("no Vorbis headers");
            if (headers == 0) mStream.init(page.serialno());
            mStream.pagein(page);
            while (headers < 3 && mStream.packetout(packet) == 1) {
                if (mInfo.synthesis_headerin(comment, packet) < 0) throw new IOException("not Vorbis");
                headers++;
            }
        }
        mRate = mInfo.rate;
        mChannels = mInfo.channels;
        mDsp = new DspState();
        mDsp.synthesis_init(mInfo);
        mBlock = new Block(mDsp);
        mPos = 0;
        mSkipTo = skipTo;
    }

    private boolean nextPage(Page page) throws IOException {
        while (true) {
            int r = mSync.pageout(page);
            if (r == 1) return true;
            if (r == 0) {
                int index = mSync.buffer(4096);
                int n = mIn.read(mSync.data, index, 4096);
                if (n <= 0) return false;
                mSync.wrote(n);
            }
        }
    }

    /** Total samples: the granule position of the file's last Ogg page. */
    private long readLastGranule() throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(mFilePath, "r")) {
            int len = (int) Math.min(file.length(), 65536);
            byte[] tail = new byte[len];
            file.seek(file.length() - len);
            file.readFully(tail);
            for (int i = len - 14; i >= 0; i--) {
                if (tail[i] == 'O' && tail[i + 1] == 'g' && tail[i + 2] == 'g' && tail[i + 3] == 'S') {
                    long granule = 0;
                    for (int b = 7; b >= 0; b--) granule = (granule << 8) | (tail[i + 6 + b] & 0xff);
                    return granule;
                }
            }
        }
        return 0;
    }

    private void runPlay() {
        Page page = new Page();
        Packet packet = new Packet();
        float[][][] pcm = new float[1][][];
        int[] index = new int[mChannels];
        long lastReport = -mRate;
        try {
            while (mPlaying) {
                if (!nextPage(page) || (mTotalSamples > 0 && mPos >= mTotalSamples)) {
                    complete();
                    return;
                }
                long granule = page.granulepos();
                if (mPos < mSkipTo && granule < mSkipTo) {
                    // seeking: pages that end before the target are not decoded
                    if (granule >= 0) mPos = granule;
                    continue;
                }
                mStream.pagein(page);
                int r;
                while ((r = mStream.packetout(packet)) != 0) {
                    if (r < 0) continue;
                    if (mBlock.synthesis(packet) == 0) mDsp.synthesis_blockin(mBlock);
                    int samples;
                    while ((samples = mDsp.synthesis_pcmout(pcm, index)) > 0) {
                        write(pcm[0], index, samples);
                        mDsp.synthesis_read(samples);
                    }
                }
                if (granule >= 0) mPos = granule;
                if (mPos > mHeard) mHeard = mPos;
                if (mPos - lastReport >= mRate / 5) {
                    lastReport = mPos;
                    sendProgress();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "play : " + e);
        }
    }

    private void write(float[][] pcm, int[] index, int samples) {
        byte[] out = new byte[samples * mChannels * 2];
        int len = 0;
        for (int i = 0; i < samples; i++, mPos++) {
            if (mPos < mSkipTo || (mTotalSamples > 0 && mPos >= mTotalSamples)) continue;
            for (int ch = 0; ch < mChannels; ch++) {
                int v = (int) (pcm[ch][index[ch] + i] * 32767);
                v = Math.max(-32768, Math.min(32767, v));
                out[len++] = (byte) v;
                out[len++] = (byte) (v >> 8);
            }
        }
        if (len > 0 && mPlaying) mTrack.write(out, 0, len);
    }

    private void complete() {
        mPlaying = false;
        mTrack.stop();
        mPos = mTotalSamples;
        mHeard = mTotalSamples;
        send(1000, getDuration());
        send(1001, 0);
    }

    private void sendProgress() {
        send(1000, (int) (mPos * 1000 / mRate));
        if (!mIsFastRewind) {
            send(mHeard - mPos >= mRate ? 1100 : 1101, 0);
        }
    }

    private void send(int arg1, int arg2) {
        if (mHandler != null) mHandler.obtainMessage(0, arg1, arg2).sendToTarget();
    }

    public void play() {
        if (mPlaying || mTrack == null) return;
        mPlaying = true;
        mTrack.play();
        mThread = new Thread(this::runPlay, TAG);
        mThread.start();
    }

    /** Stops the play thread (waiting for it, also when it is just completing). */
    public void pause() {
        boolean wasPlaying = mPlaying;
        mPlaying = false;
        if (wasPlaying && mTrack != null) mTrack.pause();
        if (mThread != null) {
            try {
                mThread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mThread = null;
        }
    }

    /** Stops and goes back to the start. */
    public void stop() {
        if (mTrack == null) return;
        pause();
        mTrack.stop();
        seekToSample(0);
    }

    public void release() {
        pause();
        closeStream();
        if (mTrack != null) {
            mTrack.release();
            mTrack = null;
        }
    }

    private void closeStream() {
        try {
            if (mIn != null) mIn.close();
        } catch (IOException e) {
            Log.e(TAG, "close : " + e);
        }
        mIn = null;
    }

    /** Moves to the given second; playback goes on if it was playing. */
    public void seekTo(double seconds) {
        seekToSample((long) (seconds * mRate));
    }

    private void seekToSample(long sample) {
        if (mTrack == null) return;
        boolean wasPlaying = mPlaying;
        pause();
        mTrack.flush();
        try {
            open(Math.max(0, Math.min(sample, mTotalSamples)));
        } catch (IOException e) {
            Log.e(TAG, "seek : " + e);
        }
        if (wasPlaying) play();
    }

    /** Duration in ms. */
    public int getDuration() {
        return mRate == 0 ? 0 : (int) (mTotalSamples * 1000 / mRate);
    }

    /** The AudioTrack's state: 0 while it is not initialized. */
    public int getState() {
        return mTrack == null ? AudioTrack.STATE_UNINITIALIZED : mTrack.getState();
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public boolean isSeeking() {
        return mSeeking;
    }

    /** true while a command of the last 500 ms is still running (repeated keys are dropped). */
    public boolean singleProcessChecker() {
        if (mIsProcess) return true;
        mIsProcess = true;
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                mIsProcess = false;
            }
        }, 500);
        return false;
    }

    /** Key or touch down on a seek button: 0 = back, 1 = forward. The seek runs on release. */
    public void playerSeekPrecede(int direction) {
        mSeeking = true;
    }

    /**
     * Key or touch up: seeks SEEK_STEP_MS back or forward from the position, or from a seek still
     * pending (forward within the part heard unless fast rewind is on).
     */
    public void playerSeekExcute(int direction) {
        long step = (long) SEEK_STEP_MS * mRate / 1000;
        long from = Math.max(mPos, mSkipTo);
        long target = direction == 0 ? from - step : from + step;
        if (direction == 1 && !mIsFastRewind) target = Math.min(target, mHeard);
        seekToSample(target);
        mSeeking = false;
    }

    /** For the seek buttons, whose tag is the direction (Integer 0 = back, 1 = forward). */
    public View.OnTouchListener seekTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int direction = (Integer) v.getTag();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (singleProcessChecker() || isSeeking()) return true;
                    v.setPressed(true);
                    playerSeekPrecede(direction);
                    break;
                case MotionEvent.ACTION_UP:
                    v.setPressed(false);
                    if (isSeeking()) playerSeekExcute(direction);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    v.setPressed(false);
                    mSeeking = false;
                    break;
            }
            return true;
        }
    };
}
