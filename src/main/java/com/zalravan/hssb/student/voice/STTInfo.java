/*
 * Holds only public, mutable fields with no methods: three flags, three integers and five key
 * strings, each starting at Java's default.
 */
package com.zalravan.hssb.student.voice;

/** Speech-recognition settings that VoiceRecognizerWrapper.setSTTInfo takes. */
public class STTInfo {
    public boolean is_use_stt;
    public boolean is_score_fix;
    public boolean is_rec_check;
    public int max_length;
    public int rec_length;
    public int fixed_score;
    public String api_key1;
    public String api_key2;
    public String api_key3;
    public String api_key4;
    public String api_key5;
}
