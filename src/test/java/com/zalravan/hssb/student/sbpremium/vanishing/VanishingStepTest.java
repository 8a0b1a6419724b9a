/*
 * Checks the retry pass of the vanishing exam on an activity that is built but never created, with
 * a VanishingView made directly. The activity's private mHandler is read by reflection so the test
 * can see when message 3 is posted. StepRetry then walks through steps 1 to 3. On each step the
 * test checks the highlighted words and the step label, waits 5 s for the record button, and
 * clicks it twice to advance. Message 3 is expected only after the last step.
 */
package com.zalravan.hssb.student.sbpremium.vanishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.data.StudyData;
import com.zalravan.hssb.student.sbpremium.vanishing.data.VanishingWord;
import com.zalravan.hssb.student.sbpremium.vanishing.layout.VanishingView;
import com.zalravan.hssb.student.sbpremium.vanishing.state.impl.StepRetry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VanishingStepTest {
    /**
     * Provides a throwaway directory for the question's record file.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Retry: the vanishing steps 1..3 again (count, record, echo each), then step complete. */
    @Test
    public void retryGoesThroughTheVanishingStepsOnly() throws Exception {
        VanishingExamActivity activity = Robolectric.buildActivity(VanishingExamActivity.class).get();
        VanishingView view = new VanishingView(activity, null);
        Field f = VanishingExamActivity.class.getDeclaredField("mHandler");
        f.setAccessible(true);
        Handler activityHandler = (Handler) f.get(activity);
        StudyData.VanishingQuestion q = new StudyData.VanishingQuestion();
        q.mSentence = "I like red apples";
        q.mRecordFile = tmp.getRoot() + "/take.mp3";
        // With one retry, the retry state covers the vanishing steps only.
        q.mRetryCnt = 1;
        view.setQuestionCnt("1/2");

        activity.changeState(new StepRetry(activity, view, new VanishingWord(q)));
        TextView text = (TextView) view.findViewById(R.id.vanishing_txt);
        for (int step = 1; step <= VanishingWord.STEP_COUNT; step++) {
            Spanned shown = (Spanned) text.getText();
            // The expected span count is {0, 2, 3, 4}[step], so steps 1, 2 and 3 show 2, 3 and 4
            // highlighted words; index 0 is never used.
            assertEquals(new int[] {0, 2, 3, 4}[step], shown.getSpans(0, shown.length(), BackgroundColorSpan.class).length);
            // The label combines the question count "1/2" with "step/3" and the step suffix.
            assertEquals("1/2 " + step + "/3단계", ((TextView) view.findViewById(R.id.vanishing_cloze_step_info)).getText().toString());
            assertFalse(view.findViewById(R.id.vanishing_cloze_record_btn).isEnabled());

            // The record button stays disabled until 5 s pass on the main looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertTrue(view.findViewById(R.id.vanishing_cloze_record_btn).isEnabled());
            // Message 3 must not be queued before the last step is finished.
            assertFalse(activityHandler.hasMessages(3));
            view.findViewById(R.id.vanishing_cloze_record_btn).performClick();
            view.findViewById(R.id.vanishing_cloze_record_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Message 3 is posted only after all three steps.
        assertTrue(activityHandler.hasMessages(3));
    }
}
