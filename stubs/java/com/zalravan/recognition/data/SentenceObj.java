package com.zalravan.recognition.data;

/** Stand-in for the speech-recognition library com.zalravan.recognition (not the real one; only the members the app calls). */
public class SentenceObj {
    private String rec_sentence = "";
    private String native_sentence = "";
    private double score = 0;
    private double total_score = 0;

    /** The recognised text, "" when nothing was recognised. */
    public String getRec_sentence() {
        return rec_sentence;
    }

    public void setRec_sentence(String recSentence) {
        rec_sentence = recSentence == null ? "" : recSentence;
    }

    public void setNative_sentence(String nativeSentence) {
        native_sentence = nativeSentence == null ? "" : nativeSentence;
    }

    public void setScore(double score) {
        this.score = score;
    }

    /** 0..100. */
    public double getTotal_score() {
        return total_score;
    }

    public void setTotal_score(double totalScore) {
        total_score = totalScore;
    }
}
