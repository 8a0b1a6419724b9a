package com.zalravan.hssb.student.sbpremium.vanishing.state.impl;

import com.zalravan.hssb.student.sbpremium.vanishing.VanishingExamActivity;
import com.zalravan.hssb.student.sbpremium.vanishing.data.VanishingWord;
import com.zalravan.hssb.student.sbpremium.vanishing.layout.VanishingView;

/**
 * The question again after "retry" (its retry count already raised): the vanishing steps only,
 * from step 1, without the whole paragraph and its sound.
 */
public class StepRetry extends StepInit {

    public StepRetry(VanishingExamActivity activity, VanishingView view, VanishingWord word) {
        super(activity, view, word);
    }

    @Override
    public void Init() {
        showStep(1);
    }
}
