package com.zalravan.hssb.student.sbpremium.vanishing.state;

/**
 * A step of the vanishing test. VanishingExamActivity.changeState destroys the old state and
 * initialises the new one, and forwards the view's player, record, echo and timer events to it.
 */
public interface VanishingState {
    void Init();

    void Destory();

    /** The question's sound has played to the end; count is how often it has played in this state. */
    void playerComplete(int count);

    void reocordComplete();

    void echoComplete();

    /** The five-second count before a step ran out. */
    void endTimeCounter();
}
