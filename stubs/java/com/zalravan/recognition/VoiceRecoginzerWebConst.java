package com.zalravan.recognition;

/** Stand-in for the speech-recognition library com.zalravan.recognition (not the real one; only the members the app calls). */
public class VoiceRecoginzerWebConst {
    /** The engine the scoring server is asked to use. */
    public enum ASRType { HYBRID, GOOGLE }
}
