/*
 * start() runs record() on a new thread, and that thread alone owns the AudioRecord, the LAME
 * encoder and the output files. stop() clears the shared volatile flag and joins the thread, so
 * 4002 goes out only after the MP3 is finished and any WAV header is written. The file path must
 * be set before start(), or start() does nothing. Subclasses turn on mWriteWav to get a WAV copy,
 * whose 44-byte header is reserved first and filled in at the end.
 */
package com.zalravan.hssb.student.sbpremium.custom;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * Records mono 16-bit PCM from the microphone (AudioRecord) on its own thread and encodes it to
 * MP3 with jump3r (LAME), keeping ServiceCommon.RECORD_VOLUME at the current level 0..100.
 * Handler messages, what=1: arg1 4004 when the recording ends by itself (the microphone stops
 * giving data), 4002 once the files are complete after stop(). The handler may be null.
 */
public class CustomMp3Recorder {
    private static final String TAG = "CustomMp3Recorder";

    protected Handler mHandler;
    protected final int mSampleRate;
    protected String mFilePath = null;
    protected boolean mWriteWav = false;
    /**
     * Volatile because stop() clears it on the caller's thread while the recording loop reads it
     * on the worker thread.
     */
    private volatile boolean mIsRecording = false;
    private Thread mThread = null;

    public CustomMp3Recorder(Handler handler, int sampleRate) {
        mHandler = handler;
        mSampleRate = sampleRate;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public void start() {
        // A second start while recording, or a start with no path, returns silently and sends no
        // message.
        if (mIsRecording || mFilePath == null) return;
        mIsRecording = true;
        mThread = new Thread(this::record, TAG);
        mThread.start();
    }

    /** Ends the recording, waits until the files are complete, then sends 4002. */
    public void stop() {
        if (!mIsRecording) return;
        mIsRecording = false;
        try {
            // Blocks the caller until record() has flushed the encoder and closed the files. If
            // the wait is interrupted, the flag is restored and 4002 is still sent.
            mThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        send(4002);
    }

    /** The .wav beside the .mp3. */
    protected String getWavPath() {
        // For example, "a/b.mp3" becomes "a/b.wav", while "a/b.m4a" becomes "a/b.m4a.wav".
        return (mFilePath.endsWith(".mp3") ? mFilePath.substring(0, mFilePath.length() - 4) : mFilePath) + ".wav";
    }

    private void record() {
        // mSampleRate / 5 bytes is 100 ms of 16-bit mono, the same as one read below. At 16000 Hz
        // that is 3200 bytes, or 1600 samples.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), mSampleRate / 5);
        AudioRecord audioRecord = null;
        LameEncoder encoder = null;
        boolean endedByItself = false;
        try (OutputStream mp3Out = new FileOutputStream(mFilePath);
             RandomAccessFile wav = mWriteWav ? new RandomAccessFile(getWavPath(), "rw") : null) {
            // The input format (signed, 16-bit, little-endian, mono) must match the bytes packed
            // in the loop. The output is 64 kbps.
            encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(mSampleRate, 16, 1, true, false),
                    64, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
            byte[] mp3 = new byte[encoder.getMP3BufferSize()];
            short[] pcm = new short[mSampleRate / 10];  // 100 ms a read
            byte[] bytes = new byte[pcm.length * 2];
            if (wav != null) {
                // Clears any older file, then writes 44 zero bytes as room for the header, which
                // is written once the data length is known.
                wav.setLength(0);
                wav.write(new byte[44]);
            }
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
            while (mIsRecording) {
                int n = audioRecord.read(pcm, 0, pcm.length);
                // A read of 0, or a negative error code, ends the loop as if the recording had
                // stopped by itself.
                if (n <= 0) {
                    endedByItself = true;
                    break;
                }
                int peak = 0;
                for (int i = 0; i < n; i++) {
                    peak = Math.max(peak, Math.abs(pcm[i]));
                    // Packs each sample low byte first, to match the little-endian format given to
                    // the encoder and the WAV.
                    bytes[i * 2] = (byte) pcm[i];
                    bytes[i * 2 + 1] = (byte) (pcm[i] >> 8);
                }
                // For example, a peak of 16384 gives 16384*100/32767 = 50. Math.abs(-32768) is
                // 32768, which gives 100, and min keeps the level in range.
                ServiceCommon.RECORD_VOLUME = Math.min(100, peak * 100 / 32767);
                // encodeBuffer takes a byte count (n*2) and returns how many MP3 bytes it
                // produced, which may be 0 while LAME fills a frame.
                mp3Out.write(mp3, 0, encoder.encodeBuffer(bytes, 0, n * 2, mp3));
                if (wav != null) wav.write(bytes, 0, n * 2);
            }
            // Flushes the frames LAME still holds. This is reached only when the loop ends without
            // an exception.
            mp3Out.write(mp3, 0, encoder.encodeFinish(mp3));
            if (wav != null) writeWavHeader(wav);
        } catch (Exception e) {
            Log.e(TAG, "record : " + e);
            // Any failure, such as the file not opening or the microphone not starting, is treated
            // like the recording ending by itself.
            endedByItself = true;
        } finally {
            if (encoder != null) encoder.close();
            if (audioRecord != null) {
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) audioRecord.stop();
                audioRecord.release();
            }
            // Reset so that a stale level is not shown after recording ends.
            ServiceCommon.RECORD_VOLUME = 0;
        }
        // If mIsRecording is still true, stop() was not the cause, so the caller gets 4004. After
        // stop(), only stop() sends its 4002.
        if (endedByItself && mIsRecording) send(4004);
    }

    private void writeWavHeader(RandomAccessFile wav) throws IOException {
        // For example, 10 s at 16000 Hz gives dataLen 320000 and a RIFF size of 320036.
        int dataLen = (int) wav.length() - 44;
        java.nio.ByteBuffer h = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt(36 + dataLen).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(mSampleRate).putInt(mSampleRate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataLen);
        wav.seek(0);
        wav.write(h.array());
    }

    private void send(int arg1) {
        if (mHandler != null) mHandler.obtainMessage(1, arg1, 0).sendToTarget();
    }
}
