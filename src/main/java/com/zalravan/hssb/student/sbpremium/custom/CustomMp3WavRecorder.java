package com.zalravan.hssb.student.sbpremium.custom;

import android.os.Handler;

/**
 * CustomMp3Recorder that also writes the PCM as a .wav beside the .mp3 (same path, ".wav"), the
 * file that speech recognition reads.
 */
public class CustomMp3WavRecorder extends CustomMp3Recorder {

    public CustomMp3WavRecorder(String mp3FilePath, int sampleRate) {
        super(null, sampleRate);
        mFilePath = mp3FilePath;
        mWriteWav = true;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }
}
