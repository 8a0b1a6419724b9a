package com.zalravan.recognition;

import com.zalravan.recognition.data.SentenceObj;

/** Stand-in for the speech-recognition library com.zalravan.recognition (not the real one; only the members the app calls). */
public interface OnMSTT {
    /** One result per request, on the main thread, never null. */
    void getSentenceObj(SentenceObj sobj);
}
