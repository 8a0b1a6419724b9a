package com.zalravan.recognition.util;

/** Stand-in for the speech-recognition library com.zalravan.recognition (not the real one; only the members the app calls). */
public class NumberUtil {
    /** Maps a 0..100 score to a level 0..6, 16.6 points a level, rounded half up (99.6 gives 6). */
    public static int Half6(double score) {
        return (int) Math.max(0, Math.min(6, Math.floor(score / 16.6 + 0.5)));
    }
}
